/*
 * Stand-in (replacement) server, written for this project. On this machine it answers for the
 * app's own server (R.string.homeurl, http://localhost/) and for the outside hosts the app calls:
 * www.aiphonebot.com (blog posts), whc.unesco.org (news RSS, news pages, site pictures),
 * api.flickr.com and farmN.static.flickr.com (photo search and photos, https),
 * api.worldweatheronline.com (weather) and maps.googleapis.com (geocoder).
 * Every answer is computed from the data files in stubs/server/data and from what the app sent;
 * counters and backups live in memory. HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 with
 * stubs/server/keystore.jks (password stubpass); the host names reach it through
 * -Djdk.net.hosts.file=stubs/server/hosts.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers every HTTP and HTTPS request by reading the Host header and path in handle, routing them
 * in route to one handler per host, and writing back the JSON, RSS, HTML, plain-text or JPEG reply
 * that handler builds. The site, component, post and news data are read once in the constructor,
 * and posts and news are sorted newest first. The view, visit, favourite and blog counters and the
 * per-account backups exist only in memory and start again from the data files on each run. route
 * is synchronized, so these updates happen one at a time across both servers' thread pools. Unlike
 * the real hosts, every answer is computed here from those files and the request.
 */
public final class ReplacementServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] COUNTERS = {"view", "visit", "favs", "blogs"};
    private static final int PHOTOS_PER_SITE = 12;
    private static final String BLOG = "http://www.aiphonebot.com/synnblog/";
    private static final String UNESCO = "http://whc.unesco.org/";
    private static final Pattern BLOG_PAGE = Pattern.compile("/synnblog/post/(\\d+)\\.html");
    private static final Pattern NEWS_PAGE = Pattern.compile("/en/news/(\\d+)/?");
    private static final Pattern SITE_PICTURE = Pattern.compile("/uploads/sites/site_(\\d+)\\.jpg");
    private static final Pattern PHOTO = Pattern.compile("/(\\d+)/(\\d+)_([0-9a-f]+)(?:_([a-z]))?\\.jpg");
    /** Weather codes the app has icons for, with their descriptions; the last three for frost. */
    private static final int[] CODES = {113, 116, 119, 122, 143, 176, 200, 266, 296, 302, 179, 326, 332};
    private static final String[] CODE_TEXT = {"Sunny", "Partly Cloudy", "Cloudy", "Overcast", "Mist",
            "Patchy rain nearby", "Thundery outbreaks in nearby", "Light drizzle", "Light rain",
            "Moderate rain", "Patchy snow nearby", "Light snow", "Moderate snow"};

    private final Path dir;
    private final List<JsonObject> sites = new ArrayList<>();
    private final Map<String, JsonObject> byId = new HashMap<>();
    private final Map<String, int[]> counters = new HashMap<>();
    private final Map<String, String> backups = new HashMap<>();
    private final JsonArray components, posts, news;

    private record Reply(int status, String type, byte[] body) {}

    /** Answers on 127.0.0.1:80 and :443 until the process ends; port 80 taken means another instance answers. */
    public static void main(String[] args) throws IOException, GeneralSecurityException {
        ReplacementServer s = new ReplacementServer(Paths.get(System.getProperty("stubs.server.dir", "stubs/server")));
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        } catch (BindException taken) {
            System.out.println("Port 80 is taken: another replacement server is answering.");
            return;
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(s.sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", s::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("Replacement server answering on 127.0.0.1:80 (http) and 127.0.0.1:443 (https).");
    }

    private ReplacementServer(Path dir) throws IOException {
        this.dir = dir;
        for (JsonElement e : load("sites.json", "sites")) {
            JsonObject site = e.getAsJsonObject();
            String id = str(site, "id_no");
            sites.add(site);
            byId.put(id, site);
            int[] c = new int[COUNTERS.length];
            for (int i = 0; i < c.length; i++) c[i] = site.get(COUNTERS[i]).getAsInt();
            counters.put(id, c);
        }
        components = load("components.json", "components");
        posts = sorted(load("blogs.json", "posts"), "blog_date");
        news = sorted(load("news.json", "news"), "date");
    }

    private JsonArray load(String file, String key) throws IOException {
        try (Reader r = Files.newBufferedReader(dir.resolve("data").resolve(file), UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray(key);
        }
    }

    private static JsonArray sorted(JsonArray a, String dateKey) {
        List<JsonObject> list = new ArrayList<>();
        a.forEach(e -> list.add(e.getAsJsonObject()));
        list.sort(Comparator.comparing((JsonObject o) -> str(o, dateKey)).reversed());
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private SSLContext sslContext() throws IOException, GeneralSecurityException {
        char[] pass = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(dir.resolve("keystore.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"))
                    .replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Reply r;
            try {
                r = route(host, ex.getRequestURI().getRawPath(), params(ex));
            } catch (IllegalArgumentException e) {
                r = text(400, "Bad request: " + e.getMessage());
            }
            if (r == null) r = text(404, "Not found: " + host + ex.getRequestURI());
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            ex.getResponseBody().write(r.body);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private synchronized Reply route(String host, String path, Map<String, String> p) {
        switch (host) {
            case "localhost": case "127.0.0.1": return appServer(path, p);
            case "www.aiphonebot.com": return blog(path, p);
            case "whc.unesco.org": return unesco(path);
            case "api.flickr.com": return path.startsWith("/services/rest") ? flickrSearch(p) : null;
            case "api.worldweatheronline.com": return path.equals("/free/v1/weather.ashx") ? weather(p) : null;
            case "maps.googleapis.com": return path.equals("/maps/api/geocode/json") ? geocode(p) : null;
            default: return host.matches("farm\\d+\\.static\\.flickr\\.com") ? flickrPhoto(host, path) : null;
        }
    }

    // ---- the app's own server ----

    private Reply appServer(String path, Map<String, String> p) {
        switch (path) {
            case "/whc_en.php": case "/whc_tw.php": {
                JsonArray all = new JsonArray();
                sites.forEach(s -> all.add(withCounters(s)));
                return json(all);
            }
            case "/whc_addview.php": return add(p, 0);
            case "/whc_addvisit.php": return add(p, 1);
            case "/whc_addfavs.php": return add(p, 2);
            case "/whc_addblogs.php": return add(p, 3);
            case "/whc_vv.php": {
                JsonArray a = new JsonArray();
                JsonObject site = byId.get(need(p, "index"));
                if (site != null) a.add(stats(site));
                return json(a);
            }
            case "/whc_getSites.php": {
                String id = need(p, "site_id");
                JsonArray a = new JsonArray();
                for (JsonElement e : components) {
                    JsonObject c = e.getAsJsonObject();
                    if (!str(c, "site").equals(id)) continue;
                    a.add(obj("latitude", c.get("latitude"), "longitude", c.get("longitude"),
                            "name", str(c, "name_tw") + "/" + str(c, "name_en"),
                            "keywords", str(c, "keywords_tw") + "/" + str(c, "keywords")));
                }
                return json(a);
            }
            case "/whc_backupvisited.php": {
                String account = need(p, "account"), kept = need(p, "json");
                if (account.isBlank()) throw new IllegalArgumentException("empty account");
                backups.put(account, kept);
                return json(obj("account", account, "kept_chars", kept.length(), "locale", p.getOrDefault("locale", "")));
            }
            case "/whc_restorevisited.php": {
                String kept = backups.get(need(p, "account"));
                return kept != null ? new Reply(200, "application/json; charset=utf-8", kept.getBytes(UTF_8))
                        : json(obj("error", "nothing kept for account " + p.get("account")));
            }
            case "/android_whc.php": {
                JsonArray a = new JsonArray();
                for (JsonElement e : posts) {
                    JsonObject post = e.getAsJsonObject();
                    a.add(obj("title", str(post, "blog_title"), "url", blogUrl(post), "unesco", str(post, "whc_id")));
                }
                return json(a);
            }
            default: return null;
        }
    }

    private JsonObject withCounters(JsonObject site) {
        JsonObject o = site.deepCopy();
        int[] c = counters.get(str(site, "id_no"));
        for (int i = 0; i < c.length; i++) o.addProperty(COUNTERS[i], c[i]);
        return o;
    }

    private JsonObject stats(JsonObject site) {
        JsonObject o = withCounters(site), s = new JsonObject();
        for (String k : new String[]{"view", "visit", "favs", "blogs", "keywords", "keywords_tw"}) s.add(k, o.get(k));
        return s;
    }

    private Reply add(Map<String, String> p, int which) {
        JsonObject site = byId.get(need(p, "site_id"));
        if (site == null) return new Reply(404, "application/json; charset=utf-8",
                GSON.toJson(obj("error", "unknown site_id " + p.get("site_id"))).getBytes(UTF_8));
        int n = (int) Math.round(Double.parseDouble(need(p, COUNTERS[which]).trim()));
        int[] c = counters.get(str(site, "id_no"));
        c[which] = Math.max(0, c[which] + n);
        return json(stats(site));
    }

    // ---- blog host ----

    private Reply blog(String path, Map<String, String> p) {
        Matcher m = BLOG_PAGE.matcher(path);
        if (m.matches()) {
            JsonObject post = find(posts, "blog_id", m.group(1));
            if (post == null) return null;
            JsonObject site = byId.get(str(post, "whc_id"));
            return page(str(post, "blog_title"), str(post, "blog_date") + " · " + str(site, "name_tw")
                    + " (" + str(site, "states_name_en") + ")", str(post, "body"));
        }
        Predicate<JsonObject> keep;
        switch (path) {
            case "/synnblog/whc_post.php": keep = post -> true; break;
            case "/synnblog/whc_country_post.php": {
                String country = need(p, "country").trim();
                keep = post -> str(byId.get(str(post, "whc_id")), "states_name_en").equalsIgnoreCase(country);
                break;
            }
            case "/synnblog/whc_blog_site.php": {
                String site = need(p, "site").trim();
                keep = post -> str(post, "whc_id").equals(site);
                break;
            }
            case "/synnblog/whc_blog_subsite.php": {
                String words = norm(need(p, "subsite"));
                keep = post -> !words.isEmpty() && (matches(byId.get(str(post, "whc_id")), words)
                        || within(words, norm(str(post, "blog_title"))));
                break;
            }
            default: return null;
        }
        JsonArray a = new JsonArray();
        for (JsonElement e : posts) {
            JsonObject post = e.getAsJsonObject();
            if (keep.test(post)) a.add(obj("blog_url", blogUrl(post), "whc_id", str(post, "whc_id"),
                    "blog_title", str(post, "blog_title"), "blog_description", str(post, "blog_description"),
                    "blog_date", str(post, "blog_date"), "blog_id", str(post, "blog_id")));
        }
        return json(a);
    }

    private static String blogUrl(JsonObject post) {
        return BLOG + "post/" + str(post, "blog_id") + ".html";
    }

    // ---- whc.unesco.org ----

    private Reply unesco(String path) {
        if (path.equals("/en/news/rss/") || path.equals("/en/news/rss")) return rss();
        if (path.equals("/en/news/") || path.equals("/en/news")) {
            List<String> lines = new ArrayList<>();
            for (JsonElement e : news) lines.add(str(e.getAsJsonObject(), "date") + ": " + str(e.getAsJsonObject(), "title"));
            return page("World Heritage Centre - News", lines.toArray(new String[0]));
        }
        Matcher m = NEWS_PAGE.matcher(path);
        if (m.matches()) {
            JsonObject item = find(news, "id", m.group(1));
            return item == null ? null : page(str(item, "title"), str(item, "date"), str(item, "body"));
        }
        m = SITE_PICTURE.matcher(path);
        // Unlike the real site pictures, this gives a 400×300 image of one solid colour, chosen
        // from the site number. Only numbers present in the loaded sites are served.
        if (m.matches() && byId.containsKey(m.group(1))) return jpeg(400, 300, Long.parseLong(m.group(1)) * 7919);
        return null;
    }

    private Reply rss() {
        // Element order matters to the app: channel title/link/description, an image with title
        // and link, then items; so item i is title[i+2], link[i+2], description[i+1], pubDate[i].
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n")
                .append("<title>World Heritage Centre - News</title>\n<link>").append(UNESCO).append("en/news/</link>\n")
                .append("<description>News of the World Heritage Centre</description>\n<language>en</language>\n")
                .append("<image><url>").append(UNESCO).append("uploads/sites/site_").append(str(sites.get(0), "id_no"))
                .append(".jpg</url><title>World Heritage Centre - News</title><link>").append(UNESCO).append("en/news/</link></image>\n");
        for (JsonElement e : news) {
            JsonObject n = e.getAsJsonObject();
            String link = UNESCO + "en/news/" + str(n, "id") + "/";
            x.append("<item><title>").append(esc(str(n, "title"))).append("</title><link>").append(link)
                    .append("</link><description>").append(esc(str(n, "description"))).append("</description><pubDate>")
                    .append(DateTimeFormatter.RFC_1123_DATE_TIME.format(LocalDate.parse(str(n, "date")).atTime(9, 0).atOffset(ZoneOffset.UTC)))
                    .append("</pubDate><guid>").append(link).append("</guid></item>\n");
        }
        return new Reply(200, "application/rss+xml; charset=utf-8", x.append("</channel></rss>\n").toString().getBytes(UTF_8));
    }

    // ---- Flickr ----

    private Reply flickrSearch(Map<String, String> p) {
        String method = p.getOrDefault("method", "");
        if (!method.equals("flickr.photos.search"))
            return json(obj("stat", "fail", "code", 112, "message", "Method \"" + method + "\" not found"));
        String text = norm(p.getOrDefault("text", ""));
        int perPage = Math.max(1, Math.min(500, Integer.parseInt(p.getOrDefault("per_page", "100"))));
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject site : sites) {
            if (text.isEmpty() || !matches(site, text)) continue;
            for (int k = 1; k <= PHOTOS_PER_SITE; k++) {
                long id = site.get("id_no").getAsLong() * 100 + k;
                found.add(obj("id", String.valueOf(id), "owner", "whc" + str(site, "id_no") + "@N00", "secret", secret(id),
                        "server", String.valueOf(server(id)), "farm", farm(id), "title", str(site, "name_en") + " " + k,
                        "ispublic", 1, "isfriend", 0, "isfamily", 0));
            }
        }
        JsonArray photo = new JsonArray();
        found.stream().skip((long) (page - 1) * perPage).limit(perPage).forEach(photo::add);
        return json(obj("photos", obj("page", page, "pages", Math.max(1, (found.size() + perPage - 1) / perPage),
                "perpage", perPage, "total", String.valueOf(found.size()), "photo", photo), "stat", "ok"));
    }

    /**
     * Unlike Flickr's photo hosts, every accepted URL returns a solid-colour JPEG, sized by the
     * optional suffix letter. A URL is accepted only if its id, server, secret and farm all agree
     * with what flickrSearch derived for that id; otherwise the result is null and the reply is
     * 404.
     */
    private Reply flickrPhoto(String host, String path) {
        Matcher m = PHOTO.matcher(path);
        if (!m.matches()) return null;
        long id = Long.parseLong(m.group(2));
        long k = id % 100;
        if (!byId.containsKey(String.valueOf(id / 100)) || k < 1 || k > PHOTOS_PER_SITE
                || !m.group(1).equals(String.valueOf(server(id))) || !m.group(3).equals(secret(id))
                || !host.equals("farm" + farm(id) + ".static.flickr.com")) return null;
        String size = m.group(4) == null ? "" : m.group(4);
        switch (size) {
            case "s": return jpeg(75, 75, id);
            case "t": return jpeg(100, 75, id);
            case "m": return jpeg(240, 180, id);
            case "": return jpeg(500, 375, id);
            case "z": return jpeg(640, 480, id);
            case "b": return jpeg(1024, 768, id);
            default: return null;
        }
    }

    private static String secret(long id) {
        return String.format("%010x", mix(id) & 0xFFFFFFFFFFL);
    }

    private static int server(long id) {
        return 1000 + (int) Math.floorMod(mix(id * 31 + 7), 9000L);
    }

    private static int farm(long id) {
        return 1 + (int) (id % 5);
    }

    // ---- weather ----

    private Reply weather(Map<String, String> p) {
        String[] q = need(p, "q").split(",");
        if (q.length != 2) throw new IllegalArgumentException("q must be latitude,longitude");
        double lat = Double.parseDouble(q[0].trim()), lon = Double.parseDouble(q[1].trim());
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new IllegalArgumentException("q out of range");
        int days = Math.max(1, Math.min(5, Integer.parseInt(p.getOrDefault("num_of_days", "5"))));
        JsonArray weather = new JsonArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < days; i++) {
            LocalDate d = today.plusDays(i);
            // Warm near the equator, cooler towards the poles; summer in July north, January south.
            double season = Math.cos(2 * Math.PI * (d.getDayOfYear() - 200) / 365.25);
            double mean = 27 - 0.42 * Math.abs(lat) + Math.signum(lat) * season * Math.min(Math.abs(lat), 60) / 5;
            long h = mix(Double.doubleToLongBits(lat) * 31 + Double.doubleToLongBits(lon) * 17 + d.toEpochDay());
            int max = (int) Math.round(mean + 4 + Math.floorMod(h, 7) - 3);
            int min = max - 5 - Math.floorMod(h >>> 8, 5);
            int c = Math.floorMod(h >>> 16, 10);
            if (c == 6 && max < 20) c = 5;                 // thunder only when warm
            if (max + min <= 4 && c >= 5) c = 10 + (c - 5) % 3;  // rain falls as snow in frost
            weather.add(obj("date", d.toString(), "tempMaxC", String.valueOf(max), "tempMaxF", String.valueOf(Math.round(max * 1.8 + 32)),
                    "tempMinC", String.valueOf(min), "tempMinF", String.valueOf(Math.round(min * 1.8 + 32)),
                    "weatherCode", String.valueOf(CODES[c]), "weatherDesc", arr(obj("value", CODE_TEXT[c]))));
        }
        JsonObject request = obj("query", "Lat " + lat + " and Lon " + lon, "type", "LatLon");
        return json(obj("data", obj("request", arr(request), "weather", weather)));
    }

    // ---- geocoder ----

    private Reply geocode(Map<String, String> p) {
        String a = norm(p.getOrDefault("address", ""));
        String name = null;
        double lat = 0, lng = 0;
        if (!a.isEmpty()) {
            for (JsonObject s : sites) {
                if (matches(s, a)) {
                    name = str(s, "name_en") + ", " + str(s, "states_name_en");
                    lat = s.get("latitude").getAsDouble();
                    lng = s.get("longitude").getAsDouble();
                    break;
                }
            }
            Map<String, List<JsonObject>> countries = new LinkedHashMap<>();
            for (JsonObject s : sites) countries.computeIfAbsent(str(s, "states_name_en"), k -> new ArrayList<>()).add(s);
            for (var e : countries.entrySet()) {
                if (name != null) break;
                String c = norm(e.getKey());
                if (within(c, a) || (a.length() >= 3 && within(a, c))) {
                    name = e.getKey();   // the middle of that country's sites
                    for (JsonObject s : e.getValue()) {
                        lat += s.get("latitude").getAsDouble() / e.getValue().size();
                        lng += s.get("longitude").getAsDouble() / e.getValue().size();
                    }
                }
            }
        }
        if (name == null) return json(obj("results", new JsonArray(), "status", "ZERO_RESULTS"));
        JsonObject result = obj("formatted_address", name,
                "geometry", obj("location", obj("lat", lat, "lng", lng), "location_type", "APPROXIMATE"));
        return json(obj("results", arr(result), "status", "OK"));
    }

    // ---- helpers ----

    /** Whether normalized words name this site: its keywords or names, in either direction. */
    private static boolean matches(JsonObject site, String words) {
        if (site == null) return false;
        for (String f : new String[]{"keywords", "name_en", "keywords_tw", "name_tw"}) {
            String c = norm(str(site, f));
            if (c.isEmpty()) continue;
            if (within(c, words) || ((words.length() >= 3 || !ascii(words)) && within(words, c))) return true;
        }
        return false;
    }

    /** small occurs in big: as whole words for Latin text, anywhere for Chinese. */
    private static boolean within(String small, String big) {
        return ascii(small) ? (" " + big + " ").contains(" " + small + " ") : big.contains(small);
    }

    private static boolean ascii(String s) {
        return s.chars().allMatch(ch -> ch < 128);
    }

    private static String norm(String s) {
        String t = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return t.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    private static long mix(long x) {
        x ^= x >>> 33;
        x *= 0xff51afd7ed558ccdL;
        x ^= x >>> 33;
        x *= 0xc4ceb9fe1a85ec53L;
        return x ^ (x >>> 33);
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null) throw new IllegalArgumentException("missing parameter " + key);
        return v;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        Arrays.stream(items).forEach(a::add);
        return a;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), m);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), m);
        return m;
    }

    private static void parse(String s, Map<String, String> m) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(UTF_8));
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(UTF_8));
    }

    private static Reply page(String title, String... paragraphs) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1>");
        for (String p : paragraphs) h.append("<p>").append(esc(p)).append("</p>");
        return new Reply(200, "text/html; charset=utf-8", h.append("</body></html>").toString().getBytes(UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A picture of one solid colour, picked from the seed. */
    private static Reply jpeg(int w, int h, long seed) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        float hue = (mix(seed) & 0xFFFF) / 65536f, sat = 0.35f + (mix(seed + 1) & 0xFF) / 512f;
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), Color.HSBtoRGB(hue, sat, 0.85f) & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/jpeg", out.toByteArray());
    }
}
