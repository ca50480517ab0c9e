// Stand-in for the iZooto push SDK (not served): initialize(...)...build() keeps the listeners, so a run
// (or a test) can deliver a token, a received and an opened notification as the push service would,
// through deliverToken, deliverNotification and openNotification.
package com.izooto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class iZooto {
    private static final String TAG = "iZooto";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static TokenReceivedListener tokenListener;
    private static NotificationHelperListener notificationListener;

    private iZooto() {
    }

    public static Builder initialize(Context context) {
        return new Builder(context);
    }

    /** Whether the SDK reports its events to analytics: nothing is reported here. */
    public static void setFirebaseAnalytics(boolean enabled) {
    }

    /** The small icon of the notifications the push service shows: none is shown here. */
    public static void setIcon(int iconRes) {
    }

    /** Host hook: the push service has issued a token for this device. */
    public static void deliverToken(final String token) {
        MAIN.post(() -> {
            if (tokenListener == null) {
                Log.w(TAG, "token delivered before build(): " + token);
            } else {
                tokenListener.onTokenReceived(token);
            }
        });
    }

    /** Host hook: a notification has arrived. */
    public static void deliverNotification(final Payload payload) {
        MAIN.post(() -> {
            if (notificationListener == null) {
                Log.w(TAG, "notification delivered before build(): " + payload.getFetchURL());
            } else {
                notificationListener.onNotificationReceived(payload);
            }
        });
    }

    /** Host hook: the user has tapped a notification; data is its JSON (e.g. with "additionalData"). */
    public static void openNotification(final String data) {
        MAIN.post(() -> {
            if (notificationListener == null) {
                Log.w(TAG, "notification opened before build(): " + data);
            } else {
                notificationListener.onNotificationOpened(data);
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private TokenReceivedListener tokenReceivedListener;
        private NotificationHelperListener notificationHelperListener;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setTokenReceivedListener(TokenReceivedListener listener) {
            tokenReceivedListener = listener;
            return this;
        }

        public Builder setNotificationReceiveListener(NotificationHelperListener listener) {
            notificationHelperListener = listener;
            return this;
        }

        /** Registers the listeners; from now on the hooks above reach them. */
        public void build() {
            tokenListener = tokenReceivedListener;
            notificationListener = notificationHelperListener;
            Log.i(TAG, "initialized for " + context.getPackageName());
        }
    }
}
