/*
 * Mutable holder for one page's listing data: text fields, a thumbnail path and cover image bytes.
 * Only title, content, thumbnail path and cover can be read back here, while id, summary and
 * footer are set-only.
 */
package com.ixlalor.android.pageshare.reader.entity;

public class PageInfo {

	private String id;
	private String title;
	private String summary;
	private String content;
	private String thumbnailPath;
	private String footer;
	private byte[] cover;
	
    public PageInfo() {}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	/**
	 * The array reference is stored as given, so later changes by the caller show through
	 * getCover.
	 */
	public void setCover(byte[] cover) {
		this.cover = cover;
	}
	
	public byte[] getCover()
	{
		return this.cover;
	}
    
}
