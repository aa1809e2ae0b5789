package com.ixlalor.android.pageshare.reader.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipExtractor {
	List<String> fileList = new ArrayList<String>();
	FileOutputStream currentOutput = null;
	ZipOutputStream zipOut = null;
	String currentPath = null;

	public boolean extract(String zipFile, String destinationDirectory, boolean isPDF) {
		return doExtract(zipFile, destinationDirectory, isPDF);
	}

	protected boolean doExtract(String zipFile, String destinationDirectory, boolean isPDF) {

		// get directory path from destinationDirectory string
		File destinationDir = new File(destinationDirectory);
		// create it if it does not exist yet
		if (!destinationDir.exists()) {
			// create it (and any missing ancestor directories)
			destinationDir.mkdirs();
		}
		// a buffer used to copy data over
		byte[] buffer = new byte[1024];

		try {
			// pull out the normal input stream
			FileInputStream zipStream = new FileInputStream(zipFile);
			// wrap it in a zip extractor
			ZipInputStream zipInputStream = new ZipInputStream(zipStream);
			// pull out the first entry
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			// while there is still an entry to work with
			int currentEntries = 0;

			while (zipEntry != null) {
				String entryName = zipEntry.getName();
				// If file has .pdf, then treat it like a pdf
				boolean isPdfFile = false;
				String zipFileName = "";
				String downloadPath = "";
				String destFileName = destinationDirectory + File.separator + entryName;
				if (entryName.toLowerCase().indexOf(".pdf") > 0) {
					isPdfFile = true;
				}
				if (isPdfFile && isPDF) {

					// downloadPath is sdcard/download folder for pdfs
					zipFileName = (new File(zipFile)).getName();
					int lastDot = zipFileName.lastIndexOf('.');
					// remove the zip extension
					if (lastDot > 0) {
						destFileName = zipFileName.substring(0, lastDot) + ".pdf";
					} else {
						destFileName = zipFileName + ".pdf";
					}
					downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
							+ File.separator + destFileName;
					destFileName = downloadPath;
				}
				File entryFile = new File(destFileName);
				if (!(isPdfFile && isPDF) && !isInsideDirectory(destinationDirectory, entryFile)) {
					throw new IOException("Zip entry outside of destination directory: " + entryName);
				}
				// create directory contents if they do not
				// exist
				String directoryName = entryFile.getParent();
				File directory = new File(directoryName);
				directory.mkdirs();
				// a folder entry only makes its folder
				if (zipEntry.isDirectory()) {
					entryFile.mkdirs();
					zipEntry = zipInputStream.getNextEntry();
					continue;
				}
				// set up output stream for current file
				FileOutputStream fileOutputStream = new FileOutputStream(entryFile);
				int count = 0;
				// write contents of ZIP stream to output
				// stream
				while ((count = zipInputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, count);
				}
				// close current output stream
				fileOutputStream.close();
				// close the current zip entry
				zipInputStream.closeEntry();
				// read the next zip entry
				zipEntry = zipInputStream.getNextEntry();
				currentEntries++;
			}
			// close the last zip entry
			zipInputStream.closeEntry();
			// close the zip stream
			zipInputStream.close();
			// close the underlying stream
			zipStream.close();
			// everything worked
			return true;

		} catch (IOException ex) {
			// something went wrong
			ex.printStackTrace();
			return false;

		}
	}

	private static boolean isInsideDirectory(String baseDirectory, File file) throws IOException {
		String basePath = new File(baseDirectory + File.separator).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath) || (filePath + File.separator).equals(basePath);
	}
}
