/*
 * Receives Firebase Cloud Messaging callbacks. A new registration token is handed to TokenAcoes,
 * which stores it and uploads it when it changed. For each message, the title, message and link
 * data fields are read. The link is saved in the shared preferences that DashBoardActivity reads
 * on its next creation. A notification is then shown whose tap opens SplashScreenActivity, which
 * leads on to the dashboard.
 */
package br.com.brisato.gmstourcombr;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        Context context = getApplicationContext();
        TokenAcoes tokenAcoes = new TokenAcoes(context, token);
        tokenAcoes.storeRegIdinSharedPref();

    }
	
    @Override
	public void onMessageReceived(RemoteMessage remoteMessage){
		super.onMessageReceived(remoteMessage);

		// Data keys that the message lacks come back as null.
		String strTitulo = remoteMessage.getData().get("title");
		String strPayload = remoteMessage.getData().get("message");
		String strAcao = remoteMessage.getData().get("link");



	    //para ação
		Intent intent = new Intent(this, SplashScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent;
		// From Android 12 (S) a mutability flag is required, so FLAG_IMMUTABLE is used there and
		// FLAG_ONE_SHOT below it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		} else {
			pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		}

	//salvar o valor da ação no sharedpreferences
		SharedPreferences sharedPref = getSharedPreferences(getString(R.string.arquivo_preferencia_key), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The link travels through preferences, not through the intent, so a later message
		// overwrites it and the dashboard opens the newest link whichever notification is tapped.
		// Passing null, when a message has no link, removes the key.
		editor.putString(getString(R.string.arquivo_preferencia_push_link),strAcao);
		editor.commit();

		String testeGetPreference = sharedPref.getString(getString(R.string.arquivo_preferencia_push_link),"");
		
		NotificationCompat.Builder notificationBuilder =
			new NotificationCompat.Builder(this, "Default")
				.setContentTitle(strTitulo)
				.setContentText(strPayload)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);

		notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		//Nova versão do Android 8 O/Oreo usar canais de notificação
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The id "Default" must match the one given to the builder, or the notification would
			// not be shown on Android 8+.
			NotificationChannel channel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
		 	notificationManager.createNotificationChannel(channel);
		}
		
		// The fixed id 0 makes each new notification replace the previous one.
		notificationManager.notify(0, notificationBuilder.build());		
	} //fim do onMessageReceived
	
}
