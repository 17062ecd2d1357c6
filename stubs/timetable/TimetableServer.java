/*
 * handle routes each request by its path to one builder: the Czech form, station search and board
 * answer with HTML or the callback text, the German station, board and journey answer with JSON,
 * and any other path gets 404, while a RuntimeException becomes a 500 carrying its message. Every
 * builder reads the loaded data through stations, trains and calls, and Call turns a stop's minute
 * offset into a time in the country's zone, so boards move with the clock while the offsets stay
 * fixed. A Czech search gets 400 unless it returns the form state and cookie that the form page
 * handed out.
 */
package timetable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the timetable servers the app reads: the Czech station board
 * (CZ_TABULE, base https://provoz.spravazeleznic.cz/tabule) and the German regional guide
 * (DE_REGIO_GUIDE, base https://regio-guide.de/@prd/zupo-travel-information/api/public/ri).
 * It listens on 127.0.0.1 at a port chosen at start and computes every answer from the data file
 * stubs/timetable/timetable.json; the data's times are minutes from the server's start. Point the
 * app at it with the system property {@code timetable.server=http://127.0.0.1:PORT}.
 */
public final class TimetableServer {
    public static final String DATA_FILE = "stubs/timetable/timetable.json";
    private static final String CZ = "/tabule";
    private static final String DE = "/@prd/zupo-travel-information/api/public/ri";
    private static final ZoneId CZ_ZONE = ZoneId.of("Europe/Prague");
    private static final ZoneId DE_ZONE = ZoneId.of("Europe/Berlin");
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    private static final String VIEWSTATE = "vs-stand-in";
    private static final String COOKIE = "ASP.NET_SessionId=stand-in";

    private final HttpServer server;
    private final JsonObject data;
    private final Instant start = Instant.now().truncatedTo(ChronoUnit.MINUTES);
    private final Gson gson = new Gson();

    private TimetableServer(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port with the data of {@link #DATA_FILE}. */
    public static TimetableServer start() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            return new TimetableServer(new Gson().fromJson(reader, JsonObject.class));
        }
    }

    /** The base to put into the system property {@code timetable.server}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The instant the data's minute offsets count from. */
    public Instant startTime() {
        return start;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        TimetableServer s = start();
        System.out.println("timetable.server=" + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (path.equals(CZ + "/Pages/StationList.aspx")) {
                if (ex.getRequestMethod().equals("POST")) czStationSearch(ex);
                else czStationForm(ex);
            } else if (path.equals(CZ + "/Pages/StationTable.aspx")) {
                czBoard(ex, query.get("Key"), "1".equals(query.get("Arr")));
            } else if (path.equals(DE + "/station")) {
                deStations(ex, query.getOrDefault("query", ""));
            } else if (path.startsWith(DE + "/board/departure/")) {
                deBoard(ex, path.substring((DE + "/board/departure/").length()), false, query);
            } else if (path.startsWith(DE + "/board/arrival/")) {
                deBoard(ex, path.substring((DE + "/board/arrival/").length()), true, query);
            } else if (path.startsWith(DE + "/journey/")) {
                deJourney(ex, path.substring((DE + "/journey/").length()));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---- Czech board ----

    private void czStationForm(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "; path=/");
        String html = "<html><body><form method=\"post\" action=\"StationList.aspx\">"
                + hidden("__VIEWSTATE", VIEWSTATE) + hidden("__VIEWSTATEGENERATOR", "A1B2C3D4")
                + hidden("__EVENTVALIDATION", "ev-stand-in") + hidden("__PREVIOUSPAGE", "pp-stand-in")
                + "<input name=\"ctl00$OGMainContent$ctl00$BCBStationSearch\" value=\"\"/></form></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    private void czStationSearch(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (!VIEWSTATE.equals(form.get("__VIEWSTATE")) || cookie == null || !cookie.contains(COOKIE)
                || form.get("__CALLBACKID") == null || form.get("__CALLBACKPARAM") == null) {
            send(ex, 400, "text/plain", "missing form state");
            return;
        }
        // The filter text is the callback's field "CBLF|<length>;<text>;", read by its length.
        String param = form.get("__CALLBACKPARAM");
        int field = param.indexOf("CBLF|"), semi = param.indexOf(';', field + 1);
        int end = field < 0 || semi < 0 ? -1 : semi + 1 + Integer.parseInt(param.substring(field + 5, semi));
        if (end < 0 || end >= param.length() || param.charAt(end) != ';') {
            send(ex, 400, "text/plain", "malformed callback parameter");
            return;
        }
        String name = param.substring(semi + 1, end);
        JsonArray list = new JsonArray();
        for (JsonObject st : stations("cz")) {
            if (matches(st.get("name").getAsString(), name)) {
                JsonObject item = new JsonObject();
                item.addProperty("key", st.get("id").getAsString());
                item.addProperty("name", st.get("name").getAsString());
                list.add(item);
            }
        }
        JsonObject body = new JsonObject();
        body.add("stations", list);
        // The callback frame: 9 characters before the JSON and one after it.
        send(ex, 200, "text/plain; charset=utf-8", "0|/*DX*/(" + gson.toJson(body) + ")");
    }

    private void czBoard(HttpExchange ex, String key, boolean arrivals) throws IOException {
        if (key == null || station("cz", key) == null) {
            send(ex, 404, "text/html", "<html><body>Unknown station</body></html>");
            return;
        }
        StringBuilder rows = new StringBuilder();
        for (Call call : calls("cz", key, arrivals, -30, 360)) {
            String planned = HH_MM.format(call.time(start, CZ_ZONE));
            String expected = call.cancelled ? "NEJEDE" : HH_MM.format(call.time(start, CZ_ZONE).plusMinutes(call.delay));
            String number = call.train.get("number").getAsString();
            String name = call.train.get("name").getAsString();
            String operator = call.train.get("operator").getAsString();
            if (!arrivals) {
                rows.append("<tr>").append(td(planned)).append(td(number)).append(td(""))
                        .append("<td><div>").append(operator).append("<div style=\"color:gray\">").append(name).append("</div></div></td>")
                        .append(td(call.platform)).append(td(""))
                        .append("<td><div class=\"Bold\">").append(call.lastStationName()).append("</div></td>")
                        .append(td(""))
                        .append("<td><div class=\"DirectionCell\">").append(call.viaNames()).append("</div></td>")
                        .append(td(expected)).append("</tr>");
            } else {
                String delay = call.cancelled || call.delay == 0 ? "–" : "+" + call.delay;
                rows.append("<tr>").append(td(planned)).append(td(number)).append(td(name)).append(td(operator))
                        .append(td(call.platform)).append(td(delay))
                        .append("<td><div>").append(call.train.get("category").getAsString())
                        .append("</div><div style=\"color:gray\">").append(call.firstStationName()).append("</div></td>")
                        .append(td(expected)).append("</tr>");
            }
        }
        String table = arrivals
                ? "<table><tr><th>Čas</th><th>Vlak</th></tr>" + rows + "</table>"
                : "<table id=\"OGMainContent_BCPTable_ctl02_BGVTable_DXMainTable\"><thead><tr><th>Odjezd</th></tr></thead><tbody>"
                  + rows + "</tbody></table>";
        send(ex, 200, "text/html; charset=utf-8", "<html><body>" + table + "</body></html>");
    }

    // ---- German regional guide ----

    private void deStations(HttpExchange ex, String query) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject st : stations("de")) {
            if (!matches(st.get("name").getAsString(), query)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("name", st.get("name").getAsString());
            item.addProperty("id", st.get("id").getAsString());
            for (String flag : new String[]{"hasBus", "hasSubway", "hasTram", "hasCityTrain"}) {
                item.addProperty(flag, st.has(flag) && st.get(flag).getAsBoolean());
            }
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("stations", list);
        sendJson(ex, body);
    }

    private void deBoard(HttpExchange ex, String id, boolean arrivals, Map<String, String> query) throws IOException {
        if (station("de", id) == null) {
            send(ex, 404, "application/json", "{\"error\":\"unknown station\"}");
            return;
        }
        Instant from = Instant.parse(query.get("timeStart"));
        Instant to = Instant.parse(query.get("timeEnd"));
        JsonArray source = new JsonArray();
        for (Call call : calls("de", id, arrivals, -24 * 60, 24 * 60)) {
            Instant at = call.time(start, DE_ZONE).toInstant();
            if (at.isBefore(from) || at.isAfter(to)) continue;
            JsonObject category = new JsonObject();
            category.addProperty("name", call.train.get("category").getAsString());
            JsonObject branch = new JsonObject();
            branch.addProperty("name", call.train.get("line").getAsString());
            branch.add("category", category);
            JsonObject architecture = new JsonObject();
            architecture.addProperty("architecture", "RAIL");
            JsonObject branchDetails = new JsonObject();
            branchDetails.add("branch", architecture);
            JsonObject dr = new JsonObject();
            dr.addProperty("scheduledDepartureTimestamp", iso(call.time(start, DE_ZONE)));
            dr.addProperty("expectedDepartureTimestamp", iso(call.time(start, DE_ZONE).plusMinutes(call.delay)));
            dr.addProperty("delay", "PT" + call.delay + "M");
            dr.addProperty("delayUnit", "MINUTES");
            dr.addProperty("platformName", call.platform);
            JsonObject gtfs = new JsonObject();
            gtfs.addProperty("tripId", call.train.get("tripId").getAsString());
            gtfs.addProperty("stopId", id);
            gtfs.addProperty("stopName", station("de", id).get("name").getAsString());
            JsonObject item = new JsonObject();
            item.add("branch", branch);
            item.add("branchDetails", branchDetails);
            item.add("dr", dr);
            item.add("gtfs", gtfs);
            source.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("source", source);
        sendJson(ex, body);
    }

    private void deJourney(HttpExchange ex, String tripId) throws IOException {
        JsonObject train = null;
        for (JsonObject t : trains("de")) {
            if (t.get("tripId").getAsString().equals(tripId)) train = t;
        }
        if (train == null) {
            send(ex, 404, "application/json", "{\"error\":\"unknown journey\"}");
            return;
        }
        JsonArray stops = new JsonArray();
        for (com.google.gson.JsonElement e : train.getAsJsonArray("stops")) {
            JsonObject s = e.getAsJsonObject();
            int delay = s.has("delay") ? s.get("delay").getAsInt() : 0;
            JsonObject gtfs = new JsonObject();
            gtfs.addProperty("tripId", tripId);
            gtfs.addProperty("stopId", s.get("station").getAsString());
            gtfs.addProperty("stopName", station("de", s.get("station").getAsString()).get("name").getAsString());
            gtfs.addProperty("stopLat", s.get("lat").getAsDouble());
            gtfs.addProperty("stopLon", s.get("lon").getAsDouble());
            JsonObject dr = new JsonObject();
            if (s.has("dep")) dr.addProperty("scheduledDepartureTimestamp", iso(at(s.get("dep").getAsInt(), DE_ZONE)));
            dr.addProperty("delay", "PT" + delay + "M");
            dr.addProperty("scheduledPlatformName", s.get("platform").getAsString());
            dr.addProperty("actualPlatformName", s.get("platform").getAsString());
            JsonObject ar = new JsonObject();
            if (s.has("arr")) ar.addProperty("scheduledArrivalTimestamp", iso(at(s.get("arr").getAsInt(), DE_ZONE)));
            ar.addProperty("delay", "PT" + delay + "M");
            JsonObject mot = new JsonObject();
            mot.addProperty("operatorRef", train.get("operator").getAsString());
            JsonObject stop = new JsonObject();
            stop.add("gtfs", gtfs);
            stop.add("dr", dr);
            stop.add("ar", ar);
            stop.add("motMonitoredJourney", mot);
            stops.add(stop);
        }
        JsonObject body = new JsonObject();
        body.addProperty("name", train.get("number").getAsString());
        body.addProperty("category", train.get("category").getAsString());
        body.addProperty("type", "TRAIN");
        body.addProperty("date", at(0, DE_ZONE).toLocalDate().toString());
        body.addProperty("journeyId", tripId);
        body.addProperty("operatorName", train.get("operator").getAsString());
        body.add("stops", stops);
        sendJson(ex, body);
    }

    // ---- data ----

    /** A train's call at one station: the time there (arrival or departure side) and its data. */
    private final class Call {
        final JsonObject train;
        final int index;
        final int minutes;
        final int delay;
        final String platform;
        final boolean cancelled;

        Call(JsonObject train, int index, int minutes) {
            this.train = train;
            this.index = index;
            this.minutes = minutes;
            JsonObject stop = stop(index);
            this.delay = stop.has("delay") ? stop.get("delay").getAsInt() : 0;
            this.platform = stop.has("platform") ? stop.get("platform").getAsString() : "";
            this.cancelled = stop.has("cancelled") && stop.get("cancelled").getAsBoolean();
        }

        JsonObject stop(int i) {
            return train.getAsJsonArray("stops").get(i).getAsJsonObject();
        }

        int stopCount() {
            return train.getAsJsonArray("stops").size();
        }

        String nameAt(int i) {
            JsonObject st = station(train.get("country").getAsString(), stop(i).get("station").getAsString());
            return st.get("name").getAsString();
        }

        String firstStationName() {
            return nameAt(0);
        }

        String lastStationName() {
            return nameAt(stopCount() - 1);
        }

        String viaNames() {
            List<String> via = new ArrayList<>();
            for (int i = index + 1; i < stopCount() - 1; i++) via.add(nameAt(i));
            return String.join(", ", via);
        }

        ZonedDateTime time(Instant base, ZoneId zone) {
            return base.plus(minutes, ChronoUnit.MINUTES).atZone(zone);
        }
    }

    private List<Call> calls(String country, String stationId, boolean arrivals, int fromMinute, int toMinute) {
        List<Call> result = new ArrayList<>();
        for (JsonObject train : trains(country)) {
            JsonArray stops = train.getAsJsonArray("stops");
            for (int i = 0; i < stops.size(); i++) {
                JsonObject stop = stops.get(i).getAsJsonObject();
                String side = arrivals ? "arr" : "dep";
                if (!stop.get("station").getAsString().equals(stationId) || !stop.has(side)) continue;
                int minutes = stop.get(side).getAsInt();
                if (minutes >= fromMinute && minutes <= toMinute) result.add(new Call(train, i, minutes));
            }
        }
        result.sort((a, b) -> Integer.compare(a.minutes, b.minutes));
        return result;
    }

    private List<JsonObject> stations(String country) {
        List<JsonObject> result = new ArrayList<>();
        for (com.google.gson.JsonElement e : data.getAsJsonArray("stations")) {
            if (e.getAsJsonObject().get("country").getAsString().equals(country)) result.add(e.getAsJsonObject());
        }
        return result;
    }

    private JsonObject station(String country, String id) {
        for (JsonObject st : stations(country)) {
            if (st.get("id").getAsString().equals(id)) return st;
        }
        return null;
    }

    private List<JsonObject> trains(String country) {
        List<JsonObject> result = new ArrayList<>();
        for (com.google.gson.JsonElement e : data.getAsJsonArray("trains")) {
            if (e.getAsJsonObject().get("country").getAsString().equals(country)) result.add(e.getAsJsonObject());
        }
        return result;
    }

    private ZonedDateTime at(int minutes, ZoneId zone) {
        return start.plus(minutes, ChronoUnit.MINUTES).atZone(zone);
    }

    // ---- helpers ----

    /** A name matches when it contains the query, ignoring case and accents; a blank query matches nothing. */
    private static boolean matches(String name, String query) {
        String q = fold(query).trim();
        return !q.isEmpty() && fold(name).contains(q);
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static String iso(ZonedDateTime t) {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(t);
    }

    private static String td(String text) {
        return "<td>" + text + "</td>";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private void sendJson(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }
}
