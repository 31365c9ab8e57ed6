// Stand-in for the game-list web service, a game's server that is not rebuilt here. It answers
// the one call the app makes, WebAccess.deleteHost: DELETE /hosts/{id} on 127.0.0.1:8190, the
// address in the app's string resource web_service. Start it with: java stubs/GameListService.java
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class GameListService {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8190), 0);
        server.createContext("/hosts/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/hosts/".length());
            boolean delete = exchange.getRequestMethod().equals("DELETE") && id.matches("\\d+");
            byte[] answer = (delete ? "host " + id + " deleted\n" : "unknown request\n").getBytes();
            System.out.print(exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + new String(answer));
            exchange.sendResponseHeaders(delete ? 200 : 404, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }
}
