// Stand-in for the app's server: the /Yunk/... calls the app makes at UrlUtils.HOST (version check,
// photo and ID-card upload, and the work-circle share list, comments, praise and new shares), plus
// GET of the files it stores or serves. JDK only, bound to 127.0.0.1, state in memory.
// Run: java stubs/server/YunkServer.java <port> [--version-code N --version-name X --notes T --apk path]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The app's server, answering the form and multipart bodies the app sends with JSON. */
public class YunkServer {
    /** The latest release the version check offers: its code, name, notes and apk file. */
    public record Release(int code, String name, String notes, File apk) {
    }

    /** A JSON text written into an answer as it is. */
    private record Raw(String json) {
    }

    private static final String FILES = "/Yunk/files/";
    private static final String IOS = "/Yunk/MobileInterface/ios.mb?";
    private static final String[] EXTRA_FIELDS = {"remindUserId", "remindUserName", "deptOrgName",
            "mobileType", "shareAddr", "userImg"};

    private static class Comment {
        String userId, text, replyUserId, date;
    }

    private static class Share {
        String id, userId, content, photos, link, date;
        final Map<String, String> extra = new HashMap<>();
        final List<String> praisers = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
    }

    private final HttpServer mServer;
    private final Release mRelease;
    /** Stored files by the name they are served under. */
    private final Map<String, byte[]> mFiles = new HashMap<>();
    /** Shares, newest first. */
    private final List<Share> mShares = new ArrayList<>();
    private int mNextFile = 1;
    private int mNextShare = 1;

    /** Starts the server on 127.0.0.1:port (0 picks a free port); release may be null (no update). */
    public static YunkServer start(int port, Release release) throws IOException {
        return new YunkServer(port, release);
    }

    public YunkServer(int port, Release release) throws IOException {
        mRelease = release;
        if (release != null) {
            mFiles.put(release.apk().getName(), Files.readAllBytes(release.apk().toPath()));
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** The address to type into the app's host field. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith(FILES)) {
                String name = path.substring(FILES.length());
                byte[] file = mFiles.get(name);
                String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : URLConnection.guessContentTypeFromName(name);
                send(ex, file == null ? 404 : 200, type == null ? "application/octet-stream" : type,
                        file == null ? new byte[0] : file);
                return;
            }
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readBody(ex, fields, files);
            String answer = !"POST".equals(ex.getRequestMethod()) ? null
                    : answer(path + "?" + parseForm(query == null ? "" : query).get("method"), fields, files);
            send(ex, answer == null ? 404 : 200, "application/json; charset=UTF-8",
                    String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON answer to one call ("path?method"), or null for an unknown call. */
    private String answer(String call, Map<String, String> f, Map<String, byte[]> files) {
        return switch (call) {
            case "/Yunk/AppVersionInf.mob?checkNewVersion" -> checkNewVersion(f);
            case "/Yunk/PtFjk.mob?upload" -> upload(f, files);
            case "/Yunk/YhCustPersonInfo.mob?paseImage" -> paseImage(f, files);
            case IOS + "getOwShareListV1ForAndroid" -> withParams(f, this::list);
            case IOS + "shareComments" -> withParams(f, this::comment);
            case IOS + "updatePraise" -> withParams(f, this::praise);
            case IOS + "photosToShareV1" -> withParams(f, this::share);
            default -> null;
        };
    }

    /** Runs call on the `params` field's JSON object. */
    private static String withParams(Map<String, String> f, Function<Map<String, String>, String> call) {
        Map<String, String> p = parseJson(f.get("params"));
        return p == null ? fail("params is not a JSON object") : call.apply(p);
    }

    private String checkNewVersion(Map<String, String> f) {
        if (empty(f.get("productCode"))) {
            return fail("productCode missing");
        }
        int versionNo;
        try {
            versionNo = Integer.parseInt(f.get("versionNo").trim());
        } catch (RuntimeException e) {
            return fail("versionNo missing or not a number");
        }
        if (mRelease == null || versionNo >= mRelease.code()) {
            return obj("state", "1", "meg", "0", "result", null);
        }
        File apk = mRelease.apk();
        return obj("state", "1", "meg", "1", "result", new Raw(obj("crrentVersionName", mRelease.name(),
                "apkSize", String.valueOf(mFiles.get(apk.getName()).length),
                "updateTime", format(new Date(apk.lastModified())), "updateContent", mRelease.notes(),
                "downloadUrl", FILES + apk.getName())));
    }

    private String upload(Map<String, String> f, Map<String, byte[]> files) {
        byte[] file = files.get("fj_file");
        if (file == null) {
            return fail("fj_file missing");
        }
        String given = fileName(f);
        String name = (mNextFile++) + "-" + (empty(given) ? "file" : given.replaceAll("[^A-Za-z0-9._-]", "_"));
        mFiles.put(name, file);
        return obj("state", "1", "meg", "", "herfUrl", FILES + name);
    }

    /**
     * No ID-card reading can be had here: the name is the uploaded fileName without its extension;
     * nothing sent tells sex or age, so both are 0.
     */
    private String paseImage(Map<String, String> f, Map<String, byte[]> files) {
        if (files.get("fj_file") == null) {
            return fail("fj_file missing");
        }
        String given = fileName(f);
        String name = given == null ? "" : given.contains(".") ? given.substring(0, given.lastIndexOf('.')) : given;
        return obj("state", "1", "meg", "", "result", obj("name", name, "sex", 0, "age", 0));
    }

    /** The shares newest first, page (from 1) of pageSize; type and typeId are not filtered on. */
    private String list(Map<String, String> p) {
        int page, size;
        try {
            page = Integer.parseInt(p.get("page").trim());
            size = Integer.parseInt(p.get("pageSize").trim());
        } catch (RuntimeException e) {
            return fail("page or pageSize missing or not a number");
        }
        if (page < 1 || size < 1) {
            return fail("page and pageSize must be positive");
        }
        String userId = p.get("userId");
        StringBuilder arr = new StringBuilder("[");
        for (int i = (page - 1) * size; i < Math.min(page * size, mShares.size()); i++) {
            Share s = mShares.get(i);
            StringBuilder comments = new StringBuilder("[");
            for (Comment c : s.comments) {
                comments.append(comments.length() > 1 ? "," : "").append(obj("shareId", s.id,
                        "commentUserId", c.userId, "commentUserName", c.userId,
                        "replyUserId", c.replyUserId, "replyUserName", c.replyUserId,
                        "shareComment", c.text, "commentDate", c.date));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("shareId", s.id);
            m.put("shareUserName", s.userId);
            m.put("shareDate", s.date);
            m.put("shareContent", s.content);
            m.put("shareContentType", empty(s.link) ? "0" : "1");
            m.put("shareLink", s.link);
            // Stored photos are listed as full urls, as the list's image loader needs them.
            m.put("photoImage", s.photos.replaceAll("(^|,)(/)", "$1" + url() + "$2"));
            for (String k : EXTRA_FIELDS) {
                m.put(k, s.extra.getOrDefault(k, ""));
            }
            m.put("praiseUsers", String.join("、", s.praisers));
            m.put("isPraise", s.praisers.contains(userId) ? 2 : 1);
            m.put("shareComments", new Raw(comments.append("]").toString()));
            arr.append(arr.length() > 1 ? "," : "").append(obj(m));
        }
        return obj("state", "1", "meg", "", "result", new Raw(arr.append("]").toString()));
    }

    /** Adds a comment, a reply when replyUserId is set; a user's name is its id. */
    private String comment(Map<String, String> p) {
        Share s = find(p.get("shareId"));
        String userId = p.get("userId"), text = p.get("shareComment"), reply = p.get("replyUserId");
        if (s == null || empty(userId) || empty(text)) {
            return fail("unknown share, or userId or shareComment missing");
        }
        Comment c = new Comment();
        c.userId = userId;
        c.text = text;
        c.replyUserId = empty(reply) || "null".equals(reply) ? "" : reply;
        c.date = format(new Date());
        s.comments.add(c);
        return obj("state", "1", "meg", "", "result", obj("commentUserId", userId, "commentUserName", userId));
    }

    private String praise(Map<String, String> p) {
        Share s = find(p.get("shareId"));
        String userId = p.get("userId");
        if (s == null || empty(userId) || s.praisers.contains(userId)) {
            return fail("unknown share, userId missing, or praised already");
        }
        s.praisers.add(userId);
        return obj("state", "1", "meg", "");
    }

    /** Adds a share; shareLink makes it a link share; the row fields in EXTRA_FIELDS are kept if sent. */
    private String share(Map<String, String> p) {
        Share s = new Share();
        s.userId = p.get("userId");
        s.content = Objects.toString(p.get("shareContent"), "");
        s.photos = Objects.toString(p.get("photoImage"), "");
        s.link = Objects.toString(p.get("shareLink"), "");
        if (empty(s.userId) || (empty(s.content) && empty(s.photos) && empty(s.link))) {
            return fail("userId missing or nothing to share");
        }
        for (String k : EXTRA_FIELDS) {
            if (p.get(k) != null) {
                s.extra.put(k, p.get(k));
            }
        }
        s.id = String.valueOf(mNextShare++);
        s.date = format(new Date());
        mShares.add(0, s);
        return obj("state", "1", "meg", "", "result", s.id);
    }

    /** The fileName field, else the fj_file part's own filename. */
    private static String fileName(Map<String, String> f) {
        return empty(f.get("fileName")) ? f.get("fj_file.filename") : f.get("fileName");
    }

    private Share find(String id) {
        return mShares.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
    }

    // ---- bodies ----

    /** Reads a url-encoded form or a multipart body; a file part goes to files, its filename to fields as name.filename. */
    private static void readBody(HttpExchange ex, Map<String, String> fields, Map<String, byte[]> files)
            throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || b < 0) {
            fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            return;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || head < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = utf8(part.substring(0, head));
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = param(headers, "name"), filename = param(headers, "filename");
            if (name == null) {
                continue;
            }
            if (filename != null) {
                files.put(name, content);
                fields.put(name + ".filename", filename);
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /** A quoted parameter (name="...") of a Content-Disposition header. */
    private static String param(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            if (!pair.isEmpty()) {
                int i = pair.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    // ---- JSON ----

    private static final Pattern MEMBER = Pattern.compile(
            "\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))\\s*([,}])");

    /** A flat JSON object's members as text (null for null); null when s is not such an object. */
    static Map<String, String> parseJson(String s) {
        String t = s == null ? "" : s.trim();
        if (!t.startsWith("{") || !t.endsWith("}")) {
            return null;
        }
        Map<String, String> m = new HashMap<>();
        Matcher x = MEMBER.matcher(t);
        int at = 1;
        if (t.substring(1).trim().equals("}")) {
            return m;
        }
        while (x.find(at) && x.start() == at) {
            m.put(unescape(x.group(1)), x.group(2) != null ? unescape(x.group(2))
                    : "null".equals(x.group(3)) ? null : x.group(3));
            at = x.end();
            if (x.group(4).equals("}")) {
                return at == t.length() ? m : null;
            }
        }
        return null;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && s.charAt(++i) == 'u') {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                int k = c == '\\' ? "bfnrt".indexOf(s.charAt(i)) : -1;
                sb.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : s.charAt(i));
            }
        }
        return sb.toString();
    }

    /** A JSON object from name, value pairs: String quoted, Number as is, Raw as its text, null as null. */
    private static String obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return obj(m);
    }

    private static String obj(Map<String, Object> m) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : m.entrySet()) {
            Object v = e.getValue();
            sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(':')
                    .append(v == null ? "null" : v instanceof Raw ? ((Raw) v).json()
                            : v instanceof Number ? v.toString() : quote(v.toString()));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String fail(String why) {
        return obj("state", "0", "meg", why);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves until killed; without --apk a small temp file stands as the release apk. */
    public static void main(String[] args) throws IOException {
        int code = 2;
        String name = "2.0", notes = "", apk = null;
        for (int i = 1; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--version-code" -> code = Integer.parseInt(args[i + 1]);
                case "--version-name" -> name = args[i + 1];
                case "--notes" -> notes = args[i + 1];
                case "--apk" -> apk = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        File file = apk != null ? new File(apk) : File.createTempFile("release-", ".apk");
        if (apk == null) {
            file.deleteOnExit();
            Files.writeString(file.toPath(), "release " + name + " (" + code + ")\n");
        }
        YunkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, new Release(code, name, notes, file));
        System.out.println("YunkServer serving at " + server.url());
    }
}
