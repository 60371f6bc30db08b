package com.ai.appframe2.web.tag;

import com.ai.appframe2.web.CustomProperty;

import java.io.Writer;

/**
 * An error the application raises on purpose while a tag fetches its data. It carries its own
 * data as CustomProperty XML (FLAG=ERROR_USER, MESSAGE and any values the thrower set), which the
 * page or the refresh servlets hand to the client instead of the rows.
 */
public class AITagException extends Exception {
	private CustomProperty data;

	public AITagException(String message) {
		this(message, CustomProperty.getInstance());
	}

	/**
	 * FLAG and MESSAGE are written into the given data itself, overwriting any values the thrower
	 * put under those names.
	 */
	public AITagException(String message, CustomProperty data) {
		super(message);
		this.data = data;
		data.set("FLAG", "ERROR_USER");
		data.set("MESSAGE", message);
	}

	public String toXmlString() {
		return data.toXmlString();
	}

	/** Writes the data as an XML island named rootTag_CustomData_id, e.g. TableRowSet_CustomData_grid1. */
	public void writerCustomData(Writer writer, String rootTag, String id) throws Exception {
		writer.write("<xml id=\"" + rootTag + "_CustomData_" + id + "\">" + toXmlString() + "</xml>");
	}
}
