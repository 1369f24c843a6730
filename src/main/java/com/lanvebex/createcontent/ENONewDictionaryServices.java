package com.lanvebex.createcontent;

import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.createcontent.models.ENONewType;
import com.lanvebex.i3dx.lwc.LWCTemplateFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IPLMKweFactory;
import com.lanvebex.knowledge_itfs.IPLMKweFactoryWithBLs;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.knowledge_itfs.PLMKweException;
import com.matrixone.apps.framework.ui.UINavigatorUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Dictionary services of the ENONewDictionaryServices class.
 * The services provide access to knowledge services (based on IKwe) and dictionary services (based on IPLM).
 */
public class ENONewDictionaryServices {

    /**
     * dictionary instance
     */
    private IPLMDictionaryPublicItf _dico;
    /**
     * KweDictionary instance 
     */
    private IKweDictionary _kweDico;
    /**
     * creation factory instance 
     */
    private IPLMKweFactory _myCreationFactory;
    /**
     * KweVolatileFactory instance 
     */
    private IPLMKweFactory _myInitFactory;
    /**
     * factory with business logic instance 
     */
    private IPLMKweFactoryWithBLs _myBuilderWithBL;
    /**
     * factory without business logic instance 
     */
    private IPLMKweFactoryWithBLs _myBuilderWithoutBL;
    /**
     * class map
     */
    private HashMap<String, IPLMDictionaryPublicClassItf> _classMap = new HashMap<String, IPLMDictionaryPublicClassItf>();
    /**
     * Interface map.
     */
    private HashMap<String, IPLMDictionaryPublicInterfaceItf> _interfaceMap = new HashMap<String, IPLMDictionaryPublicInterfaceItf>();
    
    /**
     * get a creation proxy instance from IKwe (PROXY models are suitable for business object creation). 
     * To create the business object from the PROXY instance use createObject() method.
     * @param context : user context
     * @param busTypename : business type
     * @param vaultName : vaultName
     * @param extensionList : list of extensions (unused)
     * @return its PROXY instance.
     * @throws ENONewException
     */
    public IKweInstance getCreationProxyInstance(Context context, String busTypename, String vaultName, List<String> extensionList) throws ENONewException {

        IKweInstance kweInstance = null;
        try {
            if (_myBuilderWithoutBL == null) {
                // The builder is cached on first use and reused by later calls on this instance.
                // It is distinct from _myBuilderWithBL, which getInitializationProxyInstance uses.
                _myBuilderWithoutBL = KweInterfacesServices.getPLMKweFactoryWithBLs(1);
            }
            if (_myCreationFactory == null) {
                // This same factory instance is shared with addExtensionOnCreationProxy. Both
                // create it lazily, so whichever runs first initialises it.
                _myCreationFactory = new LWCTemplateFactory();
            }
            kweInstance = _myBuilderWithoutBL.createReference(context, _myCreationFactory, null, busTypename, vaultName, null, null);
            if (kweInstance == null) {
                // A null result is reported as ENONEW_ERROR_0006. Library failures are reported as
                // ENONEW_ERROR_0004.
                throw new ENONewException("ENONEW_ERROR_0006");
            }
        } catch (PLMKweException e) {
            throw new ENONewException("ENONEW_ERROR_0004", e);
        }
        return kweInstance;
    }

    /**
     * get an initialization proxy instance from IKwe (PROXY models are suitable for business object creation). 
     * To create the business object from the PROXY instance use createObject() method.
     * @param context : user context
     * @param busTypename : business type
     * @return its PROXY instance.
     * @throws ENONewException
     */
    public IKweInstance getInitializationProxyInstance(Context context, String busTypename) throws ENONewException {

        IKweInstance kweInstance = null;
        try {
            if (_myBuilderWithBL == null) {
                _myBuilderWithBL = KweInterfacesServices.getPLMKweFactoryWithBLs();
            }
            if (_myInitFactory == null) {
                _myInitFactory = KweInterfacesServices.getPLMKweVolatileFactory();
            }
            kweInstance = _myBuilderWithBL.createBusinessObject(context, _myInitFactory, null, busTypename, null, null);
            if (kweInstance == null) {
                throw new ENONewException("ENONEW_ERROR_0006");
            }
        } catch (PLMKweException e) {
            // Library failures use ENONEW_ERROR_0003 here, as opposed to 0004 for the creation
            // proxy. A null result uses the same ENONEW_ERROR_0006.
            throw new ENONewException("ENONEW_ERROR_0003", e);
        }
        return kweInstance;
    }
    
    /**
     * create business object using an instance and a map of kwevalues.
     * @param context : user context
     * @param kweInstance : the value to configure the new object
     * @param expectedKweValues : attributes values of the new object 
     * @return its new object instance.
     * @throws ENONewException
     */
    public IKweInstance createObject(Context context, IKweInstance kweInstance, Map<String, IKweValue> expectedKweValues) throws ENONewException {
        // get the instance
        IKweInstance businessObjectKweInstance = null;
        try {
            // A null kweInstance fails here with a NullPointerException. Like every other
            // exception, it leaves this method as ENONEW_ERROR_0002.
            businessObjectKweInstance = KweInterfacesServices.getKweObjectOperationsServices().newPLMObject(context, kweInstance.getType(), null, kweInstance, expectedKweValues);
            if (businessObjectKweInstance == null) {
                // This exception is itself caught by the catch-all below and rewrapped with the
                // same code. Callers therefore see ENONEW_ERROR_0002 whose cause is another
                // ENONewException.
                throw new ENONewException("ENONEW_ERROR_0002");
            }
        } catch (Exception e) {
            throw new ENONewException("ENONEW_ERROR_0002", e);
        }
        // return the instance
        return businessObjectKweInstance;
    }

    
    /**
     * add an extension on a Proxy model instance.
     * 
     * @param context : user context
     * @param kweInstance : the PROXY model
     * @param typeNameOrKey : type name or key of the extension
     * @return the instance returned by the creation factory (null if the given instance is null)
     */
    public IKweInstance addExtensionOnCreationProxy(Context context, IKweInstance kweInstance, String typeNameOrKey) throws ENONewException {
        try {
            //Add the extension on the creation proxy
            if (_myCreationFactory == null) {
                _myCreationFactory = new LWCTemplateFactory();
            }
            // A null instance is returned unchanged and no extension is attempted. The factory is
            // still created if it was missing.
            if (kweInstance != null) {
                kweInstance = _myCreationFactory.createExtension(context, kweInstance, typeNameOrKey);
            }
        } catch (PLMKweException e) {
            throw new ENONewException("ENONEW_ERROR_2005", e);
        }
        return kweInstance;
    }
    
    /**
     * find type from typename
     * 
     * @param context : user context
     * @param typeNameOrKey : type name or key
     * @return IKweType, or null if it cannot be found
     */
    public IKweType findType(Context context, String typeNameOrKey) {
        IKweType kweType = null; 
        try {
            //get the kwe dictionary
            if (_kweDico == null) {
                // The dictionary is cached only when this call succeeds. After a failure, the next
                // call retries.
                _kweDico = KweInterfacesServices.getKweDictionary();
            }
            //find the kwe type
            kweType = _kweDico.findType(context, typeNameOrKey);
        } catch (Exception e) {
            // Every failure is only printed, and the method returns null. Callers cannot tell an
            // unknown type from a lookup error.
            e.printStackTrace();
        }
        return kweType;        
    }
    
    /**
     * get IPLM interface definition.
     * 
     * @param context : user context
     * @param interfaceName : interface name
     * @return IPLMDictionaryPublicInterfaceItf : IPLM interface
     * @throws ENONewException
     */
    public IPLMDictionaryPublicInterfaceItf getDictionaryInterface(Context context, String interfaceName) throws ENONewException {

        if (_dico == null) {
            // The dictionary is created lazily and shared with getDictionaryClass and getType.
            _dico = new IPLMDictionaryPublicFactory().getDictionary();
        }
        try {
            return _dico.getInterface(context, interfaceName);
        } catch (MatrixException e) {
            e.printStackTrace();
            throw new ENONewException("ENONEW_ERROR_2003", e);
        }
    }
    
    /**
     * get IPLM class definition.
     * 
     * @param context : user context
     * @param className : class name
     * @return IPLMDictionaryPublicClassItf : IPLM class 
     * @throws ENONewException
     */
    public IPLMDictionaryPublicClassItf getDictionaryClass(Context context, String className) throws ENONewException {

        if (_dico == null) {
            _dico = new IPLMDictionaryPublicFactory().getDictionary();
        }
        try {
            return _dico.getClass(context, className);
        } catch (MatrixException e) {
            e.printStackTrace();
            throw new ENONewException("ENONEW_ERROR_2004", e);
        }
    }
    
    /**
     * get IPLM attribute definition.
     * 
     * @param context : user context
     * @param attributeName : attribute name
     * @param classInterfaceNameOrKey : name or key of the owning class or interface
     * @return IPLMDictionaryPublicAttributeItf : IPLM attribute 
     * @throws ENONewException
     */
    public IPLMDictionaryPublicAttributeItf getDictionaryAttribute(Context context, String attributeName, String classInterfaceNameOrKey) throws ENONewException {

        IPLMDictionaryPublicAttributeItf attribute = null;
        try {

            // If either argument is null, no lookup is made and null is returned.
            if (classInterfaceNameOrKey != null && attributeName != null) {
                // try to find the class
                IPLMDictionaryPublicClassItf dicoClass = null;
                // Class lookups are cached by the given name or key, and containsKey is used so
                // that a null result is cached too. A name that is not a class is therefore asked
                // of the dictionary only once. The cache maps are plain HashMaps that are never
                // cleared, so one instance should be used by one thread at a time.
                if (_classMap != null && _classMap.containsKey(classInterfaceNameOrKey)) {
                    dicoClass = _classMap.get(classInterfaceNameOrKey);
                }
                else {
                    // A failure here propagates as ENONEW_ERROR_2004 from getDictionaryClass. It
                    // is not rewrapped by the MatrixException handler below, which only covers the
                    // getAttribute calls.
                    dicoClass = getDictionaryClass(context, classInterfaceNameOrKey);
                    _classMap.put(classInterfaceNameOrKey, dicoClass);
                }
                // A class takes precedence over an interface. The interface lookup and its cache
                // are only consulted when no class matched the name.
                if (dicoClass == null) {
                    // no class with this name, try to find the interface
                    IPLMDictionaryPublicInterfaceItf dicoInterface = null;
                    if (_interfaceMap != null && _interfaceMap.containsKey(classInterfaceNameOrKey)) {
                        dicoInterface = _interfaceMap.get(classInterfaceNameOrKey);
                    }
                    else {
                        dicoInterface = getDictionaryInterface(context, classInterfaceNameOrKey);
                        _interfaceMap.put(classInterfaceNameOrKey, dicoInterface);
                    }
                    if (dicoInterface != null) {
                        attribute = dicoInterface.getAttribute(context, attributeName);
                    }
                }
                else {
                    attribute = dicoClass.getAttribute(context, attributeName);
                }
            }

        } catch (MatrixException e) {
            e.printStackTrace();
            throw new ENONewException("ENONEW_ERROR_2002", e);
        }
        return attribute;
    }
    
    /**
     * get whether object is an extension IPLM interface definition.
     * 
     * @param context : user context
     * @param className : name of input object to be checked
     * @return Boolean indicating whether the name is that of an extension or not (null if not found)
     * @throws ENONewException
     */
    public Boolean isExtension(Context context, String className) throws ENONewException {

        try {
            // Classes are checked first, so a name that resolves both as a class and as an
            // interface reports false. The result is null when it resolves as neither.
            if (getDictionaryClass(context, className) != null) {
                return false;
            } else if (getDictionaryInterface(context, className) != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The catch-all also catches the ENONewException thrown by the two lookups above.
            // Callers always get ENONEW_ERROR_2000, with the original code only in the cause.
            throw new ENONewException("ENONEW_ERROR_2000", e);
        }
        return null;
    }
    
    /**
     * Get the type.
     *
     * @param ctx : user context 
     * @param typeName : real class type
     * @return the type, or null if it cannot be found
     * @throws ENONewException
     */
    public ENONewType getType(Context ctx, String typeName) throws ENONewException {
        ENONewType data = null;
        if (typeName != null) {
            if (_dico == null) {
                _dico = new IPLMDictionaryPublicFactory().getDictionary();
            }
            // These defaults are overwritten whenever the class is found. When it is not found,
            // the method returns null without using them.
            String icon = "";
            String nls = "";
            IPLMDictionaryPublicClassItf dicoClass = null;
            try {
                dicoClass = _dico.getClass(ctx, typeName);
                if (dicoClass != null) {
                    String name = dicoClass.getName();
                    nls = dicoClass.getNLSValue(ctx);
                    String packageName = dicoClass.getPackageName(ctx);
                    // The icon comes from UINavigatorUtil and may be null when typeName is null.
                    icon = getIconNameForType(ctx, name);                  
                    data = new ENONewType(name,nls, icon, packageName);
                }
            } catch (MatrixException e) {
                e.printStackTrace();
                throw new ENONewException("ENONEW_ERROR_2004", e);
            }
        }
        return data;
    }

    /**
     * Get the derived types.
     *
     * @param ctx : user context 
     * @param typeName : real class type 
     * @return the derived types
     * @throws ENONewException : for MatrixException
     */
    public List<ENONewType> getDerivedTypes(Context ctx, String typeName) throws ENONewException {
        List<ENONewType> data = new ArrayList<ENONewType>();
        if (typeName != null) {
            try {
                /**
                 * XSS_ENOVIA OK
                 * Intentionally used the dictionary api's instead of RMP api's
                 * Require to instantiate Dictionary object & there is no usage of Dictionary
                 * along with RMP apis.
                 */
                IPLMDictionaryPublicItf _dico = new IPLMDictionaryPublicFactory().getDictionary();
                List<IPLMDictionaryPublicEntityItf> children = null;
                IPLMDictionaryPublicClassItf dicoClass = null;
                String icon = "";
                String nls = "";                
                dicoClass = _dico.getClass(ctx, typeName);
                if (dicoClass != null) {
                    children = dicoClass.getChildren(ctx);
                    String name = dicoClass.getName();
                    nls = dicoClass.getNLSValue(ctx);
                    String packageName = dicoClass.getPackageName(ctx);
                    icon = getIconNameForType(ctx, name);
                    // The requested type itself is always the first entry, followed by its
                    // qualifying children.
                    data.add(new ENONewType(name,nls, icon, packageName));
                    for (IPLMDictionaryPublicEntityItf child : children) {
                        String subChildName = child.getName();
                        String subChildNls = child.getNLSValue(ctx);
                        // Only concrete specializations are kept. A child is skipped when its
                        // "Deprecated" property, or failing that "IPML.Deprecated", equals "yes"
                        // in any case.
                        if (!child.isAbstract(ctx) && child.isSpecialization(ctx)) {    
                                String isDeprecated = child.getPropertyValue(ctx, "Deprecated");
                                if (isDeprecated == null)
                                    isDeprecated = child.getPropertyValue(ctx, "IPML.Deprecated");
                                if(isDeprecated != null && isDeprecated.equalsIgnoreCase("yes")){
                                    continue;
                                }
                                // Walk up from the child through specialization parents to the
                                // first ancestor that is not a specialization. The child is kept
                                // only if that ancestor has the requested type's name. The name
                                // and NLS were captured before the walk, so the entry added is
                                // always the original child, not an ancestor.
                                boolean nextParentFound = true;
                                while (nextParentFound) {
                                    IPLMDictionaryPublicEntityItf nextParent = child.getParent(ctx);              
                                    if (nextParent != null) {
                                        nextParentFound = nextParent.isSpecialization(ctx);
                                        if(!nextParentFound){
                                            if (nextParent.getName().contentEquals(name)) {
                                                // The package recorded is that of the requested
                                                // class, not of the child.
                                                String dicoPackageName = dicoClass.getPackageName(ctx);
                                                icon = getIconNameForType(ctx, subChildName);
                                                data.add(new ENONewType(subChildName,subChildNls, icon, dicoPackageName));
                                         }
                                        }else{
                                            // Reassigning the for-each variable only moves the
                                            // walk up the hierarchy. It does not affect iteration
                                            // over children.
                                            child = nextParent;
                                        }
                                    } else {
                                        nextParentFound = false;
                                    }
                                }                                  
                        }
                    }       
                } else {
                    // An unknown type is not an error. The result is an empty list.
                    System.out.println("ENONew Dictionary: Unknown class or interface - " + typeName);
				}
            } catch (MatrixException e) {
                throw new ENONewException("ENONEW_ERROR_2001", e);
            }
        }
        return data;
    }

    
    /**
     * Get the derived types.
     *
     * @param ctx : user context 
     * @param typeName : real class type 
     * @return the derived types
     * @throws ENONewException : for MatrixException
     */
    public JsonArray getDerivedTypesInternal(Context ctx, String typeName) throws ENONewException {
    	
    	JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
    	
    	// keep track of the types added to the array
        Set<String> processedTypes = new HashSet<String>();

        if (typeName != null) {
            try {
                /**
                 * XSS_ENOVIA OK
                 * Intentionally used the dictionary api's instead of RMP api's
                 * Require to instantiate Dictionary object & there is no usage of Dictionary
                 * along with RMP apis.
                 */
                IPLMDictionaryPublicItf _dico = new IPLMDictionaryPublicFactory().getDictionary();
                List<IPLMDictionaryPublicEntityItf> children = null;
                IPLMDictionaryPublicClassItf dicoClass = null;
                dicoClass = _dico.getClass(ctx, typeName);
                if (dicoClass != null) {
                    children = dicoClass.getChildren(ctx);
                    String name = dicoClass.getName();
                    String nls = dicoClass.getNLSValue(ctx);
                    // add the parent to the array 
                    JsonObject parentObjectData = Json.createObjectBuilder()
                    		.add("name", name)
                    		.add("nls", nls)
                    		.build();

                    arrayBuilder.add(parentObjectData);

                    // add the parent type to the processed list
                    processedTypes.add(name);

                    // Same filtering and ancestor walk as getDerivedTypes. Each entry holds only a
                    // name and an NLS value, and the requested type comes first.
                    for (IPLMDictionaryPublicEntityItf child : children) {
                        String subChildName = child.getName();
                        String subChildNls = child.getNLSValue(ctx);
                        if (!child.isAbstract(ctx) && child.isSpecialization(ctx)) {    
                                String isDeprecated = child.getPropertyValue(ctx, "Deprecated");
                                if (isDeprecated == null)
                                    isDeprecated = child.getPropertyValue(ctx, "IPML.Deprecated");
                                if(isDeprecated != null && isDeprecated.equalsIgnoreCase("yes")){
                                    continue;
                                }
                                boolean nextParentFound = true;
                                while (nextParentFound) {
                                    IPLMDictionaryPublicEntityItf nextParent = child.getParent(ctx);              
                                    if (nextParent != null) {
                                        nextParentFound = nextParent.isSpecialization(ctx);
                                        if(!nextParentFound){
                                            if (nextParent.getName().contentEquals(name)) {
                                                // add the child
                                                JsonObject childData = Json.createObjectBuilder()
                                                		.add("name", subChildName)
                                                		.add("nls", subChildNls)
                                                		.build();

                                        		arrayBuilder.add(childData);
                                        		processedTypes.add(subChildName);
                                         }
                                        }else{
                                            child = nextParent;
                                        }
                                    } else {
                                        nextParentFound = false;
                                    }
                                }                                  
                        }
                    }       
                } else {
                    // An unknown type yields an empty JSON array rather than an exception.
                    System.out.println("+++++++++++++ Unknown class or interface: " + typeName);
				}
            } catch (MatrixException e) {
                throw new ENONewException("ENONEW_ERROR_2001", e);
            }
        }
    	return arrayBuilder.build();
    }

    /**
     * Get the icon name associated with the type (if it has one)
     *
     * @param ctx : user context 
     * @param typeName : real class type
     * @return icon name
     */
    private String getIconNameForType(Context ctx, String typeName) {
        String symbolicIconName = null;
        // A null type name yields a null icon name without calling UINavigatorUtil.
        if (typeName != null) {
            symbolicIconName = UINavigatorUtil.getTypeIconProperty(ctx, typeName);
        }
        return symbolicIconName;
    }    
}
