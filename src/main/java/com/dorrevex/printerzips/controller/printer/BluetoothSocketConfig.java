/*
 * Keeps one process-wide registry, reached through getInstance, that maps each BluetoothSocket to
 * a record of its connected thread and state. registerSocket closes and removes the sockets
 * already held before it stores the new one. updateSocketInfo changes one field of an existing
 * record, and unregisterSocket closes the socket's streams and the socket before it drops the
 * record. The lookup methods match sockets by a substring of the remote device address.
 * isSocketConnected reports only whether a socket is in the registry, not the real state of the
 * link.
 */
package com.dorrevex.printerzips.controller.printer;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BluetoothSocketConfig {
	private final static String TAG = "BluetoothSocketConfig";
	private final static boolean D = true;
	
	private static BluetoothSocketConfig mBtSocketConfig;
	/**
	 * Registry keyed by socket; getConnectedSocketList hands out its key set, and the address
	 * lookups scan that same key set.
	 */
	private Map<BluetoothSocket,BluetoothSocketInfo> mBluetoothSocekts = new HashMap<BluetoothSocket,BluetoothSocketInfo>();
	
	private BluetoothSocketConfig(){}
	
	/**
	 * Creates the instance on the first call; the second null check inside the class lock stops
	 * two threads that both saw null from each building an instance.
	 */
	public static BluetoothSocketConfig getInstance(){
		
		if(mBtSocketConfig == null){
			
			synchronized (BluetoothSocketConfig.class) {
				if(mBtSocketConfig == null){
					mBtSocketConfig = new BluetoothSocketConfig();
				}//end of if
			}//end of synchronized
		}//end of if
		
		return mBtSocketConfig;
	}//end of getInstance(...)
	
	public boolean registerSocket(BluetoothSocket socket,BluetoothConnModel.ConnectedThread thread,int state){
		if(D) Log.d(TAG, "[registerSocket] start");
		
		// Each socket already registered has its input stream, its output stream and then the
		// socket itself closed. Each close has its own try, so one failed close does not stop the
		// others, and the socket is then removed from the map.
		for(BluetoothSocket btSocket : mBluetoothSocekts.keySet()) {
			
			try {
                InputStream inputStream = btSocket.getInputStream();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                OutputStream outputStream = btSocket.getOutputStream();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                btSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

			mBluetoothSocekts.remove(btSocket);
		}


		// The new socket gets a fresh record holding the given thread and state; every path that
		// reaches here returns true.
		BluetoothSocketInfo mBtSocketInfo = new BluetoothSocketInfo();
		mBtSocketInfo.setBluetoothSocket(socket);
		mBtSocketInfo.setConnectedThread(thread);
		mBtSocketInfo.setSocketState(state);
		mBluetoothSocekts.put(socket, mBtSocketInfo);
		
		return true;
	}//end of registerSocket(...)
	
	/**
	 * field selects the setter: FIELD_CONNECTED_THREAD expects a ConnectedThread and
	 * FIELD_SOCKET_STATE an Integer such as SOCKET_CONNECTED. Any other field value leaves the
	 * record unchanged, and a value of the wrong type throws ClassCastException. A socket with no
	 * record is only logged.
	 */
	public void updateSocketInfo(BluetoothSocket socket,int field,Object values){
		
		if(mBluetoothSocekts.containsKey(socket)){
			BluetoothSocketInfo mBtSocketInfo = mBluetoothSocekts.get(socket);
			
			switch(field){
			case FIELD_CONNECTED_THREAD:
				mBtSocketInfo.setConnectedThread((BluetoothConnModel.ConnectedThread)values);
				break;
			case FIELD_SOCKET_STATE:
				mBtSocketInfo.setSocketState((Integer)values);
				break;
			}//end of switch(...)
			// Stores the same record object again; the setters above already changed it in place.
			mBluetoothSocekts.put(socket, mBtSocketInfo);
		}else{
			Log.e(TAG, "[updateSocketInfo] Socket doesn't exist.");
			
		}//end of if else
		
	}//end of updateSocketInfo(...)

	public void unregisterSocket(BluetoothSocket socketReg){
		if(D) Log.d(TAG, "[unregisterSocket] start");
		
		if(mBluetoothSocekts.containsKey(socketReg)){
			
			BluetoothSocketInfo mBtSocketInfo = mBluetoothSocekts.get(socketReg);

		    // Input and output streams are closed before the socket. An IOException at any step
		    // skips the later closes, but the record is still cleared and removed below.
		    try {
		        // Close the socket if no exception
		    	InputStream in = socketReg.getInputStream();
		    	OutputStream out = socketReg.getOutputStream();
		    	if(in != null){
		    		in.close();
		    		Log.w(TAG, "[disconnectSocket] Close the input stream");
		    	}//end of if
		        if(out != null){
		        	out.close();
		        	Log.w(TAG, "[disconnectSocket] Close the output stream");
		        }//end of if
		        if(socketReg != null){
		        	socketReg.close();
		        	Log.w(TAG, "[disconnectSocket] Close bluetooth socket "+socketReg.toString()+" ; device name is "+socketReg.getRemoteDevice().getName());
		        }//end of if
		    } catch (IOException e) {
		        Log.e(TAG, "[disconnectSocket] close() of connect socket failed", e);
		    }//end of try catch
			
		    mBtSocketInfo.setConnectedThread(null);
		    mBtSocketInfo.setSocketState(SOCKET_NONE);
		    mBtSocketInfo.setBluetoothSocket(null);
			mBluetoothSocekts.remove(socketReg);
			
			Log.e(TAG, "[updateSocketInfo] Remove socket " + socketReg.getRemoteDevice().getAddress());
		}//end of if
		
	}//end of unregisterSocket(...)
	
	/**
	 * Collects every registered socket whose remote address contains deviceId as a substring, e.g.
	 * "11:22" matches "00:11:22:33:44:55"; returns an empty set when nothing matches.
	 */
	public Set<BluetoothSocket> containSockets(String deviceId){
		Set<BluetoothSocket> bluetoothSockets = new HashSet<BluetoothSocket>();
		for(BluetoothSocket socket : mBluetoothSocekts.keySet()){
			if(socket.getRemoteDevice().getAddress().contains(deviceId)){
				bluetoothSockets.add(socket);
			}
		}
		return bluetoothSockets;
	}

	/**
	 * Returns the first socket whose address contains deviceId, in HashMap iteration order, which
	 * is unspecified when several match; returns null if none match.
	 */
	public BluetoothSocket getSocket(String deviceId){
		Set<BluetoothSocket> bluetoothSockets = new HashSet<BluetoothSocket>();
		for(BluetoothSocket socket : mBluetoothSocekts.keySet()){
			if(socket.getRemoteDevice().getAddress().contains(deviceId)){
				return socket;
			}
		}
		return null;
	}
	
	/**
	 * Returns the map's live key set, so later register and unregister calls show through it, and
	 * removing a socket from it also removes that socket's record.
	 */
	public Set<BluetoothSocket> getConnectedSocketList(){
		return mBluetoothSocekts.keySet();
	}//end of getConnectedSocketList()
	
	/**
	 * Returns null when the socket has no record.
	 */
	public BluetoothConnModel.ConnectedThread getConnectedThread(BluetoothSocket socket){
		BluetoothSocketInfo mBtSocketInfo = mBluetoothSocekts.get(socket);
		if(mBtSocketInfo != null){
			return mBtSocketInfo.getConnectedThread(socket);
		}//end of if
		return null;
	}//end of getConnectedThread(...)
	
	/**
	 * True only for sockets present in the registry; a socket closed by other means counts here
	 * until unregisterSocket removes it.
	 */
	public boolean isSocketConnected(BluetoothSocket socket){

        if(mBluetoothSocekts.containsKey(socket)){
			return true;
		}else{
			return false;	
		}	
		
	}//end of isSocketConnected(...)
	
	
	/**
	 * Field selectors accepted by updateSocketInfo.
	 */
	public static final int FIELD_CONNECTED_THREAD = 0;
	public static final int FIELD_SOCKET_STATE = 1;
	
	/**
	 * State values kept in a record; SOCKET_NONE is both the default and the value set on
	 * unregister.
	 */
	public static final int SOCKET_CONNECTED = 1;
	public static final int SOCKET_NONE = 0;
	
	private class BluetoothSocketInfo{
		private BluetoothSocket mBluetoothSocket;

		private BluetoothConnModel.ConnectedThread mConnectedThread;
		
		/**
		 * Variable to store Bluetooth connection state (SOCKET_NONE by default)
		 */
		private int mState = SOCKET_NONE;
		
		public BluetoothSocket getBluetoothSocket(){
			return mBluetoothSocket;
		}//end of getBluetoothSocket()
		
		public BluetoothConnModel.ConnectedThread getConnectedThread(BluetoothSocket socket){
			return mConnectedThread;
		}//end of getConnectedThread(...)
		
		protected void setBluetoothSocket(BluetoothSocket socket){
			mBluetoothSocket = socket;
		}//end of setBluetoothSocket(...)
		
		protected void setSocketState(int state){
			mState = state;
		}//end of setSocketState(...)
		
		protected void setConnectedThread(BluetoothConnModel.ConnectedThread thread){
			mConnectedThread = thread;
		}//end of setConnectedThread(...)
		
	}//end of class BluetoothSocketInfo
	
}//end of class BluetoothSocketConfig
