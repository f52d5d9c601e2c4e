/*
 * Two-button alert fragment: it reads title, message, both button texts, an alert id and an
 * optional Parcelable from its argument Bundle, fills the two-button layout and hides its
 * instructions block. Each button first pops the top back-stack entry, then calls the
 * DialogButtonListener with type 1 for positive or 2 for negative. LiveAlertListener and
 * WebAlertListener finish their activity on type 2. Back presses are reported as handled while it
 * is attached.
 */
package com.lordatra.freezone.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.smi.R;

public final class TwoButtonDialogFragment extends LordatraBaseFragment {

    private View rootView;
    private DialogButtonListener listener;

    public final void setListener(DialogButtonListener l) {
        listener = l;
    }

    @Override
    public final boolean onBackPressed() {
        return true;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frag_lordatra_alert_two_buttons, container, false);

        // Arguments are required; a missing string key leaves that text null and a missing
        // alert_id reads as 0.
        final Bundle args = getArguments();
        String alertTitle = args.getString("alert_title");
        String alertMessage = args.getString("alert_message");
        String alertBtnPosText = args.getString("alert_btn_text");
        String alertBtnNegText = args.getString("alert_negative_btn_text");
        final int alertId = args.getInt("alert_id");

        final Parcelable alertParcelObject;
        // Without the key, the positive button passes null as its object.
        if (args.containsKey("alert_parcelable_object")) {
            alertParcelObject = args.getParcelable("alert_parcelable_object");
        } else {
            alertParcelObject = null;
        }

        final TextView titleTv = (TextView) rootView.findViewById(R.id.tv_dialog_two_title);
        titleTv.setText(alertTitle);
        final TextView msgTv = (TextView) rootView.findViewById(R.id.tv_dialog_two_message);
        msgTv.setText(alertMessage);
        final TextView posTv = (TextView) rootView.findViewById(R.id.tv_dialog_button_positive);
        posTv.setText(alertBtnPosText);
        final TextView negTv = (TextView) rootView.findViewById(R.id.tv_dialog_button_negative);
        negTv.setText(alertBtnNegText);
        final LinearLayout layInstructions = (LinearLayout) rootView.findViewById(R.id.ll_instructions);
        layInstructions.setVisibility(View.GONE);

        final LinearLayout posLayout = (LinearLayout) rootView.findViewById(R.id.ll_dialog_button_positive);
        posLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The pop runs before the listener so the alert is removed before the listener
                // closes the activity; with an empty back stack it is skipped.
                if (TwoButtonDialogFragment.this.getFragmentManager().getBackStackEntryCount() > 0) {
                    TwoButtonDialogFragment.this.getFragmentManager().popBackStackImmediate();
                }
                listener.onDialogButtonClick(1, alertId, alertParcelObject);
            }
        });

        final LinearLayout negLayout = (LinearLayout) rootView.findViewById(R.id.ll_dialog_button_negative);
        negLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (TwoButtonDialogFragment.this.getFragmentManager().getBackStackEntryCount() > 0) {
                    TwoButtonDialogFragment.this.getFragmentManager().popBackStackImmediate();
                }
                // Only the positive button hands over the parcelable; the negative one always
                // passes null.
                listener.onDialogButtonClick(2, alertId, null);
            }
        });
        return rootView;
    }

}
