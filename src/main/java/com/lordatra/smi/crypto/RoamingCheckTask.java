package com.lordatra.smi.crypto;

import android.telephony.TelephonyManager;

import com.cipher.core.BlockCipher;
import com.lordatra.smi.cache.ConnectivityHelper;

import java.util.TimerTask;

public final class RoamingCheckTask extends TimerTask {

    private static int[] cipherKeys = {};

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

    private RoamingMonitor monitor;

    public RoamingCheckTask(RoamingMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    @Override public final void run() {
        TelephonyManager manager;
        boolean networkRoaming;

        RoamingMonitor.getLookupKey();
        decodeString(new int[]{}, 29).intern();
        manager = (TelephonyManager)RoamingMonitor.contextOf(monitor).getSystemService(decodeString(new int[]{}, 5).intern());
        networkRoaming = manager.isNetworkRoaming();
        // React only when the roaming state differs from the last known one
        if(RoamingMonitor.matchesRoaming(networkRoaming, DeviceInfoCollector.isSimReady())){
            DeviceInfoCollector.setSimReady(networkRoaming);
            if(!DeviceInfoCollector.isDataAllowed()) {
                try {
                    if (networkRoaming) {
                        ConnectivityHelper.onRoaming();
                    } else {
                        ConnectivityHelper.onNotRoaming();
                    }
                } catch (Exception ex) {
                    RoamingMonitor.getLookupKey();
                    decodeString(new int[]{}, 28).intern();
                };
            };
        }
    }
}
