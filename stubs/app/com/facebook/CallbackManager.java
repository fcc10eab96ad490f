/*
 * Stand-in for the Facebook login SDK (no sign-in service here): only what the app calls and what
 * the sign-in flow needs.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Date;
import java.util.UUID;

/**
 * Takes the sign-in screen's result: OK with the "id" and "name" extras signs the user in (token,
 * onSuccess, then the profile, posted to the main looper as the SDK fetches it later); anything
 * else is a cancel.
 */
public class CallbackManager {
    private static final long TOKEN_LIFE_MS = 60L * 24 * 3600 * 1000;
    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || callback == null) {
            return false;
        }
        final String id = data == null ? null : data.getStringExtra("id");
        final String name = data == null ? null : data.getStringExtra("name");
        // Every failure becomes onCancel here and onError is never called, whereas the SDK reports
        // sign-in errors through onError.
        if (resultCode != Activity.RESULT_OK || id == null || name == null) {
            callback.onCancel();
            return true;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(),
                new Date(System.currentTimeMillis() + TOKEN_LIFE_MS));
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Profile.setCurrentProfile(new Profile(id, name));
            }
        });
        return true;
    }
}
