/*
 * Hosts the app's web content in a WebView and routes navigation out of it. On creation it may ask
 * for notification permission (Android 13+, first launch only), always asks for fine location,
 * then builds the start URL from a string resource. If the messaging service has saved a link in
 * the shared preferences file, that link replaces part of the URL and is then deleted. The inner
 * WebViewClient swaps the page and a progress bar during each load and sends URLs outside the
 * allowed prefix to other apps. Geolocation prompts are granted only for origins that isOwnOrigin
 * accepts.
 */
package br.com.brisato.gmstourcombr;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

public class DashBoardActivity extends Activity {

    private WebView dashboardWebView;
    private ProgressBar loadingProgressBar;
    private String link;

    @Override
    public void onCreate(Bundle bundle) {

        // Android 13+: ask once, on first launch, for permission to post notifications
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU  ) {
            // The first-launch flag lives in its own preferences file, apart from the main one.
            // Its default of true makes a fresh install enter this branch.
            SharedPreferences pref = getSharedPreferences("arquivo_preferencia_primeiroacesso", Context.MODE_PRIVATE);
            boolean primeiroAcesso = pref.getBoolean("primeiroacesso",true);
            if (primeiroAcesso){
                boolean checagem = NotificationManagerCompat.from(this).areNotificationsEnabled();
                if(!checagem) {
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.POST_NOTIFICATIONS},101);

                }

                // The flag is cleared whether or not the request was shown or granted, so the
                // prompt is tried at most once per install.
                pref.edit().putBoolean("primeiroacesso",false).apply();
            }
        }

        // Location is requested on every creation, unconditionally, before the WebView is set up.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
		
        super.onCreate(bundle);
        setContentView(R.layout.dashboard);

        dashboardWebView = findViewById(R.id.dashboard);
        dashboardWebView.setWebViewClient(new BrisatoWebViewClient());
        dashboardWebView.setWebChromeClient(new WebChromeClient() {
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The third argument, false, tells the WebView not to retain the decision, so
                // later geolocation requests are checked again.
                callback.invoke(origin, isOwnOrigin(origin), false);
            }
        });

        loadingProgressBar = findViewById(R.id.loading);
        link = getResources().getString(R.string.dominio_com_http);
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.arquivo_preferencia_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // A link saved from a push notification replaces the home page once
        String pushLink = sharedPref.getString(getString(R.string.arquivo_preferencia_push_link),"");
        if (!TextUtils.isEmpty(pushLink) ){
            link = link.replace("apps/home",pushLink);
            editor.remove(getString(R.string.arquivo_preferencia_push_link));
            // commit writes synchronously, so the link is consumed by exactly this launch.
            editor.commit();
        }

        WebSettings settings = dashboardWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(dashboardWebView, true);

        dashboardWebView.loadUrl(link);
    }

    /**
     * A null origin, or one without a host, is refused. Otherwise the host is compared
     * case-insensitively against a fixed host and against the host of the dominio_com_http
     * resource.
     */
    private boolean isOwnOrigin(String origin) {
        if (origin == null)
            return false;
        String host = Uri.parse(origin).getHost();
        if (host == null)
            return false;
        String appHost = Uri.parse(getResources().getString(R.string.dominio_com_http)).getHost();
        return host.equalsIgnoreCase("apps.tourportal.example") || host.equalsIgnoreCase(appHost);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history and only leaves the activity when there is none.
        if (dashboardWebView.canGoBack()) {
            dashboardWebView.goBack();
            return;
        }

        super.onBackPressed();
    }

	private class BrisatoWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The WebView stays hidden until onPageFinished, so only the spinner shows during each
            // load, including in-page navigations.
            dashboardWebView.setVisibility(View.GONE);
            loadingProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dashboardWebView.setVisibility(View.VISIBLE);
            loadingProgressBar.setVisibility(View.GONE);
        }

        // Pages of the agency's own site stay in the WebView; everything else opens externally
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	String host = Uri.parse(url).getHost();

    		// The host comparison here is case-sensitive, and the prefix must begin with https
    		// plus "/apps/" and dominio_sem_http. A plain-http URL on the same host therefore
    		// opens externally.
    		if ("apps.tourportal.example".equals(host) && url.startsWith("https://apps.tourportal.example/apps/" + getResources().getString(R.string.dominio_sem_http) ))
            	return false;
    		
    		// Any other URL goes to whatever app handles ACTION_VIEW, if one does, and the WebView
    		// does not load it.
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		
	    	// When no app handles the intent, the exception is swallowed and nothing opens. true
	    	// is still returned, so the WebView does not load the URL either.
	    	try {
	    		startActivity(intent);
	    	} catch (ActivityNotFoundException e) {
	    	}
		
			return true;
    	}
    }
}
