/*
 * Starts a local member API for each test and points pageshare.cloud.url at it, then checks the
 * user tab: tapping it in HomeActivity starts MyPageActivity, whose UserFragment fetches the
 * member by the stored passcode. openUserTab only captures the started intent, so each test builds
 * MyPageActivity from it by hand. Native graphics mode lets avatar pixels be read, and members are
 * told apart by name and avatar colour.
 */
package com.ixlalor.android.pageshare.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlalor.android.pageshare.reader.net.CloudClient;
import com.ixlalor.android.pageshare.reader.util.FileUtils;
import com.ixlalor.android.pageshare.reader.view.MyPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import standin.MemberApi;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserPageTest extends AppTestBase {
    private MemberApi api;

    @Before
    public void startMemberApi() throws Exception {
        // Port 0 lets the API take any free port; the property must be set before any user page
        // loads.
        api = new MemberApi(0).start();
        System.setProperty("pageshare.cloud.url", "http://127.0.0.1:" + api.getPort());
    }

    @After
    public void stopMemberApi() {
        api.stop();
    }

    private MyPageActivity openUserTab() {
        tap(R.id.andsroid_pageshare_home_user);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MyPageActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric does not launch started activities, so the page is built here from the
        // captured intent.
        return Robolectric.buildActivity(MyPageActivity.class, started).setup().get();
    }

    private void assertShowsMember(final MyPageActivity page, final String name, int avatarColor) throws Exception {
        // The name arrives from a background thread, so the test waits for it.
        waitFor(() -> name.equals(((TextView) page.findViewById(R.id.android_pageshare_user_name)).getText().toString()));
        ImageView avatar = page.findViewById(R.id.android_pageshare_user_avatar);
        // One pixel of the avatar bitmap tells the members apart by colour.
        assertEquals(avatarColor, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(10, 10));
    }

    @Test
    public void theUserTabShowsTheLoggedInMembersNameAndAvatar() throws Exception {
        startHome();
        login("ada", "tok-ada");
        assertShowsMember(openUserTab(), "Ada Lovelace", Color.rgb(0x6A, 0x1B, 0x9A));

        // Only the stored passcode changes; a new home then opens a user page that asks for a
        // different member.
        FileUtils.putSystemSetting(home, "com.ixlalor.mbook.xmpp_passcode", "tok-alan");
        startHome();
        assertShowsMember(openUserTab(), "Alan Turing", Color.rgb(0x00, 0x89, 0x7B));
    }

    @Test
    public void anUnknownTokenOrAFailedRequestGivesNoDetailsWithoutWaitingOut() {
        long start = System.nanoTime();
        // An unknown token and a path the API does not serve both give null.
        assertNull(new CloudClient("http://127.0.0.1:" + api.getPort()).getUserInfo("tok-nobody", true));
        assertNull(new CloudClient("http://127.0.0.1:" + api.getPort() + "/gone").getUserInfo("tok-ada", true));
        // Both calls must finish within 5 seconds, so a failed request returns without waiting out
        // a long timeout.
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
    }

    @Test
    public void backFromTheUserPageReChecksTheTabCheckedBefore() {
        startHome();
        login("ada", "tok-ada");
        MyPageActivity page = openUserTab();
        // Back finishes the user page; the home is then cycled as when the user returns to it.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        controller.pause().stop().restart().start().resume();
        idle();
        // The course tab, checked before the user tab was opened, is checked again and the join
        // screen is shown.
        assertTrue(((RadioButton) view(R.id.andsroid_pageshare_home_course)).isChecked());
        assertFalse(((RadioButton) view(R.id.andsroid_pageshare_home_user)).isChecked());
        assertNotNull(view(R.id.android_pageshare_roomnumber));

        // The same return must work from the Read tab, bringing its list back.
        tap(R.id.andsroid_pageshare_home_read);
        openUserTab();
        controller.pause().stop().restart().start().resume();
        idle();
        assertTrue(((RadioButton) view(R.id.andsroid_pageshare_home_read)).isChecked());
        assertNotNull(view(R.id.android_pageshare_document_singleitem));
    }

    @Test
    public void withNoStoredPasscodeTheUserPageToastsTheLoginTip() {
        startHome();
        // Nothing was logged in, so no passcode is stored; UserFragment toasts the tip and the
        // name stays empty.
        MyPageActivity page = openUserTab();
        assertEquals(page.getString(R.string.android_pageshare_login_tip), lastToast());
        assertEquals("", ((TextView) page.findViewById(R.id.android_pageshare_user_name)).getText().toString());
    }
}
