/*
 * Stand-in for the survey service that the app talks to (the real one can't be had here): a small
 * HTTP server on a free local port serving every Api endpoint under /api/v1, the upload receivers
 * and the pictures. Its data comes from stubs/service/survey-service.json; it keeps what the app
 * sends (sessions, answers, closes, POS updates, uploaded files) and answers from it.
 */
package ole.cr.tobecheck.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SurveyService {

    public static final String API_KEY = "YOUR_API_KEY";
    private static final File HOME = new File(System.getProperty("tobecheck.stubs", "stubs/service"));

    private final HttpServer server;
    private final String base;
    private final File uploadFolder;
    private JsonObject data;
    private int answerIds;

    /** What the app sent, in arrival order. */
    public final List<JsonObject> sessions = Collections.synchronizedList(new ArrayList<>());
    public final Map<Integer, JsonObject> answers = Collections.synchronizedMap(new HashMap<>());
    public final List<JsonObject> posUpdates = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> uploads = Collections.synchronizedList(new ArrayList<>());
    /** Uploads still to refuse with 503, as a service that is briefly down. */
    public final AtomicInteger uploadsToRefuse = new AtomicInteger();

    public SurveyService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        uploadFolder = Files.createTempDirectory("survey-service-uploads").toFile();
        reset();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base of the Api, for RestClient. */
    public String apiUrl() {
        return base + "/api/v1";
    }

    /** Base of the POS pictures, for Generics.PICTURE_BASE_URL. */
    public String pictureUrl() {
        return base + "/serve?blob-key=";
    }

    /** Points the app at this service through the settings it reads. */
    public void configureApp() {
        System.setProperty("tobecheck.baseUrl", apiUrl());
        System.setProperty("tobecheck.pictureBaseUrl", pictureUrl());
    }

    /** Loads the data file again and forgets what was sent. */
    public synchronized void reset() throws IOException {
        String text = new String(Files.readAllBytes(new File(HOME, "survey-service.json").toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        sessions.clear();
        answers.clear();
        posUpdates.clear();
        uploads.clear();
        uploadsToRefuse.set(0);
        answerIds = 5000;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/serve") || path.startsWith("/pictures/")) {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(HOME, "picture.png").toPath()));
            } else if (!API_KEY.equals(exchange.getRequestHeaders().getFirst("apiKey"))
                    || exchange.getRequestHeaders().getFirst("user-agent") == null) {
                reply(exchange, 403, "Missing apiKey or user-agent", 403, JsonNull.INSTANCE);
            } else if (path.startsWith("/upload/") && "POST".equals(exchange.getRequestMethod())) {
                receiveUpload(exchange, path.substring("/upload/".length()));
            } else if (path.startsWith("/api/v1/")) {
                synchronized (this) {
                    api(exchange, path.substring("/api/v1".length()), query);
                }
            } else {
                reply(exchange, 404, "Not found", 404, JsonNull.INSTANCE);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, e.toString(), 500, JsonNull.INSTANCE);
        }
    }

    private void api(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        switch (path) {
            case "/upload/url":
                ok(exchange, new Gson().toJsonTree(base + "/upload/answer"));
                return;
            case "/upload/posPictureUrl":
                ok(exchange, new Gson().toJsonTree(base + "/upload/pos"));
                return;
            case "/users/get":
                login(exchange, query.get("user"), exchange.getRequestHeaders().getFirst("password"));
                return;
            case "/companies/get":
                ok(exchange, query.containsKey("companyId") ? company(Integer.parseInt(query.get("companyId"))) : all("companies", this::company));
                return;
            default:
                break;
        }
        JsonObject user = find("users", "secret", query.get("secureKey"));
        if (user == null) {
            reply(exchange, 401, "Invalid secureKey", 401, JsonNull.INSTANCE);
            return;
        }
        switch (path) {
            case "/distributors/get":
                ok(exchange, distributors(user.get("companyId").getAsInt()));
                break;
            case "/surveys/get":
                boolean groups = "GROUP_LEVEL".equals(query.get("level"));
                ok(exchange, query.containsKey("surveyId") ? survey(find("surveys", "id", query.get("surveyId")), groups) : surveys(groups));
                break;
            case "/surveys/questions":
                ok(exchange, questions(Integer.parseInt(query.get("surveyId")), Integer.parseInt(query.get("groupId"))));
                break;
            case "/surveys/open":
                ok(exchange, one(openSession(query)));
                break;
            case "/surveys/answer":
                int answerId = answer(query);
                reply(exchange, 200, "OK", answerId, new Gson().toJsonTree("OK"));
                break;
            case "/surveys/close":
                JsonObject session = find(sessions, "sessionId", query.get("sessionId"));
                if (session != null) {
                    session.addProperty("sessionStatus", "C");
                    session.addProperty("endingDate", query.get("deviceDate"));
                }
                ok(exchange, session != null ? one(session) : new JsonArray());
                break;
            case "/surveys/lastSession":
                ok(exchange, lastSession(query.get("posId"), query.get("surveyId")));
                break;
            case "/pos/update":
            case "/pos/updateGeo":
                ok(exchange, updatePOS(path, query));
                break;
            default:
                reply(exchange, 404, "Unknown endpoint " + path, 404, JsonNull.INSTANCE);
        }
    }

    private void login(HttpExchange exchange, String userName, String passwordMd5) throws IOException {
        JsonObject user = find("users", "user", userName);
        if (user == null || !user.get("passwordMd5").getAsString().equals(passwordMd5)) {
            reply(exchange, 200, "Wrong user or password", 401, JsonNull.INSTANCE);
            return;
        }
        JsonObject value = new JsonObject();
        for (String key : new String[]{"id", "name", "apiKey", "secret", "enabled"}) {
            value.add(key, user.get(key));
        }
        value.add("company", company(user.get("companyId").getAsInt()));
        ok(exchange, value);
    }

    private JsonElement company(int companyId) {
        JsonObject company = find("companies", "id", String.valueOf(companyId));
        if (company == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject value = company.deepCopy();
        value.add("country", find("countries", "id", company.get("countryId").getAsString()));
        return value;
    }

    private JsonObject company(JsonObject company) {
        return company(company.get("id").getAsInt()).getAsJsonObject();
    }

    private JsonArray distributors(int companyId) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("distributors")) {
            JsonObject distributor = element.getAsJsonObject().deepCopy();
            if (distributor.get("companyId").getAsInt() != companyId) {
                continue;
            }
            distributor.add("company", company(companyId));
            distributor.add("country", find("countries", "id", distributor.get("countryId").getAsString()));
            for (JsonElement pos : distributor.getAsJsonArray("pointsOfSale")) {
                pos.getAsJsonObject().add("distributorId", distributor.get("id"));
                pos.getAsJsonObject().addProperty("companyId", companyId);
            }
            list.add(distributor);
        }
        return list;
    }

    private JsonArray surveys(boolean groups) {
        return all("surveys", survey -> survey(survey, groups));
    }

    private JsonObject survey(JsonObject survey, boolean groups) {
        JsonObject value = survey.deepCopy();
        if (groups) {
            for (JsonElement group : value.getAsJsonArray("questionGroups")) {
                group.getAsJsonObject().add("surveyId", survey.get("id"));
                group.getAsJsonObject().add("companyId", survey.get("companyId"));
            }
        } else {
            value.remove("questionGroups");
        }
        return value;
    }

    private JsonArray questions(int surveyId, int groupId) {
        JsonObject survey = find("surveys", "id", String.valueOf(surveyId));
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject().deepCopy();
            if (survey == null || question.get("surveyId").getAsInt() != surveyId || question.get("groupId").getAsInt() != groupId) {
                continue;
            }
            question.add("companyId", survey.get("companyId"));
            if (!question.has("options")) {
                question.add("options", new JsonArray());
            }
            for (JsonElement option : question.getAsJsonArray("options")) {
                for (String key : new String[]{"groupId", "surveyId", "companyId"}) {
                    option.getAsJsonObject().add(key, question.get(key));
                }
                option.getAsJsonObject().add("questionId", question.get("id"));
            }
            list.add(question);
        }
        return list;
    }

    private JsonObject openSession(Map<String, String> query) {
        JsonObject session = new JsonObject();
        session.addProperty("sessionId", "S-" + (sessions.size() + 1));
        session.addProperty("sessionStatus", "O");
        session.addProperty("userId", Integer.parseInt(query.get("userId")));
        session.addProperty("surveyId", Integer.parseInt(query.get("surveyId")));
        session.addProperty("distributorId", Integer.parseInt(query.get("distributorId")));
        session.addProperty("pointOfSaleId", Integer.parseInt(query.get("posId")));
        session.add("companyId", find("surveys", "id", query.get("surveyId")).get("companyId"));
        session.addProperty("startingDate", query.get("deviceDate"));
        session.addProperty("deviceIdentifier", query.get("deviceIdentifier"));
        session.addProperty("deviceSurveyId", query.get("deviceSurveyId"));
        sessions.add(session);
        return session;
    }

    /** Stores an answer under answerId when one above zero is sent, otherwise under a new id. */
    private int answer(Map<String, String> query) {
        String sent = query.get("answerId");
        int answerId = sent != null && Integer.parseInt(sent) > 0 ? Integer.parseInt(sent) : ++answerIds;
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            answer.addProperty(entry.getKey(), entry.getValue());
        }
        answers.put(answerId, answer);
        return answerId;
    }

    private JsonArray lastSession(String posId, String surveyId) {
        JsonObject last = null;
        for (JsonObject session : sessions) {
            if (session.get("pointOfSaleId").getAsString().equals(posId) && session.get("surveyId").getAsString().equals(surveyId)
                    && (last == null || session.get("startingDate").getAsString().compareTo(last.get("startingDate").getAsString()) > 0)) {
                last = session;
            }
        }
        return last != null ? one(last) : new JsonArray();
    }

    private JsonArray updatePOS(String path, Map<String, String> query) {
        JsonObject update = new JsonObject();
        update.addProperty("endpoint", path);
        for (Map.Entry<String, String> entry : query.entrySet()) {
            update.addProperty(entry.getKey(), entry.getValue());
        }
        posUpdates.add(update);
        for (JsonElement distributor : data.getAsJsonArray("distributors")) {
            JsonObject pos = find(distributor.getAsJsonObject().getAsJsonArray("pointsOfSale"), "id", query.get("posId"));
            if (pos != null) {
                for (String key : new String[]{"name", "address", "telephone", "boss", "email"}) {
                    if (query.containsKey(key)) {
                        pos.addProperty(key, query.get(key));
                    }
                }
                if (query.containsKey("lat")) {
                    pos.addProperty("latitude", query.get("lat"));
                    pos.addProperty("longitude", query.get("lon"));
                }
                return one(pos);
            }
        }
        return new JsonArray();
    }

    /** Saves the file part of a multipart form and keeps its text fields beside the file's path. */
    private void receiveUpload(HttpExchange exchange, String kind) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (uploadsToRefuse.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            reply(exchange, 503, "Service unavailable", 503, JsonNull.INSTANCE);
            return;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JsonObject upload = new JsonObject();
        upload.addProperty("kind", kind);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = between(headers, "name=\"", "\"");
            if (headers.contains("filename=\"")) {
                File file = new File(uploadFolder, between(headers, "filename=\"", "\""));
                Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                upload.addProperty("path", file.getPath());
            } else {
                upload.addProperty(name, content);
            }
        }
        uploads.add(upload);
        ok(exchange, new Gson().toJsonTree("OK"));
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf(end, from));
    }

    private JsonObject find(String collection, String key, String value) {
        return find(data.getAsJsonArray(collection), key, value);
    }

    private static JsonObject find(Iterable<? extends JsonElement> list, String key, String value) {
        for (JsonElement element : list) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(key) && object.get(key).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    private JsonArray all(String collection, java.util.function.Function<JsonObject, JsonElement> map) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(collection)) {
            list.add(map.apply(element.getAsJsonObject()));
        }
        return list;
    }

    private static JsonArray one(JsonObject object) {
        JsonArray list = new JsonArray();
        list.add(object);
        return list;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private void ok(HttpExchange exchange, JsonElement value) throws IOException {
        reply(exchange, 200, "OK", 200, value);
    }

    private void reply(HttpExchange exchange, int status, String mainReason, int responseCode, JsonElement value) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("mainReason", mainReason);
        body.addProperty("responseCode", responseCode);
        body.add("value", value);
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
