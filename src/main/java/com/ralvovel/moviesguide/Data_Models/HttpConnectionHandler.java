package com.ralvovel.moviesguide.Data_Models;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a TMDB URL with a GET request and parses the body as a JSON object. The system property
 * "tmdb.api", when set, replaces the https://api.themoviedb.org at the start of each URL.
 */
public class HttpConnectionHandler {
    static final String TMDB_API = "https://api.themoviedb.org";

    /** Returns null when the request fails (an error status too) or the body is not an object. */
    public JSONObject getJsonFromUrl(String url) {
        String api = System.getProperty("tmdb.api");
        if (api != null && url.startsWith(TMDB_API)) {
            url = api + url.substring(TMDB_API.length());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
