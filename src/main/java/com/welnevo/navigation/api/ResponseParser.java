/*
 * Turns JSON replies from the navigation server into model lists and values: folder trees,
 * waypoints, tracks, sensors, devices, report catalogs, tabular report results, measurements and
 * status strings. Each public method takes an already parsed JSONObject, so it reads key by key
 * and builds the model objects. Most list parsers return an empty list for a null argument, and
 * null when the top-level array key is missing. Errors part-way through a loop are printed and
 * leave the entries parsed so far. The status helpers share parseResult, and updateObjects and
 * parseTracks take the waypoint list produced by parseObjects.
 */
package com.welnevo.navigation.api;

import android.util.Log;

import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.model.Catalog;
import com.welnevo.navigation.model.Folder;
import com.welnevo.navigation.model.Geofence;
import com.welnevo.navigation.model.Group;
import com.welnevo.navigation.model.Measurement;
import com.welnevo.navigation.model.Parameter;
import com.welnevo.navigation.model.Place;
import com.welnevo.navigation.model.PolylineStyle;
import com.welnevo.navigation.model.Route;
import com.welnevo.navigation.model.SensorItem;
import com.welnevo.navigation.model.Selection2;
import com.welnevo.navigation.model.Trip;
import com.welnevo.navigation.model.UserInfo;
import com.welnevo.navigation.model.Waypoint;
import com.welnevo.navigation.model.Zone;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parsing methods and keeps no state between calls, so an instance is never
 * needed.
 */
public class ResponseParser {
    public ResponseParser() {
    }

    // Builds the group tree recursively; top-level groups get the "all groups" path.
    private static ArrayList<Folder> buildArray(Folder parent, JSONArray json) {
        ArrayList<Folder> folders = null;
        try {
            // The list is created before the loop, so a malformed entry leaves the folders already
            // read at this level. The exception does not reach the caller, and each recursive call
            // handles its own errors.
            folders = new ArrayList(json.length());

            for(int i = 0; i < json.length(); ++i) {
                JSONObject ob = json.getJSONObject(i);
                // Each folder's third argument comes from its parent's getPath(), and roots get
                // the fixed label instead. The path a child sees therefore depends on how Folder
                // builds getPath from these arguments.
                Folder group = new Folder(ob.getString("id"), ob.getString("name"), parent == null?"Все группы":parent.getPath());
                // Recursion follows the "childs" nesting to any depth. A folder without that key
                // keeps whatever children Folder starts with.
                if(ob.has("childs")) {
                    JSONArray jChildren = ob.getJSONArray("childs");
                    if(jChildren != null) {
                        ArrayList children = buildArray(group, jChildren);
                        group.setChildren(children);
                    }
                }

                folders.add(group);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return folders;
    }

    public static ArrayList<String> parseColumnNames(JSONObject jsonObject) {
        // A null argument yields an empty list, but a missing "columns" key leaves this null and
        // returns null.
        ArrayList columnNames = null;
        if (jsonObject == null) {
            return new ArrayList();
        } else {
            try {
                JSONArray columns = jsonObject.getJSONArray("columns");
                columnNames = new ArrayList(columns.length());

                for (int i = 0; i < columns.length(); ++i) {
                    JSONObject column = columns.getJSONObject(i);
                    columnNames.add(column.getString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return columnNames;
        }
    }

    /**
     * Each row is a JSON array read cell by cell with getString, which turns numbers into their
     * text form. A row like [5, "a"] becomes Selection2 with ["5", "a"].
     */
    public static ArrayList<Selection2> parseRows(JSONObject jsonObject) {
        ArrayList rows = null;
        if (jsonObject == null) {
            return new ArrayList();
        } else {
            try {
                JSONArray jRows = jsonObject.getJSONArray("rows");
                rows = new ArrayList(jRows.length());

                for (int i = 0; i < jRows.length(); ++i) {
                    JSONArray jRow = jRows.getJSONArray(i);
                    ArrayList values = new ArrayList(jRow.length());

                    for (int j = 0; j < jRow.length(); ++j) {
                        values.add(jRow.getString(j));
                    }

                    Selection2 sel = new Selection2(values);
                    rows.add(sel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return rows;
        }
    }

    /**
     * Keeps only the reports whose id is in DataRepository.getReportIds(), walking every category
     * in "repcats". Any failure, not just a JSON error, is caught, and the catalogs already built
     * are still returned.
     */
    public static ArrayList<Catalog>  parseReports(JSONObject jo) {
        if(jo == null) {
            return new ArrayList();
        } else {
            // Sized by the wanted ids because at most one catalog is added per matching report
            // entry, unless the same id appears more than once in the reply.
            ArrayList catalogs = new ArrayList(DataRepository.getReportIds().size());

            try {
                JSONArray jCategories = jo.getJSONArray("repcats");

                for(int i = 0; i < jCategories.length(); ++i) {
                    JSONObject jCategory = jCategories.getJSONObject(i);
                    JSONArray reports = jCategory.getJSONArray("reports");

                    for(int j = 0; j < reports.length(); ++j) {
                        JSONObject jReport = reports.getJSONObject(j);
                        String id = jReport.getString("id");
                        // Once as many catalogs as wanted ids are collected, this leaves the
                        // current category's report loop. The outer loop still visits the
                        // remaining categories, and each of them hits this check on its first
                        // report.
                        if(catalogs.size() == DataRepository.getReportIds().size()) {
                            break;
                        }

                        if(DataRepository.getReportIds().contains(id)) {
                            Catalog catalog = new Catalog(id, jReport.getString("name"));
                            if(jReport.has("parameters")) {
                                JSONArray params = jReport.getJSONArray("parameters");

                                for(int k = 0; k < params.length(); ++k) {
                                    JSONObject jPrm = params.getJSONObject(k);
                                    // A parameter without "default" starts with an empty value
                                    // rather than null.
                                    String pValue = "";
                                    if(jPrm.has("default")) {
                                        pValue = jPrm.getString("default");
                                    }
                                    String pName = jPrm.getString("name");
                                    String pLabel = jPrm.getString("label");
                                    String pType = jPrm.getString("type");

                                    Parameter param = new Parameter(pName, pLabel, pType, pValue);
                                    // "select" lists the allowed choices as id/name pairs, each
                                    // stored as a Zone option on the parameter.
                                    if(jPrm.has("select")) {
                                        JSONArray possibleValues = jPrm.getJSONArray("select");

                                        for(int l = 0; l < possibleValues.length(); ++l) {
                                            JSONObject jValue = possibleValues.getJSONObject(l);
                                            String itemId = jValue.getString("id");
                                            String name = jValue.getString("name");
                                            Zone value = new Zone(itemId, name);
                                            param.addOption(value);
                                        }
                                    }

                                    catalog.getParameters().add(param);
                                }
                            }

                            if(jReport.has("schemes")) {
                                JSONArray schems = jReport.getJSONArray("schemes");

                                for(int k = 0; k < schems.length(); ++k) {
                                    JSONObject sObject = schems.getJSONObject(k);
                                    Group schem = new Group(sObject.getString("id"), sObject.getString("name"));
                                    if(sObject.has("columns")) {
                                        JSONArray entries = sObject.getJSONArray("columns");
                                        ArrayList places = new ArrayList(entries.length());

                                        for(int l = 0; l < entries.length(); ++l) {
                                            JSONObject entry = entries.getJSONObject(l);
                                            String key = entry.getString("key");
                                            String header = entry.getString("header");
                                            String type = entry.getString("type");
                                            // A column counts as hidden whenever the "hidden" key
                                            // is present, whatever its value, even false.
                                            boolean hidden = entry.has("hidden");
                                            Place place = new Place(key, header, type, hidden);
                                            places.add(place);
                                        }

                                        schem.setEntries(places);
                                    }

                                    catalog.addGroup(schem);
                                }
                            }

                            catalogs.add(catalog);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return catalogs;
        }
    }

    /**
     * Updates the given waypoints in place from a state reply and returns the same list. Entries
     * whose id matches no waypoint are ignored, and waypoints the reply omits keep their old
     * values.
     */
    public static ArrayList<Waypoint> updateObjects(ArrayList<Waypoint> waypoints, JSONObject jsonObject) {
        if(jsonObject == null) {
            return waypoints;
        } else {
            try {
                JSONArray objects = jsonObject.getJSONArray("objects");

                for(int i = 0; i < objects.length(); ++i) {
                    JSONObject o = objects.getJSONObject(i);
                    String id = o.getString("id");
                    double lat = o.getDouble("lat");
                    double lon = o.getDouble("lon");
                    double speed = o.getDouble("speed");
                    String garagenum = o.getString("garagenum");
                    // -1 marks a missing or null "fuel" so the stored fuel is left unchanged. A
                    // reported value of exactly -1 is treated the same way.
                    int fuel = -1;
                    if (!o.isNull("fuel")) {
                        fuel = o.getInt("fuel");
                    }

                    Waypoint found = null;
                    // Linear search per reply entry, so updating n objects against m waypoints
                    // costs n·m id comparisons. The first waypoint with an equal id wins.
                    Iterator iterator = waypoints.iterator();

                    while(iterator.hasNext()) {
                        Waypoint object = (Waypoint)iterator.next();
                        if(id.equals(object.getId())) {
                            found = object;
                            break;
                        }
                    }

                    if(found != null) {
                        found.setPosition(new LatLng(lat, lon));
                        if(fuel != -1) {
                            found.setFuel(fuel);
                        }

                        found.setSpeed((float)speed);
                        found.setGarageNumber(garagenum);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return waypoints;
        }
    }

    /**
     * Builds one Route per entry in "tracks", with points read in reply order. A track is linked
     * to the waypoint whose entry matches its id.
     */
    public static ArrayList<Route> parseTracks(ArrayList<Waypoint> waypoints, JSONObject jsonObject) {
        if(jsonObject == null) {
            return new ArrayList();
        } else {
            ArrayList tracks = null;

            try {
                JSONArray jTracks = jsonObject.getJSONArray("tracks");
                tracks = new ArrayList(jTracks.length());

                for(int i = 0; i < jTracks.length(); ++i) {
                    JSONObject jTrack = jTracks.getJSONObject(i);
                    JSONArray polyPoints = jTrack.getJSONArray("points");
                    String id = jTrack.getString("id");
                    Route track = new Route(id, polyPoints.length());

                    for(int j = 0; j < polyPoints.length(); ++j) {
                        // Each point is a positional array: index 0 time, 1 latitude, 2 longitude,
                        // 4 speed. Index 3 is not read.
                        JSONArray jPoint = polyPoints.getJSONArray(j);
                        int time = jPoint.getInt(0);
                        double lat = jPoint.getDouble(1);
                        double lon = jPoint.getDouble(2);
                        double speed = 0.0D;
                        // JSONArray.isNull is true both for a JSON null and for an index past the
                        // end, so a four-element point gets speed 0. Speed is read with getInt, so
                        // 12.7 becomes 12.0.
                        if(!jPoint.isNull(4)) {
                            speed = jPoint.getInt(4);
                        }

                        Geofence point = new Geofence(time, lat, lon, speed);
                        track.addPoint(point);
                    }

                    tracks.add(track);
                    // Looks up a probe Waypoint built from the id alone, so a match depends on how
                    // Waypoint defines equality.
                    int index = waypoints.indexOf(new Waypoint(id, "", ""));

                    // Tracks without a matching object are kept without info.
                    try {
                        // indexOf gives -1 when no waypoint matches, so get throws and the catch
                        // below skips setInfo. tracks.get(i) is the route just added, since one
                        // route is added per iteration.
                        Waypoint info = waypoints.get(index);
                        ((Route)tracks.get(i)).setInfo(info);
                    } catch (Exception ignored) {
                        ;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return tracks;
        }
    }

    /**
     * Parses the folder tree under "objgroupstree" through buildArray. A missing key returns null,
     * not an empty list.
     */
    public static ArrayList<Folder> parseObjectGroups(JSONObject jsonObject) {
        if(jsonObject == null) {
            return new ArrayList();
        } else {
            ArrayList groups = null;

            try {
                JSONArray tree = jsonObject.getJSONArray("objgroupstree");
                groups = buildArray(null, tree);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return groups;
        }
    }

    /**
     * Accepts either a flat reply with "objects" or one wrapped in "group" and/or "currperiod". It
     * unwraps each layer that is present before reading the array.
     */
    public static ArrayList<Waypoint> parseObjects(JSONObject jsonObject) {
        if(jsonObject == null) {
            return new ArrayList();
        } else {
            ArrayList waypoints = null;

            try {
                // isNull is also true for an absent key, so "group" is unwrapped only when it
                // holds a value. The "currperiod" step then applies to whichever object remains.
                if(!jsonObject.isNull("group")) {
                    jsonObject = jsonObject.getJSONObject("group");
                }

                if(jsonObject.has("currperiod")) {
                    jsonObject = jsonObject.getJSONObject("currperiod");
                }

                JSONArray objects = jsonObject.getJSONArray("objects");
                waypoints = new ArrayList(objects.length());

                for(int i = 0; i < objects.length(); ++i) {
                    JSONObject jsonObj = objects.getJSONObject(i);
                    String id = jsonObj.getString("id");
                    String name = jsonObj.getString("name");
                    // Objects with no or null "img" get the icon value "0".
                    String icon = "0";
                    if(!jsonObj.isNull("img")) {
                        icon = jsonObj.getString("img");
                    }

                    Waypoint object = new Waypoint(id, name, icon);
                    if(jsonObj.has("lp")) {
                        object.setLastPacketTime(jsonObj.getString("lp"));
                    }

                    waypoints.add(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return waypoints;
        }
    }

    /**
     * Reads sensors of the first entry in "objects" only. An empty "objects" array throws, is
     * caught, and returns null.
     */
    public static ArrayList<SensorItem> parseSensors(JSONObject jsonObject) {
        if(jsonObject == null) {
            return new ArrayList();
        } else {
            ArrayList sensorList = null;

            try {
                JSONArray sensors = jsonObject.getJSONArray("objects").getJSONObject(0).getJSONArray("sensors");
                sensorList = new ArrayList(sensors.length());

                for(int i = 0; i < sensors.length(); ++i) {
                    JSONObject jsonObj = sensors.getJSONObject(i);
                    String id = jsonObj.getString("id");
                    String name = jsonObj.getString("name");
                    int type = 0;

                    // The type is optional; it stays 0 when missing.
                    try {
                        type = jsonObj.getInt("type");
                    } catch (Exception ignored) {
                        ;
                    }

                    // "converted" is required. A sensor lacking it throws, stops the loop and
                    // leaves only the sensors before it.
                    boolean converted = jsonObj.getBoolean("converted");
                    SensorItem sensor = new SensorItem(id, name, type, converted);
                    sensorList.add(sensor);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return sensorList;
        }
    }

    /**
     * Builds one Trip per installed device of the first object, keyed by its serial, each with its
     * own SensorItem list. deviceList is created up front, so a JSON error returns the devices
     * read so far rather than null.
     */
    public static ArrayList<Trip> parseDevices(JSONObject jsonObject) {
        ArrayList deviceList = new ArrayList();
        if(jsonObject == null) {
            return new ArrayList();
        } else {
            try {
                JSONArray devices = jsonObject.getJSONArray("objects").getJSONObject(0).getJSONArray("devices");

                for(int i = 0; i < devices.length(); ++i) {
                    JSONObject jDevice = devices.getJSONObject(i);
                    // Devices with a non-null "uninst" are skipped entirely, sensors included.
                    if(jDevice.isNull("uninst")) {
                        JSONArray jSensors = jDevice.getJSONArray("sensors");
                        ArrayList sensorList = new ArrayList(jSensors.length());

                        for(int j = 0; j < jSensors.length(); ++j) {
                            JSONObject jsonObj = jSensors.getJSONObject(j);
                            String id = jsonObj.getString("id");
                            String name = jsonObj.getString("description");
                            int type = jsonObj.getInt("stype");
                            // Any non-null "conv" counts as converted, whatever its value.
                            boolean converted = !jsonObj.isNull("conv");
                            SensorItem sensor = new SensorItem(id, name, type, converted);
                            sensorList.add(sensor);
                        }

                        Trip tracker = new Trip(jDevice.getString("serial"), sensorList);
                        deviceList.add(tracker);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return deviceList;
        }
    }

    /**
     * "values" holds [epoch, value] pairs. For example [1700000000, 3.5] becomes
     * Measurement(1700000000, 3.5), with the epoch read as int.
     */
    public static ArrayList<Measurement> parseValues(JSONObject jValues) {
        if(jValues == null) {
            return new ArrayList();
        } else {
            ArrayList measurements = null;

            try {
                JSONArray values = jValues.getJSONArray("values");
                measurements = new ArrayList(values.length());

                for(int i = 0; i < values.length(); ++i) {
                    JSONArray val = values.getJSONArray(i);
                    int epoch = val.getInt(0);
                    double value = val.getDouble(1);
                    Measurement mv = new Measurement(epoch, value);
                    measurements.add(mv);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return measurements;
        }
    }

    /**
     * Each interval object supplies begin, end, color and text as strings and "IsBack" as a
     * boolean, with the key spelled with capitals as the server sends it. One missing key ends
     * parsing with the intervals read so far.
     */
    public static ArrayList<PolylineStyle>parseIntervals(JSONObject jIntervals) {
        if(jIntervals == null) {
            return new ArrayList();
        } else {
            ArrayList intervalList = null;

            try {
                JSONArray intervals = jIntervals.getJSONArray("values");
                intervalList = new ArrayList(intervals.length());

                for(int i = 0; i < intervals.length(); ++i) {
                    JSONObject ji = intervals.getJSONObject(i);
                    String begin = ji.getString("begin");
                    String end = ji.getString("end");
                    boolean isBack = ji.getBoolean("IsBack");
                    String color = ji.getString("color");
                    String text = ji.getString("text");
                    PolylineStyle si = new PolylineStyle(begin, end, isBack, color, text);
                    intervalList.add(si);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return intervalList;
        }
    }

    /**
     * Returns the "result" status string, or "" when jo is null or the key is absent. The caught
     * Exception covers both the JSON error and the null dereference.
     */
    public static String parseResult(JSONObject jo) {
        String result = "";

        try {
            result = jo.getString("result");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns "data" only when the result is exactly "ERROR" and "" otherwise. A null jo falls
     * through parseResult's empty string.
     */
    public static String parseErrorData(JSONObject jo) {
        String result = "";
        String errorCode = parseResult(jo);
        if(errorCode.equals("ERROR")) {
            try {
                result = jo.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Mirror of parseErrorData for the "OK" status, with an explicit null check before
     * parseResult.
     */
    public static String parseOkData(JSONObject jo) {
        String result = "";
        if(jo == null) {
            return result;
        } else {
            String errorCode = parseResult(jo);
            if(errorCode.equals("OK")) {
                try {
                    result = jo.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }
    }

    /**
     * Reads "data" without checking "result". The caller must know the reply is a successful auth
     * before trusting the value, and "" means null input or no "data".
     */
    public static String parseSessionId(JSONObject jo) {
        if(jo != null) {
            try {
                return jo.getString("data");
            } catch (JSONException e) {
                Log.d("DEBUG", "parsSessionId: " + e.getMessage());
            }
        }

        return "";
    }

    /**
     * Returns null instead of a partial object if jo is null or any of the five user fields is
     * missing.
     */
    public static UserInfo parseUserInfo(JSONObject jo) {
        UserInfo user = null;

        try {
            JSONObject info = jo.getJSONObject("user_info");
            String id = info.getString("id");
            String name = info.getString("name");
            String login = info.getString("login");
            String email = info.getString("email");
            String phone = info.getString("phone");
            user = new UserInfo(id, name, login, email, phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }
}
