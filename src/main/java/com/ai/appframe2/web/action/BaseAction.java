package com.ai.appframe2.web.action;

/**
 * Base of the actions RequestProcessor calls as /business/<class>?action=<method>. Each handler is
 * a public method (HttpServletRequest, HttpServletResponse).
 */
public class BaseAction {

	/** Whether a request must come from a logged-in user; DefaultAction turns it off. */
	private boolean checkUserValid = true;

	/**
	 * DefaultAction turns the check off so its handlers run without a logged-in user.
	 */
	public void setCheckUserValid(boolean checkUserValid) {
		this.checkUserValid = checkUserValid;
	}

	/** The handler run when the request names no action; none by default. */
	public String getDefaultAction() {
		// Subclasses override this to name the handler used when the request has no action.
		return null;
	}

	/** The handler run when a handler fails; none by default, so the failure is thrown on. */
	public String getErrorAction() {
		return null;
	}
}
