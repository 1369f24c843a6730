package com.lanvebex.createcontent.irpc;

import com.lanvebex.createcontent.ENONewApplicationAdapter;
import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.models.ENONewAttribute;
import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.createcontent.models.ENONewOptions;
import com.lanvebex.createcontent.models.ENONewType;
import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.i3dx.lwc.LWCEvent;
import com.lanvebex.i3dx.lwc.LWCServices;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MessageUtil;
import com.matrixone.json.JSONObject;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Creation adapter for the 3DEXPERIENCE side. An "assembly" becomes one product proxy. A
 * "component" becomes a part proxy plus a 3DShape proxy, and the two are created together.
 */
public class ENOIRPCCreateContentImpl extends ENONewApplicationAdapter {

    /**
     * Type name copied from options.param.typeName on the first call that finds it. Later calls on
     * the same instance never overwrite it. Method parameters named newType are ENONewType objects
     * and shadow this field.
     */
    String newType = null;
    
    public static final String TYPENAME_ASSEMBLY = "assembly";
    public static final String TYPENAME_COMPONENT = "component";
    
    public static final String TYPE_VPMREFERENCE = "VPMReference";
    public static final String TYPE_3DSHAPE = "3DShape";

	public static final String CAD_3DEXPERIENCE = "3DExperience";
	public static final String ICON_3DEXPERIENCE = "3DEXPERIENCE";
	
    public static final String PROPERTIES_FILENAME = "enoCADStringResources";
    public static final String NLS_PREFIX_ATTRIBUTE = "enoNewCAD.server.attribute.";
    public static final String NLS_PREFIX_CAD = "enoNewCAD.server.CAD.";
    public static final String NLS_PREFIX_TEMPLATE = "enoNewCAD.server.template.";
    public static final String NLS_PREFIX_ERROR = "enoNewCAD.server.error.";
    public static final String NLS_PREFIX_PACKAGENAME = "enoNewCAD.server.package.name.";
	public static final String TEMPLATE_3DEXPERIENCE_PART = "PartTemplate";
	public static final String TEMPLATE_3DEXPERIENCE_PRODUCT = "ProductTemplate";
	public static final String ATTRIBUTE_V_USAGE = "PLMEntity.V_usage";
	/**
	 * Template names handled by this class. The leading app sends creation here when the chosen
	 * template is one of these, or when no template is chosen.
	 */
	public static final List<String> V6TemplateNames = Arrays.asList(TEMPLATE_3DEXPERIENCE_PRODUCT, TEMPLATE_3DEXPERIENCE_PART);
	
	
	/**
     * Create the initial proxy for this new object. During this step, we have an information about the type, not the policy,
     * so we need to do the proxy depending of the type of the new object, and on which CAD is selected.
     * Otherwise, if some templates are rely on the policy, the template wouldn't be possible to display at this level
     * @param newType
     * @param param
     * @return a ENONewBOProxy
     * @throws ENONewAppException
     */
    @Override
    public ENONewBOProxy createProxyForUIinitialization(ENONewType newType, ENONewOptions param) throws ENONewAppException {
        ENONewBOProxy newBOProxy = null;

        //Get the context
        Context context = newContext.getContext();
        HashMap<String, Object> parameterMap = param.getParam();

        // Retrieve the name of the type to be created from one of the following sources:
        // - instance variable
        // - options.param.typeName
        if (this.newType == null && parameterMap != null && parameterMap.containsKey("typeName")) {
            // Only the first typeName seen is kept, so a reused instance ignores later typeName
            // values.
            this.newType = (String) parameterMap.get("typeName");
        }

        //if the type is defined, we already know which CAD the user has selected
        if(newType != null){
            String typeSymbName = newType.getType();
            // A type without a symbolic name is rejected before any proxy is built. If the
            // ENONewType itself is null, no proxy is built and null is returned.
            if(typeSymbName == null || typeSymbName.isEmpty()){
                throw new ENONewAppException(ENONewAppException.ErrorCode.NULL_TYPE, null, null, null);
            }
            
            // This tests the cached string, not the ENONewType argument. Anything other than
            // "component", including a null cache, takes the product branch.
            if(TYPENAME_COMPONENT.equals(this.newType)) {
	            // Set the type in V_usage attribute (3DXPart)
	            Map<String, String> attributes = newType.getAttributes();
	            // V_usage must be set before the proxy is built so the part proxy carries
	            // "3DPart". The attribute map returned by getAttributes is modified in place and
	            // then set back.
	            attributes.put(ATTRIBUTE_V_USAGE, "3DPart");			
	            newType.setAttributes(attributes);

	            // Define the main Part proxy
				newBOProxy = super.createProxyForUIinitialization(newType, param);
				// Define the 3DShape proxy
                ENONewBOProxy proxyShape = super.createProxyForUIinitialization(new ENONewType(TYPE_3DSHAPE, null, null, null), param);
                // Attach the additional Shape proxy
                param.addParamValue("additionalProxies",  Arrays.asList(proxyShape));
            }
            else { // assembly - Product
            	newBOProxy = super.createProxyForUIinitialization(newType, param);
			}
            
        }
        return newBOProxy;
    }
    
    
    /** This custom method is used to define a template for the creation of a 3DPart
     */
	public boolean setVolatileAttributes(ENONewBOProxy proxy) throws ENONewAppException {
		// Returns true only when a default template was found and attached. It returns false for a
		// non-component type, a missing kw proxy, no template, or a MatrixException.
		boolean volatileAttributesAdded = false;
        if(TYPENAME_COMPONENT.equals(this.newType)) {
            I3DXBOProxy kwProxy = proxy.getProxy();
            if(kwProxy != null){
            	// Retrieve other Volatile Attribute (already defined before...)
            	List<ENONewAttribute> volatileAttrList = proxy.getVolatileAttributesList();
            	// Volatile attributes attached earlier are kept. A new list is created only when
            	// none exists, which is why it is set back at the end.
            	if(volatileAttrList == null) {
            		volatileAttrList = new ArrayList<ENONewAttribute>();}            		
            	try {
            		// The proxy content is assumed to be CreateParameters. A ClassCastException
            		// here is not caught by the MatrixException handler.
            		CreateParameters kwParams = (CreateParameters) (Object) kwProxy.get();
            		String policy = kwParams.getPolicy();
					String typename = kwParams.getType();
        		    ENO3DExpPartCreationImpl part3DXCreator = new ENO3DExpPartCreationImpl();
                    
					// Retrieve the default template
            		ENONewAttribute default3DPartTemplate = part3DXCreator.get3DPartTemplate(newContext, policy, typename); 
            		if(default3DPartTemplate != null) {
        			// Attach Template to have the default selection
            		// (the user will be able to choose another one in the combobox)
            			volatileAttrList.add(default3DPartTemplate);
            			proxy.setVolatileAttributesList(volatileAttrList);
            			volatileAttributesAdded = true; 
            			}
            	} catch (MatrixException e) {
            		e.printStackTrace();
            	}
            }
        }
		return volatileAttributesAdded;
	}
	
	
/**
 * Adds or updates the "3DExperience" entry in mapTemplateInfo, which is keyed by CAD name and
 * changed in place. Returns true when the entry was written. aoCADToTreat, uiForm and sorted must
 * be non-null; sorted is unboxed.
 */
public boolean add3DExperienceTemplate(Context context, 
											String uiForm, 
											List<String> aoCADToTreat,
											Boolean sorted,
											HashMap<String, HashMap<String, Object>> mapTemplateInfo) {
    boolean is3DExperience = false;

    // Add the "default" CAD to the list if:
    // - the aoCADToTreat list is empty or the name is explicitly set into the list
    // AND
    // - the UI form is related to a Part 3DX or Product 3DX
    if ((aoCADToTreat.isEmpty() || aoCADToTreat.contains(CAD_3DEXPERIENCE))
        && (uiForm.equals(TYPENAME_ASSEMBLY) || uiForm.equals(TYPENAME_COMPONENT))) {
        is3DExperience = true;

        String cadName = CAD_3DEXPERIENCE;

        // Retrieve the NLS from the cadName, depending the context locale
        Locale locale = context.getLocale();
        String nls = EnoviaResourceBundle.getProperty(context, PROPERTIES_FILENAME, locale, NLS_PREFIX_CAD + cadName);

        // Only one template is possible, depending on the UI form
        String templateName = "";
        if (uiForm.equals(TYPENAME_ASSEMBLY)) {
            templateName = TEMPLATE_3DEXPERIENCE_PRODUCT;
        } else if (uiForm.equals(TYPENAME_COMPONENT)) {
            templateName = TEMPLATE_3DEXPERIENCE_PART;
        }
        String templateNls = EnoviaResourceBundle.getProperty(context, PROPERTIES_FILENAME, locale, NLS_PREFIX_TEMPLATE + templateName);

        // ----------
        //a json array containing a single object with the attributes "name" and "nls"
        JsonArrayBuilder templateInfoValue = Json.createArrayBuilder();
        // Build an Object with the name of the template
        JsonObject template = Json.createObjectBuilder().add("name", templateName).add("nls", templateNls).build();
        templateInfoValue.add(template);
        // ----------

        HashMap<String, Object> rpcInfo = new HashMap<>();
        // Update the CAD information, if exists
        if (mapTemplateInfo.containsKey(cadName)) {
            // An existing entry is reused so that an order set earlier survives. Only a new,
            // unsorted entry gets "0".
            rpcInfo = mapTemplateInfo.get(cadName);
        } else {
            // set order value to 0, because it is not specified previously
            if(!sorted) {
                rpcInfo.put("order", "0");
            }
            // Add the CAD in the list
            mapTemplateInfo.put(cadName, rpcInfo);
        }

        rpcInfo.put("icon", ICON_3DEXPERIENCE);
        rpcInfo.put("nls", nls);
        // templateInfo holds a one-element array, e.g. for a component:
        // [{"name":"PartTemplate","nls":<localized text>}].
        rpcInfo.put("templateInfo", templateInfoValue.build());

        mapTemplateInfo.put(cadName, rpcInfo);
    }
	return (is3DExperience);
}


    
	
    /**
     * Creation of the new object.

     * @param newType symbolic type of the new object
     * @param proxyForUI this proxy come from the previous step, it may provide an information about the direct type
     * @param param
     * @return a JsonObject, containing the physicalid of the new object.
     * @throws ENONewAppException
     */
    public JsonObject createNew(ENONewType newType, ENONewBOProxy proxyForUI, ENONewOptions param) throws ENONewAppException {
        //context
        JsonObjectBuilder resultJSB = Json.createObjectBuilder();
        Context context = newContext.getContext();
        HashMap<String, Object> parameterMap = param.getParam();

        // Retrieve the name of the type to be created from one of the following sources:
        // - instance variable
        // - options.param.typeName
        if (this.newType == null && parameterMap != null && parameterMap.containsKey("typeName")) {
        	this.newType = (String) parameterMap.get("typeName");
        }

        // Creation of a Product -> product
        if(TYPENAME_ASSEMBLY.equals(this.newType)) {

            // The product is built from the kw proxy, so a missing proxy is an error rather than
            // an empty result.
            I3DXBOProxy kwProxy = proxyForUI.getProxy();
            if(kwProxy == null){
                throw new ENONewAppException(ENONewAppException.ErrorCode.NULL_I3DXBOPROXY, null, null, null);
            }
            try {
            	ENO3DExpProductCreationImpl product3DXCreator = new ENO3DExpProductCreationImpl();
                INavBusObject product = product3DXCreator.create3DExperienceProduct(context, kwProxy, null);

                //check
                if(product == null){
                    throw new ENONewAppException(ENONewAppException.ErrorCode.MODELER_CREATE, null, null, null);
                }
                // If the physical id is null, nothing is added and the caller gets an empty
                // object. Unlike the part branch, this does not throw.
                String uuid = ((IOxIdentifiable)product).getOxid().getPhysicalid();
                if (uuid != null) {
                    resultJSB.add("physicalid", uuid);
                }
			} catch (Exception e) {
				// Every exception from the try block ends up here, including the MODELER_CREATE
				// thrown above. It is replaced by LEADING_APP_CREATE or NO_CREATE_ACCESS, so
				// MODELER_CREATE never leaves this branch.
				e.printStackTrace();
                CreateParameters kwParams = (CreateParameters) (Object) kwProxy.get();
                
                //If hasCreateAccess return true, so the creation has failed through the Leading App
                if(hasCreateAccess(context, kwParams) == true) {
                    throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_CREATE, null, null, null);
                }
                else{
                	throw new ENONewAppException(ENONewAppException.ErrorCode.NO_CREATE_ACCESS, null, null, null);
                }
   			}
            
		}else if("component".equals(this.newType)){
	           System.out.println("#VMA# ENOIRPCCreateContentImpl : create 3DExpPart");
	        //1- component: CreateParameters	
	        I3DXBOProxy kwProxyComp = proxyForUI.getProxy();

	        //2- shape: CreateParameters
	        I3DXBOProxy kwProxyShape = null;
	        // Unchecked cast of the list set during UI initialization. This runs outside the try
	        // block, so an empty list throws IndexOutOfBoundsException straight to the caller.
	        List<ENONewBOProxy> additionalProxyList = (List<ENONewBOProxy>) param.getParamValue("additionalProxies");
	        if(additionalProxyList != null) {
	        	ENONewBOProxy additionalp = additionalProxyList.get(0); // Only one shape needed for a 3DPart
	        	if(additionalp != null) {
	        		kwProxyShape = additionalp.getProxy();
	        	}
	        }
	        
	        // A 3DPart needs both the part and the shape parameters. Either one missing stops the
	        // creation before the modeler is called.
	        if(kwProxyComp == null || kwProxyShape == null){
	            // the shape proxy is read from the "additionalProxies" parameter
	            throw new ENONewAppException(ENONewAppException.ErrorCode.NULL_I3DXBOPROXY, null, null, null);
	        }
	        List<I3DXBOProxy> proxies = new ArrayList<I3DXBOProxy>();
	        proxies.add(kwProxyComp);
	        proxies.add(kwProxyShape);
	        HttpSession session = newContext.getHttpSession();

	        try{
		        ENO3DExpPartCreationImpl part3DXCreator = new ENO3DExpPartCreationImpl();
	        	// The returned JSON may hold "msg" and "results"; only the first entry of
	        	// "results" is used.
	        	JSONObject jsPartInfos = part3DXCreator.create3DPart(context, session, kwProxyComp, kwProxyShape);

	        	String uuid = null;
	        	JsonObjectBuilder jsoB = Json.createObjectBuilder();
	                
	            if(jsPartInfos.contains("msg")) {
	            	String msg = jsPartInfos.getString("msg");
	            	jsoB.add("msg", msg);
	            }
	                
	        	if(jsPartInfos.contains("results")) {
	        		JSONObject jsPart = jsPartInfos.getJSONArray("results").getJSONObject(0);
	        		if(jsPart.contains("physicalid")) {
	        			uuid = jsPart.getString("physicalid");
	        		}
	        		// After JSONObject created (physicalId exists) we need to add a trace into the changeId if defined
	                String changeID = context.getCustomData("Change Id");
                    System.out.println(" caID***"+ changeID);
	                if(changeID != null){
	                    System.out.println("beginUserfact***** ");
	                    try {
							String uri = LWCServices.beginUserfact(context, "MODIFY", "");
							List<LWCEvent> events = new ArrayList<LWCEvent>(1);
							// Without a userfact URI the event list stays empty, but logEvents and
							// endUserfact still run.
							if(uri != null){
							    final String type = "Create";
							    // uuid can still be null here if the first result had no
							    // physicalid.
							    LWCEvent evt = new LWCEvent(uuid, false, type, "");
							    events.add(evt);
							}
	                        System.out.println("logEvents***** ");
							try {
								LWCServices.logEvents(context, events);
							} finally {
								// endUserfact runs in finally so the userfact is closed even when
								// logEvents throws.
								LWCServices.endUserfact(context);
							}
						} catch (MatrixException e) {
							e.printStackTrace();
						}
	                }
	        	}

	            //check
	            if(uuid == null){
	                // This exception is caught by the handler below and remapped like any other
	                // failure.
	                throw new ENONewAppException(ENONewAppException.ErrorCode.MODELER_CREATE, null, null, null);
	            }
	            resultJSB.add("physicalid", uuid);	        	
	        }catch(Exception e){
                System.out.println("creation failed***** ");
	        	e.printStackTrace();
	        	String errorMsgKey = e.getMessage();
	        	// Only these two message keys get a localized title, subtitle and message. Keys
	        	// look like enoNewCAD.server.error.TemplateNotFound_Title. The title shows as
	        	// "<title>: <Part text>".
	        	if("TemplateNotFound".equals(errorMsgKey) || "IncorrectTemplatePolicy".equals(errorMsgKey) ) {
	        		// get the title and subtitle of the issue
	        		String errorTitle = EnoviaResourceBundle.getProperty(context, 
	        																PROPERTIES_FILENAME, 
	        																context.getLocale(), 
	        																NLS_PREFIX_ERROR + errorMsgKey + "_Title");
	        		String errorSubtitle = EnoviaResourceBundle.getProperty(context, 
																				PROPERTIES_FILENAME, 
																				context.getLocale(),
																				NLS_PREFIX_ERROR + errorMsgKey + "_Subtitle");
	        		// semantic Type NLS
	        		String messageDisplay = EnoviaResourceBundle.getProperty(context, 
																				PROPERTIES_FILENAME, 
																				context.getLocale(),
																				NLS_PREFIX_ERROR + "Part");

	                // add the semantic type nls into the message
	        		String message = ""; //$NON-NLS-1$
		            try {
		                // newType here is the ENONewType argument. Its localized type name fills
		                // {0} in the message. Any failure leaves the message empty.
		                String typeDisplay = newType.getTypeNls();

		                // Change Error Message
		                message = MessageUtil.getMessage(context,
		                		null, 
		                		NLS_PREFIX_ERROR + errorMsgKey + "_Msg", 
		                		new Object[] {typeDisplay}, 
		                		null, 
		                		context.getLocale(),
		                		PROPERTIES_FILENAME);
		            } catch (Exception e1) {
		                e1.printStackTrace();
		            }
	        		
	        		ENONewAppException error = new ENONewAppException(ENONewAppException.ErrorCode.MODELER_CREATE, null, null, message);
	                error.setErrorTitle(errorTitle + ": " + messageDisplay);
	                error.setErrorSubtitle(errorSubtitle);
	        		throw error;
	        	}
	        	else {
	                //If hasCreateAccess return true, so the creation has failed through the Leading App
                    CreateParameters kwParams = (CreateParameters) (Object) kwProxyComp.get();
	                // Same rule as the product branch: if the probe can create the object, the
	                // failure is blamed on the leading app.
	                if(hasCreateAccess(context, kwParams) == true){
	                    throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_CREATE, null, null, null);
	                }
	                else{
	        			String errorTitle = EnoviaResourceBundle.getProperty(context, 
	                                                                                PROPERTIES_FILENAME, 
	                                                                                context.getLocale(), 
	                                                                                NLS_PREFIX_ERROR + "cantCreateObject");
	        			String messageDisplay = EnoviaResourceBundle.getProperty(context, 
	                                                                                PROPERTIES_FILENAME, 
	                                                                                context.getLocale(),
	                                                                                NLS_PREFIX_ERROR + "Part");
		                // The no-access error carries a localized title, e.g. "<cantCreateObject
		                // text>: <Part text>", and no subtitle.
		                ENONewAppException error = new ENONewAppException(ENONewAppException.ErrorCode.NO_CREATE_ACCESS, null, null, null);
		                error.setErrorTitle(errorTitle + ": " + messageDisplay);

		                throw error;
	                }
	        	}
	        }
		}
		// For type names other than assembly or component, nothing is created and an empty object
		// is returned.
		return resultJSB.build();

    }
    
    /**
	 * Retrieve Package Name for Policy in the Resource Bundle
	 * @param context
	 * @param policy
	 * @return
	 */
	public String getPackageName(Context context, String policy) {
		// Key is the prefix plus the policy, e.g. "physicalProductStructure" gives
		// enoNewCAD.server.package.name.physicalProductStructure.
		return EnoviaResourceBundle.getProperty(context, 
														PROPERTIES_FILENAME, 
														context.getLocale(),
														NLS_PREFIX_PACKAGENAME + policy );
	}

	/**
     * This method allow to check if a user has the authorisation to create an object of a certain type with a certain policy.
     * If the user can create, it's because most likely the authorisation is missing on the leading app.
     * @param context3DX
     * @param kwParams
     * @return
     */
    public boolean hasCreateAccess(Context context3DX, CreateParameters kwParams){
        // kwParams and its policy must be non-null; the policy is dereferenced below.
        String type     = kwParams.getType();
        String policy   = kwParams.getPolicy();
        // Probe revision: "A.1" by default, "A" for the major-revision policy.
        String revision = "A.1";

        //decreasing the revision number to have the major revision, used in some configuration
        if(policy.equals("VPLM_SMB_Definition_MajorRev")){
            revision = "A";
        }

        //The hasCreate boolean is set to true by default every time that the business object is created
        //the boolean is setted to false when the business object creation fail.
        boolean hasCreate = true;
        // A random 32-character name from a UUID with its four hyphens removed, upper-cased, so
        // the probe does not clash with an existing object.
        String objName = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        String objRev = revision;

        //Try to create a business object to check the create access
        String mqlCommand = "add bus $1 $2 $3 policy $4";
        // $1 to $4 are filled from the argument array in order: type, name, revision, policy.
        MQLCommand mql = new MQLCommand();
        try {
            mql.executeCommand(context3DX, mqlCommand, new String[]{type, objName, objRev, policy});

            if(mql.getError() != null && !mql.getError().isEmpty()){
                System.out.println("## Error while creating bussiness object");
                System.out.println("Error message : " + mql.getError());
                // Only error #1500028 counts as missing access. Any other error, or a
                // MatrixException, leaves the result true.
                if(mql.getError().contains("Error: #1500028")){
                    hasCreate = false;
                }
            }
        } catch (MatrixException e) {
            e.printStackTrace();
        }
        return hasCreate;
    }

}
