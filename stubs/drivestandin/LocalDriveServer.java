/*
 * Stand-in for the Google Drive server (Drive API v3), which is not rebuilt: a small HTTP server on
 * 127.0.0.1 that keeps files in memory and answers what the real Drive v3 client sends for the
 * app's backup and restore: files.create by resumable media upload, files.list in a space with a
 * `q` of one `field = 'value'` or `field != 'value'` term (most recently modified first, the order
 * the app asks with orderBy and Drive's own with none; files are never modified here, so newest
 * created first), files.get
 * (alt=media gives the content) and files.delete. The app's Drive client reaches it when its root
 * URL setting points here.
 */
package drivestandin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class LocalDriveServer {
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    private static final String DOWNLOAD = "/download/drive/v3/files";
    private static final Pattern QUERY = Pattern.compile("\\s*(\\w+)\\s*(!=|=)\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*");
    private static final Pattern RANGE = Pattern.compile("bytes (?:\\d+-(\\d+)|\\*)/(\\d+|\\*)");

    /** A Drive file: its metadata as JSON, its content kept beside it. */
    public static class DriveFile {
        public String kind = "drive#file";
        public String id;
        public String name;
        public String mimeType;
        public List<String> parents;
        public transient byte[] content;
    }

    /** An upload session: the metadata sent first and the bytes received so far. */
    private static class Upload {
        final DriveFile file;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        Upload(DriveFile file) { this.file = file; }
    }

    private final Gson gson = new Gson();
    private final Map<String, DriveFile> files = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private HttpServer server;
    private String rootUrl;

    /** Starts on a free port of 127.0.0.1 and returns the root URL, e.g. "http://127.0.0.1:PORT/". */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        rootUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return rootUrl;
    }

    public String getRootUrl() { return rootUrl; }

    public synchronized void stop() { server.stop(0); }

    /** The files kept now, in creation order. */
    public synchronized List<DriveFile> getFiles() { return new ArrayList<>(files.values()); }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) {
                sendError(exchange, 401, "Request is missing required authentication credential.");
                return;
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            if (method.equals("POST") && path.equals(UPLOAD) && "resumable".equals(params.get("uploadType"))) {
                startUpload(exchange);
            } else if (method.equals("PUT") && path.equals(UPLOAD) && uploads.containsKey(params.get("upload_id"))) {
                receiveChunk(exchange, params.get("upload_id"));
            } else if (method.equals("GET") && path.equals(FILES)) {
                list(exchange, params);
            } else if (fileId(path) != null && !files.containsKey(fileId(path))) {
                sendError(exchange, 404, "File not found: " + fileId(path) + ".");
            } else if (method.equals("GET") && fileId(path) != null) {
                DriveFile file = files.get(fileId(path));
                if ("media".equals(params.get("alt"))) send(exchange, 200, file.mimeType, file.content);
                else sendJson(exchange, 200, file);
            } else if (method.equals("DELETE") && fileId(path) != null) {
                files.remove(fileId(path));
                exchange.sendResponseHeaders(204, -1);
            } else {
                sendError(exchange, 404, "Not found: " + method + " " + path);
            }
        }
    }

    /** The id in "/drive/v3/files/ID", or in "/download/drive/v3/files/ID" where the client asks for alt=media. */
    private static String fileId(String path) {
        String rest = path.startsWith(DOWNLOAD) ? path.substring(DOWNLOAD.length() - FILES.length()) : path;
        return rest.startsWith(FILES + "/") ? rest.substring(FILES.length() + 1) : null;
    }

    /** The first request of a resumable upload: file metadata in, the session URL out (Location). */
    private void startUpload(HttpExchange exchange) throws IOException {
        DriveFile file = gson.fromJson(new String(readBody(exchange), StandardCharsets.UTF_8), DriveFile.class);
        if (file == null) file = new DriveFile();
        if (file.mimeType == null) file.mimeType = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
        String uploadId = UUID.randomUUID().toString();
        uploads.put(uploadId, new Upload(file));
        exchange.getResponseHeaders().add("Location", rootUrl + UPLOAD.substring(1) + "?uploadType=resumable&upload_id=" + uploadId);
        exchange.sendResponseHeaders(200, -1);
    }

    /**
     * One chunk, with Content-Range "bytes FIRST-LAST/TOTAL" ("*" as TOTAL while the length is not
     * known yet, "bytes * /TOTAL" for no bytes): 308 with the Range received until the total is met,
     * then the file is created and its metadata returned.
     */
    private void receiveChunk(HttpExchange exchange, String uploadId) throws IOException {
        Upload upload = uploads.get(uploadId);
        upload.received.write(readBody(exchange));
        Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range")));
        if (!range.matches()) {
            sendError(exchange, 400, "Bad Content-Range.");
        } else if (range.group(2).equals("*") || Long.parseLong(range.group(2)) > upload.received.size()) {
            if (upload.received.size() > 0) exchange.getResponseHeaders().add("Range", "bytes=0-" + (upload.received.size() - 1));
            exchange.sendResponseHeaders(308, -1);
        } else {
            uploads.remove(uploadId);
            DriveFile file = upload.file;
            file.id = UUID.randomUUID().toString().replace("-", "");
            file.content = upload.received.toByteArray();
            files.put(file.id, file);
            sendJson(exchange, 200, file);
        }
    }

    /** files.list: the files of the asked space (default "drive") that match the q term, if any, newest first. */
    private void list(HttpExchange exchange, Map<String, String> params) throws IOException {
        String space = params.getOrDefault("spaces", "drive");
        Matcher q = params.containsKey("q") ? QUERY.matcher(params.get("q")) : null;
        if (q != null && !q.matches()) {
            sendError(exchange, 400, "Invalid Value");
            return;
        }
        List<DriveFile> found = new ArrayList<>();
        for (DriveFile file : files.values()) {
            boolean inAppData = file.parents != null && file.parents.contains("appDataFolder");
            if (!space.equals(inAppData ? "appDataFolder" : "drive")) continue;
            if (q != null) {
                String field = q.group(1).equals("name") ? file.name : q.group(1).equals("mimeType") ? file.mimeType : null;
                String value = q.group(3).replaceAll("\\\\(.)", "$1");
                if (value.equals(field) != q.group(2).equals("=")) continue;
            }
            found.add(0, file);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("kind", "drive#fileList");
        result.put("incompleteSearch", false);
        result.put("files", found);
        sendJson(exchange, 200, result);
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        return in.readAllBytes();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void sendError(HttpExchange exchange, int code, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        sendJson(exchange, code, Map.of("error", error));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
