/*
 * Creates Terminology and Term objects for a create-content flow and hands them back as navigation
 * objects. createProxyForUIinitialization fills a default name and policy into the create
 * parameters. createNewObject reads the Title attribute, calls Terminology.create and wraps the
 * returned physical id in a navigation object. insertNewObject calls createBrowsingNode, which
 * runs Term.create under the first "parentPIDs" entry. It commits, then in a second transaction
 * collects the parent's relationships that lead to the new node. Every method works on the context
 * held by the inherited newContext, and each maps platform failures to an ENONewAppException with
 * localized title, message and advice through ENOBSDServices_errorMapping.
 */
package com.lanvebex.createcontent;

import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.createcontent.models.ENONewOptions;
import com.lanvebex.createcontent.models.ENONewType;
import com.lanvebex.enovia.xapps.dsbsd.V1.implementations.model.Term;
import com.lanvebex.enovia.xapps.dsbsd.V1.implementations.model.Terminology;
import com.lanvebex.enovia.xapps.dsbsd.V1.implementations.util.BSDException;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.util.ENOBSDServices_errorMapping;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.Relationship;
import matrix.db.RelationshipList;
import matrix.util.MatrixException;

public class ENONewBrowsingElementImpl extends ENONewApplicationAdapter {
	private final Logger _log = Logger.getLogger(ENONewBrowsingElementImpl.class.getName());
	
	/**
	 * Evaluated once at class load: true only when the ADL_ODT_IN environment variable exists and
	 * is non-empty. When true, createNewObject sets the CHECK_BS_LIMIT RPE value to "false" around
	 * the Terminology creation.
	 */
	protected static final boolean bIsInODT = System.getenv("ADL_ODT_IN") != null && System.getenv("ADL_ODT_IN").length() > 0;
	
	public static final String TYPENAME_BS = "Terminology";
	/**
	 * Compared case-insensitively with the requested type name, so "term" or "TERM" also selects
	 * the Term policy.
	 */
	public static final String TYPENAME_BN = "Term";
	
	/**
	 * Resource bundle that supplies every localized message and default name built by this class.
	 */
	private static final String NLSRef = "ENOTerminologyServices";
	
	@Override
	public ENONewBOProxy createProxyForUIinitialization(ENONewType paramType, ENONewOptions paramOptions) throws ENONewAppException {
		_log.entering(this.getClass().getName(), "createProxyForUIinitialization");
		
		Context context = this.newContext.getContext();
		
	    // The parent builds the proxy. A null proxy raises NULL_I3DXBOPROXY and null create
	    // parameters raise NULL_CREATEPARAMETER, so callers always get either filled parameters or
	    // an exception.
	    ENONewBOProxy paramENONewBOProxy = super.createProxyForUIinitialization(paramType, paramOptions);
	    if (paramENONewBOProxy != null) {
	      CreateParameters localCreateParameters = paramENONewBOProxy.getCreateParameters();
	      if (localCreateParameters != null) {

	        String strName = localCreateParameters.getName();
	        // Only a null or empty name is replaced. A name the caller already set is kept.
	        if ((strName == null) || (strName.isEmpty()))
	          localCreateParameters.setName(EnoviaResourceBundle.getProperty(context, NLSRef, context.getLocale(), "New.NameComputation"));
	        String strPolicy = localCreateParameters.getPolicy();

	        if ((strPolicy == null) || (strPolicy.isEmpty())) {
	          // Symbolic policy names are resolved to real schema names by getSchemaProperty. Any
	          // type other than Term falls back to the Terminology policy.
	          String strPolicyName = "policy_Terminology";
	          if(paramType.getType().equalsIgnoreCase(TYPENAME_BN))
		          strPolicyName = "policy_Term";
	          localCreateParameters.setPolicy(PropertyUtil.getSchemaProperty(context, strPolicyName));
	        }

	        return paramENONewBOProxy;
	      }
	      throw new ENONewAppException(ENONewAppException.ErrorCode.NULL_CREATEPARAMETER, null, null, null);
	    }
	    throw new ENONewAppException(ENONewAppException.ErrorCode.NULL_I3DXBOPROXY, null, null, null);
	}

	//BROWSING STRUCTURE
	public INavBusObject createNewObject(ENONewType paramType, ENONewBOProxy paramENONewBOProxy, ENONewOptions paramOptions)
			  throws ENONewAppException {
	    _log.entering(this.getClass().getName(), "createNewObject");
	    INavBusObject newNavBusObj = null;
	    Context context = this.newContext.getContext();
	    String attValue = "";

	    try {

	    	// The RPE value must be set before Terminology.create runs. It is removed in the
	    	// finally block so it does not outlive this call, even when creation throws.
	    	if(bIsInODT)
	    		PropertyUtil.setRPEValue(context, "CHECK_BS_LIMIT", "false", true);
	    	
	    	CreateParameters localCreateParameters = paramENONewBOProxy.getCreateParameters();
			      
			AttributeList attList = localCreateParameters.getAttributeList();
			// If several attributes are named Title, the last one wins. With none, attValue stays
			// "" and the title check below rejects the request.
			for(int j=0; j<attList.size(); j++) {
			  if(((Attribute)attList.get(j)).getName().equalsIgnoreCase("Title")) {
			    attValue =  ((Attribute)attList.get(j)).getValue();
			  }
			}
			  
			// A whitespace-only title such as "  " trims to length 0 and is refused before any
			// object is created.
			if(attValue.trim().length() == 0) {
			  String lTitle = EnoviaResourceBundle.getProperty(context, NLSRef, context.getLocale(), "New.CreateBSError");
			  String lSubTitle = EnoviaResourceBundle.getProperty(context, NLSRef, context.getLocale(), "New.InvalidTitle");
			  throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_CREATE, lTitle, lSubTitle, null);
			}
			
			String strDescription = localCreateParameters.getDescription();
			
			Map<String, String> mapParam = new HashMap<String, String>();
			mapParam.put("Title", attValue);
			mapParam.put("description", strDescription);
			// The returned id is treated as a physical id, because the next step converts it to an
			// Oxid with getOxidFromPid.
			String nodeID = Terminology.create(context, mapParam);
		      
			IOxidService oxidService = IdentificationServicesProvider.getOxidService();
			Oxid oxid = oxidService.getOxidFromPid(context, nodeID);
			newNavBusObj = NavigationServicesProvider.getNavBusProvider().createNavBusObject(context, oxid);
			
	    } 
	    catch (MatrixException localException) {
	    	_log.severe(localException.getMessage());
	    	String lTitle = EnoviaResourceBundle.getProperty(context, NLSRef, context.getLocale(), "New.CreateBSError");
	    	// The title is passed so uniqueness messages can replace {attValue} with it, e.g.
	    	// "Parts" in "'{attValue}' already exists".
	    	String lSubTitle = ENOBSDServices_errorMapping.getErrorMessage(context, "NewElement",localException, attValue).get("error");
	    	String lAdvice = ENOBSDServices_errorMapping.getErrorMessage(context, "NewElement",localException, attValue).get("advice");
	    	throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_CREATE, lTitle, lSubTitle, lAdvice);
	    }
	    catch (CommonWebException localException) {
	    	String lTitle = EnoviaResourceBundle.getProperty(context, NLSRef, context.getLocale(), "New.CreateBSError");
	    	// A lookup failure after a successful creation gets a fixed subtitle, and the raw
	    	// exception text becomes the advice.
	    	throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_CREATE, lTitle, "Failed to retrieve navigation object", localException.getMessage());
	    }
	    finally {
	    	if(bIsInODT)
	    		PropertyUtil.unsetRPEValue(context, "CHECK_BS_LIMIT", true);
	    }

	    return newNavBusObj;
	}

	
	//BROWSING Node
	public List<INavBusConnection> insertNewObject(ENONewType paramType, ENONewBOProxy paramENONewBOProxy, ENONewOptions paramOptions)
	    throws ENONewAppException {
		
	    List<INavBusConnection> lstRelConn = new ArrayList<INavBusConnection>();
	    Context context = this.newContext.getContext();  
	    
	    try {
		      // A transaction is opened only when none is active. The commit below then ends
		      // whichever transaction is current.
		      if (!context.isTransactionActive()) {
		        context.start(true);
		      }

		      String nodeID = createBrowsingNode(paramType, paramENONewBOProxy, paramOptions);

		      // Committing here makes the new Term and its link durable before a fresh transaction
		      // reads the parent's relationships.
		      context.commit();
		      // Get the relationships in a new transaction
		      context.start(true);
		      
		      //Get parent
		      List<String> parentPIDs = (List<String>) paramOptions.getParamValue("parentPIDs");
		  	  // Reads the same first entry that createBrowsingNode used as the parent. An empty
		  	  // list was already rejected there.
		  	  BusinessObject parent = BusinessObject.open(context, parentPIDs.get(0));
		  	  RelationshipList rListFrom = parent.getAllRelationship(context);
		  	  for(int i=0; i<rListFrom.size(); i++) {
		  		  Relationship rel = (Relationship)rListFrom.get(i);
		  		  // Keeps each parent relationship whose to-side physical id equals the new node
		  		  // id, ignoring case. Several matches yield several connections.
		  		  if(rel.getTo().getPhysicalId(context).equalsIgnoreCase(nodeID)) {
		  			  lstRelConn.add(NavigationServicesProvider.getNavBusProvider().createNavBusConnection(context, rel));
		  		  }
		  	  }

		      context.commit();
	    } 
	    catch (com.lanvebex.platform.model.CommonWebException | MatrixException localException) {
	      _log.severe(localException.getMessage());
	      String lTitle = EnoviaResourceBundle.getProperty(context, NLSRef, context.getLocale(), "New.CreateBNError");
		  // This overload passes "" as the title, so an {attValue} placeholder becomes empty in
		  // the resulting message.
		  String lSubTitle = ENOBSDServices_errorMapping.getErrorMessage(context, "NewElement",localException ).get("error");
		  String lAdvice = ENOBSDServices_errorMapping.getErrorMessage(context, "NewElement",localException ).get("advice");
		  throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_CREATE, lTitle, lSubTitle, lAdvice);
	    }
	    finally {
	      // Aborts any transaction left open by a failure between start and commit. Abort errors
	      // are swallowed so the exception already in flight is the one the caller sees.
	      try {
	        if (context.isTransactionActive())
	          context.abort();
	      } catch (MatrixException e) {
	      }
	    }

	    return lstRelConn;
	  }

	/**
	 * Validates the title and parent, then creates the Term under the first parent id and returns
	 * its id. Its exceptions propagate to insertNewObject, whose finally block aborts the open
	 * transaction.
	 */
	private String createBrowsingNode(ENONewType paramType, ENONewBOProxy paramENONewBOProxy,
			ENONewOptions paramOptions) throws ENONewAppException {
		_log.entering(this.getClass().getName(), "createBrowsingNode");
		Context context = this.newContext.getContext();  
		String attValue = "";
		String nodeID = "";
		try{

			 	// Logs the options and every attribute name and value at info level.
			 	_log.info("paramOptions : "+paramOptions.toString());

			  	CreateParameters localCreateParameters = paramENONewBOProxy.getCreateParameters();
			  	AttributeList attList = localCreateParameters.getAttributeList();
				for(int j=0; j<attList.size(); j++) {
					_log.info("----- attribute name :"+((Attribute) attList.get(j)).getName()+", attribute value : "+((Attribute) attList.get(j)).getValue());
					if (((Attribute) attList.get(j)).getName().equalsIgnoreCase("Title"))
						attValue = ((Attribute) attList.get(j)).getValue();
				}

				if(attValue.trim().length()==0){
					String lTitle = EnoviaResourceBundle.getProperty(context, NLSRef, context.getLocale(), "New.CreateBNError");
					String lSubTitle = EnoviaResourceBundle.getProperty(context, NLSRef, context.getLocale(), "New.InvalidTitle");
					throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_CREATE, lTitle, lSubTitle, null);
				}
			  	        
			 String strDescription = localCreateParameters.getDescription();
			 
		     Map<String, String> mapParam = new HashMap<String, String>();
			 mapParam.put("Title", attValue);
			 mapParam.put("description", strDescription);
			 
			 //Get parent id; parent technical key is retrieved from paramOptions;
			 List<String> parentOptions = (List<String>) paramOptions.getParamValue("parentPIDs");

			 // An empty "parentPIDs" list is reported with the localized BNMissingParent message
			 // instead of failing on get(0).
			 if (parentOptions.isEmpty()){
				_log.severe("Missing parent ID, Term/Browsing node cannot be created"); 
				String lTitle = EnoviaResourceBundle.getProperty(context, NLSRef, context.getLocale(), "New.CreateBNError");
				String lSubTitle = EnoviaResourceBundle.getProperty(context, NLSRef, context.getLocale(), "New.BNMissingParent");
				throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_CREATE, lTitle, lSubTitle, null);
			 }

			 String parentNodeId = parentOptions.get(0);

			 _log.info("----title of the object to create : "+attValue+", descr: "+strDescription+", parent ID: "+parentNodeId);

			 // Term.create receives the title and description map plus the parent id, and its
			 // result becomes the method's return value.
			 nodeID = Term.create(context, mapParam, parentNodeId);	  

		}
	    catch (MatrixException | BSDException localException) { 
		    	// Both MatrixException and BSDException are mapped with the title, so uniqueness
		    	// messages can name the rejected title.
		    	String lTitle = EnoviaResourceBundle.getProperty(context, NLSRef, context.getLocale(), "New.CreateBNError");
		    	String lSubTitle = ENOBSDServices_errorMapping.getErrorMessage(context, "NewElement",localException, attValue).get("error");
		    	String lAdvice = ENOBSDServices_errorMapping.getErrorMessage(context, "NewElement",localException, attValue).get("advice");
		    	throw new ENONewAppException(ENONewAppException.ErrorCode.LEADING_APP_CREATE, lTitle, lSubTitle, lAdvice);
	    }
		
		return nodeID;
	}

}
