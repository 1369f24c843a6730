/*
 * Customizes how new objects are created. It fixes the type list to one preset type, and it fills
 * in a default name and policy when the creation form is initialized. It also puts volatile
 * attributes on the proxy: a description postfix, plus bookmark entries taken from the
 * "domainAttributes" option. createNewObject later reads those same proxy attributes back by name.
 * It sets the policy's first revision, appends the postfix to the description, has the base
 * adapter create the object, and then adds the new object to each named bookmark vault.
 */
package com.lanvebex.createcontent.sample;

import com.lanvebex.createcontent.ENONewApplicationAdapter;
import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.models.ENONewAttribute;
import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.createcontent.models.ENONewOptions;
import com.lanvebex.createcontent.models.ENONewType;
import com.lanvebex.i3dx.kwe.I3DXBOProxy;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.matrixone.apps.common.WorkspaceVault;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonString;

import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.Policy;
import matrix.util.MatrixException;

public class ENONewAppDummyImpl extends ENONewApplicationAdapter
{

	// Restrict Type to "VMADocument" by default
	String OBJ_TYPE = "VMADocument";
	/**
	 * The pasted string only acts as a switch: null returns null, and any other value is ignored
	 * in favour of OBJ_TYPE. A failure in the base lookup is rethrown as GET_SUBTYPE.
	 */
	@Override
	public List<ENONewType> getListofTypes(String pastedTypeString) throws ENONewAppException
	{
		List<ENONewType> typeList = null;
		if(pastedTypeString != null)
		{
			try {
				typeList = super.getListofTypes(OBJ_TYPE);
			} catch (ENONewAppException e)
			{
				throw new ENONewAppException(ENONewAppException.ErrorCode.GET_SUBTYPE, null, null, null);
			}
		}

		return typeList;
	}
	
	/**
	 * Starts from the base adapter's proxy. It throws NULL_I3DXBOPROXY when the proxy is missing
	 * and NULL_CREATEPARAMETER when it holds no CreateParameters.
	 */
	@Override
	public ENONewBOProxy createProxyForUIinitialization(ENONewType ot, ENONewOptions options) throws ENONewAppException
	{
		ENONewBOProxy newBoProxy = super.createProxyForUIinitialization(ot, options);
		I3DXBOProxy iBoProxy = newBoProxy.getProxy();
		if( iBoProxy != null)
		{
			CreateParameters cParams = (CreateParameters) iBoProxy.get();
 
			// Add a default name. For  example ...
			String xName = cParams == null ? null : cParams.getName();
			// The suffix ranges from 0 to 10000, so names are not unique. For example, a random
			// value of 0.42317 becomes 4231.7, which rounds to "DefaultName 4232".
			if (cParams != null && (xName == null || xName.isEmpty()))
				cParams.setName("DefaultName "+ Math.round(Math.random() * 10000.0d));
			
			 if(cParams != null)
			 {
				String cParamsPolicy = cParams.getPolicy();
				boolean emptyPolicy = (cParamsPolicy == null || cParamsPolicy.isEmpty());

				// A policy is supplied only when none is set and the type is exactly "Decision".
				// Other types keep an empty policy, and createNewObject then skips the revision
				// step.
				if(emptyPolicy) 
				{		
	                String cParamsType = cParams.getType();
					if(cParamsType != null) {
	                        if (cParamsType.equals("Decision")) {
					        // default policy set to Decision
							cParams.setPolicy("Decision");
						}
					}
				}
				// Adding a volatile attribute to the types panel. It is just a string that will be added at the end of the description of the new BO !
				List<ENONewAttribute> volatileAttributesList = newBoProxy.getVolatileAttributesList();
				// The base proxy may return no list, so a new one is made and stored back on the
				// proxy below.
				if(volatileAttributesList == null)
					volatileAttributesList = new ArrayList<>();

				ENONewAttribute volatileAttr = new ENONewAttribute("DescriptionPostfix");
				volatileAttr.setNls("Description postfix");
				volatileAttr.setValue(Arrays.asList("postfixValue"));

				//add volatileAttr to volatile attr list
				volatileAttributesList.add(volatileAttr);
				newBoProxy.setVolatileAttributesList(volatileAttributesList);
				
				// The cast expects a JsonArray. Bookmark attributes are appended to the same list
				// after it has been set on the proxy.
				JsonArray domainAttrs = (JsonArray) options.getParamValue("domainAttributes");
				setDomainAttributes(volatileAttributesList, domainAttrs);
				
			}
			else
				throw ( new ENONewAppException(ENONewAppException.ErrorCode.NULL_CREATEPARAMETER, null, null, null));
		}
		else
			throw ( new ENONewAppException(ENONewAppException.ErrorCode.NULL_I3DXBOPROXY, null, null, null));
		
		return newBoProxy;
	}
	
	
	/**
	 * Each entry named "DummyBookmark" adds its own attribute, so duplicate entries give several
	 * bookmark attributes. getString throws if an entry has no "name", and the JsonString cast
	 * fails on elements that are not strings. If the attribute cannot be constructed, the error is
	 * printed and that entry is skipped.
	 */
	private void setDomainAttributes(List<ENONewAttribute> volatileAttributesList, JsonArray domainAttrs)
	{
		if(domainAttrs != null && !domainAttrs.isEmpty())
		{
			for(int index=0; index<domainAttrs.size(); index++)
			{
				JsonObject domainAttr = domainAttrs.getJsonObject(index);
				if(domainAttr.getString("name").equals("DummyBookmark"))
				{
					ArrayList<String> bookMarkVal = new ArrayList<String>();
					JsonArray value = domainAttr.getJsonArray("value");
					if(value != null)
					{
						value.forEach(bookmark ->
						{
							bookMarkVal.add(((JsonString) bookmark).getString());
						});
					}
					
					ENONewAttribute attr = null;
					try {
						attr = new ENONewAttribute("DummyBookmark");
					
					attr.setNls("Bookmark");
					attr.setType("DummyBookmark");
					attr.setValue(bookMarkVal);
					
					volatileAttributesList.add(attr);
					} catch (ENONewAppException e) {
						e.printStackTrace();
					}	
				}
			}
		}
	}

	@Override
	public INavBusObject createNewObject(ENONewType type, ENONewBOProxy boProxy,ENONewOptions options) throws ENONewAppException 
	{
		I3DXBOProxy iBoProxy = boProxy.getProxy();
		if(iBoProxy != null)
		{
			CreateParameters parameters = (CreateParameters) iBoProxy.get();
			if(parameters != null)
			{
				final String policy = parameters.getPolicy();
				// Revision 0,0 of the policy is used as the first revision. If getRevisionString
				// fails, revision stays empty and only a message is printed.
				if(policy != null && !policy.isEmpty())
				{
	                // Set the first revision of the policy
					Policy pol = new Policy(policy);
					String revision = "";
					try {
						revision = pol.getRevisionString(newContext.getContext(), 0, 0);
					} catch (MatrixException e) {
						e.printStackTrace();
					}
					
				    if (!revision.isEmpty()) { parameters.setRevision(revision);
				    }
				    else { System.out.println("ENONew : Revison value is empty"); }
				    
				}
				
				List<ENONewAttribute> volatileAttributesList = boProxy.getVolatileAttributesList();
				 if(volatileAttributesList != null && volatileAttributesList.size() >0)
				 {
					// Each "DescriptionPostfix" attribute appends a space and its first value. For
					// example, "Plan" with "postfixValue" becomes "Plan postfixValue", and a null
					// description becomes " postfixValue". An empty value list makes get(0) throw.
					volatileAttributesList.forEach(attr ->{
						String attrName = attr.getName();
						if(attrName != null && attrName.equals("DescriptionPostfix")){
							List<String> postfix = attr.getValue();
							if(volatileAttributesList != null) {
								String desc = parameters.getDescription();
								if(desc == null) desc = "";
								// Append the volatile attribute value to the description
								desc = desc +" "+ postfix.get(0);
								parameters.setDescription(desc);
							}
						}
					});
				}
					
				
				// All edits to parameters must come before this call, since the base adapter
				// creates the object from them.
				INavBusObject myNewVMAObj = super.createNewObject(type, boProxy, options);// this call creates the object
				// The created object must be IOxIdentifiable, because its physical id is what the
				// vaults receive.
				String masterObjPhysicalId = ((IOxIdentifiable)myNewVMAObj).getOxid().getPhysicalid();
				if (volatileAttributesList != null)
					addBookmarkToNewObject(newContext.getContext(),  masterObjPhysicalId, boProxy.getVolatileAttributesList());
				return myNewVMAObj;
			}
			else
				throw ( new ENONewAppException(ENONewAppException.ErrorCode.NULL_CREATEPARAMETER, null, null, null));
		}
		else
			throw ( new ENONewAppException(ENONewAppException.ErrorCode.NULL_I3DXBOPROXY, null, null, null));
	}
	
	/**
	 * Each non-empty bookmark name is used to build a WorkspaceVault, and the object id is added
	 * to it. A failure on one name is printed and the loop moves on to the remaining names.
	 */
	private void addBookmarkToNewObject(Context ctx, String newObjectPhysicalId, List<ENONewAttribute> attrList)
	{
		attrList.forEach(attr ->
		{
			String attrName = attr.getName();
			if(attrName!=null && attrName.equals("DummyBookmark"))
			{
				List<String> list = attr.getValue();
				if(list != null && list.size() >0)
				{
					for(int i =0; i<list.size(); i++)
					{
						String bookMarkName = list.get(i);
						if(bookMarkName != null && !bookMarkName.isEmpty())
						{
							try {
								String[] objIds = new String[] { newObjectPhysicalId};
								WorkspaceVault workSpaceVault = new WorkspaceVault(bookMarkName);
								workSpaceVault.addItems(ctx, objIds, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				
			}
		});
	}
}
