/*
 * Builds the request view that endpoints read, through parse, from an HttpExchange: the query
 * string is decoded first, then the body, so a query value wins over a body field of the same name
 * because every store uses putIfAbsent. A body with no Content-Type is read as URL-encoded. A
 * multipart body is split on its boundary, and a part with a filename becomes an Upload. A body of
 * any other type is ignored. Endpoints then read strings through param, numbers through intParam
 * and files through files.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request as an endpoint sees it: the params from the query string and the body
 * (application/x-www-form-urlencoded or multipart/form-data; text parts are params, parts with a filename are uploads).
 * If a name occurs twice, the first value wins.
 */
public final class Req {

    private final String method;
    private final String path;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, List<Upload>> files = new LinkedHashMap<>();

    Req(String method, String path) {
        this.method = method;
        this.path = path;
    }

    /** The param's value, or null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The param's value, or dflt when absent or blank. */
    public String param(String name, String dflt) {
        String v = params.get(name);
        return v == null || v.isBlank() ? dflt : v;
    }

    /** The param as an int; dflt when absent or blank; a non-number is an error (the reply becomes a fail). */
    public int intParam(String name, int dflt) {
        String v = param(name, null);
        if (v == null) return dflt;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("param " + name + " is not a number: " + v);
        }
    }

    /** The files uploaded under this part name, in order; empty when none. */
    public List<Upload> files(String partName) {
        return Collections.unmodifiableList(files.getOrDefault(partName, List.of()));
    }

    /** Every uploaded file, whatever its part name. */
    public List<Upload> files() {
        List<Upload> all = new ArrayList<>();
        files.values().forEach(all::addAll);
        return all;
    }

    @Override
    public String toString() {
        return method + " " + path + " " + params + (files.isEmpty() ? "" : " files=" + files);
    }

    // ---------------------------------------------------------------- parsing

    static Req parse(HttpExchange ex, String path) throws IOException {
        Req r = new Req(ex.getRequestMethod(), path);
        r.parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return r;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        if (lower.startsWith("multipart/form-data")) {
            String boundary = headerParam(type, "boundary");
            if (boundary == null) throw new IOException("multipart body without boundary");
            r.parseMultipart(body, boundary);
        } else if (lower.isEmpty() || lower.startsWith("application/x-www-form-urlencoded")) {
            r.parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    /** A small multipart/form-data parser: parts are separated by CRLF--boundary; headers end at the first blank line. */
    private void parseMultipart(byte[] body, String boundary) throws IOException {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlfDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw new IOException("multipart body without its boundary");
        pos += delim.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            pos += 2; // CRLF after the boundary line
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headEnd < 0) throw new IOException("multipart part without headers");
            String headers = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int next = indexOf(body, crlfDelim, dataStart);
            if (next < 0) throw new IOException("multipart part not terminated");
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, next);
            pos = next + crlfDelim.length;

            String disposition = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                    disposition = line.substring(colon + 1);
                }
            }
            if (disposition == null) continue;
            Matcher nm = NAME.matcher(disposition);
            if (!nm.find()) continue;
            String name = nm.group(1);
            Matcher fm = FILENAME.matcher(disposition);
            if (fm.find()) {
                String fileName = fm.group(1);
                fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                if (fileName.isEmpty() && data.length == 0) continue; // a file input left empty
                files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Upload(fileName, data));
            } else {
                params.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    /** A parameter of a header value, e.g. boundary in "multipart/form-data; boundary=xyz" (quotes removed). */
    private static String headerParam(String header, String name) {
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.regionMatches(true, 0, name + "=", 0, name.length() + 1)) {
                String v = p.substring(name.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
