/*
 * Shows a splash layout for three seconds while token work starts in the background, then opens
 * DashBoardActivity and finishes itself. An empty stored token triggers a fresh Firebase
 * registration; otherwise the stored token is sent to the server for a renewal check.
 */
package br.com.brisato.gmstourcombr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

public class SplashScreenActivity extends Activity implements Runnable {

    private Context applicationContext;
    private RequestParams params = new RequestParams();
    private TokenAcoes tokenAcoes;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        applicationContext = getApplicationContext();
        SharedPreferences pref = getSharedPreferences(getString(R.string.arquivo_preferencia_key), Context.MODE_PRIVATE);
        String token = pref.getString(getString(R.string.arquivo_preferencia_token),"");
        tokenAcoes = new TokenAcoes(applicationContext,token);

        // Both calls return immediately; their network work finishes on its own, independent of
        // the three-second delay.
        if (TextUtils.isEmpty(token))
         tokenAcoes.RegisterUser();
        else
            tokenAcoes.verificaToken();

        Handler handler = new Handler();
        // The activity itself is the Runnable, so run() fires on the main thread after 3000 ms.
        handler.postDelayed(this, 3000);
    }

    @Override
    public void run() {
        Intent intent = new Intent(SplashScreenActivity.this, DashBoardActivity.class);
        startActivity(intent);
        finish();
    }


}
