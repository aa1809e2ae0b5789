/*
 * Shows one image file on a DefinedCanvasView. It reads "path" from the fragment arguments and
 * decodes the file at once, but sets the bitmap only at the first global layout, after the canvas
 * has been laid out.
 */
package com.ixlalor.android.pageshare.reader.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ixlalor.android.pageshare.reader.R;
import com.ixlalor.android.pageshare.reader.core.DefinedCanvasView;

public class FileFragment extends Fragment {
	private String path;
	private DefinedCanvasView canvasView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.android_pageshare_documentfragment_single, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Document path
		path = getArguments().getString("path");
		// Requires arguments holding "path"; getView is already set because onCreateView has run.
		canvasView = getView().findViewById(R.id.android_pageshare_document_canvas);

		// decodeFile returns null for an unreadable or non-image path.
		final Bitmap bitmap = BitmapFactory.decodeFile(path);
		
        canvasView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
            	
				// Only needed for the first layout
				canvasView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				
				// Runs once, after the canvas has been laid out, so scaling uses a measured view.
				canvasView.setOriginalBitmap(canvasView.scaleBitmap(bitmap));
            }
        });
	}
}
