/*
 * Starts a report download when the service receives a start command that carries both a report
 * name and a sid. onStartCommand reads the two string extras, builds the download URL from the sid
 * and hands that URL, the name and this service to a ReportDownloadTask. Binding is not supported,
 * so the service can only be started.
 */
package com.welnevo.navigation.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.welnevo.navigation.api.UrlBuilder;
import com.welnevo.navigation.task.ReportDownloadTask;

public class ReportExportService extends Service {

    public ReportExportService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DEBUG", "ReportExportService onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String reportName = null;
        String sid = null;
        if (intent != null) {
            reportName = intent.getStringExtra("reportName");
            sid = intent.getStringExtra("sid");
        }

        // A download starts only when both extras are present; a null intent or a missing extra
        // falls through to the default start result.
        if (reportName != null && sid != null) {
            Log.d("DEBUG", "Start download");
            new ReportDownloadTask(UrlBuilder.downloadUrl(sid), reportName, this).execute();
            // START_REDELIVER_INTENT makes the system deliver this same intent again if the
            // process is killed before the start is finished, so the download is attempted once
            // more.
            return START_REDELIVER_INTENT;
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
