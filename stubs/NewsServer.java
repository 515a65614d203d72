// A stand-in for the news server that the News page (src/main/assets/views/list.html) reads; not the real service.
// It lists the articles in stubs/news as JSON, [{"title": ..., "url": ...}], at /news and serves each at /news/NAME,
// on loopback only. Start it from the project's root: java stubs/NewsServer.java 8080
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class NewsServer {
    static final Path ARTICLES = Paths.get("stubs", "news");
    static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/news", NewsServer::handle);
        server.start();
        System.out.println("News server on http://127.0.0.1:" + server.getAddress().getPort() + "/news");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/news") || path.equals("/news/")) {
            StringBuilder json = new StringBuilder("[");
            try (Stream<Path> files = Files.list(ARTICLES)) {
                for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                    Matcher title = TITLE.matcher(Files.readString(file));
                    String name = title.find() ? title.group(1) : file.getFileName().toString();
                    json.append(json.length() > 1 ? "," : "").append("{\"title\":\"").append(name.replace("\\", "\\\\").replace("\"", "\\\""))
                        .append("\",\"url\":\"http://").append(exchange.getRequestHeaders().getFirst("Host"))
                        .append("/news/").append(file.getFileName()).append("\"}");
                }
            }
            body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            Path file = ARTICLES.resolve(path.substring(path.lastIndexOf('/') + 1));
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
