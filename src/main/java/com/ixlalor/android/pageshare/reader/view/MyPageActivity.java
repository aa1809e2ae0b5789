package com.ixlalor.android.pageshare.reader.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The member page: shows UserFragment. Back finishes it and returns to HomeActivity.
 */
public class MyPageActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new UserFragment(), UserFragment.class.toString())
                    .commit();
        }
    }
}
