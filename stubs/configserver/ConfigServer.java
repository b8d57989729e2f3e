// Stand-in for the config server that FPMConfigHelper posts to, on the JDK's HTTP server. A POST to /getconfig
// carries the form field "data", the Base64 of a JSON request; the answer is the Base64 of
// {"status": 1, "config_set": <configDir>/<game_id>-<level>.json}, or of {"status": 0} where there is no such file.
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigServer implements HttpHandler {
  private final File configDir;

  private ConfigServer(File configDir) {
    this.configDir = configDir;
  }

  public static HttpServer start(int port, String configDir) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/getconfig", new ConfigServer(new File(configDir)));
    server.start();
    return server;
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    String answer = "{\"status\": 0}";
    try {
      Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
      for (String field : (body.hasNext() ? body.next() : "").split("&")) {
        if (field.startsWith("data=")) {
          String data = URLDecoder.decode(field.substring(5), "UTF-8");
          JSONObject request = new JSONObject(new String(Base64.getMimeDecoder().decode(data), "UTF-8"));
          File config = new File(configDir, request.getString("game_id") + "-" + request.getString("level") + ".json");
          if (config.isFile()) {
            answer = "{\"status\": 1, \"config_set\": " + new String(Files.readAllBytes(config.toPath()), "UTF-8") + "}";
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    byte[] out = Base64.getMimeEncoder().encode(answer.getBytes("UTF-8"));
    exchange.sendResponseHeaders(200, out.length);
    OutputStream stream = exchange.getResponseBody();
    stream.write(out);
    stream.close();
  }
}
