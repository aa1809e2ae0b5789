/*
 * A lazily created single instance offering file helpers for downloaded content. It splits names
 * at the last dot, extracts a zip into a directory and removes that directory again on failure,
 * sorts files by name, locates the Downloads/PageEasy folder, deletes directory trees and formats
 * timestamps.
 */
package com.ixlalor.android.pageshare.reader.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class FileCache {
	private static FileCache instance = null;

	private FileCache() {
	}

	public static FileCache getInstance() {
		if (FileCache.instance == null) {
			FileCache.instance = new FileCache();
		}
		return FileCache.instance;
	}

	/**
	 * Splits at the last dot: "book.tar.gz" gives "book.tar", and a name without a dot comes back
	 * unchanged.
	 */
	public String stripExtension(String fileName) {
		int dotPos = fileName.lastIndexOf(".");
		if (dotPos < 0)
			return fileName;
		return fileName.substring(0, dotPos);
	}

	public String getFileExtension(String fileName) {
		int dotPos = fileName.lastIndexOf(".");
		// With no dot, lastIndexOf gives -1 and substring(0) returns the whole trimmed name;
		// "book.zip" gives "zip".
		String extension = fileName.substring(dotPos + 1).trim();
		return extension;
	}

	public String extractZipToDir(String inputZip, String destinationDir) throws IOException {
		File zipFile = new File(inputZip);
		File targetDirectory = new File(destinationDir);
		if (!targetDirectory.exists()) {
			// Create it
			targetDirectory.mkdir();
		}

		ZipExtractor zipExtractor = new ZipExtractor();
		// Passing false keeps PDF entries inside destinationDir. ZipExtractor returns false after
		// any IOException, including one for an entry that would land outside the directory.
		if (!zipExtractor.extract(inputZip, destinationDir, false)) {
			// Something went wrong, delete everything we put there
			// and give up
			deleteContents(targetDirectory);
			targetDirectory.delete();
			return null;
		}

		return targetDirectory.getAbsolutePath();
	}

	/**
	 * Empties each subdirectory before deleting it, since File.delete fails on a non-empty
	 * directory. The directory passed in is left for the caller to delete.
	 */
	private void deleteContents(File file) {
		for (File childFile : file.listFiles()) {
			if (childFile.isDirectory()) {
				deleteContents(childFile);
				childFile.delete();
			} else {
				childFile.delete();
			}
		}
	}

	/**
	 * Orders by String.compareTo on the names, which compares character codes, so "page10" sorts
	 * before "page2".
	 */
	public void sortFilesByName(File[] files) {
		// Sort the pages appropriately
		Arrays.sort(files, new Comparator() {
			public int compare(Object obj0, Object obj1) {
				File fobj0 = (File) obj0;
				File fobj1 = (File) obj1;
				return compareFiles(fobj0, fobj1);
			}

			public int compareFiles(File f0, File f1) {
				String name0 = f0.getName();
				String name1 = f1.getName();
				return name0.compareTo(name1);
			}
		});
	}

	public File getPageEasyDir(Context context) {
		File file = null;
		String downloadPath = Environment.DIRECTORY_DOWNLOADS;

		File downloadFolder = Environment.getExternalStoragePublicDirectory(downloadPath);
		if (downloadFolder != null && !downloadFolder.exists()) {
			downloadFolder.mkdir();
		}
		// The result is PageEasy under the public Downloads directory. mkdir creates one level
		// only, which is why each level is created in turn.
		file = new File(downloadFolder, "PageEasy");
		if (file != null && !file.exists()) {
			file.mkdir();
		}
		return file;
	}

	public File getDownloadPageEasyDir() {
		File file = null;
		String downloadPath = Environment.DIRECTORY_DOWNLOADS;

		File downloadFolder = Environment.getExternalStoragePublicDirectory(downloadPath);
		if (downloadFolder != null && !downloadFolder.exists()) {
			downloadFolder.mkdir();
		}
		// Yields the same folder as getPageEasyDir, without taking a Context.
		file = new File(downloadFolder, "PageEasy");
		if (file != null && !file.exists()) {
			file.mkdir();
		}
		return file;
	}

	/**
	 * Deletes children depth-first and then the directory itself. A path that does not exist
	 * counts as success, and the result reflects only the deletion of the top-level path.
	 */
	public boolean deleteDirectory(Context context, String path) {
		boolean result = false;
		File file = new File(path);
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null && files.length != 0) {
				for (File childFile : files) {
					if (childFile.isDirectory()) {
						deleteDirectory(context, childFile.getPath());
					} else {
						childFile.delete();
					}
				}
			}
			result = file.delete();
		} else {
			result = true;
		}
		return result;
	}

	public String formatDate(long date) {
		// Formats to minute precision, using the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		Date d = new Date(date);
		return sdf.format(d);

	}
}
