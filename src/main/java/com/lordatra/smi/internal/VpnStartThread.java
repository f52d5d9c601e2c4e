/*
 * Runs on its own thread to get a result from SmiManager for the given app key, context and
 * profile, then acts on the state it returns. When the state is SD_AVAILABLE and the username,
 * password, host and port are all non-empty, it runs VpnCredentialsTask on this thread and then
 * checks VpnService.prepare. If user consent is needed, it launches VpnPermissionActivity on the
 * tracked activity's UI thread, or sets a pending flag when no activity is tracked; if not, it
 * takes the service path. Other outcomes store the result in SmiManager, notify SdNotifier and
 * listeners, and stop the VPN service.
 */
package com.lordatra.smi.internal;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.crypto.core.BlockCipher;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SdkActivityTracker;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.status.SdNotifier;
import com.lordatra.smi.ui.VpnPermissionActivity;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.wrapper.SmiVPNHandler;
import com.lordatra.smi.wrapper.VpnServiceWrapper;

public class VpnStartThread extends Thread {
    private String profileId = null;
    private String appKey;
    private SmiResult smiResult;
    private Context context;
    /**
     * Multiplier in decodeString: char i of a string is XORed with i times this value, so each
     * position gets a different mask.
     */
    private static long stringKey = 8292074082023608349L;
    private static char[] stringData = {};
    private final String logTag = decodeString(0, (char) 41655, 5).intern() + VpnStartThread.class.getCanonicalName();

    public VpnStartThread(String appKey, Context context, String profileId) {
        this.context = context;
        this.appKey = appKey;
        this.profileId = profileId;
    }

    /**
     * Builds a string of length chars from stringData starting at offset, XORing each char with
     * i*stringKey and key; the char cast keeps the low 16 bits. For i=0 the multiplier term is
     * zero, so the first char is just stringData[offset] XOR key.
     */
    private static String decodeString(int offset, char key, int length) {
        char[] charArray = new char[length];
        for (int i = 0; i < length; i++) {
            charArray[i] = (char) (stringData[offset + i] ^ ((long) i * stringKey) ^ (long) key);
        }
        return new String(charArray);
    }

    /**
     * Gives the UI-thread Runnable below access to this instance's logTag.
     */
    public static String getLogTag(VpnStartThread thread) {
        return thread.logTag;
    }

    @Override
    public void run() {
        // The constructor passes no Runnable to Thread, so Thread.run does nothing here.
        super.run();
        try {
            // This result is kept in a field and decides which of the three branches below runs.
            this.smiResult = com.lordatra.smi.SmiManager.getInstance().setContext(this.appKey, this.context, this.profileId);
            // Decoded strings are computed and discarded.
            decodeString(5, (char) 2017, 10).intern();
            this.smiResult.getSdState();
            decodeString(15, (char) 0, 12).intern();
            this.smiResult.getSdReason();
            if (this.smiResult.getSdState() == SdState.SD_AVAILABLE) {
                decodeString(27, (char) 0, 16).intern();
                String userName = this.smiResult.getUserName();
                String password = this.smiResult.getPassword();
                String vpnSdHost = this.smiResult.getVpnSdHost();
                // append turns the port value into text so it can be passed to VpnCredentialsTask
                // as a string.
                String port = new StringBuilder().append(this.smiResult.getVpnSdPort()).toString();
                // All four values must be non-empty. If any check fails, control falls out of the
                // nested ifs to the not-available block after them.
                if ((userName != null) && (!userName.isEmpty())) {
                    if (password != null && !password.isEmpty() && vpnSdHost != null
                            && !vpnSdHost.isEmpty() && port != null) {
                        boolean isEmpty = port.isEmpty();
                        if (!isEmpty) {
                            // The reason is cleared before the result is stored as SmiManager's
                            // last result.
                            this.smiResult.setSdReason(SdReason.SD_REASON_NONE);
                            SmiManager.getInstance().setLastResult(this.smiResult);
                            Context taskContext = this.context;
                            SmiManager.getInstance().getVpnType();
                            String fallbackPackage = SmiManager.getInstance().getFallbackPackage();
                            VpnCredentialsTask vpnCredentialsTask = new VpnCredentialsTask(taskContext, userName, password, vpnSdHost, port, fallbackPackage);
                            decodeString(43, (char) 0, 34).intern();
                            // run() is called directly, so the task finishes on this thread before
                            // the permission check starts.
                            vpnCredentialsTask.run();
                            decodeString(77, (char) 0, 34).intern();
                            decodeString(111, (char) 40879, 18).intern();
                            // VpnService.prepare returns null when the app already has VPN
                            // consent; otherwise it returns an intent that asks the user.
                            Intent prepareIntent = VpnService.prepare(this.context);
                            decodeString(129, (char) 0, 23).intern();
                            if (prepareIntent != null) {
                                decodeString(152, (char) 0, 33).intern();
                                Context permissionContext = this.context;
                                final Intent intent = new Intent(permissionContext, VpnPermissionActivity.class);
                                // NEW_TASK lets the activity be started from a context that is not
                                // an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // If there is no tracked activity, the launch is skipped: the
                                // pending flag is set and the method returns.
                                if (SmiManager.getInstance().getActivityTracker().getCurrentActivity() != null) {
                                    decodeString(185, (char) 5613, 40).intern();
                                    SmiManager.getInstance().getActivityTracker().getCurrentActivity().runOnUiThread(new Runnable() {
                                        private int[] cipherKey = {};

                                        // Decrypts pairs of ints into four chars each.
                                        private String decodeInts(int[] data, int length) {
                                            char[] block = new char[4];
                                            char[] chars = new char[data.length << 1];
                                            // Works on a copy, so any change transform makes to
                                            // the key array stays inside this call.
                                            int[] key = (int[]) cipherKey.clone();
                                            for (int i = 0; i < data.length; i += 2) {
                                                block[0] = (char) (data[i] >> 16);
                                                block[1] = (char) data[i];
                                                int next = i + 1;
                                                block[2] = (char) (data[next] >> 16);
                                                block[3] = (char) data[next];
                                                BlockCipher.transform(block, key, false);
                                                int position = i << 1;
                                                chars[position] = block[0];
                                                chars[position + 1] = block[1];
                                                chars[position + 2] = block[2];
                                                chars[position + 3] = block[3];
                                            }
                                            return new String(chars, 0, length);
                                        }

                                        @Override
                                        public final void run() {
                                            try {
                                                VpnStartThread.getLogTag(VpnStartThread.this);
                                                decodeInts(new int[]{445877921, 2054944996, -1162090951, -1796701855}, 6).intern();
                                                // The current activity is looked up again when the
                                                // Runnable runs, not when it was posted.
                                                SmiManager.getInstance().getActivityTracker().getCurrentActivity().startActivity(intent);
                                                VpnStartThread.getLogTag(VpnStartThread.this);
                                                decodeInts(new int[]{}, 6).intern();
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }
                                        }
                                    });
                                    // Returns right after posting; the permission screen opens
                                    // later on the UI thread.
                                    return;
                                }
                                decodeString(225, (char) 0, 36).intern();
                                // Records that consent is still needed, since no activity was
                                // available to ask for it.
                                SdkActivityTracker.vpnPermissionPending = true;
                                return;
                            }
                            decodeString(261, (char) 18868, 33).intern();
                            // Consent is already granted. If the wrapper holds no service object,
                            // the method returns without starting anything.
                            Object service = VpnServiceWrapper.getInstance().getService();
                            if (service != null) {
                                decodeString(294, (char) 0, 11).intern();
                                Intent startIntent = SmiVPNHandler.getStartIntent(this.context);
                                decodeString(305, (char) 4406, 30).intern();
                                // startSmiService is called only when isNetworkAvailable returns
                                // false; when it returns true, only a decoded string is computed.
                                if (ConnectivityHelper.isNetworkAvailable()) {
                                    decodeString(335, (char) 29019, 32).intern();
                                } else {
                                    SmiVPNHandler.startSmiService(this.context, startIntent);
                                }
                                decodeString(367, (char) 49120, 38).intern();
                                return;
                            }
                            return;
                        }
                    }
                }
                // Failure path for missing or empty credentials: a new result reports
                // SD_NOT_AVAILABLE with the credentials reason instead of reusing smiResult.
                SmiResult notAvailableResult = new SmiResult();
                notAvailableResult.setSdState(SdState.SD_NOT_AVAILABLE);
                notAvailableResult.setSdReason(SdReason.SD_NOT_AVAILABLE_VPN_CREDENTIALS_NOT_AVAILABLE);
                SmiManager.getInstance().logOwnerMessage(decodeString(405, (char) 924, 38).intern());
                // Order of steps: notify, store the last result, commit, set the state, then stop
                // the service. This branch passes true to stopVpnService; the other two pass
                // false.
                SdNotifier.notifyResult(notAvailableResult);
                SmiManager.getInstance().setLastResult(notAvailableResult);
                SmiManager.getInstance().commitState();
                SmiManager.getInstance().setSdState(notAvailableResult.getSdState());
                SmiManager.getInstance().stopVpnService(true);
                Context listenerContext = this.context;
                // The context gets a direct callback only if it implements SdStateChangeListener;
                // the broadcast to listeners follows either way.
                if (listenerContext instanceof SdStateChangeListener) {
                    ((SdStateChangeListener) listenerContext).onChange(notAvailableResult);
                }
                SmiManager.getInstance();
                SmiManager.notifyListeners(this.context, notAvailableResult);
            } else if (this.smiResult.getSdState() != SdState.WIFI) {
                // For any state other than SD_AVAILABLE and WIFI, the original result is logged
                // with its reason and handled in the same order as above, without the direct
                // context callback.
                SmiManager.getInstance().logOwnerMessage(decodeString(463, (char) 44526, 9).intern() + this.smiResult.getSdReason());
                SdNotifier.notifyResult(this.smiResult);
                SmiManager.getInstance().setLastResult(this.smiResult);
                SmiManager.getInstance().commitState();
                SmiManager.getInstance().setSdState(this.smiResult.getSdState());
                SmiManager.getInstance().stopVpnService(false);
                SmiManager.getInstance();
                SmiManager.notifyListeners(this.context, this.smiResult);
            } else {
                SmiManager.getInstance();
                // The WIFI state uses logInfo instead of logOwnerMessage; the rest matches the
                // branch above.
                SmiManager.logInfo(decodeString(443, (char) 27708, 20).intern());
                SdNotifier.notifyResult(this.smiResult);
                SmiManager.getInstance().setLastResult(this.smiResult);
                SmiManager.getInstance().commitState();
                SmiManager.getInstance().setSdState(this.smiResult.getSdState());
                SmiManager.getInstance().stopVpnService(false);
                SmiManager.getInstance();
                SmiManager.notifyListeners(this.context, this.smiResult);
            }
        } catch (Exception e2) {
            // Any exception from setContext or the steps after it is printed and ends the thread
            // with no result reported.
            e2.printStackTrace();
        }
    }
}
