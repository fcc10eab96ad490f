/*
 * Stand-in for the Facebook login SDK (no sign-in service here): only what the app calls and what
 * the sign-in flow needs.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
