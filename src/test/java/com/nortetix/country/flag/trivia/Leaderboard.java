/*
 * Starts and stops a LeaderboardServer on port 80 through one static field shared by all tests. It
 * records each EllaVia callback in a field that stays null until that callback runs, and the tests
 * wait on that.
 */
package com.nortetix.country.flag.trivia;

import android.content.Context;

import com.ellavia.EllaVia;
import com.ellavia.models.WBGCUser;

import java.io.IOException;
import java.util.ArrayList;

import leaderboard.LeaderboardServer;

/** The leaderboard stand-in on port 80 of this machine, and a listener that keeps EllaVia's answers. */
final class Leaderboard implements EllaVia.EllaViaInterface {
    static LeaderboardServer server;

    Boolean registered, submitted, changed;
    Boolean gotScores;
    ArrayList<WBGCUser> scores;

    static void start() throws IOException {
        // A new server is built on each start, so a restart forgets what the previous one held.
        server = new LeaderboardServer();
        server.start(80);
    }

    static void stop() {
        server.stop();
    }

    /** Registers this app's player as a guest and waits for the answer. */
    static void registerGuest(Context context) {
        // Uses its own listener instance, so the caller's fields stay null.
        Leaderboard answers = new Leaderboard();
        EllaVia ellaVia = new EllaVia(context);
        ellaVia.setListener(answers);
        ellaVia.registerGuest();
        Wait.until(() -> answers.registered != null);
    }

    public void onRegisterFinish(boolean status) {
        registered = status;
    }

    public void onSubmitScoreFinish(boolean status) {
        submitted = status;
    }

    public void onGetScoreFinish(boolean status, ArrayList<WBGCUser> users) {
        scores = users;
        gotScores = status;
    }

    public void onChangeUsernameFinish(boolean status) {
        changed = status;
    }
}
