/*
 * Drives DashBoardActivity under Robolectric and checks what it does with its WebView: the first
 * URL and settings, a push link saved in the shared preferences, the loading view around page
 * loads, which permissions it asks for, which origins get geolocation, which links stay inside and
 * which open in another app, and the back key. Each test launches a fresh activity through
 * launch(). The permission tests swap in a recording delegate, which the @After method removes
 * again.
 */
package br.com.brisato.gmstourcombr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebSettings;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String home = context.getString(R.string.dominio_com_http);

    /**
     * setPermissionCompatDelegate is static, so a recording delegate left in place would also
     * catch the permission requests of every later test in the same run.
     */
    @After
    public void forgetPermissionDelegate() {
        ActivityCompat.setPermissionCompatDelegate(null);
    }

    /**
     * This is the same preferences file the app reads its push link from, so a value written here
     * before launch() is what the activity finds.
     */
    private SharedPreferences preferences() {
        return context.getSharedPreferences(context.getString(R.string.arquivo_preferencia_key), Context.MODE_PRIVATE);
    }

    private static WebView webViewOf(Activity dashboard) {
        return dashboard.findViewById(R.id.dashboard);
    }

    /**
     * setup() runs create, start and resume, so the page has been loaded and the permissions asked
     * for by the time the activity is returned.
     */
    private static DashBoardActivity launch() {
        return Robolectric.buildActivity(DashBoardActivity.class).setup().get();
    }

    @Test
    public void opensTheSiteWithItsSettings() {
        WebView webView = webViewOf(launch());
        assertEquals(home, shadowOf(webView).getLastLoadedUrl());
        // The cast holds because Robolectric's WebView hands out its RoboWebSettings fake, which
        // keeps the flags the activity set.
        RoboWebSettings settings = (RoboWebSettings) webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getDatabaseEnabled());
        assertTrue(settings.getGeolocationEnabled());
    }

    @Test
    public void savedPushLinkOpensOnceAndLoadingShowsTheProgressBar() {
        String pushLinkKey = context.getString(R.string.arquivo_preferencia_push_link);
        // commit() writes synchronously, so the link is stored before the activity starts.
        preferences().edit().putString(pushLinkKey, "apps/pacote/7").commit();
        DashBoardActivity dashboard = launch();
        WebView webView = webViewOf(dashboard);
        // With a home URL containing "apps/home", the saved link "apps/pacote/7" takes that part's
        // place in the loaded URL.
        assertEquals(home.replace("apps/home", "apps/pacote/7"), shadowOf(webView).getLastLoadedUrl());
        // The link is removed once used, so the second launch below loads the plain home URL.
        assertFalse(preferences().contains(pushLinkKey));
        assertEquals(home, shadowOf(webViewOf(launch())).getLastLoadedUrl());

        View loading = dashboard.findViewById(R.id.loading);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Start hides the WebView behind the loading view and finish swaps them back. Both are
        // called directly on the client the activity installed.
        client.onPageStarted(webView, home, null);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(webView, home);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
    }

    /**
     * Installs a delegate that records each request as its permission array and request code, e.g.
     * "[android.permission.ACCESS_FINE_LOCATION] 1", and returns the live list, which fills as the
     * activity asks. Returning true tells ActivityCompat the request was handled, so no platform
     * request is made. Returning false from onActivityResult leaves results to the normal path.
     */
    private static List<String> recordPermissionRequests() {
        List<String> requests = new ArrayList<>();
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
                requests.add(Arrays.toString(permissions) + " " + requestCode);
                return true;
            }

            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                return false;
            }
        });
        return requests;
    }

    @Test
    public void asksForNotificationsOnlyAtFirstLaunchAndForLocation() {
        // Notifications start off, so the first launch asks for POST_NOTIFICATIONS with code 101,
        // then for location with code 1, in that order.
        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        List<String> requests = recordPermissionRequests();
        launch();
        assertEquals(Arrays.asList("[" + Manifest.permission.POST_NOTIFICATIONS + "] 101", "[" + Manifest.permission.ACCESS_FINE_LOCATION + "] 1"), requests);

        requests.clear();
        // The second launch, with notifications still off, asks only for location, so the
        // notification request is made at most once.
        launch();
        assertEquals(Arrays.asList("[" + Manifest.permission.ACCESS_FINE_LOCATION + "] 1"), requests);
    }

    @Test
    public void notificationsAlreadyOnAreNotAskedForNorLaterOnes() {
        // With notifications on at the first launch nothing is asked for them, and turning them
        // off afterwards does not bring the request back; only the location request repeats.
        List<String> requests = recordPermissionRequests();
        launch();
        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        launch();
        assertEquals(Arrays.asList("[" + Manifest.permission.ACCESS_FINE_LOCATION + "] 1", "[" + Manifest.permission.ACCESS_FINE_LOCATION + "] 1"), requests);
    }

    @Test
    public void geolocationIsGrantedOnlyToTheAppsOwnHosts() {
        WebChromeClient chrome = shadowOf(webViewOf(launch())).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        // Hosts match without regard to case: the portal host and the app's own host are allowed
        // even in upper case, while another host, a null origin and an origin with no host are
        // refused. retain is false in every answer, so the choice is not remembered.
        String appHost = Uri.parse(home).getHost();
        chrome.onGeolocationPermissionsShowPrompt("https://APPS.TourPortal.example", callback);
        chrome.onGeolocationPermissionsShowPrompt("https://" + appHost.toUpperCase() + "/apps", callback);
        chrome.onGeolocationPermissionsShowPrompt("https://outro.example", callback);
        chrome.onGeolocationPermissionsShowPrompt(null, callback);
        chrome.onGeolocationPermissionsShowPrompt("about:blank", callback);
        assertEquals(Arrays.asList(
                "https://APPS.TourPortal.example true false",
                "https://" + appHost.toUpperCase() + "/apps true false",
                "https://outro.example false false",
                "null false false",
                "about:blank false false"), answers);
    }

    @Test
    public void portalPagesOfTheAgencyStayAndOtherLinksOpenOutside() {
        DashBoardActivity dashboard = launch();
        WebView webView = webViewOf(dashboard);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A portal URL whose path names this agency's domain, from dominio_sem_http, stays in the
        // WebView: the client returns false and starts nothing.
        String portal = "https://apps.tourportal.example/apps/" + context.getString(R.string.dominio_sem_http) + "/pacotes";
        // This drops any activity started while launching, so the null check below sees only what
        // the link started.
        shadowOf(dashboard).clearNextStartedActivities();
        assertFalse(client.shouldOverrideUrlLoading(webView, portal));
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // A portal path naming another agency and any other host both leave the WebView: the
        // client returns true and starts an ACTION_VIEW intent for the same URL.
        for (String outside : new String[]{"https://apps.tourportal.example/apps/outra.example", "https://outro.example/apps/"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, outside));
            Intent opened = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(outside, opened.getDataString());
        }
        // A link that no installed app handles is not loaded either, and does not crash the app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "semapp:abrir"));
    }

    @Test
    public void backStepsThroughHistoryThenLeaves() {
        DashBoardActivity dashboard = launch();
        WebView webView = webViewOf(dashboard);
        // With two history entries, one back press returns to home and keeps the activity. With no
        // earlier entry left, the next press finishes it.
        shadowOf(webView).pushEntryToHistory(home);
        shadowOf(webView).pushEntryToHistory(home + "/pacotes");
        dashboard.onBackPressed();
        assertEquals(home, webView.getUrl());
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }
}
