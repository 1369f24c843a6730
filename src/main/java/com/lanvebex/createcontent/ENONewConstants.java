/*
 * Holds the string constants shared by the content-creation code: the string resources name and
 * error-message prefix, request parameter names, keys of the initialization JSON and the
 * preferences, and the error codes reported on failure. The class has only static final fields and
 * no behavior.
 */
package com.lanvebex.createcontent;

/**
 * Routes constants
 *
 */
public class ENONewConstants {

	/**
	 * Base name of the string resources; NLS_PREFIX_ERROR is the key prefix for server error
	 * messages.
	 */
	public static final String PROPERTIES_FILENAME = "enoNewStringResources";
	public static final String NLS_PREFIX_ERROR = "enoNew.server.error.";

	// Input routes parameters
	public static final String TYPENAME = "typeName";
	/**
	 * NEWTYPE holds the same string as TYPENAME, so both refer to the one typeName request
	 * parameter.
	 */
	public static final String NEWTYPE = "typeName";
	public static final String PREFEREDTYPE = "preferedType";
	public static final String PARENT_IDS = "parentPIDs";
	public static final String FOLDER_IDS = "folderIDs";
	public static final String ACTIVATE_LOCK = "activatelock";
	public static final String ACTIVATE_MATURITY = "activateDraftMode";
	public static final String INITIALISATION_ATTRIBUTES = "initAttributes";
	public static final String INTEGRITY_TOKEN = "integrityToken";
	/*
	 * initAttributes: json object containing initialization information when
	 * create from other object. the json object look like this: { "type" :
	 * "DataElement", "attributes":{...} }" type are optional, if "" the same
	 * type as "TYPENAME" will be used. attributes: is a json object where each
	 * member is an enoDirect attribute like this: { "attributeName" : "XXXX"
	 */
	public static final String TYPE = "type";
	public static final String SUBTYPES = "subTypes";
	public static final String INTERFACES = "interfaces";
	public static final String ATTRIBUTES = "attributes";
	public static final String VOLATILE_ATTRIBUTES = "volatileAttributes";
	public static final String BASIC_ATTRIBUTES = "basicAttributes";
	/**
	 * Key of the admin preferences member, followed by the names of its create and lock options.
	 */
	public static final String ADMIN_PREFERENCES = "prefs";
	public static final String PREFERENCES_CREATE_OPTION = "createOption";
	public static final String PREFERENCES_LOCK_OPTION = "lockOption";

	// Errors constants
	public static final String ERROR_INTERNAL = "ENONEW_ERROR_0001";
	/**
	 * Error codes share the ENONEW_ERROR_ prefix and a four-digit number. Judging by the constant
	 * names, the leading digit groups them: 0 for general and parameter errors, 1 for
	 * business-logic execution, 2 for the dictionary, 4 for the modeler, 5 for access and
	 * uniqueness, and 7 for the leading application.
	 */
	public static final String ERROR_OBJECT_CREATION = "ENONEW_ERROR_0002";
	public static final String ERROR_PROXY_INIT = "ENONEW_ERROR_0003";
	public static final String ERROR_PROXY_CREATE = "ENONEW_ERROR_0004";
	public static final String ERROR_INVALID_PARAMS = "ENONEW_ERROR_0005";
	public static final String ERROR_PROXY_NULL = "ENONEW_ERROR_0006";
	public static final String ERROR_MASK_PARSING = "ENONEW_ERROR_0007";
	public static final String ERROR_CREATEPARAMTERS_NULL = "ENONEW_ERROR_0008";
	public static final String ERROR_INTEGRITYTOKEN_NULL = "ENONEW_ERROR_0009";
	public static final String ERROR_TYPE_NULL = "ENONEW_ERROR_0010";
	public static final String ERROR_CREATEDOBJECT_NULL = "ENONEW_ERROR_0011";
	public static final String ERROR_CONNECTIONOBJECT_NULL = "ENONEW_ERROR_0012";
	/**
	 * 1000 is the generic business-logic code. 1001 to 1004 cover initialization, finalization,
	 * finalization validation and client task creation.
	 */
	public static final String ERROR_BLEXECUTION = "ENONEW_ERROR_1000";
	public static final String ERROR_BL_INIT_EXECUTION = "ENONEW_ERROR_1001";
	public static final String ERROR_BL_FINALIZATION_EXECUTION = "ENONEW_ERROR_1002";
	public static final String ERROR_BL_FINALIZATION_VALIDATION = "ENONEW_ERROR_1003";
	public static final String ERROR_BL_CLIENT_TASKS_CREATE = "ENONEW_ERROR_1004";
	/**
	 * 2000 is the generic dictionary code. 2001 to 2005 cover reading subtypes, attributes,
	 * interfaces and classes, and adding an extension.
	 */
	public static final String ERROR_DICTIONARY = "ENONEW_ERROR_2000";
	public static final String ERROR_GET_DICTIONARY_SUBTYPE = "ENONEW_ERROR_2001";
	public static final String ERROR_GET_DICTIONARY_ATTRIBUTES = "ENONEW_ERROR_2002";
	public static final String ERROR_GET_DICTIONARY_INTERFACE = "ENONEW_ERROR_2003";
	public static final String ERROR_GET_DICTIONARY_CLASS = "ENONEW_ERROR_2004";
	public static final String ERROR_ADD_DICTIONARY_EXTENSION = "ENONEW_ERROR_2005";
	/**
	 * Modeler errors, from initialization through attribute retrieval, insertion and extensions,
	 * with 4000 as the generic code.
	 */
	public static final String ERROR_MODELER = "ENONEW_ERROR_4000";
	public static final String ERROR_MODELER_INIT = "ENONEW_ERROR_4001";
	public static final String ERROR_GET_ATTRIBUTES = "ENONEW_ERROR_4002";
	public static final String ERROR_ATTRIBUTE_NULL = "ENONEW_ERROR_4003";
	public static final String ERROR_GET_MODIFIED_ATTRIBUTES = "ENONEW_ERROR_4004";
	public static final String ERROR_INSERTION = "ENONEW_ERROR_4005";
	public static final String ERROR_GET_EXTENSIONS = "ENONEW_ERROR_4006";
	public static final String ERROR_INSERTION_CHILDMISMATCH = "ENONEW_ERROR_4007";
	/**
	 * Access and uniqueness errors: invalid access, no create access, and names or keys that must
	 * be unique but are not.
	 */
	public static final String ERROR_INVALID_ACCESS = "ENONEW_ERROR_5000";
	public static final String ERROR_NO_CREATE_ACCESS = "ENONEW_ERROR_5001";
	public static final String ERROR_TNR_NOT_UNIQUE = "ENONEW_ERROR_5002";
	public static final String ERROR_UNIQUE_KEY_VIOLATION = "ENONEW_ERROR_5003";
	/**
	 * Errors raised when no leading-application implementation exists or when it fails to
	 * initialize.
	 */
	public static final String ERROR_NO_LEADINGAPP_IMPL = "ENONEW_ERROR_7001";
	public static final String ERROR_LEADINGAPP_INIT = "ENONEW_ERROR_7002";
}
