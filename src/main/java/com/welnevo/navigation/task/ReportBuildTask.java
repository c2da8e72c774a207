/*
 * Builds a report with two requests on the background thread. The first sends the objects, catalog
 * and period and gets back a result id; the second fetches the finished table by that id. On the
 * main thread, a result that has a "columns" key goes to AskApplication.showReport with the
 * catalog's text and group and the parsed column names and rows. Any other result shows a
 * loading-failure toast.
 */
package com.welnevo.navigation.task;

import android.content.Context;
import android.widget.Toast;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.api.JsonFetcher;
import com.welnevo.navigation.api.ResponseParser;
import com.welnevo.navigation.api.UrlBuilder;
import com.welnevo.navigation.model.Catalog;
import com.welnevo.navigation.model.Waypoint;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the server to build a report (the "report" request with "async"), fetches the result by
 * the id it answers ("asyncresult") and posts it through AskApplication.showReport, whose
 * notification opens the report table.
 */
public class ReportBuildTask extends BaseAsyncTask<Void, Void, JSONObject> {
    private final ArrayList<Waypoint> objects;
    private final Catalog catalog;
    private final String begin;
    private final String end;

    public ReportBuildTask(Context context, ArrayList<Waypoint> objects, Catalog catalog, String begin, String end) {
        super(context);
        this.objects = objects;
        this.catalog = catalog;
        this.begin = begin;
        this.end = end;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JsonFetcher jsonFetcher = new JsonFetcher();
        // One JsonFetcher serves both requests.
        JSONObject answer = jsonFetcher.fetchJson(UrlBuilder.getReportUrl(objects, catalog, begin, end));
        String resultId = ResponseParser.parseOkData(answer);
        // With an empty id, no second request is made; the null return sends onPostExecute to the
        // failure toast.
        if (resultId.isEmpty()) {
            return null;
        }
        return jsonFetcher.fetchJson(UrlBuilder.asyncResultUrl(resultId));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A reply without "columns" carries no table, so it is handled the same way as a failed
        // fetch.
        if (result == null || !result.has("columns")) {
            AskApplication.showToastRes(R.string.loading_fail, Toast.LENGTH_SHORT);
            return;
        }
        AskApplication.showReport(catalog.toString(), catalog.findGroup(),
                ResponseParser.parseColumnNames(result), ResponseParser.parseRows(result));
    }
}
