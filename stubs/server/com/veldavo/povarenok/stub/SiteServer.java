package com.veldavo.povarenok.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the recipe site's servers and its sign-in service, on 127.0.0.1. It is the JVM's
 * HTTP proxy, so it gets every http:// request of the app whatever its host, and answers by path,
 * computed from site-data.json and the request's parameters. Cookbook rubrics and recipes, e-mail
 * ids and push settings are kept per token while it runs.
 */
public class SiteServer {

    public static final String IMAGE_HOST = "http://www.recipes-site.example";

    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, String> emailIds = new HashMap<>();
    private final Map<String, String> tokenEmails = new HashMap<>();
    private final Map<String, Map<String, String>> rubrics = new HashMap<>();
    private final Map<String, Map<Integer, String>> cookbook = new HashMap<>();
    public final Map<String, Map<String, String>> pushTokens = new HashMap<>();
    public final List<String> requests = new ArrayList<>();
    private int nextRubricId = 1;

    public SiteServer() throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                SiteServer.class.getResourceAsStream("/site-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts answering and makes this server the JVM's HTTP proxy.
     */
    public SiteServer start() {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        synchronized (this) {
            requests.add(uri.toString());
        }
        String path = uri.getPath();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        synchronized (this) {
            Object answer = answer(path, query);
            if (answer == null) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                type = "image/png";
                body = (byte[]) answer;
            } else if (answer instanceof String) {
                type = "text/html; charset=utf-8";
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                body = new Gson().toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object answer(String path, Map<String, String> q) {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        String last = parts[parts.length - 1];
        String token = q.getOrDefault("token", "");
        if (path.startsWith("/images/")) {
            return last.startsWith("missing") ? null : PLACEHOLDER_PNG;
        }
        if (path.startsWith("/app/recipe/")) {
            JsonObject recipe = findRecipe(Integer.parseInt(last));
            return recipe == null ? null : recipePage(recipe);
        }
        if (path.startsWith("/app/login/")) {
            String newToken = UUID.randomUUID().toString().replace("-", "");
            tokenEmails.put(newToken, q.getOrDefault("email", ""));
            String link = "http://login.auth-service.example/app/token/" + newToken + "?backurl=http://www.recipes-site.example/app/";
            return "<html><body><a id=\"signin\" href=\"" + link + "\">Войти</a></body></html>";
        }
        if (path.startsWith("/app/token/") || path.startsWith("/news/") || path.equals("/app")) {
            return "<html><body><h1>" + path + "</h1></body></html>";
        }
        switch (last) {
            case "firstlaunch":
                String email = q.getOrDefault("email", "");
                if (!email.contains("@")) {
                    return error("no email");
                }
                emailIds.putIfAbsent(email, String.valueOf(emailIds.size() + 1));
                return object("id", emailIds.get(email));
            case "categories":
            case "destinations":
            case "kitchens":
                return data.get(last);
            case "dishes":
                JsonObject dishes = new JsonObject();
                dishes.add("root_categories", data.get("root_categories"));
                dishes.add("dishes", data.get("dishes"));
                return dishes;
            case "get-kk-rubrics":
                if (!tokenEmails.containsKey(token)) {
                    return error("unknown token");
                }
                return new Gson().toJsonTree(rubricsOf(token));
            case "recipes":
                return page(filter(null, q), q);
            case "search":
                return page(filter(q.getOrDefault("query", "").toLowerCase(), q), q);
            case "get-kk-recipes":
                if (!tokenEmails.containsKey(token)) {
                    return error("unknown token");
                }
                List<JsonObject> inBook = new ArrayList<>();
                String rubric = q.getOrDefault("rubric_id", "all");
                for (Map.Entry<Integer, String> entry : cookbookOf(token).entrySet()) {
                    if (rubric.equals("all") || rubric.equals(entry.getValue())) {
                        inBook.add(findRecipe(entry.getKey()));
                    }
                }
                return page(inBook, q);
            case "launch":
                return object("update", compare(q.getOrDefault("v", "0"), "minimum") < 0 ? "need-update"
                        : compare(q.getOrDefault("v", "0"), "current") < 0 ? "can-update" : "no-update");
            case "get-userinfo":
                return tokenEmails.containsKey(token) ? object("title", tokenEmails.get(token).split("@")[0]) : error("unknown token");
            case "get-recipe-info":
                JsonObject info = findRecipe(Integer.parseInt(q.getOrDefault("id", "0")));
                return info == null ? error("no recipe") : listed(info);
            case "get-ingredients-list":
                JsonObject withIngredients = findRecipe(Integer.parseInt(q.getOrDefault("recipeid", "0")));
                return withIngredients == null ? error("no recipe") : withIngredients.get("ingredients");
            case "add-kk-rubric":
                if (!tokenEmails.containsKey(token) || q.getOrDefault("rubric", "").isEmpty()) {
                    return error("cannot create");
                }
                int id = nextRubricId++;
                rubricsOf(token).put(String.valueOf(id), q.get("rubric"));
                JsonObject created = object("status", "ok");
                created.addProperty("id", id);
                return created;
            case "add-kk-recipe":
                if (!rubricsOf(token).containsKey(q.getOrDefault("rubric_id", ""))) {
                    return error("no rubric");
                }
                cookbookOf(token).put(Integer.parseInt(q.get("recipe_id")), q.get("rubric_id"));
                return object("status", "ok");
            case "check-kk-recipe":
                JsonObject exists = new JsonObject();
                exists.addProperty("exists", cookbookOf(token).containsKey(Integer.parseInt(q.getOrDefault("recipe_id", "0"))) ? 1 : 0);
                return exists;
            case "delete-kk-recipe":
                return cookbookOf(token).remove(Integer.parseInt(q.getOrDefault("recipe_id", "0"))) == null
                        ? error("not in cookbook") : object("status", "ok");
            case "get-notification-list":
                return data.get("news");
            case "save-push-token":
                pushTokens.put(token, q);
                return object("status", "ok");
            case "updatetime":
                return pushTokens.containsKey(token) ? object("status", "ok") : error("unknown token");
        }
        return null;
    }

    private Map<String, String> rubricsOf(String token) {
        return rubrics.computeIfAbsent(token, t -> new LinkedHashMap<>());
    }

    private Map<Integer, String> cookbookOf(String token) {
        return cookbook.computeIfAbsent(token, t -> new LinkedHashMap<>());
    }

    /**
     * Recipes of the data file that match the query text (in the title), or the category,
     * destination or kitchen named in the parameters; all of them when nothing is named.
     */
    private List<JsonObject> filter(String text, Map<String, String> q) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("recipes")) {
            JsonObject recipe = element.getAsJsonObject();
            boolean match = text == null || recipe.get("title").getAsString().toLowerCase().contains(text);
            for (String key : new String[]{"category", "destination", "kitchen"}) {
                if (q.containsKey(key) && !q.get(key).equals(recipe.get(key).getAsString())) {
                    match = false;
                }
            }
            if (match) {
                result.add(recipe);
            }
        }
        return result;
    }

    /**
     * Sorts by "rating" (score) or date, newest and best first, and cuts out skip..skip+limit;
     * count is the full total.
     */
    private JsonObject page(List<JsonObject> recipes, Map<String, String> q) {
        String key = "rating".equals(q.get("order")) ? "score" : "date";
        recipes.sort(Comparator.comparing((JsonObject r) -> r.get(key).getAsString(),
                key.equals("score") ? Comparator.comparingInt(Integer::parseInt) : Comparator.<String>naturalOrder()).reversed());
        int skip = Integer.parseInt(q.getOrDefault("skip", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        JsonArray page = new JsonArray();
        for (int i = skip; i < Math.min(recipes.size(), skip + limit); i++) {
            page.add(listed(recipes.get(i)));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", recipes.size());
        answer.add("recipes", page);
        return answer;
    }

    private JsonObject listed(JsonObject recipe) {
        JsonObject item = recipe.deepCopy();
        item.remove("ingredients");
        item.addProperty("photo", IMAGE_HOST + recipe.get("photo").getAsString());
        return item;
    }

    private JsonObject findRecipe(int id) {
        for (JsonElement element : data.getAsJsonArray("recipes")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private String recipePage(JsonObject recipe) {
        StringBuilder page = new StringBuilder("<html><body><h1>").append(recipe.get("title").getAsString())
                .append("</h1><div class=\"recipe-ings\"><ul>");
        for (JsonElement element : recipe.getAsJsonArray("ingredients")) {
            JsonObject ingredient = element.getAsJsonObject();
            page.append("<li>").append(ingredient.get("name").getAsString()).append(' ')
                    .append(ingredient.get("amount").getAsString()).append("</li>");
        }
        return page.append("</ul></div><p>").append(recipe.get("preview").getAsString()).append("</p></body></html>").toString();
    }

    private int compare(String version, String which) {
        String[] a = version.split("\\.");
        String[] b = data.getAsJsonObject("versions").get(which).getAsString().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static JsonObject object(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    private static JsonObject error(String message) {
        return object("error", message);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return query;
    }

    /**
     * A 2x2 orange PNG, the placeholder for every recipe photo.
     */
    private static final byte[] PLACEHOLDER_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR4nGP4P4PhPwgzwBgAXloKWZ5eKZkAAAAASUVORK5CYII=");
}
