/*
 * Shows a full-screen two-button prompt with fixed texts from string resources and its
 * instructions block hidden. The positive button posts a disconnect notification through
 * SdNotifier and closes the screen. The negative button turns the sd flag on in SmiManager, stops
 * the VPN service and clears the start request before closing. Back presses are ignored, so
 * pressing one of the two buttons is the way to leave.
 */
package com.lordatra.freezone.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordatra.smi.R;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.status.SdNotifier;
import com.lordatra.smi.status.StatusStrings;

public class DisconnectVpnActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disconnect_vpn_layout);

        final TextView titleTv = (TextView) findViewById(R.id.tv_dialog_two_title);
        titleTv.setText(R.string.fz_title_disconnect_free_data);
        final TextView msgTv = (TextView) findViewById(R.id.tv_dialog_two_message);
        msgTv.setText(R.string.fz_description_disconnect_free_data);
        final TextView posTv = (TextView) findViewById(R.id.tv_dialog_button_positive);
        posTv.setText(R.string.fz_pos_button_disconnect_free_data);
        final TextView negTv = (TextView) findViewById(R.id.tv_dialog_button_negative);
        negTv.setText(R.string.fz_neg_button_disconnect_free_data);
        final LinearLayout layInstructions = (LinearLayout) findViewById(R.id.ll_instructions);
        // The instructions block in this layout has no use on this prompt, so it is removed from
        // layout rather than just made invisible.
        layInstructions.setVisibility(View.GONE);

        final DisconnectVpnActivity activity = this;

        final LinearLayout posLayout = (LinearLayout) findViewById(R.id.ll_dialog_button_positive);
        posLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // This branch changes no VPN state; it only notifies, using SmiManager's context
                // instead of this activity, and then closes.
                SdNotifier.sendNotification(SmiManager.getInstance().getContext(), SdNotifier.NotifyMode.DISCONNECT, StatusStrings.getDisconnectMessage());
                activity.finish();
            }
        });

        final LinearLayout negLayout = (LinearLayout) findViewById(R.id.ll_dialog_button_negative);
        negLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The three SmiManager calls are made before finish(), so the state change happens
                // whether or not anything else runs after the activity goes away.
                SmiManager.getInstance().setSdEnabled(true);
                SmiManager.getInstance().stopVpnService(false);
                SmiManager.getInstance().setStartRequested(false);
                activity.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Not calling super keeps the system back action from closing this prompt.
        return;
    }
}
