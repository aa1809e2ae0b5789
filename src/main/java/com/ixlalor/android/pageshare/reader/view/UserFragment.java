/*
 * On attach the host activity is kept, the two views are bound when the layout is inflated, and
 * the details are loaded once the activity is created; uploadFileCallBack repeats the same load
 * after a RESULT_OK. Each load reads the passcode on the main thread, fetches on a new thread, and
 * writes the views back on the UI thread, so onCreateView must have run before any load starts.
 */
package com.ixlalor.android.pageshare.reader.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlalor.android.pageshare.reader.R;
import com.ixlalor.android.pageshare.reader.entity.PageInfo;
import com.ixlalor.android.pageshare.reader.net.CloudClient;
import com.ixlalor.android.pageshare.reader.util.AccountPrefs;

/**
 * Shows the member's name and avatar, fetched from the member API with the stored passcode.
 */
public class UserFragment extends Fragment {
	private Activity activity;
	private ImageView avatarView;
	private TextView nameView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(activity, R.layout.android_pageshare_fragment_user, null);
		avatarView = view.findViewById(R.id.android_pageshare_user_avatar);
		nameView = view.findViewById(R.id.android_pageshare_user_name);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading waits until here because the views set in onCreateView and the activity from
		// onAttach are both used by loadUserInfo.
		loadUserInfo();
	}

	/**
	 * Reloads the shown details when the request came back with RESULT_OK.
	 */
	public void uploadFileCallBack(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK)
			loadUserInfo();
	}

	private void loadUserInfo() {
		// Element 1 of the stored account is the passcode; element 0 is the user id.
		final String passcode = AccountPrefs.loadAccount(activity)[1];
		// With no passcode no request is made; the toast is the only feedback and the name and
		// avatar stay as they were.
		if (TextUtils.isEmpty(passcode)) {
			Toast.makeText(activity, R.string.android_pageshare_login_tip, Toast.LENGTH_SHORT).show();
			return;
		}
		// The request runs off the main thread; the views are touched only inside the runnable
		// posted back below.
		new Thread() {
			@Override
			public void run() {
				// The pageshare.cloud.url system property chooses the member API base, so a local
				// server can be used; without it the fixed default address applies.
				CloudClient client = new CloudClient(System.getProperty("pageshare.cloud.url", "http://203.0.113.10"));
				final PageInfo info = client.getUserInfo(passcode, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (info == null)// no details in the answer
							return;
						nameView.setText(info.getContent());
						// A missing or empty cover leaves the current avatar in place; otherwise
						// the bytes are decoded into a bitmap.
						byte[] cover = info.getCover();
						if (cover != null && cover.length > 0)
							avatarView.setImageBitmap(BitmapFactory.decodeByteArray(cover, 0, cover.length));
					}
				});
			}
		}.start();
	}
}
