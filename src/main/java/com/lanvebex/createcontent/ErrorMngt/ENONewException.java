/*
 * Base error type for create-content code, holding an error code, an optional message list, an
 * optional wrapped exception, and a title and subtitle set after construction. It extends
 * Throwable, not Exception, so catch (Exception) blocks do not intercept it.
 */
package com.lanvebex.createcontent.ErrorMngt;

import java.util.ArrayList;
import java.util.List;

public class ENONewException extends Throwable {

	
	private String errCode;
	private List<String> errMsg;
	private Exception _exception;
	private String errorTitle;
	private String errorSubtitle;
	
	public ENONewException(String errCode) {
		this.errCode = errCode;
		this.errMsg = null;
		this.errorTitle=null;
		this.errorSubtitle=null;
	}

	public ENONewException(String errCode, String errMessage) {
		this.errCode = errCode;
		this.errMsg =null;
		this.errorTitle=null;
		this.errorSubtitle=null;
		// A null message leaves errMsg null rather than an empty list.
		if(errMessage!=null){
			errMsg = new ArrayList<String>();
			errMsg.add(errMessage);
		}
	}
	
	public ENONewException(String errCode, List<String> errMessage) {
		this.errCode = errCode;
		// The caller's list is stored as given, so later changes to it show through
		// getErrorMessage.
		this.errMsg = errMessage;
		this.errorTitle=null;
		this.errorSubtitle=null;
	}


	public ENONewException (String errCode, Exception e)
	{
		this.errCode = errCode;
		this._exception = e;
		this.errorTitle=null;
		this.errorSubtitle=null;
		
		if (_exception != null)
		{
			// The cause's stack trace is printed as soon as this exception is built.
			_exception.printStackTrace ();
		}
	}

	public String getErrorCode () {return this.errCode;}
	
	public List<String> getErrorMessage () {return this.errMsg;}

	public Exception getExceptionObject () {return this._exception;}

	public String getErrorTitle() {
		return errorTitle;
	}

	public void setErrorTitle(String errorTitle) {
		this.errorTitle = errorTitle;
	}

	public String getErrorSubtitle() {
		return errorSubtitle;
	}

	public void setErrorSubtitle(String errorSubtitle) {
		this.errorSubtitle = errorSubtitle;
	}

}
