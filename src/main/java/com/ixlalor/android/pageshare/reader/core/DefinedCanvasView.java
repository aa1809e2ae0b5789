/*
 * Shows a background bitmap with a translucent layer of received annotations on top, and turns
 * JSON command messages into updates of both. processCommand parses a message and dispatches on
 * its cmd field. Each handler reads coordinates and sizes, sets the shared paint, writes media to
 * files under the public Movies directory where needed, and then posts a CanvasAction to the
 * activity's UI thread. Because the action copies the paint when it is built, a handler must
 * finish setting the paint before it constructs the action. Drawing goes into drawingBitmap
 * through canvasTemp, and onDraw lays that layer over canvasBitmap.
 */
package com.ixlalor.android.pageshare.reader.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.ixlalor.android.pageshare.reader.entity.Marker;
import com.ixlalor.android.pageshare.reader.entity.PageData;
import com.ixlalor.android.pageshare.reader.entity.ScaledPath;
import com.ixlalor.android.pageshare.reader.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class DefinedCanvasView extends View
{
    /**
     * Shared paint that each handler reconfigures for its command; CanvasAction copies it when
     * constructed.
     */
    private Paint paint;

    // layer that all received drawings are painted on
    private Bitmap drawingBitmap;
    // background shown below the drawing layer
    private Bitmap canvasBitmap;
    private Bitmap originalBitmap;

    /**
     * Canvas over drawingBitmap, through which every CanvasAction draws.
     */
    private Canvas canvasTemp;

    private Point lastPoint = new Point();
    private int graphic = 9;

    private int drawOffX = 0;
    private int drawOffY = 0;
    private Paint mEraserPaint;
    private Activity activity;

    /**
     * Tells handleVideo whether the next chunk starts a new file. It is set after a finished video
     * is opened, and cleared once a new file is chosen or a new image arrives.
     */
    private boolean newVideoPending = false;

    public DefinedCanvasView(Context context)
    {
        super(context);
        initView(context);
    }

    public DefinedCanvasView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public DefinedCanvasView(Context context, AttributeSet attrs, int styleID)
    {
        super(context, attrs, styleID);
        initView(context);
    }

    public void setGraphic(int graphic)
    {
        this.graphic = graphic;
    }

    public Paint getPaint()
    {
        return paint;
    }

    public Activity getActivity()
    {
        return activity;
    }

    public Paint getEraserPaint()
    {
        return mEraserPaint;
    }

    public Canvas getCanvasTemp()
    {
        return canvasTemp;
    }

    public Bitmap getCanvasBitmap()
    {
        return canvasBitmap;
    }

    private void initPaint()
    {
        // Resets everything first, so any earlier color, text size or alignment is dropped before
        // the red, 3-pixel stroke defaults are applied.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextSize(30);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    private void initView(Context context)
    {
        // The context must be an Activity, because commands are posted through its runOnUiThread;
        // any other context fails this cast.
        activity = (Activity) context;
        paint = new Paint();
        initPaint();
        // The annotation layer is sized to the full display in pixels, not to the view. It is
        // created once and keeps drawings until an image command clears it.
        drawingBitmap = Bitmap.createBitmap(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
        canvasTemp = new Canvas(drawingBitmap);
    }

    public void setOriginalBitmap(Bitmap originalBitmap)
    {
        this.originalBitmap = originalBitmap;
        // The background and the original refer to the same bitmap object until an image command
        // replaces canvasBitmap with a scaled copy.
        this.canvasBitmap = this.originalBitmap;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Nothing is shown until a background exists, although drawings still go into the layer in
        // the meantime.
        if (canvasBitmap != null)
        {
            canvas.drawBitmap(canvasBitmap, 0, 0, null);
            // Alpha 0x88 (136 of 255) makes the annotation layer about half transparent over the
            // background, and restore composites the layer.
            canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 0x88, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(drawingBitmap, 0, 0, null);
            canvas.restore();
        }
    }

    public Bitmap scaleBitmap(Bitmap bitmap)
    {
        // Uses the view's current size, so the view must already be laid out: at width 0 the scale
        // is 0, and createScaledBitmap rejects a zero size.
        float fitScale = computeFitScale(bitmap, getWidth(), getHeight());
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * fitScale), (int) (bitmap.getHeight() * fitScale), true);
        return newBitmap;
    }

    private float computeFitScale(Bitmap bitmap, float width, float height)
    {
        float fitScale = 1.0f;
        float scaleX = width / bitmap.getWidth();
        float scaleY = height / bitmap.getHeight();
        // Fits by width when the scaled height still fits, otherwise by height. A 1000x500 bitmap
        // in an 800x600 view gets scaleX 0.8 and becomes 800x400. A 500x1000 bitmap fails the
        // width test (height 1600), gets scaleY 0.6 and becomes 300x600.
        if (scaleX * bitmap.getHeight() <= height)
        {
            fitScale = scaleX;
        }
        else if (scaleY * bitmap.getWidth() <= width)
        {
            fitScale = scaleY;
        }
        return fitScale;
    }

    private void runOnUiThread(Runnable task)
    {
        // Every CanvasAction runs on the UI thread, where the view's drawing and startActivity
        // calls are made.
        activity.runOnUiThread(task);
    }

    private void handleIcon(JSONObject jo)
    {
        // Fields are read from the nested sicon object, and a message without an icon value draws
        // nothing.
        jo = (JSONObject) jo.get("sicon");
        Object iconimg = jo.get("icon");
        if (iconimg != null)
        {
            PageData data = new PageData(getContext(), getWidth(), getHeight());
            data.setLeft(Float.parseFloat(jo.get("x").toString()));
            data.setTop(Float.parseFloat(jo.get("y").toString()));
            data.setRight(Float.parseFloat(jo.get("x2").toString()));
            data.setBottom(Float.parseFloat(jo.get("y2").toString()));
            data.setRid(Integer.parseInt(jo.get("rid").toString()));
            // Called only after all four edges are set, with the message's width and height, on a
            // PageData built with the view's size.
            data.scale(Integer.parseInt(jo.get("width").toString()), Integer.parseInt(jo.get("height").toString()));
            data.setPageImage(jo.get("rid").toString(), iconimg.toString());
            // Red applies to icons, while the segment, rectangle and circle actions turn their own
            // paint copy blue.
            paint.setColor(Color.RED);

            // rid 21 selects a horizontal segment, 22 a rectangle and 24 an ellipse or circle. Any
            // other rid draws the decoded image as an icon.
            switch (data.getRid())
            {
                case 21:
                    runOnUiThread(new CanvasAction("segment", this, data));
                    break;
                case 22:
                    runOnUiThread(new CanvasAction("rectangle", this, data));
                    break;
                case 24:
                    runOnUiThread(new CanvasAction("circle", this, data));
                    break;
                default:
                    runOnUiThread(new CanvasAction("icon", this, data));
                    break;
            }
        }
    }

    public int getDrawOffX()
    {
        return drawOffX;
    }

    public int getDrawOffY()
    {
        return drawOffY;
    }

    private void handlePath(JSONObject jo)
    {
        // The paths array is rewrapped as {"paths": [...]} and serialized, because ScaledPath
        // takes JSON bytes along with the view size and the message's width and height.
        JSONArray paths = (JSONArray) jo.get("paths");
        JSONObject  pathsJson = new JSONObject();
        pathsJson.put("paths", paths);
        JSONObject properties = (JSONObject) jo.get("properties");
        // json-simple parses whole numbers as Long, so weight and color must be integers or these
        // casts fail.
        long weight = (Long) properties.get("weight");
        int pathWidth = Integer.parseInt(properties.get("width").toString());
        int pathHeight = Integer.parseInt(properties.get("height").toString());
        String hex = Long.toHexString((long) properties.get("color"));
        // Color.parseColor accepts 6 or 8 hex digits, so the hex string needs 14 or 16 characters.
        // A negative color always prints 16, and its low 32 bits become #AARRGGBB.
        paint.setColor(Color.parseColor("#" + hex.substring(8)));
        paint.setStrokeWidth((float) weight);
        ScaledPath path = new ScaledPath(pathsJson.toJSONString().getBytes(), getWidth(), getHeight(), pathWidth, pathHeight);
        runOnUiThread(new CanvasAction("path", this, path));
    }

    private void handleErase(JSONObject jo)
    {
        JSONArray paths = (JSONArray) jo.get("paths");
        JSONObject  pathsJson = new JSONObject();
        pathsJson.put("paths", paths);
        JSONObject properties = (JSONObject) jo.get("properties");
        int pathWidth = Integer.parseInt(properties.get("width").toString());
        int pathHeight = Integer.parseInt(properties.get("height").toString());
        ScaledPath path = new ScaledPath(pathsJson.toJSONString().getBytes(), getWidth(), getHeight(), pathWidth, pathHeight);
        // Creates the eraser paint on first use. The message's color and weight are not read for
        // erasing.
        initEraserPaint();
        runOnUiThread(new CanvasAction("erase", this, path));
    }

    private void handleText(JSONObject jo)
    {
        JSONObject js = (JSONObject) jo.get("stext");

        // TextUtils.isEmpty treats a missing text field like an empty one, so neither draws
        // anything.
        if (!TextUtils.isEmpty((String) js.get("text")))
        {
            String x = js.get("x").toString();
            String y = js.get("y").toString();
            Marker label = new Marker(getContext(), getWidth(), getHeight(), x, y);
            String hex = Long.toHexString((long) js.get("color"));
            label.setLabel((String) js.get("text"));
            label.rescale((long) js.get("width"), (long) js.get("height"));
            paint.setColor(Color.parseColor("#" + hex.substring(8)));
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);
            long size = (long) js.get("line");
            paint.setTextSize(size * 4);
            // A line value above 9 gives a 3-pixel outline, and 9 or less gives a 1-pixel one.
            if (size > 9)
            {
                paint.setStrokeWidth(3.0f);
            }
            else
            {
                paint.setStrokeWidth(1.0f);
            }
            runOnUiThread(new CanvasAction("text", this, label));
        }
    }

    private void handleImage(JSONObject jo)
    {
        String imagestring = (String) jo.get("image");
        if (imagestring != null)
        {
            byte[] bytes = Base64.decode(imagestring, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Invalid image data returns before anything changes, so the old background and
            // annotations are kept.
            if (bitmap == null)
                return;
            // The background is swapped here on the calling thread, and the posted image action
            // then clears the annotation layer on the UI thread.
            canvasBitmap = scaleBitmap(bitmap);
            runOnUiThread(new CanvasAction("image", this, null));
            // A new page resets the video state and removes saved video and voice files, so the
            // next video chunk starts again at video0.3gp.
            newVideoPending = false;
            clearMediaFiles();
        }
    }

    private void deleteFiles(File dir)
    {
        if (dir.exists())
        {
            // listFiles returns null when the path is not a readable directory. Only direct
            // children are deleted and failures are ignored, so a non-empty subdirectory stays.
            File[] files = dir.listFiles();
            if (files == null)
                return;
            for (int i = 0; i < files.length; ++i)
            {
                files[i].delete();
            }
        }
    }

    public void clearMediaFiles()
    {
        // Looks only in Videotrack and Soundtrack under the public Movies directory, which is
        // where handleVideo and handleVoice write.
        File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (moviesDir.exists())
        {
            File videoDir = new File(moviesDir, "Videotrack");
            File soundDir = new File(moviesDir, "Soundtrack");
            deleteFiles(videoDir);
            deleteFiles(soundDir);
        }
    }

    private void handleUrlVideo(JSONObject jo)
    {
        String urlstring = (String) jo.get("url");
        // The URL is passed on unchanged; only openVideoUrl in CanvasAction checks its scheme.
        runOnUiThread(new CanvasAction("urlvideo", this, urlstring));
    }

    private void handleUrlVoice(JSONObject jo)
    {
        String urlstring = (String) jo.get("url");
        runOnUiThread(new CanvasAction("urlvoice", this, urlstring));
    }

    private void handleVoice(JSONObject jo)
    {
        String voicestring = jo.get("voice").toString();
        // Names the file by the current time, down to the second.
        String timeStamp = new SimpleDateFormat("yyyyMMddhhmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        byte[] bytes = Base64.decode(voicestring, Base64.DEFAULT);
        File file = null;
        try
        {
            File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            // mkdir creates only one level, so Movies and then Soundtrack are made in turn; an
            // existing directory is left as it is.
            moviesDir.mkdir();
            File dir = new File(moviesDir, "Soundtrack");
            dir.mkdir();
            file = new File(dir, timeStamp + ".mp3");
            FileUtils.writeBytesToFile(bytes, file);
        }
        catch (Exception e)
        {
            Log.d("tag", e.getMessage());
        }
        // A failed write is only logged, and the audio plays only when the file exists.
        if (file != null && file.exists())
            runOnUiThread(new CanvasAction("voice", this, file.getAbsolutePath()));
    }

    private void handleVideo(JSONObject jo)
    {
        String videostring = jo.get("video").toString().trim();
        // True when any field of the message has the value "openvideo". Such chunks are appended
        // to a file without opening the player.
        boolean hasOpenVideo = jo.containsValue("openvideo");
        byte[] bytes = Base64.decode(videostring, Base64.DEFAULT);
        FileOutputStream fos;
        BufferedOutputStream bs;
        File newfile = null;
        String[] filesArr = null;
        try
        {
            File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            moviesDir.mkdir();
            File dir = new File(moviesDir, "Videotrack");
            dir.mkdir();
            FilenameFilter filter = new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String name)
                {
                    // Counts the existing video files. The numbering below relies on the names
                    // running video0.3gp, video1.3gp and so on without gaps.
                    return name.contains("video") && name.contains(".3gp");
                }
            };
            filesArr = dir.list(filter);
            // With no files, the chunk starts video0.3gp. With video0 and video1 present, it goes
            // to video2 if newVideoPending is set, and is otherwise appended to video1. A null
            // list from an unreadable directory is caught and logged below.
            if (filesArr.length == 0)
                newfile = new File(dir, "video0.3gp");
            else
            {
                if (newVideoPending)
                {
                    newfile = new File(dir, "video" +filesArr.length+".3gp");
                    newVideoPending = false;
                }
                else
                    newfile = new File(dir, "video" + (filesArr.length - 1) + ".3gp");
            }
            // chunks of the same video are appended to one file
            fos = new FileOutputStream(newfile, true);
            bs = new BufferedOutputStream(fos);
            try
            {
                bs.write(bytes);
                bs.flush();
            }
            finally
            {
                // close runs even when the write fails, which releases the file.
                bs.close();
            }
        }
        catch (Exception ex)
        {
            Log.d("tag", ex.getMessage());
        }
        // A chunk without the openvideo value ends a video: its file is opened, and the flag makes
        // the next chunk start a new file.
        if (!hasOpenVideo && newfile != null && newfile.exists())
        {
            newVideoPending = true;
            runOnUiThread(new CanvasAction("video", this, newfile.getAbsolutePath()));
        }
    }

    public void processCommand(String msg)
    {
        JSONObject jo = (JSONObject) JSONValue.parse(msg);
        // Invalid JSON parses to null and fails at jo.get, and a message without cmd makes the
        // switch throw NullPointerException. Unknown commands are ignored.
        switch ((String) jo.get("cmd"))
        {
            case "icon":
                handleIcon(jo);
                break;
            case "path":
                handlePath(jo);
                break;
            case "image":
                handleImage(jo);
                break;
            case "text":
                handleText(jo);
                break;
            case "urlvoice":
                handleUrlVoice(jo);
                break;
            case "urlvideo":
                handleUrlVideo(jo);
                break;
            case "video":
                handleVideo(jo);
                break;
            case "voice":
                handleVoice(jo);
                break;
            case "erase":
                handleErase(jo);
                break;
            default:
                break;
        }
    }

    private void initEraserPaint()
    {
        // Built on the first erase and reused after that. DST_OUT removes the layer's pixels under
        // a 30-pixel round stroke instead of painting color.
        if (mEraserPaint == null)
        {
            mEraserPaint = new Paint();
            mEraserPaint.setStrokeJoin(Paint.Join.ROUND);
            mEraserPaint.setStrokeWidth(30);
            mEraserPaint.setStyle(Paint.Style.STROKE);
            mEraserPaint.setAntiAlias(true);
            mEraserPaint.setDither(true);
            mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
    }
}
