/*
 * Keeps a run-once guide flag and the account's user id and passcode in the app's private
 * preference file, whose name comes from a string resource. loadAccount always calls saveAccount
 * first, so the values it returns are those just copied from system settings. Keys absent from the
 * file read back as empty strings.
 */
package com.ixlalor.android.pageshare.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixlalor.android.pageshare.reader.R;

public class AccountPrefs {

	/** run once flag */
	public static boolean isGuideShown(Activity context) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.android_pageshare_preference_file_key), Context.MODE_PRIVATE);
		// A flag that was never written reads as false, so the guide keeps running until
		// setGuideShown stores true.
		return sp.getBoolean("guide", false);
	}

	/** run once flag */
	public static void setGuideShown(Activity context) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.android_pageshare_preference_file_key), Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("guide", true);
		// commit writes synchronously before returning, so the flag is stored before HomeActivity
		// starts.
		editor.commit();
	}

	public static void saveAccount(Activity ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(
				ctx.getString(R.string.android_pageshare_preference_file_key), Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// An absent system setting comes back as null, and putString with null removes the key, so
		// loadAccount then yields an empty string for it.
		String userId = FileUtils.getSystemSetting(ctx, "com.ixlalor.mbook.xmpp_userid");
		String passcode = FileUtils.getSystemSetting(ctx, "com.ixlalor.mbook.xmpp_passcode");
		editor.putString(ctx.getString(R.string.android_pageshare_preference_user_key), userId);
		editor.putString(ctx.getString(R.string.android_pageshare_preference_user_password), passcode);
		editor.commit();
	}

	/**
	 * Return the userId and passcode. If they are not found, return empty string.
	 */
	public static String[] loadAccount(Activity ctx) {
		// Copy the account from the system settings first.
		saveAccount(ctx);

		String userId = "";
		String passcode = "";

		SharedPreferences sp = ctx.getSharedPreferences(
				ctx.getString(R.string.android_pageshare_preference_file_key), Context.MODE_PRIVATE);
		userId = sp.getString(ctx.getString(R.string.android_pageshare_preference_user_key), "");
		passcode = sp.getString(ctx.getString(R.string.android_pageshare_preference_user_password), "");
		return new String[] { userId, passcode };
	}
}
