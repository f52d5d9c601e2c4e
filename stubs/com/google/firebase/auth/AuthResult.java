package com.google.firebase.auth;

/*
 * Plain stand-in for the result of a Firebase sign-in (see README, stubs/).
 */
public interface AuthResult {
}
