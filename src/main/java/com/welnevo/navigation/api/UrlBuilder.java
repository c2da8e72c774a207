/*
 * Builds the request URLs for the navigation server, which takes a function name and query
 * parameters on one "main" endpoint. Most requests go through buildJsonUrl or buildBinUrl, which
 * add the output format, the current DataRepository.sessionId and fixed flags. Login and logout
 * carry no session. Host and port come from ServerConfig at each call, and only authUrl
 * URL-encodes its values.
 */
package com.welnevo.navigation.api;

import android.util.Log;

import com.welnevo.navigation.config.ServerConfig;
import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.model.Catalog;
import com.welnevo.navigation.model.Waypoint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class UrlBuilder {
    public UrlBuilder() {
    }

    private static String buildJsonUrl(String function, String... params) {
        return String.format("%sfunc=%s%s&out=json&sess=%s&noxmldecl&nogzip&utc", new Object[]{baseUrl("main"), function, joinParams(params), DataRepository.sessionId});
    }

    private static String buildBinUrl(String function, String... params) {
        // Same layout as buildJsonUrl but asks for binary output, used for file downloads.
        return String.format("%sfunc=%s%s&out=bin&sess=%s&noxmldecl&nogzip&utc", new Object[]{baseUrl("main"), function, joinParams(params), DataRepository.sessionId});
    }

    private static String readDictsUrl(String dicts) {
        return buildJsonUrl("readdicts", new String[]{"dicts", dicts});
    }

    private static String baseUrl(String path) {
        // The trailing "?" lets callers append "func=" directly.
        return String.format("http://%s:%s/%s?", new Object[]{ServerConfig.serverHost, ServerConfig.serverPort, path});
    }

    // Appends name/value pairs; an empty or null value leaves a bare flag.
    private static String joinParams(String... params) {
        String retVal = "";

        // Walks name/value pairs. With an odd count the last name has no partner and is dropped,
        // so ["a","1","b",""] gives "&a=1&b".
        for(int i = 0; i < params.length - 1; i += 2) {
            retVal = retVal + "&" + params[i];
            if(params[i + 1] != null && !params[i + 1].equals("")) {
                retVal = retVal + "=" + params[i + 1];
            }
        }

        return retVal;
    }

    /**
     * Comma-joins the values with no encoding. ["1","2"] gives "1,2", and an empty array gives "".
     */
    private static String joinValues(String... params) {
        String retVal = "";

        for(int i = 0; i < params.length; ++i) {
            if(i != 0) {
                retVal = retVal + ",";
            }

            retVal = retVal + params[i];
        }

        return retVal;
    }

    /**
     * Like joinValues but uses each element's toString, so the text sent for report parameters is
     * whatever Parameter.toString produces.
     */
    private static String joinList(ArrayList<?> params) {
        String retVal = "";

        for(int i = 0; i < params.size(); ++i) {
            if(i != 0) {
                retVal = retVal + ",";
            }

            retVal = retVal + params.get(i).toString();
        }

        return retVal;
    }

    public static String allObjectsUrl() {
        return buildJsonUrl("objects", new String[]{"filter", "allgroup"});
    }

    public static String groupPropertiesUrl(String id, boolean withSubgroups) {
        String url = "";
        if(withSubgroups) {
            // The extra "inside" flag asks for objects of subgroups as well as the group itself.
            url = buildJsonUrl("groupproperties", new String[]{"id", id}) + "&objects&inside";
        } else {
            url = buildJsonUrl("groupproperties", new String[]{"id", id}) + "&objects";
        }

        return url;
    }

    public static String objectsWithoutGroupUrl() {
        return buildJsonUrl("objects", new String[]{"filter", "withoutgroup"});
    }

    public static String objectPropertiesUrl(String id) {
        return buildJsonUrl("objectproperties", new String[]{"objects", id});
    }

    public static String quitUrl(String sessionId) {
        // Logout passes the session id as "userid" and carries no "sess" or "utc" flag.
        return String.format("%sfunc=%s%s&out=json&noxmldecl&nogzip", new Object[]{baseUrl("main"), "logout", joinParams(new String[]{"userid", sessionId})});
    }

    public static String getStateUrl(ArrayList<Waypoint> objects) {
        String[] ids = new String[objects.size()];

        for(int i = 0; i < ids.length; ++i) {
            ids[i] = objects.get(i).getId();
        }

        // Requests current state for all listed ids in one call, with fuel included. This is the
        // reply that updateObjects consumes.
        return buildJsonUrl("state", new String[]{"objects", joinValues(ids), "fuel", "true"});
    }

    public static String getObjectGroupTreeUrl() {
        return readDictsUrl("objgroupstree");
    }

    public static String getTracksUrl(ArrayList<Waypoint> objects, String begin, String end) {
        String[] ids = new String[objects.size()];

        for(int i = 0; i < ids.length; ++i) {
            ids[i] = objects.get(i).getId();
        }

        return buildJsonUrl("gettrack", new String[]{"objects", joinValues(ids), "begin", begin, "end", end});
    }

    public static String getAltitudesUrl(String id, String begin, String end) {
        return buildJsonUrl("GetObjectAltitudes", new String[]{"object", id, "begin", begin, "end", end});
    }

    public static String getSpeedUrl(String id, String begin, String end) {
        return buildJsonUrl("GetObjectSpeed", new String[]{"object", id, "begin", begin, "end", end});
    }

    public static String getSensorsUrl(String id) {
        return buildJsonUrl("readsensors", new String[]{"objects", id});
    }

    public static String getSensorValuesUrl(String id, boolean raw, String begin, String end) {
        // raw is sent as the text "true" or "false".
        return buildJsonUrl("GetSensorValues", new String[]{"sensor", id, "raw", "" + raw, "begin", begin, "end", end});
    }

    public static String getIntervalsUrl(String id, String begin, String end) {
        return buildJsonUrl("GetWorkIntervals", new String[]{"object", id, "begin", begin, "end", end});
    }

    public static String getReportUrl(ArrayList<Waypoint> objects, Catalog report, String begin, String end) {
        String[] ids = new String[objects.size()];

        for(int i = 0; i < ids.length; ++i) {
            ids[i] = objects.get(i).getId();
        }

        // report.getCode() is sent as "sid", alongside the report id, the period and comma-joined
        // object ids.
        String url = buildJsonUrl("report", new String[]{"id", report.getId(), "sid", report.getCode(), "begin", begin, "end", end, "objects", joinValues(ids)});
        if(report.getParameters().size() > 0) {
            url = url + "&attr=" + joinList(report.getParameters());
        }

        // The async flag is appended last, after any attr list. asyncResultUrl builds the separate
        // request that takes an id.
        url = url + "&async";
        return url;
    }

    public static String asyncResultUrl(String id) {
        return buildJsonUrl("asyncresult", new String[]{"id", id});
    }

    public static String downloadUrl(String sid) {
        // Asks the ReportDownload function for a PDF by report sid, using the binary output
        // format.
        return buildBinUrl("ReportDownload", new String[]{"sid", sid, "format", "pdf"});
    }

    public static String getUserInfoUrl() {
        return buildJsonUrl("UserInfo", new String[0]);
    }

    public static String getReportsUrl() {
        return readDictsUrl("reports");
    }

    public static String authUrl(String login, String password) {
        String url = null;

        try {
            // Login and password are URL-encoded as UTF-8. If that throws, url stays null and null
            // is returned.
            url = String.format("%sfunc=%s%s&out=json&noxmldecl&nogzip", new Object[]{baseUrl("main"), "auth", joinParams(new String[]{"login", URLEncoder.encode(login, "UTF-8"), "password", URLEncoder.encode(password, "UTF-8")})});
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Credentials are kept out of the log.
        Log.d("DEBUG", "url AUTH: " + baseUrl("main") + "func=auth");
        return url;
    }
}
