/*
 * Sign-in button handler for the HTTP authentication dialog. It reads both text fields only when
 * clicked, so it gets what the user typed, and resumes the request with those values.
 */
package com.lordatra.freezone.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

public final class LoginClickListener implements DialogInterface.OnClickListener {
    private EditText usernameField;
    private EditText passwordField;
    private HttpAuthHandler authHandler;

    public LoginClickListener(EditText usernameField, EditText passwordField, HttpAuthHandler authHandler) {
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.authHandler = authHandler;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        // Leading and trailing whitespace is removed from both values, so " bob " is sent as
        // "bob"; empty fields are passed on as empty strings.
        authHandler.proceed(username.trim(), password.trim());
        Log.i("[dmi]DmWvFragment", "Request Login");
    }
}
