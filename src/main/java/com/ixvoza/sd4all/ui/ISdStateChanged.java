package com.ixvoza.sd4all.ui;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;

/**
 * Hears the sponsored data state changes SDAllApplication forwards.
 */
public interface ISdStateChanged {
    void onSdStateChanged(SdState state, SdReason reason);
}
