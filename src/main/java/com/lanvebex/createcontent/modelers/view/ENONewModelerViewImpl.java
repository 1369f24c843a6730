/*
 * Base view modeler that holds per-request state (database context, HTTP session, type name,
 * parameter map, dictionary services) set through final setters, and reads knowledge instances
 * from it. The state must be set before getProxyInstance, which fetches one initialization
 * instance for the type and caches it. The helper methods cast a given instance to a knowledge
 * interface, return null for a null instance, and wrap any failure in ENONewException with a fixed
 * error code.
 */
package com.lanvebex.createcontent.modelers.view;

import com.lanvebex.createcontent.ENONewDictionaryServices;
import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.createcontent.models.ENONewAttribute;
import com.lanvebex.knowledge_itfs.IKweAttribute;
import com.lanvebex.knowledge_itfs.IKweAttributesDescription;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweInstanceModifiedAttributes;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IPLMKweFactory;
import com.lanvebex.knowledge_itfs.IPLMKweFactoryWithBLs;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;

import jakarta.servlet.http.HttpSession;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import matrix.db.Context;

public class ENONewModelerViewImpl {
	
	protected Context _context;
	
	protected HttpSession _httpSession;
	
	protected String _type;
	
	private ENONewDictionaryServices _dicServices;
	
	private IKweInstance _kweInst;
	
	protected IPLMKweFactory _myBuilder;
	
	protected IPLMKweFactoryWithBLs _myBLBuilder;
	
	/**
	 * Parameter map shared with subclasses; ECViewModeler reads its "typeName" entry.
	 */
	protected HashMap<String, Object> params;
	

	
	public ENONewModelerViewImpl() {
		super();
	}

	/**
	 * Any exception is printed and swallowed, so a builder whose lookup failed keeps its previous
	 * value, null on a new object.
	 */
	protected void setDefaults(){
		try {
			_myBuilder = KweInterfacesServices.getPLMKweVolatileFactory();
			_myBLBuilder = KweInterfacesServices.getPLMKweFactoryWithBLs();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	final public void set_dicServices(ENONewDictionaryServices services) {
		this._dicServices = services;
	}

	final public void set_context(Context context) {
		this._context = context;
	}

	final public void set_httpSession(HttpSession session) {
		this._httpSession = session;
	}
	
	final public void set_type(String type) {
		this._type = type;
	}
	
	final public void setParams(HashMap<String, Object> params){
		this.params = params;

	}
	
	/**
	 * The first call uses the current _context and _type, and later changes to either do not
	 * replace the cached instance.
	 */
	public IKweInstance getProxyInstance() throws ENONewException {
		
		if(_kweInst == null){
			_kweInst = _dicServices.getInitializationProxyInstance(_context,_type);
		}		
		return _kweInst;
	}
	
	/**
	 * Returns null here, so callers must accept a null list unless a subclass overrides this.
	 */
	public List<IKweInstance> getAdditionalProxyInstance() throws ENONewException {
		return null;
	}
	
	public List<ENONewAttribute> getModelerAttributes() throws ENONewException {
		return null;
	}
	
	/**
	 * Recovery of the output extensions of the creation
	 */
	public Set<IKweType> getAddedExtensions(IKweInstance instance) throws ENONewException  {
		Set<IKweType> extensionsType = null;
		try {
			if(instance!=null) {
				// An instance lacking this interface throws ClassCastException, which the catch
				// below rethrows as ENONewException.
				extensionsType = ((IKweInstanceModifiedAttributes)instance).getAddedExtensions();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ENONewException("ENONEW_ERROR_4006", e);
		}
		return extensionsType;
	}
	
	/**
	 * Recovering names of modified attributes
	 */
	public Set<String> getModifiedAttributeNames(IKweInstance instance) throws ENONewException {
		Set<String> modifiedAttrNames = null;
		try {
			if(instance!=null) {
				modifiedAttrNames = ((IKweInstanceModifiedAttributes)instance).getModifiedAttributeNames();
			}

		} catch (Exception e) {
			throw new ENONewException("ENONEW_ERROR_4004", e);
		}
		return modifiedAttrNames;
	}
	
	final public List<IKweAttribute> listAttributes(IKweInstance instance) throws ENONewException {
    	List<IKweAttribute> delegatorList = null;		
		try {
			if(instance!=null) {
				delegatorList = ((IKweAttributesDescription)instance).listAttributes(true);
			}
		} catch (Exception e) {
			throw new ENONewException("ENONEW_ERROR_4002", e);
		}
		return delegatorList;
	}
}
