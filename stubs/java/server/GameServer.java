package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;

/**
 * A stand-in for the game's server, which is not rebuilt here.
 * It serves the tables of a data file (JSON: {"app_v": ..., "tables": {name: [rows]}}) over HTTP POST:
 * "/0" gives the table versions, "/1" the ids and md5s of one table, "/2" rows by id.
 * The data file is read again on every request, so it can be changed while the server runs.
 */
public class GameServer {
    /** Table names, in the order of the version reply. */
    static final String[] TABLES = {"monster", "map", "equipment", "goods", "suit", "effect", "skill",
            "mission", "attr_convert", "plane_at", "appa", "environment", "vm", "body", "text", "sign",
            "color", "slot", "syn"};

    /** Binds 127.0.0.1:port (0 = any free port), starts and returns the server. */
    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> handle(ex, data));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/data.json");
        HttpServer server = start(port, data);
        System.out.println("GameServer on 127.0.0.1:" + server.getAddress().getPort() + ", data " + data);
    }

    static void handle(HttpExchange ex, File data) throws IOException {
        try (ex) {
            String type = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!type.matches("/[012]")) { ex.sendResponseHeaders(404, -1); return; }
            JsonElement reply;
            try {
                JsonObject file = JsonParser.parseString(Files.readString(data.toPath())).getAsJsonObject();
                reply = switch (type) {
                    case "/0" -> versions(file);
                    case "/1" -> idList(table(file, body.trim()));
                    default -> rows(file, JsonParser.parseString(body).getAsJsonObject());
                };
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
                return;
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        }
    }

    /** Message 0: {"app_v": ..., "<table>_v": md5 of "<id>:<md5>;" over the rows, ...}. */
    static JsonObject versions(JsonObject file) {
        JsonObject r = new JsonObject();
        r.add("app_v", file.get("app_v"));
        for (String t : TABLES) {
            StringBuilder sb = new StringBuilder();
            for (JsonElement row : table(file, t)) sb.append(idText(row)).append(':').append(md5(row)).append(';');
            r.addProperty(t + "_v", hex(sb.toString()));
        }
        return r;
    }

    /** Message 1: [[id, "md5"], ...] for every row of the table. */
    static JsonArray idList(JsonArray rows) {
        JsonArray r = new JsonArray();
        for (JsonElement row : rows) {
            JsonArray pair = new JsonArray();
            pair.add(row.getAsJsonObject().get("id"));
            pair.add(md5(row));
            r.add(pair);
        }
        return r;
    }

    /** Message 2: {table: ["<row JSON with md5>", ...]}; no ids, or only "" / "0", means all rows. */
    static JsonObject rows(JsonObject file, JsonObject ask) {
        JsonObject r = new JsonObject();
        for (String t : ask.keySet()) {
            Set<String> ids = new HashSet<>();
            for (JsonElement id : ask.getAsJsonArray(t)) ids.add(text(id));
            boolean all = Set.of("", "0").containsAll(ids);
            JsonArray list = new JsonArray();
            for (JsonElement row : table(file, t)) {
                if (!all && !ids.contains(idText(row))) continue;
                JsonObject o = plain(row);
                o.addProperty("md5", md5(row));
                list.add(o.toString());   // a string holding the JSON, not a nested object
            }
            r.add(t, list);
        }
        return r;
    }

    /** The rows of a table; an empty array when the file lacks it. */
    static JsonArray table(JsonObject file, String name) {
        JsonElement t = file.has("tables") ? file.getAsJsonObject("tables").get(name) : null;
        return t != null && t.isJsonArray() ? t.getAsJsonArray() : new JsonArray();
    }

    /** A copy of the row without any "md5" member. */
    static JsonObject plain(JsonElement row) {
        JsonObject o = row.getAsJsonObject().deepCopy();
        o.remove("md5");
        return o;
    }

    /** md5 of a row = md5 of its compact JSON text (without md5). */
    static String md5(JsonElement row) { return hex(plain(row).toString()); }

    static String idText(JsonElement row) { return text(row.getAsJsonObject().get("id")); }

    /** An id as text: numbers without trailing zeros (1.0 -> "1"), strings trimmed. */
    static String text(JsonElement id) {
        if (id == null || id.isJsonNull()) return "";
        if (id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber())
            return id.getAsBigDecimal().stripTrailingZeros().toPlainString();
        return id.getAsString().trim();
    }

    /** Lowercase hex MD5 of the UTF-8 bytes of s. */
    static String hex(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
