/*
 * Static helpers for the reader's file work. They show toasts, copy assets and streams into files,
 * write byte arrays, and merge a screenshot with a background into a JPEG. They also locate the
 * mbook folder on external storage and its Meta subfolder, read and write Settings.System strings,
 * and read the first lines of a text file. screenshotPath is built from getMbookDir when the class
 * initialises, so that folder is created on first use of the class.
 */
package com.ixlalor.android.pageshare.reader.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.teleal.cling.model.meta.Device;

public final class FileUtils {

	private static final String TAG = FileUtils.class.getName();

	public static void showToast(Context ctx, String string) {
		Toast.makeText(ctx, string, Toast.LENGTH_SHORT).show();

	}

	public static void copyAssetFile(Context context, String filename, String outDir) {
		if (outDir == null || filename == null) {
			return;
		}
		final AssetManager assets = context.getAssets();
		InputStream in;
		try {
			in = assets.open(filename);

			// The output path is outDir plus separator plus filename, so an asset name with
			// subfolders needs those folders to exist already. Failures are logged rather than
			// thrown.
			final OutputStream out = new FileOutputStream(new StringBuilder(outDir).append(File.separator).append(filename)
					.toString());

			// copyStream closes both streams in its finally block.
			copyStream(in, out);
			in.close();

			out.flush();
			out.close();

		} catch (IOException e) {
			Log.e(TAG, "Failed to copy asset file: " + filename, e);
		}
	}

	public static void copyStream(InputStream in, OutputStream ou) throws IOException {
		// Both wrappers use 8 KB buffers. Closing the output in finally flushes whatever is still
		// buffered to the underlying stream.
		final BufferedInputStream input = new BufferedInputStream(in, 8 * 1024);
		final BufferedOutputStream output = new BufferedOutputStream(ou, 8 * 1024);
		try {
			byte[] buffer = new byte[1024];
			int read;

			// read returns -1 at end of stream, which ends the loop.
			while ((read = input.read(buffer)) >= 0) {
				output.write(buffer, 0, read);
			}
		} finally {
			output.close();
			input.close();
		}
	}

	public static void writeBytesToFile(final byte[] content, final File file) throws IOException {
		// BufferedOutputStream rejects a buffer size of zero, so Math.max keeps an empty array
		// writable.
		final OutputStream output = new BufferedOutputStream(new FileOutputStream(file), Math.max(content.length, 1));
		try {
			output.write(content, 0, content.length);
		} finally {
			output.close();
		}
	}

	public static File saveScreenshot(Context ctx, Bitmap screenshot, Bitmap background) {
		// Without a screenshot no file is written and null is returned.
		if (screenshotPath == null || screenshot == null) {
			return null;
		}

		int screenHeight = ctx.getResources().getDisplayMetrics().heightPixels;
		Bitmap overlay = Bitmap.createBitmap(screenshot.getWidth(), screenshot.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		int imgHeight = 0, editHeight = 0;
		if (background != null && screenshot != null) {
			// Vertical offset between the two bitmaps when both are centred on screen
			editHeight = background.getHeight();
			imgHeight = screenshot.getHeight();
			// Example: a screen of 1920, a screenshot of 1000 and a background of 1600 give
			// (1920-1000)/2 - (1920-1600)/2 = 460 - 160 = 300. A screenshot taller than the
			// background makes this negative, and it is clamped to 0.
			int temp = (screenHeight - imgHeight) / 2 - (screenHeight - editHeight) / 2;

			if (temp < 0) {
				temp = 0;
			}
			imgHeight = temp;
		}

		// dst is the screenshot's size shifted down by the offset. It serves below as the region
		// read from the background.
		Rect dst = new Rect(0, imgHeight, screenshot.getWidth(), screenshot.getHeight() + imgHeight);
		Rect src = new Rect(0, 0, screenshot.getWidth(), screenshot.getHeight());
		if (screenshot != null) {
			canvas.drawBitmap(screenshot, src, src, null);
		}
		if (background != null) {
			// The background's rows from the offset downward are drawn over the whole overlay, on
			// top of the screenshot.
			canvas.drawBitmap(background, dst, src, null);
		}

		File file = new File(screenshotPath);
		try {
			OutputStream out = new FileOutputStream(file);
			// Compresses as JPEG at quality 85. Any stream error makes the method return null
			// instead of the file.
			overlay.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException ex) {
			Log.e(TAG, ex.getLocalizedMessage() + "");
			file = null;
		} catch (IOException ex) {
			Log.e(TAG, ex.getLocalizedMessage() + "");
			file = null;
		}

		return file;
	}

	public static Device device = null;

	private static boolean updating = false;
	private static boolean enabled = true;

	private static ProgressDialog progressDialog = null;

	static boolean pending = false;
	static Object lock = new Object();

	/**
	 * Computed once at class initialisation by calling getMbookDir, which creates the folder if
	 * needed.
	 */
	static final String screenshotPath = new StringBuilder().append(getMbookDir()).append("/")
			.append("_s1.jpg").toString();
	static String mbookDir = null;

	/**
	 * mkdir creates only the last level, so the external storage root must already exist.
	 */
	public static String getMbookDir() {
		if (mbookDir == null) {
			mbookDir = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/mbook")
					.toString();
			File dir = new File(mbookDir);
			if (!dir.exists()) {
				dir.mkdir();
			}
		}
		return mbookDir;
	}

	public static String getMetaDir() {
		File dir = new File(new StringBuilder().append(getMbookDir()).append("/Meta").toString());
		if (!dir.exists()) {
			dir.mkdir();
		}
		return new StringBuilder().append(getMbookDir()).append("/Meta").toString();
	}

	/**
	 * Returns the boolean from Settings.System.putString, which reports whether the value was
	 * stored.
	 */
	public static boolean putSystemSetting(Context context, String key, String value) {
		return Settings.System.putString(context.getContentResolver(), key, value);
	}

	/**
	 * Returns null when the key has never been set.
	 */
	public static String getSystemSetting(Context context, String key) {
		return Settings.System.getString(context.getContentResolver(), key);
	}

	/**
	 * Slots past the end of the file stay null: a two-line file read with lines = 5 gives [line1,
	 * line2, null, null, null]. A file that cannot be opened gives all nulls, and the exception is
	 * only printed.
	 */
	public static String[] readLines(String path, int lines) {
		String[] result = new String[lines];
		for (int i = 0; i < lines; i++) {
			result[i] = null;
		}
		int i = 0;
		try {
			InputStream input = new FileInputStream(path);
			InputStreamReader r = new InputStreamReader(input);
			BufferedReader reader = new BufferedReader(r);
			while (i < lines) {
				result[i] = reader.readLine();
				if (result[i] == null) {
					break;
				}

				i++;
			}
			reader.close();
			r.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
