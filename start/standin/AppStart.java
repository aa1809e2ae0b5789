/*
 * The start: Robolectric is the app's host here. It runs the stand-in room server and member API
 * on 127.0.0.1, points pageshare.room.url and pageshare.cloud.url at them, launches WelcomeActivity
 * from a clean state, lets the guide run into HomeActivity, and writes a PNG of each screen shown
 * to target/screens. It does the host's part only: it starts the activities that the app starts,
 * draws frames, and passes on what a person does, read one line at a time from the file (or named
 * pipe) given as -Dpageshare.start.input:
 *   type <view id> <text> | tap <view id> | tapitem <text in a list row> | slide <view id> <n>
 *   | back | room <room> <board command JSON>
 * It prints the text of each toast the app shows, and plays any media source the app hands to the
 * media player, printing it.
 * Run by the README's start command; not part of the test run.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;
import android.view.View;
import android.widget.AbsListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlalor.android.pageshare.reader.activity.WelcomeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File screens = new File("target/screens");
    private int shots;
    private int toasts;
    private RoomServer room;

    @Test
    public void start() throws Exception {
        room = new RoomServer(0).startAndWait();
        MemberApi members = new MemberApi(0).start();
        System.setProperty("pageshare.room.url", "ws://127.0.0.1:" + room.getPort() + "/ws");
        System.setProperty("pageshare.cloud.url", "http://127.0.0.1:" + members.getPort());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            System.out.println("start: plays " + ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        screens.mkdirs();
        for (File old : screens.listFiles())
            old.delete();

        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).create().start().postCreate(null).resume();
        stack.push(welcome);
        final Activity guide = welcome.get();
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            private long lastShot;

            @Override
            public void doFrame(long frameTimeNanos) {
                if (SystemClock.uptimeMillis() - lastShot >= 700) {
                    lastShot = SystemClock.uptimeMillis();
                    shoot("guide");
                }
                if (!guide.isFinishing())
                    Choreographer.getInstance().postFrameCallback(this);
            }
        });
        welcome.visible();
        settle("start");

        String input = System.getProperty("pageshare.start.input");
        if (input != null) {
            try (BufferedReader in = new BufferedReader(new FileReader(input))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) {
                        String[] words = line.trim().split("\\s+", 3);
                        perform(words);
                        settle(words[0]);
                    }
                }
            }
        }
        room.stop();
        members.stop();
    }

    private Activity top() {
        return stack.peek().get();
    }

    private View find(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view == null)
            throw new IllegalArgumentException("no view " + idName + " on this screen");
        return view;
    }

    private void perform(String[] words) {
        System.out.println("start: " + String.join(" ", words));
        switch (words[0]) {
            case "type":
                ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "tap":
                find(words[1]).performClick();
                break;
            case "slide":
                ((SeekBar) find(words[1])).setProgress(Integer.parseInt(words[2]));
                break;
            case "tapitem":
                tapItem(words.length > 2 ? words[1] + " " + words[2] : words[1], top().getWindow().getDecorView());
                break;
            case "back":
                top().onBackPressed();
                break;
            case "room":
                System.out.println("start: room server sent it to " + room.send(words[1], words[2]) + " client(s)");
                break;
            default:
                System.out.println("start: unknown input " + words[0]);
        }
    }

    private boolean tapItem(String text, View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (String.valueOf(list.getItemAtPosition(i)).contains(text)) {
                    list.performItemClick(null, i, list.getItemIdAtPosition(i));
                    return true;
                }
            }
        }
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (tapItem(text, ((android.view.ViewGroup) view).getChildAt(i)))
                    return true;
        return false;
    }

    /** Lets the app's threads and the looper run, follows started and finished activities, then shoots. */
    private void settle(String label) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            follow();
        }
        shoot(label);
    }

    private void follow() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++)
            System.out.println("start: toast " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        Intent next = shadowOf(top()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                if (!top().isFinishing())
                    stack.peek().pause().stop();
                stack.push(Robolectric.buildActivity(type, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        } else if (next != null) {
            System.out.println("start: the app asked for another app: " + next);
        }
        while (stack.size() > 1 && top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!top().isFinishing())
                stack.peek().restart().start().resume();
        }
    }

    private void shoot(String label) {
        View decor = top().getWindow().getDecorView();
        if (decor.getWidth() == 0)
            return;
        // the frame's drawing time, which the window sets before each draw, drives view animations
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        decor.jumpDrawablesToCurrentState();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File file = new File(screens, String.format("%02d-%s-%s.png", ++shots, top().getClass().getSimpleName(), label));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("start: wrote " + file);
    }
}
