// Stand-in for the dBox2's web interface (the receiver is a device these machines lack):
// serves /cgi-bin/listServices and /cgi-bin/switchService on 127.0.0.1, port 7575.
// Start: java stubs/dbox2/DBox2.java stubs/dbox2/services.txt
package dbox2;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DBox2 {
  // Service value -> name, in the order of the list.
  final Map<String, String> sender = new LinkedHashMap<String, String>();
  final HttpServer server;
  public volatile String aktuellerDienst;

  // Each line: the service value, a space, the name.
  public DBox2(List<String> zeilen) throws IOException {
    for (String zeile : zeilen) {
      int leer = zeile.indexOf(' ');
      if (leer > 0) sender.put(zeile.substring(0, leer), zeile.substring(leer + 1));
    }
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7575), 0);
    server.createContext("/cgi-bin/listServices", this::listServices);
    server.createContext("/cgi-bin/switchService", this::switchService);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  void listServices(HttpExchange exchange) throws IOException {
    StringBuilder seite = new StringBuilder("<html><body><table>\n");
    for (Map.Entry<String, String> eintrag : sender.entrySet())
      seite.append("<tr><td><a href=\"/cgi-bin/switchService?service=").append(eintrag.getKey())
          .append("\">").append(eintrag.getValue()).append("</a></td></tr>\n");
    seite.append("</table></body></html>\n");
    antworte(exchange, 200, seite.toString());
  }

  void switchService(HttpExchange exchange) throws IOException {
    String anfrage = exchange.getRequestURI().getRawQuery();
    String dienst = anfrage != null && anfrage.startsWith("service=") ? anfrage.substring(8) : "";
    if (!sender.containsKey(dienst)) {
      antworte(exchange, 404, "unknown service\n");
      return;
    }
    aktuellerDienst = dienst;
    System.out.println("switchService: " + dienst + " " + sender.get(dienst));
    antworte(exchange, 200, "ok\n");
  }

  // The program reads each byte as one char, so the box answers in ISO-8859-1.
  static void antworte(HttpExchange exchange, int status, String text) throws IOException {
    byte[] daten = text.getBytes(StandardCharsets.ISO_8859_1);
    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
    exchange.sendResponseHeaders(status, daten.length);
    OutputStream aus = exchange.getResponseBody();
    aus.write(daten);
    aus.close();
  }

  public static void main(String[] args) throws IOException {
    new DBox2(Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8));
    System.out.println("dBox2 stand-in on http://127.0.0.1:7575/");
  }
}
