/*
 * Stand-in (test support): HTTP request/response plumbing of the stub API server that replaces the
 * app's HTTP JSON API (see StubServer). Parses queries, form, multipart and JSON bodies; builds
 * JSON, empty and byte replies. Plain Java 8 + Gson, no Android classes.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

final class Http {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Http() {}

    /** One parsed request. Query and form values: the last value of a repeated key wins. */
    static final class Req {
        final String method;
        final String path;
        final String rawQuery;
        final LinkedHashMap<String, String> query;
        final Headers headers;
        final byte[] body;
        String[] vars = new String[0];
        Catalogue.User user;
        boolean badToken;
        private Map<String, String> form;
        private Map<String, Part> files;

        Req(String method, String path, String rawQuery, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery;
            this.query = parseUrlEncoded(rawQuery);
            this.headers = headers;
            this.body = body;
        }

        String q(String key) {
            return query.get(key);
        }

        boolean has(String key) {
            String v = query.get(key);
            return v != null && !v.isEmpty();
        }

        String var(int i) {
            return vars[i];
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** Form fields from an url-encoded or a multipart body (text parts only). */
        Map<String, String> form() {
            if (form == null) {
                form = new LinkedHashMap<>();
                files = new LinkedHashMap<>();
                String type = header("Content-Type");
                if (type != null && type.toLowerCase().startsWith("multipart/")) {
                    for (Part part : Multipart.parse(type, body)) {
                        if (part.filename != null) {
                            files.put(part.name, part);
                        } else {
                            form.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                        }
                    }
                } else if (body.length > 0) {
                    form = parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
                }
            }
            return form;
        }

        Map<String, Part> files() {
            form();
            return files;
        }

        /** The JSON body, or null when the body is empty or not JSON. */
        JsonElement json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return null;
            }
            try {
                return JsonParser.parseString(text);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** A file part of a multipart body. */
    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    /** A reply: status, content type, body (null = none) and extra headers. */
    static final class Reply {
        final int code;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Thrown by handlers to answer at once with an error reply. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final Reply reply;

        ApiError(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    static Reply json(int code, JsonElement element) {
        byte[] bytes = GSON.toJson(element).getBytes(StandardCharsets.UTF_8);
        return new Reply(code, "application/json; charset=utf-8", bytes).header("Cache-Control", "no-store");
    }

    static Reply empty(int code) {
        return new Reply(code, null, null).header("Cache-Control", "no-store");
    }

    static Reply bytes(int code, String contentType, byte[] body) {
        return new Reply(code, contentType, body);
    }

    static ApiError error(int code, Object... keyValues) {
        return new ApiError(json(code, o(keyValues)));
    }

    static ApiError detail(int code, String detail) {
        return error(code, "detail", detail);
    }

    static ApiError notFound() {
        return detail(404, "Not found.");
    }

    // region JSON building

    /** A JSON object from key/value pairs; values are converted by {@link #el(Object)}. */
    static JsonObject o(Object... keyValues) {
        JsonObject obj = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            obj.add((String) keyValues[i], el(keyValues[i + 1]));
        }
        return obj;
    }

    static JsonArray a(Object... values) {
        return arr(Arrays.asList(values));
    }

    static JsonArray arr(Collection<?> values) {
        JsonArray array = new JsonArray();
        if (values != null) {
            for (Object v : values) {
                array.add(el(v));
            }
        }
        return array;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof String) {
            return new JsonPrimitive((String) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            return arr((Collection<?>) v);
        } else if (v instanceof Object[]) {
            return arr(Arrays.asList((Object[]) v));
        } else if (v instanceof java.util.Date) {
            return new JsonPrimitive(Dates.format((java.util.Date) v));
        }
        throw new IllegalArgumentException("No JSON form for " + v.getClass());
    }

    // endregion

    // region URL encoding

    static LinkedHashMap<String, String> parseUrlEncoded(String raw) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            // Remove first so a repeated key moves to its last position and its last value wins.
            map.remove(key);
            map.put(key, value);
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** key=value&... with values encoded, in map order. */
    static String queryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    // endregion

    /** Minimal multipart/form-data parser (what OkHttp's MultipartBuilder sends). */
    static final class Multipart {
        private Multipart() {}

        static java.util.List<Part> parse(String contentType, byte[] body) {
            java.util.List<Part> parts = new ArrayList<>();
            String boundary = null;
            for (String param : contentType.split(";")) {
                param = param.trim();
                if (param.toLowerCase().startsWith("boundary=")) {
                    boundary = param.substring("boundary=".length()).replace("\"", "");
                }
            }
            if (boundary == null) {
                return parts;
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start = skipCrlf(body, start);
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                }
                byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
                int headerEnd = indexOf(body, crlf2, start);
                if (headerEnd >= 0 && headerEnd <= end) {
                    Part part = new Part();
                    String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                    for (String line : head.split("\r\n")) {
                        String lower = line.toLowerCase();
                        if (lower.startsWith("content-disposition:")) {
                            part.name = dispositionParam(line, "name");
                            part.filename = dispositionParam(line, "filename");
                        } else if (lower.startsWith("content-type:")) {
                            part.contentType = line.substring("content-type:".length()).trim();
                        }
                    }
                    int dataStart = headerEnd + crlf2.length;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(body, dataStart, Math.max(0, end - dataStart));
                    part.data = out.toByteArray();
                    if (part.name != null) {
                        parts.add(part);
                    }
                }
                pos = next;
            }
            return parts;
        }

        private static String dispositionParam(String line, String name) {
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(name + "=")) {
                    return piece.substring(name.length() + 1).replace("\"", "");
                }
            }
            return null;
        }

        private static int skipCrlf(byte[] b, int i) {
            if (i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n') {
                return i + 2;
            }
            return i;
        }

        private static int indexOf(byte[] haystack, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (haystack[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
