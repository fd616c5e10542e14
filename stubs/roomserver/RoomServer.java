// Stand-in for the room server of the app's own protocol, which no registry serves: rooms of two
// clients and the messages kept for each, in memory. It relays what it is given and makes up
// nothing. Start it with: java stubs/roomserver/RoomServer.java 8080
package roomserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * POST /join/ROOM gives a new client id, or 409 when the room has two clients. POST
 * /message/ROOM/CLIENT keeps the body for the room's other client, also before it joins. GET
 * /message/ROOM/CLIENT gives the oldest message kept for the client, or 204. POST
 * /leave/ROOM/CLIENT leaves, and an empty room is dropped.
 */
public class RoomServer {

    static class Room {
        final List<String> clients = new ArrayList<>();
        final Map<String, Deque<String>> messages = new HashMap<>();
        // Kept for the client that joins next.
        Deque<String> waiting = new ArrayDeque<>();
    }

    private final Map<String, Room> rooms = new HashMap<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new RoomServer()::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Room server on port " + port);
    }

    // The server's one thread runs every exchange, so the rooms need no lock.
    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        Room room = path.length > 2 ? rooms.get(path[2]) : null;
        String client = path.length > 3 ? path[3] : null;
        int status = 404;
        String answer = "";
        if (path.length == 3 && path[1].equals("join")) {
            if (room == null) {
                room = new Room();
                rooms.put(path[2], room);
            }
            if (room.clients.size() == 2) {
                status = 409;
            } else {
                answer = UUID.randomUUID().toString();
                room.clients.add(answer);
                room.messages.put(answer, room.waiting);
                room.waiting = new ArrayDeque<>();
                status = 200;
            }
        } else if (room != null && room.clients.contains(client) && path[1].equals("message")) {
            if (exchange.getRequestMethod().equals("GET")) {
                answer = room.messages.get(client).poll();
                status = answer == null ? 204 : 200;
            } else {
                Deque<String> queue = room.waiting;
                for (String other : room.clients) {
                    if (!other.equals(client)) {
                        queue = room.messages.get(other);
                    }
                }
                queue.add(body);
                status = 200;
            }
        } else if (room != null && room.clients.contains(client) && path[1].equals("leave")) {
            room.clients.remove(client);
            room.messages.remove(client);
            if (room.clients.isEmpty()) {
                rooms.remove(path[2]);
            }
            status = 200;
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
