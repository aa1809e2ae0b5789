/*
 * Groups the title, thumbnail, page and summary views of one list row, so that they are looked up
 * once and then reused. Each view is null until its setter is called.
 */
package com.ixlalor.android.pageshare.reader.entity;

import android.widget.ImageView;
import android.widget.TextView;

public class PageItemViews {

	private TextView titleView;
	private ImageView thumbView;
	private TextView pageView;
	private TextView summaryView;
	
	public TextView getTitleView() {
		return titleView;
	}
	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}
	public ImageView getThumbView() {
		return thumbView;
	}
	public void setThumbView(ImageView thumbView) {
		this.thumbView = thumbView;
	}
	public TextView getPageView() {
		return pageView;
	}
	public void setPageView(TextView pageView) {
		this.pageView = pageView;
	}
	public TextView getSummaryView() {
		return summaryView;
	}
	public void setSummaryView(TextView summaryView) {
		this.summaryView = summaryView;
	}
	
	
}
