/*
 * Holds one page's decoded image bytes, a numeric id and a rectangle, together with the size of
 * the target view. The rectangle starts at zero and is set through the setters. scale then records
 * the image's pixel size and multiplies all four edges by one fit factor, so the edges must be set
 * before scale is called.
 */
package com.ixlalor.android.pageshare.reader.entity;

import android.content.Context;
import android.util.Base64;

public class PageData {
	private int rid;
	private byte[] imageData;
	private float left;
	private float top;
	private float right;
	private float bottom;
	private Context context;
	private int imageWidth = -1;
	private int imageHeight = -1;
	
	private int viewWidth = -1;
	private int viewHeight = -1;
	
	public PageData(Context context, int viewWidth, int viewHeight) {
		super();
		this.context = context;
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
		rid = 0;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}
	
	public float getLeft()
	{
		return left;
	}
	
	public float getTop()
	{
		return top;
	}
	
	public float getRight()
	{
		return right;
	}
	
	public float getBottom()
	{
		return bottom;
	}

	public int getRid()
	{
		return rid;
	}
	
	public byte[] getImageData()
	{
		return this.imageData;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}
	
	public void scale(int width, int height)
	{
		this.imageWidth = width;
		this.imageHeight = height;
		float height1 = height;
		float width1 = width;

		float scale = 1.0f;
		// Taller-than-view images fit by height, others by width. For example, an 800x1600 image
		// in a 400x400 view gives 2.0 > 1.0, so the scale is 400/1600 = 0.25, and a right edge of
		// 800 becomes 200.
		if(height1 / width1 > viewHeight/(float)viewWidth)
			scale = viewHeight/height1;
		else
			scale = viewWidth/width1;
		
		// The edges are multiplied in place, so calling scale twice applies the factor twice.
		this.left *= scale;
		this.top *= scale;
		this.right *= scale;
		this.bottom *= scale;
	}

	public void setPageImage(String rid, String data)
	{
		this.rid = Integer.parseInt(rid);
		// A non-numeric rid throws NumberFormatException, and bad Base64 throws
		// IllegalArgumentException.
		this.imageData = Base64.decode(data, Base64.DEFAULT);
	}
}
