package contentserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's content server (suits.example and api.example), which can't be had
 * here: a small HTTP server on 127.0.0.1 that builds the three JSON answers from folders of
 * images and serves those images. Under its root, suits/, backgrounds/ and stickers/ each hold
 * one folder per category (the folder name is the category name) with the images.
 * GET .../suits gives {"suit": [...]}; GET .../backgrounds and .../stickers give {"data": [...]};
 * each category is {"categoryName", "categoryList": [{"imageUrl", "thumbUrl"}]}.
 */
public class ContentServer {
    private final HttpServer server;
    private final File root;

    public ContentServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/android_stuff/photo_suit/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        File file = new File(root, path.replaceFirst("^/files/", ""));
        if (path.startsWith("/files/") && file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else if (Arrays.asList("suits", "backgrounds", "stickers").contains(name)) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put(name.equals("suits") ? "suit" : "data", categories(name));
            send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private List<Map<String, Object>> categories(String kind) {
        List<Map<String, Object>> categories = new ArrayList<>();
        File[] folders = new File(root, kind).listFiles(File::isDirectory);
        if (folders == null) {
            return categories;
        }
        Arrays.sort(folders);
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + kind + "/";
        for (File folder : folders) {
            List<Map<String, String>> images = new ArrayList<>();
            File[] files = folder.listFiles(File::isFile);
            Arrays.sort(files);
            for (File image : files) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("imageUrl", host + folder.getName() + "/" + image.getName());
                item.put("thumbUrl", host + folder.getName() + "/" + image.getName());
                images.add(item);
            }
            Map<String, Object> category = new LinkedHashMap<>();
            category.put("categoryName", folder.getName());
            category.put("categoryList", images);
            categories.add(category);
        }
        return categories;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
