package br.com.brisato.gmstourcombr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Rule
    public TokenServerRule tokenServer = new TokenServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * setupService creates the service and runs onCreate, fresh for each test.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    private SharedPreferences preferences() {
        return context.getSharedPreferences(context.getString(R.string.arquivo_preferencia_key), Context.MODE_PRIVATE);
    }

    private String savedToken() {
        // An empty string here means no token has been saved.
        return preferences().getString(context.getString(R.string.arquivo_preferencia_token), "");
    }

    @Test
    public void newTokenIsSavedAndPosted() throws Exception {
        service.onNewToken("token-novo");
        assertEquals("token-novo", savedToken());
        tokenServer.awaitReceived(1);
        assertEquals("/registra_token token=token-novo id_agencia=1", tokenServer.server.received().get(0));
    }

    @Test
    public void unchangedOrEmptyTokenIsNeitherSavedNorPosted() throws Exception {
        service.onNewToken("token-novo");
        tokenServer.awaitReceived(1);
        service.onNewToken("token-novo");
        service.onNewToken("");
        // Half a second of idling gives a stray second post time to arrive, so the size check
        // below would see it.
        TokenServerRule.settle(10);
        assertEquals("token-novo", savedToken());
        assertEquals(1, tokenServer.server.received().size());
    }

    private void receive(String link) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Promoção");
        data.put("message", "Pacotes para o verão");
        // With link null the key is left out, as in a message sent without one.
        if (link != null)
            data.put("link", link);
        service.onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void messageSavesItsLinkAndShowsANotificationThatOpensTheSplash() {
        receive("apps/pacote/7");
        assertEquals("apps/pacote/7", preferences().getString(context.getString(R.string.arquivo_preferencia_push_link), ""));

        // The notification is posted with id 0.
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Default", notification.getChannelId());
        assertEquals("Promoção", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pacotes para o verão", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        // Auto-cancel removes the notification once it is tapped.
        assertNotEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
        // Tapping leads to the splash screen, not the dashboard; the dashboard later picks up the
        // saved link from the preferences.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithoutLinkRemovesTheSavedOne() {
        receive("apps/pacote/7");
        // A message with no link clears the saved one, so a later launch will not open an older
        // link.
        receive(null);
        assertFalse(preferences().contains(context.getString(R.string.arquivo_preferencia_push_link)));
    }
}
