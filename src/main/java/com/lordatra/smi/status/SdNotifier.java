package com.lordatra.smi.status;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lordatra.freezone.ui.DisconnectVpnActivity;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.VpnStateMonitor;
import com.lordatra.smi.internal.SmiManager;

/**
 * Tells the user the sponsored data status: as a notification with the app's icon, as a popup (a
 * toast repeated by StatusPollTimer), or both, with the status texts of StatusStrings.
 */
public final class SdNotifier {

    /** How a status is shown. */
    public enum NotifyMode {
        ERROR,
        STATUS,
        EXTERNAL,
        IN_APP,
        NONE,
        POPUP,
        NOTIFICATION,
        BOTH,
        DISCONNECT
    }

    private static final int NOTIFICATION_ID = 0x5d0;
    private static final String CHANNEL_ID = "smi_status";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static SmiResult lastResult;
    private static StatusPollTimer popup;
    private static volatile NotifyMode pendingMode = NotifyMode.NOTIFICATION;

    private SdNotifier() {
    }

    /** Keeps the result to show when a screen asks for it. */
    public static synchronized void setResult(SmiResult result) {
        lastResult = result;
    }

    /** Keeps the result and shows its state in the mode the app asked for. */
    public static void notifyResult(SmiResult result) {
        setResult(result);
        notifyContext(SmiManager.getInstance().getContext());
    }

    /** Shows the kept result in the given context. */
    public static void notifyContext(Context context) {
        SmiResult result;
        synchronized (SdNotifier.class) {
            result = lastResult;
        }
        if (result != null) {
            showNotification(context, appMode(), result.getSdState().getStatusCode());
        }
    }

    /** Shows a status code in the mode the app asked for. */
    public static void notifyMode(int status) {
        Context context = SmiManager.getInstance().getContext();
        if (context != null) {
            showNotification(context, appMode(), status);
        }
    }

    /** The mode the app asked status messages in. */
    public static NotifyMode appMode() {
        return VpnStateMonitor.toNotifyMode(SmiManager.getInstance().getMessagingType());
    }

    /**
     * Shows the text of a status code. The check runs on the main thread (SdCheckTask), which
     * leaves out an available status while the gateway session is up.
     */
    public static void showNotification(Context context, NotifyMode mode, int status) {
        if (context == null || mode == NotifyMode.NONE) {
            return;
        }
        StatusStrings.setContext(context.getApplicationContext());
        pendingMode = mode;
        mainHandler.post(new SdCheckTask(status, StatusStrings.getStatusText(status)));
    }

    /** Shows the text in the mode of the last status asked for. */
    public static void notifyStatus(String text) {
        Context context = StatusStrings.getContext();
        NotifyMode mode = pendingMode;
        if (mode == NotifyMode.POPUP || mode == NotifyMode.IN_APP || mode == NotifyMode.BOTH) {
            popup = new StatusPollTimer(text);
            popup.start();
        }
        if (mode != NotifyMode.POPUP && mode != NotifyMode.IN_APP) {
            sendNotification(context, mode, text);
        }
    }

    /** Ends the popup still on screen, so a newer status replaces it. */
    public static void refresh() {
        if (popup != null) {
            popup.cancel();
            popup = null;
        }
    }

    /** Posts the status notification with the app's icon. */
    public static void sendNotification(Context context, NotifyMode mode, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(SmiManager.getInstance().getSessionId())
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setOngoing(mode != NotifyMode.DISCONNECT && mode != NotifyMode.ERROR);
        if (mode != NotifyMode.DISCONNECT && SmiManager.getInstance().getSdState() == SdState.SD_AVAILABLE) {
            // While sponsored data is on, the notification opens the screen that turns it off.
            builder.setContentIntent(PendingIntent.getActivity(context, 0,
                    new Intent(context, DisconnectVpnActivity.class), PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /** Removes the status notification and the popup. */
    public static void clear(Context context) {
        refresh();
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
