/*
 * Holds one tab page's attributes, set once by the constructor and read through the getters.
 */
package com.ai.appframe2.web.tag;

/**
 * One page of an AITabTag, handed to the tab templates (template/tab_*.vm) as $items.
 */
public class AITabItem {
	private String id;
	private String src;
	private String title;
	private String isdeletable;
	private String width;
	private String initial;

	/**
	 * Arguments are stored as given, null included; isdeletable, width and initial stay unparsed
	 * strings.
	 */
	public AITabItem(String id, String src, String title, String isdeletable, String width, String initial) {
		this.id = id;
		this.src = src;
		this.title = title;
		this.isdeletable = isdeletable;
		this.width = width;
		this.initial = initial;
	}

	public String getId() {
		return id;
	}

	public String getSrc() {
		return src;
	}

	public String getTitle() {
		return title;
	}

	public String getIsdeletable() {
		return isdeletable;
	}

	public String getWidth() {
		return width;
	}

	public String getInitial() {
		return initial;
	}
}
