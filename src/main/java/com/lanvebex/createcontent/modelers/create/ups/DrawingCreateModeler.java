/*
 * Creates drawing representations. getDrawingProxy builds an in-memory representation instance of
 * a given type or of Drawing. createDrawing creates the stored representation through the
 * representation factory from the resolved class, a copy of the caller's attribute table and the
 * caller's settings, with the initialisation flag forced on.
 */
package com.lanvebex.createcontent.modelers.create.ups;

import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.i3dx.lwc.LWCTemplateFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IPLMKweFactoryWithBLs;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.knowledge_itfs.PLMKweException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.product.itf.IPrdRepresentationFactory;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;

import java.util.Hashtable;

import matrix.db.Context;

public class DrawingCreateModeler
{
	private String _CADID = "0";

	/**
	 * Looks the type up in the knowledge dictionary, then creates a representation instance; a
	 * null or empty name falls back to Drawing, and PLMKweException becomes ENONewException tagged
	 * "MODELER".
	 */
	public IKweInstance getDrawingProxy(Context context, String strShortCategoryName) throws ENONewException 
	{   
		IKweInstance theInstance = null;
		LWCTemplateFactory plmTemplateFacFct = new LWCTemplateFactory();
		IKweDictionary Dico=KweInterfacesServices.getKweDictionary();
		IPLMKweFactoryWithBLs theFactory = KweInterfacesServices.getPLMKweFactoryWithBLs(1);
		try 
		{   
			if (strShortCategoryName != null && strShortCategoryName.length() > 0)
			{
				Dico.findType(context, strShortCategoryName);
				theInstance = theFactory.createRepresentation(context, plmTemplateFacFct, null, strShortCategoryName, null, null, null);

			} 
			else 
			{
				Dico.findType(context, "Drawing");
				theInstance = theFactory.createRepresentation(context, plmTemplateFacFct, null, "Drawing", null, null, null);
			} 
		} 
		catch (PLMKweException e) 
		{    
			throw new ENONewException("MODELER", e);
		}

		return theInstance;
	}

	public INavBusObject createDrawing(Context context, String strShortCategoryName, Hashtable<String,Object> iSettingInfos, Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> iAttributeStruct) throws Exception
	{


		INavBusObject product = null;
		System.out.println(">>>>>>>3. Create entities ");
		try 
		{
			IPrdRepresentationFactory CADrepresF = ProductBrowseProvider.getRepresentationFactory();
			Hashtable<String, Object> requestedParameters = new Hashtable<String, Object>();
			if (iSettingInfos != null) 
			{
				requestedParameters.putAll(iSettingInfos);
			}
			// Put after putAll, so this flag is true even if the caller's settings carried the
			// same key.
			requestedParameters.put("DesactivationInitBL", true);

			IPLMDictionaryPublicFactory PublicFactFact= new IPLMDictionaryPublicFactory();
			IPLMDictionaryPublicItf	pubDico= PublicFactFact.getDictionary();
			IPLMDictionaryPublicClassItf classObject=pubDico.getClass(context, "Drawing");
			// strShortCategoryName must be non-null here; an empty name keeps the Drawing class.
			if (strShortCategoryName.length()>0)
			{
				classObject = pubDico.getClass(context, strShortCategoryName);
			}

			Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> attributeValues= new Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue>();
			// iAttributeStruct must be non-null, since Hashtable.putAll throws
			// NullPointerException on null; the factory receives a copy rather than the caller's
			// table.
			attributeValues.putAll(iAttributeStruct);
			// No parent and no interfaces are passed; any failure is printed and rethrown.
			product = CADrepresF.createProductRepresentationFromType(context, null, classObject, null, attributeValues, requestedParameters);
		
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			throw ex;
		}

		return product;






	}


}
