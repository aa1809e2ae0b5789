/*
 * Lists document files from a storage folder and hands the chosen file to the hosting activity. On
 * create it copies bundled sample assets into the app's document folder when they are absent. Once
 * the activity exists, setupListView builds a row adapter and showFiles fills it with the
 * filtered, newest-first listing of the root folder. A click on a file builds a view intent for
 * the host Callback; .apf files are first extracted on a worker thread and the first PDF inside is
 * sent instead. Lifecycle callbacks set the resumed flag that gates the scroll hint.
 */
package com.ixlalor.android.pageshare.reader.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlalor.android.pageshare.reader.R;
import com.ixlalor.android.pageshare.reader.callback.Callback;
import com.ixlalor.android.pageshare.reader.entity.PageItemViews;
import com.ixlalor.android.pageshare.reader.util.FileCache;
import com.ixlalor.android.pageshare.reader.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Stack;
import java.util.StringTokenizer;

public class FileChooserFragment extends Fragment {
	private Activity activity;
	private ListView listView;
	private Callback host;

	protected boolean stopped = false;
	protected boolean enabled = true;
	/**
	 * The slideshow thread checks this flag on each pass, so setting it false ends the loop after
	 * the current sleep.
	 */
	protected boolean slideshowRunning = false; // for slide

	private static String appKey = "YOUR_APP_KEY";
	public static boolean debugMode = false;
	private boolean destroyed = false;

	/**
	 * Starting folder, taken from the "extra.root" intent extra or else the app document folder.
	 */
	private File rootDir;
	/**
	 * Picks the default root branch in setupListView and whether list items are read as File
	 * objects; only 5, 6 and 7 have code paths.
	 */
	private int mode;

	/** File filter. **/
	private FileFilter fileFilter = createExtensionFilter(".jpg;.png;.pdf;.apf;.xps;.cbz;.tif;.html");

	/** Scroll hint control. **/
	private TextView scrollHint;
	/**
	 * resumed gates onScroll, and hintShown lets hideScrollHint skip work when the hint is already
	 * hidden.
	 */
	private boolean resumed, hintShown;
	/**
	 * Uppercased first letter of the top visible file at the last scroll event; the hint appears
	 * only when this letter changes.
	 */
	private char lastLetter;
	/**
	 * Posted by onScroll with a 3000 ms delay and re-posted on every event, so the hint hides
	 * three seconds after scrolling stops.
	 */
	private Runnable hideHintTask = new Runnable() {
		public void run() {
			hideScrollHint();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
		// Throws ClassCastException unless the activity implements Callback; every chosen file's
		// intent goes through host.
		this.host = (Callback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(activity, R.layout.android_pageshare_documentfragment_single, null);

		// setupListView uses this reference, so it can only run after this method, which is why it
		// is called from onActivityCreated.
		listView = view.findViewById(R.id.android_pageshare_document_singleitem);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// prepare listView
		setupListView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * Following codes copy some sample files into the document folder.
		 */
		copySampleFiles();
	}

	/**
	 * Copies the sample files that are not yet in the document folder.
	 */
	protected void copySampleFiles() {
		String[] sampleFiles = { "user_guide.pdf", "doodle.pdf", "furelise.pdf", "dependency.apf" };
		for (String item : sampleFiles) {

			File folder = FileCache.getInstance().getPageEasyDir(activity.getApplicationContext());
			File sample = new File(folder.getPath() + File.separator + item);
			if (sample != null) {
				// Existing files are left alone, so a repeated onCreate copies back only samples
				// that were deleted.
				if (sample.exists() == false) {
					FileUtils.copyAssetFile(activity.getApplicationContext(), item, folder.getPath());
				}
			}
		}
	}

	// prepare the file list view
	protected void setupListView() {
		// Forced to 7, so the root comes from the intent extra or the app document folder.
		mode = 7;
		
		if (mode == 7 || mode == 6 || mode == 5) {
			// Because getView is overridden, rows always come from
			// android_pageshare_listview_item, not from the adapter's own resource.
			ArrayAdapter<File> adapter = new ArrayAdapter<File>(activity, R.id.android_pageshare_fileitem_text) {
				public View getView(int position, View convertView, ViewGroup parent) {
					PageItemViews pageViews = null;

					// A new row caches its four child views in a PageItemViews tag, and a recycled
					// row reads them back, so binding needs no findViewById.
					if (convertView == null) {
						pageViews = new PageItemViews();
						convertView = View.inflate(activity, R.layout.android_pageshare_listview_item, null);

						pageViews.setThumbView(convertView.findViewById(R.id.android_pageshare_fileitem_image));
						pageViews.setTitleView(convertView.findViewById(R.id.android_pageshare_fileitem_text));						
						pageViews.setSummaryView(convertView.findViewById(R.id.android_pageshare_file_capacity));
						pageViews.setPageView(convertView.findViewById(R.id.android_pageshare_file_time));
						
						convertView.setTag(pageViews);
					} else {
						pageViews = (PageItemViews) convertView.getTag();
					}

					File item = this.getItem(position);
					if (item.isFile()) {
						// Names reaching here passed fileFilter, which requires a dot. For
						// "notes.v2.PDF" the last dot is at index 8, so the extension is "PDF" and
						// the title at the setText below is "notes.v2".
						int lastPeriodIndex = item.getName().lastIndexOf(".");
						String extension = item.getName().substring(lastPeriodIndex + 1).trim();
						if (extension.equalsIgnoreCase("bmp") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png")) {
							Bitmap bitmap = BitmapFactory.decodeFile(item.getAbsolutePath());
							pageViews.getThumbView().setImageBitmap(bitmap);
						} else if (extension.equalsIgnoreCase("pdf")) {
							pageViews.getThumbView().setImageResource(R.drawable.android_pageshare_pdf_a);
						} else if (extension.equalsIgnoreCase("apf")) {
							pageViews.getThumbView().setImageResource(R.drawable.android_pageshare_apf);
						} else {
							pageViews.getThumbView().setImageDrawable(null);
						}

						pageViews.getTitleView().setText(item.getName().substring(0, lastPeriodIndex));

						// Integer division truncates: 2600 bytes gives 2 and shows "2.0KB", and
						// anything under 1024 bytes shows "0.0KB".
						pageViews.getSummaryView().setText(item.length() / 1024 + ".0KB");
						pageViews.getPageView().setText(FileCache.getInstance().formatDate(item.lastModified()));
					}

					return convertView;
				}
			};
			listView.setAdapter(adapter);
		}
		// Fast scroll
		listView.setFastScrollEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Stack<Integer> stack = (Stack<Integer>) listView.getTag();
				if (stack == null) {

					stack = new Stack<Integer>();
					listView.setTag(stack);
				}
				stack.push(listView.getFirstVisiblePosition());

				// for local storage
				if (mode == 7 || mode == 6 || mode == 5) {
					// A folder is shown in place, an .apf file goes through extraction in
					// openFile, and any other file is sent with the PDF type.
					File file = (File) parent.getItemAtPosition(position);
					if (file.isDirectory()) {
						showFiles(file);
					} else if (FileCache.getInstance().getFileExtension(file.getName()).equalsIgnoreCase("apf")) {

						openFile(file, "application/apf");
					} else {
						openFile(file, "application/pdf");
					}
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (resumed) {
					// The hint applies only to lists more than twice the visible count, e.g. 10
					// visible rows need over 20 items.
					if (visibleItemCount * 2 < totalItemCount) {
						char c = ' ';
						if (mode == 7 || mode == 6 || mode == 5) {
							String filename = ((File) view.getItemAtPosition(firstVisibleItem)).getName();
							c = Character.toUpperCase(filename.charAt(0));
						}
						if (!hintShown && c != lastLetter) {
							hintShown = true;
							scrollHint.setVisibility(View.VISIBLE);
						}
						// Removing before re-posting restarts the 3000 ms countdown on every
						// scroll event.
						listView.removeCallbacks(hideHintTask);
						listView.postDelayed(hideHintTask, 3000);
						lastLetter = c;
					}
				}
			}
		});
		scrollHint = (TextView) activity.getLayoutInflater().inflate(R.layout.scroll_hint, null);
		scrollHint.setVisibility(View.INVISIBLE);

		if (mode == 7) {
			// Default path
			String initialPath = activity.getIntent().getStringExtra("extra.root");
			if (TextUtils.isEmpty(initialPath)) {
				// A missing or empty extra falls back to the app document folder; rootDir is then
				// rebuilt from that path.
				rootDir = FileCache.getInstance().getPageEasyDir(activity);
				initialPath = rootDir.getAbsolutePath();
			}
			rootDir = new File(initialPath);
			showFiles(rootDir);

		} else if (mode == 6) {
			// Default path
			String initialPath = activity.getIntent().getStringExtra("extra.root");
			if (TextUtils.isEmpty(initialPath)) {
				initialPath = "/sdcard/office";
			}
			rootDir = new File(initialPath);
			showFiles(rootDir);

		} else if (mode == 5) {
			// Default path
			String initialPath = activity.getIntent().getStringExtra("extra.root");
			if (TextUtils.isEmpty(initialPath)) {
				initialPath = "/sdcard/download";
			}
			rootDir = new File(initialPath);
			showFiles(rootDir);

		} else
			showFiles((File) null);
	}

	@Override
	public void onDestroy() {
		scrollHint = null;
		// Clearing resumed keeps onScroll from touching the hint after destruction.
		resumed = false;
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides any visible hint, then clearing resumed stops onScroll from showing a new one
		// while paused.
		hideScrollHint();
		resumed = false;
	}

	@Override
	public void onStop() {
		destroyed = true;
		// A false flag makes a running slideshow thread leave its loop.
		setSlideshow(false);
		super.onStop();
	}

	private void hideScrollHint() {
		if (hintShown) {
			hintShown = false;
			scrollHint.setVisibility(View.INVISIBLE);
		}
	}

	// FileFilter functions
	/**
	 * (jpg, .png, ...) => FileFilter() return the file with right extension
	 */
	private FileFilter createExtensionFilter(String accept) {
		// Splits on ';', so ".jpg;.png" gives {".jpg", ".png"}; a null or empty spec returns null,
		// and showFiles then lists everything. Entries are stored as given while candidates are
		// lowercased, so only lowercase entries can match.
		if (!TextUtils.isEmpty(accept)) {
			// create extension file filter
			StringTokenizer st = new StringTokenizer(accept, ";");
			final HashSet<String> extensions = new HashSet<String>();
			while (st.hasMoreTokens()) {
				extensions.add(st.nextToken());
			}
			if (!extensions.isEmpty()) {
				FileFilter ff = new FileFilter() {
					public boolean accept(File file) {
						if (!file.isDirectory()) {
							String name = file.getName();
							int p = name.lastIndexOf('.');
							if (p != -1) {
								// The extracted extension keeps its leading dot, matching the form
								// of the entries.
								String ext = name.substring(p);
								if (extensions.contains(ext.toLowerCase())) {
									return true;
								}
							}
						}
						return false;
					}
				};
				return ff;
			}
		}
		return null;
	}

	private void showFiles(File file) {
		// A null file only shows the toast; the list keeps its previous contents.
		if (file == null)
			FileUtils.showToast(activity, "No content found.");
		else {
			hideScrollHint();
			activity.setTitle(getText(R.string.app_name) + " " + file.getAbsolutePath());
			// Assumes setupListView has installed the ArrayAdapter of File.
			ArrayAdapter<File> adapter = (ArrayAdapter<File>) listView.getAdapter();

			if (file.isDirectory()) {
				File[] files = null;
				if (fileFilter == null) {
					files = file.listFiles();
				} else {
					files = file.listFiles(fileFilter);
				}
				// Notification is off during clear and the add loop, so the list redraws once, at
				// notifyDataSetChanged.
				adapter.setNotifyOnChange(false);
				adapter.clear();
				// listFiles returns null when the folder cannot be read; the list then stays empty
				// and the toast below fires.
				if (files != null && files.length > 0) {
					Arrays.sort(files, 0, files.length, fileComparator);
					int i = 0;
					for (int m = files.length; i < m; i++) {
						adapter.add(files[i]);
					}
				}
				adapter.notifyDataSetChanged();

			} else {
				// showing only a single file
				adapter.setNotifyOnChange(false);
				adapter.clear();
				// A single file is shown only if it passes the filter.
				if (fileFilter == null || fileFilter.accept(file)) {
					adapter.add(file);
				}
				adapter.notifyDataSetChanged();
			}
			if (adapter.getCount() == 0) {
				FileUtils.showToast(activity, "No content found.");
			}
		}
	}

	// File comparing
	private Comparator<File> fileComparator = new Comparator<File>() {
		public int compare(File f1, File f2) {
			return compareByModified(f1, f2);

		}

		public int compareByModified(File f1, File f2) {
			// newer first
			if (f1.lastModified() > f2.lastModified()) {
				return -1;
			}
			if (f1.lastModified() < f2.lastModified()) {
				return 1;
			}
			return 0;
		}
	};

	private void setSlideshow(boolean active) {
		// Acts only on a real change. Starting launches a thread that runs at most 100 steps, 7 s
		// apart, about 11 min 40 s in all.
		if (slideshowRunning != active) {
			slideshowRunning = active;
			if (active) {
				new Thread("Slideshow") {
					@Override
					public void run() {
						Looper.prepare();
						int i = 100;
						while (slideshowRunning && i > 0) {
							onSlideshowStep(true);
							// An interrupt only cuts the current sleep short; the loop carries on.
							try {
								Thread.sleep(7000);
							} catch (InterruptedException e) {
							}
							--i;
						}
					}
				}.start();
			}
		}
	}

	private void onSlideshowStep(boolean stepFromThread) {

	}

	/**
	 * Extracts the archive next to itself into a folder named after the file without its extension
	 * (/docs/a.apf becomes /docs/a); an existing folder is reused without extracting again.
	 */
	private void unzipAndOpen(final File file, final String type) {
		final FileCache fileCache = FileCache.getInstance();
		
		final String oldPath = file.getAbsolutePath();
		final String newPath = file.getParent() + File.separator + fileCache.stripExtension(file.getName());
		final File newFolder = new File(newPath);
		
		if (!newFolder.exists()) {
			final ProgressDialog progressDialog;
			// The dialog blocks the screen until the finally block below dismisses it, whether
			// extraction succeeds, returns null or throws.
			progressDialog = ProgressDialog.show(FileChooserFragment.this.getActivity(), null, FileChooserFragment.this.getString(R.string.android_pageshare_doing_unzip),
					false);
			
			Thread thread = new Thread("com.ixlalor.android.pageshare.reader.filechooserfragment") {
				public void run() {
					try {
						
						// A null result means the archive held nothing usable and leads to the
						// bad-file toast. Both outcomes are posted with runOnUiThread because they
						// touch the UI.
						String newFolderPath = fileCache.extractZipToDir(oldPath, newPath);
						
						if (newFolderPath != null) {
							
							final File newFolder = new File(newFolderPath);
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									openPdfInFolder(newFolder, type);
								}
							});
							
						} else {
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(activity.getApplicationContext(), R.string.android_pageshare_bad_file, Toast.LENGTH_SHORT).show();
								}
							});
						}

					} catch (IOException e) {
						// An IOException is only logged; the user sees no toast.
						Log.d(FileCache.class.getName(), "" + e.getMessage());
					} finally {
						progressDialog.dismiss();
					}
				}
			};
			thread.start();
		} else
			openPdfInFolder(newFolder, type);
	}
	
	private void openPdfInFolder(final File folder, final String type) {
		// Only the first PDF that listFiles returns is opened, and that order is not guaranteed; a
		// folder with none does nothing.
		File[] files = folder.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				if (FileCache.getInstance().getFileExtension(filename).equalsIgnoreCase("pdf"))
					return true;
				else
					return false;
			}
		});
		
		if(files== null || files.length==0)
			return;
		
		Uri uri = Uri.fromFile(files[0]);
		Intent intent = new Intent();
		// The intent keeps the caller's type, so an extracted archive's PDF is sent as
		// "application/apf".
		intent.setDataAndType(uri, type);
		intent.setAction(Intent.ACTION_VIEW);

		try {
			host.onResult(intent);
		} catch (Exception e) {
			Log.d("FileChooser", e.getLocalizedMessage());
		}
	}

	protected boolean openFile(File file, String type) {

		// A PDF type gets a bare intent whose action is set below; an .apf type leaves through
		// unzipAndOpen and sends no intent here. Every path returns true.
		Intent i = type.contains("pdf") ? new Intent() : new Intent(Intent.ACTION_VIEW);

		if (type.contains("pdf")) {
			i = new Intent();
		} else {
			if (type.contains("apf")) {
				unzipAndOpen(file, type);
				return true;
			}
		}
		i.setDataAndType(Uri.fromFile(file), type);
		i.setAction(Intent.ACTION_VIEW);

		try {
			host.onResult(i);
		} catch (Exception e) {
			Log.d("FileChooser", e.getLocalizedMessage());
		}

		return true;
	}
}
