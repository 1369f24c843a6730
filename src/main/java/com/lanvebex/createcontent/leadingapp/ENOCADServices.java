/*
 * Exposes two authenticated POST endpoints that read a JSON payload whose "data" array lists the
 * items to process. One turns object ids into the distinct CAD origin labels and usage values
 * found on those objects. The other stores a template id for each type in a database expression
 * named after the type. Storing goes through setExpressionValue, which asks getExpressionValue
 * whether the expression exists, picks add or modify, and then reads the stored value back. Both
 * endpoints return a JSON string with their output under a "result" key.
 */
package com.lanvebex.createcontent.leadingapp;

import com.lanvebex.platform.restServices.RestService;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Encoded;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

@Encoded
@Path("/op")
public class ENOCADServices extends RestService {
	
	
	@POST
	@Path("/getCADOriginsTypes")
	@Consumes({"application/json", "application/ds-json"})
	@Produces({"application/json", "application/ds-json"})

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String getCADOriginsTypes(@Context HttpServletRequest request, @Context HttpServletResponse response, String payload) throws Exception{

		matrix.db.Context context = null;
		try
		{
			context = getAuthenticatedContext(request, true);
		}
		catch(Exception e)
		{
			// Any failure to authenticate becomes a 401, so the payload is never parsed for such
			// callers.
			throw new WebApplicationException(Response.status(401).entity("Unauthorised Access").build());
		}
		
		JSONObject inputObj = new JSONObject(payload);
		HashSet<String> cadOriginsTypesSet = new HashSet<String>();
		HashSet<String> v_usageSet = new HashSet<String>();
		
		// Without "data" the lookup is skipped and the reply is
		// {"result":{"cadOrigintypes":[],"V_usages":[]}}.
		if (inputObj != null && inputObj.contains("data")) {
			JSONArray data = (JSONArray) inputObj.get("data");

			List<String> objectIdList = new ArrayList<String>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject dataObj = (JSONObject) data.getJSONObject(i);

				// Entries without "objectId" are skipped without error.
				if (dataObj != null && dataObj.contains("objectId")) {
					objectIdList.add(dataObj.getString("objectId"));
				}
			}

			StringList objSelect = new StringList();
			StringList objectIds = objSelect;
			objectIds.addAll(objectIdList);

			String[] strObjectIds = objectIdList.toArray(new String[objectIdList.size()]);

			objSelect = new StringList();
			objSelect.add(DomainObject.SELECT_TYPE);
			objSelect.add("attribute[XCADExtension.V_CADOrigin]");
			objSelect.add("attribute[PLMEntity.V_usage]");
			objSelect.add("attribute[XCADRepExtension.V_CADFileOrigin]");
			// The physical id lets each row be reopened as a DomainObject for the isKindOf checks
			// below.
			objSelect.add("physicalid");
			objSelect.add(DomainObject.SELECT_TYPE);

			// getInfo returns one map per id, keyed by the select strings above.
			MapList mlist = DomainObject.getInfo(context, strObjectIds, objSelect);
			for (Iterator itr = mlist.iterator(); itr.hasNext();) {
				Map obj = (Map) itr.next();
				DomainObject domObj = DomainObject.newInstance(context, obj.get("physicalid").toString());	
				String type = "";
				String cadOrigins = "";
				String v_usage = obj.get("attribute[PLMEntity.V_usage]").toString();
				// Part references are labelled from V_CADOrigin, compared without case, so
				// "solidworks" becomes "SOLIDWORKS". Any unlisted value, including an empty one,
				// falls through to "V6".
				if (domObj.isKindOf(context, "VPMReference")) {
					if (obj.get("attribute[XCADExtension.V_CADOrigin]").toString().equalsIgnoreCase("CATIAV5")) {
						type = "V5";
					} else if (obj.get("attribute[XCADExtension.V_CADOrigin]").toString().equalsIgnoreCase("SOLIDWORKS")) {
						type = "SOLIDWORKS";
					}else if (obj.get("attribute[XCADExtension.V_CADOrigin]").toString().equalsIgnoreCase("INVENTOR")) {
						type = "INVENTOR";
					}else if (obj.get("attribute[XCADExtension.V_CADOrigin]").toString().equalsIgnoreCase("AUTOCAD")) {
						type = "AUTOCAD";
					}else if (obj.get("attribute[XCADExtension.V_CADOrigin]").toString().equalsIgnoreCase("SOLIDEDGE")) {
						type = "SOLIDEDGE";
					}else if (obj.get("attribute[XCADExtension.V_CADOrigin]").toString().equalsIgnoreCase("CREO")) {
						type = "CREO";
					}else if (obj.get("attribute[XCADExtension.V_CADOrigin]").toString().equalsIgnoreCase("NX")) {
						type = "NX";
					}else {
						type = "V6";
					}
				} else if (domObj.isKindOf(context, "Drawing")) {
					if (obj.get("attribute[XCADRepExtension.V_CADFileOrigin]").toString().equalsIgnoreCase("CATIAV5")) {
						type = "V5";
					} else if (obj.get("attribute[XCADRepExtension.V_CADFileOrigin]").toString().equalsIgnoreCase("CREO")) {
						type = "CREO";
					}else if (obj.get("attribute[XCADRepExtension.V_CADFileOrigin]").toString().equalsIgnoreCase("NX")) {
						type = "NX";
					}else {
						type = "V6";
					}
				}
				// Empty labels are dropped, and the sets remove duplicates, so three CATIAV5 parts
				// give a single "V5".
				if(type != null && !type.equals("")) {
					cadOriginsTypesSet.add(type);
				}
				
				if(v_usage != null && !v_usage.equals("")) {
					v_usageSet.add(v_usage);
				}
				
			}
		}
		
		// Array order follows HashSet iteration, not input order.
		JSONArray cadOriginsTypes = new JSONArray();
		JSONArray usages = new JSONArray();
		Iterator i = cadOriginsTypesSet.iterator();
		while(i.hasNext()) {
			String ct = (String) i.next();
			cadOriginsTypes.put(ct);
		}
		i = v_usageSet.iterator();
		while(i.hasNext()) {
			String ct = (String) i.next();
			usages.put(ct);
		}
		JSONObject resultObj = new JSONObject();
		JSONObject dataObj = new JSONObject();
		dataObj.put("cadOrigintypes", cadOriginsTypes);
		dataObj.put("V_usages", usages);
		resultObj.put("result", dataObj);

		return resultObj.toString();
	}
	
	@POST
	@Path("/set3DPartTemplateExpression")
	@Consumes({"application/json", "application/ds-json"})
	@Produces({"application/json", "application/ds-json"})

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String set3DPartTemplateExpression(@Context HttpServletRequest request, @Context HttpServletResponse response, String payload) throws Exception{

		matrix.db.Context context = null;
		try
		{
			context = authenticate(request);
		}
		catch(Exception e)
		{
			// As in the other endpoint, an authentication failure is answered with a 401 before
			// the payload is read.
			throw new WebApplicationException(Response.status(401).entity("Unauthorised Access").build());
		}
		
		JSONObject inputObj = new JSONObject(payload);
		// Results are keyed by type, so if a type appears twice, both values are written, but only
		// the later result is reported.
		Hashtable<String, String> output = new Hashtable<String, String>(); ;
		
		
		if (inputObj != null && inputObj.contains("data")) {
			JSONArray data = (JSONArray) inputObj.get("data");

		
			for (int i = 0; i < data.length(); i++) {
				JSONObject dataObj = (JSONObject) data.getJSONObject(i);
				// Entries missing "type" or "UUID" are skipped.
				if (dataObj != null && dataObj.contains("type") && dataObj.contains("UUID")) {
					String type = dataObj.getString("type");
					String TypeUUID = dataObj.getString("UUID");

					if(type != null && TypeUUID != null) {
						String res = set3DPartExpression(context, type, TypeUUID);
						output.put(type, res);
					}
				}
			}
		}
		JSONObject data = new JSONObject();
		// Each key is a requested type, and each value is the expression value read back after the
		// write.
		for (Map.Entry<String,String> entry : output.entrySet()) {
			data.put(entry.getKey(), entry.getValue()) ;
        }
		
		JSONObject resultObj = new JSONObject();
		resultObj.put("result", data);
		
		return resultObj.toString();
	}
	
	private String set3DPartExpression(matrix.db.Context context, String type, String TypeUUID) throws MatrixException {
		String result = null;
		// For example, type "Part" gives the expression name "ENOUPSV63DPartTemplateID_Part".
		String expr = "ENOUPSV63DPartTemplateID_" + type;
		result = setExpressionValue(context, expr, TypeUUID);
		return result;
	}
	
	
	public static String setExpressionValue (final matrix.db.Context context, final String exp, final String value) throws MatrixException {
		String listBuffer = "";
		boolean contextPushed = false;
		try {
			// The existence check runs before the context push, so it uses the caller's own
			// context.
			String existingValue  = getExpressionValue(context, exp);
			String mqlCommand = null;
			// Expression name and value are passed as MQL arguments, not concatenated into the command
			if(existingValue == null) {
				// Null means no expression by that name was listed, so it is added. An existing
				// expression, even one with an empty value, is modified.
				mqlCommand = "add expression $1 value $2";
			}else {
				mqlCommand = "modify expression $1 value $2";
			}
			
			
					
			ContextUtil.pushContext(context);
			// The flag makes the finally block pop only after a successful push, so a failure
			// before the push pops nothing.
			contextPushed = true;
			MQLCommand mql = new MQLCommand();
			mql.open(context);
			// exp and value are bound to $1 and $2. On failure the command is closed and its
			// trimmed error is thrown. The catch prints and rethrows it, and finally still pops
			// the context.
			if(false == mql.executeCommand(context, mqlCommand, exp, value)) {
				mql.close(context);
				throw new MatrixException(mql.getError().trim());
			}else {
				System.out.println("Expression valuation succeeded ");
				String printExpressionCmd = "print expr $1 select value dump";
				// The returned value is what the database holds after the write. An empty read
				// leaves "".
				final String strVal = MqlUtil.mqlCommand(context,	printExpressionCmd, exp);
				if (strVal != null && strVal.length() > 0) {
					listBuffer = strVal;
				}						
				
			}
			mql.close(context);
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}finally {
			if(contextPushed) {
				try {
					// Pop failures are only printed, so they neither replace an exception already
					// in flight nor hide the returned value.
					ContextUtil.popContext(context);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return listBuffer;
	}
	
	public static String getExpressionValue(final matrix.db.Context context, final String exp) throws MatrixException {
	
		String listBuffer = "";
		
		try {
			String queryCmd = "list expr $1";
			// An empty listing means the expression does not exist, and null is returned. This
			// keeps it apart from "", which means it exists with no value.
			String strVal = MqlUtil.mqlCommand(context,	queryCmd, exp);
			if (strVal == null || strVal.length() == 0) {
				return null;
			}else {
				String printExpressionCmd = "print expr $1 select value dump";
				final String exprValue = MqlUtil.mqlCommand(context,	printExpressionCmd, exp);
				if (exprValue != null && exprValue.length() > 0) {
					listBuffer = exprValue;
				}				
			}
		}catch(Exception e) {
			throw e;
		}
		
		return listBuffer;
	}

}
