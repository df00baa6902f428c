/*
 * Keeps the Firebase registration token in step with the app's preferences and a remote server.
 * The constructor records the token it is given and the previously stored token (tokenAntigo).
 * storeRegIdinSharedPref saves and uploads only a non-empty token that differs from that stored
 * one. RegisterUser fetches the current token asynchronously and then follows the same path.
 * verificaToken posts the stored token to a check URL and deletes the Firebase token when the
 * server asks. A replacement token can then arrive through onNewToken and differ from the stored
 * one. Both requests go through Volley as form parameters.
 */
package br.com.brisato.gmstourcombr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TokenAcoes {
    private Context applicationContext;
    private RequestParams params = new RequestParams();
    private RequestQueue requestQueue;
    private String token;
    /**
     * Read once in the constructor and never refreshed, so it reflects the stored value at
     * construction time.
     */
    private String tokenAntigo="";
    private SharedPreferences arquivoDePreferencias;

    public  TokenAcoes (Context contexto,String token){
        applicationContext = contexto;
        this.token =token;
        // Each instance builds its own Volley request queue.
        requestQueue = Volley.newRequestQueue(applicationContext);
        arquivoDePreferencias = applicationContext.getSharedPreferences(applicationContext.getString(R.string.arquivo_preferencia_key), Context.MODE_PRIVATE);
        tokenAntigo = arquivoDePreferencias.getString(applicationContext.getString(R.string.arquivo_preferencia_token),"");
    }

    public void RegisterUser() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure or an empty result nothing is stored. The preference stays empty, so
                // the next splash launch calls RegisterUser again.
                if(task.isComplete() && task.isSuccessful() && !TextUtils.isEmpty(task.getResult())) {
                    token = task.getResult();
                    storeRegIdinSharedPref();
                }
            }
        });
    }

    // Saves a new token locally and sends it to the server
    public void storeRegIdinSharedPref() {

        // For example, stored "abc" and new "abc" does nothing, while a new "xyz" is saved and
        // posted.
        if(!token.equals(tokenAntigo) && !token.equals("")){
            SharedPreferences.Editor editor = arquivoDePreferencias.edit();
            editor.putString(applicationContext.getString(R.string.arquivo_preferencia_token), token);
            // The token is committed before the post, so a later failure can delete it in the
            // error listener.
            editor.commit();
            storeRegIdinServer();
        }
    }

    /**
     * Posts token and id_agencia; the response is ignored, and a failed send removes the stored
     * token so that the next launch registers it again.
     */
    private void storeRegIdinServer() {
        String url = applicationContext.getResources().getText(R.string.app_server_url).toString();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Deleting the token makes the next splash launch see it as empty and
                        // register again.
                        arquivoDePreferencias.edit().remove(applicationContext.getString(R.string.arquivo_preferencia_token)).commit();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("id_agencia", applicationContext.getResources().getString(R.string.id_agencia));
                return params;
            }
        };
        // Caching is disabled so each registration actually reaches the server.
        postRequest.setShouldCache(false);
        requestQueue.add(postRequest);
    }

    // Asks the server whether the token must be renewed; if so, deletes it
    public void verificaToken() {
        String url = applicationContext.getResources().getText(R.string.app_server_url_verifica_token).toString();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The default of "0" means a missing key or unparsable body leads to no
                        // renewal. getString coerces a numeric 1 to "1", which also matches.
                        String atualizar = "0";
                        try {
                            JSONObject resposta = new JSONObject(response);
                            atualizar = resposta.getString("atualizar");
                        }catch (Throwable t) {
                            Log.e("testeTourPortal", "Could not parse malformed JSON: \"" + response + "\"");
                        }

                        if(atualizar.equals("1")) {
                            // deleteToken is called on a separate thread, not on the listener's
                            // main thread.
                            Thread thread = new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        FirebaseMessaging.getInstance().deleteToken();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            thread.start();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // This is the token passed to the constructor, the stored one when called from the
                // splash screen.
                params.put("token", token);
                params.put("id_agencia", applicationContext.getResources().getString(R.string.id_agencia));
                return params;
            }
        };
        postRequest.setShouldCache(false);
        requestQueue.add(postRequest);
    }

}
