/*
 * Shared driver for the Robolectric tests: startHome builds HomeActivity, keeps its controller and
 * instance in fields and drains the main looper. The view, type, tap and login helpers all act on
 * that home, so startHome must run first in each test. waitFor bridges work that other threads
 * post back by idling the looper between checks.
 */
package com.ixlalor.android.pageshare.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixlalor.android.pageshare.reader.activity.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Starts HomeActivity as the launcher hands it over and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity home;

    protected HomeActivity startHome(Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible, so it is
        // on screen when this returns.
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = controller.get();
        // Runs whatever start-up posted to the main looper before any test looks at the screen.
        idle();
        return home;
    }

    protected HomeActivity startHome() {
        return startHome(new Intent());
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // The caller's target type decides the cast; null comes back when the id is not in the
        // current layout.
        return (T) home.findViewById(id);
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void tap(int id) {
        view(id).performClick();
        // A click may post further work, so the looper is drained before the caller asserts.
        idle();
    }

    protected void login(String userId, String passcode) {
        type(R.id.android_pageshare_login_userid, userId);
        type(R.id.android_pageshare_login_passcode, passcode);
        tap(R.id.android_pageshare_login_button);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads hand over. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 40 seconds, counted with nanoTime.
        long end = System.nanoTime() + 40_000_000_000L;
        while (System.nanoTime() < end) {
            idle();
            if (condition.call())
                return;
            // The 20 ms pause gives other threads time to post their results between checks.
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition met at the very end still passes;
        // otherwise the test fails with the timeout message.
        assertTrue("timed out waiting", condition.call());
    }
}
