/*
 * On each delivered broadcast, queries whether the internet is reachable through NetworkUtils and
 * discards the result without storing it or passing it on.
 */
package com.dorrevex.printerzips.controller.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrevex.printerzips.controller.util.NetworkUtils;

public class NetworkStateReceiver1 extends BroadcastReceiver {

    String TAG=NetworkStateReceiver1.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
      NetworkUtils.isInternetAvailable(context).booleanValue();
    }
}
