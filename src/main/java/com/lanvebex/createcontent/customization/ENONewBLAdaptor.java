/*
 * Runs the PLMAttributesValuationFinalization business-rule opening on a knowledge instance and
 * turns its outcome into a status string or an ENONewException. runValidationFinalizationBL
 * derives organization, collaborative space and role from the context role, builds a rule context,
 * checks that the opening exists for the instance type, executes it, then reads ErrorMessages and
 * ErrorAttributes back from the rule context as labelled messages. convertToString renders each
 * returned value, and the dictionary services given to set_dicServices supply the labels, so that
 * setter must be called first.
 */
package com.lanvebex.createcontent.customization;

import com.lanvebex.createcontent.ENONewDictionaryServices;
import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.knowledge_itfs.IKweBRServices;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.util.DateFormatUtil;
import matrix.util.MatrixException;

public class ENONewBLAdaptor {

	IKweBRServices _kweBR = KweInterfacesServices.getBRServices();
	
	private ENONewDictionaryServices _dicServices;

	public void set_dicServices(ENONewDictionaryServices _dicServices) {
		this._dicServices = _dicServices;
	}

	public void runValidationFinalizationBL(Context context, IKweInstance inst, String[] status) throws ENONewException{
		
		// status is an out parameter; only status[0] is written, so the array needs at least one
		// slot.
		status[0] = "S_OK";

		
		try {
			
			String plmUser = context.getUser();
			String securityContext =context.getRole();
			// The role is split on ':' characters and its first token skipped; the next token is
			// split on '.', so a role T::A.B.C gives organization A, collaborative space B and
			// role C. Fewer tokens throw NoSuchElementException, which ends in E_FAIL and
			// ENONEW_ERROR_1000.
			StringTokenizer st =new StringTokenizer(securityContext,"::");
			st.nextToken();//To Skip Tenant
			securityContext=st.nextToken();
			
			
			st =new StringTokenizer(securityContext,".");
			String orgName =st.nextToken();
			String collabSpace =st.nextToken();
			String roleName =st.nextToken();
			String openingName="PLMAttributesValuationFinalization";
			
			
			IKweInstance ctx =_kweBR.generateContext(context, "Ctx1",openingName,plmUser,orgName,roleName,collabSpace);
			
			// Check that the opening is configured for this type before calling it.
			int hasOpening = _kweBR.hasOpening(context, openingName, inst.getType(), ctx);
			System.out.println("ENONew hasOpening ==> " + hasOpening);

			// A negative result means the opening is not configured for this type, so execution is
			// skipped and status[0] ends up holding that number.
			if (hasOpening >= 0) {
			  
			  hasOpening = _kweBR.executeValidationService(context, openingName, inst,ctx);
			  System.out.println("ENONew executeValidationService ==> " + hasOpening);
			  List<String> msg = new ArrayList<String>();
			  //Fetch the error messages, if any
			  try {
					  IKweValue errorMsg = ctx.getValue(context, "ErrorMessages");
					  IKweValue errorAtt = ctx.getValue(context, "ErrorAttributes");
					  if ("List".equals(errorAtt.getType().getName()) && "List".equals(errorMsg.getType().getName())) {
							  IKweList listV = (IKweList) errorMsg.instanceValue();// List of the return values of the BP
							  IKweList listAtt = (IKweList) errorAtt.instanceValue();// List of the return Attributes of the BP
	
							  String type = inst.getType().getName();
							  // Rule lists are indexed from 1; the value at index i belongs to the
							  // attribute at index i, labelled with its dictionary NLS text when
							  // present and the raw name otherwise.
							  for (int i=1; i<= listAtt.GetSize(); i++ ) {
								  String name = convertToString(context,listAtt.GetItem(i));
								  String value = convertToString(context,listV.GetItem(i));
								  IPLMDictionaryPublicAttributeItf dataAttribute = _dicServices.getDictionaryAttribute(context, name, type);
								  String label = name;
								  if ( dataAttribute != null ) {
										  label = dataAttribute.getNLSValue(context, value);
								  }
								  if (label == null || label.isEmpty())
									  label = name;
								  
								  msg.add(label + " : " + value);
							  }
					  }
	
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				
				/*
				 * executeValidationService returns one of
				 * IKweBRServices.Kwe_S_OK, IKweBRServices.Kwe_S_OK_True,
				 * IKweBRServices.Kwe_S_OK_False or IKweBRServices.Kwe_E_FAIL
				 */
				
				if (hasOpening == IKweBRServices.Kwe_S_OK_False)
				{						
				  // Because ENONewException extends Throwable, this throw and the
				  // ENONEW_ERROR_1002 one pass through the catch below unchanged, leaving
				  // status[0] as S_OK.
				  throw new ENONewException("ENONEW_ERROR_1003", msg);
				}
				else if (hasOpening == IKweBRServices.Kwe_S_OK)
				{
				  System.out.println("ENONew executeValidationService Kwe_S_OK ==> " + hasOpening);
				}
				else if (hasOpening == IKweBRServices.Kwe_S_OK_True)
				{
					System.out.println("ENONew executeValidationService Kwe_S_OK_TRUE==> " + hasOpening);
				}
				else if (hasOpening == IKweBRServices.Kwe_S_OK_False)
				{
				  System.out.println("ENONew executeValidationService Kwe_S_OK_FALSE==> " + hasOpening);
				}
				else //IKweBRServices.Kwe_E_FAIL
				{
				  throw new ENONewException("ENONEW_ERROR_1002");									
				}
			} else {
				System.out.println("ENONew Opening(" + openingName + ") not configured for type :  =  " + hasOpening);
			}
			// Reached for Kwe_S_OK, Kwe_S_OK_True or an unconfigured opening.
			status[0] = hasOpening +"";
			
		} catch (Exception e) {
			// Other exceptions, such as a role-parsing failure, set E_FAIL and are replaced by
			// ENONEW_ERROR_1000.
			status[0] = "E_FAIL";
			e.printStackTrace ();
			throw new ENONewException("ENONEW_ERROR_1000");
		}		
	}		
	
	/**
	 * Kinds are tested in order with isaKindOf, so a type matching several takes the first branch;
	 * enumerations render as their integer value, a null date gives null, and any other kind falls
	 * back to stringValue.
	 */
	private String convertToString(Context context,IKweValue val) throws MatrixException, Exception{
		String result = null;
		IKweType valType = val.getType();
		
				if (valType.isaKindOf("Boolean")) {
			result = java.lang.Boolean.toString(val.booleanValue());
		} else if (valType.isaKindOf("Integer")) {
			result = Integer.toString(val.intValue());
		} else if (valType.isaKindOf("Enumere")) {
			result = Integer.toString(val.intValue());
		} else if (valType.isaKindOf("Real")) {
			result =Double.toString(val.realValue());
		} else if (valType.isaKindOf("String")) {
			result = val.stringValue();
		} else if (valType.isaKindOf("Date")) {
			Date date = val.dateValue();
			if (null != date) {
				SimpleDateFormat format = (SimpleDateFormat)DateFormatUtil.initDateFormat(context, Locale.US).clone();
				result=format.format(date);
			}
		}
			else{
				result = val.stringValue();
			}
		
		return result;
	}
}
