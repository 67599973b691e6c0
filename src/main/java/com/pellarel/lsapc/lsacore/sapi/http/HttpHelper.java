/*
 * Sends JSON requests to the platform over HttpURLConnection and parses each reply as a
 * JSONObject, through one shared instance. getBaseUrl rebuilds the address on every call, and post
 * writes the body and reads the reply. Between calls, post carries the session in a single cookie
 * store, which it reads before each request and updates after each response. clearCookie empties
 * that store, so the next request goes out without a session.
 */
package com.pellarel.lsapc.lsacore.sapi.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Client of the cloud platform: POST <base>/api/<api> with a JSON body, reply
 * {"code":int,"msg":String,"data":...}. The session cookie is kept between calls until
 * clearCookie(). The base address is the system property lsplat.platform.url.
 */
public class HttpHelper {

    public static final String URL_PROPERTY = "lsplat.platform.url";
    public static final String DEFAULT_URL = "https://platform.vendor.example";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;
    private static final HttpHelper INSTANCE = new HttpHelper();

    /**
     * The one cookie store for the process: a null store gives the default in-memory store, and
     * ACCEPT_ALL keeps every cookie the server sets.
     */
    private final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    private HttpHelper() {
    }

    public static HttpHelper getInstance() {
        return INSTANCE;
    }

    /** The platform address, read at every call so a changed setting applies at once. */
    public String getBaseUrl() {
        String base = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * Sends body to the platform's api (e.g. "user/login") and returns its JSON reply.
     * Throws IOException when the server cannot be reached or does not answer JSON.
     */
    public JSONObject post(String api, JSONObject body) throws IOException {
        String address = getBaseUrl() + "/api/" + api;
        URI uri;
        try {
            // The address is checked as a URI before any connection opens, so a malformed setting
            // fails as IOException; the URI is also the key for looking up and storing cookies.
            uri = new URI(address);
        } catch (URISyntaxException e) {
            throw new IOException("bad address " + address, e);
        }
        // A null body is sent as an empty object.
        byte[] payload = (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Accept", "application/json");
            // The cookie manager gives back request headers such as "Cookie"; a header whose value
            // list is empty is not sent.
            Map<String, List<String>> cookies =
                    cookieManager.get(uri, Collections.<String, List<String>>emptyMap());
            for (Map.Entry<String, List<String>> e : cookies.entrySet()) {
                if (!e.getValue().isEmpty()) {
                    conn.setRequestProperty(e.getKey(), join(e.getValue()));
                }
            }
            // Fixed-length mode sends Content-Length and streams the bytes without buffering them
            // again.
            conn.setFixedLengthStreamingMode(payload.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(payload);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            // Cookies are stored before the body is read, so even an error reply or a non-JSON
            // reply updates the session.
            cookieManager.put(uri, conn.getHeaderFields());
            // For 4xx and 5xx, getInputStream would throw, so the error stream is read; if there
            // is none, the empty text fails JSON parsing and becomes an IOException.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : readAll(in);
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                throw new IOException("HTTP " + status + " from " + address + ": not JSON", e);
            }
        } finally {
            // Runs on every path, including parse and write failures.
            conn.disconnect();
        }
    }

    /** Forgets the session (logout). */
    public void clearCookie() {
        cookieManager.getCookieStore().removeAll();
    }

    /**
     * Joins several cookie values into one header, e.g. ["a=1","b=2"] gives "a=1; b=2".
     */
    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(v);
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            // All bytes are collected before decoding, so a UTF-8 character split across two
            // 8192-byte reads is still decoded whole.
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
