/*
 * Holds one point, parsed from two decimal strings, together with the size of the view it will be
 * drawn in, and can rescale that point from an original image's coordinates into that view.
 * Float.parseFloat throws NumberFormatException on non-numeric text.
 */
package com.ixlalor.android.pageshare.reader.entity;

import android.content.Context;
import android.graphics.Color;

public class Marker {

	private Context context;
	private int strokeWidth = 3;
	private int color = Color.RED;
	private int startIndex = -1;
	private int endIndex = -1;
	private int viewWidth = -1;
	private int viewHeight = -1;
	private float x;
	private float y;
	private String label;
	
	
	public Marker(Context context, int viewWidth, int viewHeight, String x, String y) {
		this.context = context;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.x = Float.parseFloat(x);
		this.y = Float.parseFloat(y);
	}

	public void rescale(long originWidth, long originHeight)
	{
		float scale = 1.0f;
		// The image is taller than the view, so height decides the fit. For example, a 1000x2000
		// original in a 500x500 view gives 2.0 > 1.0, so the scale is 500/2000 = 0.25.
		if((float)originHeight / originWidth > (float)viewHeight/viewWidth)
			scale = this.viewHeight/(float)originHeight;
		else
			scale = this.viewWidth/(float)originWidth;
		
		this.x *= scale;
		this.y *= scale;
	}
	
	public float getX() {
		return this.x;
	}
	
	public float getY(){
		return this.y;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public String getLabel()
	{
		return this.label;
	}
	
	
}
