package br.com.brisato.gmstourcombr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import tokenserver.AgencyTokenServer;

/**
 * Runs the token server stand-in on the app's own server URLs during a test, and lets the main
 * looper deliver the app's requests and their answers.
 */
public class TokenServerRule extends ExternalResource {
    AgencyTokenServer server;

    @Override
    protected void before() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        server = new AgencyTokenServer(context.getString(R.string.app_server_url), context.getString(R.string.app_server_url_verifica_token));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Idles the main looper until the server has received count requests, for 5 s at most. */
    void awaitReceived(int count) throws InterruptedException {
        await(() -> server.received().size() >= count);
    }

    /** Idles the main looper until done says so, for 5 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            settle(1);
    }

    /** Idles the main looper over rounds of 50 ms, so that answers in flight are delivered. */
    static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
