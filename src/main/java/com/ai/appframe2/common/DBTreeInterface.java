package com.ai.appframe2.common;

import java.io.Writer;

import javax.servlet.ServletRequest;

/**
 * An ai:dbtree tag: refreshed with the rows of its data model.
 */
public interface DBTreeInterface extends DBGFInterface {
	public void refresh(Writer writer, ServletRequest request) throws Exception;
}
