/*
 * Runs the start screen of a quiz app. The user either plays as a guest or signs in through the
 * Facebook SDK, and both paths end in MenuActivity with a display name. onCreate first loads the
 * stored user fields from shared preferences. A stored name skips the intro and opens the menu
 * under request code 0, and returning from that menu exits through the CMS interstitial. Otherwise
 * timers stagger the entrance animations, and a button press runs a chain of reverse animations
 * whose last step acts on the action field. WorkTask checks connectivity off the UI thread before
 * saving the user and opening the menu.
 */
package com.nortetix.country.flag.trivia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.ellavia.EllaVia;
import com.ellavia.models.WBGCUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class QuizzesActivity extends CMSActivity implements EllaVia.EllaViaInterface {
    /**
     * Display name. It is null when no user was stored, and that null is what makes onCreate show
     * the intro instead of opening the menu directly.
     */
    String name = null;
    String faceId = null;
    String serverId = null;
    String access_token = null;
    /**
     * Token expiry in epoch milliseconds, taken from getExpires().getTime(). It stays 0 when
     * nothing was stored.
     */
    long expires = 0;
    EllaVia wbgcWorker;
    CallbackManager callbackManager;
    ProgressDialog dialog;
    /**
     * One-slot array, created only on the intro path. Its first entry picks WorkTask's branch,
     * either FbAndServer or Server.
     */
    public String[] workTaskActions;
    /**
     * Static, so it is shared across instances of this activity. It is loaded from preferences, or
     * filled by uuid() before a Facebook login, and stored by saveUserData.
     */
    static String uniqueID = null;
    SoundManager snd;
    Timer timerTitle;
    Timer hideTimer;
    Timer faceloginTimer;
    Timer playasguestTimer;
    public Animation iconAnimation;
    public Animation iconAnimationReverse;
    public Animation titleAnimation;
    public Animation titleAnimationReverse;
    public Animation playasguestAnimation;
    public Animation playasguestReverseAnimation;
    public Animation playasguestBackgroundAnimation;
    public Animation playasguestBackgroundAnimationReverse;
    public Animation faceloginAnimation;
    public Animation faceloginReverseAnimation;
    public Animation faceloginBackgroundAnimation;
    public Animation faceloginBackgroundAnimationReverse;
    public Animation faceDataAnimation;
    public Animation faceDataReverseAnimation;
    public Animation footerAnimation;
    public Animation footerReverseAnimation;
    ImageView titleI;
    ImageView iconI;
    ImageView playasguest;
    ImageView facelogin;
    ImageView faceDataI;
    LinearLayout playasguestL;
    LinearLayout faceloginL;
    LinearLayout footer;
    /**
     * Handles returned by SoundManager.load and passed back to play. The show sound marks buttons
     * appearing and the hide sound marks the exit chain.
     */
    int showButtonSound;
    int hideButtonSound;
    RelativeLayout adView;
    AlertDialog.Builder builder;
    AlertDialog alert;
    /**
     * The button listeners set this to GUEST or FB before the exit chain starts. The icon's
     * reverse-animation listener reads it at the end of that chain.
     */
    String action;
    private SharedPreferences mPrefs;
    SharedPreferences.Editor editor;
    private ProfileTracker mProfileTracker;
    /**
     * Set once an exit has been requested, so that a later interstitial close or back press
     * finishes the activity.
     */
    boolean cmsShouldExit = false;

    /**
     * Opens the menu with the current name under request code 1. Its return therefore lands in the
     * view-restoring branch of onActivityResult, not the exit branch.
     */
    public void openMenu() {
        Bundle sendbundle = new Bundle();
        sendbundle.putString("name", name);
        Intent i = new Intent(QuizzesActivity.this, MenuActivity.class);
        i.putExtras(sendbundle);
        startActivityForResult(i, 1);
        QuizzesActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK must be initialized before CallbackManager and LoginManager are used further
        // down.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Window features can only be requested before setContentView, so this order is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.main);

        // Receives the login results that onActivityResult forwards to it.
        callbackManager = CallbackManager.Factory.create();

        // The worker reports back through the EllaViaInterface methods below, all of which are
        // empty here.
        wbgcWorker = new EllaVia(this);
        wbgcWorker.setListener(this);

        snd= new SoundManager(getApplicationContext());
        // Makes the hardware volume keys control the music stream that SoundManager plays on.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        showButtonSound = snd.load(R.raw.zvukpojavljivanjadugmeta);
        hideButtonSound = snd.load(R.raw.zvuksklanjanjadugmeta);
        snd.setVolume(100);

        // Connection alert, built once. testHTTP shows it on a request exception and WorkTask
        // shows it on a -1 result. Its OK handler adds nothing beyond the default dismiss.
        builder = new AlertDialog.Builder(this);
        builder.setMessage("Please check your internet connection and try again").setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });

        adView = (RelativeLayout)findViewById(R.id.adView);

        // Cancelable spinner. It is shown when the Facebook button is pressed and dismissed when
        // WorkTask finishes, when login is cancelled, or when a result comes back without an
        // intent.
        dialog = new ProgressDialog(QuizzesActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading...");
        dialog.setCancelable(true);

        // Every key in this file ends with the package name, so the stored values are kept per app
        // package.
        mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        editor = mPrefs.edit();

        // Resets the game counter to 0 on every launch. commit writes synchronously.
        editor.putInt("numberOfGame_" + this.getPackageName(), 0);
        editor.commit();

        // The user fields must be filled before the name test below chooses a path.
        loadUserData();

        // With a stored name, the user is registered again with the worker (as a Facebook user
        // when a face id exists, otherwise as a guest) and the menu opens under request code 0.
        // The intro views are never looked up on this path, which is why onActivityResult's code 0
        // branch touches none of them.
        if (name != null)
        {
            if (faceId != null && faceId.length()>0) {
                wbgcWorker.registerFbUser(faceId, name);
            }else{
                wbgcWorker.registerGuest();
            }
            Bundle sendbundle = new Bundle();
            sendbundle.putString("name", name);
            Intent i = new Intent(QuizzesActivity.this, MenuActivity.class);
            i.putExtras(sendbundle);
            startActivityForResult(i, 0);
            QuizzesActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
        }else {

            // Only index 0 is ever written or read.
            workTaskActions = new String[1];

            playasguest = (ImageView) this.findViewById(R.id.playasguestI);
            facelogin = (ImageView) this.findViewById(R.id.faceloginI);
            playasguestL = (LinearLayout) this.findViewById(R.id.playasguestL);
            faceloginL = (LinearLayout) this.findViewById(R.id.faceloginL);
            faceDataI = (ImageView) this.findViewById(R.id.faceDataI);
            footer = (LinearLayout) this.findViewById(R.id.footer);

            faceDataAnimation = AnimationUtils.loadAnimation(this, R.anim.facedata);
            faceDataReverseAnimation = AnimationUtils.loadAnimation(this, R.anim.facedatareverse);
            // Second step of the exit chain that clickOnButton starts. It hides the data image,
            // reverses the Facebook button, then after 200 ms reverses the guest button, title and
            // icon together.
            faceDataReverseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    faceDataI.setVisibility(View.INVISIBLE);
                    snd.play(hideButtonSound);
                    facelogin.startAnimation(faceloginReverseAnimation);
                    faceloginL.startAnimation(faceloginBackgroundAnimationReverse);
                    // TimerTask runs on a background thread, so the view and animation work is
                    // posted back with runOnUiThread.
                    hideTimer = new Timer();
                    TimerTask hideTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            QuizzesActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    snd.play(hideButtonSound);
                                    playasguest.startAnimation(playasguestReverseAnimation);
                                    playasguestL.startAnimation(playasguestBackgroundAnimationReverse);
                                    titleI.startAnimation(titleAnimationReverse);
                                    iconI.startAnimation(iconAnimationReverse);
                                }
                            });
                        }
                    };
                    hideTimer.schedule(hideTimerTask, 200);
                }
            });

            footerAnimation = AnimationUtils.loadAnimation(this, R.anim.footer);
            footerReverseAnimation = AnimationUtils.loadAnimation(this, R.anim.reversefooter);
            // A view animation does not change visibility. Each reverse listener therefore sets
            // INVISIBLE when its animation ends, so the view stays hidden instead of snapping
            // back.
            footerReverseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    footer.setVisibility(View.INVISIBLE);
                }
            });

            // Both backgrounds use the same alpha resource but get separate Animation instances,
            // so each view runs its own copy.
            playasguestBackgroundAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
            faceloginBackgroundAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
            playasguestBackgroundAnimationReverse = AnimationUtils.loadAnimation(this, R.anim.reversealpha);
            playasguestBackgroundAnimationReverse.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    playasguestL.setVisibility(View.INVISIBLE);
                }
            });
            faceloginBackgroundAnimationReverse = AnimationUtils.loadAnimation(this, R.anim.reversealpha);
            faceloginBackgroundAnimationReverse.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    faceloginL.setVisibility(View.INVISIBLE);
                }
            });

            iconAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_icon);
            iconAnimationReverse = AnimationUtils.loadAnimation(this, R.anim.reversealpha_icon);
            // The icon's reverse animation is the last step of the exit chain, so its end decides
            // what happens next from the action field.
            iconAnimationReverse.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iconI.setVisibility(View.INVISIBLE);
                    // Guest play opens the menu as Guest under request code 1. registerGuest was
                    // already called in the click listener.
                    if (action.equalsIgnoreCase("GUEST")) {
                        Bundle sendbundle = new Bundle();
                        sendbundle.putString("name", "Guest");
                        Intent i = new Intent(QuizzesActivity.this, MenuActivity.class);
                        i.putExtras(sendbundle);
                        startActivityForResult(i, 1);
                        QuizzesActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
                    } else {
                        // uuid fills the static uniqueID only when nothing was loaded, so a device
                        // id exists before saveUserData stores it.
                        if (uniqueID == null) {
                            uuid(QuizzesActivity.this);
                        }
                        // With neither a profile nor a token, the SDK login runs. When either one
                        // exists, WorkTask starts straight away without a login screen.
                        if (Profile.getCurrentProfile() == null && AccessToken.getCurrentAccessToken() == null) {

                            // The callback is registered before the login call, so the result
                            // forwarded through callbackManager in onActivityResult reaches it.
                            LoginManager.getInstance().registerCallback(callbackManager,
                                    new FacebookCallback<LoginResult>() {
                                        @Override
                                        public void onSuccess(LoginResult loginResult) {
                                            // The profile can arrive after the login result. A
                                            // tracker therefore waits for the profile change,
                                            // reads the token and its expiry, starts WorkTask, and
                                            // stops tracking after that first callback.
                                            mProfileTracker = new ProfileTracker() {
                                                @Override
                                                protected void onCurrentProfileChanged(
                                                        Profile oldProfile,
                                                        Profile newProfile) {
                                                    if (AccessToken.getCurrentAccessToken() != null) {
                                                        access_token = AccessToken.getCurrentAccessToken().getToken();
                                                        expires = AccessToken.getCurrentAccessToken().getExpires().getTime();
                                                        // FbAndServer makes WorkTask copy the name and id
                                                        // from the profile. Once an earlier run has set
                                                        // name, Server skips that copy and only checks the
                                                        // connection.
                                                        if (name == null) {
                                                            workTaskActions[0] = "FbAndServer";
                                                            new WorkTask().execute(workTaskActions);
                                                        } else {
                                                            workTaskActions[0] = "Server";
                                                            new WorkTask().execute(workTaskActions);
                                                        }
                                                    }
                                                    mProfileTracker.stopTracking();
                                                }
                                            };
                                            mProfileTracker.startTracking();
                                        }

                                        @Override
                                        public void onCancel() {
                                            dialog.dismiss();
                                            Bundle sendbundle = new Bundle();
                                            sendbundle.putString("name", "Guest");
                                            Intent i = new Intent(QuizzesActivity.this, MenuActivity.class);
                                            i.putExtras(sendbundle);
                                            startActivityForResult(i, 1);
                                            QuizzesActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
                                        }

                                        @Override
                                        public void onError(FacebookException exception) {

                                        }
                                    });

                            // Only public_profile is requested. The result comes back through
                            // onActivityResult and callbackManager.
                            LoginManager.getInstance().logInWithReadPermissions(
                                    QuizzesActivity.this,
                                    Arrays.asList("public_profile"));

                        } else if (name == null) {
                            workTaskActions[0] = "FbAndServer";
                            new WorkTask().execute(workTaskActions);
                        } else {
                            workTaskActions[0] = "Server";
                            new WorkTask().execute(workTaskActions);
                        }
                    }
                }
            });

            titleAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_title);
            titleAnimationReverse = AnimationUtils.loadAnimation(this, R.anim.reversealpha_title);
            titleAnimationReverse.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    titleI.setVisibility(View.INVISIBLE);
                }
            });

            playasguestAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
            playasguestReverseAnimation = AnimationUtils.loadAnimation(this, R.anim.reversescale);
            playasguestReverseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    playasguest.setVisibility(View.INVISIBLE);
                }
            });

            faceloginAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
            // Entrance chain: when the Facebook button finishes scaling in, the data image and the
            // footer are shown and animated in.
            faceloginAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    faceDataI.setVisibility(View.VISIBLE);
                    footer.setVisibility(View.VISIBLE);
                    faceDataI.startAnimation(faceDataAnimation);
                    footer.startAnimation(footerAnimation);
                }
            });
            faceloginReverseAnimation = AnimationUtils.loadAnimation(this, R.anim.reversescale);
            faceloginReverseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    facelogin.setVisibility(View.INVISIBLE);
                }
            });

            // These views are looked up after the listeners that use them are created. That works
            // because the listeners only read the fields when they run.
            iconI = (ImageView) this.findViewById(R.id.iconI);
            titleI = (ImageView) this.findViewById(R.id.titleI);

            // Entrance schedule: the icon starts at once, the title at 400 ms, the guest button at
            // 900 ms and the Facebook button at 1100 ms. The Facebook button's end then brings in
            // the data image and footer.
            iconI.setVisibility(View.VISIBLE);
            iconI.startAnimation(iconAnimation);

            timerTitle = new Timer();
            TimerTask timerTaskTitle = new TimerTask() {
                @Override
                public void run() {
                    QuizzesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            titleI.setVisibility(View.VISIBLE);
                            titleI.startAnimation(titleAnimation);
                        }
                    });
                }
            };
            timerTitle.schedule(timerTaskTitle, 400);

            playasguestTimer = new Timer();
            TimerTask playasguestTimerTask = new TimerTask() {
                @Override
                public void run() {
                    QuizzesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            snd.play(showButtonSound);
                            playasguestL.setVisibility(View.VISIBLE);
                            playasguest.setVisibility(View.VISIBLE);
                            playasguest.startAnimation(playasguestAnimation);
                            playasguestL.startAnimation(playasguestBackgroundAnimation);
                        }
                    });
                }
            };

            playasguestTimer.schedule(playasguestTimerTask, 900);

            faceloginTimer = new Timer();
            TimerTask faceloginTimerTask = new TimerTask() {
                @Override
                public void run() {
                    QuizzesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            snd.play(showButtonSound);
                            faceloginL.setVisibility(View.VISIBLE);
                            facelogin.setVisibility(View.VISIBLE);
                            facelogin.startAnimation(faceloginAnimation);
                            faceloginL.startAnimation(faceloginBackgroundAnimation);
                        }
                    });
                }
            };

            faceloginTimer.schedule(faceloginTimerTask, 1100);

            // The system click sound is turned off. The exit chain plays hideButtonSound instead.
            playasguestL.setSoundEffectsEnabled(false);
            playasguestL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guest registration is requested on the click itself, before the exit
                    // animations run.
                    wbgcWorker.registerGuest();
                    action = "GUEST";
                    clickOnButton();
                }
            });

            faceloginL.setSoundEffectsEnabled(false);
            faceloginL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner stays up through the exit animations and the login flow until
                    // WorkTask, onCancel or onActivityResult dismisses it.
                    dialog.show();
                    action = "FB";
                    clickOnButton();
                }
            });
        }
    }

    /**
     * Starts the exit chain by reversing the footer and the data image. The data image's listener
     * carries the chain on to the buttons, title and icon, and the icon's end runs the chosen
     * action.
     */
    public void clickOnButton(){
        footer.startAnimation(footerReverseAnimation);
        faceDataI.startAnimation(faceDataReverseAnimation);
    }

    /**
     * Worker results are not acted on, so a registration outcome never changes this screen.
     */
    @Override
    public void onRegisterFinish(boolean success) {

    }

    @Override
    public void onGetScoreFinish(boolean success, ArrayList<WBGCUser> arrayList) {

    }

    @Override
    public void onSubmitScoreFinish(boolean success) {

    }

    @Override
    public void onChangeUsernameFinish(boolean success) {

    }

    /**
     * Result -1 means offline or an unknown action, 1 means the profile was read, 2 means server
     * only. The work reads workTaskActions, not its params.
     */
    class WorkTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {

            // The result stays -1 when isOnline is false or when the slot holds neither known
            // action.
            Integer result = -1;

            // isOnline makes a blocking HTTP request. That is why it runs here in doInBackground
            // and not on the UI thread.
            if (isOnline()) {
                if (workTaskActions[0].equals("FbAndServer")){
                    // The profile can still be null here. Then name and faceId keep their earlier
                    // values, but the result is 1 all the same.
                    if (Profile.getCurrentProfile() != null) {
                        name = Profile.getCurrentProfile().getName();
                        faceId = Profile.getCurrentProfile().getId();
                    }
                    result = 1;
                }else if (workTaskActions[0].equals("Server"))
                {
                    result = 2;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Any result other than -1 saves the user and opens the menu with request code 1. A -1
            // result shows the intro again and the connection alert, unless testHTTP's shows.
            if (result != -1)
            {
                dialog.dismiss();
                saveUserData();
                // The worker registration needs both a non-empty name and a non-empty face id. A
                // login whose profile never loaded therefore skips it and still opens the menu.
                if (name != null && name.length()>0 && faceId != null && faceId.length()>0) {
                    wbgcWorker.registerFbUser(faceId, name);
                }
                openMenu();
            }else{
                // The spinner goes and the views hidden by the exit animation come back, so the
                // user can try again.
                dialog.dismiss();
                // Example: a login with no network ends with every intro view visible again, and
                // the alert is shown only if testHTTP's alert is not already showing.
                playasguestL.setVisibility(View.VISIBLE);
                faceloginL.setVisibility(View.VISIBLE);
                titleI.setVisibility(View.VISIBLE);
                iconI.setVisibility(View.VISIBLE);
                playasguest.setVisibility(View.VISIBLE);
                facelogin.setVisibility(View.VISIBLE);
                faceDataI.setVisibility(View.VISIBLE);
                footer.setVisibility(View.VISIBLE);
                if (alert == null || !alert.isShowing()) {
                    alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    /**
     * Creates a random UUID once per process and keeps it in the static field. It is synchronized,
     * so two first calls at the same time still produce a single value. The context argument is
     * not read.
     */
    public static synchronized String uuid(Context context) {
        if (uniqueID == null) {
            uniqueID = UUID.randomUUID().toString();
        }
        return uniqueID;
    }

    /**
     * Writes all six user fields under the same package-suffixed keys that loadUserData reads. A
     * null string passed to putString removes its key, so it loads back as the null default.
     */
    public void saveUserData(){
        editor.putString("name_" + this.getPackageName(),name);
        editor.putString("serverId_" + this.getPackageName(),serverId);
        editor.putString("faceId_" + this.getPackageName(),faceId);
        editor.putString("uniqueID_" + this.getPackageName(),uniqueID);
        editor.putString("access_token_" + this.getPackageName(),access_token);
        editor.putLong("access_expires_" + this.getPackageName(), expires);
        editor.commit();
    }
    /**
     * Missing keys give null strings and a 0 expiry. A fresh install therefore leaves name null,
     * and onCreate shows the intro.
     */
    public void loadUserData(){
        name = mPrefs.getString("name_" + this.getPackageName(), null);
        serverId = mPrefs.getString("serverId_" + this.getPackageName(), null);
        faceId = mPrefs.getString("faceId_" + this.getPackageName(), null);
        uniqueID = mPrefs.getString("uniqueID_" + this.getPackageName(), null);
        access_token = mPrefs.getString("access_token_" + this.getPackageName(), null);
        expires = mPrefs.getLong("access_expires_" + this.getPackageName(), 0);
    }

    /**
     * Being online requires an active, connected network and a successful HTTP request. Because &&
     * short-circuits, the request is only made when the first two checks pass.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected() && testHTTP());
    }

    /**
     * Any response counts as connected, whatever its status. Only an exception from execute leaves
     * the result false, and it also posts the connection alert to the UI thread. The connection
     * manager is shut down after a success or after either caught exception.
     */
    boolean testHTTP()
    {
        boolean connect = false;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("http://www.google.com");
        try
        {
            httpclient.execute(httppost);
            connect = true;
        }
        catch (ClientProtocolException e)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alert = builder.create();
                    alert.show();
                }
            });
        }
        catch (IOException e)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alert = builder.create();
                    alert.show();
                }
            });
        }
        httpclient.getConnectionManager().shutdown();
        return connect;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what delivers the Facebook login result to the callback registered in
        // the icon listener.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Any nonzero request code restores the intro views that the exit chain hid, and that
        // includes results forwarded to callbackManager. Code 0 comes only from the stored-name
        // launch in onCreate.
        if (requestCode != 0){
            // The spinner is closed here only when the result carries no intent.
            if(data == null) {
                dialog.dismiss();
            }
            playasguestL.setVisibility(View.VISIBLE);
            faceloginL.setVisibility(View.VISIBLE);
            titleI.setVisibility(View.VISIBLE);
            iconI.setVisibility(View.VISIBLE);
            playasguest.setVisibility(View.VISIBLE);
            facelogin.setVisibility(View.VISIBLE);
            faceDataI.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);
        }else{
            // Returning from the stored-name menu exits the app. An exit interstitial is tried
            // first and onInterstitialClose finishes; if none is shown, the activity finishes at
            // once.
            cmsShouldExit = true;
            if (!CMSMain.showInterstitial(this, getString(R.string.cms_appExit)))
            {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Pending timer tasks would touch views after destroy. hideTimer exists only after a button
        // was pressed; the other timers are null when a stored name skipped the intro.
        super.onDestroy();
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (timerTitle != null){ timerTitle.cancel(); }
        if (playasguestTimer != null){ playasguestTimer.cancel(); }
        if (faceloginTimer != null){ faceloginTimer.cancel(); }
        snd.unloadAll();
    }

    @Override
    public void onBackPressed()
    {
        // When CMSMain.onBackPressed returns true, the activity finishes only if an exit was
        // already requested. Otherwise the exit is marked and an interstitial is tried, as in
        // onActivityResult.
        if (CMSMain.onBackPressed()) {
            if (cmsShouldExit) {
                finish();
            }
        }else {
            cmsShouldExit = true;
            if (!CMSMain.showInterstitial(this, getString(R.string.cms_appExit)))
            {
                finish();
            }
        }
    }

    @Override
    public void onInterstitialClose(String actionId, boolean isVideoAd)
    {
        // Only the close of the exit interstitial, and only after an exit was requested, finishes
        // the activity. Other interstitials leave it open.
        if (actionId.equalsIgnoreCase(this.getString(R.string.cms_appExit)) && cmsShouldExit) {
            finish();
        }
    }

    @Override
    public void onCMSReady(boolean success) {
        super.onCMSReady(success);
        // The banner is added to adView only when the CMS reports that it is ready.
        if (success) {
            CMSMain.addBanner(this, adView, getString(R.string.cms_banner));
        }
    }
}
