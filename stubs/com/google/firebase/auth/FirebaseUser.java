package com.google.firebase.auth;

/*
 * Plain stand-in for a signed-in Firebase user (see README, stubs/).
 */
public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
