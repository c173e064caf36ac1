// Stand-in for the app's web server: GET msgs.php?uid=U answers {"qa": the JSON file's entry U}.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesServer {
    public static HttpServer start(Path messagesFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/msgs.php", exchange -> {
            try {
                JSONObject stored = new JSONObject(Files.readString(messagesFile));
                Object qa = stored.opt(exchange.getRequestURI().getQuery().substring("uid=".length()));
                byte[] answer = new JSONObject().putOpt("qa", qa).toString().getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.close();
        });
        http.start();
        return http;
    }
}
