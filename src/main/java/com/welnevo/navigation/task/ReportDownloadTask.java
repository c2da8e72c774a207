/*
 * Shows a download notification before starting. On the background thread it requests the URL,
 * checks for a 200 answer with a PDF content type and streams the body into
 * Download/<reportName>.pdf. Back on the main thread it shows either a notification for the saved
 * file or an error notification, and in both cases stops the service it was given, so that service
 * lasts for exactly one download.
 */
package com.welnevo.navigation.task;

import android.app.Service;
import android.os.Environment;
import android.util.Log;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a report as PDF into the Download folder, tells the user through notifications and
 * stops the service that started it.
 */
public class ReportDownloadTask extends BaseAsyncTask<Void, Void, File> {
    private final String url;
    private final String reportName;
    /**
     * Kept next to the context so that onPostExecute can stop it.
     */
    private final Service service;

    public ReportDownloadTask(String url, String reportName, Service service) {
        super(service);
        this.url = url;
        this.reportName = reportName;
        this.service = service;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AskApplication.showDownloadNotification(reportName);
    }

    @Override
    protected File doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Reading the content type already connects, so the response code and the type both
            // come from the same single request.
            String contentType = connection.getContentType();
            // the server answers with JSON instead of a PDF when it has no such report
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK
                    || contentType == null || !contentType.startsWith("application/pdf")) {
                return null;
            }
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Creates the Download folder if it is missing; an existing folder is left as it is.
            folder.mkdirs();
            // A file with the same name is overwritten, because FileOutputStream truncates it on
            // opening.
            File report = new File(folder, reportName + ".pdf");
            // try-with-resources closes both streams even when a read or write throws, before the
            // outer catch returns null.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(report)) {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KiB chunks. read returns -1 only at end of stream, and only the
                // bytes actually read are written, so a short last chunk is not padded.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return report;
        } catch (Exception e) {
            Log.d("DEBUG", "Report download failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(File report) {
        super.onPostExecute(report);
        if (report != null) {
            AskApplication.showPdfNotification(reportName, report);
        } else {
            AskApplication.showErrorNotification(R.string.loading_fail);
        }
        // Runs after either notification, so the service stops on success and on failure alike.
        service.stopSelf();
    }
}
