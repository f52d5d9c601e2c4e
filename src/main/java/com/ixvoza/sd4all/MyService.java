/*
 * Keeps a foreground service alive for the app, and shuts down the app's processes when the user
 * removes its task. On API 26 and up, onCreate creates a channel with IMPORTANCE_NONE and calls
 * startForeground with a notification on it, which MainActivity's startForegroundService call
 * requires. onStartCommand returns START_NOT_STICKY, so the system does not recreate the service
 * after killing it.
 */
package com.ixvoza.sd4all;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;

import com.lordatra.smi.SmiVpnSdk;

import java.util.List;

public class MyService extends Service {

    private static String TAG = MyService.class.getSimpleName();

    public MyService() {
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelID = "ixvoza";
            NotificationChannel channel = new NotificationChannel(channelID, "ixvoza",
                    NotificationManager.IMPORTANCE_NONE);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            Notification.Builder notificationBuilder = new Notification.
                    Builder(this, channelID)
                    .setSmallIcon(R.drawable.ic_logo_notification);
            Notification notification = notificationBuilder.build();
            // startForeground needs a non-zero id; stopForeground(true) in onTaskRemoved takes
            // this notification down again.
            startForeground(1000, notification);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the process is killed, the service stays stopped until something starts it again,
        // such as MainActivity.onCreate.
        return Service.START_NOT_STICKY;
    }

    /**
     * The kill is delayed by 200 ms so stopForeground and stopSelf are processed first. The loop
     * kills the main process and the ":openvpn" process of this package other than the process
     * running this code, which is killed last.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        try {
            SmiVpnSdk.removeNotification();
            stopForeground(true);
            stopSelf();
            // new Handler() binds to the calling thread's looper, which is the main thread for
            // service callbacks, so the kill runs there.
            Handler handler = new Handler();
            // Kill the app and VPN processes shortly after the task is removed
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    ActivityManager manager = ( ActivityManager ) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                    if (manager != null) {
                        List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
                        for( int i = 0; i < procList.size(); i++ ) {
                            ActivityManager.RunningAppProcessInfo appInfo = procList.get(i);

                            // Names are compared case-insensitively with the package name and the
                            // package name plus ':openvpn'; processes with other names are left
                            // running.
                            if (appInfo.pid != Process.myPid() && (appInfo.processName.equalsIgnoreCase(getPackageName() + ":openvpn") ||
                                    appInfo.processName.equalsIgnoreCase(getPackageName()))) {
                                getTag();
                                Process.killProcess(appInfo.pid);
                            }
                        }
                        Process.killProcess(Process.myPid());
                    }

                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
