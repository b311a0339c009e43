package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * In-memory tables: a list of JSON objects per table name. The lists and objects handed out are the LIVE rows:
 * change a row by changing the object that find() returns. Ids are strings.
 * Methods are synchronized; the server handles one request at a time anyway.
 */
public final class Store {

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();

    /** The live rows of a table (created empty when unknown), in insertion order. */
    public synchronized List<JsonObject> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    /** The table names that have rows or have been asked for. */
    public synchronized Set<String> tables() {
        return tables.keySet();
    }

    /** The first row whose field key, read as a string, equals value; null when none. */
    public synchronized JsonObject find(String table, String key, String value) {
        for (JsonObject o : rows(table)) {
            if (value != null && value.equals(str(o, key))) return o;
        }
        return null;
    }

    /** A new list of the rows whose field key, read as a string, equals value. */
    public synchronized List<JsonObject> filter(String table, String key, String value) {
        return filter(table, o -> value != null && value.equals(str(o, key)));
    }

    /** A new list of the rows that pass the test. */
    public synchronized List<JsonObject> filter(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows(table)) {
            if (test.test(o)) out.add(o);
        }
        return out;
    }

    /** Appends the row (the object itself is stored) and returns it; gives it a fresh "id" (max numeric id + 1) when it has none. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        String id = str(row, "id");
        if (id == null || id.isEmpty()) row.addProperty("id", nextId(table));
        rows(table).add(row);
        return row;
    }

    /** The id insert() would give next: max numeric id in the table + 1 ("1" for an empty table). */
    public synchronized String nextId(String table) {
        long max = 0;
        for (JsonObject o : rows(table)) {
            try {
                max = Math.max(max, Long.parseLong(str(o, "id")));
            } catch (NumberFormatException | NullPointerException ignored) {
                // non-numeric ids do not count
            }
        }
        return String.valueOf(max + 1);
    }

    /** Removes the row with this id; true when there was one. */
    public synchronized boolean delete(String table, String id) {
        return delete(table, o -> id != null && id.equals(str(o, "id"))) > 0;
    }

    /** Removes every row that passes the test; returns how many. */
    public synchronized int delete(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = rows(table);
        int before = rows.size();
        rows.removeIf(test);
        return before - rows.size();
    }

    /** A field as a string (numbers and booleans too); null when absent, JSON null, or an object/array. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    // ---------------------------------------------------------------- seed

    /**
     * Loads rows in the seed format: one row a line, "{@code <table> <json object>}"; blank lines and lines
     * starting with # are skipped. A bad line is an error naming the line.
     */
    private synchronized void load(Reader reader, String source) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        String line;
        int n = 0;
        while ((line = in.readLine()) != null) {
            n++;
            String s = line.strip();
            if (n == 1 && s.startsWith("\uFEFF")) s = s.substring(1);
            if (s.isEmpty() || s.startsWith("#")) continue;
            int sp = s.indexOf(' ');
            try {
                if (sp < 0) throw new IllegalArgumentException("expected <table> <json object>");
                JsonElement row = JsonParser.parseString(s.substring(sp + 1).strip());
                if (!row.isJsonObject()) throw new IllegalArgumentException("not a JSON object");
                insert(s.substring(0, sp), row.getAsJsonObject());
            } catch (RuntimeException e) {
                throw new IOException(source + ":" + n + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Loads the shipped seed: the classpath resource backend/seed.txt, or else the file stubs/backend/seed.txt
     * relative to the working directory. Returns where it came from (null when neither exists).
     */
    public String loadSeed() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("seed.txt")) {
            if (in != null) {
                load(new InputStreamReader(in, StandardCharsets.UTF_8), "seed.txt (classpath)");
                return "classpath:backend/seed.txt";
            }
        }
        Path file = Path.of("stubs", "backend", "seed.txt");
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                load(r, file.toString());
            }
            return file.toAbsolutePath().toString();
        }
        return null;
    }
}
