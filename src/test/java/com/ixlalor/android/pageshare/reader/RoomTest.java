/*
 * Runs HomeActivity against a local room server started for each test and reached through the
 * pageshare.room.url property. joinRoom101 logs in, joins room 101, waits until the server reports
 * the connection, then records the canvas size; server.send pushes JSON commands into the room,
 * and the tests check their effect by drawing the canvas into a bitmap and sampling pixels. Native
 * graphics mode makes that drawing produce real pixels. Voice and video are checked through the
 * media player and activity shadows, and the heartbeat timer through thread names.
 */
package com.ixlalor.android.pageshare.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.widget.AutoCompleteTextView;

import com.ixlalor.android.pageshare.reader.core.DefinedCanvasView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntPredicate;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.RoomServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomTest extends AppTestBase {
    private RoomServer server;
    private DefinedCanvasView canvas;
    private String size;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; the property is set before any activity
        // starts so the join reads it.
        server = new RoomServer(0).startAndWait();
        System.setProperty("pageshare.room.url", "ws://127.0.0.1:" + server.getPort() + "/ws");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private void joinRoom101() throws Exception {
        startHome();
        login("ada", "tok-ada");
        type(R.id.android_pageshare_roomnumber, "101");
        tap(R.id.android_pageshare_joinroom);
        waitFor(() -> server.getConnectedRooms().contains("101"));
        canvas = view(R.id.graffiti_canvas);
        // Every drawing command built below carries this width and height, so commands are given
        // in the canvas's own size.
        size = "\"width\":" + canvas.getWidth() + ",\"height\":" + canvas.getHeight();
    }

    private Bitmap screen() {
        // Draws the current board, background included, into a fresh bitmap, so each call reflects
        // every command drawn so far.
        Bitmap shot = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shot));
        return shot;
    }

    /**
     * Scans the half-open box from left to right and top to bottom, stopping at the first pixel
     * the test accepts.
     */
    private static boolean anyPixel(Bitmap shot, int left, int top, int right, int bottom, IntPredicate test) {
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
                if (test.test(shot.getPixel(x, y)))
                    return true;
        return false;
    }

    private static boolean bluish(int pixel) {
        // The margin of 60 keeps greyish or mixed pixels out of both bluish and reddish.
        return Color.blue(pixel) > Color.red(pixel) + 60;
    }

    private static boolean reddish(int pixel) {
        return Color.red(pixel) > Color.blue(pixel) + 60;
    }

    /**
     * A horizontal stroke of weight 8 from x 20 to x 300 at height y; it needs size set by
     * joinRoom101 first.
     */
    private String path(int y, int color) {
        return "{\"cmd\":\"path\",\"paths\":[{\"path\":[{\"x\":20,\"y\":" + y + "},{\"x\":300,\"y\":" + y + "}]}],"
                + "\"properties\":{\"weight\":8,\"color\":" + color + "," + size + "}}";
    }

    private static long heartbeatThreads() {
        // Counts live threads named with the "Timer-" prefix that java.util.Timer gives by
        // default, used as the number of heartbeat timers.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void joiningLogsInAndPathTextAndImageCommandsChangeTheBoard() throws Exception {
        joinRoom101();
        // The first login the server received must carry the user name, the passcode and the room
        // number as session id.
        JSONObject login = server.getLogins().get(0);
        assertEquals("ada", login.get("userName"));
        assertEquals("tok-ada", login.get("passWord"));
        assertEquals("101", login.get("sessionID"));
        final int background = screen().getPixel(160, 50);
        // Pins the board background at a point the first stroke will cross.
        assertEquals(Color.rgb(0xFF, 0xF8, 0xE1), background);

        server.send("101", "{\"cmd\":\"path\",\"paths\":[{\"path\":[{\"x\":20,\"y\":50},{\"x\":300,\"y\":50}]}],"
                + "\"properties\":{\"weight\":8,\"color\":-65536," + size + "}}");
        // The stroke at y 50 runs through x 160, so that pixel changes once the path is drawn.
        waitFor(() -> screen().getPixel(160, 50) != background);
        int line = screen().getPixel(160, 50);
        assertTrue(Color.red(line) > Color.green(line) + 60 && Color.red(line) > Color.blue(line) + 60);

        server.send("101", "{\"cmd\":\"text\",\"stext\":{\"text\":\"Hello\",\"x\":20,\"y\":150,\"color\":-16776961,\"line\":10," + size + "}}");
        // Glyph placement is not fixed, so the box left of x 140 and above baseline 150 is
        // searched for any bluish pixel.
        waitFor(() -> anyPixel(screen(), 20, 110, 140, 155, RoomTest::bluish));

        Bitmap green = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        green.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG goes inline as a Base64 string without line breaks, so the JSON stays on one
        // line.
        server.send("101", "{\"cmd\":\"image\",\"image\":\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}");
        waitFor(() -> screen().getPixel(160, 50) == Color.GREEN);
        // The whole top 200 rows must be green, so the earlier line and text are gone.
        assertFalse("the new background clears the drawing", anyPixel(screen(), 0, 0, canvas.getWidth(), 200, pixel -> pixel != Color.GREEN));
    }

    @Test
    public void anIconWithRid22DrawsARectangleAndRid24ACircleInItsSquare() throws Exception {
        joinRoom101();
        final int background = screen().getPixel(120, 100);
        // rid 22 with corners (40,40) and (200,160): the midpoint of each edge must be bluish
        // while the centre keeps the background.
        server.send("101", "{\"cmd\":\"icon\",\"sicon\":{\"icon\":\"AAAA\",\"rid\":22,\"x\":40,\"y\":40,\"x2\":200,\"y2\":160," + size + "}}");
        waitFor(() -> screen().getPixel(120, 40) != background);
        Bitmap shot = screen();
        for (int[] edge : new int[][] { { 120, 40 }, { 120, 160 }, { 40, 100 }, { 200, 100 } }) {
            assertTrue(bluish(shot.getPixel(edge[0], edge[1])));
        }
        assertEquals("the rectangle is not filled", background, shot.getPixel(120, 100));

        // rid 24 in the square from (220,40) to (300,120) has its centre at x 260, so the circle's
        // top lies near (260,40), which the small box checked below surrounds.
        server.send("101", "{\"cmd\":\"icon\",\"sicon\":{\"icon\":\"AAAA\",\"rid\":24,\"x\":220,\"y\":40,\"x2\":300,\"y2\":120," + size + "}}");
        waitFor(() -> anyPixel(screen(), 210, 0, 320, 170, RoomTest::bluish));
        assertTrue("the circle touches its square's top", anyPixel(screen(), 258, 38, 262, 43, RoomTest::bluish));
    }

    @Test
    public void commandsArrivingTogetherDrawInTheirOwnColours() throws Exception {
        joinRoom101();
        // Two paths sent back to back must keep their own colours: the one at y 100 reddish and
        // the one at y 130 bluish.
        server.send("101", path(100, -65536));
        server.send("101", path(130, -16776961));
        Thread.sleep(500);
        waitFor(() -> bluish(screen().getPixel(150, 130)));
        assertTrue(reddish(screen().getPixel(150, 100)));
    }

    @Test
    public void anUndecodableIconOrImageIsSkippedAndTheBoardGoesOn() throws Exception {
        joinRoom101();
        final int background = screen().getPixel(160, 50);
        // Two commands that cannot be decoded come before a valid path; the path must still be
        // drawn after them.
        server.send("101", "{\"cmd\":\"image\",\"image\":\"AAAA\"}");
        server.send("101", "{\"cmd\":\"icon\",\"sicon\":{\"icon\":\"AAAA\",\"rid\":7,\"x\":40,\"y\":40,\"x2\":80,\"y2\":80," + size + "}}");
        server.send("101", path(50, -65536));
        waitFor(() -> screen().getPixel(160, 50) != background);
        // (160,100) lies outside both the stroke at y 50 and the icon's box, so it must still show
        // the background.
        assertEquals(background, screen().getPixel(160, 100));
        // Skipping the bad commands must not log at error level under "tag".
        assertTrue(ShadowLog.getLogsForTag("tag").stream().noneMatch(log -> log.type == android.util.Log.ERROR));
    }

    @Test
    public void anEmptyRoomNumberToastsTheJoinWarning() {
        startHome();
        login("ada", "tok-ada");
        // The join is tapped with the room number left empty.
        tap(R.id.android_pageshare_joinroom);
        assertEquals(home.getString(R.string.android_pageshare_join_warn), lastToast());
        // No board is opened for an empty number.
        assertNull(view(R.id.graffiti_canvas));
    }

    @Test
    public void backClosesTheSocketShowsTheTopBarAndTheJoinedNumberIsOfferedAgain() throws Exception {
        // Timer threads already alive are counted first, so the later wait compares against this
        // baseline.
        final long heartbeats = heartbeatThreads();
        joinRoom101();
        home.onBackPressed();
        idle();
        waitFor(() -> server.getConnectedRooms().isEmpty());
        // Back must also end the heartbeat timer, bringing the thread count back to the baseline.
        waitFor(() -> heartbeatThreads() == heartbeats);
        assertTrue(view(R.id.android_pageshare_home_top).isShown());
        AutoCompleteTextView room = view(R.id.android_pageshare_roomnumber);
        // The joined number becomes the only suggestion in the room field.
        assertEquals("101", room.getAdapter().getItem(0));
        assertEquals(1, room.getAdapter().getCount());

        tap(R.id.android_pageshare_joinroom);
        waitFor(() -> server.getConnectedRooms().contains("101"));
        // Destroying the activity must close the rejoined socket too.
        controller.pause().stop().destroy();
        waitFor(() -> server.getConnectedRooms().isEmpty());
    }

    @Test
    public void voiceIsSavedAndPlayedAndVideoIsSavedAndOpened() throws Exception {
        final List<DataSource> played = new CopyOnWriteArrayList<>();
        // Every source the player opens is recorded; each reports a 100 ms duration with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        joinRoom101();
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        byte[] audio = { 1, 2, 3, 4 };
        server.send("101", "{\"cmd\":\"voice\",\"voice\":\"" + Base64.encodeToString(audio, Base64.NO_WRAP) + "\"}");
        waitFor(() -> !played.isEmpty());
        File[] saved = new File(movies, "Soundtrack").listFiles();
        // A voice command is written as one file under Movies/Soundtrack holding the sent bytes,
        // and that file is what the player opens.
        assertEquals(1, saved.length);
        assertArrayEquals(audio, Files.readAllBytes(saved[0].toPath()));
        assertEquals(DataSource.toDataSource(saved[0].getAbsolutePath()), played.get(0));

        byte[] chunk = { 5, 6, 7 };
        server.send("101", "{\"cmd\":\"video\",\"video\":\"" + Base64.encodeToString(chunk, Base64.NO_WRAP) + "\"}");
        File video = new File(movies, "Videotrack/video0.3gp");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertArrayEquals(chunk, Files.readAllBytes(video.toPath()));
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        assertEquals(Uri.fromFile(video), player.getData());

        // Ten more chunks follow; the test then expects the chunk marked src openvideo and the
        // chunk after it to land together in video11.3gp.
        for (int i = 0; i < 10; i++)
            server.send("101", "{\"cmd\":\"video\",\"video\":\"AAAA\"}");
        server.send("101", "{\"cmd\":\"video\",\"video\":\"CAk=\",\"src\":\"openvideo\"}");
        server.send("101", "{\"cmd\":\"video\",\"video\":\"Cg==\"}");
        final File newest = new File(movies, "Videotrack/video11.3gp");
        // Waiting for three bytes makes sure both chunks are written before the file is read.
        waitFor(() -> newest.length() == 3);
        assertArrayEquals("a video's chunks go to its own file", new byte[] { 8, 9, 10 }, Files.readAllBytes(newest.toPath()));
    }
}
