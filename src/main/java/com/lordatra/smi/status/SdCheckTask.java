/*
 * Runnable that first refreshes SdNotifier and then decides whether to report target. It skips the
 * report only when ConnectivityHelper says the device is connected and the stored status equals
 * SD_AVAILABLE's code; otherwise it passes target to SdNotifier.notifyStatus.
 */
package com.lordatra.smi.status;

import com.lordatra.smi.SdState;
import com.lordatra.smi.cache.ConnectivityHelper;

public final class SdCheckTask implements Runnable {
    // Branch state: oddCounter always holds an odd value and evenCounter an even one.
    private static int evenCounter;
    private static long decodeKey = -6228038023612433322L;
    private static int oddCounter = 1;
    private int status;
    private String target;

    public SdCheckTask(int status, String target) {
        this.status = status;
        this.target = target;
    }

    /**
     * The first char of data is the key and is not output. Each later char at position i is XORed
     * with i times that key and with decodeKey, so the result is one char shorter than data.
     */
    private static String decode(String data) {
        int state = oddCounter + 41;
        evenCounter = state % 128;
        char[] source = data != null ? data.toCharArray() : null;
        char key = source[0];
        char[] result = new char[source.length - 1];
        for (int i = 1; i < source.length; i++) {
            state = evenCounter + 59;
            oddCounter = state % 128;
            result[i - 1] = (char) (source[i] ^ i * key ^ decodeKey);
        }
        return new String(result);
    }

    @Override
    public final void run() {
        int state = oddCounter + 125;
        evenCounter = state % 128;
        SdNotifier.refresh();
        decode("").intern();
        boolean connected = ConnectivityHelper.isConnected();
        // Both conditions are needed to return early: with any other status, or while
        // disconnected, the notification is sent.
        if (connected) {
            state = evenCounter + 65;
            oddCounter = state % 128;
            if (this.status == SdState.SD_AVAILABLE.getStatusCode()) {
                return;
            }
        }
        SdNotifier.notifyStatus(this.target);
        state = evenCounter + 31;
        oddCounter = state % 128;
    }
}
