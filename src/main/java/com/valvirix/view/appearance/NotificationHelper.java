/*
 * Builds the app's bill notices: an icon lookup by bill code, a status-bar notification that opens
 * LoginActivity, and a result screen about a new unpaid bill. notifyUnpaidBill passes a fixed
 * message to showNotification, while showUnpaidBillResult starts ResponseResult directly with its
 * extras.
 */
package com.valvirix.view.appearance;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.com.isc.menu.AppConfig;
import com.valvirix.ayandeh.R;
import com.valvirix.view.LoginActivity;
import com.valvirix.view.ResponseResult;

public class NotificationHelper {
    /**
     * On Android 8 and later, every notification goes to this one channel id.
     */
    private static final String CHANNEL_ID = "messages";

    /**
     * Codes are compared case-sensitively; an unlisted code keeps other_bill_type, "bUD" maps to
     * that same drawable explicitly, and a null code throws NullPointerException.
     */
    public static int getBillIcon(String billCode) {
        int resID = R.drawable.other_bill_type;

        if (billCode.equals("bWA")) {
            resID = R.drawable.abfa;
        } else if (billCode.equals("bEL")) {
            resID = R.drawable.bargh;
        } else if (billCode.equals("bGA")) {
            resID = R.drawable.gaaz;
        } else if (billCode.equals("bTC")) {
            resID = R.drawable.tell_sabet;
        } else if (billCode.equals("bMC")) {
            resID = R.drawable.mobile_phone_bill;
        } else if (billCode.equals("bMN")) {
            resID = R.drawable.shahrdari;
        } else if (billCode.equals("bTX")) {
            resID = R.drawable.tax;
        } else if (billCode.equals("bPL")) {
            resID = R.drawable.naja;
        } else if (billCode.equals("bUD")) {
            resID = R.drawable.other_bill_type;
        }

        return resID;
    }

    public static void notifyUnpaidBill(final Context context) {
        String message = context.getString(R.string.you_have_a_new_unpaid_bill);
        NotificationHelper.showNotification(context, message);
    }

    public static void showNotification(final Context context, String message) {
        String title = context.getString(R.string.app_name);

        // Tapping the notification opens LoginActivity; request code 0 and flags 0 are used.
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, LoginActivity.class), 0);
        Notification.Builder note = new Notification.Builder(context);

        // The small icon depends on AppConfig.isHarbor(); in both branches the ticker joins title
        // and message with a CRLF.
        if (AppConfig.isHarbor())
            note.setSmallIcon(R.drawable.logo).setTicker(title + "\r\n" + message).setWhen(System.currentTimeMillis());
        else
            note.setSmallIcon(R.drawable.aboutus).setTicker(title + "\r\n" + message).setWhen(System.currentTimeMillis());

        // Auto-cancel removes the notification once it is tapped.
        note.setAutoCancel(true);
        note.setContentTitle(title).setContentText(message).setContentIntent(intent);
        // notify below always uses id 0, so each new notification replaces the previous one.
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification is shown only on a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on every call is allowed, because the system keeps a single
            // channel per id.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            note.setChannelId(CHANNEL_ID);
        }
        // Execute the notification
        manager.notify(0, note.build());
    }

    public static void showUnpaidBillResult(final Context context) {
        Intent intent = new Intent(context, ResponseResult.class);
        Bundle bundle = new Bundle();
        // Element 0 is the heading and element 1 the body, sent together under the "message" key.
        String[] messages = new String[2];
        messages[0] = context.getString(R.string.unpaid_bill);
        messages[1] = context.getString(R.string.you_have_a_new_unpaid_bill);
        intent.putExtra("message", messages);
        intent.putExtras(bundle);

        intent.putExtra("response_status", true);
        intent.putExtra("has_2_btn", false);
        intent.putExtra("show-tick", true);
        // NEW_TASK is required when an activity is started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

}
