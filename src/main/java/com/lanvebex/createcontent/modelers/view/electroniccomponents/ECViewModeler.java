/*
 * View modeler that builds a new reference instance for three electronic product type names read
 * from the "typeName" parameter. It maps each name to a secondary type and defaults the primary
 * type to VPMReference.
 */
package com.lanvebex.createcontent.modelers.view.electroniccomponents;

import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.createcontent.modelers.view.ENONewModelerViewImpl;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.PLMKweException;

public class ECViewModeler extends ENONewModelerViewImpl {	
	
	String _typeName;
	String _secondaryType;
	IKweInstance proxyInst;	
	
	public static final String CAD_3DEXPERIENCE = "3DExperience";
	
	public static final String TYPENAME_ASSEMBLY_CBDAssembly = "PhysicalProductCBDAssembly";
    	
	public static final String TYPENAME_ASSEMBLY_CBDBoard = "PhysicalProductCBDBoard";
    
	public static final String TYPENAME_ASSEMBLY_CBDComponent = "PhysicalProductPLMPCBPhysicalComponent";
	
	public static final String SECONDARY_TYPE_CBDAssembly = "CBDAssembly";
    	
	public static final String SECONDARY_TYPE_CBDBoard = "CBDBoard";
    
	public static final String SECONDARY_TYPE_CBDComponent = "PLMPCBPhysicalComponent";
	
	public static final String TYPE_VPMREFERENCE = "VPMReference";
		
	public ECViewModeler() {
		super();
		// The builder fields must be filled here before getProxyInstance uses _myBLBuilder.
		setDefaults();
	}

	public IKweInstance getProxyInstance() throws ENONewException {

		// The type name is read from params only once; after it is set, later param changes are
		// ignored.
		if(_typeName==null && this.params!=null) {
			if(this.params.containsKey("typeName")) {
				_typeName = (String) this.params.get("typeName");
			}
		}
		
		if(_typeName != null) {
			switch(_typeName) {
				case TYPENAME_ASSEMBLY_CBDAssembly : _secondaryType = SECONDARY_TYPE_CBDAssembly; break;
				case TYPENAME_ASSEMBLY_CBDBoard : _secondaryType = SECONDARY_TYPE_CBDBoard; break;
				case TYPENAME_ASSEMBLY_CBDComponent : _secondaryType = SECONDARY_TYPE_CBDComponent; break;
				// An unlisted name clears the secondary type, and the creation branch below is
				// skipped.
				default : _secondaryType=null;
			}
		}
		
		String useType = this._type;
		String useTypeSecondary = "";
		try {


			if(_typeName!=null && (_typeName.equals(ECViewModeler.TYPENAME_ASSEMBLY_CBDAssembly) || _typeName.equals(ECViewModeler.TYPENAME_ASSEMBLY_CBDBoard) || _typeName.equals(ECViewModeler.TYPENAME_ASSEMBLY_CBDComponent))){
				// For example, _type "undefined" with typeName PhysicalProductCBDBoard creates a
				// VPMReference with secondary type CBDBoard.
				if(useType == null || useType.equals("null") || useType.equals("undefined") || useType.length() <=0) useType = TYPE_VPMREFERENCE;
				proxyInst = this._myBLBuilder.createReference(_context, _myBuilder, null, useType, _secondaryType,null,null);
			}

		} catch (PLMKweException e) {
			e.printStackTrace();
			throw new ENONewException("ENONEW_ERROR_0003", e);
		}
		// When no reference was created in this call, the value left by an earlier call is
		// returned, null at first.
		return proxyInst;
	}
	
}
