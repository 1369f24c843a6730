/*
 * Serves four REST endpoints under /createContent: GET and POST /typeInfo return type information,
 * POST /Create creates objects, and POST /listOfTypes lists subtypes. Each handler authenticates a
 * matrix context and collects the inputs from query parameters or the JSON body. It puts them into
 * the param map of an ENONewOptions, calls a fresh ENONewAdaptor, and wraps the adaptor's JSON in
 * a reply, usually with a status key. ENONewException is turned into an error reply sent with HTTP
 * 200, and any other exception gives HTTP 500. Only /Create opens and commits a transaction and
 * reports each reply, after authentication, to ENOCollabTracker.
 */
package com.lanvebex.createcontent.rest.v1.services;

import com.lanvebex.basicServicesClasses.JsonServices;
import com.lanvebex.basicServicesClasses.metrics.ENOCollabTracker;
import com.lanvebex.basicServicesClasses.metrics.ENOCollabTrackerObject;
import com.lanvebex.createcontent.ENONewAdaptor;
import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.createcontent.models.ENONewOptions;
import com.lanvebex.newcontent.itf.ENOcreateContentResult;
import com.lanvebex.platform.restServices.RestService;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.ClientTask;
import matrix.db.ClientTaskList;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * APIs for Generic Content Create 
 */
@Path("/createContent")
public class ENONewServices extends RestService {
    /**
     * Used only for the client-task traces written when a commit fails in createObject.
     */
    private static Logger _logger = LoggerFactory.getLogger("com.lanvebex.createcontent.rest.v1.services.ENONewServices");
    /**
     * Provides information for the object type given in input
     * @param request : HttpServletRequest
     * @param response : HttpServletResponse
     * @param type : Type of object
     * @param preferedType: physicalid to define in preferred type
     * @param typeName
     * @param parentOrigin : parent feature origin
     * @param domainAttributes with attributes system name
     * @param subTypeList : getsubtypes of type tih given tree or not list
     * @param activateLock : activate lock
     * @param activateDraftMode : activate Draft Mode
     */
    @GET
    @Path("/typeInfo")
    @Produces({ "application/ds-json", "application/json" })
    public Response typeInformation( @Context HttpServletRequest request, @Context HttpServletResponse response,
    								@QueryParam("objType") String type,
    								@QueryParam("preferedType") String preferedType,
    								@QueryParam("typeName") String typeName,
    								@QueryParam("parentOrigin") List<String> parentOrigin,
    								@QueryParam("domainAttributes") String domainAttributes,
    								@QueryParam("subTypes") boolean subTypeList,
    								@QueryParam("activatelock") @DefaultValue("false") boolean activateLock,
    								@QueryParam("activateDraftMode") @DefaultValue("false") boolean activateDraftMode){
    	// Stays null until authentication succeeds; the finally block below releases it on every
    	// exit of the main try.
    	matrix.db.Context context = null;
    	JsonArray result = null;
    	JsonObjectBuilder jsResultBuilder = Json.createObjectBuilder();
    	ENONewOptions options = new ENONewOptions();
    	try {
			// An authentication failure arrives as WebApplicationException and is answered with
			// 401 and an empty body. The exception is only printed to standard error.
			context = this.getAuthenticatedContext(request, true);
		} catch (WebApplicationException error) {
			error.printStackTrace();
			try {
				if (context != null && context.isTransactionActive()) {
					 context.abort();
				}
				if (context != null) {
					context.shutdown();
				}
			} catch (MatrixException e2) {
			}
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
    	try {
        	// A missing objType goes through the ENONewException handler below, so the client gets
        	// HTTP 200 with status error rather than a 4xx code.
        	if (type == null) {
    			throw new ENONewException("ENONEW_ERROR_0005", "Type is NULL");
        	}
        	// Only the inputs actually supplied become keys, so the adaptor can tell an absent
        	// input from one that is present.
        	HashMap<String,Object> param = new HashMap<String,Object>();
        	if (preferedType != null) {
        		param.put("preferedType", preferedType);
        	}
        	if (typeName != null) {
        		param.put("typeName", typeName);
        	}
        	if (parentOrigin != null) {
        		param.put("parentOrigin", parentOrigin);
        	}
        	// domainAttributes arrives as JSON array text in the query string, e.g. ["a","b"], and
        	// is parsed here. Malformed text throws a JSON parsing exception, which falls to the
        	// generic handler and gives HTTP 500.
        	if (domainAttributes != null) {
              	StringReader reader = new StringReader(domainAttributes);
            	param.put("domainAttributes",Json.createReader(reader).readArray());
        	}
        	// The subtype option is set only when the flag is true; otherwise the ENONewOptions
        	// default stands.
        	if (subTypeList) {
        		options.setSubTypelist(subTypeList);
        	}
        	// Both flags are false unless the query supplies them, because of @DefaultValue.
        	options.setLockActive(activateLock);
        	options.setDraftModeActive(activateDraftMode);
        	options.setParam(param);
			ENONewAdaptor adaptor = new ENONewAdaptor(context);
			// The adaptor is created per request and given the HTTP session before the lookup.
			adaptor.set_httpSession(request.getSession());
			// A null result is not an exception; it reaches the tail of the method and is reported
			// as status error with no result key.
			result = adaptor.getInfoOnObjType(type, options);
		} catch (ENONewException error) {
			String errorCode = error.getErrorCode(); 
			JsonArrayBuilder jsErrorsBuilder = Json.createArrayBuilder();
			JsonObjectBuilder jsErrorBuilder = Json.createObjectBuilder();
			JsonArrayBuilder jsMesgBuilder = Json.createArrayBuilder();
			if (error instanceof ENONewAppException) {
				ENONewAppException appErr = (ENONewAppException)error;
				errorCode = appErr.getErrorCode();
			}
			String mesg = "";
			// The localization key is the code with this prefix, e.g.
			// enoNew.server.error.ENONEW_ERROR_0005. When getProperty returns the key unchanged,
			// no translation exists and no localized line is added.
			String resourceToken = "enoNew.server.error." + errorCode;
			mesg = EnoviaResourceBundle.getProperty(context,"enoNewStringResources", context.getLocale(),
					resourceToken);
			if (!resourceToken.equals(mesg)) {
				jsMesgBuilder.add(mesg);
			}
			// Untranslated messages carried by the exception follow the localized one, so
			// errorMessages may hold zero, one or several strings.
			List<String> arrayErr = error.getErrorMessage();
			if (arrayErr != null && arrayErr.size() > 0) {
				//  Use for none Traduced error
				for (String err : arrayErr) {
					jsMesgBuilder.add(err);
				}
			}
			jsErrorBuilder.add("errorMessages", jsMesgBuilder.build());
			jsErrorBuilder.add("errorCode",errorCode);
			String errorTitle = error.getErrorTitle();
			String errorSubtitle = error.getErrorSubtitle();
			// Title and subtitle are written only when non-empty, so clients must treat both keys
			// as optional.
			if (errorTitle != null && !errorTitle.isEmpty()) {
				jsErrorBuilder.add("errorTitle",errorTitle);
			}
			if (errorSubtitle != null && !errorSubtitle.isEmpty()) {
				jsErrorBuilder.add("errorSubtitle",errorSubtitle);
			}
			jsErrorsBuilder.add(jsErrorBuilder.build());
			// Generate result
			JsonObjectBuilder jsResObjBuilder = Json.createObjectBuilder();
			jsResObjBuilder.add("errors",jsErrorsBuilder.build());
			JsonArrayBuilder jsResultArrayBuilder = Json.createArrayBuilder();
			jsResultArrayBuilder.add(jsResObjBuilder);
			jsResultBuilder.add("result",jsResultArrayBuilder.build());
			jsResultBuilder.add("status","error");
			// Returning here still runs the finally block, which releases the context after the
			// message lookup above has used its locale.
			return Response.ok(jsResultBuilder.build().toString()).build();
		} catch (Exception error) {
			// Any other failure gives HTTP 500 with one localized msg for ENONEW_ERROR_0001. The
			// context is non-null here, since authentication already succeeded.
			error.printStackTrace();
			String resourceToken = "ENONEW_ERROR_0001"; 
			jsResultBuilder.add("msg",EnoviaResourceBundle.getProperty(context,"enoNewStringResources", context.getLocale(),
						"enoNew.server.error." + resourceToken));
			jsResultBuilder.add("status","error");
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(jsResultBuilder.build()).build();
		} finally {
	    	try {
	    		if (context != null && context.isTransactionActive()) {
		       		 context.abort();
		       	}
	    		if (context != null) {
		       		context.shutdown();
	    		}
			} catch (MatrixException e) {
			}
    	}
    	// Reached only when no exception occurred, after the context was already shut down, so the
    	// result must not need the context any more.
    	String status = "error";
    	if (result != null) {
    		status = "success";
    		jsResultBuilder.add("result",result);
    	}
    	jsResultBuilder.add("status", status);
        return Response.ok(jsResultBuilder.build().toString()).build();
    }
    
    
    /**
     * Provides information for the object type given in input via POST.
     * The request body is a JSON object with type, preferedType, typeName, activatelock, activateDraftMode,
     * subTypes, runUXBL, parentOrigin, domain attributes and initializing attributes.
     * @param request : HttpServletRequest
     * @param response : HttpServletResponse
     */
    @POST
    @Path("/typeInfo")
   	@Produces({ "application/ds-json", "application/json" })
    public Response postTypeInformation( @Context HttpServletRequest request, @Context HttpServletResponse response){
    	// Same flow as the GET handler, except the inputs come from a JSON body and initAttributes
    	// and runUXBL are also accepted.
    	matrix.db.Context context = null;
    	JsonArray result = null;
    	String type = null;
    	JsonObject params = null;
    	JsonObjectBuilder jsResultBuilder = Json.createObjectBuilder();
    	ENONewOptions options = new ENONewOptions();
    	try {
			// Authentication failure is handled exactly as in the GET variant: 401 with an empty
			// body.
			context = this.getAuthenticatedContext(request, true);
		} catch (WebApplicationException error) {
			error.printStackTrace();
			try {
				if (context != null && context.isTransactionActive()) {
					 context.abort();
				}
				if (context != null) {
					context.shutdown();
				}
			} catch (MatrixException e2) {
			}
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
    	try {
	    	// The body must be a JSON object. readObject either returns one or throws, and a
	    	// thrown error ends in the generic 500 path.
	    	params = Json.createReader(request.getInputStream()).readObject();
	    	// A body without a type key is reported as ENONEW_ERROR_0005 in the error envelope.
	    	if (params == null || !params.containsKey("type")) {
				throw new ENONewException("ENONEW_ERROR_0005", "Data/Type is NULL");        		
	    	}
	    	// getString throws ClassCastException when type is not a JSON string, e.g. {"type":5},
	    	// and that ends in the 500 path.
	    	type = params.getString("type");
	    	if (type == null) {
				throw new ENONewException("ENONEW_ERROR_0005", "Type is NULL");        		
	    	}
	    	HashMap<String,Object> param = new HashMap<String,Object>();
	    	// Keys are matched by name, and unknown keys, including type itself, are ignored. Each
	    	// cast assumes the expected JSON kind, so a wrong kind throws inside the lambda and
	    	// reaches the generic handler.
	    	params.forEach((key, value) -> {
				switch (key) {
				case "preferedType":
				case "typeName":
					param.put(key,((JsonString)value).getString());
					break;
				// The strings are copied into a List<String> so the param value has the same shape
				// as the GET variant's parentOrigin.
				case "parentOrigin": {
		    		List<String> parentOrigin = new ArrayList<String>();
		    		((JsonArray)value).forEach(jsValue -> {parentOrigin.add(((JsonString)jsValue).getString());});
					param.put(key,parentOrigin);
					break;
				}
				case "domainAttributes":
					param.put(key,(JsonArray)value);
					break;
				// Initial attribute values can be supplied only through this POST variant.
				case "initAttributes":
					param.put(key,(JsonObject)value);
					break;
				// A boolean option is true only for JSON true. false, the string "true" or the
				// number 1 all set it false.
				case "subTypes":
            		options.setSubTypelist(JsonValue.TRUE.equals(value));
					break;
				case "activatelock":
					options.setLockActive(JsonValue.TRUE.equals(value));
					break;
				case "runUXBL":
					options.setRunUXBL(JsonValue.TRUE.equals(value));
					break;
				case "activateDraftMode":
					options.setDraftModeActive(JsonValue.TRUE.equals(value));
					break;
				}
			});
	    	// The map is attached after the loop, so every recognised key is present before the
	    	// adaptor reads it.
	    	options.setParam(param);
			ENONewAdaptor adaptor = new ENONewAdaptor(context);
			adaptor.set_httpSession(request.getSession());
			result = adaptor.getInfoOnObjType(type, options);
		} catch (ENONewException error) {
			// Builds the same error envelope as the GET handler, with the same localized-then-raw
			// message order.
			String errorCode = error.getErrorCode(); 
			JsonArrayBuilder jsErrorsBuilder = Json.createArrayBuilder();
			JsonObjectBuilder jsErrorBuilder = Json.createObjectBuilder();
			JsonArrayBuilder jsMesgBuilder = Json.createArrayBuilder();
			if (error instanceof ENONewAppException) {
				ENONewAppException appErr = (ENONewAppException)error;
				errorCode = appErr.getErrorCode();
			}
			String mesg = "";
			String resourceToken = "enoNew.server.error." + errorCode;
			// Message lookup uses the context's locale; the context is still open here because the
			// finally block runs only after this return value is built.
			mesg = EnoviaResourceBundle.getProperty(context,"enoNewStringResources", context.getLocale(),
					resourceToken);
			if (!resourceToken.equals(mesg)) {
				jsMesgBuilder.add(mesg);
			}
			List<String> arrayErr = error.getErrorMessage();
			if (arrayErr != null && arrayErr.size() > 0) {
				//  Use for none Traduced error
				for (String err : arrayErr) {
					jsMesgBuilder.add(err);
				}
			}
			jsErrorBuilder.add("errorMessages", jsMesgBuilder.build());
			jsErrorBuilder.add("errorCode",errorCode);
			String errorTitle = error.getErrorTitle();
			String errorSubtitle = error.getErrorSubtitle();
			if (errorTitle != null && !errorTitle.isEmpty()) {
				jsErrorBuilder.add("errorTitle",errorTitle);
			}
			if (errorSubtitle != null && !errorSubtitle.isEmpty()) {
				jsErrorBuilder.add("errorSubtitle",errorSubtitle);
			}
			jsErrorsBuilder.add(jsErrorBuilder.build());
			// Generate result
			JsonObjectBuilder jsResObjBuilder = Json.createObjectBuilder();
			jsResObjBuilder.add("errors",jsErrorsBuilder.build());
			JsonArrayBuilder jsResultArrayBuilder = Json.createArrayBuilder();
			jsResultArrayBuilder.add(jsResObjBuilder);
			jsResultBuilder.add("result",jsResultArrayBuilder.build());
			jsResultBuilder.add("status","error");
			return Response.ok(jsResultBuilder.build().toString()).build();
		} catch (Exception error) {
			// Generic failure: HTTP 500 with the localized ENONEW_ERROR_0001 message.
			error.printStackTrace();
			String resourceToken = "ENONEW_ERROR_0001"; 
			jsResultBuilder.add("msg",EnoviaResourceBundle.getProperty(context,"enoNewStringResources", context.getLocale(),
						"enoNew.server.error." + resourceToken));
			jsResultBuilder.add("status","error");
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(jsResultBuilder.build()).build();
		} finally {
	    	try {
	    		if (context != null && context.isTransactionActive()) {
		       		 context.abort();
		       	}
	    		if (context != null) {
		       		context.shutdown();
	    		}
			} catch (MatrixException e) {
			}
    	}
    	// Success only when the adaptor returned a non-null array.
    	String status = "error";
    	if (result != null) {
    		status = "success";
    		jsResultBuilder.add("result",result);
    	}
    	jsResultBuilder.add("status", status);
        return Response.ok(jsResultBuilder.build().toString()).build();
	}

    
    /**
     * Generic Create Service
     * @param request
     * @param response
     * @param typeNames
     * @param parentOrigins
     * @param selects
     * @param parentPIDs : Any parent ids for relationship creation
     * @param selectedIDs  :any selected pid
     * @param folderIDs
     * @param activeFolder
     * @param parsed : return a parsed result
     */
    @POST
    @Path("/Create")
    @Produces({ "application/ds-json" , "application/json"})
    @Consumes({ "application/ds-json" , "application/json"})
    public Response createObject(@Context HttpServletRequest request, @Context HttpServletResponse response,
    		@QueryParam("typeName") String typeNames,
    		@QueryParam("parentOrigin") List<String> parentOrigins,
    		@QueryParam("select") List<String> selects,
    		@QueryParam("aggregating_context") List<String> parentPIDs,
    		@QueryParam("selectedIDs") List<String> selectedIDs,
    		@QueryParam("folderID") List<String> folderIDs,
    		@QueryParam("activeFolder") @DefaultValue("false") boolean activeFolder,
    		@QueryParam("parsed") @DefaultValue("false") boolean parsed){
    	// Unlike the other handlers, there is no finally here. Each exit path below releases the
    	// context itself before replying.
    	matrix.db.Context context = null;
    	JsonArray result = null;
    	JsonObjectBuilder jsResultBuilder = Json.createObjectBuilder();
    	// Holds the final reply, which is both returned and handed to the collaboration tracker.
    	JsonObject jsfinalResult = null;
    	ENONewOptions options = new ENONewOptions();
    	String parsedResult = null;
    	
    	// Set before authentication; the same flag also chooses the parsed post-processing at the
    	// end.
    	options.setParsedResult(parsed);
    	// Assigned only inside the authentication try. The 401 branch returns, so every later use
    	// sees it assigned.
    	ENOCollabTrackerObject trckObjE;
    	try {
			context = getAuthenticatedContext(request, true);
			// The caller's SecurityContext header is forwarded only when present; otherwise the
			// options keep their default.
			String securityContext = request.getHeader("SecurityContext");//Get Current User Security Context
			if (securityContext != null) {
				options.setSecurityContext(securityContext);
			}
	    	// Any WebApplicationException from this block, including one from initEvent, gives
	    	// 401. The context may already exist by then, so the cleanup in the catch matters.
	    	trckObjE = ENOCollabTracker.initEvent(request, context);
    	} catch (WebApplicationException error) {
			try {
				if (context != null && context.isTransactionActive()) {
					 context.abort();
				}
				if (context != null) {
					context.shutdown();
				}
			} catch (MatrixException e2) {
			}
			error.printStackTrace();
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
    	try {
    		// A transaction is opened before any creation so that the single commit below covers
    		// every object made in this call.
    		context.start(true);
    		JsonObject params = Json.createReader(request.getInputStream()).readObject();
    		// The tracker records the request body before any validation of it.
    		ENOCollabTracker.setInputMessage(trckObjE, params);

        	if (params == null) {
    			throw new ENONewException("ENONEW_ERROR_0005");       		
        	}
        	// A missing or JSON-null create entry is not an error: result stays null, the empty
        	// transaction is still committed, and the reply says status error with no result.
        	if (!params.containsKey("create") || params.isNull("create")) {
        		// nothing to create
        	} else {
            	// create must be a JSON array; any other kind throws ClassCastException and ends
            	// in the 500 path.
            	JsonArray data = params.getJsonArray("create");
        		// Query parameters are copied only when supplied; activeFolder is always present
        		// because of its default.
        		HashMap<String,Object> param = new HashMap<String,Object>();
        		if (typeNames != null) {
        			param.put("typeName",typeNames);
        		}
        		if (parentOrigins != null) {
            		param.put("parentOrigin",parentOrigins);
        		}
        		if (selects != null) {
            		param.put("select",selects);
        		}
        		if (parentPIDs != null) {
        			param.put("parentPIDs",parentPIDs);
        		}
        		if (folderIDs != null) {
        			param.put("folderIDs", folderIDs);
        		}
        		if (selectedIDs != null) {
            		param.put("selectedIDs",selectedIDs);
            	}
        		param.put("activeFolder",activeFolder);
    		
        		options.setParam(param);
    			ENONewAdaptor adaptor = new ENONewAdaptor(context);
    			adaptor.set_httpSession(request.getSession());
    			// All entries of the create array are handled by a single adaptor call inside the
    			// one transaction.
    			result = adaptor.createObject(data,options);
        	}
    		// Commit happens only if the transaction is still active, so nothing is committed here
    		// if the adaptor already ended it.
    		if (context.isTransactionActive()) {
       			try {
       				context.commit();
       			} catch (MatrixException error) {
       				// Map known commit failures (unique key violation, error 1501730, client task messages) to UI error codes
       				error.printStackTrace();
       				String errorMessage = error.getMessage();
       				// Both substrings must appear. An ORA-00001 on any other constraint falls
       				// through to the client-task checks.
       				if (errorMessage.contains("ORA-00001") 
       						&& errorMessage.contains("MATRIXV5.MXUNIQUEKEY_LXTYPE_UK")) {
       					throw new ENONewException("ENONEW_ERROR_5003",error);
       				}
       				// Tested after the unique-key case, so a message matching both tests maps to
       				// ENONEW_ERROR_5003.
       				if (errorMessage.contains("ErrorCode:1501730")) {
       					throw new ENONewException("ENONEW_ERROR_5002",error);
       				}
       				// Client tasks are refreshed from the server first, so messages queued during
       				// the failed commit can be read.
       				context.updateClientTasks();
       				ClientTaskList clientTasks = context.getClientTasks();
       				if(clientTasks != null) {
       					_logger.info("+++++++++++++ DEV01 start traces for Client task +++++++++++++++");
       					List<String> messages = new ArrayList<String>();
       					for(Iterator<ClientTask> itClientTask = clientTasks.iterator(); itClientTask.hasNext();) {
       						ClientTask clientTask = itClientTask.next();
       						if(clientTask != null) {
       							String clientTaskData = clientTask.getTaskData();
       							_logger.info(clientTaskData);
       							// Only task data holding the marker #FSMP# is used. The text after
       							// its first occurrence, skipping the marker's 6 characters, must
       							// be a JSON object, e.g.
       							// x#FSMP#{"type":"UXMessage","data":{"message":"m"}} yields m.
       							if (clientTaskData != null && clientTaskData.contains("#FSMP#")) {
	       							String jsonClientTaskData = clientTaskData.substring(clientTaskData.indexOf("#FSMP#")+ 6);
	       							_logger.info(jsonClientTaskData);
	       							InputStream jsonStream = new ByteArrayInputStream(jsonClientTaskData.getBytes(StandardCharsets.UTF_8));
	       							// Text after the marker that is not a JSON object, or lacks a
	       							// string type, throws here and escapes to the generic 500
	       							// handler.
	       							JsonObject jsonClientTask = Json.createReader(jsonStream).readObject();
	   								if("UXMessage".equals(jsonClientTask.getString("type"))){
	   									JsonObject jsonData = jsonClientTask.getJsonObject("data");
	   									if(jsonData != null) {
	   										String message = jsonData.getString("message");
	   										if (message != null) {
	   											messages.add(message);
	   										}
	   									}
	   								}
       							}
       						} 
       					}
       					// All collected UXMessage texts travel as raw messages under
       					// ENONEW_ERROR_1004. The error handler appends them after any localized
       					// text for that code.
       					if (messages.size() > 0) {
       						_logger.info("+++++++++++++ DEV01 throw error for Client task +++++++++++++++");
       						throw new ENONewException("ENONEW_ERROR_1004",messages);
       					}
       					_logger.info("+++++++++++++ DEV01 stop traces for Client task +++++++++++++++");
       				}
       				// Any other commit failure, including no client tasks or tasks without
       				// UXMessage data, becomes ENONEW_ERROR_0002.
       				throw new ENONewException("ENONEW_ERROR_0002");
       			}
        	}

		} catch (ENONewException error) {
			// Builds the same envelope as the typeInfo handlers, then releases the context and
			// reports the reply to the tracker before returning.
			String errorCode = error.getErrorCode(); 
			JsonArrayBuilder jsErrorsBuilder = Json.createArrayBuilder();
			JsonObjectBuilder jsErrorBuilder = Json.createObjectBuilder();
			JsonArrayBuilder jsMesgBuilder = Json.createArrayBuilder();
			if (error instanceof ENONewAppException) {
				ENONewAppException appErr = (ENONewAppException)error;
				errorCode = appErr.getErrorCode();
			}
			String mesg = "";
			String resourceToken = "enoNew.server.error." + errorCode;
			// The lookup must precede the shutdown below because it reads the context's locale.
			mesg = EnoviaResourceBundle.getProperty(context,"enoNewStringResources", context.getLocale(),
					resourceToken);
			if (!resourceToken.equals(mesg)) {
				jsMesgBuilder.add(mesg);
			}
			List<String> arrayErr = error.getErrorMessage();
			if (arrayErr != null && arrayErr.size() > 0) {
				//  Use for none Traduced error
				for (String err : arrayErr) {
					jsMesgBuilder.add(err);
				}
			}
			jsErrorBuilder.add("errorMessages", jsMesgBuilder.build());
			jsErrorBuilder.add("errorCode",errorCode);
			String errorTitle = error.getErrorTitle();
			String errorSubtitle = error.getErrorSubtitle();
			if (errorTitle != null && !errorTitle.isEmpty()) {
				jsErrorBuilder.add("errorTitle",errorTitle);
			}
			if (errorSubtitle != null && !errorSubtitle.isEmpty()) {
				jsErrorBuilder.add("errorSubtitle",errorSubtitle);
			}
			jsErrorsBuilder.add(jsErrorBuilder.build());
			// Generate result
			JsonObjectBuilder jsResObjBuilder = Json.createObjectBuilder();
			jsResObjBuilder.add("errors",jsErrorsBuilder.build());
			JsonArrayBuilder jsResultArrayBuilder = Json.createArrayBuilder();
			jsResultArrayBuilder.add(jsResObjBuilder.build());
			jsResultBuilder.add("result",jsResultArrayBuilder.build());
			jsResultBuilder.add("status","error");
			// Aborting here rolls back every object created in this call, because all creations
			// share the transaction opened above.
			try {
				if (context != null && context.isTransactionActive()) {
					 context.abort();
				}
				if (context != null) {
					context.shutdown();
				}
			} catch (MatrixException e2) {
			}
			
			jsfinalResult = jsResultBuilder.build();
			// The tracker receives the final reply on every path after authentication: error, 500
			// and success alike.
			ENOCollabTracker.finalyzeCheckSendEvent(trckObjE, jsfinalResult);
			return Response.ok(jsfinalResult.toString()).build();
		} catch (Exception error) {
			// Generic failure: creations are rolled back and HTTP 500 is returned with a string
			// entity, unlike the typeInfo handlers.
			error.printStackTrace();
			String resourceToken = "ENONEW_ERROR_0001"; 
			jsResultBuilder.add("msg",EnoviaResourceBundle.getProperty(context,"enoNewStringResources", context.getLocale(),
						"enoNew.server.error." + resourceToken));
			jsResultBuilder.add("status","error");
			try {
				if (context != null && context.isTransactionActive()) {
					 context.abort();
				}
				if (context != null) {
					context.shutdown();
				}
			} catch (MatrixException e2) {
			}
	
			jsfinalResult = jsResultBuilder.build();
			ENOCollabTracker.finalyzeCheckSendEvent(trckObjE, jsfinalResult);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(jsfinalResult.toString()).build();
		}
    	// Only the success path reaches here. The transaction has been committed, and the context
    	// is still open for parsing.
    	String status = "error";
    	if (result != null) {
    		status = "success";
    		// With parsed=true, the adaptor's array is converted into an ENOcreateContentResult
    		// and rendered by ENONewHelper instead of being returned raw.
    		if (parsed) {
    			try {
    				ENOcreateContentResult creationResult = new ENOcreateContentResult();
    				String objectID = null;
    				String parentID = null;
    				String relID = null;
    				String relName = null;
    				String sMsg = null;
    				// Only the first entry supplies the object ID and message, e.g.
    				// [{"physicalid":"P1","msg":"ok"}] sets ID P1 and message ok.
    				if (result.size() > 0) {
    					JsonObject json = result.getJsonObject(0);
    					// physicalid is preferred, and identifier is used only when physicalid is
    					// absent.
    					String idKey = json.containsKey("physicalid") ? "physicalid" : "identifier";
    					if (json.containsKey(idKey)) {
    						objectID = json.getString(idKey);
    						if (objectID != null) {
    							creationResult.setID(objectID);
    							creationResult.hasSucceeded();
    						}
    					}
    					if (json.containsKey("msg")) {
    						sMsg = json.getString("msg");
    						if (sMsg != null) {
    							creationResult.setMessage(sMsg);
    						}
    					}
    					// When the first entry has relationshipid, every entry is read as a
    					// relationship row, all credited to the first entry's object ID. A row
    					// missing one of its three keys is printed and skipped.
    					if (json.containsKey("relationshipid")) {
        					for (int i = 0; i < result.size(); i++) {
        						json = result.getJsonObject(i);
        						try {
        							relID = json.getString("relationshipid");
        							parentID = json.getString("parentid");
            						relName = json.getString("relationshipname");
        							creationResult.addResult(objectID, relID, relName, parentID);
        						} catch (Exception e) {
        							e.printStackTrace();
        						}
        					}
    					} else {
        					// Otherwise links come from the first entry's relations array, whose
        					// keys are relationshipID and fromID. There is no per-item catch here,
        					// so a bad item aborts parsing and the raw result is returned instead.
        					if (json.containsKey("relations")) {
        						JsonArray array = json.getJsonArray("relations");
        						if (array != null) {
        							for (Iterator<JsonValue> it = array.iterator(); it.hasNext();) {
        								JsonValue jsV = it.next();
        								relID = ((JsonObject)jsV).getString("relationshipID");
        								parentID= ((JsonObject)jsV).getString("fromID");
        								relName = ((JsonObject)jsV).getString("relationshipname");
        								creationResult.addResult(objectID, relID, relName, parentID);
        							}
        						}
        					}
    					}
    				}
    				// Every entry is scanned, and the last one carrying either key wins. Within
    				// one entry folderIDs beats bookmarksToUpdate; e.g. entries {folderIDs:[A]}
    				// then {bookmarksToUpdate:[B]} give [B].
    				JsonArray jsParam = null;
    				for (int i = 0; i < result.size(); i++) {
    					JsonObject jsO = result.getJsonObject(i);
    					if (jsO.containsKey("folderIDs")) {
    						jsParam = jsO.getJsonArray("folderIDs");
    					} else if (jsO.containsKey("bookmarksToUpdate")) {
    						jsParam = jsO.getJsonArray("bookmarksToUpdate");
    					}
    				}
    				// The helper runs while the context is still open; the finally block below
    				// releases it only afterwards.
    				ENONewHelper helper = new ENONewHelper();
    				parsedResult = helper.parseResult(context,
    						parentOrigins,
    						creationResult,
    						selects,
    						request.getContextPath(),
    						jsParam);
    				// Only non-null output is added. When parseResult returns null, the reply
    				// carries status success with neither parsedResult nor result.
    				if (parsedResult != null) {
    					jsResultBuilder.add("parsedResult", parsedResult);
    				}
    				
    			} catch (Exception e2) {
    				e2.printStackTrace();
    				jsResultBuilder.add("result",result);
    			} finally {
    				try {
    					if (context != null) {
    						if (context.isTransactionActive()) {
        						 context .abort();
    						}
    			           	context.shutdown();
        					context = null;
    					}
    				} catch (MatrixException e2) {
    				}
    			}
    		} else {
    			// Unparsed reply: the context is released first, then the adaptor's array is
    			// returned as is under result.
    			try {
    				if (context != null) {
    					if (context.isTransactionActive()) {
    						 context .abort();
    					}
    		           	context.shutdown();
    					context = null;
    				}
    			} catch (MatrixException e2) {
    			}
    			jsResultBuilder.add("result",result);
    		}
    	} else {
    		// A null result means nothing was created; the context is released and the reply
    		// carries status error only.
    		try {
    			if (context != null) {
    				if (context.isTransactionActive()) {
    					 context .abort();
    				}
    	           	context.shutdown();
    				context = null;
    			}
    		} catch (MatrixException e2) {
    		}
    	}
    	
    	// A failure while building or reporting is only printed, and the reply is still sent.
    	try {
			jsResultBuilder.add("status", status);
			jsfinalResult = jsResultBuilder.build();
	    	ENOCollabTracker.finalyzeCheckSendEvent(trckObjE, jsfinalResult);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	// HTTP 200 is used for both status success and status error, so clients must read status.
    	return Response.ok(jsfinalResult.toString()).build();
    }
    
    
    /**
     * get subtypelist
     * @param request
     * @param response
     */
    @POST
    @Path("/listOfTypes")
    @Produces({ "application/ds-json" , "application/json"})
    @Consumes({ "application/ds-json" , "application/json"})
    public Response getSubTypes(@Context HttpServletRequest request, @Context HttpServletResponse response){
    	// Same authentication and 401 handling as the other endpoints; ENONewOptions stays at its
    	// defaults for this call.
    	matrix.db.Context context = null;
    	JsonObject subTypesResult = null;
    	JsonObjectBuilder jsResultBuilder = Json.createObjectBuilder();
    	ENONewOptions options = new ENONewOptions();
    	try {
			context = this.getAuthenticatedContext(request, true);
		} catch (WebApplicationException error) {
			error.printStackTrace();
			try {
				if (context != null && context.isTransactionActive()) {
					 context.abort();
				}
				if (context != null) {
					context.shutdown();
				}
			} catch (MatrixException e2) {
			}
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
    	try {
        	// The body must be a JSON object holding typeList and, optionally, showSubtype.
        	JsonObject params = Json.createReader(request.getInputStream()).readObject();

        	List<String> typeNamesList = null;
    		boolean onlySubtypes = false;
        	if (params != null){
        		typeNamesList = JsonServices.getArrayToList(params, "typeList");
            	// showSubtype must be a JSON boolean; any other kind throws and takes the generic
            	// branch below.
            	if(params.containsKey("showSubtype")){
            		onlySubtypes = params.getBoolean("showSubtype");
            	}
        	}
			ENONewAdaptor adaptor = new ENONewAdaptor(context);
			// Unlike the other handlers, no HTTP session is given to this adaptor.
			subTypesResult = adaptor.getSubTypesList(typeNamesList, options, onlySubtypes);
		} catch (ENONewException error) {
			// Errors here give only msg and status error, not the errors envelope used by the
			// other endpoints.
			jsResultBuilder.add("msg",EnoviaResourceBundle.getProperty(context,"enoNewStringResources", context.getLocale(),
						"enoNew.server.error." + error.getErrorCode()));
			jsResultBuilder.add("status","error");
		} catch (Exception error) {
			// Any other failure is only printed, and the reply is an empty JSON object sent with
			// HTTP 200.
			error.printStackTrace();
		} finally {
			try {
				if (context != null && context.isTransactionActive()) {
					 context.abort();
				}
				if (context != null) {
					context.shutdown();
				}
			} catch (MatrixException e2) {
			}
		}
    	
    	// On success the reply holds only result, with no status key, e.g. {"result":{...}}.
    	if (subTypesResult != null) {
    		jsResultBuilder.add("result", subTypesResult);
    	}
        return Response.ok(jsResultBuilder.build().toString()).build();
    }
}
