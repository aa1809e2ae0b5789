package com.ixlalor.android.pageshare.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFCore;
import com.ixlalor.android.pageshare.reader.R;

import java.io.IOException;

/**
 * Shows the document of the "intent" argument page by page, with a page slider and "N / M". The
 * shown page is stored per file path and restored when the same file is opened again.
 */
public class MuPDFFragment extends Fragment {
	private static final String TAG = MuPDFFragment.class.getName();
	private Activity activity;
	private ImageView pageView;
	private SeekBar pageSlider;
	private TextView pageNumberView;
	private MuPDFCore core;
	private String path;
	private int pageCount;
	private int currentPage;
	private boolean syncPaused;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(activity, R.layout.android_pageshare_fragment_mupdf, null);
		pageView = view.findViewById(R.id.android_pageshare_mupdf_page);
		pageSlider = view.findViewById(R.id.android_pageshare_mupdf_slider);
		pageNumberView = view.findViewById(R.id.android_pageshare_mupdf_number);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent intent = getArguments().getParcelable("intent");
		path = intent.getData().getPath();
		try {
			core = new MuPDFCore(path);
		} catch (IOException e) {
			Log.d(TAG, "" + e.getMessage());
			return;
		}
		pageCount = core.countPages();
		syncPaused = false;
		int savedPage = getPreferences().getInt(path, 0);
		pageSlider.setMax(pageCount - 1);
		pageSlider.setProgress(savedPage);
		// the sync listener renders each page chosen on the slider
		pageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				showPage(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		showPage(savedPage);
	}

	private SharedPreferences getPreferences() {
		return activity.getSharedPreferences(MuPDFFragment.class.getName(), Context.MODE_PRIVATE);
	}

	private void showPage(final int page) {
		currentPage = page;
		pageNumberView.setText((page + 1) + " / " + pageCount);
		final int width = activity.getResources().getDisplayMetrics().widthPixels;
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = Bitmap.createBitmap(width, width * 297 / 210, Bitmap.Config.ARGB_8888);
				core.drawPage(bitmap, page);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// dropped once the reader is left, or when another page was chosen meanwhile
						if (!syncPaused && page == currentPage)
							pageView.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}

	/** Stops rendering while the reader is left; a render already asked for is dropped. */
	public void pauseSync() {
		syncPaused = true;
	}

	/** Takes the sync listener off the page slider. */
	public void stopSyncListener() {
		if (pageSlider != null)
			pageSlider.setOnSeekBarChangeListener(null);
	}

	/** Stores the shown page for this file. */
	public void saveState() {
		if (path != null)
			getPreferences().edit().putInt(path, currentPage).commit();
	}
}
