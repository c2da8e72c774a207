/*
 * Ends the current session on the server using DataRepository.sessionId, logs the parsed result
 * and then clears the repository cache.
 */
package com.welnevo.navigation.data;

import android.util.Log;

import com.welnevo.navigation.api.JsonFetcher;
import com.welnevo.navigation.api.ResponseParser;
import com.welnevo.navigation.api.UrlBuilder;

import org.json.JSONObject;

final class LogoutTask implements Runnable {
    @Override
    public void run() {
        JsonFetcher jsonFetcher = new JsonFetcher();
        JSONObject json = jsonFetcher.fetchJson(UrlBuilder.quitUrl(DataRepository.sessionId));
        String result = ResponseParser.parseResult(json);

        Log.d("DEBUG", "Logout Result: " + result);
        // Runs whatever the logout result was, so the cached groups and reports are always dropped
        // and the session id is set to empty.
        DataRepository.clearCache();
    }
}
