package com.welnevo.navigation.data;

import android.util.Log;
import android.widget.Toast;

import com.welnevo.navigation.Activity.MainActivity;
import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.api.JsonFetcher;
import com.welnevo.navigation.api.ResponseParser;
import com.welnevo.navigation.api.UrlBuilder;
import com.welnevo.navigation.model.Catalog;
import com.welnevo.navigation.model.Folder;
import com.welnevo.navigation.model.Measurement;
import com.welnevo.navigation.model.PolylineStyle;
import com.welnevo.navigation.model.Route;
import com.welnevo.navigation.model.SensorItem;
import com.welnevo.navigation.model.Trip;
import com.welnevo.navigation.model.UserInfo;
import com.welnevo.navigation.model.Waypoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Репозиторий данных. Кеширует группы, отчеты, профиль пользователя
 * и идентификаторы отчетов в оперативной памяти.
 */
public class DataRepository {

    /**
     * These are static caches shared by all threads. volatile makes writes visible across threads,
     * but the null-check-then-fetch in the getters is not atomic. Two threads can therefore both
     * fetch.
     */
    private static volatile ArrayList<Folder> cachedGroups;
    private static volatile ArrayList<Catalog> cachedReports;
    private static volatile UserInfo cachedProfile;
    public static volatile String sessionId;
    private static volatile List<String> reportIds;

    /**
     * Возвращает список всех доступных объектов.
     *
     * @return список объектов вида {@link List<Waypoint>}.
     */
    public static ArrayList<Waypoint> getObjectList() {
        JsonFetcher jsonFetcher = new JsonFetcher();
        JSONObject json = jsonFetcher.fetchJson(UrlBuilder.allObjectsUrl());
        return ResponseParser.parseObjects(json);
    }

    /**
     * Возвращает список объектов без группы.
     *
     * @return список объектов вида {@link List<Waypoint>}.
     */
    public static ArrayList<Waypoint> getObjectsWithoutGroup() {
        JsonFetcher jsonFetcher = new JsonFetcher();
        JSONObject json = jsonFetcher.fetchJson(UrlBuilder.objectsWithoutGroupUrl());
        return ResponseParser.parseObjects(json);
    }

    /**
     * Возвращает список всех групп.
     *
     * @return список групп вида {@link ArrayList<Folder>}.
     */
    public static synchronized ArrayList<Folder> getGroups() {
        // The groups are fetched once and then served from memory until clearCache. This call uses
        // a 60 s timeout, because the group tree can be large.
        if(cachedGroups == null) {
            JsonFetcher jsonFetcher = new JsonFetcher(60000);
            JSONObject json = jsonFetcher.fetchJson(UrlBuilder.getObjectGroupTreeUrl());
            cachedGroups = ResponseParser.parseObjectGroups(json);
            try {
                // The synthetic "Без группы" entry with id "-1" is always at index 0. If the
                // parsed list is null, the exception is caught and null is stored and returned, so
                // the next call fetches again.
                cachedGroups.add(0, new Folder("-1", "Без группы", "Все группы"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedGroups;
    }

    /**
     * Возвращает список всех доступных отчетов.
     *
     * @return список отчетов вида {@link ArrayList<Catalog>}.
     */
    public static ArrayList<Catalog> getReports() {
        if(cachedReports == null) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            JSONObject json = jsonFetcher.fetchJson(UrlBuilder.getReportsUrl());
            cachedReports = ResponseParser.parseReports(json);
        }
        return cachedReports;
    }

    /**
     * cachedProfile is reset only by logout, not by clearCache.
     */
    public static UserInfo getProfile() {
        if(cachedProfile == null) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            JSONObject json = jsonFetcher.fetchJson(UrlBuilder.getUserInfoUrl());
            cachedProfile = ResponseParser.parseUserInfo(json);
        }
        return cachedProfile;
    }
    /**
     * The report ids come from a resource array, not the server. They are loaded once for the life
     * of the process.
     */
    public static List<String> getReportIds() {
        if(reportIds == null) {
            ReportIdsProvider provider = new ReportIdsProvider();
            reportIds = provider.getReportIds();
        }
        return reportIds;
    }

    /**
     * Возвращает все доступные датчики объекта.
     *
     * @param objectUid уникальный идентификатор объекта.
     * @return список датчиков вида {@link ArrayList<SensorItem>}.
     */
    public static ArrayList<SensorItem> getObjectSensors(String objectUid) {
        JsonFetcher jsonFetcher = new JsonFetcher();
        JSONObject json = jsonFetcher.fetchJson(UrlBuilder.getSensorsUrl(objectUid));
        return ResponseParser.parseSensors(json);
    }

    /**
     * Производит аутентификацию.
     *
     * @param login     логин.
     * @param password  пароль.
     * @return true в случае успеха, иначе false.
     */
    public static boolean login(String login, String password) {
        // Login uses a short 10 s timeout. When json is null (no response), the method returns
        // false.
        JsonFetcher jsonFetcher = new JsonFetcher(10000);
        JSONObject json = jsonFetcher.fetchJson(UrlBuilder.authUrl(login, password));
        if (json != null) {
            String sessionId = ResponseParser.parseSessionId(json);
            String result = ResponseParser.parseResult(json);
            // result is compared as "OK". If parseResult returns null, this line throws.
            if (result.equals("OK")) {
                DataRepository.sessionId = sessionId;
                Log.d("DEBUG", "SESSION_ID received");
                return true;
            } else {
                // On failure the value parsed as the session id is shown to the user as a toast
                // message.
                if (sessionId != null) {
                    AskApplication.showToast(sessionId, Toast.LENGTH_LONG);
                }
            }
        }
        return false;
    }

    /**
     * Возвращает все объекты массиве Waypoint заданыой группы.
     *
     * @param groupId уникальный идентификатор группы.
     * @return список точек вида {@link ArrayList<Waypoint>}.
     */
    public static ArrayList<Waypoint> getGroupObjects(String groupId, boolean recursive) {
        JsonFetcher jsonFetcher = new JsonFetcher();
        JSONObject json = jsonFetcher.fetchJson(UrlBuilder.groupPropertiesUrl(groupId, recursive));
        return ResponseParser.parseObjects(json);
    }

    /**
     * Обновляет состояние переданных объектов.
     *
     * @param waypoints список точек.
     * @return тот же список вида {@link ArrayList<Waypoint>} с обновленными данными.
     */
    public static ArrayList<Waypoint> refreshStates(ArrayList<Waypoint> waypoints) {
        // Uses a 60 s timeout. The passed list is updated in place and returned, so callers share
        // the same instances.
        JsonFetcher jsonFetcher = new JsonFetcher(60000);
        JSONObject json = jsonFetcher.fetchJson(UrlBuilder.getStateUrl(waypoints));
        ResponseParser.updateObjects(waypoints, json);
        return waypoints;
    }

    /**
     * Возвращает список установленных устройств объекта с их датчиками.
     *
     * @param objectUid уникальный идентификатор объекта.
     * @return список устройств вида {@link ArrayList<Trip>}.
     */
    public static ArrayList<Trip> getDevices(String objectUid) {
        JsonFetcher jsonFetcher = new JsonFetcher();
        JSONObject json = jsonFetcher.fetchJson(UrlBuilder.objectPropertiesUrl(objectUid));
        return ResponseParser.parseDevices(json);
    }

    /**
     * Возвращает исторические данные для отображения маршрута объекта
     * за указанный интервал.
     *
     * @param objects   список объектов.
     * @param beginTime начало временного интервала.
     * @param endTime   конец временного интервала.
     * @return история маршрута вида {@link ArrayList<Route>}.
     */
    public static ArrayList<Route> getHistory(ArrayList<Waypoint> objects,
                                              String beginTime,
                                              String endTime) {
        JsonFetcher jsonFetcher = new JsonFetcher();
        JSONObject json = jsonFetcher.fetchJson(
                UrlBuilder.getTracksUrl(objects, beginTime, endTime)
        );
        return ResponseParser.parseTracks(objects, json);
    }

    /**
     * Возвращает историю отчета для отображения в виде диаграммы по указанным параметрам.
     *
     * @param id        идентификатор объекта (для типов "1" и "2").
     * @param type      тип отчета.
     * @param raw       флаг raw, передаваемый в запрос значений датчика.
     * @param startTime начало временного интервала.
     * @param endTime   конца временного интервала.
     * @return список значений отчета вида {@link ArrayList<Measurement>}.
     */
    public static ArrayList<Measurement> getChartValues(String id,
                                                        String type,
                                                        boolean raw,
                                                        String startTime,
                                                        String endTime) {
        JsonFetcher jsonFetcher = new JsonFetcher();
        JSONObject json;
        // Type "1" gives speed and type "2" gives altitude, both for object id. Any other type is
        // treated as a sensor id, id is ignored, and raw is passed on.
        if(type.equals("1")) {
            json = jsonFetcher.fetchJson(UrlBuilder.getSpeedUrl(id, startTime, endTime));
        } else if(type.equals("2")) {
            json = jsonFetcher.fetchJson(UrlBuilder.getAltitudesUrl(id, startTime, endTime));
        } else {
            json = jsonFetcher.fetchJson(UrlBuilder.getSensorValuesUrl(type, raw, startTime, endTime));

        }

        return ResponseParser.parseValues(json);
    }

    /**
     * Возвращает список интервалов работы датчика.
     *
     * @param objectUid уникальный идентификатор объекта.
     * @param startTime начало временного интервала.
     * @param endTime   конца временного интервала.
     * @return список интервалов вида {@link ArrayList<PolylineStyle>}.
     */
    public static ArrayList<PolylineStyle> getWorkIntervals(String objectUid,
                                                            String startTime,
                                                            String endTime) {
        JsonFetcher jsonFetcher = new JsonFetcher();
        JSONObject json = jsonFetcher.fetchJson(
                UrlBuilder.getIntervalsUrl(objectUid, startTime, endTime)
        );
        return ResponseParser.parseIntervals(json);
    }

    /**
     * Очищает кеш.
     */
    public static void clearCache() {
        cachedGroups = null;
        cachedReports = null;
        sessionId = "";
        MainActivity.currentFolder=null;
    }

    /**
     * Производит выход из системы в фоновом потоке и очищает кеш.
     */
    public static void logout() {
        // The profile is cleared right away. The remaining cache is cleared only when the
        // background logout finishes.
        cachedProfile = null;
        new Thread(new LogoutTask()).start();
    }
}
