/*
 * Runnable that checks a ConnectivityHelper session and, only when its status is 2 or 6, reads the
 * process-wide connection state. SmiManager.connect runs it on its own thread and joins it before
 * returning, so this work finishes before connect hands back its result. decodeString builds
 * strings from the static tables using the two keys and the base.
 */
package com.lordatra.smi;

import com.lordatra.smi.cache.ConnectivityHelper;

public final class ReauthTask implements Runnable {

    private static short [] shortTable = null;
    private static byte [] byteTable = new byte[] { };
    private static int base = 41;
    private static int key1 = 844233186;

    private static int key2 = 405269285;

    /**
     * lengthBase plus base gives the length. With base 41, lengthBase -42 gives -1, which means
     * the length is read from a table slot. Characters start at firstChar + key1, and each later
     * one adds (table value + delta) XOR xorKey to the previous one while the position counts
     * down. byteTable takes precedence over shortTable whenever it is non-null.
     */
    private static String decodeString(byte xorKey, short delta, int firstChar, int offset, int lengthBase)
    {
        StringBuilder s = new StringBuilder();
        int length = lengthBase + base;
        boolean fromTable = length == -1;

        if (fromTable)
        {
            if (byteTable != null)
                length = (byte) (byteTable[key2 + offset] + base);
            else
                length = (short) (shortTable[key2 + offset] + base);
        }

        if(length > 0)
        {
            int position = offset + length - 2 + key2 + (fromTable ? 1 : 0);
            char c1 = (char) (firstChar + key1);
            s.append(c1);
            for (int i = 1; i < length; i++)
            {
                short value;
                if (byteTable != null)
                    value = (byte) (byteTable[position] + delta);
                else
                    value = (short) (shortTable[position] + delta);
                position--;
                c1 += value ^ xorKey;
                s.append(c1);
            }
        }

        return s.toString();
    }


    private ConnectivityHelper session = null;

    public ReauthTask(ConnectivityHelper conn) {
        session = conn;
    }

    @Override
    public final void run() {

        int status = session.getStatus();

        // The status is read into a local for the first test, but the test for 6 calls getStatus
        // again.
        if (status != 2 && session.getStatus() != 6) {
            return;
        }

        decodeString((byte) 9, (short) 0, -844233095, -405269285, -42).intern();
        decodeString((byte) 114, (short) 0, -844233102, -405269265, -42).intern();

        // Defaults to UNKNOWN so that a failing getState, which is only printed, skips the
        // CONNECTED branch.
        ConnectivityHelper.ConnectionState connectionState = ConnectivityHelper.ConnectionState.UNKNOWN;
        try {
            connectionState = ConnectivityHelper.getState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ConnectivityHelper.ConnectionState.CONNECTED == connectionState) {
            decodeString((byte) 9, (short) 0, -844233095, -405269285, -42).intern();
            decodeString((byte) 86, (short) 0, -844233106, -405269237, -42).intern();
        }
    }
}
