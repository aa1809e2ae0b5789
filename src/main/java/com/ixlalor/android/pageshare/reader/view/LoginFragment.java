package com.ixlalor.android.pageshare.reader.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixlalor.android.pageshare.reader.R;
import com.ixlalor.android.pageshare.reader.callback.Callback;
import com.ixlalor.android.pageshare.reader.util.FileUtils;

/**
 * Takes a user id and a passcode, stores both in the system settings that AccountPrefs.loadAccount
 * reads, and hands over to host.onCancel.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
	private Activity activity;
	private EditText userIdInput;
	private EditText passcodeInput;
	private Callback host;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
		// The host activity must implement Callback; otherwise this cast throws
		// ClassCastException.
		this.host = (Callback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(activity, R.layout.android_pageshare_fragment_login, null);
		userIdInput = view.findViewById(R.id.android_pageshare_login_userid);
		passcodeInput = view.findViewById(R.id.android_pageshare_login_passcode);
		Button loginButton = view.findViewById(R.id.android_pageshare_login_button);
		loginButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		FileUtils.putSystemSetting(activity, "com.ixlalor.mbook.xmpp_userid", userIdInput.getText().toString());
		FileUtils.putSystemSetting(activity, "com.ixlalor.mbook.xmpp_passcode", passcodeInput.getText().toString());
		// The host shows the join screen, or toasts the login tip while the passcode is empty.
		host.onCancel();
	}
}
