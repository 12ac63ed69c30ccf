/*
 * Settings of LocalServices, the local stand-in for the maker's HTTP servers: the CDNs of the
 * GSLB answer, the GSLB rules, the stream key and known accounts of the key service, the device
 * list of the hardware-decode white list and the native-library zip. Public fields with defaults;
 * load(File) reads overrides from a .properties file (format in the comment of load).
 */
package localservices;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class Settings {

    /** One CDN of the GSLB answer; hostPort null keeps the posted URL, else replaces its host:port. */
    public static final class Cdn {
        public String type;
        public int priority; // lower ranks first
        public int weight;   // higher ranks first among equal priorities
        public String hostPort;

        public Cdn(String type, int priority, int weight, String hostPort) {
            this.type = type;
            this.priority = priority;
            this.weight = weight;
            this.hostPort = hostPort;
        }
    }

    /** An account the key service knows: the accid, AppKey and Token headers must all match. */
    public static final class Account {
        public String accid;
        public String appKey;
        public String token;

        public Account(String accid, String appKey, String token) {
            this.accid = accid;
            this.appKey = appKey;
            this.token = token;
        }
    }

    public List<Cdn> cdns = new ArrayList<>();
    /** GSLB rules; a value of digits is sent as a number, anything else as a string. */
    public Map<String, String> rules = new LinkedHashMap<>();
    /** The stream key K (its UTF-8 bytes) that the client must end up with. */
    public String streamKey = "0123456789abcdef";
    public List<Account> accounts = new ArrayList<>();
    /** Build.MODEL -> {h264 support, h265 support}; a model not listed gets status 618. */
    public Map<String, int[]> devices = new LinkedHashMap<>();
    public File zip = new File("target/native/neliveplayer-libs.zip");

    public Settings() {
        cdns.add(new Cdn("cdn1", 1, 100, null));
        cdns.add(new Cdn("cdn2", 2, 100, null));
        // Values that pass the core's range checks (NEMediaPlayerCore.setBufferParams, setAnalyzeDuration).
        String[] r = {"launch_delay", "500", "buffer_time", "3000", "jitter_buffer_size", "3000",
                "jitter_buffer_min", "1000", "jitter_buffer_max", "5000", "jitter_buffer_up_duration", "5000",
                "jitter_buffer_down_duration", "8000", "jitter_buffer_up_h", "20", "jitter_buffer_up_l", "10",
                "jitter_buffer_down", "10", "flush_buffer_size", "0", "flush_buffer_duration_h", "30000",
                "flush_buffer_duration_m", "15000", "flush_buffer_duration_l", "8000"};
        for (int i = 0; i < r.length; i += 2) {
            rules.put(r[i], r[i + 1]);
            rules.put("a_" + r[i], r[i + 1]);
        }
        rules.remove("a_launch_delay");
        rules.put("uploadLog", "0");
        rules.put("uploadstatistics", "1");
        rules.put("analyze_duration", "5");
        accounts.add(new Account("local-accid", "local-appkey", "local-token"));
        devices.put("robolectric", new int[]{1, 1});
    }

    /**
     * Defaults, overridden by the file's keys:
     * zip=path, streamKey=text, rule.NAME=value (adds or replaces one rule),
     * cdn.TYPE=priority,weight[,host:port], account.ACCID=appKey,token, device.MODEL=h264,h265
     * (any cdn., account. or device. key replaces that whole default list).
     */
    public static Settings load(File file) throws IOException {
        Properties p = new Properties();
        try (Reader in = new FileReader(file)) {
            p.load(in);
        }
        Settings s = new Settings();
        if (p.getProperty("zip") != null) s.zip = new File(p.getProperty("zip"));
        s.streamKey = p.getProperty("streamKey", s.streamKey);
        boolean cdn = false, account = false, device = false;
        for (String key : p.stringPropertyNames()) {
            String[] v = p.getProperty(key).split(",");
            if (key.startsWith("rule.")) {
                s.rules.put(key.substring(5), p.getProperty(key).trim());
            } else if (key.startsWith("cdn.")) {
                if (!cdn) s.cdns.clear();
                cdn = true;
                s.cdns.add(new Cdn(key.substring(4), Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()),
                        v.length > 2 ? v[2].trim() : null));
            } else if (key.startsWith("account.")) {
                if (!account) s.accounts.clear();
                account = true;
                s.accounts.add(new Account(key.substring(8), v[0].trim(), v[1].trim()));
            } else if (key.startsWith("device.")) {
                if (!device) s.devices.clear();
                device = true;
                s.devices.put(key.substring(7), new int[]{Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim())});
            }
        }
        return s;
    }
}
