package dorritra.callscreen.receiver;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import dorritra.callscreen.utils.CallIntentManager;

import java.util.Locale;

/**
 * Keeps the answer and decline actions of the ringing-call notification in CallIntentManager, so
 * that the call screen's Accept and Decline can fire them; they go when that notification goes.
 */
public class NotificationReceiverService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        if (!Notification.CATEGORY_CALL.equals(notification.category) || notification.actions == null) {
            return;
        }
        for (Notification.Action action : notification.actions) {
            String title = action.title == null ? "" : action.title.toString().toLowerCase(Locale.ROOT);
            if (title.contains("answer") || title.contains("accept")) {
                CallIntentManager.getInstance().setAcceptIntent(action.actionIntent);
            } else if (title.contains("decline") || title.contains("reject") || title.contains("dismiss")
                    || title.contains("hang up")) {
                CallIntentManager.getInstance().setRejectIntent(action.actionIntent);
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (Notification.CATEGORY_CALL.equals(sbn.getNotification().category)) {
            CallIntentManager.getInstance().setAcceptIntent(null);
            CallIntentManager.getInstance().setRejectIntent(null);
        }
    }
}
