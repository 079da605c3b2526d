// Part of the stand-in server for the app's backend; tests and the start command run it on 127.0.0.1.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One API request as a handler sees it: parameters, body, uploaded files and the caller. */
public class Call {

    /** A multipart file part. */
    public static class Part {
        public final String filename;
        public final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    public final String method;
    /** Path relative to /api/, e.g. "user/product/12". */
    public final String path;
    final Map<String, String> pathParams = new HashMap<>();
    private final Map<String, String> query = new HashMap<>();
    private final Map<String, String> form = new HashMap<>();
    private final Map<String, Part> files = new HashMap<>();
    private final JsonObject body;
    private final Headers headers;
    private final StubServer server;

    /**
     * Reads the query string, then the whole request body once, and lets the Content-Type pick one
     * parser: url-encoded fields go to form, multipart parts to form and files, and anything else
     * is read as JSON. A JSON body that is not an object, such as an array, leaves body as {}.
     * Malformed JSON makes Gson throw from here, so the Call is never built.
     */
    Call(StubServer server, HttpExchange ex, String path) throws IOException {
        this.server = server;
        this.method = ex.getRequestMethod();
        this.path = path;
        this.headers = ex.getRequestHeaders();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
        byte[] raw = ex.getRequestBody().readAllBytes();
        // A missing Content-Type becomes "" so the startsWith checks still work, and a non-empty
        // body then falls through to the JSON branch.
        String type = headers.getFirst("Content-Type") == null ? "" : headers.getFirst("Content-Type");
        JsonObject json = new JsonObject();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(raw, StandardCharsets.UTF_8), form);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(raw, type);
        } else if (raw.length > 0) {
            JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                json = e.getAsJsonObject();
            }
        }
        this.body = json;
    }

    public StubServer server() {
        return server;
    }

    public State state() {
        return server.state();
    }

    /** A {name} segment of the route pattern. */
    public String path(String name) {
        return pathParams.get(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    public int queryInt(String name, int def) {
        String v = query.get(name);
        // An absent or empty parameter gives def; text that is not a number throws
        // NumberFormatException out of the handler.
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    /** A url-encoded form field, or a non-file multipart field. */
    public String form(String name) {
        return form.get(name);
    }

    /** The JSON body ({} when there is none). */
    public JsonObject body() {
        return body;
    }

    /** A JSON body field as a string; null when absent. */
    public String body(String name) {
        JsonElement e = body.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        // A primitive gives its plain text, so the number 5 becomes "5"; an object or array gives
        // its JSON text.
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public Part file(String name) {
        return files.get(name);
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The x-auth-token header; null when missing or "0" (logged out). */
    public String token() {
        String t = header("x-auth-token");
        // The value "0" counts as logged out, as do missing and empty headers, so userByToken is
        // then asked about null.
        return t == null || t.isEmpty() || t.equals("0") ? null : t;
    }

    public State.User userOrNull() {
        return state().userByToken(token());
    }

    /**
     * The logged-in user; throws code 11401 when the token is unknown, 12014/12015 when the
     * account is frozen or being deregistered.
     */
    public State.User user() {
        State.User u = userOrNull();
        if (u == null) {
            throw new ApiException(ApiException.TOKEN_EXPIRE, "登录已失效，请重新登录");
        }
        u.checkActive();
        return u;
    }

    /** The slice of all chosen by the query's offset and limit (default 0 and 10). */
    public <T> List<T> page(List<T> all) {
        // Both bounds are clamped, so bad paging never throws. With 25 items, offset 20 and limit
        // 10, from is 20 and count is min(10, 5) = 5, giving items 20 to 24. An offset of 30 gives
        // from 25, count 0 and an empty list. The subList view is copied so the result does not
        // stay tied to all.
        int from = Math.min(Math.max(0, queryInt("offset", 0)), all.size());
        int count = Math.min(Math.max(0, queryInt("limit", 10)), all.size() - from);
        return new ArrayList<>(all.subList(from, from + count));
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        // A pair without '=' becomes a key with an empty value, and a repeated key keeps its last
        // value. URLDecoder also turns '+' into a space.
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] raw, String type) {
        // The boundary may be quoted, and it ends at a quote or a semicolon; without one, no parts
        // are read.
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) {
            return;
        }
        // Every delimiter is CRLF, "--" and the boundary. The body's first boundary has no CRLF in
        // front, so two bytes are put before the data to let it match the same pattern. ISO-8859-1
        // maps each char to exactly one byte.
        byte[] delim = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[raw.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(raw, 0, data, 2, raw.length);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(data, delim, 0);
        // Each delimiter is followed by CRLF and a part, or by "--" after the last part.
        while (at >= 0 && at + delim.length + 2 <= data.length && data[at + delim.length] != '-') {
            // Skips the delimiter and the CRLF after it, so start is where the part's headers
            // begin.
            int start = at + delim.length + 2;
            int contentAt = indexOf(data, headEnd, start);
            // Content runs from after the blank line to the next delimiter. Because the CRLF
            // before a boundary belongs to the delimiter, it is kept out of the content.
            int next = contentAt < 0 ? -1 : indexOf(data, delim, contentAt + 4);
            if (next < 0) {
                // A part with no blank line or no following delimiter ends the parse, and the
                // parts already read are kept.
                return;
            }
            String head = new String(data, start, contentAt - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, contentAt + 4, next);
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            // A part with a filename is a file even when it also has a name; a part with neither
            // is dropped.
            if (filename != null) {
                files.put(name, new Part(filename, content));
            } else if (name != null) {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        // The ';' or space before the key stops "name" from matching inside "filename". Only
        // quoted values are found.
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        // A plain byte-by-byte search that returns the first match at or after from, or -1 when
        // there is none; a negative from starts at 0.
        for (int i = Math.max(0, from); i <= data.length - needle.length; i++) {
            int j = 0;
            while (j < needle.length && data[i + j] == needle[j]) {
                j++;
            }
            if (j == needle.length) {
                return i;
            }
        }
        return -1;
    }
}
