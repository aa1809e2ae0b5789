/*
 * Runs one received drawing or media command on the view's UI thread. The view's handlers build
 * each instance with a type string and a payload, set the shared paint first, and post it with
 * runOnUiThread; execute then picks a method by the type. Drawing methods paint onto the view's
 * annotation layer through getCanvasTemp and call invalidate so onDraw composites it again. Media
 * methods start an activity or an AudioPlayer instead.
 */
package com.ixlalor.android.pageshare.reader.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import com.ixlalor.android.pageshare.reader.entity.Marker;
import com.ixlalor.android.pageshare.reader.entity.PageData;
import com.ixlalor.android.pageshare.reader.entity.ScaledPath;
import com.ixlalor.android.pageshare.reader.player.AudioPlayer;

import java.io.File;

public class CanvasAction extends CanvasTask
{
    private DefinedCanvasView view;
    private Object information;
    private String actionType;
    // a copy of the view's paint as this command set it: the network thread sets it for the next one
    private Paint paint;

    /**
     * The paint is copied here, at construction on the posting thread, so the color and width the
     * handler set just before are kept even if a later command changes the view's paint before
     * this one runs.
     */
    public CanvasAction(String actionType, DefinedCanvasView view, Object information)
    {
        this.actionType = actionType;
        this.view = view;
        this.information = information;
        this.paint = new Paint(view.getPaint());
    }

    /**
     * Decodes the image bytes held by the PageData, and undecodable data draws nothing. An image
     * larger than 48 in either dimension is forced to 48x48, which ignores its aspect ratio.
     */
    void drawIcon(PageData data)
    {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data.getImageData(), 0, data.getImageData().length);
        if (bitmap == null)
            return;
        if (bitmap.getWidth() > 48 || bitmap.getHeight() > 48)
        {
            bitmap = Bitmap.createScaledBitmap(bitmap, 48, 48, false);
        }
        // Puts the given point at the icon's horizontal center and two thirds of the way down. For
        // example, a 48x48 icon at (100, 100) is drawn from (76, 68).
        view.getCanvasTemp().drawBitmap(bitmap, data.getLeft() - bitmap.getWidth() / 2, data.getTop() - (bitmap.getHeight() * 2) / 3, null);
        view.invalidate();
    }

    void drawPath(ScaledPath path)
    {
        view.getCanvasTemp().drawPath(path, paint);
        view.invalidate();
    }

    void erasePath(ScaledPath path)
    {
        // Uses the view's eraser paint, not the copied one, so the stroke clears pixels of the
        // annotation layer instead of adding color.
        view.getCanvasTemp().drawPath(path, view.getEraserPaint());
        view.invalidate();
    }

    // open a local video file in the default player
    void openVideo(String videoPath)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(videoPath)), "video/*");
        try
        {
            view.getContext().startActivity(intent);
        }
        catch (Exception e)
        {
            Log.d("tag", "" + e.getMessage());
        }
    }

    void openVideoUrl(String url)
    {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Only http and https URLs are opened. A URL without a scheme gives null, which fails both
        // checks and is only logged.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
        {
            Log.d("tag", "unsupported video url scheme: " + scheme);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        try
        {
            view.getContext().startActivity(intent);
        }
        catch (Exception e)
        {
            Log.d("tag", "" + e.getMessage());
        }
    }

    /**
     * A new AudioPlayer is created for each command, and the source is either a saved file path or
     * a URL, as execute passes it.
     */
    void playAudio(String source)
    {
        AudioPlayer player = new AudioPlayer(view.getContext());
        player.playPath(source);
    }

    void drawText(Marker textMarker)
    {
        view.getCanvasTemp().drawText(textMarker.getLabel(), textMarker.getX(), textMarker.getY(), paint);
        view.invalidate();
    }

    void clearCanvas()
    {
        // CLEAR mode makes every pixel of the annotation layer transparent, which removes all
        // received drawings while the background bitmap stays.
        view.getCanvasTemp().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // erase all
        view.invalidate();
    }

    void setBluePaint()
    {
        // Changes only this action's paint copy, so the view's shared paint keeps the color the
        // handler set.
        paint.setColor(Color.parseColor("#0000ff"));
    }

    void drawLine(PageData data)
    {
        // Always draws a horizontal line at a single y: the bottom edge when left >= right,
        // otherwise the top edge. With left 10, right 50 and top 20, the line runs from (10,20) to
        // (50,20).
        if (data.getLeft() >= data.getRight())
            view.getCanvasTemp().drawLine(data.getLeft(), data.getBottom(), data.getRight(), data.getBottom(), paint);
        else
            view.getCanvasTemp().drawLine(data.getLeft(), data.getTop(), data.getRight(), data.getTop(), paint);
        view.invalidate();
    }

    void drawRect(PageData data)
    {
        view.getCanvasTemp().drawRect(data.getLeft(), data.getTop(), data.getRight(), data.getBottom(), paint);
        view.invalidate();
    }

    void drawShape(PageData data)
    {
        float spanX = Math.abs(data.getRight() - data.getLeft());
        float spanY = Math.abs(data.getBottom() - data.getTop());
        // A box with zero width or zero height degenerates to a straight line between its corners.
        if (spanX == 0 || spanY == 0)
        {
            view.getCanvasTemp().drawLine(data.getLeft(), data.getTop(), data.getRight(), data.getBottom(), paint);
        }
        else if (spanX != spanY)
        {
            // Unequal spans draw a full 360-degree arc inside the box, which gives an ellipse.
            RectF rect = new RectF(data.getLeft(), data.getTop(), data.getRight(), data.getBottom());
            view.getCanvasTemp().drawArc(rect, 0, 360, true, paint);
        }
        else
        {
            // Equal spans give a circle centered in the box: left 0, right 40, top 0 and bottom 40
            // give center (20, 20) and radius 20.
            view.getCanvasTemp().drawCircle((data.getRight() + data.getLeft()) / 2, (data.getBottom() + data.getTop()) / 2, Math.abs(data.getRight() - data.getLeft()) / 2, paint);
        }
        view.invalidate();
    }

    @Override
    void execute()
    {
        // Unknown types do nothing. The image case only clears the annotation layer, because the
        // view swapped the background before posting. The shape cases switch to blue before
        // drawing, and voice and urlvoice share playAudio.
        switch (actionType)
        {
            case "icon":
                drawIcon((PageData) information);
                break;
            case "path":
                drawPath((ScaledPath) information);
                break;
            case "text":
                drawText((Marker) information);
                break;
            case "image":
                clearCanvas();
                break;
            case "video":
                openVideo((String) information);
                break;
            case "voice":
                playAudio((String) information);
                break;
            case "urlvoice":
                playAudio((String) information);
                break;
            case "urlvideo":
                openVideoUrl((String) information);
                break;
            case "erase":
                erasePath((ScaledPath) information);
                break;
            case "segment":
                setBluePaint();
                drawLine((PageData) information);
                break;
            case "rectangle":
                setBluePaint();
                drawRect((PageData) information);
                break;
            case "circle":
                setBluePaint();
                drawShape((PageData) information);
                break;
        }
    }
}
