/*
 * Exception whose message is the localized text of a resource key from the framework bundle,
 * filled with any parameters; a failed lookup leaves the key itself as the message.
 */
package com.ai.appframe2.util.locale;

import com.ai.appframe2.common.AIException;

/**
 * 异常信息取自AppframeLocaleFactory的国际化资源
 */
public class AII18NException extends AIException {

	public AII18NException(String pKey) {
		super(AppframeLocaleFactory.getResource(pKey));
	}

	public AII18NException(String pKey, Object[] pParams) {
		super(AppframeLocaleFactory.getResource(pKey, pParams));
	}

	public AII18NException(String pKey, String pParam) {
		super(AppframeLocaleFactory.getResource(pKey, new Object[] { pParam }));
	}
}
