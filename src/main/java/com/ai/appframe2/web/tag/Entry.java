package com.ai.appframe2.web.tag;

/**
 * One field of an AutoForm layout: its title and its input HTML (template/autoform/defaultLayout.vm).
 */
public class Entry {
	private String title;
	private String html;

	/**
	 * A plain holder read by the layout template through getTitle and getHtml.
	 */
	public Entry(String title, String html) {
		this.title = title;
		this.html = html;
	}

	public String getTitle() {
		return title;
	}

	public String getHtml() {
		return html;
	}
}
