/*
 * Runnable that hands one stored SmiResult to ConnectivityHelper: when run, it fetches the context
 * held by the SmiManager singleton and, if that is not null, calls SdNotifier.notifyContext and
 * then ConnectivityHelper.handleResult with the result. The static ints counter and phase are
 * rewritten by run and decrypt, always modulo 128, and the parity of step picks the branch run
 * takes.
 */
package com.lordatra.smi.cache;

import android.content.Context;

import com.codec.cipher.CipherUtil;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.status.SdNotifier;

public final class ResultDispatcher implements Runnable {
    /**
     * Set once by the constructor and passed unchanged to handleResult.
     */
    private SmiResult result;
    private static char keyA = '\ub119';
    private static char keyB = '\u6e34';
    private static int counter = 1;
    private static int phase;
    private static char keyC = '\u9bdd';
    private static char keyD = '\u4969';

    public ResultDispatcher(SmiResult smiResult) {
        this.result = smiResult;
    }

    @Override
    public final void run() {
        // With phase at its initial 0, step is 27, which is odd, so the first run takes the
        // context branch and counter becomes 27.
        int step = phase + 27;
        counter = step % 128;
        try {
            if (step % 2 != 0) {
                Context context = SmiManager.getInstance().getContext();
                if (context != null) {
                    SdNotifier.notifyContext(context);
                    // The third argument is always null here.
                    ConnectivityHelper.handleResult(context, this.result, null);
                    // From counter 27 this gives 98, so phase becomes 98.
                    int next = counter + 71;
                    phase = next % 128;
                }
            } else {
                SmiManager.getInstance().getContext();
                throw null;
            }
        } catch (Exception e) {
            // tag and message are computed but not used
            String tag = ConnectivityHelper.errorTag;
            decrypt("").intern();
        }
        decrypt("").intern();
        decrypt("").intern();
    }

    // Decodes an obfuscated string; the first decoded char holds the length.
    private static String decrypt(String message) {
        int step = counter + 111;
        phase = step % 128;
        char[] charArray = (char[]) (message != null ? message.toCharArray() : message);
        char[] cArr = new char[charArray.length];
        char[] cArr2 = new char[2];
        // Works on pairs, so the input length must be even; each transformed pair lands at the
        // same two positions in cArr.
        for (int i9 = 0; i9 < charArray.length; i9 += 2) {
            step = phase + 29;
            counter = step % 128;
            cArr2[0] = charArray[i9];
            cArr2[1] = charArray[i9 + 1];
            CipherUtil.transform(cArr2, keyC, keyB, keyA, keyD);
            cArr[i9] = cArr2[0];
            cArr[i9 + 1] = cArr2[1];
            step = phase + 107;
            counter = step % 128;
        }
        // The decoded first char gives the count of chars that follow, so it must not exceed
        // cArr.length - 1.
        int length = cArr[0];
        String str = new String(cArr, 1, length);
        step = counter + 121;
        phase = step % 128;
        return str;
    }
}
