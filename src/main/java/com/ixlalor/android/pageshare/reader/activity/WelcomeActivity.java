/*
 * Runs a one-time welcome guide before the home screen. onCreate reads the guide-shown flag from
 * AccountPrefs. If it is set, the screen goes straight to HomeActivity and finishes; otherwise it
 * binds the views, shows the first splash picture with a fade-in, and chains the two animations.
 * The first fade-in sets the first pair of captions and, when it ends, swaps in the second picture
 * and starts the second fade-in. That one sets the second captions and, when it ends, records the
 * flag and opens HomeActivity. A one-shot layout listener places the caption block once the
 * picture has been measured.
 */
package com.ixlalor.android.pageshare.reader.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlalor.android.pageshare.reader.R;
import com.ixlalor.android.pageshare.reader.util.AccountPrefs;

public class WelcomeActivity extends Activity {

	private ImageView guidePicture;
	private TextView contentFirstText;
	private TextView contentSecondText;
	private Drawable splashDrawableA;
	private Drawable splashDrawableB;
	/**
	 * Two instances are loaded from the same resource because each Animation holds a single
	 * listener, and each step of the chain needs its own start and end actions.
	 */
	private Animation fadeInAnimation;
	private Animation fadeInNextAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.android_pageshare_welcome);

		boolean guideShown = AccountPrefs.isGuideShown(this);
		if (guideShown) {
			// 已经显示过【启动页】
			startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
			// finish removes the welcome screen, so pressing Back on the home screen does not
			// return here.
			finish();
		} else {
			// 未显示过【启动页】
			guidePicture = findViewById(R.id.guide_picture);
			contentFirstText = findViewById(R.id.guide_content_first);
			contentSecondText = findViewById(R.id.guide_content_second);
			// This call must come after setupGuideView, because the animations it attaches
			// listeners to are loaded there.
			setupGuideView();
			setAnimationListeners();
		}
	}

	private void setupGuideView() {
		loadSplashDrawables();
		loadAnimations();
		guidePicture.setImageDrawable(splashDrawableA);
		ViewTreeObserver vto = guidePicture.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call so the margin is computed once.
				// The older method name is used below API 16, where removeOnGlobalLayoutListener
				// does not exist.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					guidePicture.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					guidePicture.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				// Place the text block relative to the picture height
				LinearLayout contentsLinearLayout = findViewById(R.id.guide_content_ll);
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Example: a picture 1000 px tall and a caption block 120 px tall give a top
				// margin of 200 - 120 = 80. A block taller than a fifth of the picture gives a
				// negative margin.
				contentParams.topMargin = (guidePicture.getHeight() / 5) - contentsLinearLayout.getHeight();
				contentsLinearLayout.setLayoutParams(contentParams);
			}
		});

		guidePicture.startAnimation(fadeInAnimation);
	}

	private void loadAnimations() {
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.android_pageshare_guide_welcome_fadein);
		fadeInNextAnimation = AnimationUtils.loadAnimation(this, R.anim.android_pageshare_guide_welcome_fadein);
	}

	private void loadSplashDrawables() {
		splashDrawableA = getResources().getDrawable(R.drawable.android_pageshare_splash_a);
		splashDrawableB = getResources().getDrawable(R.drawable.android_pageshare_splash_b);
	}

	private void setAnimationListeners() {
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// 替换文字
				contentFirstText.setText(R.string.android_pageshare_splash_title1_a);
				contentSecondText.setText(R.string.android_pageshare_splash_title1_b);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// first fade-in complete, fade in the second splash picture
				guidePicture.setImageDrawable(splashDrawableB);
				guidePicture.startAnimation(fadeInNextAnimation);
			}
		});

		fadeInNextAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// 替换文字
				contentFirstText.setText(R.string.android_pageshare_splash_title2_a);
				contentSecondText.setText(R.string.android_pageshare_splash_title2_b);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Proceeds only when the second drawable is on screen, which the first fade-in's
				// end handler sets before starting this animation.
				if (guidePicture.getDrawable().equals(splashDrawableB)) {
					AccountPrefs.setGuideShown(WelcomeActivity.this);
					Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
					startActivity(intent);
					finish();
				}

			}
		});
	}
}
