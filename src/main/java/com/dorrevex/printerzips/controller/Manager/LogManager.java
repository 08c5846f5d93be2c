package com.dorrevex.printerzips.controller.Manager;

/**
 * Lazily created single instance that prints error reports.
 */
public class LogManager {
    //Global Variable Declaration
    //Singleton class member
    public static LogManager logManager = null;

    //Private Constructor
    private LogManager() {
    }

    /**
     * public method to get an instance of LogManager
     *
     * @return LogManager object
     */
    public static LogManager getInstance() {
        if (logManager == null) {
            logManager = new LogManager();
        }
        return logManager;
    }

    /**
     * method for adding the log
     *
     * @param errorCode errorCode
     * @param msg       error message
     * @param ex        exception object
     */
    public void addLog(int errorCode, String msg, Exception ex) {
        printLog(errorCode, msg, ex);
    }

    // Private Method to print the logs
    private void printLog(int errorCode, String msg, Exception exception) {
        StringBuilder buffer;
        buffer = new StringBuilder();
        buffer.append("\nException Occurred : " + errorCode);
        buffer.append("\nMessage : " + msg + "\n");

        System.out.println(buffer);

        exception.printStackTrace();
    }
}
