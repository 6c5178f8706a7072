// Stand-in for the Weibo open API v2 (https://api.weibo.com/2/...) and its OAuth2 token call:
// an in-memory HTTP server on 127.0.0.1, loaded from seed.json, for the Luna app's development and tests.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class WeiboApiServer {
    static { System.setProperty("java.awt.headless", "true"); }

    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).withZone(ZoneOffset.ofHours(8));
    private static final Pattern PIC = Pattern.compile("/pics/(thumbnail|bmiddle|large)/(\\w+)\\.(\\w+)");
    private static final Pattern AVATAR = Pattern.compile("/avatars/(50|180)/(\\d+)\\.png");

    static class User { long id, created; String screenName, name, description; }
    static class Item { long id, user, created; String text, source; }
    static class Status extends Item { long rt; List<String> pics = new ArrayList<>(); }
    static class Comment extends Item { long status, reply; }
    record Pic(byte[] bytes, String type, String ext) {}
    interface Route { Object run(long me, Map<String, String> p); }

    static class ApiError extends RuntimeException {
        final int http, code;
        ApiError(int http, int code, String msg) { super(msg); this.http = http; this.code = code; }
    }

    private static HttpServer server;
    private static String base;
    private static long nextId, picSeq;
    private static final Map<Long, User> users = new LinkedHashMap<>();
    private static final TreeMap<Long, Status> statuses = new TreeMap<>();
    private static final Map<Long, Status> gone = new HashMap<>();
    private static final TreeMap<Long, Comment> comments = new TreeMap<>();
    private static final Map<Long, LinkedHashMap<Long, Long>> favs = new HashMap<>();
    private static final Set<List<Long>> follows = new HashSet<>();
    private static final Map<String, Pic> pics = new HashMap<>();
    private static final Map<String, Route> routes = new HashMap<>();

    public static synchronized String start() {
        if (server != null) return base;
        try {
            int port = Integer.parseInt(System.getProperty("luna.api.port", "0"));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.createContext("/", WeiboApiServer::handle);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            load();
            server.start();
            return base;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void reset() { load(); }

    public static String tokenFor(String screenName) { return "token-" + uidOf(screenName); }

    public static synchronized long uidOf(String screenName) {
        if (users.isEmpty()) load();
        User u = byName(screenName);
        if (u == null) throw new IllegalArgumentException("no seeded account " + screenName);
        return u.id;
    }

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("luna.api.port", args[0]);
        System.out.println(start());
    }

    private static void load() {
        users.clear(); statuses.clear(); gone.clear(); comments.clear(); favs.clear(); follows.clear(); pics.clear();
        nextId = 4_600_000_000_000_001L;
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                WeiboApiServer.class.getResourceAsStream("/standin/seed.json"), UTF_8)).getAsJsonObject();
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("uid").getAsLong();
            u.screenName = o.get("screen_name").getAsString();
            u.name = o.get("name").getAsString();
            u.description = o.get("description").getAsString();
            u.created = now - o.get("days").getAsLong() * 86_400_000L;
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("follows"))
            follows.add(List.of(byName(e.getAsJsonArray().get(0).getAsString()).id, byName(e.getAsJsonArray().get(1).getAsString()).id));
        List<Status> ss = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("statuses")) {
            JsonObject o = e.getAsJsonObject();
            List<String> ps = new ArrayList<>();
            if (o.has("pics")) for (JsonElement pe : o.getAsJsonArray("pics")) {
                JsonObject po = pe.getAsJsonObject();
                String f = po.get("f").getAsString();
                ps.add(addPic(image(f, po.get("w").getAsInt(), po.get("h").getAsInt(), Color.decode(po.get("c").getAsString()), false),
                        "image/" + (f.equals("jpg") ? "jpeg" : f), f));
            }
            ss.add(post(byName(o.get("by").getAsString()).id, o.get("text").getAsString(), o.has("rt") ? ss.get(o.get("rt").getAsInt()).id : 0,
                    ps, o.has("src") ? o.get("src").getAsString() : "微博 weibo.com", now - o.get("ago").getAsLong() * 60_000L));
        }
        List<Comment> cs = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = comment(byName(o.get("by").getAsString()).id, ss.get(o.get("on").getAsInt()).id, o.get("text").getAsString(),
                    o.has("reply") ? cs.get(o.get("reply").getAsInt()).id : 0);
            c.created = now - o.get("ago").getAsLong() * 60_000L;
            c.source = src("微博 weibo.com");
            cs.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("favorites")) {
            JsonObject o = e.getAsJsonObject();
            favsOf(byName(o.get("by").getAsString()).id).put(ss.get(o.get("on").getAsInt()).id, now - o.get("ago").getAsLong() * 60_000L);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json;charset=UTF-8";
        int http = 200;
        byte[] out;
        try {
            Object r;
            synchronized (WeiboApiServer.class) { r = route(ex, path); }
            if (r instanceof Pic pic) { out = pic.bytes(); type = pic.type(); }
            else out = r.toString().getBytes(UTF_8);
        } catch (RuntimeException e) {
            ApiError a = e instanceof ApiError ae ? ae : new ApiError(500, 10001, "system error: " + e);
            JsonObject o = new JsonObject();
            o.addProperty("error", a.getMessage());
            o.addProperty("error_code", a.code);
            o.addProperty("request", path);
            http = a.http;
            out = o.toString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Object route(HttpExchange ex, String path) {
        Map<String, String> p = params(ex);
        boolean get = ex.getRequestMethod().equals("GET");
        Matcher m;
        // Thumbnail, bmiddle and large URLs of one picture all return the same stored bytes,
        // whereas the public API serves a different resolution for each size.
        if (get && (m = PIC.matcher(path)).matches()) {
            Pic pic = pics.get(m.group(2));
            if (pic == null || !pic.ext().equals(m.group(3))) throw notFound();
            return pic;
        }
        // Any numeric uid gets an avatar drawn here as a filled circle in a colour computed from
        // the uid, while the public service serves the image the user uploaded.
        if (get && (m = AVATAR.matcher(path)).matches()) {
            long uid = Long.parseLong(m.group(2));
            int size = Integer.parseInt(m.group(1));
            return new Pic(image("png", size, size, Color.getHSBColor(uid * 67 % 360 / 360f, 0.55f, 0.85f), true), "image/png", "png");
        }
        // The public OAuth2 token call exchanges an authorization code together with the app
        // secret; this one needs only an account param, matched by screen name or by uid, and
        // never checks client_id, redirect_uri or scope.
        if (!get && path.equals("/oauth2/access_token")) {
            String account = p.getOrDefault("account", "");
            User u = users.values().stream().filter(x -> x.screenName.equals(account) || String.valueOf(x.id).equals(account))
                    .findFirst().orElseThrow(() -> new ApiError(400, 21324, "unknown account: " + account));
            JsonObject o = new JsonObject();
            // The token is built from the uid alone, so it is the same on every sign-in and is
            // never stored, unlike the opaque tokens the public service issues.
            o.addProperty("access_token", "token-" + u.id);
            o.addProperty("uid", String.valueOf(u.id));
            o.addProperty("expires_in", 157679999);
            o.addProperty("remind_in", 157679999);
            return o;
        }
        Route r = routes.get(ex.getRequestMethod() + " " + path);
        if (r == null) throw notFound();
        String token = p.get("access_token");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (token == null && auth != null && auth.startsWith("OAuth2 ")) token = auth.substring(7).trim();
        // Tokens never expire and requests are not rate limited here, unlike the public API; a
        // token is recognised only by rebuilding it from each seeded uid and comparing.
        for (User u : users.values()) if (("token-" + u.id).equals(token)) return r.run(u.id, p);
        throw new ApiError(403, 21332, "invalid_access_token");
    }

    private static Map<String, String> params(HttpExchange ex) {
        Map<String, String> p = new HashMap<>();
        byte[] body;
        try { body = ex.getRequestBody().readAllBytes(); } catch (IOException e) { throw new UncheckedIOException(e); }
        String ct = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (ct.startsWith("multipart/form-data") && b.find()) {
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (h < 0 || !n.find()) continue;
                String head = part.substring(0, h), val = part.substring(h + 4);
                if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
                if (head.contains("filename=")) {
                    Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\s;]+)").matcher(head);
                    p.put(n.group(1) + ";type", t.find() ? t.group(1).toLowerCase(Locale.ROOT) : "");
                    p.put(n.group(1), val);
                } else p.put(n.group(1), new String(val.getBytes(ISO_8859_1), UTF_8));
            }
        } else form(new String(body, UTF_8), p);
        form(ex.getRequestURI().getRawQuery(), p);
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.putIfAbsent(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    static {
        routes.put("GET /statuses/home_timeline.json", (me, p) ->
                statusPage("statuses", s -> s.user == me || follows(me, s.user), p, me));
        routes.put("GET /statuses/mentions.json", (me, p) ->
                statusPage("statuses", s -> s.text.contains("@" + users.get(me).screenName), p, me));
        routes.put("GET /statuses/user_timeline.json", (me, p) -> {
            long uid = p.containsKey("uid") || p.containsKey("screen_name") ? user(p).id : me;
            return statusPage("statuses", s -> s.user == uid, p, me);
        });
        routes.put("GET /statuses/repost_timeline.json", (me, p) -> {
            long id = status(p, "id").id;
            return statusPage("reposts", s -> s.rt == id, p, me);
        });
        routes.put("GET /comments/timeline.json", (me, p) -> page("comments",
                comments.values().stream().filter(c -> c.user == me || statuses.get(c.status).user == me).toList(),
                p, c -> commentJson((Comment) c, me, false)));
        routes.put("GET /comments/show.json", (me, p) -> {
            long id = status(p, "id").id;
            return page("comments", comments.values().stream().filter(c -> c.status == id).toList(), p, c -> commentJson((Comment) c, me, false));
        });
        routes.put("GET /favorites.json", (me, p) -> {
            List<Map.Entry<Long, Long>> all = new ArrayList<>(favsOf(me).entrySet());
            Collections.reverse(all);
            long count = num(p, "count", 20), page = Math.max(1, num(p, "page", 1));
            JsonArray a = new JsonArray();
            all.stream().skip((page - 1) * count).limit(count).forEach(e -> a.add(favJson(statuses.get(e.getKey()), e.getValue(), me)));
            JsonObject o = new JsonObject();
            o.add("favorites", a);
            o.addProperty("total_number", all.size());
            return o;
        });
        routes.put("GET /users/show.json", (me, p) -> userJson(user(p), me));
        routes.put("GET /search/suggestions/at_users.json", (me, p) -> {
            String q = p.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
            JsonArray a = new JsonArray();
            if (!q.isEmpty()) users.values().stream()
                    .filter(u -> u.screenName.toLowerCase(Locale.ROOT).contains(q) || u.name.toLowerCase(Locale.ROOT).contains(q))
                    .limit(num(p, "count", 10)).forEach(u -> {
                        JsonObject o = new JsonObject();
                        o.addProperty("uid", u.id);
                        o.addProperty("nickname", u.screenName);
                        o.addProperty("remark", "");
                        a.add(o);
                    });
            return a;
        });
        // Only status is read; the optional params the public update call accepts, such as visible
        // or lat and long, are ignored.
        routes.put("POST /statuses/update.json", (me, p) ->
                statusJson(post(me, text(p.get("status"), "status"), 0, List.of(), "Luna", System.currentTimeMillis()), me));
        routes.put("POST /statuses/upload.json", (me, p) -> {
            String text = text(p.get("status"), "status"), raw = p.get("pic"), ct = p.getOrDefault("pic;type", "");
            if (raw == null || raw.isEmpty()) throw bad("pic");
            String type = ct.startsWith("image/") ? ct : raw.startsWith("GIF8") ? "image/gif" : raw.startsWith("\u0089PNG") ? "image/png" : "image/jpeg";
            String id = addPic(raw.getBytes(ISO_8859_1), type, type.contains("gif") ? "gif" : type.contains("png") ? "png" : "jpg");
            return statusJson(post(me, text, 0, List.of(id), "Luna", System.currentTimeMillis()), me);
        });
        routes.put("POST /statuses/repost.json", (me, p) -> {
            Status target = status(p, "id"), root = target.rt == 0 ? target : statuses.get(target.rt);
            if (root == null) throw new ApiError(400, 20101, "target weibo does not exist");
            String given = p.getOrDefault("status", "").trim(), text = text(given.isEmpty() ? "转发微博" : given, "status");
            Status s = post(me, text, root.id, List.of(), "Luna", System.currentTimeMillis());
            long mode = num(p, "is_comment", 0);
            if (mode % 2 == 1) comment(me, target.id, text, 0);
            if (mode == 2 || mode == 3 && root != target) comment(me, root.id, text, 0);
            return statusJson(s, me);
        });
        routes.put("POST /statuses/destroy.json", (me, p) -> {
            Status s = status(p, "id");
            if (s.user != me) throw new ApiError(400, 20112, "not your own weibo");
            JsonObject o = statusJson(s, me);
            statuses.remove(s.id);
            gone.put(s.id, s);
            comments.values().removeIf(c -> c.status == s.id);
            favs.values().forEach(f -> f.remove(s.id));
            return o;
        });
        routes.put("POST /comments/create.json", (me, p) -> {
            Status s = status(p, "id");
            String text = text(p.get("comment"), "comment");
            Comment c = comment(me, s.id, text, 0);
            if ("1".equals(p.get("comment_ori")) && statuses.containsKey(s.rt)) comment(me, s.rt, text, 0);
            return commentJson(c, me, false);
        });
        routes.put("POST /comments/reply.json", (me, p) -> {
            Comment r = comments.get(num(p, "cid", 0));
            if (r == null) throw new ApiError(400, 20101, "target comment does not exist");
            Status s = status(p, "id");
            String text = text(p.get("comment"), "comment");
            Comment c = comment(me, s.id, text, r.id);
            if ("1".equals(p.get("comment_ori")) && statuses.containsKey(s.rt)) comment(me, s.rt, text, 0);
            return commentJson(c, me, false);
        });
        routes.put("POST /comments/destroy.json", (me, p) -> {
            Comment c = comments.get(num(p, "cid", 0));
            if (c == null) throw new ApiError(400, 20101, "target comment does not exist");
            if (c.user != me && statuses.get(c.status).user != me) throw new ApiError(400, 20102, "not your own comment");
            JsonObject o = commentJson(c, me, false);
            comments.remove(c.id);
            return o;
        });
        routes.put("POST /friendships/create.json", (me, p) -> {
            User u = user(p);
            if (u.id == me) throw bad("uid");
            if (!follows.add(List.of(me, u.id))) throw new ApiError(400, 20506, "already followed");
            return userJson(u, me);
        });
        routes.put("POST /friendships/destroy.json", (me, p) -> {
            User u = user(p);
            if (!follows.remove(List.of(me, u.id))) throw new ApiError(400, 20522, "not followed");
            return userJson(u, me);
        });
        routes.put("POST /favorites/create.json", (me, p) -> {
            Status s = status(p, "id");
            if (favsOf(me).containsKey(s.id)) throw new ApiError(400, 20704, "this status has been favorited");
            long t = System.currentTimeMillis();
            favsOf(me).put(s.id, t);
            return favJson(s, t, me);
        });
        routes.put("POST /favorites/destroy.json", (me, p) -> {
            Status s = status(p, "id");
            Long t = favsOf(me).remove(s.id);
            if (t == null) throw new ApiError(400, 20705, "not your favorite status");
            return favJson(s, t, me);
        });
    }

    private static Status post(long user, String text, long rt, List<String> picIds, String source, long created) {
        Status s = new Status();
        s.id = nextId++; s.user = user; s.text = text; s.rt = rt; s.pics.addAll(picIds); s.created = created;
        s.source = src(source);
        statuses.put(s.id, s);
        return s;
    }

    private static Comment comment(long user, long status, String text, long reply) {
        Comment c = new Comment();
        c.id = nextId++; c.user = user; c.status = status; c.text = text; c.reply = reply;
        c.created = System.currentTimeMillis();
        c.source = src("Luna");
        comments.put(c.id, c);
        return c;
    }

    private static String addPic(byte[] bytes, String type, String ext) {
        String id = "p" + ++picSeq;
        pics.put(id, new Pic(bytes, type, ext));
        return id;
    }

    private static byte[] image(String format, int w, int h, Color color, boolean circle) {
        BufferedImage img = new BufferedImage(w, h, circle ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (circle) g.fillOval(0, 0, w, h); else g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, format, out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }

    private static User byName(String screenName) {
        return users.values().stream().filter(u -> u.screenName.equals(screenName)).findFirst().orElse(null);
    }

    private static boolean follows(long a, long b) { return follows.contains(List.of(a, b)); }

    private static LinkedHashMap<Long, Long> favsOf(long user) { return favs.computeIfAbsent(user, k -> new LinkedHashMap<>()); }

    private static ApiError notFound() { return new ApiError(404, 10020, "request api not found"); }

    private static ApiError bad(String param) { return new ApiError(400, 10008, "param error: " + param); }

    private static long num(Map<String, String> p, String key, long def) {
        String v = p.get(key);
        if (v == null || v.isBlank()) return def;
        try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) { throw bad(key); }
    }

    private static String text(String t, String key) {
        if (t == null || t.isBlank() || t.codePointCount(0, t.length()) > 140) throw bad(key);
        return t;
    }

    private static Status status(Map<String, String> p, String key) {
        Status s = statuses.get(num(p, key, 0));
        if (s == null) throw new ApiError(400, 20101, "target weibo does not exist");
        return s;
    }

    private static User user(Map<String, String> p) {
        User u;
        if (p.containsKey("uid")) u = users.get(num(p, "uid", 0));
        else if (p.containsKey("screen_name")) u = byName(p.get("screen_name"));
        else throw bad("uid or screen_name");
        if (u == null) throw new ApiError(400, 20003, "user does not exist");
        return u;
    }

    private static String src(String app) { return "<a href=\"http://weibo.com/\" rel=\"nofollow\">" + app + "</a>"; }

    private static String time(long millis) { return TIME.format(Instant.ofEpochMilli(millis)); }

    private static String picUrl(String size, String id) { return base + "/pics/" + size + "/" + id + "." + pics.get(id).ext(); }

    private static JsonObject statusPage(String key, java.util.function.Predicate<Status> f, Map<String, String> p, long me) {
        return page(key, statuses.values().stream().filter(f).toList(), p, s -> statusJson((Status) s, me));
    }

    private static JsonObject page(String key, List<? extends Item> all, Map<String, String> p, Function<Item, JsonObject> json) {
        // In these timeline and comment pages only max_id, since_id and count steer the result:
        // the page, feature and trim_user params that the public timelines accept are ignored, and
        // count has no upper cap here, while the public API allows at most 100.
        long max = num(p, "max_id", 0), since = num(p, "since_id", 0), count = num(p, "count", 20);
        List<Item> hits = new ArrayList<>();
        for (Item i : all) if ((max <= 0 || i.id <= max) && i.id > since) hits.add(0, i);
        List<Item> pg = hits.subList(0, (int) Math.min(count, hits.size()));
        JsonArray a = new JsonArray();
        pg.forEach(i -> a.add(json.apply(i)));
        JsonObject o = new JsonObject();
        o.add(key, a);
        o.addProperty("total_number", all.size());
        o.addProperty("previous_cursor", 0);
        o.addProperty("next_cursor", hits.size() > pg.size() ? pg.get(pg.size() - 1).id : 0);
        return o;
    }

    private static JsonObject item(Item i) {
        JsonObject o = new JsonObject();
        o.addProperty("created_at", time(i.created));
        o.addProperty("id", i.id);
        o.addProperty("idstr", String.valueOf(i.id));
        o.addProperty("mid", String.valueOf(i.id));
        o.addProperty("text", i.text);
        o.addProperty("source", i.source);
        return o;
    }

    private static JsonObject userJson(User u, long me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("idstr", String.valueOf(u.id));
        o.addProperty("screen_name", u.screenName);
        o.addProperty("name", u.name);
        o.addProperty("description", u.description);
        o.addProperty("profile_image_url", base + "/avatars/50/" + u.id + ".png");
        o.addProperty("avatar_large", base + "/avatars/180/" + u.id + ".png");
        o.addProperty("followers_count", follows.stream().filter(f -> f.get(1) == u.id).count());
        o.addProperty("friends_count", follows.stream().filter(f -> f.get(0) == u.id).count());
        o.addProperty("statuses_count", statuses.values().stream().filter(s -> s.user == u.id).count());
        o.addProperty("favourites_count", favsOf(u.id).size());
        o.addProperty("following", follows(me, u.id));
        o.addProperty("follow_me", follows(u.id, me));
        o.addProperty("created_at", time(u.created));
        return o;
    }

    private static JsonObject statusJson(Status s, long me) {
        JsonObject o = item(s);
        o.addProperty("favorited", favsOf(me).containsKey(s.id));
        o.add("user", userJson(users.get(s.user), me));
        if (s.rt != 0 && statuses.containsKey(s.rt)) o.add("retweeted_status", statusJson(statuses.get(s.rt), me));
        else if (s.rt != 0) {
            JsonObject d = new JsonObject();
            d.addProperty("id", s.rt);
            d.addProperty("idstr", String.valueOf(s.rt));
            d.addProperty("created_at", time(gone.get(s.rt).created));
            d.addProperty("text", "此微博已被作者删除。");
            d.addProperty("deleted", "1");
            o.add("retweeted_status", d);
        }
        o.addProperty("reposts_count", statuses.values().stream().filter(x -> x.rt == s.id).count());
        o.addProperty("comments_count", comments.values().stream().filter(c -> c.status == s.id).count());
        // Attitudes are not modelled, so this count is always 0, whereas the public API reports
        // the real number of likes.
        o.addProperty("attitudes_count", 0);
        JsonArray a = new JsonArray();
        for (String id : s.pics) {
            JsonObject t = new JsonObject();
            t.addProperty("thumbnail_pic", picUrl("thumbnail", id));
            a.add(t);
        }
        o.add("pic_urls", a);
        if (!s.pics.isEmpty()) {
            o.addProperty("thumbnail_pic", picUrl("thumbnail", s.pics.get(0)));
            o.addProperty("bmiddle_pic", picUrl("bmiddle", s.pics.get(0)));
            o.addProperty("original_pic", picUrl("large", s.pics.get(0)));
        }
        return o;
    }

    private static JsonObject commentJson(Comment c, long me, boolean nested) {
        JsonObject o = item(c);
        o.add("user", userJson(users.get(c.user), me));
        if (!nested) {
            o.add("status", statusJson(statuses.get(c.status), me));
            if (comments.containsKey(c.reply)) o.add("reply_comment", commentJson(comments.get(c.reply), me, true));
        }
        return o;
    }

    private static JsonObject favJson(Status s, long time, long me) {
        JsonObject o = new JsonObject();
        o.add("status", statusJson(s, me));
        o.addProperty("favorited_time", time(time));
        // tags is always an empty array, while the public favorites calls return the tags the user
        // put on the favorite.
        o.add("tags", new JsonArray());
        return o;
    }
}
