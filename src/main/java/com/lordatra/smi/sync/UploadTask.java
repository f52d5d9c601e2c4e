package com.lordatra.smi.sync;

import android.content.Context;

import com.lordatra.smi.crypto.DeviceInfoCollector;
import com.lordatra.smi.crypto.ServerConfig;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.net.ApiEndpoints;
import com.lordatra.smi.net.HttpRequester;

import java.net.HttpURLConnection;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Periodically flushes pending log entries to the server.
 */
public final class UploadTask extends TimerTask {

    private static Context context;

    public UploadTask(Context ctx) {
        context = ctx;
    }

    @Override
    public void run() {
        decodeString(50, '\u0000', 20).intern();
        decodeString(0, '\u0000', 17).intern();
        decodeString(17, '\ua187', 33).intern();
        synchronized (ConnectivityHelper.pendingUploads) {

            if (ConnectivityHelper.pendingUploads.isEmpty()) {
                decodeString(191, '\ue42d', 20).intern();
                return;
            }

            try {
                JSONObject payload = SmiLogger.buildPayload();
                decodeString(70, '\u80d1', 12).intern();
                String serverUrl = ConnectivityHelper.getServerUrl();

                ServerConfig config = DeviceInfoCollector.remoteConfig;
                boolean encrypt = (config != null)
                        && config.isEnabled();

                if (serverUrl.isEmpty()) {
                    throw new Exception(decodeString(82, '\u0000', 36).intern());
                }
                decodeString(118, '\u1858', 14).intern();

                HttpRequester.sendPost(context, serverUrl, payload.toString(), encrypt, ApiEndpoints.UPLOAD);
                decodeString(132, '\u5f9d', 19).intern();

                if (HttpRequester.getLastStatusCode() == HttpURLConnection.HTTP_OK) {
                    ConnectivityHelper.pendingUploads.clear();
                } else {
                    SmiLogger.log(SmiLogger.tagName(SmiLogger.Tag.UPLOAD), SmiLogger.levelName(SmiLogger.Level.INFO),
                            decodeString(151, '\u6b6f', 7).intern(), HttpRequester.getLastStatusCode());
                }

            } catch (Exception e) {
                String err;
                if (e.getMessage() != null) {
                    err = e.getMessage();
                } else {
                    err = e.getClass().getSimpleName();
                }
                SmiLogger.log(SmiLogger.tagName(SmiLogger.Tag.UPLOAD), SmiLogger.levelName(SmiLogger.Level.ERROR), err, -1);

                decodeString(158, '\u0000', 33).intern();
                e.getMessage();
            }
        }
    }
    private static long decodeKey = -7733234414218284355L;
    private static int counter = 1;
    private static int counterMod;

    private static char[] decodeTable = {};

    private static String decodeString(int offset, char mask, int len) {
        char[] out;
        int L = counter + 13;
        counterMod = L % 128;
        int bit = L % 2;
        out = new char[len];
        int i = 0;
        int L2 = counter + 41;
        counterMod = L2 % 128;
        int bit2 = L2 % 2;
        boolean done = (i < len) ? true : false;
        while (done) {
            int k = offset + i;
            char cipher = decodeTable[k];
            long key = decodeKey;
            long mixKey = key * i;
            int shift = (int) (mixKey);
            int plain = cipher ^ shift;
            plain ^= mask;

            out[i] = (char) plain;

            boolean cont = (i + 1 < len) ? true : false;
            done = cont;
            i++;
        }

        return new String(out);
    }
}
