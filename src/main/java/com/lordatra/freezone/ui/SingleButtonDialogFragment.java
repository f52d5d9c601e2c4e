/*
 * One-button alert fragment that takes its title, message, button text and alert id from its
 * argument Bundle and reports the click to a DialogButtonListener. Before calling the listener it
 * pops the top back-stack entry, which removes the alert when it was added with addToBackStack. It
 * reports back presses as handled, so a host that asks its fragments, as WebViewActivity does,
 * does nothing on back while it is attached.
 */
package com.lordatra.freezone.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.smi.R;

public final class SingleButtonDialogFragment extends LordatraBaseFragment {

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
        rootView = inflater.inflate(R.layout.frag_lordatra_alert, container, false);

        // Arguments must be set before the view is created; a missing string key gives null text
        // and a missing alert_id reads as 0.
        final Bundle args = getArguments();
        String alertTitle = args.getString("alert_title");
        String alertMessage = args.getString("alert_message");
        String alertBtnText = args.getString("alert_btn_text");
        final int alertId = args.getInt("alert_id");

        final TextView titleTv = (TextView) rootView.findViewById(R.id.tv_dialog_title);
        titleTv.setText(alertTitle);
        final TextView msgTv = (TextView) rootView.findViewById(R.id.tv_dialog_message);
        msgTv.setText(alertMessage);
        final TextView buttonTv = (TextView) rootView.findViewById(R.id.tv_dialog_button);
        buttonTv.setText(alertBtnText);

        final LinearLayout buttonLayout = (LinearLayout) rootView.findViewById(R.id.ll_dialog_button);
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The pop runs first so the alert is gone before the listener acts; with an empty
                // back stack nothing is popped. The listener must be set, and the click always
                // reports type 1 with no object.
                if (SingleButtonDialogFragment.this.getFragmentManager().getBackStackEntryCount() > 0) {
                    SingleButtonDialogFragment.this.getFragmentManager().popBackStackImmediate();
                }
                listener.onDialogButtonClick(1, alertId, null);
            }
        });

        return rootView;
    }

}
