/*
 * Builds the creation form for a new assembly, component or drawing: knowledge proxy instances for
 * the object to create, plus the form attributes (a grouped Template choice, a Filename field and,
 * for components, a 3D part template picker). getProxyInstance reads the "typeName" parameter,
 * caches it in _typeName and stores the main proxy in proxyInst. getAdditionalProxyInstance adds a
 * 3DShape representation for components. getModelerAttributes resolves a connector for each CAD
 * origin of the parent, asks a template handler loaded by reflection for per-CAD template data,
 * merges in the built-in 3DExperience entry and orders the options. getFilenameAttribute and
 * get3DPartTemplate read proxyInst, so getProxyInstance has to run first for a name default and a
 * policy to exist.
 */
package com.lanvebex.createcontent.modelers.view.ups;

import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.createcontent.modelers.create.ups.VPMCreateModeler;
import com.lanvebex.createcontent.modelers.view.ENONewModelerViewImpl;
import com.lanvebex.createcontent.models.ENONewAttribute;
import com.lanvebex.cv.query.search.CVSearch;
import com.lanvebex.federated_search.exceptions.FederatedSearchException;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer;
import com.lanvebex.federated_search.search_utils.answer.JSONHit;
import com.lanvebex.federated_search.search_utils.query.SearchQueryParam;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.knowledge_itfs.PLMKweException;
import com.lanvebex.newcontent.itf.ENOnewcontentConnectorItf;
import com.lanvebex.newcontent.rest.v1.interfaces.ENOCADTemplateDescriptionItf;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MessageUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

@SuppressWarnings("serial")
public class UPSViewModeler extends ENONewModelerViewImpl
{
    /**
     * Filled from params "typeName" by whichever proxy method runs first; once set it is not read
     * from params again, so a later change of that parameter is not picked up.
     */
    String _typeName = null;
    /**
     * Set by getProxyInstance; getFilenameAttribute reads its V_Name and get3DPartTemplate reads
     * its policy. If typeName matches no branch, the value from an earlier call is kept.
     */
    IKweInstance proxyInst;
    /**
     * Resource keys are formed as prefix plus name, e.g. NLS_PREFIX_ATTRIBUTE + "Template" gives
     * "enoNew.server.attribute.Template" in enoNewStringResources.
     */
    public static final String NLS_PREFIX_CAD = "enoNew.server.CAD.";
    public static final String NLS_PREFIX_TEMPLATE = "enoNew.server.template.";
    public static final String NLS_PREFIX_ATTRIBUTE = "enoNew.server.attribute.";

    /**
     * Serves both as the cadInformation key of the built-in entry and as the extension that lets
     * add3DExperienceTemplate add it.
     */
    public static final String CAD_3DEXPERIENCE = "3DExperience";

    /**
     * Stored as the "icon" of the built-in CAD entry, so it ends up in the group icon list of each
     * of its templates.
     */
    public static final String ICON_3DEXPERIENCE = "3DEXPERIENCE";
    public static final String TEMPLATE_3DEXPERIENCE_PRODUCT = "ProductTemplate";
    public static final String TEMPLATE_3DEXPERIENCE_PART = "PartTemplate";
    
    /**
     * Compared with the "typeName" request parameter to choose proxies, templates and extra
     * attributes.
     */
    public static final String TYPENAME_ASSEMBLY = "assembly";
    public static final String TYPENAME_COMPONENT = "component";
    public static final String TYPENAME_DRAWING = "drawing";    
    
    /**
     * Default types used when _type is blank or holds the text "null" or "undefined".
     */
    public static final String TYPE_VPMREFERENCE = "VPMReference";
    public static final String TYPE_3DSHAPE = "3DShape";
    public static final String TYPE_DRAWING = "Drawing";
    
    /**
     * Used as attribute names and as resource key suffixes; ATTRIBUTE_TEMPLATE also keys the
     * visibility maps of the dependent attributes.
     */
    public static final String ATTRIBUTE_FILENAME = "Filename";
    public static final String ATTRIBUTE_TEMPLATE = "Template";
    public static final String ATTRIBUTE_3DPART_TEMPLATE = "3DPartTemplate";
    
    public UPSViewModeler() {
    	// Builders must exist before any proxy method runs, since every create call goes through
    	// them.
    	setDefaults();
    }
    
    @Override
    protected void setDefaults() {
    	// On failure the exception is only printed and both builders keep their earlier values.
    	try {
            _myBuilder = KweInterfacesServices.getPLMKweVolatileFactory();
            _myBLBuilder = KweInterfacesServices.getPLMKweFactoryWithBLs();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @SuppressWarnings("unchecked")
	@Override
	public IKweInstance getProxyInstance() throws ENONewException
    {
    	// Cached only once; a null or absent parameter leaves _typeName null and no proxy is
    	// created.
    	if(_typeName == null && params != null && params.containsKey("typeName"))
    	{
    		_typeName = (String)params.get("typeName");
    	}
    	
    	// _type overrides each default unless it is null, empty or the literal text "null" or
    	// "undefined" sent by a client.
    	String modelerType = _type;
    	String defaultType = "";
    	
		try {
	    	if(_typeName != null)
	    	{
				// A drawing becomes a representation; assembly and component become references.
				// Example: typeName "component" with _type "undefined" creates a reference of type
				// "VPMReference".
				if(_typeName.equals(TYPENAME_DRAWING))
				{
			    	defaultType = TYPE_DRAWING;
			    	if(modelerType != null && !modelerType.equals("null") && !modelerType.equals("undefined") && modelerType.length() > 0)
			    		defaultType = modelerType;
			    	proxyInst = _myBLBuilder.createRepresentation(_context, _myBuilder, null, defaultType, null, null, null);
				}
				else if(_typeName.equals("assembly"))
				{
			    	defaultType = TYPE_VPMREFERENCE;
			    	if(modelerType != null && !modelerType.equals("null") && !modelerType.equals("undefined") && modelerType.length() > 0)
			    		defaultType = modelerType;
			    	proxyInst = _myBLBuilder.createReference(_context, _myBuilder, null, defaultType, null, null, null);
				}
				else if(_typeName.equals("component"))
				{			        	
			    	defaultType = TYPE_VPMREFERENCE;
			    	if(modelerType != null && !modelerType.equals("null") && !modelerType.equals("undefined") && modelerType.length() > 0)
			    		defaultType = modelerType;
			    	proxyInst = _myBLBuilder.createReference(_context, _myBuilder, null, defaultType, null, null, null);					
				}				
	    	}
		} catch (PLMKweException e) {
			// Knowledge errors are wrapped with code ENONEW_ERROR_0003; an unknown typeName
			// returns whatever proxyInst already held, null on a first call.
			throw new ENONewException("ENONEW_ERROR_0003",e);
		}
    	
        return proxyInst;
    }
    
	@Override
	public List<IKweInstance> getAdditionalProxyInstance() throws ENONewException
    {
    	// Never returns null: only a component gets an extra entry, all other types get an empty
    	// list.
    	List<IKweInstance> listProxyInst = new ArrayList<IKweInstance>();
    	
    	IKweInstance tmpProxyInst = null;
    	
       	if(_typeName == null && params != null && params.containsKey("typeName"))
    	{
    		_typeName = (String)params.get("typeName");
    	}
       	
       	if(_typeName != null)
       	{
       		try
       		{    		
    	    	if(_typeName.equals(TYPENAME_COMPONENT))
    	    	{
    				//Additional representation
    				tmpProxyInst = _myBLBuilder.createRepresentation(_context, _myBuilder, null, "3DShape", null, null, null);
    				
    				// Adds the 3DShape representation only when the builder produced one.
    				if(tmpProxyInst != null)
    					listProxyInst.add(tmpProxyInst);
    	    	}
       		}
       		catch (PLMKweException e) {
    			throw new ENONewException("ENONEW_ERROR_0003",e);
    		}
       	}
       	
       	return listProxyInst;
    	
    }
	
	@Override
	@SuppressWarnings("unchecked")
	public List<ENONewAttribute> getModelerAttributes() throws ENONewException {
        List<ENONewAttribute> attributes = new ArrayList<ENONewAttribute>();

    	// Reads "typeName" straight from params rather than from _typeName, so this works even
    	// before any proxy call.
    	if(params != null && params.containsKey("typeName"))
    	{
            String typeName = (String) params.get("typeName");
            List<String> envs = (List<String>) params.get("parentOrigin");

            ArrayList<String> cadExtension = new ArrayList<String>();

            // Connectors are skipped when parentOrigin is null or is a single "V6" or "undefined"
            // entry. With ["V6","X"] both entries are processed, and "V6" maps to the generic
            // connector because it is non-empty.
            if (envs != null && (envs.size() != 1 || !envs.get(0).equals("V6") && !envs.get(0).equals("undefined"))) {
                envs.forEach(env -> {
                    ENOnewcontentConnectorItf connector = null;
                    // An empty origin maps to null and is skipped; every other origin yields some
                    // class name.
                    String modelClass = getImpl(env);
					if (modelClass != null && modelClass.length() > 0) {

						try {
							// A class that fails to load or instantiate is printed and skipped, so
							// its extensions are left out and its templates are not requested.
							connector = (ENOnewcontentConnectorItf) Class.forName(modelClass).newInstance();
						} catch (Exception e2) {
							connector = null;
							e2.printStackTrace();
						}

						if (connector != null) {
							// The origin must be set before asking for insertable CADs; extensions
							// from all origins accumulate in one list, duplicates included.
							connector.setCADOrigin(env);
							StringList ext = connector.getInsertableCADS();
							if (ext != null)
								cadExtension.addAll(ext);
						}
					}
				});
            }
            if (typeName != null) {
                // An empty extension list is still passed on, since add3DExperienceTemplate then
                // adds the built-in entry.
                List<ENONewAttribute> templateAttributes = getTemplates(typeName, cadExtension);
                if (templateAttributes != null) {
                	attributes.addAll(templateAttributes);
                }
				// Only components get the part template picker; its failures are printed so the
				// template attributes are still returned.
				if (typeName.equals(TYPENAME_COMPONENT)) {
					try {
						ENONewAttribute partTemplateAttribute = get3DPartTemplate();
						if (partTemplateAttribute != null) {
							attributes.add(partTemplateAttribute);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
            }
        }

        return attributes;
    }

	@SuppressWarnings("unchecked")
	private ENONewAttribute getFilenameAttribute(HashMap<String, List<String>> filenameVisible) throws ENONewException {
		// Returns null only for a null or empty map; getTemplates always passes one entry, so from
		// there a Filename attribute is always built.
		ENONewAttribute filenameAttr = null;
    	
		if(filenameVisible != null && filenameVisible.size() > 0)
		{
			String attributeName = ATTRIBUTE_FILENAME;  
			
	    	filenameAttr = new ENONewAttribute(attributeName);
	    	filenameAttr.setNls(EnoviaResourceBundle.getProperty(_context, "enoNewStringResources", _context.getLocale(), NLS_PREFIX_ATTRIBUTE + attributeName));
	
	    	String defaultValue = "";
	    	// The default name is the proxy's V_Name; a missing proxy or a failed read leaves it
	    	// as an empty string.
	    	try { defaultValue = proxyInst.getValue(_context, "V_Name").stringValue(); } catch (Exception e) { e.printStackTrace();}
	    	
	    	List<String> defaultValues = new ArrayList<String>();
	    	defaultValues.add(defaultValue);
	    	
	    	filenameAttr.setValue(defaultValues);   
	    	
	    	// The map ties the attribute to the Template values whose connector asked for a file
	    	// name.
	    	filenameAttr.setVisibility(filenameVisible);
	    	filenameAttr.setValidationService("DS/ENONewWidget/validation/FileName");
	    	
	    	filenameAttr.setModified(true);
	    	filenameAttr.setMandatory(false);
		}
    	
		return filenameAttr;
    }
	
    @SuppressWarnings("unchecked")
	private List<ENONewAttribute> getTemplates(String typeName, List<String> cadExtension) throws ENONewException {
    	// Returns the Template attribute followed by the Filename attribute, or an empty list when
    	// a drawing handler class is missing.
    	List<ENONewAttribute> templateAttributes = new ArrayList<ENONewAttribute>();
    	ENOCADTemplateDescriptionItf cadTemplateDescriptionHandler = null;

        HashMap<String, HashMap<String, Object>> cadInformation = null;    	
    	// Ends false only if the map is non-empty and every CAD entry has an "order" key; one
    	// entry without "order" sets it back to true.
    	Boolean sortByCADName = true;

        try {
        	// The handler is looked up by class name at run time, so a missing class is handled
        	// below rather than at link time.
        	cadTemplateDescriptionHandler = (ENOCADTemplateDescriptionItf) Class.forName("com.lanvebex.xcadtemplate.impl.ENOXCADTemplateHandler").newInstance();
        	cadTemplateDescriptionHandler.setHttpSession(_httpSession);
	        if(typeName != null) 
	        {
	        	// Keys requested for each CAD entry; "order" is not asked for but may be present
	        	// in the answer.
	        	String[] templateInformation = new String[] {"templateInfo","icon","nls"};
	        	String[] extens = cadExtension.toArray(new String[cadExtension.size()]);	        	
	        	// Templates are filtered by the type name, the collected extensions and the
	        	// modeler type _type.
	        	cadInformation = cadTemplateDescriptionHandler.getAllCADTemplateInfo(_context, new String[]{typeName}, extens, templateInformation, _type);
	        	
	            if (cadInformation == null) {
	                cadInformation = new HashMap<>();
	            }

	            for(String cadName : cadInformation.keySet())
	            {
	            	// Example: entries A with "order" and B without give true, whatever the
	            	// iteration order.
	            	if(cadInformation.get(cadName).containsKey("order") == false) {
	            		sortByCADName = true;
	            		break;
          			} else {
          				sortByCADName = false;
          			}
	            }
	        }
        } catch (Exception e) {
        	// A missing handler class is reported with localized title, subtitle and message only
        	// for drawings; for other types it is ignored and only the built-in entry can follow.
        	// Any other failure becomes ENONEW_ERROR_4000.
        	if (e instanceof ClassNotFoundException) {
        		String errorID = "UCADClassNotFound";
        	
	            if (_typeName.equals(TYPENAME_DRAWING)) {
					String modelerType = EnoviaResourceBundle.getProperty(_context, "enoNewStringResources",
							_context.getLocale(), "enoNew.server.error." + TYPE_DRAWING);
					String errorSubTitle = EnoviaResourceBundle.getProperty(_context, "enoNewStringResources",
							_context.getLocale(),
							"enoNew.server.error." + errorID + "_Subtitle");
					String errorMessage = EnoviaResourceBundle.getProperty(_context, "enoNewStringResources",
							_context.getLocale(),
							"enoNew.server.error." + errorID + "_Msg");
					ENONewException eoe = new ENONewException("ENONEW_ERROR_4000", errorMessage);
					eoe.setErrorSubtitle(errorSubTitle);

					String errorTitle = "";
					try {
						// The title is formatted with the localized drawing type name; if
						// formatting fails the raw property text is used.
						errorTitle = MessageUtil.getMessage(_context,
								null,
								"enoNew.server.error." + errorID + "_Title",
								new Object[] {modelerType}, 
								null, _context.getLocale(),
								"enoNewStringResources");
					} catch (Exception e2) {
						e2.printStackTrace();
						errorTitle = EnoviaResourceBundle.getProperty(_context, "enoNewStringResources",
								_context.getLocale(),
								"enoNew.server.error." + errorID + "_Title");
					}
					eoe.setErrorTitle(errorTitle);
	            
	                throw eoe;
	            }
        	} else {
        		throw new ENONewException("ENONEW_ERROR_4000" , e);
        	}
        }

        // Guarantees a map for add3DExperienceTemplate to write into after an ignored error.
        if (cadInformation == null) {
        	cadInformation = new HashMap<>();
        }
        
        // add the 3DExperience template information
        add3DExperienceTemplate(typeName, cadExtension, sortByCADName, cadInformation);        

        if (cadInformation != null) {
        	Set<String> keys = cadInformation.keySet();

            // In order mode this HashMap key order does not matter, because the final order comes
            // from the sortedTemplates buckets.
            String[] tmpcadExtension = keys.toArray(new String[keys.size()]);
            
            if(sortByCADName) 
			{
				// Name mode lists CADs alphabetically by key, each CAD's templates in the
				// handler's order.
				Arrays.sort(tmpcadExtension);
			}

            try {
            	String attributeName = ATTRIBUTE_TEMPLATE;

            	ENONewAttribute templateAttribute = new ENONewAttribute(attributeName);
            	templateAttribute.setNls(EnoviaResourceBundle.getProperty(_context, "enoNewStringResources", _context.getLocale(), NLS_PREFIX_ATTRIBUTE + attributeName));

            	List<String> templateAuthorizedValues = new ArrayList<String>();
            	List<String> templateAuthorizedValuesNLS = new ArrayList<String>();
            	List<String> templateAuthorizedValuesGroups = new ArrayList<String>();
            	List<String> templateAuthorizedValuesGroupIcons = new ArrayList<String>();
            	
            	// templateList gathers every template object across all CADs; cadTemplateList maps
            	// each CAD key to its template names. Both are sent back in "persistData".
            	JsonArrayBuilder templateList = Json.createArrayBuilder();
            	JsonObjectBuilder cadTemplateList = Json.createObjectBuilder();
          	
    			// Buckets of template rows keyed by the integer "order" of their CAD; only used in
    			// order mode.
    			HashMap<Integer, ArrayList<HashMap<String, Object>>> sortedTemplates = null;
    			if(!sortByCADName)
            		sortedTemplates = new HashMap<Integer, ArrayList<HashMap<String,Object>>>();
    			
    			List<String> templateVisible = new ArrayList<String>();   
				for (String extension : tmpcadExtension) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> info = cadInformation.get(extension);
					if (info != null) {
						JsonArrayBuilder attributeValuesList;

						// Set to 1 when the connector for this CAD key asks for a file name. A
						// connector that fails to load throws here, and the outer catch turns it
						// into ENONEW_ERROR_4000.
						int displayFilename = 0;
						try {
							// Check if the connector requires the filename attribute to be displayed
							ENOnewcontentConnectorItf connector = null;

							String implementationClass = getImpl(extension);
							if (implementationClass != null) {
								connector = (ENOnewcontentConnectorItf) Class.forName(implementationClass).newInstance();

								if (connector != null) {
									if (connector.getfilenameDisplay())
										displayFilename = 1;
								}
							}
						} catch (Exception e) {
							throw new ENONewException("MODELER", e);
						}

						String nlsGroupName = (String) info.get("nls");
						String iconFile = (String) info.get("icon");

						JsonArray templates = null;
						// A CAD without "templateInfo" adds nothing, not even an empty group in
						// cadTemplateList.
						if (info.containsKey("templateInfo"))
							templates = (JsonArray) info.get("templateInfo");						
						
						if (templates != null) {
							ArrayList<HashMap<String, Object>> tmpTemplateList = null;
							if(!sortByCADName) 
							{
								// A missing or non-numeric "order" falls back to 0 after a printed
								// trace, placing the CAD in the bucket listed last.
								int order = 0;
		   						try {
		   							order = Integer.parseInt((String)info.get("order"));
		   						} catch (Exception e) {
		   							e.printStackTrace();
		   						}								
		   						tmpTemplateList = sortedTemplates.get(order);
		   						if (tmpTemplateList == null) {
		   							tmpTemplateList = new ArrayList<HashMap<String,Object>>();				
		   							sortedTemplates.put(order, tmpTemplateList);
		   						}
							}
							
							attributeValuesList = Json.createArrayBuilder();
							List<String> cadTemplateNames = new ArrayList<String>();
							List<String> cadTemplateNlsNames = new ArrayList<String>();

  							// Entries without "name" are skipped; a missing "nls" falls back to
  							// the template name.
  							for (int i = 0; i < templates.size(); i++) {
								JsonObject template = templates.getJsonObject(i);

								if(template != null && template.containsKey("name")) {
		   							String templateName = template.getString("name");		   							

		        					String templateNLS = null;
		        					if(template.containsKey("nls"))
		        						templateNLS = template.getString("nls");		      						
		        								            					
									if (templateName != null) {
										if(templateNLS == null) 
										{
											templateNLS = templateName;
										}
										
										// Example: group label "G" and template label "T" give the
										// option label "G - T".
										String templateNLS_DisplayName = nlsGroupName + " - " + templateNLS;

			        					attributeValuesList.add(templateName);
			        					
			        					// The raw template object is kept in both modes so the
			        					// client gets the full data back.
			        					templateList.add(template);
			        					
			        					if(displayFilename != 0)
			        						templateVisible.add(templateName);
			        					
		        						// In order mode the rows wait in their bucket; in name
		        						// mode group and icon are appended now, names and labels
		        						// after the loop. Either way each valid template adds one
		        						// item to all four lists, keeping them index-aligned.
		        						if(!sortByCADName) 		        						
		        						{
		        							HashMap<String, Object> tmpInfo = new HashMap<String, Object>();	        							
		        							tmpInfo.put("name", templateName);
		        							tmpInfo.put("nameNLS", templateNLS_DisplayName);
		        							tmpInfo.put("cadNLS", nlsGroupName);
		        							tmpInfo.put("cadIcon", iconFile);
		        							
		        							tmpTemplateList.add(tmpInfo);
		        						}
		        						else 
		        						{
		        							// groups
				        					templateAuthorizedValuesGroups.add(nlsGroupName);
				        					templateAuthorizedValuesGroupIcons.add(iconFile);
				        					
				        					// is needed when presenting direct result
				        					cadTemplateNames.add(templateName);
				        					cadTemplateNlsNames.add(templateNLS_DisplayName);
		        						}
									}
		        				}
	        				}
  							
        					// Added even when no template of this CAD had a name, giving an empty
        					// array for that key.
        					cadTemplateList.add(extension, attributeValuesList.build());
        					
        					if(sortByCADName)
        					{
        						templateAuthorizedValues.addAll(cadTemplateNames);
        						templateAuthorizedValuesNLS.addAll(cadTemplateNlsNames);
        					}
						}
					}
				}

				//Set all attributes based on the extension order received and group them
				if(!sortByCADName)
				{
					// Buckets are read in ascending order, skipping 0; negative orders come before
					// positive ones. Example: orders {2, 0, 1} give the CADs of 1, then 2, then 0.
					Set<Integer> keysOrder = sortedTemplates.keySet();
					Integer[] keysArrayOrder = keysOrder.toArray(new Integer[keysOrder.size()]);

					Arrays.sort(keysArrayOrder);
					for (Integer keyOrder : keysArrayOrder) {
						if(keyOrder != 0)
						{
							ArrayList<HashMap<String, Object>> list = sortedTemplates.get(keyOrder);
							for (HashMap<String, Object> hashMap : list) {
			   					templateAuthorizedValues.add((String)hashMap.get("name"));
			   					templateAuthorizedValuesNLS.add((String)hashMap.get("nameNLS"));

			   					templateAuthorizedValuesGroups.add((String)hashMap.get("cadNLS"));
			   					templateAuthorizedValuesGroupIcons.add((String)hashMap.get("cadIcon"));
							}
						}
					}

					// Bucket 0 comes last; it holds CADs with order "0", with an unreadable order,
					// and a newly added built-in entry.
					if(sortedTemplates.get(0) != null)
					{
						ArrayList<HashMap<String, Object>> list = sortedTemplates.get(0);
						for (HashMap<String, Object> hashMap : list) {
							templateAuthorizedValues.add((String)hashMap.get("name"));
		   					templateAuthorizedValuesNLS.add((String)hashMap.get("nameNLS"));
							
							templateAuthorizedValuesGroups.add((String)hashMap.get("cadNLS"));
							templateAuthorizedValuesGroupIcons.add((String)hashMap.get("cadIcon"));
						}
					}			
				}

		   		List<String> templateDefaultValue = new ArrayList<String>();
		   		// The first listed option becomes the default; with no options no value is set.
		   		if(templateAuthorizedValues.size() > 0) {
		   			templateDefaultValue.add(templateAuthorizedValues.get(0));
		   			templateAttribute.setValue(templateDefaultValue);        
		   		}

		   		JsonObjectBuilder templatePersistedData = Json.createObjectBuilder();
		   		templatePersistedData.add("templateObjects", templateList.build());
		   		templatePersistedData.add("groups", cadTemplateList.build());
		   		
		   		templateAttribute.addCustomData("persistData", templatePersistedData.build()); 
		   		
		   		templateAttribute.setAuthorizedValues(templateAuthorizedValues);
		   		templateAttribute.setAuthorizedValuesNls(templateAuthorizedValuesNLS);
		   		templateAttribute.setAuthorizedValuesGroup(templateAuthorizedValuesGroups);
		   		templateAttribute.setAuthorizedValuesIcon(templateAuthorizedValuesGroupIcons);
		   		
		   		// The part template attribute uses the same group and UI position 3, so it shows
		   		// right after this one.
		   		templateAttribute.setPositionGroup(6);
		   		templateAttribute.setPositionUI(2);
		   		
		   		templateAttribute.setLocalPreference(true);
		   		// Options must not be re-sorted, or the order built above would be lost.
		   		templateAttribute.setSortedOptions(false);
		   		
		   		templateAttribute.setMandatory(true);

		   		templateAttributes.add(templateAttribute);
				
		    	HashMap<String, List<String>> visibleConfig = new HashMap<String, List<String>>();
		    	visibleConfig.put(ATTRIBUTE_TEMPLATE, templateVisible);
		    	// The Filename attribute follows the Template attribute in the returned list.
		    	ENONewAttribute filenameAttr = getFilenameAttribute(visibleConfig);
		    	if(filenameAttr != null)
				{
		    		templateAttributes.add(filenameAttr);
				}
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure above, connector errors included, is reported as ENONEW_ERROR_4000
                // with only the trace printed.
                throw new ENONewException("ENONEW_ERROR_4000");
            }
        }

        return templateAttributes;
    }

    /**
     * The built-in template for 3DEXPERIENCE is represented by a separate CAD entry in
     * the CAD information map.
     *
     * @param typeName The type Name
     * @param cadExtension The CAD Extension
     * @param sortWithName If true, sort with name
     * @param cadInformation The CAD Information
     */
    private void add3DExperienceTemplate(String typeName, List<String> cadExtension, Boolean sortWithName, HashMap<String,HashMap<String, Object>> cadInformation) {
        // Added only when no extensions were collected or the 3DExperience extension is among
        // them, and only for assembly or component; e.g. extensions ["X"] skip it.
        if (cadExtension.isEmpty() || cadExtension.contains(CAD_3DEXPERIENCE)) {
            if (typeName.equals(TYPENAME_ASSEMBLY) || typeName.equals(TYPENAME_COMPONENT)) {
                // Add the 3DExperience Template
                Locale locale = _context.getLocale();

                // CAD
                String cadKey = CAD_3DEXPERIENCE;
                String cadNls = EnoviaResourceBundle.getProperty(_context, "enoNewStringResources", locale, NLS_PREFIX_CAD + cadKey);

                // Template
                String templateName = "";
                if (typeName.equals(TYPENAME_ASSEMBLY)) {
                    templateName = TEMPLATE_3DEXPERIENCE_PRODUCT;
                } else if (typeName.equals(TYPENAME_COMPONENT)) {
                    templateName = TEMPLATE_3DEXPERIENCE_PART;
                }
                String templateNls = EnoviaResourceBundle.getProperty(_context, "enoNewStringResources", locale, NLS_PREFIX_TEMPLATE + templateName);

                // Groups
                JsonArrayBuilder templateList = Json.createArrayBuilder();

                // Build the template information
                JsonObject template = Json.createObjectBuilder()
                        .add("name", templateName)
                        .add("nls", templateNls)
                        .build();
                templateList.add(template);

                // Create the cad information
                HashMap<String, Object> info = new HashMap<>();

                // An entry from the handler is reused so its "order" is kept, while icon, label
                // and templates are replaced. A new entry gets order "0" only in order mode, so it
                // goes in the bucket listed last.
                if (cadInformation.containsKey(cadKey)) {
                	info = cadInformation.get(cadKey);
                } else {
                	if(sortWithName == false)
                		info.put("order", "0");
                	
                    cadInformation.put(cadKey, info);
                }

                info.put("icon", ICON_3DEXPERIENCE);
                info.put("nls", cadNls);
                info.put("templateInfo", templateList.build());
                cadInformation.put(cadKey, info);
            }
        }
    }
    
    /**
     * Checks are case-sensitive substring tests in a fixed sequence and the first match wins; any
     * other non-empty name gets the generic CAD connector and an empty name gives null.
     */
    private String getImpl(String cadName)
    {
    	String impl = null;
    	
    	if (cadName.contains("CATIAV5"))
    		impl = "com.lanvebex.newcontent.catiav5.createV5Content";
    	else if (cadName.contains("SOLIDWORKS"))
    		impl = "com.lanvebex.newcontent.solidworks.createSLWContent";
    	else if (cadName.contains("CREO"))
    		impl = "com.lanvebex.newcontent.creo.createCREOContent";
    	else if (cadName.contains("NX"))
    		impl = "com.lanvebex.newcontent.nx.createNXContent";
    	else if (cadName.contains("INVENTOR"))
    		impl = "com.lanvebex.newcontent.inventor.createINVContent";
    	else if (cadName.contains("AUTOCAD"))
    		impl = "com.lanvebex.newcontent.autocad.createACADContent";
		else if (cadName.contains("SOLIDEDGE"))
			impl = "com.lanvebex.newcontent.solidedge.createSLEContent";
		else if (cadName.contains("CADENCEPULSE"))
			impl = "com.lanvebex.newcontent.cadencepulse.CreateCadencePulseContent";
		else if (cadName.contains("XPEDITIONEDM"))
			impl = "com.lanvebex.newcontent.xpeditionedm.CreateXpeditionEdmContent";
		else if (cadName.contains("ZUKENDSCR"))
			impl = "com.lanvebex.newcontent.zukendscr.CreateZukenDsCrContent";
    	else if (cadName.length() > 0)
			impl = "com.lanvebex.newcontent.cad.createCADContent";

		return impl;
	}
    
    /**
     * Only users with a role_VPLMAdmin assignment get the attribute; all others get null.
     */
    private ENONewAttribute get3DPartTemplate() throws MatrixException, ENONewException {
        ENONewAttribute templateAttribute = null;
        String requestBody = null;

        try {
        	if(PersonUtil.hasAnyAssignment(_context,"role_VPLMAdmin"))
        	{
                String name = "";

	        	String policy = "";

				// The proxy's policy narrows the search and is compared with the template's policy
				// on cloud tenants.
				IKweValue policyAttribute = proxyInst.getValue(_context, "policy");
				if (policyAttribute != null)
					policy = policyAttribute.asString();
	        	
                String query = "";
                String AND = " AND"; 
                
            	String typeWhat = "";            	
            	
            	String cadMaster = "";
            	String label = "";
            	
            	String templateID = "";
            	
        		String templateTitle = "";
        		String templateStencilIconURL = "";

            	List<String> cadName = new ArrayList<String>();
            	List<String> cadID = new ArrayList<String>();

        		// The team query runs under a pushed context; both the failure and the success
        		// paths close the command and pop the context before going on.
        		ContextUtil.pushContext(_context);
        		//get the team templates
            	MQLCommand mqlCmd = new MQLCommand();
        		mqlCmd.open(_context);
        		// Each dump row is type, name, revision and then the selected name, so field 3
        		// below is the project name.
        		String cmd = "temp query bus PnOProject * - where attribute[PnO Family]==StandardTeam select name  dump";
        		String result = null;
        		boolean commandExecutedSuccessfully = mqlCmd.executeCommand(_context,cmd);
                if(commandExecutedSuccessfully)
                {
                    // if successful get result from MQLCommand                	
            		result = mqlCmd.getResult().trim();
                } 
                else
                {
            		String subStr = mqlCmd.getError().trim(); 
                   	mqlCmd.close(_context);
                   	ContextUtil.popContext(_context);
                   	throw new MatrixException(subStr);
                }
                if(result.length()>0)
                {
                	String[] resultArr = result.split("\n");
                	System.out.println("res "+resultArr);
                	int pLength=resultArr.length;
                	int i=0;
                	// Example: projects P1 and P2 give " ( [ds6w:project]:(P1) OR
                	// [ds6w:project]:(P2) )".
                	String projectFilter=" ( ";
                	String[] rsltArrTemp;
                	while (i < pLength)
            		{
                		rsltArrTemp = resultArr[i].split(",");
                		if(rsltArrTemp.length >= 4)
                		{
                			projectFilter = projectFilter + "[ds6w:project]:(" + rsltArrTemp[3] + ")";
                			i++;
                			if ( i < pLength )
                			{
                				projectFilter = projectFilter + " OR ";
                			}
                		}
            		}
                	projectFilter = projectFilter + " )";
                	mqlCmd.close(_context);    
                	ContextUtil.popContext(_context);
                	
                    	CVSearch cvSearchHandler = new CVSearch(this._context);
                    	SearchQueryParam searchParams = new SearchQueryParam();
                    	searchParams.setLocale(_context.getLocale().toString());
                    	
            			String ctxTenant = _context.getTenant();
            			if(ctxTenant == null || ctxTenant.isEmpty())
                    	{
                			ctxTenant = "OnPremise";
                    	}
                    	searchParams.setTenant(ctxTenant);
                	
                    	List<String> setSource;
                    	setSource  = new ArrayList<String>();
                    	setSource.add("3dspace");
                    	searchParams.setSource(setSource);
                	
                    	searchParams.setLabel("Search query");
                    	List<String> selectPredicates = new ArrayList<String>();
                    	selectPredicates.add("ds6w:label");
                    	selectPredicates.add("ds6w:cadMaster");
                    	selectPredicates.add("ds6w:identifier");
                	
                    	searchParams.setSelectPredicate(selectPredicates);

                		String accessFilter = "";
                		// Matches published 3D parts of the modeler type with the proxy's policy
                		// in one of the standard team projects.
                		query = "flattenedtaxonomies:\"types/" + _type + "\"";
                		query += AND + " [ds6w:kind]:(3DPart)";
                		query += AND + " [ds6w:policy]:(" + policy + ")";
                		query += AND + " [ds6wg:ispublished]:true";  
                                        
                		query += AND + projectFilter;
                		searchParams.setQuery(query);
                    
                    	// Pages of up to 1000 hits; each page moves the start by the hits
                    	// received, and the loop ends when the summed results reach the match
                    	// count or a page is empty.
                    	searchParams.setNresults(1000);   // max of 1000 per request
                    	long apparentNResults = 0L;
                    	long nresultsRunningSum = 0;
                    	int offsetRunningSum = 0;
                    	JSONAnswer answer = null;
                		do {
                    		// When retrieving the next page from the result set we point to that with searchParams.setStart
                    		answer = cvSearchHandler.run(searchParams);
                    		
                    		apparentNResults = answer.infos.nmatches;
                    		nresultsRunningSum += answer.infos.nresults;
                    		offsetRunningSum += answer.results.size();
                    		searchParams.setStart(offsetRunningSum);	// number of objects already returned
                    		if(answer != null && answer.results != null && answer.results.size() > 0) {
                            		for (int j = 0; j < answer.results.size(); ++j) {
                                    	JSONHit hit = (JSONHit) answer.results.get(j);
                                    	// Reset for each hit so values from the previous hit do
                                    	// not carry over.
                                    	templateID = typeWhat = cadMaster = label = "";
                                    	
                                    	for(int k=0; k < hit.attributes.size(); k++){
                                    		JSONHit.HitAttribute attribute = (JSONHit.HitAttribute) hit.attributes.get(k);
                   
                                    		if("resourceid".equalsIgnoreCase(attribute.name)) {
                                    			templateID = (String)attribute.value.get(0);            			
                                    		}

                                    		if("ds6w:what/ds6w:type".equalsIgnoreCase(attribute.name)) {
                                    			typeWhat = (String)attribute.value.get(0);            			
                                    		}
                                    		if("ds6w:what/ds6w:cadMaster".equalsIgnoreCase(attribute.name)) {
                                    			cadMaster = (String)attribute.value.get(0);            			
                                    		}
                                    		if("ds6w:label".equalsIgnoreCase(attribute.name)) {
                                    			label = (String)attribute.value.get(0);            			
                                    		}

                                    	}
                                    	
                                    	// Keeps hits whose type equals _type exactly and whose CAD
                                    	// master is empty or 3DEXPERIENCE, in any case; cadID and
                                    	// cadName stay index-aligned.
                                    	if(typeWhat.equals(_type)) {
                                            if ( cadMaster == null || cadMaster.isEmpty() || cadMaster.equalsIgnoreCase("3DEXPERIENCE") )
                                            {
                                            	cadID.add(templateID); 
                                            	cadName.add(label);
                                            }
                                    	}
                                	}
                	    	}
                       
                		} while ((nresultsRunningSum < apparentNResults) && (answer.results.size() != 0));
                } 
                else
                {
                	// No team projects means no search, so the option lists start empty.
                	mqlCmd.close(_context);
                	ContextUtil.popContext(_context);
                }
                
            	//Get name based on the expression in order to select by default from autocomplete   
                
            	String templateName = "3DPartTemplate";

            	// Example: _type "VPMReference" reads expression
            	// "ENOUPSV63DPartTemplateID_VPMReference", then the generic one if that is empty.
            	String envVal = "ENOUPSV63DPartTemplateID" + "_" + _type;
            	name = getExpressionValue(_context, envVal);
            	//If expression is empty for VPMReference only than check for generic exp variable
            	if(name.isEmpty() && _type.equals(TYPE_VPMREFERENCE))
            	{
                	name = getExpressionValue(_context, "ENOUPSV63DPartTemplateID");
            	}
            	
            	// On a cloud tenant, import the OOTB 3D part template when none is set or its policy differs
            	if ( _context.isTenant() && !_context.getTenant().isEmpty() && !_context.getTenant().equalsIgnoreCase("OnPremise")
            			   && _type.equals(TYPE_VPMREFERENCE) ) {
            	VPMCreateModeler vpmCreateModeler   = new VPMCreateModeler();
        		vpmCreateModeler.set_context(_context);
        		vpmCreateModeler.set_httpSession(_httpSession);
        		vpmCreateModeler.set_type(_type);
        		 // Import happens when no template id is set, or when the set template's policy
        		 // differs from the proxy's and it is an OOTB template; a failed import keeps the
        		 // old id.
        		 boolean toImport  = false;
            	if ( name!=null && !name.isEmpty() ) {

            		mqlCmd.open(_context);
            		cmd = "print bus $1 select policy dump";
            		commandExecutedSuccessfully = mqlCmd.executeCommand(_context,cmd,name);
                    if(commandExecutedSuccessfully)
                    {
                        // if successful get result from MQLCommand                	
                		result = mqlCmd.getResult().trim();
                    	// Only the first comma-separated field of the dump is taken as the
                    	// template policy.
                    	String computedPolicyTemplate =  result.split(",")[0];
                        if ( policy != null && computedPolicyTemplate!=null && !policy.equals(computedPolicyTemplate)  && vpmCreateModeler.isOOTBTemplate(name) ) {                      
                        	toImport = true;  
                        
                        }
                    } 
                    mqlCmd.close(_context);
            	} else {
            		toImport = true;
            	}
            	if ( toImport ) {
            		try {
            		 name = vpmCreateModeler.importOOTB3DPartTemplate(policy);
            		} catch(Exception e ) {
            			e.printStackTrace();
            		}
            	}
            	}
            	// Add the expression's template to the authorized values when the search did not return it
            	String defaultName = name;
        		// The expression's template is looked up by id; if the lookup fails it is not
        		// preselected, and if it gives a label the id is added as an extra option.
        		if(!name.isEmpty() && !cadID.contains(name)) {
            		mqlCmd.open(_context);
            		cmd = "print bus $1 select attribute[PLMEntity.V_Name] dump";
            		commandExecutedSuccessfully = mqlCmd.executeCommand(_context,cmd,name);
                    if(!commandExecutedSuccessfully)
                    {
                    	defaultName = "";
                    }
                    result = commandExecutedSuccessfully ? mqlCmd.getResult().trim() : "";
                    mqlCmd.close(_context);
                    
                    if(result !=null && !result.isEmpty()) {
                    	String computedLabel =  result.split(",")[0];
                    	if ( computedLabel!=null ) {
                    		cadID.add(name);
                        	cadName.add(computedLabel);
                    	}
                    }
        		}

        		// The attribute name equals ATTRIBUTE_3DPART_TEMPLATE and also forms its resource
        		// key.
        		templateTitle = templateName;
            	String attributeName = templateTitle;

            	templateAttribute = new ENONewAttribute(attributeName);
                templateAttribute.setNls(EnoviaResourceBundle.getProperty(_context, "enoNewStringResources", _context.getLocale(), NLS_PREFIX_ATTRIBUTE + attributeName));

                List<String> templateDefaultValue = new ArrayList<String>();
                templateDefaultValue.add(defaultName);

                templateAttribute.setValue(templateDefaultValue);
                
            	HashMap<String, List<String>> visibleConfig = new HashMap<String, List<String>>();
            	List<String> visibilityValue = new ArrayList<String>();
            	// Shown only for the Template value "PartTemplate", the built-in component
            	// template added by add3DExperienceTemplate.
            	visibilityValue.add("PartTemplate");
            	visibleConfig.put(ATTRIBUTE_TEMPLATE, visibilityValue);
            	templateAttribute.setVisibility(visibleConfig);
                
                templateAttribute.setAuthorizedValues(cadID);
                templateAttribute.setAuthorizedValuesNls(cadName);
                
                templateAttribute.setPositionGroup(6);
                templateAttribute.setPositionUI(3);
                
                templateAttribute.setMandatory(true);
        	}
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (FederatedSearchException e) {
			e.printStackTrace();
		}

        return templateAttribute;
    }
    

    /**
     * Checks that the expression exists before reading it; a missing expression, empty output or
     * any error gives an empty string, otherwise the raw MQL output is returned.
     */
    private String getExpressionValue(Context ctx, String expressionName) {
		String value = "";
		try {
			String mqlResult = MqlUtil.mqlCommand(ctx, "list expr $1", expressionName);
			if (mqlResult == null || mqlResult.length() == 0)
				return value;

			mqlResult = MqlUtil.mqlCommand(ctx, "print expr $1 select value dump", expressionName);
			if (mqlResult != null && mqlResult.length() > 0) {
				value = mqlResult;
			}
		} catch (Exception e) {
		}

		return value;
	}
}
