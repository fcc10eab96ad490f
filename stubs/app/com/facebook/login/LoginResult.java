/*
 * Stand-in for the Facebook login SDK (no sign-in service here): only what the app calls and what
 * the sign-in flow needs.
 */
package com.facebook.login;

/** What onSuccess gets; the app reads the token from AccessToken itself. */
public class LoginResult {
}
