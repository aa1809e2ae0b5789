package com.ixlalor.android.pageshare.reader.net;

import android.util.Log;

import com.ixlalor.android.pageshare.reader.core.DefinedCanvasView;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.a.a;
import org.java_websocket.b.h;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.framing.Framedata;
import org.json.simple.JSONObject;

public class PageSyncSession {
    private DefinedCanvasView canvasView;
    private String[] cred;
    private a socket;
    public a getSocket() {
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
            URI uri = new URI(System.getProperty("pageshare.room.url", "ws://203.0.113.10:9999/ws"));
            Draft_10 draft = new Draft_10();
            int timeout = 60* 60000;// 3600000 == 60 minutes
            this.socket = new a(uri,draft,null,timeout) {
                @Override
                public void a(h handshakedata) /*OPEN*/ {
                    JSONObject obj = new JSONObject();
                    obj.put("cmd", "login");
                    obj.put("userName", cred[0]);
                    obj.put("passWord", cred[1]);
                    obj.put("sessionID", cred[2]);
                    this.b(obj.toJSONString());
                }

                @Override
                public void a(String message) /*MESSAGE*/ {
                    canvasView.processCommand(message);
                }

                @Override
                public void a(int code, String reason, boolean remote) /*CLOSE*/ {
                }

                @Override
                public void a(Exception ex) /*ERROR*/ {
                    Log.e("tag",ex.getMessage()+"");
                }
            };
        }
        this.socket.c();

        //设置heart beat 很重要
        timer = new Timer();
        timerTask = new TimerTask(){
            @Override
            public void run() {
                if(socket!=null && socket.e()){
                    ByteBuffer by = ByteBuffer.wrap(new byte[0]);
                    socket.a(Framedata.Opcode.BINARY,by,true);//send type Opcode.BINARY
                }
            }
        };
        timer.schedule(timerTask, 0, 10*60*1000);// == 10 minutes
    }

    /** Stops the heartbeat and closes the socket. */
    public void close() {
        if(timer!=null)
            timer.cancel();
        if(socket!=null)
            socket.d();
    }
}
