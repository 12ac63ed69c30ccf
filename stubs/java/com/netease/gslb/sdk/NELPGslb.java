// Local stand-in for the maker's separate GSLB SDK (com.netease.gslb.sdk), which no registry
// serves; written from the calls in 002 gslb/GslbClient.java. It posts the query to the GSLB URL
// that was set, ranks the servers of the answer, keeps each URL's result for the validity period
// and keeps the preload list. Queries run on its own threads and always call back from there.
package com.netease.gslb.sdk;

import android.content.Context;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NELPGslb {
    private static final int TIMEOUT_MS = 3000;
    private static final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "NELPGslb");
        t.setDaemon(true);
        return t;
    });
    private static final Object lock = new Object();
    private static final Map<String, NELPGslbState> preloadStates = new LinkedHashMap<>();
    private static final Map<String, NELPGslbDetailResult> cache = new HashMap<>();
    private static final Set<Object> liveQueries = new HashSet<>();
    private static volatile int resultValiditySec;
    private static volatile String gslbRequestUrl;

    private NELPGslb() {
    }

    /** Nothing to set up: the stand-in needs nothing from the context. */
    public static void init(Context context) {
    }

    public static void setResultValidity(int sec) {
        resultValiditySec = sec;
    }

    public static void setGslbRequestUrl(String url) {
        gslbRequestUrl = url;
    }

    /** Starts a background query for each URL not yet in the preload list. */
    public static void addPullUrls(List<String> urls) {
        synchronized (lock) {
            for (String url : urls) {
                if (!preloadStates.containsKey(url)) {
                    preload(url);
                }
            }
        }
    }

    /** Drops the URLs from the preload list together with their cached results. */
    public static void removePullUrls(List<String> urls) {
        synchronized (lock) {
            for (String url : urls) {
                preloadStates.remove(url);
                cache.remove(url);
            }
        }
    }

    /** Queries every preload URL again. */
    public static void refresh() {
        synchronized (lock) {
            for (String url : new ArrayList<>(preloadStates.keySet())) {
                preload(url);
            }
        }
    }

    public static Map<String, NELPGslbState> queryState() {
        synchronized (lock) {
            return new LinkedHashMap<>(preloadStates);
        }
    }

    /**
     * Answers from a fresh cached result or else posts the query; the listener is always called
     * on the stand-in's own thread, unless cancelQuery got the returned token first.
     */
    public static Object queryDetailResult(final String url, final NELPGslbQueryDetailResultListener listener) {
        final Object token = new Object();
        final long addTime = System.currentTimeMillis();
        synchronized (lock) {
            liveQueries.add(token);
        }
        executor.execute(() -> {
            NELPGslbDetailResult result;
            synchronized (lock) {
                result = cache.get(url);
            }
            if (result == null || System.currentTimeMillis() - result.gslbHttpEndTime >= resultValiditySec * 1000L) {
                result = fetch(url, addTime);
                if (isUsable(result)) {
                    synchronized (lock) {
                        cache.put(url, result);
                    }
                }
            }
            boolean live;
            synchronized (lock) {
                live = liveQueries.remove(token);
            }
            if (live) {
                listener.onResult(url, result);
            }
        });
        return token;
    }

    public static void cancelQuery(Object token) {
        synchronized (lock) {
            liveQueries.remove(token);
        }
    }

    /** Called with lock held. */
    private static void preload(final String url) {
        preloadStates.put(url, NELPGslbState.RUNNING);
        final long addTime = System.currentTimeMillis();
        executor.execute(() -> {
            NELPGslbDetailResult result = fetch(url, addTime);
            synchronized (lock) {
                if (!preloadStates.containsKey(url)) {
                    return; // removed meanwhile
                }
                if (isUsable(result)) {
                    preloadStates.put(url, NELPGslbState.COMPLETED);
                    cache.put(url, result);
                } else {
                    preloadStates.put(url, NELPGslbState.FAILED);
                }
            }
        });
    }

    private static boolean isUsable(NELPGslbDetailResult result) {
        return result.exception == null && !result.gslbResults.isEmpty();
    }

    private static NELPGslbDetailResult fetch(String pullUrl, long addTime) {
        NELPGslbDetailResult r = new NELPGslbDetailResult();
        r.taskAddTime = addTime;
        r.gslbResults = new ArrayList<NELPGslbResult>();
        HttpURLConnection conn = null;
        try {
            String requestUrl = gslbRequestUrl;
            if (requestUrl == null || requestUrl.isEmpty()) {
                throw new IllegalArgumentException("no GSLB request url set");
            }
            JSONObject body = new JSONObject();
            body.put("pullUrl", pullUrl);
            body.put("sdkParas", sdkParas(pullUrl));

            r.gslbHttpStartTime = System.currentTimeMillis();
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            r.httpResponseCode = conn.getResponseCode();
            if (r.httpResponseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("GSLB HTTP status " + r.httpResponseCode);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
            }
            r.gslbHttpEndTime = System.currentTimeMillis();

            JSONObject json = new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
            if (json.optInt("code", 200) != 200) {
                throw new IOException("GSLB answer code " + json.optInt("code"));
            }
            List<NELPGslbResult> servers = new ArrayList<>();
            JSONArray array = json.optJSONArray("pullUrls");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                NELPGslbResult server = new NELPGslbResult();
                server.url = item.optString("url");
                server.cdnType = item.optString("cdnType");
                server.priority = item.optInt("priority");
                server.weight = item.optInt("weight");
                servers.add(server);
            }
            // priority ascending, then weight descending
            Collections.sort(servers, (a, b) -> a.priority != b.priority
                    ? Integer.compare(a.priority, b.priority) : Integer.compare(b.weight, a.weight));
            r.urlSorted = true;
            r.urlSortEndTime = System.currentTimeMillis();
            r.gslbResults = servers;
            r.responseJson = json;
        } catch (Exception e) {
            r.exception = e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return r;
    }

    private static JSONObject sdkParas(String pullUrl) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("domainUrl", pullUrl);
        params.put("sdk_type", 1);
        params.put("sdk_version", "v2.4.5-and");
        params.put("network", 0); // unknown: reading the network type would need a permission
        params.put("platform", 2);
        params.put("sys_version", Build.VERSION.SDK_INT);
        params.put("device_id", Build.MODEL);
        return params;
    }
}
