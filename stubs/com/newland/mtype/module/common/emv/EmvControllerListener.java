// Stand-in for the Newland ME11 audio reader SDK (mtype): EMV process callbacks.
package com.newland.mtype.module.common.emv;

public interface EmvControllerListener {
    void onEmvFinished(boolean success, EmvTransInfo info) throws Exception;

    void onError(EmvTransController controller, Exception e) throws Exception;

    void onFallback(EmvTransInfo info) throws Exception;

    void onRequestOnline(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestPinEntry(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info) throws Exception;
}
