package com.lordatra.freezone.interfaces;

import com.lordatra.smi.SmiResult;

/**
 * Told by FreezoneManager when the SDK reports that sponsored data is no longer available, so the
 * freezone screen showing can alert the user itself.
 */
public interface SmiStateListener {
    void onSmiResult(SmiResult smiResult);
}
