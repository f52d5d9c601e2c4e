package com.lordatra.freezone.interfaces;

public interface DialogButtonListener {
    /**
     * clickType and alertId are passed through unchanged. The meaning of object depends on the
     * caller.
     */
    void onDialogButtonClick(int clickType, int alertId, Object object);
}
