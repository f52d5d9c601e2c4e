/*
 * Obtains the user's VPN consent and, once it is granted, starts the VPN service, with work
 * running from onResume through showVPNDialog into onActivityResult. onCreate picks the request
 * code from the launching intent, and that code later decides whether a granted result starts the
 * service or just closes the activity. When consent is already held, the system screen is skipped
 * and the granted path runs directly. Every branch of onActivityResult ends in finish(), and
 * refusals are reported to SmiManager with an SdReason.
 */
package com.lordatra.smi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.lordatra.smi.R;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.util.SharedPrefsStore;
import com.lordatra.smi.wrapper.VpnServiceWrapper;
import com.lordatra.smi.wrapper.SmiVPNHandler;

/**
 * Activity for requesting VPN permission.
 */
public class VpnPermissionActivity extends Activity {

    /**
     * Request codes for startActivityForResult; onActivityResult branches on which one comes back.
     */
    private static final int START_VPN_PROFILE = 70;
    private static final int INIT_VPN_PROFILE = 71;
    /**
     * Set once in onCreate to one of the two codes above.
     */
    private int mTypeVpnProfile;
    /**
     * Keeps a second explanatory dialog from being stacked on the same activity instance.
     */
    private boolean hasShown = false;

    /**
     * Builds a non-cancelable dialog whose only button dismisses it and moves on to the system
     * consent flow.
     */
    private void showLordatraDialog() {
        AlertDialog.Builder builderInsignificantlyDrums;
        String if_s_value;
        builderInsignificantlyDrums = new AlertDialog.Builder(this);
        if_s_value = getString(R.string.smi_vpn_dialog_title);
        String msg_s_value = getString(R.string.smi_vpn_dialog_message);
        // A stored title or message overrides the resource text when present and non-empty
        String title_SmiUiConfig = decodeString(207, '\0', 20).intern();
        // A key that was never stored, or holds null or an empty string, leaves the resource text
        // in place.
        if (SharedPrefsStore.contains(title_SmiUiConfig)) {
            title_SmiUiConfig = SharedPrefsStore.getString(decodeString(207, '\0', 20).intern(), null);
            if (title_SmiUiConfig != null && !title_SmiUiConfig.isEmpty()) {
                if_s_value = title_SmiUiConfig;
            }
        }
        String message_SmiUiConfig = decodeString(227, '\u2f56', 22).intern();
        if (SharedPrefsStore.contains(message_SmiUiConfig)) {
            message_SmiUiConfig = SharedPrefsStore.getString(decodeString(227, '\u2f56', 22).intern(), null);
            if (message_SmiUiConfig != null && !message_SmiUiConfig.isEmpty()) {
                msg_s_value = message_SmiUiConfig;
            }
        }

        builderInsignificantlyDrums.setTitle(if_s_value).setMessage(msg_s_value);
        final VpnPermissionActivity activity = this;
        builderInsignificantlyDrums.setPositiveButton(decodeString(249, '\0', 2).intern(),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    activity.showVPNDialog();
                }
            });
        // With no negative button and cancel turned off, the positive button is the only way out
        // of the dialog.
        builderInsignificantlyDrums.setCancelable(false);
        if (!hasShown) {
            hasShown = true;
            AlertDialog prettyBreeze = builderInsignificantlyDrums.create();
            prettyBreeze.show();
        }
    }

    /**
     * VpnService.prepare returns null when this app already holds VPN consent, otherwise an intent
     * for the system consent screen.
     */
    private void showVPNDialog() {
        // decoded strings are unused
        decodeString(0, '\0', 7).intern();
        decodeString(93, '\ue701', 22).intern();
        Intent seduceViolently = VpnService.prepare(this);
        if (seduceViolently != null) {
            try {
                seduceViolently.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                seduceViolently.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(seduceViolently, mTypeVpnProfile);
            } catch (ActivityNotFoundException e) {
                // no activity can handle the VPN consent intent
                decodeString(0, '\0', 7).intern();
                decodeString(115, '\ue44e', 29).intern();
                SmiManager.getInstance().logOwnerMessage(decodeString(115, '\ue44e', 29).intern());
                // With no consent screen available, the service is reported unavailable for the
                // device or user before closing.
                SmiManager.getInstance().reportUnavailable(SdReason.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER);
                finish();
            }
        } else if (!isFinishing()) {
            // permission granted earlier: go on as if the consent came back accepted
            onActivityResult(mTypeVpnProfile, Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The init code only needed the consent itself, so the activity closes whatever the
        // result.
        if (requestCode == INIT_VPN_PROFILE) {
            decodeString(0, '\0', 7).intern();
            decodeString(144, '\0', 19).intern();
            finish();

        } else if (requestCode == START_VPN_PROFILE) {
            decodeString(0, '\0', 7).intern();
            decodeString(163, '\uf720', 20).intern();
            //check if allowed
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The service starts only when a configuration has been set; otherwise the
                    // activity just closes.
                    if (VpnServiceWrapper.getInstance().getConfig() != null) {
                        Intent intent = SmiVPNHandler.getStartIntent(getApplicationContext());
                        SmiVPNHandler.startSmiService(getApplicationContext(), intent);
                    }
                    finish();
                    break;

                // Any result other than RESULT_OK, including the user backing out, is reported as
                // a cancelled permission.
                default:
                    SmiManager.getInstance().logOwnerMessage(decodeString(183, '\u5383', 24).intern());
                    SmiManager.getInstance().reportUnavailable(SdReason.SD_NOT_AVAILABLE_VPN_PERMISSION_CANCELLED);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_permission);
        // True when the intent has no extras: a bare launch yields START_VPN_PROFILE (70), one
        // carrying extras yields INIT_VPN_PROFILE (71).
        if ((getIntent().getExtras() != null ? 0 : 1) != 0) {
            decodeString(0, '\0', 7).intern();
            decodeString(20, '\ubefb', 18).intern();
            mTypeVpnProfile =  VpnPermissionActivity.START_VPN_PROFILE;
        } else {
            decodeString(0, '\0', 7).intern();
            decodeString(7, '\0', 13).intern();
            mTypeVpnProfile =  VpnPermissionActivity.INIT_VPN_PROFILE;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        decodeString(0, '\0', 7).intern();
        decodeString(64, '\0', 29).intern();
        // Running here rather than in onCreate repeats the check each time the activity returns to
        // the foreground.
        showVPNDialog();
    }

    private static long xorKey = 454409485030667889l;

    /**
     * Each char is arr[start + i] XORed with i * xorKey and lengthXorKey, keeping the low 16 bits;
     * at i = 0 the product is zero, so char 0 is arr[start] ^ lengthXorKey.
     */
    private static String decodeString(int start, char lengthXorKey, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (arr[start + i] ^ (i * xorKey) ^ (long) lengthXorKey);
        }
        return (new String(chars));
    }

    /**
     * Callers read up to index 250 (start 249, length 2), the last slot of this table.
     */
    private static char[] arr = new char[251];
}
