/*
 * Offers a lazily created singleton plus static helpers that log exceptions through LogManager and
 * rethrow them as ZipException, so callers handle one checked type.
 */
package com.dorrevex.printerzips.controller.Manager;

import java.util.zip.ZipException;

public class ExceptionManager {

	public static ExceptionManager exceptionManager;
	private boolean isTaskCompleted = true;

	private ExceptionManager() {
	}

	public static ExceptionManager getInstance() {

		if (exceptionManager == null) {
			exceptionManager = new ExceptionManager();
		}
		return exceptionManager;
	}

	/************************ Exception Logger Function ************************/
	public static void logException(int levelCode, String pLogDetailMessage, Exception e) {

		LogManager.getInstance().addLog(levelCode, pLogDetailMessage, e);
	}

	/************************ Attach Log Message And Throw Exception ***********************/
	public static void dispatchExceptionDetails(int levelCode, String pLogDetailMessage, Exception e) throws ZipException {
		// A ZipException is rethrown unchanged and not logged. Any other exception is logged, then
		// replaced by a new ZipException that carries only the message and not the original cause.
		if (e instanceof ZipException) {
			throw (ZipException) e;
		} else {

			logException(levelCode, pLogDetailMessage, e);
			throw new ZipException(pLogDetailMessage);
		}
	}

}
