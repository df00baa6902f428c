package br.com.brisato.gmstourcombr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    @Rule
    public TokenServerRule tokenServer = new TokenServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences preferences() {
        return context.getSharedPreferences(context.getString(R.string.arquivo_preferencia_key), Context.MODE_PRIVATE);
    }

    /**
     * The stub returns the same token until deleteToken, and its task is already complete, so
     * getResult does not wait.
     */
    private static String messagingToken() {
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    private void saveToken(String token) {
        // commit() stores synchronously, so the splash screen finds the token on launch.
        preferences().edit().putString(context.getString(R.string.arquivo_preferencia_token), token).commit();
    }

    @Test
    public void launchShowsSplashThenOpensDashboardAfterThreeSeconds() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNotNull(shadowOf(splash).getContentView());
        // Nothing starts before the delay has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The 3000 ms delayed step runs only once the paused main looper's clock is advanced this
        // far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchSavesAndPostsTheIssuedToken() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        tokenServer.awaitReceived(1);
        String token = messagingToken();
        assertEquals(token, preferences().getString(context.getString(R.string.arquivo_preferencia_token), ""));
        assertEquals("/registra_token token=" + token + " id_agencia=1", tokenServer.server.received().get(0));
    }

    /**
     * Stops the token server stand-in and serves the URL of urlId in its place, answering the
     * n-th request with status and bodies[n], and counting the requests in asked.
     */
    private HttpServer answerInstead(int urlId, int status, String[] bodies, AtomicInteger asked) throws Exception {
        tokenServer.server.stop();
        URI url = URI.create(context.getString(urlId));
        HttpServer other = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        other.createContext(url.getPath(), exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Request k, counted from 0, gets bodies[k]; e.g. the first request reads bodies[0]
            // while asked is still 0. bodies needs an entry for each request made.
            byte[] body = bodies[asked.get()].getBytes();
            // An empty body is sent with length -1, meaning no response body.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The count rises only after the answer has been sent.
            asked.incrementAndGet();
        });
        other.start();
        return other;
    }

    /** Launches the splash screen and checks that it makes the n-th request, and no more. */
    private static void launchUntilAsked(AtomicInteger asked, int n) throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // This waits up to 5 s for the n-th request, then idles another 500 ms and checks that no
        // further request came.
        TokenServerRule.await(() -> asked.get() >= n);
        TokenServerRule.settle(10);
        assertEquals(n, asked.get());
    }

    @Test
    public void tokenThatTheServerFailedToTakeIsPostedAgainAtNextLaunch() throws Exception {
        AtomicInteger posted = new AtomicInteger();
        // Both launches must reach the registration path. Had the failed first post left the token
        // saved, the second launch would send a check request instead, which this server does not
        // count.
        HttpServer failing = answerInstead(R.string.app_server_url, 500, new String[]{"", ""}, posted);
        try {
            for (int n = 1; n <= 2; n++)
                launchUntilAsked(posted, n);
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void savedTokenUnknownToServerIsDeleted() throws Exception {
        String token = messagingToken();
        saveToken(token);

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        tokenServer.awaitReceived(1);
        assertEquals("/verifica_token token=" + token + " id_agencia=1", tokenServer.server.received().get(0));
        TokenServerRule.await(() -> !token.equals(messagingToken()));
        assertNotEquals(token, messagingToken());
    }

    @Test
    public void savedTokenIsKeptUnlessServerAnswersOne() throws Exception {
        String token = messagingToken();
        saveToken(token);
        // A value other than "1", then a body that is not JSON.
        String[] bodies = {"{\"atualizar\":\"2\"}", "not json"};
        AtomicInteger asked = new AtomicInteger();
        // Both answers carry status 200, so only the bodies differ from an answer that would
        // delete the token.
        HttpServer other = answerInstead(R.string.app_server_url_verifica_token, 200, bodies, asked);
        try {
            for (int n = 1; n <= bodies.length; n++) {
                launchUntilAsked(asked, n);
                // Neither answer removes the token.
                assertEquals(token, messagingToken());
            }
        } finally {
            other.stop(0);
        }
    }
}
