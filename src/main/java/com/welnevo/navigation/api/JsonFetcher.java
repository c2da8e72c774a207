/*
 * Fetches a URL with an HTTP GET and parses the response body as a JSONObject. The result is the
 * parsed object on status 200 or 201. It is an empty object when the server answers 414 or the
 * connection is refused, and a toast is shown in both cases. It is null on a timeout, on any other
 * status, or on any other exception. The same timeout applies to both connecting and reading.
 */
package com.welnevo.navigation.api;

import android.util.Log;
import android.widget.Toast;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

public class JsonFetcher {

    /**
     * The same value is used for both the connect timeout and the read timeout; it defaults to 20
     * seconds unless the int constructor replaces it.
     */
    private int timeoutMillis = 20000;


    public JsonFetcher() {

    }

    public JSONObject fetchJson(String urlString) {
        HttpURLConnection urlConnection = null;
        try {
            Log.d("DEBUG", "Url: " + urlString);
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setConnectTimeout(timeoutMillis);
            urlConnection.setReadTimeout(timeoutMillis);
            // getResponseCode would open the connection by itself, so calling connect first only
            // makes the order explicit.
            urlConnection.connect();
            int HttpResult = urlConnection.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK || HttpResult == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine strips line terminators, so one newline is re-added per line; JSON
                    // parsing treats these as whitespace.
                    sb.append(line + "\n");
                }

                br.close();
                // A body that is not a JSON object throws here and ends in the generic catch,
                // which returns null.
                return new JSONObject(sb.toString());
            } else if (HttpResult == HttpURLConnection.HTTP_REQ_TOO_LONG) {
                AskApplication.showToastRes(R.string.error_414, Toast.LENGTH_SHORT);
                return new JSONObject();
            }
        } catch (ConnectException e) {
            AskApplication.showToastRes(R.string.connection_error, Toast.LENGTH_SHORT);
            return new JSONObject();
        } catch (SocketTimeoutException e) {
            AskApplication.showToastRes(R.string.connection_error, Toast.LENGTH_LONG);
            // A timeout returns null, whereas a refused connection returns an empty object, so
            // callers must handle both outcomes.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Reached only for status codes other than 200, 201 and 414.
        return null;
    }

    public JsonFetcher(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }
}
