/*
 * Exception for create-content application failures that carries an ErrorCode enum value plus a
 * title and subtitle; the base code is always ENONEW_ERROR_0002, but getErrorCode reports a mapped
 * code instead.
 */
package com.lanvebex.createcontent.ErrorMngt;

import java.util.HashMap;

public class ENONewAppException extends ENONewException {

	public enum ErrorCode {
		LEADING_APP_INIT,
		GET_SUBTYPE,
		NULL_TYPE,
		NULL_I3DXBOPROXY,
		NULL_CREATEPARAMETER,
		NULL_ATTRIBUTE_NAME,
		LEADING_APP_CREATE,
		INSERTION_FAILED,
		LOCK_FAILED,
		CHANGE_MATURITY_FAILED,
		NO_CREATE_ACCESS,
		UNIQUE_KEY_VIOLATION,
		TNR_NOT_UNIQUE,
		MODELER_INIT,
		OBJECT_ALREADY_EXIST,
		MODELER_CREATE
	};
	
	private ErrorCode errorCode;
    /**
     * Static lookup from ErrorCode to a public message code; only three codes have entries.
     */
    private static HashMap<ErrorCode,String> errorCodeMap = new HashMap<ErrorCode,String>();
	static {
		errorCodeMap.put(ErrorCode.NO_CREATE_ACCESS, "ENONEW_ERROR_5001");
		errorCodeMap.put(ErrorCode.UNIQUE_KEY_VIOLATION, "ENONEW_ERROR_5003");
		errorCodeMap.put(ErrorCode.TNR_NOT_UNIQUE, "ENONEW_ERROR_5002");
		
	}
	
	public ENONewAppException(ErrorCode errorCode, String errorTitle, String errorSubtitle, String errCodeErreurMsg)
	{
		super("ENONEW_ERROR_0002",errCodeErreurMsg);
		this.errorCode = errorCode;
		setErrorTitle(errorTitle);
		setErrorSubtitle(errorSubtitle);
	}
	
	public String getCode() {
		return errorCode.name();
	}
	
	@Override
	public String getErrorCode() {
		// For TNR_NOT_UNIQUE this yields ENONEW_ERROR_5002; LOCK_FAILED has no entry, so its enum
		// name LOCK_FAILED is returned.
		String code = errorCodeMap.get(errorCode); 
		if(code == null)
			code = errorCode.toString();
		return code;
	}
	
	public void setErrorCode(ErrorCode errorCode)
	{
		this.errorCode = errorCode;
	}
	
	
}
