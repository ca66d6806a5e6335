// Stand-in for the studio's news server, for the tests and the example: serves DESIGN.md's wire format on a
// free loopback port from the campaigns in stubs/server/news.json and the media files beside it, and from what
// it records of each device (support id, push token, views, support responses and their acknowledgements).
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsServer {
    public static final File DIRECTORY = new File("stubs/server");
    private final JSONObject _games;
    private final HttpServer _server;
    /** By device id. */
    private final Map<String, String> _supportIds = new HashMap<>();
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    /** Each view as "device/campaign/creative/action". */
    public final List<String> views = new CopyOnWriteArrayList<>();
    /** By support id, then response id. */
    private final Map<String, Map<Integer, String>> _supportResponses = new HashMap<>();
    private int _lastId = 0;

    public NewsServer() throws IOException, JSONException {
        _games = new JSONObject(new String(Files.readAllBytes(new File(DIRECTORY, "news.json").toPath()), StandardCharsets.UTF_8));
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/", this::handle);
        _server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
    }

    public void stop() {
        _server.stop(0);
    }

    /** What the studio's support desk does: answers the player with this support id. Gives the response id. */
    public synchronized int addSupportResponse(String supportId, String content) {
        responsesTo(supportId).put(++_lastId, content);
        return _lastId;
    }

    private Map<Integer, String> responsesTo(String supportId) {
        return _supportResponses.computeIfAbsent(supportId, id -> new LinkedHashMap<>());
    }

    private boolean viewed(String device, int creative) {
        for (String view : views)
            if (view.startsWith(device + "/") && view.split("/")[2].equals(String.valueOf(creative)))
                return true;
        return false;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        byte[] answer;
        try {
            if (path.startsWith("media/")) {
                answer = Files.readAllBytes(new File(DIRECTORY, path).toPath());
            } else {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = answer(path, request, request.getString("id")).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 400;
            answer = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (IOException | NoSuchElementException e) {
            status = 404;
            answer = path.getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JSONObject answer(String endpoint, JSONObject request, String device) throws JSONException {
        switch (endpoint) {
            case "session":
                return session(request, device);
            case "view":
                views.add(device + "/" + request.getInt("campaign") + "/" + request.getInt("creative") + "/" + request.getString("action"));
                return new JSONObject();
            case "support":
                responsesTo(request.getString("support_id")).remove(request.getInt("acknowledged"));
                return new JSONObject();
            default:
                throw new NoSuchElementException(endpoint);
        }
    }

    private JSONObject session(JSONObject request, String device) throws JSONException {
        String game = request.getString("game");
        if (!_games.has(game))
            throw new NoSuchElementException(game);
        if (request.has("push_token"))
            pushTokens.put(device, request.getString("push_token"));
        String supportId = _supportIds.computeIfAbsent(device, d -> "S" + (++_lastId));

        // Viewed creatives are left out unless persistent, and so are campaigns left with none.
        JSONArray campaigns = new JSONArray();
        JSONArray stored = _games.getJSONObject(game).getJSONArray("campaigns");
        for (int i = 0; i < stored.length(); i++) {
            JSONArray creatives = new JSONArray();
            JSONArray storedCreatives = stored.getJSONObject(i).getJSONArray("creatives");
            for (int j = 0; j < storedCreatives.length(); j++) {
                JSONObject creative = new JSONObject(storedCreatives.getJSONObject(j).toString());
                if (creative.getBoolean("persistent") || !viewed(device, creative.getInt("id"))) {
                    for (String media : new String[] {"image_url", "video_url"})
                        if (creative.has(media))
                            creative.put(media, baseUrl() + creative.getString(media));
                    creatives.put(creative);
                }
            }
            if (creatives.length() > 0)
                campaigns.put(new JSONObject().put("id", stored.getJSONObject(i).getInt("id")).put("creatives", creatives));
        }
        JSONArray responses = new JSONArray();
        for (Map.Entry<Integer, String> response : responsesTo(supportId).entrySet())
            responses.put(new JSONObject().put("id", response.getKey()).put("content", response.getValue()));
        return new JSONObject().put("support_id", supportId).put("campaigns", campaigns)
                .put("game_details", _games.getJSONObject(game).getJSONObject("game_details")).put("support_responses", responses);
    }
}
