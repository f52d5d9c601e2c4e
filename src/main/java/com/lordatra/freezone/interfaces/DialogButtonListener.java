package com.lordatra.freezone.interfaces;

public interface DialogButtonListener {
    /**
     * requestCode and buttonType are passed through unchanged. The meaning of object depends on
     * the caller.
     */
    void onDialogButtonClick(int requestCode, int buttonType, Object object);
}
