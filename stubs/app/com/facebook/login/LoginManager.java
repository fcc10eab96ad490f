/*
 * Stand-in for the Facebook login SDK (no sign-in service here): only what the app calls and what
 * the sign-in flow needs.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * logInWithReadPermissions starts the sign-in screen for a result under REQUEST_CODE; whoever
 * plays the user there answers with RESULT_OK and the profile's "id" and "name" extras, or cancels.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 4207;
    public static final String ACTION_SIGN_IN = "com.facebook.login.SIGN_IN";
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The SDK opens its own login screen; here an activity declared for ACTION_SIGN_IN must
        // take the intent.
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
