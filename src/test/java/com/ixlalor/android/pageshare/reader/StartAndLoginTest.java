/*
 * Covers the welcome guide on a first and a later launch, and the login screen shown by
 * HomeActivity. The login tests type into the login fields, tap its button and then check the
 * stored settings and which screen the host shows next, using the room field and the login button
 * as markers of the join and login screens.
 */
package com.ixlalor.android.pageshare.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalor.android.pageshare.reader.activity.HomeActivity;
import com.ixlalor.android.pageshare.reader.activity.WelcomeActivity;
import com.ixlalor.android.pageshare.reader.util.AccountPrefs;
import com.ixlalor.android.pageshare.reader.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAndLoginTest extends AppTestBase {

    @Test
    public void firstLaunchPlaysTheGuideThenOpensHomeAndLaterLaunchesSkipIt() {
        // A first launch runs the guide to its last picture and texts once the looper is drained.
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        ImageView picture = first.findViewById(R.id.guide_picture);
        assertEquals(R.drawable.android_pageshare_splash_b, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(first.getString(R.string.android_pageshare_splash_title2_a),
                ((TextView) first.findViewById(R.id.guide_content_first)).getText().toString());
        assertEquals(first.getString(R.string.android_pageshare_splash_title2_b),
                ((TextView) first.findViewById(R.id.guide_content_second)).getText().toString());
        // After the guide, the shown flag is stored, the welcome screen finishes and HomeActivity
        // is started.
        assertTrue(AccountPrefs.isGuideShown(first));
        assertTrue(first.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // The flag stored by the first launch is still set, so create alone starts HomeActivity at
        // once and the guide text stays empty.
        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        Intent next = shadowOf(later).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(later.isFinishing());
        assertEquals("", ((TextView) later.findViewById(R.id.guide_content_first)).getText().toString());
    }

    @Test
    public void loginStoresTheAccountAndShowsTheJoinScreen() {
        startHome();
        // Before login the join screen's room field is absent.
        assertNull(view(R.id.android_pageshare_roomnumber));
        login("ada", "tok-ada");
        assertEquals("ada", FileUtils.getSystemSetting(home, "com.ixlalor.mbook.xmpp_userid"));
        assertEquals("tok-ada", FileUtils.getSystemSetting(home, "com.ixlalor.mbook.xmpp_passcode"));
        // loadAccount returns the user id and then the passcode from the two settings
        // LoginFragment writes.
        assertArrayEquals(new String[] { "ada", "tok-ada" }, AccountPrefs.loadAccount(home));
        assertNotNull(view(R.id.android_pageshare_roomnumber));
        // The login view is replaced by the join screen.
        assertNull(view(R.id.android_pageshare_login_button));
    }

    @Test
    public void anEmptyPasscodeToastsTheLoginTipAndStaysOnLogin() {
        startHome();
        // An empty passcode is still stored, but the host toasts the tip and keeps the login
        // screen.
        login("ada", "");
        assertEquals(home.getString(R.string.android_pageshare_login_tip), lastToast());
        assertNotNull(view(R.id.android_pageshare_login_button));
        assertNull(view(R.id.android_pageshare_roomnumber));
    }
}
