/*
 * Hosts a shared room canvas. Once the activity exists, initCanvas sets a welcome bitmap, scaled
 * at the first global layout, and opens a PageSyncSession built from the canvas and the "userinfo"
 * argument array. onDestroy closes that session. getSession exposes the session to callers.
 */
package com.ixlalor.android.pageshare.reader.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ixlalor.android.pageshare.reader.R;
import com.ixlalor.android.pageshare.reader.callback.Callback;
import com.ixlalor.android.pageshare.reader.core.DefinedCanvasView;
import com.ixlalor.android.pageshare.reader.net.PageSyncSession;

import java.net.URISyntaxException;

public class RoomFragment extends Fragment implements View.OnTouchListener {
    private Activity activity;
    private Callback host;
    private DefinedCanvasView canvasView;
    private PageSyncSession session;

    /**
     * Null until initCanvas has built the session, and stays null if the constructor throws.
     */
    public PageSyncSession getSession() {
        return session;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        host = (Callback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initCanvas();
    }

    public View createView() {
        View view = View.inflate(activity, R.layout.android_pageshare_graffiti_main, null);
        canvasView = view.findViewById(R.id.graffiti_canvas);

        // onTouch returns false, so touches are not consumed here.
        view.setOnTouchListener(this);

        return view;
    }

    /**
     * Enter the initialization of the remote canvas
     */

    public void initCanvas() {
        // Requires arguments holding a "userinfo" string array.
        String[] userInfo = getArguments().getStringArray("userinfo");
        
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.android_pageshare_welcome);
        
        canvasView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                // Below Jelly Bean only the older removal method exists; either way the listener
                // runs once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                	canvasView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                	canvasView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                
				canvasView.setOriginalBitmap(canvasView.scaleBitmap(bitmap));
            }
        });

		try {
			// Failures are only logged. If connect throws, session stays assigned but unconnected.
			session = new PageSyncSession(canvasView, userInfo);
			session.connect();
		} catch (InterruptedException e) {
			Log.d("tag", e.getMessage());
		} catch (URISyntaxException e) {
			Log.d("tag", e.getMessage());
		}
    }

	@Override
	public void onDestroy() {
		// The null check covers a session constructor that threw in initCanvas.
		if (session != null)
			session.close();
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event to normal view handling.
        return false;
	}
}
