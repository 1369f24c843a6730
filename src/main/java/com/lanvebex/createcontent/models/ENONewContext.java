/*
 * Holder that pairs an HTTP session with a database context so that both travel together through
 * the creation code.
 */
package com.lanvebex.createcontent.models;

import jakarta.servlet.http.HttpSession;

import matrix.db.Context;

public class ENONewContext{
	/* ****************** InternalObject Attribute ****************** */
	private HttpSession _httpSession;
	private Context _context;

	/* ****************** Constructor(s) ****************** */
	public ENONewContext(HttpSession httpSession, Context context) {
		super();
		// Both arguments pass through the setters and may be null; nothing checks them.
		setHttpSession(httpSession);
		setContext(context);
	}


	/* ****************** Accessors ****************** */

	public HttpSession getHttpSession() {
		return this._httpSession;
	}

	public void setHttpSession(HttpSession httpSession) {
		this._httpSession = httpSession;
	}

	public Context getContext() {
		return this._context;
	}

	public void setContext(Context context) {
		this._context = context;
	}
}
