/*
 * Runs one gateway connection attempt on a worker thread and writes the outcome into an SmiResult
 * that the creator reads after joining. run first reads the process-wide ConnectivityHelper state.
 * When the state is neither CONNECTING nor CONNECTED, it records a gateway failure. When it is
 * CONNECTED, it copies the status of the session it was given. Only the CONNECTING case dispatches
 * the excluded-app list, re-initialises the helper and opens a new connection, whose status code
 * picks the result. A socket timeout, or any exception around the first state check, becomes
 * SD_NOT_AVAILABLE with a timeout reason.
 */
package com.lordatra.smi;

import android.content.Context;
import android.util.Log;

import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.crypto.DeviceInfoCollector;

import java.net.SocketTimeoutException;

public final class ConnectThread extends Thread {
    /**
     * Shared with the creator, which reads it once join returns, so every outcome must be written
     * here before run ends.
     */
    private SmiResult result;
    private ConnectivityHelper session;
    private Context context;
    private String email;
    private String partnerName;
    private String packageName;

    private static boolean flag = true;
    private static char [] charTable = new char[] { };
    private static int base = 20;
    private static boolean useLookup = true;

    public ConnectThread(ConnectivityHelper session, Context context,
                         String email,
                         String partnerName,
                         String packageName,
                         SmiResult result) {
        this.session = session;
        this.context = context;
        this.email = email;
        this.partnerName = partnerName;
        this.packageName = packageName;
        this.result = result;
    }

    /**
     * Builds each output char by taking a source code in reverse order, indexing charTable with it
     * (plus or minus offset), then subtracting base. flag selects the byte source; when flag is
     * false, useLookup selects the char source over intArray. Any Throwable is rethrown unchecked
     * through sneakyThrow.
     */
    private static String decodeString(String encoded, int offset, int[] intArray, String encodedBytes) {
        try {
            byte[] dec = null;
            if (encodedBytes != null) {
                dec = encodedBytes.getBytes("");
            }
            char[] ret = encoded != null ? encoded.toCharArray() : null;
            char[] data = charTable;
            char[] ch;
            int i = 0;
            if (!flag) {
                if (useLookup) {
                    int resultLen = ret.length;
                    ch = new char[resultLen];
                    for (i = 0; i < resultLen; i += 1) {
                        ch[i] = (char) (data[ret[resultLen - 1 - i] - offset] - base);
                    }
                    return new String(ch);
                }
                int len = intArray.length;
                ch = new char[len];
                while (i < len) {
                    ch[i] = (char) (data[intArray[len - 1 - i] - offset] - base);
                    i += 1;
                }
                return new String(ch);
            }
            int len = dec.length;
            char[] current = new char[len];
            while (i < len) {
                current[i] = (char) (data[dec[len - 1 - i] + offset] - base);
                i += 1;
            }
            return new String(current);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void run() {
        try {
            ConnectivityHelper.ConnectionState connectionState = ConnectivityHelper.getState();
            if (ConnectivityHelper.ConnectionState.CONNECTING != connectionState) {
                if (ConnectivityHelper.ConnectionState.CONNECTED != connectionState) {
                    result.setSdState(SdState.SD_NOT_AVAILABLE);
                    result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
                    return;
                }
                // Already connected, so no new connection is made: the given session's status is
                // mapped through SdState.valueOf and the reason is cleared.
                result.setSdState(SdState.valueOf(session.getStatus()));
                result.setSdReason(SdReason.SD_REASON_NONE);
                return;
            }
            try {
                // The excluded-app list is dispatched before the helper is re-initialised and the
                // connection is opened.
                DeviceInfoCollector.dispatchAll(SmiManager.getInstance().getExcludedApps());
                ConnectivityHelper.init(context);
                ConnectivityHelper conn = ConnectivityHelper.connect(context, "",
                                email,
                                partnerName,
                                false,
                                packageName);

                // Codes 2 and 6 continue to the state re-check. A code equal to SD_NOT_AVAILABLE's
                // returns with the connection's own reason. WIFI's code returns with reason
                // unknown. Any other code returns and leaves result as it was.
                if (conn.getStatus() != 2 && conn.getStatus() != 6) {
                    if (conn.getStatus() == SdState.SD_NOT_AVAILABLE.getStatusCode()) {
                        result.setSdState(SdState.SD_NOT_AVAILABLE);
                        result.setSdReason(SdReason.valueOf(conn.getReason()));
                        return;
                    }
                    if (conn.getStatus() == SdState.WIFI.getStatusCode()) {
                        result.setSdState(SdState.WIFI);
                        result.setSdReason(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                    }
                    return;
                }
                // connect can change the shared state, so it is read again; only CONNECTED hands
                // the new connection to result through setZmi.
                connectionState = ConnectivityHelper.getState();
                if (ConnectivityHelper.ConnectionState.CONNECTED == connectionState) {
                    result.setZmi(conn);
                    return;
                }
                result.setSdState(SdState.SD_NOT_AVAILABLE);
                result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
            } catch (SocketTimeoutException e) {
                Log.i(decodeString(null, 127, null, "").intern() ,decodeString(null, 127, null, "").intern() + e);
                result.setSdState(SdState.SD_NOT_AVAILABLE);
                result.setSdReason(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
            } catch (Exception e) {
                Log.i(decodeString(null, 127, null, "").intern() ,decodeString(null, 127, null, "").intern() + e);
            }
        } catch (Exception e) {
            decodeString(null, 127, null, "").intern() ;
            decodeString(null, 127, null, "").intern();
            result.setSdState(SdState.SD_NOT_AVAILABLE);
            result.setSdReason(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
        }
    }

    /**
     * Rethrows any Throwable, checked ones included, without declaring it. The cast is erased at
     * runtime, and the RuntimeException return type only lets callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
