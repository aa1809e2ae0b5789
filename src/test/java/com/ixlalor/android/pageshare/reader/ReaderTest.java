/*
 * Drives the Read tab of HomeActivity: it lists the files in the FileCache directory, opens PDFs
 * and .apf archives from the list, and checks the "N / M" counter, the rendered page image and the
 * page stored per file. Rendering and unpacking finish on other threads, so tests wait on the page
 * image or counter instead of asserting at once.
 */
package com.ixlalor.android.pageshare.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlalor.android.pageshare.reader.util.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ReaderTest extends AppTestBase {

    /**
     * The directory the list reads from and the samples are copied into on the first Read tap.
     */
    private File pageEasy() {
        return FileCache.getInstance().getPageEasyDir(home);
    }

    private ListView list() {
        return view(R.id.android_pageshare_document_singleitem);
    }

    private String rowText(int position, int id) {
        return ((TextView) list().getAdapter().getView(position, null, list()).findViewById(id)).getText().toString();
    }

    /**
     * Clicks every row whose file name matches, then drains the looper so the reader is attached
     * before the caller checks it.
     */
    private void openListed(String name) {
        for (int i = 0; i < list().getCount(); i++)
            if (((File) list().getItemAtPosition(i)).getName().equals(name))
                shadowOf(list()).performItemClick(i);
        idle();
    }

    /**
     * Null means the reader's counter is not in the current layout, which the tests use to tell
     * that the reader has closed.
     */
    private String pageNumber() {
        TextView number = view(R.id.android_pageshare_mupdf_number);
        return number == null ? null : number.getText().toString();
    }

    /**
     * The page image is set only after the render thread posts its bitmap back.
     */
    private void waitForPage() throws Exception {
        waitFor(() -> ((ImageView) view(R.id.android_pageshare_mupdf_page)).getDrawable() != null);
    }

    @Test
    public void theReadTabCopiesTheSamplesAndListsThemNewestFirstWithTheirSizes() {
        startHome();
        tap(R.id.andsroid_pageshare_home_read);
        // The first Read tap copies four samples into an empty directory.
        assertEquals(4, list().getCount());
        String[] newestFirst = { "furelise.pdf", "dependency.apf", "user_guide.pdf", "doodle.pdf" };
        for (int i = 0; i < newestFirst.length; i++)
            assertTrue(new File(pageEasy(), newestFirst[i]).setLastModified(1_700_000_000_000L - i * 60_000L));
        // Switching to the course tab and back rebuilds the list with the new times.
        tap(R.id.andsroid_pageshare_home_course);
        tap(R.id.andsroid_pageshare_home_read);
        String[] listed = new String[4];
        for (int i = 0; i < 4; i++)
            listed[i] = ((File) list().getItemAtPosition(i)).getName();
        assertArrayEquals(newestFirst, listed);
        // The row title is the file name without its extension.
        assertEquals("furelise", rowText(0, R.id.android_pageshare_fileitem_text));
        assertEquals("0.0KB", rowText(0, R.id.android_pageshare_file_capacity));
        assertEquals("1.0KB", rowText(1, R.id.android_pageshare_file_capacity));
    }

    @Test
    public void aPdfOpensAtPageOneOfItsCountAndReopensAtTheSavedPage() throws Exception {
        startHome();
        tap(R.id.andsroid_pageshare_home_read);
        openListed("furelise.pdf");
        // The counter is set before the render starts, so it can be checked without waiting.
        assertEquals("1 / 2", pageNumber());
        waitForPage();
        final Drawable firstPage = ((ImageView) view(R.id.android_pageshare_mupdf_page)).getDrawable();
        SeekBar slider = view(R.id.android_pageshare_mupdf_slider);
        // setProgress fires the slider listener, which updates the counter at once and starts a
        // new render; the wait passes when a different drawable replaces the first.
        slider.setProgress(1);
        assertEquals("2 / 2", pageNumber());
        waitFor(() -> ((ImageView) view(R.id.android_pageshare_mupdf_page)).getDrawable() != firstPage);
        home.onBackPressed();
        idle();
        assertNull(pageNumber());
        openListed("user_guide.pdf");
        // Pages are saved per path, so this file opens at its own first page and not at the other
        // file's page.
        assertEquals("another file opens at its own page", "1 / 3", pageNumber());
        home.onBackPressed();
        idle();

        // A new HomeActivity reads the same preferences, so furelise.pdf reopens at the stored
        // index 1, shown as "2 / 2".
        startHome();
        tap(R.id.andsroid_pageshare_home_read);
        openListed("furelise.pdf");
        assertEquals("2 / 2", pageNumber());
        assertEquals(1, ((SeekBar) view(R.id.android_pageshare_mupdf_slider)).getProgress());
    }

    @Test
    public void leavingTheReaderDropsTheAskedRenderAndUnhooksTheSlider() throws Exception {
        startHome();
        tap(R.id.andsroid_pageshare_home_read);
        openListed("user_guide.pdf");
        waitForPage();
        ImageView page = view(R.id.android_pageshare_mupdf_page);
        TextView number = view(R.id.android_pageshare_mupdf_number);
        SeekBar slider = view(R.id.android_pageshare_mupdf_slider);
        Drawable firstPage = page.getDrawable();
        // Page 3 is asked for and the reader is left before its render can be shown; after the
        // sleep and idle the posted bitmap must be dropped, so the first drawable stays.
        slider.setProgress(2);
        home.onBackPressed();
        Thread.sleep(300);
        idle();
        assertSame(firstPage, page.getDrawable());
        // The listener is off the slider, so moving it leaves the counter at the last page asked
        // for.
        slider.setProgress(0);
        assertEquals("3 / 3", number.getText().toString());
    }

    @Test
    public void anApfIsUnzippedBesideItselfWithItsFoldersAndItsPdfShown() throws Exception {
        startHome();
        tap(R.id.andsroid_pageshare_home_read);
        openListed("dependency.apf");
        waitFor(() -> "1 / 4".equals(pageNumber()));
        // The archive unpacks into a folder named after it, beside it.
        assertTrue(new File(pageEasy(), "dependency/dependency.pdf").isFile());
        home.onBackPressed();
        idle();

        // Builds an archive with a directory entry, an empty file inside that directory and a PDF
        // at the top level copied from the furelise.pdf asset.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(pageEasy(), "folders.apf")));
                InputStream pdf = home.getAssets().open("furelise.pdf")) {
            zip.putNextEntry(new ZipEntry("notes/"));
            zip.putNextEntry(new ZipEntry("notes/read-me.txt"));
            zip.putNextEntry(new ZipEntry("furelise.pdf"));
            pdf.transferTo(zip);
        }
        tap(R.id.andsroid_pageshare_home_course);
        tap(R.id.andsroid_pageshare_home_read);
        openListed("folders.apf");
        waitFor(() -> "1 / 2".equals(pageNumber()));
        // The directory entry is recreated on unpacking, not only the folders of files.
        assertTrue(new File(pageEasy(), "folders/notes").isDirectory());
    }

    @Test
    public void aBrokenApfToastsTheBadFileText() throws Exception {
        startHome();
        byte[] sample;
        try (InputStream in = home.getAssets().open("dependency.apf")) {
            // Only the first 100 bytes are kept, so the archive is cut short.
            sample = new byte[100];
            assertEquals(100, in.read(sample));
        }
        try (FileOutputStream out = new FileOutputStream(new File(pageEasy(), "broken.apf"))) {
            out.write(sample);
        }
        tap(R.id.andsroid_pageshare_home_read);
        openListed("broken.apf");
        waitFor(() -> home.getString(R.string.android_pageshare_bad_file).equals(lastToast()));
        // A failed unpack leaves no folder behind and never opens the reader.
        assertFalse(new File(pageEasy(), "broken").exists());
        assertNull(pageNumber());
    }

    @Test
    public void anEmptyFolderToastsNoContentFound() throws Exception {
        File empty = Files.createTempDirectory("empty").toFile();
        // extra.root points the list at an empty temporary directory instead of the sample
        // directory.
        startHome(new Intent().putExtra("extra.root", empty.getAbsolutePath()));
        tap(R.id.andsroid_pageshare_home_read);
        assertEquals("No content found.", lastToast());
        assertEquals(0, list().getCount());
    }

    @Test
    public void aViewIntentOpensTheReaderStraightAway() throws Exception {
        File pdf = Files.createTempFile("guide", ".pdf").toFile();
        try (InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open("user_guide.pdf")) {
            Files.copy(in, pdf.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // A VIEW intent with a file URI at start opens the reader without going through the Read
        // tab.
        startHome(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf)));
        assertEquals("1 / 3", pageNumber());
        waitForPage();
    }
}
