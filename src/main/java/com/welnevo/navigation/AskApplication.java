/*
 * Application subclass that keeps the app context and a toast handler in static fields set in
 * onCreate, which every static helper here relies on. Toasts are queued as messages to AppHandler,
 * so they can be requested from any thread. Notifications are built through PendingIntent wrappers
 * and buildNotification, then posted by postNotification under one fixed id and channel. The class
 * also reads the preferred locale, tells tablets from phones by a boolean resource, and renders a
 * layout or a drawable into bitmaps.
 */
package com.welnevo.navigation;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.welnevo.navigation.Activity.ReportActivity;
import com.welnevo.navigation.config.ServerConfig;
import com.welnevo.navigation.model.Group;
import com.welnevo.navigation.model.Selection2;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AskApplication extends Application {

    /**
     * Application context, so it outlives any activity; it is null until onCreate runs.
     */
    private static Context appContext;
    private static Handler handler;

    public static Context getContext() {
        return appContext;
    }

    public static Drawable loadDrawable(int id) {
        // KitKat and older load through AppCompat's drawable manager, newer versions through
        // ContextCompat; color resources work too and come back as color drawables, as
        // ReportActivity relies on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return AppCompatDrawableManager.get().getDrawable(AskApplication.appContext, id);
        } else {
            return androidx.core.content.ContextCompat.getDrawable(AskApplication.appContext, id);
        }
    }

    /**
     * The pending intent wraps an empty Intent that names no target.
     */
    public static void showErrorNotification(int messageResource) {
        Notification n = buildServiceNotification(
                new Intent(),
                android.R.drawable.stat_notify_error,
                getContext().getString(R.string.error),
                messageResource,
                false);
        postNotification(n);
    }

    private static long[] vibrationPattern() {
        // Milliseconds, alternating off and on: wait 500, vibrate 500, wait 500, vibrate 500.
        return new long[]{500, 500, 500, 500};
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        appContext.setTheme(R.style.AppTheme);
        // Created once; showToast and showToastRes post to it, so they need onCreate to have run
        // first.
        if (handler == null) {
            handler = new AppHandler(this);
        }
    }

    public static void showToastRes(int labelId, int length) {
        Message msg = new Message();
        // what carries the toast length, which AppHandler compares with Toast.LENGTH_SHORT and
        // LENGTH_LONG; any other value shows nothing.
        msg.what = length;
        // The string is resolved here, on the caller's thread, so only the text crosses to the
        // handler.
        msg.obj = AskApplication.getContext().getString(labelId);
        handler.sendMessage(msg);
    }

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent, so the
     * newest intent and extras are the ones delivered; both activity builders below do the same.
     */
    private static Notification buildServiceNotification(Intent intent, int icon, String title, int contentText, boolean vibrate) {
        PendingIntent resultPendingIntent = PendingIntent.getService(
                appContext,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        return buildNotification(resultPendingIntent, icon, title, contentText, vibrate);
    }

    public static boolean isTablet() {
        // The tablet decision comes from a boolean resource, which resource qualifiers can vary,
        // so it needs the context set in onCreate.
        return appContext.getResources().getBoolean(R.bool.is_tablet);
    }

    public static void showToast(String msg, int length) {
        Message message = new Message();
        message.what = length;
        message.obj = msg;
        handler.sendMessage(message);
    }

    public static Locale getLocale() {
        // Side effect: this also refreshes ServerConfig.language, defaulting to "ru" when the key
        // is absent; the null check covers a null result.
        ServerConfig.language = PreferenceManager.getDefaultSharedPreferences(appContext).getString("lang", "ru");
        if (ServerConfig.language == null) {
            ServerConfig.language = "ru";
        }

        // Example: "en" stored under lang gives new Locale("en").
        return new Locale(ServerConfig.language);
    }

    public static void showNotification(String title, String message) {
        Notification n = buildActivityNotification(
                new Intent(),
                android.R.drawable.stat_notify_error,
                title,
                message,
                false);
        postNotification(n);
    }

    public static void showReport(String reportName, Group scheme, ArrayList<String> columns, ArrayList<Selection2> rows) {
        // make report intent
        Intent resultIntent = new Intent(appContext, ReportActivity.class);
        // These extras are what ReportActivity.onCreate reads; it later passes the report name on
        // to the export service.
        resultIntent.putStringArrayListExtra("columns", columns);
        resultIntent.putParcelableArrayListExtra("rows", rows);
        resultIntent.putExtra("scheme", scheme);
        resultIntent.putExtra("reportName", reportName);
        // CLEAR_TOP with SINGLE_TOP reuses a ReportActivity already on top of its task instead of
        // stacking a second one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // build and post report notification
        Notification n = buildActivityNotification(
                resultIntent,
                android.R.drawable.stat_sys_upload_done,
                reportName,
                R.string.report_ready,
                true);
        postNotification(n);
    }

    public static void showDownloadNotification(String reportName) {
        Notification n = buildActivityNotification(
                new Intent(),
                android.R.drawable.stat_sys_download,
                reportName,
                R.string.report_download,
                false);
        postNotification(n);
    }

    public static void showPdfNotification(String reportName, File report) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is set because the viewer starts from a notification, outside any activity
        // task; the read grant lets the viewer open the content URI.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The authority must match a FileProvider declared for this app, and the file must lie in
        // one of its configured paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(appContext, "com.welnevo.navigation", report);
        resultIntent.setDataAndType(uri, "application/pdf");

        Notification n = buildActivityNotification(
                resultIntent,
                android.R.drawable.stat_sys_download_done,
                reportName,
                R.string.report_download_complete,
                true);
        postNotification(n);
    }

    /**
     * Does nothing when no notification manager is available. Every notification uses id 20, so
     * each new one replaces the one shown before; for example, the download-complete notice
     * replaces the download-started one.
     */
    private static void postNotification(Notification notification) {
        NotificationManager mNotificationManager =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Every builder here targets channel "2"; creating an existing channel again does not
            // add a second one.
            String NOTIFICATION_CHANNEL_ID = "2";
            String channelName = "NOTIFICATION_CHANNEL";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // Issue the notification.
        mNotificationManager.notify(20, notification);
    }

    /**
     * The two overloads differ only in contentText: a string resource id here, a literal string in
     * the next one.
     */
    private static Notification buildActivityNotification(Intent intent, int icon, String title, int contentText, boolean vibrate) {
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                appContext,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        return buildNotification(resultPendingIntent, icon, title, contentText, vibrate);
    }

    private static Notification buildActivityNotification(Intent intent, int icon, String title, String contentText, boolean vibrate) {
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                appContext,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        return buildNotification(resultPendingIntent, icon, title, contentText, vibrate);
    }

    /**
     * Resolves contentText as a string resource before building.
     */
    private static Notification buildNotification(PendingIntent resultPendingIntent, int icon, String title, int contentText, boolean vibrate) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext, "2");
        mBuilder.setContentTitle(title);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setSmallIcon(icon);
        mBuilder.setContentText(appContext.getString(contentText));

        Notification n;
        // Jelly Bean and later use build(); older versions fall back to getNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            n = mBuilder.build();
        } else {
            n = mBuilder.getNotification();
        }

        // The pattern is set on the built Notification itself, not on the builder.
        if (vibrate) {
            n.vibrate = vibrationPattern();
        }

        return n;
    }

    private static Notification buildNotification(PendingIntent resultPendingIntent, int icon, String title, String contentText, boolean vibrate) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext, "2");
        mBuilder.setContentTitle(title);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setSmallIcon(icon);
        mBuilder.setContentText(contentText);

        Notification n;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            n = mBuilder.build();
        } else {
            n = mBuilder.getNotification();
        }

        if (vibrate) {
            n.vibrate = vibrationPattern();
        }

        return n;
    }

    /**
     * scale is a percentage of the measured size: an 80 by 120 pixel view at scale 150 becomes 120
     * by 180, with fractions truncated by the int cast.
     */
    public static Bitmap createMapIcon(Context context, int img, int scale) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so it has to be measured and laid out by hand before drawing.
        @SuppressLint("InflateParams") View icon = layoutInflater.inflate(R.layout.map_icon_view, null);

        ImageView iconImage = icon.findViewById(R.id.mapIconView_img_objectIcon);
        iconImage.setImageResource(img);
        icon.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Bitmap returnedBitmap = Bitmap.createBitmap(icon.getMeasuredWidth(), icon.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // layout must follow measure so the view has bounds for draw to fill the bitmap.
        icon.layout(0, 0, icon.getMeasuredWidth(), icon.getMeasuredHeight());
        icon.draw(canvas);

        return Bitmap.createScaledBitmap(returnedBitmap, (int) (returnedBitmap.getWidth() * ((float)scale/100)), (int) (returnedBitmap.getHeight() * ((float)scale/100)), true);
    }

    /**
     * Renders the drawable at its intrinsic size, so it needs a positive intrinsic width and
     * height, because createBitmap rejects zero or negative sizes.
     */
    public static Bitmap drawableToBitmap(int drawable) {
        Drawable d = loadDrawable(drawable);

        int height = d.getIntrinsicHeight();
        int width = d.getIntrinsicWidth();

        // Bounds are set to fill the bitmap, since a drawable draws only within its bounds.
        d.setBounds(0, 0, width, height);

        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        d.draw(canvas);

        return bm;
    }

}
