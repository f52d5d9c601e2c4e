package com.lordatra.smi.sync;

import android.content.Context;

import com.cipher.core.CipherUtil;
import com.lordatra.smi.usage.UsageCollector;
import com.lordatra.smi.crypto.DeviceInfoCollector;
import com.lordatra.smi.crypto.ServerConfig;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.net.ApiEndpoints;
import com.lordatra.smi.net.HttpRequester;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Moves collected statistics from {@link UsageCollector} into the pending
 * queue, then uploads the pending queue to the server.
 * <p>
 * Entries that could not be uploaded stay queued for the next run.
 */
public final class StatsUploadTask extends TimerTask {

    private static Context context;

    public StatsUploadTask(Context ctx) {
        context = ctx;
    }

    // --- String obfuscation ---

    private static char keyCharA = '\u04cd';
    private static char keyCharB = '\u6eb9';
    private static char keyCharC = '\uf95e';
    private static char keyCharD = '\ud4bb';
    private static int counter = 1;
    private static int counterMod;

    private static String decodeString(String encoded) {
        if ((encoded != null ? true : false)) {
            int next = counter + 51;
            counterMod = next % 128;
            int y = next % 2;
        }
        char[] data;
        if (encoded != null) {
            data = encoded.toCharArray();
        } else {
            data = null;
        }
        char[] buf = new char[data.length];
        char[] pair = new char[2];
        // Decode in 2-char chunks
        int i = 0;
        boolean loop = (i >= data.length) ? true : false;
        while (!loop) {
            int next = counterMod + 91;
            counter = next % 128;
            int k = next % 2;
            pair[0] = data[i];
            pair[1] = data[i + 1];
            CipherUtil.transformPair(pair, keyCharD, keyCharC, keyCharA, keyCharB);
            buf[i] = pair[0];
            buf[i + 1] = pair[1];
            i += 2;
            loop = (i >= data.length) ? true : false;
        }
        // Result: length-prefixed string (first char = length)
        char expectedLen = buf[0];
        String result = new String(buf, 1, (int) expectedLen);
        return result;
    }

    // --- Main run ---

    @Override
    public void run() {
        // Drain accumulated stats into pending
        decodeString("").intern();
        decodeString("").intern();
        decodeString("").intern();
        HashMap<String, String> snapshot = UsageCollector.getInstance().snapshot();
        if (snapshot.size() > 0) {
            ConnectivityHelper.addPending(SmiLogger.tagName(SmiLogger.Tag.STATS), snapshot);
        }

        synchronized (ConnectivityHelper.pendingStats) {
            if (ConnectivityHelper.pendingStats.isEmpty()) {
                decodeString("").intern();
                return;
            }

            try {
                JSONObject payload = SmiLogger.buildStatsPayload();

                decodeString("").intern();
                String serverUrl = ConnectivityHelper.getServerUrl();
                if (serverUrl.isEmpty()) {
                    throw new Exception(decodeString("").intern());
                }
                decodeString("").intern();
                ServerConfig config = DeviceInfoCollector.remoteConfig;
                boolean encrypt = (config != null) && config.isEnabled();
                JSONObject res = HttpRequester.sendPost(context, serverUrl, payload.toString(),
                        encrypt, ApiEndpoints.UPLOAD);
                decodeString("").intern();
                if (HttpRequester.getLastStatusCode() == HttpURLConnection.HTTP_OK) {
                    ConnectivityHelper.pendingStats.clear();
                } else {
                    SmiLogger.log(SmiLogger.tagName(SmiLogger.Tag.UPLOAD), SmiLogger.levelName(SmiLogger.Level.INFO),
                            res.toString(), HttpRequester.getLastStatusCode());
                }

            } catch (Exception e) {
                String msg;
                if (e.getMessage() != null) {
                    msg = e.getMessage();
                } else {
                    msg = e.getClass().getSimpleName();
                }
                SmiLogger.log(SmiLogger.tagName(SmiLogger.Tag.UPLOAD), SmiLogger.levelName(SmiLogger.Level.ERROR), msg, -1);
                decodeString("").intern();
                e.getMessage();
            }
        }
    }
}
