/*
 * Callback through which a download reports its outcome: status 1 on completion, 0 on failure.
 */
package com.dorrevex.printerzips.controller.printer;

public interface InterfaceDownloadStatus {
    void onDownloadFinish(int status, String message);

}
