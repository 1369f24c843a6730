package com.lanvebex.util;

import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import matrix.db.ClientTask;
import matrix.db.ClientTaskList;
import matrix.db.Context;
import matrix.util.MatrixException;


public class ENOBSDServices_errorMapping {
	/**
	 * Bundle for translate and most messages here; it is not final, so reassigning it changes
	 * every lookup.
	 */
	private static String ENOBSDServices = "ENOTerminologyServices";
	
	private static final Logger _log = Logger.getLogger(ENOBSDServices_errorMapping.class.getName());
	
	//OP names
	private static final String op_NewElement = "NewElement";
	private static final String op_CopyElement = "CopyElement";
	
	//trigger exception
	private static final String NO_FROM_CONNECT_ACCESS	= "No fromconnect access to business object";
	private static final String NO_CREATE_ACCESS		= "No create access to business object";
	private static final String NO_MODIFICATION			= "modify business object failed";
	private static final String NO_AUTHORITY			= "User does not have Authority for the operation";
	private static final String NO_UNIQUENESS			= "Business objects with not unique 'type name revision'";
	
	/**
	 * Read once at class load and true only when ADL_ODT_IN is set and non-empty; getErrorMessage
	 * then strips "java.lang.Exception: " before matching.
	 */
	private static final boolean bIsInODT = System.getenv("ADL_ODT_IN")!=null && System.getenv("ADL_ODT_IN").length()>0;
	
	public static final String ERROR_MAPPING_Error = "error";
	public static final String ERROR_MAPPING_Advice = "advice";
	
	/**
	 * Build a Json object with the following structure
	 * { "status" 	: "failure",
	 * 	 "error" 	: "an error message displayed to end users",
	 * 	 "advice"	: "an optional advice to un-block end users"
	 * }
	 * 
	 * @param context valide context
	 * @param operation the operation name ("NewElement", "CopyElement" or another one)
	 * @param ex exception medium
	 * @return Json error message
	 */
	public static JsonObjectBuilder getJSONObject(Context context, String operation, Exception ex){
		Map<String, String> mapError = getErrorMessage(context, operation, ex);
		return getJSONObject(context, mapError);
	}
	
	/**
	 * Build a Json object with the following structure
	 * { "status"	: "failure",
	 * 	 "error" 	: "an error message displayed to end users" 
	 * }
	 * 
	 * @param context valide context
	 * @param mkey the error message
	 * @return Json error message
	 */
	public static JsonObjectBuilder getJSONObject(Context context, String mkey){
		Map<String, String> mapError = new HashMap<String, String>();
		mapError.put(ERROR_MAPPING_Error, mkey);
		return getJSONObject(context, mapError);
	}
	
	/**
	 * Build a Json object with the following structure
	 * { "status" 	: "failure",
	 * 	 "error" 	: "an error message displayed to end users",
	 * 	 "advice"	: "an optional advice to un-block end users"
	 * }
	 * @param context
	 * @param mapError map holding the "error" entry and an optional "advice" entry
	 * @return Json error message
	 */
	public static JsonObjectBuilder getJSONObject(Context context, Map<String, String> mapError ){
			
			JsonObjectBuilder job = Json.createObjectBuilder();
			
			// JsonObjectBuilder.add throws NullPointerException on a null value, and the catch
			// swallows it, so a missing "error" entry yields an object holding only "status".
			try{
				
			    job.add("status", "failure");
			    job.add("error", mapError.get(ERROR_MAPPING_Error));
			    if(mapError.containsKey(ERROR_MAPPING_Advice))
			    	job.add("advice", mapError.get(ERROR_MAPPING_Advice));
			}
			catch(Exception e){}
			return job;
	}
	
	public static JsonObjectBuilder getJsonError(Context context, String errorUserException){
		return getJSONObject(context, translate(context, errorUserException));
	}
	
	/**
	 * A null context falls back to English, but the null context is still passed on to the bundle
	 * lookup.
	 */
	public static String translate(Context context, String errorUserException){
		Locale locale = null;
		if(context!=null)
			locale = context.getLocale();
		else
			locale = Locale.ENGLISH;
		return translate(context, errorUserException, locale);
	}
	
	public static String translate(Context context, String errorUserException, Locale locale){
		return EnoviaResourceBundle.getProperty(context, ENOBSDServices, locale, errorUserException);
	}
	
	
	/**
	 * Parsing the error message from a MQL notice ; and if not parsed just return the input string
	 * also clean it out from prefix/sufix
	 * @param context valide context
	 * @param strEx error message
	 * @return the formated error message
	 */
	private static String defaultErrorParsing(Context context, String strEx){
		// A pending MQL notice takes priority over the exception text, and reading it clears the
		// client tasks.
		String errorDef = parseMQLNotice(context);
		if(errorDef==null){
			errorDef = strEx.replaceAll("System Error: #5000001: ", "");
			errorDef = errorDef.replaceAll("java.lang.Exception: ", "");
			errorDef = errorDef.replaceAll("com.lanvebex.enovia.xapps.dsbsd.V1.implementations.util.BSDException:", "");
		}
		return errorDef;
	}
	
	/**
	 * Concatenate the data of the pending client tasks, one per line, and clear them
	 * @param ctx the Context specified before calling the mql command
	 * @return the concatenated notices, or null if no client task holds data
	 */
	public static String parseMQLNotice(Context ctx) {
		// Tasks are cleared whenever any exist, even if none held data, so a second call returns
		// null.
		ClientTaskList tasks = ctx.getClientTasks();
		String lastLine = null;
		if (tasks != null && tasks.size() >= 1) {
			StringBuilder builder = new StringBuilder();

			for (int i = 0; i < tasks.size(); ++i) {
				final ClientTask task = (ClientTask) tasks.get(i);
				final String status = task.getTaskData();
				if (status != null && !status.isEmpty()) {
					builder.append(status);
					builder.append("\n");
				}
			}
			ctx.clearClientTasks();
			// Tasks with null or empty data are skipped; a non-null result always ends with a
			// newline.
			if (builder.length() > 0)
				lastLine = builder.toString();
		}
		return lastLine;
	}
	/**
	 * this method return a Map that have the error message and an advice to unface the problem
	 * @param context a PLM context
	 * @param operation the name of the operation which run when error happen (it could be "NewElement"|"CopyElement")
	 * @param ex the exception medium
	 * @return a Map with the key "error"
	 */
	public static Map<String, String> getErrorMessage(Context context, String operation, Exception ex) {	
		// An empty attValue replaces any {attValue} placeholder with nothing.
		return getErrorMessage(context, operation, ex, "");
	}
	
	/**
	 * this method return a Map that have the error message and an advice to unface the problem
	 * @param context the PLM context
	 * @param operation the name of operation
	 * @param ex the thrown Exception
	 * @param attValue the parameter of the action 
	 * @return a map with the key "error"
	 */
	public static Map<String, String> getErrorMessage(Context context, String operation, Exception ex, String attValue) {	
				
		Map<String, String> mapError = new HashMap<String, String>();
		// toString() includes the exception class name, so the substring checks below also see
		// that prefix.
		String errorMsgMQL = ex.toString(); //error caught by MQL
		
		if(bIsInODT)
			errorMsgMQL = errorMsgMQL.replace("java.lang.Exception: ", "");
		
		// Only NewElement and CopyElement get mapped messages; a null operation throws
		// NullPointerException here.
		if(operation.equals(op_CopyElement) || operation.equals(op_NewElement))
			mapError =  getErrorMessage_NewBrowsingItem(context, errorMsgMQL, ex, attValue);
		else 
			mapError.put("error", defaultErrorParsing(context, errorMsgMQL));
		return mapError;
	}
	
	/**
	 * this method prepares the error message of a new or copy operation
	 * and returns a Map that have the error message and an advice to unface the problem
	 * @param context the PLM context
	 * @param errorMsgMQL the error message of the exception
	 * @param ex the thrown exception
	 * @param attValue the title of the element
	 * @return the Map that contains the error message for the clients
	 */
	private static Map<String, String> getErrorMessage_NewBrowsingItem (Context context, String errorMsgMQL, Exception ex, String attValue){
		Map<String, String> mapError = new HashMap<String, String>();
		
		_log.severe("Error caught by the creation service :"+errorMsgMQL+", and the one from the exception :"+ex.getMessage());
		
		/**
		 * No FromConnect access 
		 */
		if(errorMsgMQL.contains(NO_FROM_CONNECT_ACCESS)){
			String errorMsg = EnoviaResourceBundle.getProperty(context, ENOBSDServices, context.getLocale(), "New.NoAccessOnParent");
			
			mapError.put("error", errorMsg);
		}
		/**
		 * MODIFY NOT UNIQUE
		 */
		else if(errorMsgMQL.contains(NO_MODIFICATION)){
			
			// This message comes from ENOBrowsingStructureMdl, not from the bundle used by the
			// other branches.
			String errorMsg = EnoviaResourceBundle.getProperty(context, "ENOBrowsingStructureMdl", context.getLocale(), "BrowsingStructure.TitleUniqueness");
			errorMsg = errorMsg.replace("{attValue}", attValue);
			
			mapError.put("error", errorMsg);
		}
		/**
		 * UNIQUENESS error
		 */
		else if(errorMsgMQL.contains(NO_UNIQUENESS)){
			
			String errorMsg = EnoviaResourceBundle.getProperty(context, ENOBSDServices, context.getLocale(), "New.TitleUniqueness");
			
			errorMsg = errorMsg.replace("{attValue}", attValue);
			
			mapError.put("error", errorMsg);
			
		}
		/**
		 * CREATE ACCESS & AUTHORITY
		 */
		else if(errorMsgMQL.contains(NO_CREATE_ACCESS) || errorMsgMQL.contains(NO_AUTHORITY)){
			String errorMsg = EnoviaResourceBundle.getProperty(context, ENOBSDServices, context.getLocale(), "New.CreateErrorAccessMsg");
			String advice = EnoviaResourceBundle.getProperty(context, ENOBSDServices, context.getLocale(), "New.CreateErrorAccessSub");
						
			mapError.put("error", errorMsg);
			mapError.put("advice", advice);
		}
		else if (ex instanceof MatrixException && ex.getMessage()!= null && ex.getMessage().contains("1500028")){
			mapError.put("error", EnoviaResourceBundle.getProperty(context, ENOBSDServices, context.getLocale(), "New.notEnoughRights"));
		}
		else
			mapError.put("error", defaultErrorParsing(context, ex.getMessage() != null ? ex.getMessage() : errorMsgMQL));
		
		return mapError;
	}
}
