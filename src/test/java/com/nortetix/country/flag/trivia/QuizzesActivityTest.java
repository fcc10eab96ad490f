/*
 * Drives the sign-in screen QuizzesActivity through its intro, guest play, Facebook sign-in, the
 * offline case, a returning player and back. Clicks go through performClick, and the sign-in
 * screen's result is fed back with receiveResult. Wait keeps the main looper running while the
 * intro timers and background registration work. Started activities are taken from the shadow's
 * queue one by one, so each waitForStarted call sees the next screen the activity opened.
 */
package com.nortetix.country.flag.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;

import com.ellavia.EllaVia;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuizzesActivityTest {
    ActivityController<QuizzesActivity> controller;
    QuizzesActivity activity;

    @Before
    public void startServer() throws Exception {
        // The current token and profile are static and would otherwise carry a sign-in over from
        // an earlier test.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        // Running for every test, since several tests wait for EllaVia to register the player.
        Leaderboard.start();
    }

    @After
    public void stopServer() {
        Leaderboard.stop();
    }

    private void start() {
        // setup() runs create, start and resume; the intro then plays on timers whose posts run
        // only when Wait idles the looper.
        controller = Robolectric.buildActivity(QuizzesActivity.class).setup();
        activity = controller.get();
    }

    /** The intro ends when the footer shows, after the timers and the Facebook button's animation. */
    private void waitForIntro() {
        Wait.until(() -> activity.findViewById(R.id.footer).getVisibility() == View.VISIBLE);
        Wait.pass(400);
    }

    private Intent waitForStarted() {
        ShadowActivity shadow = shadowOf(activity);
        // Peeks in the loop so the intent stays queued, then takes it off, so the next call waits
        // for a later start.
        Wait.until(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult().intent;
    }

    private String registeredName() {
        // A new EllaVia reads the stored user name, which is null until the background
        // registration has finished.
        return new EllaVia(activity).getUserName();
    }

    @Test
    public void introShowsIconTitleButtonsThenFaceDataAndFooter() {
        start();
        // The icon shows at once, before any timer runs; the rest appear only after the intro.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iconI).getVisibility());
        waitForIntro();
        for (int id : new int[] {R.id.titleI, R.id.playasguestL, R.id.faceloginL, R.id.faceDataI, R.id.footer}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void playAsGuestRegistersAGuestAndOpensTheMenuAsGuest() {
        start();
        waitForIntro();
        activity.findViewById(R.id.playasguestL).performClick();
        Intent menu = waitForStarted();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // The menu gets the bare name, while the name EllaVia registers only has to start with it.
        assertEquals("Guest", menu.getStringExtra("name"));
        Wait.until(() -> registeredName() != null);
        assertTrue(registeredName().startsWith("Guest"));
    }

    private Intent logInWithFacebook() {
        start();
        waitForIntro();
        // The Facebook button starts the sign-in screen, whose intent is returned so a result can
        // be fed back for it.
        activity.findViewById(R.id.faceloginL).performClick();
        Intent signIn = waitForStarted();
        assertEquals(LoginManager.ACTION_SIGN_IN, signIn.getAction());
        return signIn;
    }

    @Test
    public void facebookLoginSavesTheUserRegistersItAndOpensTheMenuWithItsName() {
        Intent signIn = logInWithFacebook();
        // The id and name extras are what CallbackManager reads to sign the user in.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("id", "fb-42").putExtra("name", "Ana Tester"));
        Intent menu = waitForStarted();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("Ana Tester", menu.getStringExtra("name"));
        SharedPreferences saved = activity.getSharedPreferences(activity.getPackageName(), 0);
        // The id is saved under a key built from the package name, in preferences named after the
        // package.
        assertEquals("fb-42", saved.getString("faceId_" + activity.getPackageName(), null));
        SharedPreferences leaderboard = activity.getSharedPreferences("wbgcpref", Context.MODE_PRIVATE);
        // The default of 0 keeps the wait going until registration has written the id.
        Wait.until(() -> "fb-42".equals(leaderboard.getString("wbgcprefFacebookid", "0")));
        assertEquals("Ana Tester", registeredName());
    }

    @Test
    public void cancelledFacebookLoginOpensTheMenuAsGuest() {
        Intent signIn = logInWithFacebook();
        // No data and a cancel become onCancel, which falls back to the guest path.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        Intent menu = waitForStarted();
        assertEquals("Guest", menu.getStringExtra("name"));
    }

    @Test
    public void facebookLoginOfflineShowsTheConnectionAlert() {
        Intent signIn = logInWithFacebook();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes away after the sign-in screen opened, so the successful result arrives
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("id", "fb-42").putExtra("name", "Ana Tester"));
        String alert = "Please check your internet connection and try again";
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && alert.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // When the check fails, no player name is saved and the activity's own dialog stays
        // hidden.
        assertEquals(null, activity.getSharedPreferences(activity.getPackageName(), 0)
                .getString("name_" + activity.getPackageName(), null));
        assertFalse(activity.dialog.isShowing());

        // Signed in now, a second try goes straight to the online check after the exit animation.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Closing the first alert and tapping again must bring a new alert that is neither the
        // first nor activity.dialog.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.faceloginL).performClick();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != first
                && ShadowAlertDialog.getLatestAlertDialog() != activity.dialog);
        assertFalse(activity.dialog.isShowing());
        // After that exit and the failed check, every intro view is back on screen.
        for (int id : new int[] {R.id.iconI, R.id.titleI, R.id.playasguestL, R.id.faceloginL, R.id.faceDataI, R.id.footer}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void returningPlayerGoesToTheMenuAndTheAppEndsWhenTheMenuCloses() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the stored name is there when the activity starts.
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putString("name_" + app.getPackageName(), "Mila").commit();
        start();
        // A stored name skips the intro: the menu is started during setup with request code 0, so
        // no wait is needed.
        ShadowActivity.IntentForResult menu = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(menu);
        assertEquals(0, menu.requestCode);
        assertEquals("Mila", menu.intent.getStringExtra("name"));
        // Waits for the background registration before ending the activity.
        Wait.until(() -> registeredName() != null);
        // The menu closing with a cancel finishes this activity too.
        shadowOf(activity).receiveResult(menu.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheIntroEndsTheApp() {
        start();
        // Back during the intro finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
