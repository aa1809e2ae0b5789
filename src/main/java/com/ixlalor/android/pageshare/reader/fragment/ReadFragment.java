/*
 * Shows the list-item layout and tells the host Callback to finish when its image is tapped.
 */
package com.ixlalor.android.pageshare.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlalor.android.pageshare.reader.R;
import com.ixlalor.android.pageshare.reader.callback.Callback;

/**
 * Button fragment
 */
public class ReadFragment extends Fragment implements View.OnClickListener {
	private Activity activity;
	private Callback host;
	private ImageView imageView;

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
		// imageView was set by createView during onCreateView, so the listener can be attached
		// here.
		setupClickListener();
	}

	public View createView() {
		// Only the image view of this layout is used.
		View view = View.inflate(activity, R.layout.android_pageshare_listview_item, null);
		imageView = view.findViewById(R.id.android_pageshare_fileitem_image);
		return view;
	}
	
	public void setupClickListener() {
		imageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) { 
		host.onFinish();
	}
}
