/*
 * Builds 3D part references in the PLM dictionary from JSON attribute descriptions. create3DPart
 * resolves the target class and hands the second element of the JSON load array to setAttributes.
 * setAttributes runs the public, extension and internal attribute arrays through
 * setAttributesOnProxy, which turns each modified entry into a knowledge value with one of the
 * createKweVal overloads and stores it under its dictionary attribute definition. The collected
 * values then go to the 3D part factory together with the caller's own attribute table.
 * getComponentProxy separately creates an in-memory reference instance of a given or default type.
 * Numeric text is read in the context's locale before any unit conversion.
 */
package com.lanvebex.createcontent.modelers.create.ups;

import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.i3dx.lwc.LWCTemplateFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweEnumType;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.IPLMKweFactoryWithBLs;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.knowledge_itfs.PLMKweException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.product.itf.IPrd3DPartFactory;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import matrix.db.AttributeList;
import matrix.db.Context;
import matrix.util.MatrixException;

public class ComponentCreateModeler
 {
	private String _CADID = "0";

	/**
	 * Creates a reference instance through the knowledge factory with a new template factory,
	 * after first looking the type up in the knowledge dictionary; the looked-up type itself is
	 * not kept.
	 */
	public IKweInstance getComponentProxy(Context context, String strShortCategoryName) throws ENONewException {   
		IKweInstance theInstance = null;
		LWCTemplateFactory plmTemplateFacFct = new LWCTemplateFactory();
		IKweDictionary Dico = KweInterfacesServices.getKweDictionary();
		IPLMKweFactoryWithBLs theFactory = KweInterfacesServices.getPLMKweFactoryWithBLs(1);
		try {   
			// A null or empty category name falls back to the base type VPMReference.
			if (strShortCategoryName != null && strShortCategoryName.length() > 0) {
				Dico.findType(context, strShortCategoryName);
				theInstance = theFactory.createReference(context, plmTemplateFacFct, null, strShortCategoryName, null, null, null);

			} else {
				Dico.findType(context, "VPMReference");
				theInstance = theFactory.createReference(context, plmTemplateFacFct, null, "VPMReference", null, null, null);
			} 
		} catch (PLMKweException e) {    
			// Dictionary and factory failures reach the caller as ENONewException tagged
			// "MODELER".
			throw new ENONewException("MODELER", e);
		}

		return theInstance;
	}

	/**
	 * Creates the 3D part from the given category's class, the caller's attribute table and the
	 * attributes parsed from the second JSON element; any failure is printed and rethrown.
	 */
	public INavBusObject create3DPart(Context context, String strShortCategoryName, Hashtable<String,Object> iSettingInfos,	Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> iAttributeStruct, 
			JsonArray JsonLoadPart) throws Exception
	{


		INavBusObject product = null;
		System.out.println(">>>>>>>3. Create entities ");
		try {
			IPrd3DPartFactory fact_3_D_part = ProductBrowseProvider.get3DPartFactory();
			Hashtable<String, Object> requestedParameters = new Hashtable<String, Object>();
			if (iSettingInfos != null) {
				requestedParameters.putAll(iSettingInfos);
			}
			// Put after putAll, so this flag is true even if the caller's settings carried the
			// same key with another value.
			requestedParameters.put("DesactivationInitBL", true);

			IPLMDictionaryPublicFactory PublicFactFact= new IPLMDictionaryPublicFactory();
			IPLMDictionaryPublicItf	pubDico= PublicFactFact.getDictionary();
			IPLMDictionaryPublicClassItf classObject=pubDico.getClass(context, "VPMReference");
			// strShortCategoryName must be non-null here; an empty name keeps the VPMReference
			// class.
			if (strShortCategoryName.length()>0)
				classObject = pubDico.getClass(context, strShortCategoryName);

			ArrayList<IPLMDictionaryPublicInterfaceItf> interfaceitf= new ArrayList<IPLMDictionaryPublicInterfaceItf>();
			
			Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> shapeAttributes= new Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue>();
			// theInterfaces stays empty and is what the factory receives; interfaceitf is only
			// handed to setAttributes.
			ArrayList<IPLMDictionaryPublicInterfaceItf> theInterfaces = new ArrayList<IPLMDictionaryPublicInterfaceItf>();
			
			
			// Index 1 is the second element, so the array needs at least two entries or
			// JsonArray's list access throws IndexOutOfBoundsException.
			JsonObject loadPartObject = JsonLoadPart.getJsonObject(1);
			String shortCategoryName3DPart = loadPartObject.getString("type");
			JsonObject theAttrs = loadPartObject.getJsonObject("attributes");
			// Fills shapeAttributes from the JSON; the returned PLM_ExternalID is not used, and a
			// null AttributeList is passed.
			setAttributes(context, shortCategoryName3DPart, theAttrs, 0, interfaceitf, shapeAttributes,  null);
				
			
			// Both tables reach the factory: the caller's iAttributeStruct and the shapeAttributes
			// built from the JSON.
			product= fact_3_D_part.create3DPartFromType(context, classObject, theInterfaces, iAttributeStruct, shapeAttributes, null, null, requestedParameters);  //CREATION proprement dite
		
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

		return product;


	}

	/**
	 * Initialize the attributes.
	 * 
	 * @param loadPartObject A Json object containing the attributes to initialize in subarrays
	 * @param iAttributeStruct [in,out] A hashtable containing (attributes, value)
	 * @param iAttributeList  (list, value) 
	 * @return the value of the attribute PLM_ExternalID
	 */
	public static String setAttributes(Context ctx, String strShortCategoryName, JsonObject loadPartObject, int attributeListUsage, List<IPLMDictionaryPublicInterfaceItf> interfaces
			, Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> iAttributeStruct, AttributeList iAttributeList) throws Exception {    
		
		String strPLM_ExternalID = null;
		try {
			// A null or empty object returns null and leaves iAttributeStruct untouched.
			if (loadPartObject != null && loadPartObject.size() > 0) {

				JsonArray extensionAttributes = loadPartObject.getJsonArray("extensionAttributes"); // for the extension
				JsonArray publicAttributes = loadPartObject.getJsonArray("publicAttributes");  // for the base
				JsonArray internalAttributes = loadPartObject.getJsonArray("internalAttributes");
				IPLMDictionaryPublicFactory PublicFactFact= new IPLMDictionaryPublicFactory();
				IPLMDictionaryPublicItf	pubDico= PublicFactFact.getDictionary();
				IKweDictionary Dico = KweInterfacesServices.getKweDictionary();
				
				// The arrays are applied public, extension, internal; only the public array's
				// PLM_ExternalID is returned, so one appearing only in the other arrays is
				// ignored.
				strPLM_ExternalID=setAttributesOnProxy(ctx, strShortCategoryName, iAttributeStruct, iAttributeList, publicAttributes, pubDico, Dico);
				
				setAttributesOnProxy(ctx, strShortCategoryName, iAttributeStruct, iAttributeList, extensionAttributes, pubDico, Dico);
				setAttributesOnProxy(ctx, strShortCategoryName, iAttributeStruct, iAttributeList, internalAttributes, pubDico, Dico); 
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return strPLM_ExternalID;
	}

	private static String setAttributesOnProxy(Context ctx, String strShortCategoryName, Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> iAttributeStruct,
				AttributeList iAttributeList, JsonArray attributes, IPLMDictionaryPublicItf pubDico, IKweDictionary Dico) throws MatrixException, Exception {
		String strPLM_ExternalID=null;
		// A missing array arrives as null from getJsonArray and contributes nothing.
		if (attributes == null) {
			return null;
		}

		for (int index = 0; index < attributes.size(); index++) { 

		// Each element must be a JSON object, else getJsonObject throws ClassCastException.
		JsonObject attribute = attributes.getJsonObject(index);

			// Entries lacking either name or value are skipped entirely.
			if ( attribute.containsKey("name") && attribute.containsKey("value") )  { 
				
				boolean isModified = false;
				if ( attribute.containsKey("modified")) 
					isModified = attribute.getBoolean("modified");

				String attributeName = attribute.getString("name");				
				// Recorded whether or not the entry is modified; if several entries carry this
				// name, the last wins, and its value must be a JSON string.
				if (attributeName.equals("PLM_ExternalID"))
					strPLM_ExternalID = attribute.getString("value");

				// Only entries flagged modified become values; unflagged ones contribute at most
				// the external ID.
				if (isModified) {   //si l utilisateur l a modifie
				
					// The entry's "type" names the knowledge type that selects the conversion
					// below.
					IKweType attributeType = Dico.findType(ctx, attribute.getString("type"));					
					String attributeloc = strShortCategoryName;
					// "extension" redirects the lookup from the category class to another class or
					// interface name.
					if ( attribute.containsKey("extension"))			
						attributeloc = attribute.getString("extension");					
					IPLMDictionaryPublicAttributeItf attributeDef = null;
					// The name is tried as a class first, then as an interface; if neither yields
					// the attribute, the entry is skipped silently.
					IPLMDictionaryPublicClassItf classObject = pubDico.getClass(ctx, attributeloc);
					if (classObject != null) {
						attributeDef = classObject.getAttribute(ctx, attributeName);
					} else {
						IPLMDictionaryPublicInterfaceItf interfaceObject = pubDico.getInterface(ctx, attributeloc);
						if (interfaceObject != null) {
							attributeDef = interfaceObject.getAttribute(ctx, attributeName);
						}
					}
					if (attributeDef != null) {
						
						IKweValue attrVal = null;													
						// The JSON shape decides the overload: arrays become lists, booleans stay
						// booleans, and everything else must be a JSON string, since getString
						// throws ClassCastException otherwise.
						if (JsonValue.ValueType.ARRAY.equals(attribute.get("value").getValueType()))  {
							JsonArray attrvalArray = attribute.getJsonArray("value");							
							// With a null iAttributeStruct no value is built, so the method then
							// only reports the external ID.
							if (attrvalArray != null && iAttributeStruct != null)
								attrVal = createKweVal(ctx, attributeType, attributeDef, attrvalArray);   							
						}  else  {
							if ( attributeType.isaKindOf("Boolean")) {
								if (iAttributeStruct != null)
									attrVal = createKweVal(ctx, attributeType, attributeDef, attribute.getBoolean("value"));
							}
							else {
								if (iAttributeStruct != null)
									attrVal = createKweVal(ctx, attributeType, attributeDef, attribute.getString("value"));
							}						
						}   // fin des 2 cas (Single ou list)		
							
						// Null results, such as an enum label not in the type's list or an
						// unsupported type, are not stored; Hashtable would reject a null value
						// anyway.
						if (attrVal != null )
							iAttributeStruct.put(attributeDef, attrVal); 
					}
				}  //is Modified
			
			}  //end attribute.containsKey
		}   // end attributes

		return strPLM_ExternalID;
		
	}

	/**
	 * Converts text to a value of the given knowledge type; the first matching kind wins, any
	 * parse error is printed and yields null, and unmatched kinds yield null.
	 */
	public static IKweValue createKweVal(Context ctx, IKweType attributeType, String attributeval) throws Exception {
		IKweValue newval = null;
		try {
			IKweValueFactory valuefactory = KweInterfacesServices.getKweValueFactory();
			if (attributeType.isaKindOf("Magnitude"))  {
				newval = valuefactory.createDimension(ctx,  (IKweMagnitude )attributeType, Double.parseDouble(attributeval));				
			} else if (attributeType.isaKindOf("String")){
				newval = valuefactory.createString(ctx, attributeval);				
			} else if (attributeType.isaKindOf("Integer")){
				newval = valuefactory.createInteger(ctx, Integer.parseInt(attributeval));	
			}	else if (attributeType.isaKindOf("Real")){
				newval = valuefactory.createReal(ctx, Double.parseDouble(attributeval));				
			} else if (attributeType.isaKindOf("Date")){
				// Expects year/month/day, a literal @, hour:minute:second, a literal colon, then a
				// time zone.
				newval = valuefactory.createDate(ctx, new SimpleDateFormat("yyyy/MM/dd'@'HH:mm:ss':'z").parse(attributeval));				
			} else if (attributeType.isaKindOf("Enumere")){
				IKweEnumType attrEnum = (IKweEnumType)attributeType;
				List<String> elemEnum = attrEnum.getValues();
				// Enum values are stored as their 1-based position in text: with values [A, B, C],
				// "B" has index 1 and becomes "2".
				int pos = elemEnum.indexOf(attributeval);  
				if (pos>=0) {
					pos ++;	// 1-based position of the enum value
					newval = valuefactory.createString(ctx, Integer.toString(pos));
				}
				else
					newval = null;
			}				
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return newval;
	}

	/**
	 * Yields a Boolean value only for Boolean kinds, null otherwise; errors are printed and yield
	 * null.
	 */
	public static IKweValue createKweVal(Context ctx, IKweType attributeType, boolean attributeval) throws Exception {
		IKweValue newval = null;
		try {
			IKweValueFactory valuefactory = KweInterfacesServices.getKweValueFactory();			
			if (attributeType.isaKindOf("Boolean")){
				newval = valuefactory.createBoolean(ctx, attributeval);			
			}		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return newval;
	}

	/**
	 * Builds a knowledge List from the JSON array, converting each element with the overload for
	 * its kind.
	 */
	public static IKweValue createKweVal(Context ctx, IKweType attributeType, JsonArray attributeval) throws Exception {	
		IKweValue attrVal = null;
		try {			
			IKweType listType = KweInterfacesServices.getKweDictionary().findType(ctx,"List");
			attrVal = listType.createValue(ctx, null);
			IKweList listKweVal = (IKweList) attrVal.instanceValue();
			// Knowledge list positions start at 1, and the index moves only on insertion, so
			// skipped elements leave no gaps: for an Integer type, ["1", "x", "3"] gives items 1
			// and 3 at positions 1 and 2.
			int indexListArrAt = 1;		
			for (int i = 0; i < attributeval.size(); i++) {
				IKweValue listval = null;	
				if (attributeType.isaKindOf("Boolean"))	
					listval=createKweVal(ctx, attributeType, attributeval.getBoolean(i));				
				else
					listval=createKweVal(ctx, attributeType, attributeval.getString(i));
				
				if (listval != null) {
					listKweVal.InsertItem(indexListArrAt, listval);
					indexListArrAt += 1;
				}
			}  //end for es

		} catch (Exception ex) {
			// A failure is printed and swallowed; the list built so far, or null if the list was
			// never created, is returned.
			ex.printStackTrace();
		}
		return attrVal;
	}


	/**
	 * Converts text using the attribute definition as well as the type: reals are read in the
	 * context locale and may become dimensions, and errors are printed and rethrown, unlike the
	 * overloads above.
	 */
	protected static IKweValue createKweVal(Context ctx, IKweType attributeType, IPLMDictionaryPublicAttributeItf attributeInterface,
			String attributeval) throws Exception {
		IKweValue newval = null;
		Locale attributeLocale = ctx.getLocale();
		try {
			IKweValueFactory aFactory = KweInterfacesServices.getKweValueFactory();
			 if (attributeType.isaKindOf("String")){
				newval = aFactory.createString(ctx, attributeval);				
			} else if (attributeType.isaKindOf("Integer")){
				newval = aFactory.createInteger(ctx, Integer.parseInt(attributeval));	
			}	else if (attributeType.isaKindOf("Real")){
				// Attributes with a magnitude get a dimension of the attribute's own magnitude
				// type, with the number passed through its preferred unit.
				if (attributeInterface.hasMagnitude(ctx)) {
					String strMagnitude =attributeInterface.getDimension(ctx);
					newval = aFactory.createDimension(ctx, (IKweMagnitude)KweInterfacesServices.getKweDictionary().findType(ctx, strMagnitude), convertAttributeValueToMKS(ctx, attributeInterface, attributeLocale, attributeval));
					} else {
						// Without a magnitude the text is normalised by parseLocaleNumber first,
						// so a locale decimal comma still parses.
						newval = aFactory.createReal(ctx, Double.parseDouble(parseLocaleNumber(attributeLocale, attributeval)));
					}
			} else if (attributeType.isaKindOf("Date")){
				newval = aFactory.createDate(ctx, new SimpleDateFormat("yyyy/MM/dd'@'HH:mm:ss':'z").parse(attributeval));				
			} else if (attributeType.isaKindOf("Enumere")){
				IKweEnumType attrEnum = (IKweEnumType)attributeType;
				List<String> elemEnum = attrEnum.getValues(); 
				// Unlike the two-argument overload, the label itself is stored, not its position;
				// unknown labels yield null.
				if (elemEnum.contains(attributeval)){					
					newval = aFactory.createString(ctx, attributeval);
				}				
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return newval;
	}



	/**
	 * Yields a Boolean value only for Boolean kinds; errors are printed and yield null.
	 */
	protected static IKweValue createKweVal(Context ctx, IKweType attributeType, IPLMDictionaryPublicAttributeItf attributeInterface,
			 boolean attributeval) throws Exception {
		IKweValue newval = null;
		try {
			IKweValueFactory aFactory = KweInterfacesServices.getKweValueFactory();			
			if (attributeType.isaKindOf("Boolean")){
				newval = aFactory.createBoolean(ctx, attributeval);			
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return newval;
	}

	/**
	 * List variant of the definition-aware overloads; a throwing element aborts the whole list,
	 * because the exception is rethrown.
	 */
	protected static IKweValue createKweVal(Context ctx, IKweType attributeType, IPLMDictionaryPublicAttributeItf attributeInterface,
			JsonArray attributeval) throws Exception {
		IKweValue newval = null;
		try {			
			IKweType listType = KweInterfacesServices.getKweDictionary().findType(ctx,"List");
			newval = listType.createValue(ctx, null);
			IKweList newList = (IKweList) newval.instanceValue();
			int indexListArrAt = 1;		
			for (int i = 0; i < attributeval.size(); i++) {
				IKweValue eleval = null;	
				if (attributeType.isaKindOf("Boolean"))	
					eleval=createKweVal(ctx, attributeType, attributeInterface, attributeval.getBoolean(i));				
				else
					eleval=createKweVal(ctx, attributeType, attributeInterface, attributeval.getString(i));
				
				if (eleval != null) {
					newList.InsertItem(indexListArrAt, eleval);
					indexListArrAt += 1;
				}
			}  //end for es

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return newval;
	}

	/**
	 * With a non-empty preferred unit, the locale-parsed number is passed through that unit's
	 * convert; otherwise it is returned as parsed.
	 */
	private static Double convertAttributeValueToMKS(Context ctx, IPLMDictionaryPublicAttributeItf attrInterface, final Locale attributeLocale, String attributeval) throws Exception{
		Double convertedval =0.0;
		//use preferred unit
		if (attrInterface != null && !attrInterface.getPreferredUnit(ctx).equals("")){	
			convertedval = KweInterfacesServices.getKweDictionary().findUnit(ctx, attrInterface.getPreferredUnit(ctx)).convert(Double.parseDouble(parseLocaleNumber(attributeLocale, attributeval)));
		}
		else {
			convertedval =  Double.parseDouble(parseLocaleNumber(attributeLocale, attributeval));
		}
		return convertedval;
	}
	
	

	/**
	 * Returns the text rewritten as a plain Java number when the whole string parses in the
	 * locale, otherwise the text as given.
	 */
	private static String parseLocaleNumber(Locale attributeLocale, String stringval) {
		NumberFormat format = NumberFormat.getInstance(attributeLocale);
		DecimalFormatSymbols sfs = new DecimalFormatSymbols(attributeLocale);
		// In a locale grouping with a no-break space, ordinary typed spaces are removed first, so
		// "1 234,5" becomes "1234,5".
		if (sfs.getGroupingSeparator() == '\u00A0'){
			stringval = stringval.replace(" ", ""); 
		}

		try {
			ParsePosition position = new ParsePosition(0);
			Number number = format.parse(stringval, position);
			// A full parse is required: "1234,5" in a decimal-comma locale becomes "1234.5" for
			// Double.parseDouble, while "12abc" stops at index 2 and comes back unchanged.
			return position.getIndex() == stringval.length() ? number.toString() : stringval;
		} catch (Exception e) {
			e.printStackTrace();
			return stringval;
		}
	}


	
}
