/*
 * Lets the user type a room number, with autocomplete from numbers entered before, and passes the
 * input to the host Callback when the button is pressed. createView builds the view and wires the
 * button. setupHistory then loads the saved numbers from SharedPreferences into the dropdown, and
 * onClick saves every non-empty entry into that same store.
 */
package com.ixlalor.android.pageshare.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.ixlalor.android.pageshare.reader.R;
import com.ixlalor.android.pageshare.reader.callback.Callback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Button fragment
 */
public class JoinFragment extends Fragment implements View.OnClickListener {
	private Activity activity;
	private AutoCompleteTextView roomNumberInput;
	private Button joinButton;
	private Callback host;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
		// Throws ClassCastException unless the activity implements Callback.
		this.host = (Callback) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// show join history
		setupHistory();
	}

	public View createView() {
		View view = View.inflate(activity, R.layout.android_pageshare_fragment_join, null);
		roomNumberInput = view.findViewById(R.id.android_pageshare_roomnumber);
		joinButton = view.findViewById(R.id.android_pageshare_joinroom);
		// The fragment itself handles the click through onClick.
		joinButton.setOnClickListener(this);

		return view;
	}

	// show join history
	public void setupHistory() {
		List<String> roomHistory = loadRoomHistory();
		// No adapter is set when there is no history, so the input offers no suggestions.
		if (roomHistory != null) {
			// Suggestion order follows the stored set's iteration, not entry order.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, roomHistory);
			roomNumberInput.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View view) {
		// Host callback
		String roomNumber = roomNumberInput.getText().toString();
		// Empty input calls host.onJoinWarning(). A non-empty room number is saved, the keyboard is
		// hidden, and the number goes to host.onError.
		if (TextUtils.isEmpty(roomNumber)) {
			host.onJoinWarning();
		} else {
			// Save to history
			saveRoomHistory(roomNumber);
			// Hide soft input
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden using the input field's window token.
			inputManager.hideSoftInputFromWindow(roomNumberInput.getWindowToken(), 0);
			host.onError(roomNumber);
		}
	}

	/**
	 * Load room history
	 */
	private List<String> loadRoomHistory() {

		// The preferences file is named after this class's fully qualified name; saveRoomHistory
		// uses the same file and the "RoomHistory" key.
		SharedPreferences pref = activity.getSharedPreferences(JoinFragment.class.getName(), Context.MODE_PRIVATE);
		Set<String> stringset = pref.getStringSet("RoomHistory", null);

		// An empty stored set counts as no history.
		if (stringset == null || stringset.isEmpty()) {
			return null;
		}

		List<String> roomHistory = new ArrayList<String>();
		for (String item : stringset) {
			roomHistory.add(item);
		}

		return roomHistory;
	}

	/**
	 * Save history
	 */
	private void saveRoomHistory(String roomNumber) {
		SharedPreferences pref = activity.getSharedPreferences(JoinFragment.class.getName(), Context.MODE_PRIVATE);
		Set<String> stringset = pref.getStringSet("RoomHistory", null);

		SharedPreferences.Editor editor = pref.edit();

		if (stringset == null || stringset.isEmpty()) {
			stringset = new HashSet<String>();
		} else {
			// the stored set must not be modified in place
			stringset = new HashSet<String>(stringset);
		}
		// As a set it drops duplicates, so entering "101" twice keeps one entry. The dropdown
		// adapter is not rebuilt here, so a new number appears only after setupHistory runs again.
		stringset.add(roomNumber);
		editor.putStringSet("RoomHistory", stringset);
		// commit writes synchronously and its success result is ignored.
		editor.commit();
	}
}
