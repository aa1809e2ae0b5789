/*
 * Stand-in for the member API, which cannot be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver. POST /index.php?controller=apis&action=getmemberinfo with a tokenkey
 * form field looks the token up in members.json beside this file and answers
 * {"status":…,"info":{"username","password","email","telephone","head_ico"}}; GET /<head_ico>
 * answers that avatar's bytes.
 *
 * Alone: java standin.MemberApi [port]
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class MemberApi implements HttpHandler {
    private final JSONObject members;
    private final HttpServer server;

    public MemberApi(int port) throws IOException {
        members = (JSONObject) JSONValue.parse(new InputStreamReader(MemberApi.class.getResourceAsStream("members.json"), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    public MemberApi start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && "/index.php".equals(path)
                && "controller=apis&action=getmemberinfo".equals(exchange.getRequestURI().getQuery())) {
            String token = formField(new String(readAll(exchange.getRequestBody()), "UTF-8"), "tokenkey");
            JSONObject member = token == null ? null : (JSONObject) members.get(token);
            JSONObject answer = new JSONObject();
            answer.put("status", member == null ? "0" : "1");
            answer.put("info", member == null ? new JSONObject() : member);
            reply(exchange, 200, answer.toJSONString().getBytes("UTF-8"));
            return;
        }
        InputStream avatar = "GET".equals(exchange.getRequestMethod()) && !path.contains("..")
                ? MemberApi.class.getResourceAsStream(path.substring(1)) : null;
        if (avatar == null)
            reply(exchange, 404, new byte[0]);
        else
            reply(exchange, 200, readAll(avatar));
    }

    private static String formField(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name))
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        MemberApi api = new MemberApi(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("member API on http://127.0.0.1:" + api.getPort());
    }
}
