package me.calrolix.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import me.calrolix.HomeActivity;
import me.calrolix.R;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixData;

import timber.log.Timber;

/**
 * Handles an incoming push-message intent. For a regular message carrying a numeric claim id, it
 * posts a notification that opens the home screen on that claim, and in every case it then
 * releases the wake lock held by the broadcast receiver. The fixed notification id means each new
 * message replaces the previous one, and clearNotifications removes all of the app's
 * notifications.
 */
public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;

	private static final String TAG = GcmIntentService.class.getSimpleName();

	public GcmIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Timber.d("Intent: %s", intent);
		Bundle extras = intent.getExtras();
		if (extras != null && !extras.isEmpty()) { // has effect of
													// unparcelling Bundle
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Timber.i("Received: %s", extras.toString());

				try {
					// A missing or non-numeric claim value makes parseLong throw
					// NumberFormatException, so no notification is posted for that message.
					long claim_id = Long.parseLong(extras.getString("claim"));
					String msg = extras.getString("message");

					sendNotification(claim_id, msg);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Put the message into a notification and post it.
	 */
	private void sendNotification(long aClaimId, String aMessage) {
        Intent home = new Intent(this, HomeActivity.class);
        home.putExtra(CalrolixData.EXTRA_CLAIM_ID, aClaimId);
        // FLAG_UPDATE_CURRENT with the same request code reuses the pending intent but refreshes
        // its extras, so a tap opens the claim from the most recent message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, home, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
				.setContentTitle(aMessage)
				.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pendingIntent);
		// Reusing NOTIFICATION_ID replaces any notification this service already shows instead of
		// stacking them.
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

    public static void clearNotifications() {
        // Uses the application context, so it can be called without a service instance.
        NotificationManager notificationManager = (NotificationManager) CalrolixApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

}
