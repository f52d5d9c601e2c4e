package com.lordatra.smi.crypto;

import android.content.Context;

import com.cipher.core.BlockCipher;
import com.lordatra.smi.cache.ConnectivityHelper;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class RoamingMonitor {

    private static int[] cipherKeys;
    static {
        initCipherKeys();
    }

    // Unpacks two chars per int, deciphers them four at a time and trims to the given length
    private static String decodeString(int[] encoded, int length) {
        char[] chunk = new char[4], decoded = new char[encoded.length << 1];
        int[] kcopy = cipherKeys.clone();
        for(int i = 0; i < encoded.length; i +=2) {
            chunk[0] = (char) (encoded[i] >> 16);
            chunk[1] = (char) encoded[i];
            chunk[2] = (char) (encoded[i+1] >> 16);
            chunk[3] = (char) encoded[i+1];

            BlockCipher.transform(chunk, kcopy, false);

            decoded[i << 1] = chunk[0];
            decoded[(i << 1) + 1] = chunk[1];
            decoded[(i << 1) + 2] = chunk[2];
            decoded[(i << 1) + 3] = chunk[3];
        }
        return new String(decoded, 0, length);
    }

    public static void initCipherKeys() {
        cipherKeys = new int[]{};
    }

    private ScheduledFuture pollFuture = null;
    private TimerTask checkTask;
    private Context context = null;

    public RoamingMonitor(Context context) {
        super();
        this.context = context;
    }

    public final void stop() {
        decodeString(new int[]{}, 6).intern();
        if (pollFuture != null) {
            pollFuture.cancel(false);
        }
        pollFuture = null;
        checkTask = null;
    }

    private static String lookupKey = decodeString(new int[]{}, 18).intern();

    public static String getLookupKey() {
        return lookupKey;
    }

    private static boolean checkRoamingPair(boolean networkRoaming, boolean simReady) {
        decodeString(new int[]{}, 20).intern();
        decodeString(new int[]{}, 81).intern();
        boolean bChanged = (networkRoaming != simReady);
        return bChanged;
    }

    public static boolean matchesRoaming(boolean networkRoaming, boolean simReady) {
        boolean bChanged = checkRoamingPair(networkRoaming, simReady);
        return bChanged;
    }

    public static Context contextOf(RoamingMonitor otherInstance) {
        return otherInstance.context;
    }

    public final void startPolling(int interval) {
        checkTask = new RoamingCheckTask(this);
        pollFuture = ConnectivityHelper.executor.scheduleWithFixedDelay(
                checkTask, interval, interval, TimeUnit.MINUTES);
    }
}
