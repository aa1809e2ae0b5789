/*
 * Plain stand-in for the MuPDF renderer, which is not served here: it is no renderer. It counts
 * the pages of the file (a picture file is one page) and draws each page as a plain white sheet
 * with its number. Only what MuPDFFragment calls is here.
 */
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private final int pageCount;

    public MuPDFCore(String path) throws IOException {
        String name = path.toLowerCase();
        if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".tif")) {
            pageCount = 1;
            return;
        }
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        Matcher matcher = PAGE_OBJECT.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        int pages = 0;
        while (matcher.find()) {
            pages++;
        }
        if (pages == 0) {
            throw new IOException("Cannot open document: " + path);
        }
        pageCount = pages;
    }

    public int countPages() {
        return pageCount;
    }

    /** Draws page number {@code page} (0-based) over the whole bitmap. */
    public void drawPage(Bitmap bitmap, int page) {
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(2, 2, bitmap.getWidth() - 2, bitmap.getHeight() - 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(bitmap.getWidth() / 8f);
        canvas.drawText("Page " + (page + 1), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, paint);
    }
}
