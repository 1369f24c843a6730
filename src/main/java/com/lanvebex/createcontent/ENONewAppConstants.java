/*
 * Shared string keys for the create-content options and payloads. NEWTYPE names the parameter that
 * DictionaryHelper and ENONewAdaptor read to let a requested type name override the one passed in.
 */
package com.lanvebex.createcontent;

public class ENONewAppConstants {
	
	public static final String DOMAIN_ATTRIBUTES = "domainAttributes";
	public static final String DOMAIN_ATTRIBUTE_NAME = "name";
	public static final String DOMAIN_ATTRIBUTE_VALUE = "value";
	public static final String DA_DUMMY_BOOKMARK = "DummyBookmark";
	public static final String NEWTYPE = "typeName";
	public static final String PARENT_IDS = "parentPIDs";
	public static final String SELECTED_IDS = "selectedIDs";
	public static final String ADDITIONAL_PROXIES = "additionalProxies";
	public static final String CREATE_BUTTON_OPTION = "createButtonOption";
	public static final String LOCK_BUTTON_OPTION = "lockButtonOption";

}
