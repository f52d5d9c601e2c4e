package com.lordatra.smi.status;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.lordatra.smi.internal.SmiManager;

/**
 * Count-down timer that hands its tag to {@link SmiManager} on every tick.
 */
public final class StatusPollTimer extends CountDownTimer {
    private String tag;

    public StatusPollTimer(String tag) {
        super(20000L, 3000L);
        this.tag = tag;
    }

    @Override
    public final void onFinish() {}

    @Override
    public final void onTick(long millisUntilFinished) {
        SmiManager.getInstance();
        SmiManager.displayToast(tag, Toast.LENGTH_LONG);
    }
}
