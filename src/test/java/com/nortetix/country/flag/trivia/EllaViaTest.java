/*
 * Robolectric tests that drive EllaVia against a leaderboard server on local port 80. They read
 * its answers through a Leaderboard listener, waiting until the matching Boolean leaves null. They
 * check the stored user in the wbgcpref preferences and the wbgcprefScoreFail queue. A score that
 * the server refuses, or never answers, is kept there as a JSON list and sent before the next
 * request.
 */
package com.nortetix.country.flag.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellavia.EllaVia;
import com.ellavia.parsers.WBGCParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class EllaViaTest {
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("wbgcpref", Context.MODE_PRIVATE);
    EllaVia ellaVia = new EllaVia(app);
    Leaderboard answers = new Leaderboard();

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server, so nothing registered in an earlier test is known.
        Leaderboard.start();
        ellaVia.setListener(answers);
    }

    @After
    public void stopServer() {
        Leaderboard.stop();
    }

    @Test
    public void registerChangeUserNameAndLogOut() {
        ellaVia.registerFbUser("fb-7", "Vera");
        // The callbacks run later, so each assertion first waits for its listener field to be set.
        Wait.until(() -> answers.registered != null);
        assertTrue(answers.registered);
        assertEquals("Vera", ellaVia.getUserName());

        ellaVia.changeUserName("Vera Nova");
        Wait.until(() -> answers.changed != null);
        assertTrue(answers.changed);
        assertEquals("Vera Nova", ellaVia.getUserName());

        ellaVia.logOut();
        assertNull(ellaVia.getUserName());
        assertEquals("0", prefs.getString("wbgcprefUserid", null));
    }

    @Test
    public void aRefusedScoreIsQueuedAndSentAgainByTheNextCall() throws Exception {
        // Registers through a separate listener, so this test's answers stay null until its own
        // calls.
        Leaderboard.registerGuest(app);
        // A new server no longer knows player 1, so it refuses the score.
        Leaderboard.stop();
        Leaderboard.start();
        ellaVia.submitScore(UIApplication.Q25_DISCIPLINE_ID, "700", false);
        Wait.until(() -> answers.submitted != null);
        assertFalse(answers.submitted);
        assertTrue(prefs.getString("wbgcprefScoreFail", "").contains("700"));

        // The server knows player 1 again; the next call sends the queued score first.
        HttpURLConnection register = (HttpURLConnection) new URL("http://localhost/register2.php").openConnection();
        register.setDoOutput(true);
        try (OutputStream out = register.getOutputStream()) {
            out.write("playerID=0&faceID=&userName=".getBytes("UTF-8"));
        }
        assertEquals(200, register.getResponseCode());
        ellaVia.getScore(UIApplication.Q25_DISCIPLINE_ID, "week");
        Wait.until(() -> answers.gotScores != null);
        assertTrue(answers.gotScores);
        assertEquals("700", answers.scores.get(0).getScore());
        assertEquals("1", answers.scores.get(0).getRank());
        // "[]" is an empty JSON list: once the sent score is taken, the queue is rewritten empty
        // rather than removed.
        assertEquals("[]", prefs.getString("wbgcprefScoreFail", null));
    }

    @Test
    public void aRequestThatGetsNoReplyIsReportedFailedAndItsScoreQueued() throws Exception {
        // Answers every other request (the first one too) with YES and drops the rest unanswered.
        Leaderboard.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
        AtomicInteger requests = new AtomicInteger();
        server.createContext("/", exchange -> {
            if (requests.getAndIncrement() % 2 == 0) {
                byte[] yes = "<message status=\"YES\"><user id=\"1\" name=\"Guest1\"/></message>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, yes.length);
                exchange.getResponseBody().write(yes);
            }
            // Closing without sendResponseHeaders ends the exchange with no reply, which the
            // client sees as a failure.
            exchange.close();
        });
        server.start();
        try {
            WBGCParser parser = new WBGCParser(app);
            parser.register("", "");
            assertTrue(parser.isStatus());
            // Request 0 was the register; request 1 is this score fetch, which gets no reply and
            // so leaves status false.
            parser.getScore(UIApplication.Q10_DISCIPLINE_ID, "week");
            assertFalse(parser.isStatus());

            // The queued score is sent again and taken; the new one then gets no reply.
            prefs.edit().putString("wbgcprefScoreFail", "[{\"disciplineID\":\"1\",\"score\":\"300\",\"save\":false}]").commit();
            ellaVia.submitScore(UIApplication.Q25_DISCIPLINE_ID, "900", false);
            Wait.until(() -> answers.submitted != null);
            assertFalse(answers.submitted);
            // Request 2 resends the queued 300 and gets YES, which drops it from the queue.
            // Request 3 carries 900 and gets no reply, so 900 is queued in its place: four
            // requests in all.
            assertEquals(4, requests.get());
            String queued = prefs.getString("wbgcprefScoreFail", "");
            assertTrue(queued.contains("900"));
            assertFalse(queued.contains("300"));
        } finally {
            server.stop(0);
        }
    }
}
