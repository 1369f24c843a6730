/*
 * Per-request option bag for creation, holding flags for subtype listing, parsed results, lock,
 * draft mode and UX business logic, a security context, and a lazily created parameter map. Two
 * static checks read environment variables once per thread and cache the answer in a ThreadLocal.
 */
package com.lanvebex.createcontent.models;

import java.util.HashMap;

public class ENONewOptions {
	
	private Boolean subTypelist = false;
	
	//Stores the security context
	private String securityContext;
	
	//Modeler Parameters
	HashMap<String, Object> _params;
	

	private boolean parsedResult = false;
	
	//Returns true if lock mode active
	private boolean isLockActive = false;

	private boolean isDraftModeActive = false;

	private boolean runUXBL = false;

	private static ThreadLocal<Boolean> _isOdt = new ThreadLocal<Boolean>();

	private static ThreadLocal<Boolean> _isNewInfraSupported = new ThreadLocal<Boolean>();

	/**
	 * Only presence matters: ADL_ODT_IN set to any non-empty text, even "false", returns true;
	 * unset or empty returns false.
	 */
	public static boolean isODTContext() {
		if (null == _isOdt.get()) {
			Boolean isOdt = false;
			String odtIn = System.getenv("ADL_ODT_IN");
			if (null != odtIn && !odtIn.isEmpty())
				isOdt = true;
			_isOdt.set(isOdt);
		}
		return Boolean.TRUE.equals(_isOdt.get());
	}

	public static boolean isNewInfraSupported() {
		if (null == _isNewInfraSupported.get()) {
			Boolean isSupported = false;
			String newInfraSupported = System.getenv("ENONEWINFRA_ODT_SUPPORTED");
			if(null != newInfraSupported && !newInfraSupported.isEmpty())
				isSupported= true;
			_isNewInfraSupported.set(isSupported);
		}
		return Boolean.TRUE.equals(_isNewInfraSupported.get());
	}

	public Boolean getSubTypelist() {
		return subTypelist;
	}

	public void setSubTypelist(Boolean subTypelist) {
		this.subTypelist = subTypelist;
	}
	
	public String getSecurityContext() {
		return securityContext;
	}

	public void setSecurityContext(String securityContext) {
		this.securityContext = securityContext;
	}
	
	/**
	 * The map is created on first use, so a new options object holds no map until a value is added
	 * or set.
	 */
	public void addParamValue(String key, Object value){
		if(this._params == null){
			this._params = new HashMap<String, Object>();
		}
		this._params.put(key, value);
		
	}

	public Object getParamValue(String key){
		if(this._params == null){
			return null;
		}
		
		return this._params.get(key);
	}
	
	/**
	 * When no map exists, the returned empty map is not stored, so entries put into it are lost.
	 */
	public HashMap<String, Object> getParam() {
		if (this._params != null) {
			return this._params;
		}
		return new HashMap<String, Object>();
	}
	
	/**
	 * The first call keeps the caller's map itself, so later additions change that map; after
	 * that, entries are merged and duplicate keys take the new value.
	 */
	public void setParam(HashMap<String, Object> params){
		if(this._params == null){
			this._params = params;
		}else{
			this._params.putAll(params);
		}
	}	

	public boolean isParsedResult() {
		return parsedResult;
	}

	public void setParsedResult(boolean parsedResult) {
		this.parsedResult = parsedResult;
	}

	public boolean isLockActive() {
		return isLockActive;
	}

	public void setLockActive(boolean isLockActive) {
		this.isLockActive = isLockActive;
	}

	public boolean isDraftModeActive() {
		return isDraftModeActive;
	}

	public void setDraftModeActive(boolean isDraftModeActive) {
		this.isDraftModeActive = isDraftModeActive;
	}

	public boolean isRunUXBL() {
		return runUXBL;
	}

	public void setRunUXBL(boolean runUXBL) {
		this.runUXBL = runUXBL;
	}
	
}
