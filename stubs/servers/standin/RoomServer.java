/*
 * Stand-in for the room server, which cannot be had here: Java-WebSocket 1.3.4's server, taking the
 * app's Draft_10 client. It records each {"cmd":"login","userName","passWord","sessionID"} and
 * hands each board command it is given to the clients logged into that room. It renders and
 * checks nothing.
 *
 * Alone: java standin.RoomServer [port], then one command a line on standard input:
 *   <room> <board command JSON>     e.g.  101 {"cmd":"urlvideo","url":"http://127.0.0.1/a.3gp"}
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class RoomServer extends WebSocketServer {
    private final List<JSONObject> logins = new CopyOnWriteArrayList<JSONObject>();
    private final Map<WebSocket, String> rooms = new ConcurrentHashMap<WebSocket, String>();
    private final CountDownLatch started = new CountDownLatch(1);

    public RoomServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port), Arrays.<Draft>asList(new Draft_6455(), new Draft_10()));
    }

    /** Starts listening and waits until the port is bound. */
    public RoomServer startAndWait() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        return this;
    }

    /** The logins received so far, in order. */
    public List<JSONObject> getLogins() {
        return logins;
    }

    /** The rooms of the clients connected now. */
    public List<String> getConnectedRooms() {
        return new ArrayList<String>(rooms.values());
    }

    /** Hands a board command to every client logged into the room; returns how many got it. */
    public int send(String room, String command) {
        int sent = 0;
        for (Map.Entry<WebSocket, String> entry : rooms.entrySet()) {
            if (entry.getValue().equals(room) && entry.getKey().isOpen()) {
                entry.getKey().send(command);
                sent++;
            }
        }
        return sent;
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Object parsed = JSONValue.parse(message);
        if (parsed instanceof JSONObject && "login".equals(((JSONObject) parsed).get("cmd"))) {
            JSONObject login = (JSONObject) parsed;
            logins.add(login);
            rooms.put(conn, String.valueOf(login.get("sessionID")));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        rooms.remove(conn);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("room server: " + ex);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    public static void main(String[] args) throws Exception {
        RoomServer server = new RoomServer(args.length > 0 ? Integer.parseInt(args[0]) : 9999);
        server.startAndWait();
        System.out.println("room server on ws://127.0.0.1:" + server.getPort() + "/ws");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2)
                System.out.println("sent to " + server.send(parts[0], parts[1]) + " client(s)");
        }
        server.stop();
    }
}
