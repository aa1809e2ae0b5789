/*
 * Keeps one WebSocket to a room server and feeds its text messages to a DefinedCanvasView through
 * processCommand. connect builds the client once, sends a JSON login with the three credential
 * slots as soon as the socket opens, and starts a timer that sends an empty binary frame on a
 * fixed period while the socket is open. close stops that timer before closing the socket.
 */
package com.ixlalor.android.pageshare.reader.net;

import android.util.Log;

import com.ixlalor.android.pageshare.reader.core.DefinedCanvasView;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.simple.JSONObject;

public class PageSyncSession {
    private DefinedCanvasView canvasView;
    /**
     * Needs at least three entries, read as user name, password and session id for the login
     * message.
     */
    private String[] cred;
    private WebSocketClient socket;
    public WebSocketClient getSocket() {
        return socket;
    }
    private Timer timer;
    private TimerTask timerTask;

    public PageSyncSession(DefinedCanvasView canvasView, String[] cred){
        this.canvasView = canvasView;
        this.cred = cred;
    }

    public void connect() throws InterruptedException, URISyntaxException {
        if(this.socket ==null){
            // The server address can be overridden with the pageshare.room.url system property.
            URI uri = new URI(System.getProperty("pageshare.room.url", "ws://203.0.113.10:9999/ws"));
            Draft_10 draft = new Draft_10();
            int timeout = 60* 60000;// 3600000 == 60 minutes
            // The client is built only while socket is null; a later connect reuses it.
            this.socket = new WebSocketClient(uri,draft,null,timeout) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    JSONObject obj = new JSONObject();
                    // json-simple's JSONObject is a HashMap, so the key order in the sent text is
                    // not fixed.
                    obj.put("cmd", "login");
                    obj.put("userName", cred[0]);
                    obj.put("passWord", cred[1]);
                    obj.put("sessionID", cred[2]);
                    this.send(obj.toJSONString());
                }

                @Override
                public void onMessage(String message) {
                    // Called on the socket library's own thread, not the UI thread.
                    canvasView.processCommand(message);
                }

                // A close triggers no reconnect and leaves the timer running until close() is
                // called.
                @Override
                public void onClose(int code, String reason, boolean remote) {
                }

                @Override
                public void onError(Exception ex) {
                    // The +"" turns a null message into the text "null".
                    Log.e("tag",ex.getMessage()+"");
                }
            };
        }
        // connect starts the handshake on a library thread and returns at once, so onOpen runs
        // later.
        this.socket.connect();

        //设置heart beat 很重要
        timer = new Timer();
        timerTask = new TimerTask(){
            @Override
            public void run() {
                if(socket!=null && socket.isOpen()){
                    ByteBuffer heartbeat = ByteBuffer.wrap(new byte[0]);
                    socket.sendFragmentedFrame(Framedata.Opcode.BINARY,heartbeat,true);//send type Opcode.BINARY
                }
            }
        };
        // With a first delay of zero, the first tick usually finds the socket not yet open and
        // sends nothing.
        timer.schedule(timerTask, 0, 10*60*1000);// == 10 minutes
    }

    /** Stops the heartbeat and closes the socket. */
    public void close() {
        // timer and socket are null until connect has run, so calling close before connect does
        // nothing.
        if(timer!=null)
            timer.cancel();
        if(socket!=null)
            socket.close();
    }
}
