/*
 * Local stand-in for the maker's HTTP servers that the SDK talks to: GSLB query, statistics
 * upload, log upload, decryption key, hardware-decode white list and the native-library zip.
 * One JDK HttpServer on 127.0.0.1; every answer is worked out from the request and the Settings.
 */
package localservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class LocalServices {
    public static final String[] PATHS = {"/gslb", "/statistics", "/log", "/key", "/whitelist", "/libs.zip"};

    interface Handler {
        void handle(HttpExchange ex, byte[] body) throws Exception;
    }

    public final File dataDir;
    public final Settings settings;
    private HttpServer server;
    private ExecutorService executor;

    private LocalServices(File dataDir, Settings settings) {
        this.dataDir = dataDir;
        this.settings = settings;
    }

    /** Starts the services on 127.0.0.1:port (0 = a free port), storing uploads under dataDir. */
    public static LocalServices start(int port, File dataDir, Settings s) throws IOException {
        LocalServices ls = new LocalServices(dataDir, s);
        ls.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ls.route("/gslb", "POST", ls::gslb);
        ls.route("/statistics", "POST", ls::statistics);
        ls.route("/log", "POST", ls::log);
        ls.route("/key", "POST", ls::key);
        ls.route("/whitelist", "POST", ls::whitelist);
        ls.route("/libs.zip", "GET", ls::libsZip);
        ls.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-services");
            t.setDaemon(true);
            return t;
        });
        ls.server.setExecutor(ls.executor);
        ls.server.start();
        return ls;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: [port (8090)] [data dir (target/local-services)] [settings .properties]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dir = new File(args.length > 1 ? args[1] : "target/local-services");
        Settings s = args.length > 2 ? Settings.load(new File(args[2])) : new Settings();
        LocalServices ls = start(port, dir, s);
        System.out.println("Local services, data in " + dir.getAbsolutePath() + ":");
        for (String p : PATHS) {
            System.out.println("  " + ls.url(p));
        }
        Thread.currentThread().join();
    }

    private void route(String path, String method, Handler h) {
        server.createContext(path, ex -> {
            try {
                if (!method.equals(ex.getRequestMethod())) {
                    reply(ex, 405, null);
                } else {
                    h.handle(ex, ex.getRequestBody().readAllBytes());
                }
            } catch (Exception e) {
                System.err.println("local services " + path + ": " + e);
                reply(ex, 500, "{\"code\":500}");
            } finally {
                ex.close();
            }
        });
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        }
    }

    /** {"pullUrl":url,"sdkParas":{...}} -> the ranked server list for url and the rules. */
    private void gslb(HttpExchange ex, byte[] body) throws IOException {
        String pullUrl = jsonString(utf8(body), "pullUrl");
        if (pullUrl == null || pullUrl.isEmpty()) {
            reply(ex, 400, "{\"code\":400}");
            return;
        }
        List<Settings.Cdn> cdns = new ArrayList<>(settings.cdns);
        cdns.sort(Comparator.comparingInt((Settings.Cdn c) -> c.priority).thenComparingInt(c -> -c.weight));
        StringBuilder list = new StringBuilder();
        for (Settings.Cdn c : cdns) {
            list.append(list.length() > 0 ? "," : "")
                    .append("{\"url\":").append(q(c.hostPort == null ? pullUrl : withHostPort(pullUrl, c.hostPort)))
                    .append(",\"cdnType\":").append(q(c.type))
                    .append(",\"priority\":").append(c.priority)
                    .append(",\"weight\":").append(c.weight).append('}');
        }
        StringBuilder rules = new StringBuilder();
        for (Map.Entry<String, String> e : settings.rules.entrySet()) {
            rules.append(rules.length() > 0 ? "," : "").append(q(e.getKey())).append(':')
                    .append(e.getValue().matches("-?\\d+") ? e.getValue() : q(e.getValue()));
        }
        reply(ex, 200, "{\"time\":" + System.currentTimeMillis() + ",\"requestId\":" + q(UUID.randomUUID().toString())
                + ",\"pullUrls\":[" + list + "],\"sdkParasRet\":{\"code\":200,\"ret\":{\"rules\":{" + rules + "}}}}");
    }

    /** scheme://host:port/rest -> scheme://hostPort/rest */
    static String withHostPort(String url, String hostPort) {
        int a = url.indexOf("://");
        if (a < 0) return url;
        a += 3;
        int e = a;
        while (e < url.length() && "/?#".indexOf(url.charAt(e)) < 0) e++;
        return url.substring(0, a) + hostPort + url.substring(e);
    }

    /** A JSON record -> statistics/N.json. */
    private void statistics(HttpExchange ex, byte[] body) throws IOException {
        if (body.length == 0) {
            reply(ex, 400, "{\"code\":400}");
            return;
        }
        Files.write(next("statistics", ".json").toPath(), body);
        reply(ex, 200, "{\"code\":200}");
    }

    /** multipart/form-data text fields and one file part -> logs/N.zip and logs/N.json (the fields). */
    private void log(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            reply(ex, 400, "{\"code\":400}");
            return;
        }
        String delim = "--" + type.substring(b + 9).trim();
        // ISO-8859-1 maps bytes to chars one to one, so the file part survives the round trip.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        int pos = all.indexOf(delim);
        while (pos >= 0 && !all.startsWith("--", pos + delim.length())) {
            int start = all.indexOf("\r\n", pos) + 2;
            int end = all.indexOf("\r\n" + delim, start);
            int h = all.indexOf("\r\n\r\n", start);
            if (start < 2 || end < 0 || h < 0 || h > end) break;
            String headers = all.substring(start, h);
            byte[] content = all.substring(h + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            String fileName = attr(headers, "filename");
            if (fileName != null) {
                file = content;
                fields.put(attr(headers, "name") + ".filename", fileName);
            } else {
                fields.put(attr(headers, "name"), utf8(content));
            }
            pos = end + 2;
        }
        if (file == null) {
            reply(ex, 400, "{\"code\":400}");
            return;
        }
        File zip = next("logs", ".zip");
        Files.write(zip.toPath(), file);
        StringBuilder json = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            json.append(json.length() > 0 ? "," : "{").append(q(e.getKey())).append(':').append(q(e.getValue()));
        }
        Files.write(new File(zip.getPath().replaceAll("\\.zip$", ".json")).toPath(),
                (json + "}").getBytes(StandardCharsets.UTF_8));
        reply(ex, 200, "{\"code\":200}");
    }

    private static String attr(String headers, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Headers accid, Token, AppKey and {"transferToken":"...time=..&nonce=..&..."} -> for a known
     * account, transferKey = base64(AES/ECB/PKCS5(rotateLeft(K, time % len) ^ k16, k16)), which the
     * client's decrypt, xor and rotate-right turn back into K (the stream key).
     */
    private void key(HttpExchange ex, byte[] body) throws Exception {
        String tt = jsonString(utf8(body), "transferToken");
        if (tt == null) {
            reply(ex, 200, "{\"code\":400,\"msg\":\"no transferToken\"}");
            return;
        }
        String accid = ex.getRequestHeaders().getFirst("accid");
        String token = ex.getRequestHeaders().getFirst("Token");
        String appKey = ex.getRequestHeaders().getFirst("AppKey");
        boolean known = false;
        for (Settings.Account a : settings.accounts) {
            known |= a.accid.equals(accid) && a.appKey.equals(appKey) && a.token.equals(token);
        }
        if (!known) {
            reply(ex, 200, "{\"code\":727,\"msg\":\"accid or token wrong\"}");
            return;
        }
        String time = param(tt, "time="), nonce = param(tt, "nonce=");
        if (time == null || nonce == null || param(tt, "algo=") == null || param(tt, "checksum=") == null
                || param(tt, "tag=") == null || param(tt, "expire=") == null || !time.matches("-?\\d+")) {
            reply(ex, 200, "{\"code\":724,\"msg\":\"transferToken invalid\"}");
            return;
        }
        byte[] k = settings.streamKey.getBytes(StandardCharsets.UTF_8);
        long t = Long.parseLong(time);
        int c = t > 0 ? (int) (t % k.length) : 0;
        byte[] k16 = new byte[16];
        byte[] n = nonce.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < 16; i++) {
            k16[i] = i < n.length ? n[i] : (byte) ('0' + (i - n.length) % 10);
        }
        byte[] x = new byte[k.length];
        for (int i = 0; i < k.length; i++) {
            x[i] = (byte) (k[(i + c) % k.length] ^ k16[i % 16]);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k16, "AES"));
        String transferKey = Base64.getEncoder().encodeToString(cipher.doFinal(x));
        reply(ex, 200, "{\"code\":200,\"requestId\":" + q(UUID.randomUUID().toString())
                + ",\"ret\":{\"transferKey\":" + q(transferKey) + "}}");
    }

    /** The value after name up to the next '&', as the client reads it. */
    private static String param(String token, String name) {
        int p = token.indexOf(name);
        if (p < 0) return null;
        int e = token.indexOf('&', p);
        return token.substring(p + name.length(), e < 0 ? token.length() : e);
    }

    /** {"model":Build.MODEL,...} -> {"data":"{h264/h265 support}"} for a listed model, else 618 (no data). */
    private void whitelist(HttpExchange ex, byte[] body) throws IOException {
        String model = jsonString(utf8(body), "model");
        int[] f = model == null ? null : settings.devices.get(model);
        if (f == null) {
            reply(ex, 618, null);
            return;
        }
        // "data" is JSON inside a string, as the client parses it a second time.
        reply(ex, 200, "{\"data\":" + q("{\"h264\":{\"support\":" + f[0] + "},\"h265\":{\"support\":" + f[1] + "}}") + "}");
    }

    private void libsZip(HttpExchange ex, byte[] body) throws IOException {
        File f = settings.zip;
        if (!f.isFile()) {
            reply(ex, 404, null);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(f.toPath(), os);
        }
    }

    /** The first dataDir/sub/N.ext that doesn't exist yet, N from 1. */
    private synchronized File next(String sub, String ext) {
        File dir = new File(dataDir, sub);
        dir.mkdirs();
        for (int i = 1; ; i++) {
            File f = new File(dir, i + ext);
            if (!f.exists()) return f;
        }
    }

    private static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    /** The string value of "key" in a JSON text (first match), or null. */
    static String jsonString(String json, String key) {
        String k = "\"" + key + "\"";
        for (int i = json.indexOf(k); i >= 0; i = json.indexOf(k, i + 1)) {
            int j = i + k.length();
            while (j < json.length() && Character.isWhitespace(json.charAt(j))) j++;
            if (j >= json.length() || json.charAt(j) != ':') continue;
            j++;
            while (j < json.length() && Character.isWhitespace(json.charAt(j))) j++;
            if (j >= json.length() || json.charAt(j) != '"') return null;
            StringBuilder sb = new StringBuilder();
            for (j++; j < json.length(); j++) {
                char ch = json.charAt(j);
                if (ch == '"') return sb.toString();
                if (ch == '\\' && ++j < json.length()) {
                    ch = json.charAt(j);
                    int u = "bfnrt".indexOf(ch);
                    if (u >= 0) {
                        ch = "\b\f\n\r\t".charAt(u);
                    } else if (ch == 'u') {
                        ch = (char) Integer.parseInt(json.substring(j + 1, j + 5), 16);
                        j += 4;
                    }
                }
                sb.append(ch);
            }
            return null;
        }
        return null;
    }

    /** A JSON string literal. */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
