/*
 * Builds the attribute models that a creation dialog displays, and turns the edited values that
 * come back as JSON into database attributes or knowledge values. There are two read paths.
 * getAttributes works from CreateParameters, the dictionary class and the business interfaces,
 * while getAllAttributesToDisplay works from a knowledge instance and its types. Within
 * getAttributes, one map of business-logic-modified attributes is shared across successive
 * getAttributeModel calls, and each call removes what it models, so whatever survives the type and
 * interface passes becomes internalAttributes. On the write side, setAttributesOnProxyInstance
 * adds missing extensions and sets typed values on a proxy instance, and
 * setModifiedAttributesOnCreateParameters converts modified JSON entries into an AttributeList.
 * Masks, enumerations and units are applied on both sides, with locale-formatted numbers parsed
 * and then converted through dictionary units.
 */
package com.lanvebex.createcontent;

import com.lanvebex.attributesmngt.ENOAttributesResourcesServices;
import com.lanvebex.basicServicesClasses.DictionaryServices;
import com.lanvebex.basicServicesClasses.ENOMaskDefinition;
import com.lanvebex.basicServicesClasses.JsonServices;
import com.lanvebex.basicServicesClasses.MQLServices;
import com.lanvebex.createcontent.ErrorMngt.ENONewAppException;
import com.lanvebex.createcontent.ErrorMngt.ENONewException;
import com.lanvebex.createcontent.modelers.view.ENONewModelerViewImpl;
import com.lanvebex.createcontent.models.ENONewAttribute;
import com.lanvebex.createcontent.models.ENONewBOProxy;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicPropertyItf;
import com.lanvebex.knowledge_itfs.IKweAttribute;
import com.lanvebex.knowledge_itfs.IKweEnumType;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.AttributeTypeList;
import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The only instance field is the dictionary service; all other state lives in locals and in maps
 * passed between methods during one call, so the order of calls inside getAttributes matters but
 * separate calls do not share data.
 */
public class ENONewAttributesImpl {

	private static Logger _logger = LoggerFactory.getLogger(ENONewAttributesImpl.class);
	/**
	 * Every dictionary lookup (classes, interfaces, attributes, types, extensions) goes through
	 * this service; the constructor ensures it is never null.
	 */
	private ENONewDictionaryServices _dicServices;

	/**
	 * Prefix of dictionary attribute property names
	 */
	public static final String PropertyPrefix = "IPML.";

	/**
	 * Dictionary property read first under this plain name and then under PropertyPrefix plus the
	 * name; its value is compared with RW, RO and None.
	 */
	public static final String CustoUserAccessPropName = "CustoUserAccess";
	/**
	 * A value of yes, compared case-insensitively, hides the attribute in both model builders.
	 */
	public static final String DeprecatedPropName = "Deprecated";
	/**
	 * Access values of the CustoUserAccess property; the comparisons against them are exact and
	 * case-sensitive, so a value differing only in case has no effect on access.
	 */
	public static final String RW = "ReadWrite";
	public static final String RO = "ReadOnly";
	public static final String None = "None";

	public static final List<String> listOfAllProperties = Arrays.asList(new String[] { "type", "name", "policy",
			"description", "physicalId", "vault", "revision" });

	/**
	 * Basic attributes whose value getAttributeModel takes from CreateParameters instead of a
	 * dictionary default; getBasicAttributeValue handles exactly these three names.
	 */
	public static final List<String> listOfBasicAttrsForDisplay = Arrays
			.asList(new String[] { "name", "policy", "description" });

	/**
	 * Data types for which a dictionary default is applied only when the dictionary reports that
	 * the attribute has one; for every other data type the default value is read unconditionally.
	 */
	private static final List<String> listOfNumberDataTypes = Arrays.asList(new String[] { "integer", "real" });

	/**
	 * Basic attributes that keep their UI flag and access in a UX request; any other basic
	 * attribute, such as policy, gets UI access 0.
	 */
	public static final List<String> basicAttrAllowedForUXBLPropAndValue = Arrays.asList("name", "description");

	/**
	 * A null service makes the instance create its own ENONewDictionaryServices, so callers may
	 * pass null.
	 */
	public ENONewAttributesImpl(ENONewDictionaryServices aDicService) {
		if (aDicService != null)
			_dicServices = aDicService;
		else
			_dicServices = new ENONewDictionaryServices();
	}

	/**
	 * Returns publicAttributes for the type, extensionAttributes for each business interface on
	 * the proxy and, only if business-logic changes remain unmodelled, internalAttributes. Both
	 * the type pass and the interface pass feed the same modifiedAttrsByName map into
	 * getAttributeModel, which deletes each entry it models. That is why the internal passes run
	 * last: they see only the leftovers and are built with isUXrequest false.
	 */
	public Map<String, List<ENONewAttribute>> getAttributes(Context context, ENONewBOProxy boProxy)
			throws ENONewException {

		Map<String, List<ENONewAttribute>> result = new HashMap<String, List<ENONewAttribute>>();

		// Get input resources
		CreateParameters createParams = boProxy.getProxy().get();
		String strType = createParams.getType();
		// Attributes already changed by business logic; they carry the values shown as modified
		// and are keyed by full attribute name.
		AttributeList modListFromBL = boProxy.getModifiedAttrListByBL();

		/* Index the attributes modified by the business logic by their name */
		HashMap<String, Attribute> modifiedAttrsByName = new HashMap<>();
		// A null list leaves the index empty, so nothing is flagged modified and the
		// internalAttributes key is never added.
		if (modListFromBL != null)
			modListFromBL.forEach(attr -> modifiedAttrsByName.put(attr.getName(), attr));

		try {

			// Dictionary attributes of the type, including inherited ones, keyed by leaf name;
			// getAttributeModel looks definitions up by the same leaf names.
			HashMap<String, IPLMDictionaryPublicAttributeItf> typeDicAttrsMap = new HashMap<>();
			// Fetch the type
			IPLMDictionaryPublicClassItf aClazz = _dicServices.getDictionaryClass(context, strType);

			final HashMap<String, IPLMDictionaryPublicAttributeItf> aClazzDicAttrsByName = typeDicAttrsMap;
			List<IPLMDictionaryPublicAttributeItf> aClazzDicAttrs = aClazz.getAttributes(context, /* withInheritance */true);
			if(aClazzDicAttrs != null)
				aClazzDicAttrs.forEach(att -> aClazzDicAttrsByName.put(att.getName(), att));

			// Get attributeTypeList for type and business interfaces
			BusinessType type = new BusinessType(strType, context.getVault());
			// Attribute types of the business type keyed by full name; they are filtered below
			// into a map keyed by leaf name.
			final AttributeTypeList typeAttributes = type.getAttributeTypes(context, false);

			// Build list of all attribute having dictionary or attributes
			Set<String> typeExtAttrsNameSet = new HashSet<>();
			List<String> dicExtensionAttrsNameList = new ArrayList<>();
			IPLMDictionaryPublicEntityItf dictionaryEntity = aClazz;
			// Collects the own attributes of every non-OOTB entity from the type upward; an OOTB
			// type contributes nothing to this list.
			boolean isOOTBType = dictionaryEntity.isOOTB(context);
			// Compute the list of all attributes of dictionary hierarchy
			while (true) {
				if (isOOTBType)
					break;
				List<IPLMDictionaryPublicAttributeItf> dicAttrs = dictionaryEntity.getAttributes(context, false);
				if (dicAttrs != null) {
					dicAttrs.forEach(attr -> {
						dicExtensionAttrsNameList.add(attr.getName());
					});
				}
				// The loop stops only when an entity reports isOOTB, so the hierarchy must reach
				// an OOTB ancestor. For example, a custom type whose parent is custom and whose
				// grandparent is OOTB gathers the own attributes of the first two levels.
				dictionaryEntity = dictionaryEntity.getParent(context);
				isOOTBType = dictionaryEntity.isOOTB(context);
			}

			// Compute the list of all attributes to display
			typeExtAttrsNameSet.addAll(dicExtensionAttrsNameList);
			// The mask names are added to the display set, so an attribute appears if the
			// dictionary walk or the mask lists it.
			ENONewMaskManagement mkManagement = new ENONewMaskManagement(context, strType, false);
			List<String> extAttrsName = mkManagement.attributesToDisplay(context);
			if (extAttrsName != null)
				typeExtAttrsNameSet.addAll(extAttrsName);

			/* Let's Update AttributeTypes filtered with the attributes to display */
			final HashMap<String, AttributeType> filteredTypeAtts = new HashMap<>();
			// Only attribute types that are displayed, or that business logic modified, get into
			// filteredTypeAtts. A modified attribute outside the display set is therefore still
			// known by type when the internal pass runs.
			if (typeAttributes != null)
				typeAttributes.forEach(typeAttTmp -> {
					String fullNameTmp = typeAttTmp.getName();
					String leafNameCustomAttr = ENOAttributesResourcesServices.getLeafNameFromName(fullNameTmp);
					// Types whose leaf name resolves to null are dropped. Keying by leaf name
					// lets, for example, a full name whose leaf is Weight match the display-set
					// entry Weight.
					if (leafNameCustomAttr != null)
						if (typeExtAttrsNameSet.contains(leafNameCustomAttr)
								|| modifiedAttrsByName.containsKey(fullNameTmp))
							filteredTypeAtts.put(leafNameCustomAttr, typeAttTmp);
				});

			// Built Attribute Model
			final boolean isBusInter = false;
			// Builds the public models and removes every modelled attribute from
			// modifiedAttrsByName before the interface pass reads the map.
			List<ENONewAttribute> attributes = getAttributeModel(context, strType, createParams, modifiedAttrsByName,
					aClazzDicAttrsByName, isBusInter, typeExtAttrsNameSet, mkManagement, filteredTypeAtts,
					/* isUXrequest */true);

			HashMap<String, HashMap<String, IPLMDictionaryPublicAttributeItf>> busInterDicAttrsByName = new HashMap<>();
			HashMap<String, HashMap<String, AttributeType>> businessInterTypeAtts = new HashMap<>();
			// Each interface gets its own dictionary map, attribute-type map and mask, stored by
			// interface name so the later internal pass can reuse them without another lookup.
			BusinessInterfaceList busInterfaceList = boProxy.getInterfaceList();
			List<ENONewAttribute> extensionAttributes = new ArrayList<>();
			if (busInterfaceList != null) {
				Iterator<BusinessInterface> busInterIter = busInterfaceList.iterator();
				while (busInterIter.hasNext()) {
					BusinessInterface businessInter = busInterIter.next();
					String businessInterName = businessInter.getName();

					final Set<String> busInterExtAttrsNameSet = new HashSet<>();
					HashMap<String, IPLMDictionaryPublicAttributeItf> busInterDicAttrsMap = new HashMap<>();
					final HashMap<String, IPLMDictionaryPublicAttributeItf> interDicAttrsByName = busInterDicAttrsMap;
					// Null entries in the interface's dictionary list are skipped so that getName
					// is never called on them.
					List<IPLMDictionaryPublicAttributeItf> busInterDicAttrs = _dicServices
							.getDictionaryInterface(context, businessInterName).getAttributes(context, true);
					if (busInterDicAttrs != null) {
						for (IPLMDictionaryPublicAttributeItf att : busInterDicAttrs) {
							if (att != null) {
								interDicAttrsByName.put(att.getName(), att);
							}
						}
					}
					busInterDicAttrsByName.put(businessInterName, busInterDicAttrsMap);

					// Get attributeTypeList
					AttributeTypeList busInterfaceTypeAttributes = businessInter.getAttributeTypes(context);

					/* Let's Update AttributeTypes Map with the attributes to display */
					HashMap<String, AttributeType> busInterTypeAttsMap = new HashMap<>();
					// Unlike the type pass, every attribute type of the interface enters the
					// display set, not only those listed by the dictionary or the mask.
					busInterfaceTypeAttributes.forEach(typeAtt -> {
						String fullName = typeAtt.getName();
						String leafName = ENOAttributesResourcesServices.getLeafNameFromName(fullName);
						busInterTypeAttsMap.put(leafName, typeAtt);

						busInterExtAttrsNameSet.add(leafName);
					});

					businessInterTypeAtts.put(businessInterName, busInterTypeAttsMap);

					// Compute the list of all attributes to display for bus Inter
					ENONewMaskManagement busInterMkManagement = new ENONewMaskManagement(context, businessInterName,
							true);
					List<String> busInterAttrsName = busInterMkManagement.attributesToDisplay(context);
					if (busInterAttrsName != null)
						busInterExtAttrsNameSet.addAll(busInterAttrsName);

					// Built Attribute Model for each business interface
					List<ENONewAttribute> extAttributes = getAttributeModel(context, businessInterName, createParams,
							modifiedAttrsByName, interDicAttrsByName,  /* isBusInter */true,
							busInterExtAttrsNameSet, busInterMkManagement, busInterTypeAttsMap, /* isUXrequest */true);
					if (extAttributes != null) {
						extensionAttributes.addAll(extAttributes);
					}
				}
			}

			// Added only after both passes, so the lists reflect the modified flags and values
			// already consumed.
			result.put("publicAttributes", attributes);
			result.put("extensionAttributes", extensionAttributes);

			// For remaining modifiedAttrsByName don't belong to typeAttrs. Find them using aClazzDicAttrs and add
			// them in internalAttributes
			if (!modifiedAttrsByName.isEmpty()) {

				/* Get the list of remaining modified attributes */
				Set<String> leftModifiedAttrsNames = new HashSet<>();
				// Leaf names of the attributes no pass has modelled yet; getAttributeModel accepts
				// leaf names, which index the dictionary and attribute-type maps.
				modifiedAttrsByName.keySet()
						.forEach(fullName -> leftModifiedAttrsNames
								.add(ENOAttributesResourcesServices.getLeafNameFromName(fullName)));

				/* Initialize empty attribute model in case no dictionary type or business interface is found */
				List<ENONewAttribute> internalAttributes = new ArrayList<>();

				/* Built model for modified dictionary attributes */
				List<ENONewAttribute> internalTypeAttributes = getAttributeModel(context, strType, createParams,
						modifiedAttrsByName, aClazzDicAttrsByName,  /* isBusInter */false, leftModifiedAttrsNames,
						mkManagement, filteredTypeAtts,  /* isUXrequest */false);
				// A null result keeps the empty list, so interface leftovers can still be appended
				// to it.
				if (internalTypeAttributes != null)
					internalAttributes = internalTypeAttributes;

				// Checked again because the type's internal pass may have consumed every remaining
				// entry.
				if (!modifiedAttrsByName.isEmpty() && busInterfaceList != null) {
					// Built model for modified business interfaces attributes

					/* Get the list of remaining modified attributes */
					Set<String> leftModifiedExtensionAttrsNames = new HashSet<>();
					// Recomputed from the now smaller map, so attributes taken by the type's
					// internal pass are not modelled a second time under an interface.
					modifiedAttrsByName.keySet().forEach(fullName ->
					          leftModifiedExtensionAttrsNames
							.add(ENOAttributesResourcesServices.getLeafNameFromName(fullName)));

					// Runs with a null mask, so in this pass no attribute is hidden by a mask, and
					// no mask position, read-only or mandatory setting is applied.
					Iterator<BusinessInterface> busInterIter = busInterfaceList.iterator();
					while (busInterIter.hasNext()) {
						BusinessInterface businessInter = busInterIter.next();
						String businessInterName = businessInter.getName();

						// Built Attribute Model for each business interface
						List<ENONewAttribute> leftExtensionAttributes = getAttributeModel(context, businessInterName,
								createParams, modifiedAttrsByName, busInterDicAttrsByName.get(businessInterName),
								/* isBusInter */true, leftModifiedExtensionAttrsNames,
								 /* busInterMkManagement */null, businessInterTypeAtts.get(businessInterName),
								/* isUXrequest */false);
						if (leftExtensionAttributes != null) {
							internalAttributes.addAll(leftExtensionAttributes);
						}
					}
				}

				// Add missed modified attributes list in result
				result.put("internalAttributes", internalAttributes);
			}

			// If modifiedAttrsByName was empty from the start, the map holds only the two public
			// and extension keys.
			return result;

		} catch (Exception e) {
			// Any failure, including one from the dictionary or database, ends the whole request
			// with ENONEW_ERROR_0001; the cause is printed but not attached to the new exception.
			e.printStackTrace();
			/* Build custom exception */
			throw new ENONewException("ENONEW_ERROR_0001");
		}

	}

	/**
	 * Builds the attribute models of a type or business interface from its dictionary definition, its attribute
	 * types and its masks.
	 */
	private List<ENONewAttribute> getAttributeModel(Context context, final String strType, CreateParameters createParams,
			HashMap<String, Attribute> modifiedAttrsByNameMap,
			HashMap<String, IPLMDictionaryPublicAttributeItf> attributeDefinitions, boolean isBusInter,
			Set<String> extAttrsNames, final ENONewMaskManagement mkManagement,
			final HashMap<String, AttributeType> attDicTypesMap, boolean isUXrequest) throws ENONewException {

		// Models follow the iteration order of extAttrsNames, which for a HashSet is unspecified;
		// the only ordering information is the mask position set further down.
		List<ENONewAttribute> attributes = new ArrayList<ENONewAttribute>();

		for (String attrName : extAttrsNames) {

			// A leaf name that resolved to null in the caller may arrive here, and it is skipped.
			if (attrName == null)
				continue;

			// Both maps are keyed by leaf name; an attribute known only to the dictionary still
			// gets a model, with its leaf name as id.
			AttributeType type = attDicTypesMap.get(attrName);
			IPLMDictionaryPublicAttributeItf aDictionaryAtt = attributeDefinitions.get(attrName);
			if (type == null && aDictionaryAtt == null)
				continue; // Continue if both is null

			String id = null;
			// The id is the full attribute-type name when a type exists. That is also the key
			// format of the business-logic index read just below and pruned at the end.
			id = (type == null) ? attrName : type.getName();
			ENOMaskDefinition.Attribute maskAttribute = null;
			// With no mask, as in the interface internal pass, nothing can be hidden here.
			if (mkManagement != null) {
				maskAttribute = mkManagement.getAttribute(attrName);
				Boolean isHidden = null;
				if (maskAttribute != null)
					isHidden = maskAttribute.isHidden();
				if (isHidden != null && isHidden)
					continue;
			}

			ENONewAttribute attrModel = new ENONewAttribute(id);
			String nls = null;
			String dataType = "string";
			List<String> valueList = null;

			// A business-logic value takes precedence: when present, the CreateParameters and
			// dictionary defaults below are not consulted.
			Attribute attr = modifiedAttrsByNameMap.get(id);
			if (attr != null) {
				StringList slVals = attr.getValueList();
				if (slVals != null) {
					valueList = slVals.toList();
					attrModel.setModified(true);
				}
			}

			// Without an attribute type the data type stays string unless a RangeAsEnumName
			// property replaces it.
			try {
				if (type != null) {
					/* Get attribute type */
					dataType = type.getDataType(context);
				}
			} catch (MatrixException e1) {
				throw new ENONewException("ENONEW_ERROR_4002");
			}
			attrModel.setVisible(true);
			// Interface attributes are tagged with the interface name so the client can send it
			// back as the extension of each value.
			if (isBusInter)
				attrModel.setExtensionName(strType);

			String desc = null;
			List<String> authorizedValues = null;
			List<String> authorizedValuesNls = null;
			int maxLength = -1;
			boolean multiline = false;
			boolean multivalued = false;
			boolean isMandatory = false;
			boolean isReadOnly = false;
			int protection = 0;
			String dimensionNls = null;
			String preferredUnitName = null;
			String measurementName = null;
			String defaultValue = null;

			// These two flags only feed the UI access code computed near the end and apply only in
			// UX requests.
			boolean writeAccess = true;
			boolean readAccess = true;
			List<String> rangeValues = null;
			// Only MatrixException is caught here. The attribute is then still modelled with
			// whatever was gathered before the failure, while other exceptions leave the method.
			try {
				if (aDictionaryAtt != null) {
					/* Check Attribute Dictionary Properties */
					HashMap<String, String> dictPropMap = new HashMap<>();
					// Basic attributes never get their properties read, so none of the deprecated,
					// mandatory, access or enum rules below apply to them.
					if (!aDictionaryAtt.isBasicAttribute()) {
						List<IPLMDictionaryPublicPropertyItf> dictProps = aDictionaryAtt.getProperties(context);
						if (dictProps != null) {
							for (IPLMDictionaryPublicPropertyItf dictProp : dictProps) {
								String propName = dictProp.getPropertyName();
								String propValue = dictProp.getPropertyValue();
								if (propName != null)
									dictPropMap.put(propName, propValue);
							}
						}
					}

					/* Check for enum for DataType */
					if (dictPropMap.containsKey("RangeAsEnumName")) {
						// Keeps only what follows the first dot as the data type; for example a
						// value Pkg.Colors becomes Colors. A value without a dot is used whole.
						String dp = dictPropMap.get("RangeAsEnumName");
						if (dp != null && !dp.isEmpty()) {
							int index = dp.indexOf('.');
							if (index >= 0) {
								dp = dp.substring(index + 1);
							}
							dataType = dp;
							attrModel.setIsEnum(true);
						}
					}
					/* Set value for Basic Attributes based on Dictionary definition */
					if (valueList == null) {

						// Execute only if the attribute is basic attribute and is allowed to display
						if (aDictionaryAtt.isBasicAttribute() && listOfBasicAttrsForDisplay.contains(id)) {
							// Only name, policy and description take their value from
							// CreateParameters; any other basic attribute falls into the
							// default-value branch.
							attrModel.setBasicAttribute(true);

							Object basicAttValue = getBasicAttributeValue(id, createParams);
							if (basicAttValue != null)
								valueList = Arrays.asList((String) basicAttValue);
						}
						// Set the dictionary default value for non basic attribute
						else if (aDictionaryAtt.hasDefault(context)
								|| !listOfNumberDataTypes.contains(dataType)) {
							// For an integer or real attribute, a default is read only when
							// hasDefault is true; for a string it is read unconditionally. A null
							// default leaves the value empty.
							defaultValue = aDictionaryAtt.getDefaultValue(context);
							if (defaultValue != null) {
								valueList = new ArrayList<>();
								valueList.add(defaultValue);
							}
						}
					}

					/* Set nlsname if not set */
					if (nls == null)
						nls = aDictionaryAtt.getNLSValue(context, "");
					// Falls back to the raw leaf name when the dictionary has no label.
					if (nls == null)
						nls = attrName;

					/* Check if the attribute is deprecated */
					String customAccessProp = dictPropMap.get(DeprecatedPropName);
					// Deprecated is read under the plain name first and under the IPML. prefix
					// only when the plain key is absent.
					if (customAccessProp == null)
						customAccessProp = dictPropMap.get(PropertyPrefix + DeprecatedPropName);
					if (customAccessProp != null && customAccessProp.equalsIgnoreCase("yes"))
						attrModel.setVisible(false);

					/* Set mandatory property */
					String mandatoryProp = dictPropMap.get("Mandatory");
					if (mandatoryProp != null) {
						// Only the exact strings Yes and TRUE mark the attribute mandatory; yes or
						// true leave it optional unless the mask says otherwise.
						if (mandatoryProp.equals("Yes") || mandatoryProp.equals("TRUE"))
							isMandatory = true;
					}

					/* Check Attribute Protection */
					protection = aDictionaryAtt.getProtection(context);
					// Attributes with protection 5, 6 or 7 are skipped before being added or
					// removed from the modified map, so a modified one remains there for the later
					// internal passes.
					if (protection == 5 || protection == 6 || protection == 7)
						continue;// Skip protected or hidden attributes

					/* Set access property based on value set in Custom Prop */
					customAccessProp = dictPropMap.get(CustoUserAccessPropName);
					if (customAccessProp == null)
						customAccessProp = dictPropMap.get(PropertyPrefix + CustoUserAccessPropName);
					if (customAccessProp != null && !customAccessProp.isEmpty()) {
						// ReadOnly blocks writing; None hides the attribute and blocks reading.
						// Any other value, including ReadWrite, leaves the defaults.
						if (customAccessProp.equals(RO)) {
							isReadOnly = true;
							writeAccess = false;
						} else if (customAccessProp.equals(None)) {
							attrModel.setVisible(false);
							readAccess = false;
						}
					}

					// Apply Unit if any on real values
					if (aDictionaryAtt.hasMagnitude(context)) {
						// The dimension name is resolved to a knowledge type, and only a magnitude
						// yields unit information.
						String dimension = aDictionaryAtt.getDimension(context);
						IKweType xType = KweInterfacesServices.getKweDictionary().findType(context, dimension);
						if (xType instanceof IKweMagnitude) {
							IKweMagnitude xMagnitude = (IKweMagnitude) xType;
							measurementName = xMagnitude.getName();

							preferredUnitName = aDictionaryAtt.getPreferredUnit(context);

							IKweUnit iKweUnit = null;
							// Without a preferred unit, the magnitude's MKS unit is used and its
							// name becomes the preferred unit.
							if (preferredUnitName == null || preferredUnitName.isEmpty()) {
								iKweUnit = xMagnitude.getMKSUnit();
								preferredUnitName = iKweUnit.getName();
							} else {
								// A preferred unit not found among the magnitude's units leaves
								// iKweUnit null. The unit name is still used for conversion, but
								// no dimension fields are set on the model.
								for (IKweUnit aKweUnit : xMagnitude.getUnits()) {
									if (aKweUnit == null)
										continue;
									String unitName = aKweUnit.getName();
									if (preferredUnitName.equals(unitName)) {
										iKweUnit = aKweUnit;
										break;
									}
								}
							}

							if (iKweUnit != null)
								dimensionNls = iKweUnit.getNLSName(context);
						}
					}

					// Max length and multiline are read only for attributes that have an attribute
					// type.
					if (type != null) {
						maxLength = aDictionaryAtt.getMaxLength(context);
						multiline = aDictionaryAtt.isMultiline(context);
					}

					multivalued = aDictionaryAtt.isMultiValuated(context);
					// Dictionary authorized values; they are narrowed by the mask and then, when a
					// range is defined, rebuilt with unit conversion and labels.
					rangeValues = aDictionaryAtt.getAuthorizedValues(context);
					List<String> authorizedValuesList = null;

					/* Filter the attribute authorized values from modeller masks definitions */
					if (maskAttribute != null) {
						List<String> maskAuthorizedValues = maskAttribute.getAuthorizedValues();
						if (maskAuthorizedValues != null) {
							if (rangeValues != null) {
								// Removes from the mask's own list every value absent from the
								// dictionary range; index-- compensates for the shift. For example
								// range [A, B, C] and mask [B, D] leave [B].
								for (int index = 0; index < maskAuthorizedValues.size(); index++) {
									if (!rangeValues.contains(maskAuthorizedValues.get(index)))
										maskAuthorizedValues.remove(index--);
								}
							}
							// The mask list replaces the range even when there is no dictionary
							// range, so the mask alone can then define the allowed values.
							rangeValues = maskAuthorizedValues;
							authorizedValuesNls = maskAuthorizedValues;
							authorizedValues = maskAuthorizedValues;
						}
						/* Set authorized required value from the mask */
						Boolean itemProp = maskAttribute.isAuthorized_required();
						if (itemProp != null)
							attrModel.setAuthorizedValuesRequired(itemProp);

					}

					// With a defined range, both lists are rebuilt from rangeValues, replacing the
					// mask-derived values assigned above.
					if (rangeValues != null && rangeValues.size() > 0 && aDictionaryAtt.hasRangeDefined(context)) {
						// on initialise la liste
						authorizedValues = new ArrayList<>();
						// on initialise la liste
						authorizedValuesNls = new ArrayList<>();

						if (authorizedValuesNls != null && aDictionaryAtt.getRange(context) != null) {

							/* Check if value need conversion based on Unit */
							List<String> unitValues = DictionaryServices.convertValue(context, rangeValues,
									measurementName, /* values */null, preferredUnitName);
							// Converted values are used only if the converter returns one per
							// range value; otherwise the unconverted values are kept.
							if (unitValues != null && unitValues.size() == rangeValues.size())
								rangeValues = unitValues;

							String strRange;
							for (int index = 0; index < rangeValues.size(); index++) {
								/* Set Authorized Values and Nls Values */
								strRange = rangeValues.get(index);
								// The label is looked up in the language of the context locale,
								// using the possibly converted value.
								String strRangeNls = aDictionaryAtt.getNLSValueForRange(context, strRange,
										context.getLocale().getLanguage());

								authorizedValues.add(strRange);
								authorizedValuesNls.add(strRangeNls);
							}
						}
					}
				}
			} catch (MatrixException e) {
				// The exception is only printed, and the attribute is still added with the values
				// gathered before the failure.
				e.printStackTrace();
			}

			// The policy gets its label from resource bundles and can never be written from this
			// dialog.
			if (id.equals("policy")) {
				try {
					String policyName = valueList.get(0);

					// Spaces become underscores in the key; for example policy My Policy gives
					// emxFramework.Policy.My_Policy. A lookup that returns the key itself counts
					// as untranslated.
					String nlsKey = "emxFramework.Policy." + policyName.replaceAll(" ", "_");
					String nlsValue = EnoviaResourceBundle.getFrameworkStringResourceProperty(context, nlsKey,
							context.getLocale());
					if (!nlsValue.equals(nlsKey)) {
						authorizedValues = Arrays.asList(policyName);
						authorizedValuesNls = Arrays.asList(nlsValue);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				/* Get the nls */
				String str_nls = EnoviaResourceBundle.getProperty(context, "PLMVocabulary_ds6w", context.getLocale(),
						id);
				boolean nlsfound = false;
				if (!str_nls.equals(id))
					nlsfound = true;
				nls = str_nls;

				// Cleared after any earlier access setting, so the policy is always read-only in
				// the UI access value.
				writeAccess = false;
			} else if ("description".equals(id)) {
				// Description is always multiline, overriding the dictionary setting.
				multiline = true;
			}

			attrModel.setType(dataType);

			attrModel.setNls(nls);
			attrModel.setMaxLength(maxLength);
			attrModel.setMultiline(multiline);
			attrModel.setMultivalue(multivalued);

			attrModel.setAuthorizedValues(authorizedValues);
			attrModel.setAuthorizedValuesNls(authorizedValuesNls);
			attrModel.setReadOnly(isReadOnly);
			if (valueList != null) {
				// A multivalued attribute whose only value is the empty string is shown with an
				// empty list instead of one blank entry.
				if (multivalued && valueList.size() == 1 && "".equals(valueList.get(0))) {
					attrModel.setValue(new ArrayList<String>());
				} else {
					// Use conversion utility
					List<String> dValues = DictionaryServices.convertValue(context, valueList, measurementName,
							/* values */null, preferredUnitName);
					// Values are converted to the preferred unit; a null result keeps the raw
					// values.
					if (dValues != null)
						valueList = dValues;

					attrModel.setValue(valueList);
				}
			} else if (multivalued) {
				// A multivalued attribute without a value still gets an empty list, whereas a
				// single-valued one keeps a null value.
				attrModel.setValue(new ArrayList<String>());
			}

			// Add modeler attribute masks Properties
			if (maskAttribute != null) {
				String prop = maskAttribute.getForbiddenChar();
				if (prop != null) {
					attrModel.setForbiddenChar(prop);
				}

				Boolean itemProp = maskAttribute.isReadOnly();
				if (itemProp != null) {
					// The mask can make an attribute read-only but cannot make a dictionary
					// read-only attribute writable.
					if (!attrModel.isReadOnly()) {
						attrModel.setReadOnly(itemProp);
						if (Boolean.TRUE.equals(itemProp))
							writeAccess = false;
					}
				}

				// The mask can add the mandatory flag but never remove one set by the dictionary.
				if (!isMandatory) {
					itemProp = maskAttribute.isMandatory();
					if (itemProp != null)
						isMandatory = itemProp;
				}
				Integer posProp = maskAttribute.getPosition();
				if (posProp != null)
					attrModel.setPositionUI(posProp);
			}
			// Protection levels 3 and 4 force read-only after the mask, so no mask setting can
			// lift them.
			if (protection == 3 || protection == 4) {
				attrModel.setReadOnly(true);
				writeAccess = false;
			}

			// if dimensionNls is not null then it means magnitude attribute
			// else it means other attribute
			if (dimensionNls != null) {
				// Set only when the unit label was found, which is what distinguishes magnitude
				// attributes in the model.
				attrModel.setDimension(dimensionNls);
				attrModel.setUnitName(preferredUnitName);
				attrModel.setDimensionType(measurementName);
			}

			if (isMandatory)
				attrModel.setMandatory(isMandatory);

			if (isUXrequest && attrModel.getVisible()) {
				// Access is the sum 1 + 2 (write) + 4 (read). A visible attribute always keeps
				// read access, because None also hides it, so the value is 7 when writable and 5
				// when read-only.
				Integer access = 1; // by default allow to read only attribute
				if (writeAccess)
					access += 2;
				if (readAccess)
					access += 4;

				attrModel.setUIAttributeAccess(access);
				attrModel.setUIAttribute(isUXrequest);

				// Basic attributes other than name and description, such as policy, are marked as
				// non-UI with access 0.
				if (attrModel.isBasicAttribute()
						&& !basicAttrAllowedForUXBLPropAndValue.contains(attrModel.getName())) {
					attrModel.setUIAttribute(false);
					attrModel.setUIAttributeAccess(0);
				}

			}

			/* Checking apply sort on masks value */
			if (maskAttribute != null) {
				Boolean prop = maskAttribute.isApplySortOnValueON();
				if (prop != null) {
					attrModel.setApplySort(prop);
				}

			}

			// Processed attributes are removed from the modified attributes map
			if (modifiedAttrsByNameMap.containsKey(id))
				modifiedAttrsByNameMap.remove(id);
			// Removal above matches on id, which is the full attribute-type name when a type
			// exists; an attribute modelled from the dictionary alone is matched by its leaf name.
			attributes.add(attrModel);
		}
		return attributes;
	}

	/**
	 * Returns the CreateParameters value for name, policy or description, and null for any other
	 * name.
	 */
	public Object getBasicAttributeValue(String attName, CreateParameters propCtx) {
		Object objTmp = null;
		switch (attName) {
		case "name":
			objTmp = propCtx.getName();
			break;
		case "policy":
			objTmp = propCtx.getPolicy();
			break;
		case "description":
			objTmp = propCtx.getDescription();
			break;
		}
		return objTmp;
	}

	/**
	 * The value must be a JSON string, otherwise the cast throws ClassCastException; keys other
	 * than the three basic attributes are ignored.
	 */
	public void setBasicProperties(String key, JsonValue basicAttr, CreateParameters props) {

		switch (key) {
		case "name":
			props.setName(((JsonString) basicAttr).getString());
			break;
		case "policy":
			props.setPolicy(((JsonString) basicAttr).getString());
			break;
		case "description":
			props.setDescription(((JsonString) basicAttr).getString());
			break;
		}

	}

	/**
	 * Create a list of {@link ENONewAttribute} for each sections of the dialog
	 *
	 */
	public Map<String, List<ENONewAttribute>> getAllAttributesToDisplay(Context ctx,
			ENONewModelerViewImpl xModelerViewImpl, IKweInstance iInstance, Set<IKweType> xTypeList)
			throws ENONewException {

		// Unlike getAttributes, all three keys are always filled, possibly with empty lists.
		Map<String, List<ENONewAttribute>> attributes = new HashMap<String, List<ENONewAttribute>>();

		try {
			IKweType iBaseKweType = iInstance.getType();
			String strType = iBaseKweType.getName();
			// Modified names come from the modeler view; a null set becomes empty so the later
			// loops need no null checks.
			Set<String> modifiedATName = xModelerViewImpl.getModifiedAttributeNames(iInstance);
			if (modifiedATName == null)
				modifiedATName = new HashSet<String>();
			if (xTypeList == null)
				xTypeList = new HashSet<IKweType>();

			// Names of the instance's extra types, sent as interfaces to the property query.
			ArrayList<String> busInterDic = new ArrayList<>();
			// Build the map to identify the list of interfaces containing the attribute
			xTypeList.forEach(xType -> {
				busInterDic.add(xType.getName());
			});

			// The query covers the instance type as a type and, if any exist, the extra types as
			// interfaces; getCustomPackageInfo merges all answers into one map.
			Map<MQLServices.MQLAdminTypes, Collection<String>> mapTypeCollectionString = new HashMap<>();
			Collection<String> collectionTypeInterface = new ArrayList<>();
			collectionTypeInterface.add(strType);
			mapTypeCollectionString.put(MQLServices.MQLAdminTypes.TYPE_TYPE, collectionTypeInterface);

			if (!xTypeList.isEmpty())
				mapTypeCollectionString.put(MQLServices.MQLAdminTypes.TYPE_INTERFACE, busInterDic);

			List<String> attributesNamesToDisplay = new ArrayList<>();
			Map<IKweType, List<String>> kweTypeAssociation = new HashMap<>();

			// The attribute list from the view drives both the property query and the filter
			// below.
			List<IKweAttribute> attList = xModelerViewImpl.listAttributes(iInstance);
			Map<String, JsonValue> attrProperties = getCustomPackageInfo(ctx, mapTypeCollectionString, attList);

			// Get all accessible type attributes
			Map<String, IKweAttribute> iBaseKweTypeAttrs = iBaseKweType.getAttributes(true);

			/* Filter valid customer attribute for business type */
			for (IKweAttribute iAtt : attList) {
				// Null entries and attributes with a non-null access setting are never displayed
				// through this path.
				if (iAtt == null)
					continue;
				String iAttName = iAtt.getName();

				if (iAtt.getAttributeAccess() != null)
					continue;

				/* Check if it is a customer attribute to show */
				try {
					// Customer attributes of the base type go to the public display list; a
					// failing check only skips that attribute.
					if (isCustomerAttribute(ctx, strType, iAttName, attrProperties)) {
						attributesNamesToDisplay.add(iAttName);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				// An attribute is tied to an extra type only if that type defines it, the type is
				// not the base type, and the base type lacks it, so each name lands in either the
				// public or the extension list.
				for (IKweType itemType : xTypeList) {
					IKweAttribute itemTypeAtt = (IKweAttribute) itemType.getAttributes(true).get(iAttName);
					if (itemTypeAtt == null)
						continue;
					if (itemType.equals(iBaseKweType))
						continue;

					if (iBaseKweTypeAttrs.get(iAttName) != null)
						continue;

					/* Add the Attribute to list of custom attributes */
					List<String> xAttList = kweTypeAssociation.get(itemType);

					// Creates the list on first use for each type; put stores the same list again
					// on later passes.
					if (xAttList == null)
						xAttList = new ArrayList<>();
					// Add attribute to list
					xAttList.add(iAttName);
					kweTypeAssociation.put(itemType, xAttList);
				}

			}

			/* Get dictionary specific attributes and add them to attributesNamesToDisplay */
			List<String> extAttrsName = new ArrayList<>();
			// Names listed by the base type's mask are added even when they are not customer
			// attributes.
			ENONewMaskManagement mkManagement = new ENONewMaskManagement(ctx, strType, false);
			List<String> attrNameList = mkManagement.attributesToDisplay(ctx);
			if (attrNameList != null)
				extAttrsName.addAll(attrNameList);

			attributesNamesToDisplay.addAll(extAttrsName);

			// Get typed attributes list public attributes
			List<ENONewAttribute> attributeModel = getAttributesModel(ctx, iInstance, attributesNamesToDisplay,
					iBaseKweType, modifiedATName);

			List<ENONewAttribute> extensionAttributes = new ArrayList<>();
			// Names are added to the display list only after the public model is built, so here
			// they only exclude these attributes from the unsupported list.
			for (IKweType keType : xTypeList) {
				List<String> custom = kweTypeAssociation.get(keType);
				if (custom != null) {
					attributesNamesToDisplay.addAll(custom);

					// Get typed attributes list extension attributes
					List<ENONewAttribute> busInterAttributenModel = getAttributesModel(ctx, iInstance, custom, keType,
							modifiedATName);
					if (busInterAttributenModel != null) {
						extensionAttributes.addAll(busInterAttributenModel);
					}

				}
			}

			// Check for missing attributes. Find the missing attributes in existing types
			List<String> unsupportedAttributes = new ArrayList<>();
			// Modified attributes that no list covers are collected for the internal section.
			for (String modifiedName : modifiedATName) {
				if (attributesNamesToDisplay.contains(modifiedName))
					continue;
				unsupportedAttributes.add(modifiedName);
			}

			// Get volatile attributes list if present
			List<ENONewAttribute> volAttributeModel = new ArrayList<>();
			// The base type is tried first; getAttributesModel ignores names the type does not
			// define.
			if (unsupportedAttributes.size() > 0) {
				List<ENONewAttribute> volAttributenModel = getAttributesModel(ctx, iInstance, unsupportedAttributes,
						iBaseKweType, modifiedATName);
				if (volAttributenModel != null && volAttributenModel.size() > 0)
					volAttributeModel.addAll(volAttributenModel);

				// Only a shortfall triggers the extension search, and each extra type then
				// receives the whole unsupported list, not just the names still missing.
				if (volAttributeModel.size() < unsupportedAttributes.size()) {
					// Check in extension types
					for (IKweType keType : xTypeList) {
						List<ENONewAttribute> volbusInterAttributenModel = getAttributesModel(ctx, iInstance,
								unsupportedAttributes, keType, modifiedATName);
						if (volbusInterAttributenModel != null && volbusInterAttributenModel.size() > 0)
							volAttributeModel.addAll(volbusInterAttributenModel);
					}
				}
			}

			attributes.put("publicAttributes", attributeModel);
			attributes.put("extensionAttributes", extensionAttributes);
			attributes.put("internalAttributes", volAttributeModel);

		} catch (Exception e) {
			// Unlike getAttributes, the cause is attached to the thrown exception.
			throw new ENONewException("ENONEW_ERROR_0001", e);
		}
		return attributes;
	}

	/**
	 * Get Properties of type ,business types
	 *
	 * @param ctx
	 * @return
	 */
	private Map<String, JsonValue> getCustomPackageInfo(Context ctx,
			Map<MQLServices.MQLAdminTypes, Collection<String>> mapTypeCollectionString, List<IKweAttribute> attrs) {

		// Two keys per attribute: its CustoUserAccess property value and the custom flag of its
		// owner's package.
		Set<String> propKeyList = new HashSet<>();
		for (IKweAttribute iAtt : attrs) {
			if (iAtt == null)
				continue;
			String name = iAtt.getName();
			// For example, attribute Color gives
			// attribute[Color].property[IPML.CustoUserAccess].value.
			String attPropName = "attribute[" + name + "].property[IPML.CustoUserAccess].value";
			String attOwnerPackageCustomPropName = "attribute[" + name + "].owner.package.custom";

			propKeyList.add(attPropName);
			propKeyList.add(attOwnerPackageCustomPropName);
		}

		// Keys for up to five derived levels are added only when at least one attribute exists, so
		// with an empty list only an empty key set is queried.
		if (propKeyList.size() > 0) {

			propKeyList.add("package.custom");
			propKeyList.add("immediateattribute");

			propKeyList.add("derived.package.custom");
			propKeyList.add("derived.immediateattribute");

			propKeyList.add("derived.derived.package.custom");
			propKeyList.add("derived.derived.immediateattribute");

			propKeyList.add("derived.derived.derived.package.custom");
			propKeyList.add("derived.derived.derived.immediateattribute");

			propKeyList.add("derived.derived.derived.derived.package.custom");
			propKeyList.add("derived.derived.derived.derived.immediateattribute");

			propKeyList.add("derived.derived.derived.derived.derived.package.custom");
			propKeyList.add("derived.derived.derived.derived.derived.immediateattribute");
		}

		Map<String, JsonValue> propMap = new HashMap<>();
		// Admin-type categories are visited in HashMap order; the order in which answers arrive
		// decides which value a shared key keeps.
		mapTypeCollectionString.forEach((k, v) -> {
			// GetProperties
			Map<?, ?> mqlObjMap = MQLServices.getPropertiesOfAdminType(ctx, k, v, propKeyList);
			// Only the values of the returned map are used; each is treated as a JSON object of
			// properties.
			Collection<JsonObject> mqlObjList = (Collection<JsonObject>) (Collection<?>) mqlObjMap.values();

			for (JsonObject json : mqlObjList) {
				for (String propKey : propKeyList) {
					JsonValue attJsonVal = json.get(propKey);
					// The first non-null value seen for a key is kept and later ones are ignored,
					// so the type's and the interfaces' answers merge into one flat map.
					if (!propMap.containsKey(propKey) && attJsonVal != null)
						propMap.put(propKey, attJsonVal);
				}
			}

		});

		return propMap;
	}

	/**
	 * Invoked to set list of attributes from the existing business types to be
	 * displayed.
	 *
	 * @param ctx
	 * @param openedInstance
	 * @param attrNamesList
	 * @param aBaseKweType
	 * @param modifiedAttributeNames
	 * @return
	 * @throws ENONewException
	 */
	private List<ENONewAttribute> getAttributesModel(Context ctx, IKweInstance openedInstance,
			List<String> attrNamesList, IKweType aBaseKweType, Set<String> modifiedAttributeNames)
			throws ENONewException {

		// Attributes that the given type does not define are skipped, which lets callers pass
		// lists that mix names from several types.
		List<ENONewAttribute> attributes = new ArrayList<ENONewAttribute>();
		Map<String, IKweAttribute> iBaseKweTypeAttrs = aBaseKweType.getAttributes(true);

		String strType = aBaseKweType.getName();
		// The extension check decides both the mask kind and whether models carry the type name as
		// extension.
		Boolean isBInter = _dicServices.isExtension(ctx, strType);

		// Let's check if the attribute has to be displayed or not
		List<String> maskedAttributesList = null;
		ENONewMaskManagement mkManagement = null;
		// One mask per type is read before the loop and shared by all names.
		mkManagement = new ENONewMaskManagement(ctx, strType, isBInter);

		for (String atName : attrNamesList) {

			try {

				// Entries here are knowledge attributes, independent of the dictionary lookup
				// below, which may return null.
				IKweAttribute ikweAtt = iBaseKweTypeAttrs.get(atName);
				if (ikweAtt == null)
					continue;

				ENOMaskDefinition.Attribute maskAttribute = null;
				if (mkManagement != null) {
					maskAttribute = mkManagement.getAttribute(atName);
					Boolean isHidden = null;
					if (maskAttribute != null)
						isHidden = maskAttribute.isHidden();
					if (isHidden != null && isHidden)
						continue;
				}

				/* Get the attributes required properties */
				String ikweAttLabel = ikweAtt.getNLSName(ctx);

				ENONewAttribute ext = new ENONewAttribute(atName);
				ext.setName(atName);
				ext.setNls(ikweAttLabel);

				// The current value on the opened instance supplies both the model's type name and
				// the displayed value.
				IKweValue attVal = openedInstance.getValue(ctx, atName);
				IKweType aAttKweType = attVal.getType();
				String attr_type = aAttKweType.getName();
				String strVal = "";
				ext.setType(attr_type);

				/* Set the extension name */
				if (isBInter != null && isBInter.equals(Boolean.TRUE))
					ext.setExtensionName(strType);

				/* Set modified attributes */
				if (modifiedAttributeNames.contains(atName))
					ext.setModified(Boolean.TRUE);

				ext.setVisible(true);

				String desc = null;
				List<String> authorizedValues = null;
				List<String> authorizedValuesNls = null;
				int maxLength = -1;
				boolean multiline = false;
				boolean multivalued = false;
				boolean isMandatory = false;
				// Knowledge read-only is the starting point; CustoUserAccess ReadOnly, the mask
				// and protection 3 or 4 can only add to it.
				boolean isReadOnly = ikweAtt.isReadOnly();
				int protection = 0;
				String dimensionNls = null;
				String preferredUnitName = null;
				String measurementName = null;

				IPLMDictionaryPublicAttributeItf att = null;
				try {
					/* Get extension attribute dictionary attribute */
					att = _dicServices.getDictionaryAttribute(ctx, atName, aBaseKweType.getName());
					// Without a dictionary attribute, no properties, range, length or multiline
					// are set, and values shown with units are left unconverted.
					if (att != null) {
						List<IPLMDictionaryPublicPropertyItf> dicProps = att.getProperties(ctx);
						Map<String, String> dicPropMap = new HashMap<>();

						if (dicProps != null) {
							for (IPLMDictionaryPublicPropertyItf dicProp : dicProps) {
								String propName = dicProp.getPropertyName();
								String propValue = dicProp.getPropertyValue();
								if (propName != null) {
									dicPropMap.put(propName, propValue);
								}
							}
						}

						/* Check if the attribute is deprecated */
						String customAccessProp = dicPropMap.get(DeprecatedPropName);
						// Unlike getAttributeModel, an empty plain property also falls back to the
						// IPML. prefixed one.
						if (customAccessProp == null || customAccessProp.isEmpty())
							customAccessProp = dicPropMap.get(PropertyPrefix + DeprecatedPropName);
						if (customAccessProp != null && customAccessProp.equalsIgnoreCase("yes"))
							ext.setVisible(false);

						/* Set mandatory property */
						String mandatoryProp = dicPropMap.get("Mandatory");
						if (mandatoryProp != null) {
							if (mandatoryProp.equals("Yes") || mandatoryProp.equals("TRUE"))
								isMandatory = true;
						}

						/* Check Attribute Protection */
						protection = att.getProtection(ctx);
						// Attributes with protection 5, 6 or 7 are left out entirely; the continue
						// skips the rest of the loop body.
						if (protection == 5 || protection == 6 || protection == 7)
							continue;// Skip protected or hidden attributes

						/* Set access property based on value set in Custom Prop */
						customAccessProp = dicPropMap.get(CustoUserAccessPropName);
						// ReadOnly sets read-only and None hides; no UI access value is computed
						// in this builder.
						if (customAccessProp == null || customAccessProp.isEmpty())
							customAccessProp = dicPropMap.get(PropertyPrefix + CustoUserAccessPropName);
						if (customAccessProp != null && !customAccessProp.isEmpty()) {
							if (customAccessProp.equals(RO)) {
								isReadOnly = true;
							} else if (customAccessProp.equals(None)) {
								ext.setVisible(false);
							}
						}

						// Max length and multiline only apply to strings
						if (aAttKweType.isaKindOf("String")) {
							// Max length and multiline come from the dictionary only for string
							// kinds; other kinds keep -1 and false.
							maxLength = att.getMaxLength(ctx);
							multiline = att.isMultiline(ctx);
						}

						multivalued = att.isMultiValuated(ctx);

						// Range filtering is the same as in getAttributeModel: mask values absent
						// from the range are removed in place.
						List<String> rangeValues = att.getAuthorizedValues(ctx);
						List<String> authorizedValuesList = null;

						// Filter the attribute authorized values from modeller masks definitions
						if (maskAttribute != null) {
							List<String> maskAuthorizedValues = maskAttribute.getAuthorizedValues();
							if (maskAuthorizedValues != null) {
								if (rangeValues != null) {
									for (int i = 0; i < maskAuthorizedValues.size(); i++) {
										if (!rangeValues.contains(maskAuthorizedValues.get(i)))
											maskAuthorizedValues.remove(i--);
									}
								}
								rangeValues = maskAuthorizedValues;
								authorizedValuesNls = maskAuthorizedValues;
								authorizedValues = maskAuthorizedValues;
							}

							/* Set authorized required value from the mask */
							Boolean itemProp = maskAttribute.isAuthorized_required();
							if (itemProp != null)
								ext.setAuthorizedValuesRequired(itemProp);
						}

						// With a defined range, each value is converted to the preferred unit when
						// the attribute has a magnitude, then labelled in the context language.
						if (rangeValues != null && rangeValues.size() > 0 && att.hasRangeDefined(ctx)) {
							// on initialise la liste
							authorizedValues = new ArrayList<>();
							// on initialise la liste
							authorizedValuesNls = new ArrayList<>();
							String strRange;
							if (authorizedValuesNls != null && att.getRange(ctx) != null) {
								for (int index = 0; index < rangeValues.size(); index++) {

									strRange = rangeValues.get(index);

									// on recupere le dimension First
									IKweMagnitude iMagnitude = null;
									String strDimension = null;
									String iDimension = null;
									if (att.hasMagnitude(ctx)) {
										// A single-valued magnitude attribute uses the value type
										// itself; a multivalued one resolves its dimension from
										// the dictionary.
										if (!multivalued)
											iMagnitude = (IKweMagnitude) aAttKweType;
										else {

											strDimension = att.getDimension(ctx);
											iMagnitude = (IKweMagnitude) KweInterfacesServices.getKweDictionary()
													.findType(ctx, strDimension);
										}

										if (iMagnitude != null) {
											iDimension = iMagnitude.getName();
											if (att != null) {
												preferredUnitName = att.getPreferredUnit(ctx);
												IKweUnit[] units = iMagnitude.getUnits();
												// Only an exact name match with the preferred unit
												// converts the value; with no match the raw value is
												// kept and no unit label is set.
												for (int unitIndex = 0; unitIndex < units.length; unitIndex++) {
													IKweUnit unit = units[unitIndex];
													String unitname = unit.getName();
													if (unitname.equals(preferredUnitName)) {
														// Check for unit
														dimensionNls = unit.getNLSName(ctx);
														List<String> uValues = DictionaryServices.convertValue(ctx,
																Arrays.asList(strRange), iDimension,
																/* values */null, unitname);
														if (uValues != null)
															strRange = uValues.get(0);
														break;
													}

												}
											}
										}
									}
									String strLangValue = ctx.getLocale().getLanguage();
									String strRangeNls = att.getNLSValueForRange(ctx, strRange, strLangValue);
									authorizedValues.add(strRange);
									authorizedValuesNls.add(strRangeNls);
								}
							}
						}

					}

					/* Checking apply sort on masks value */
					if (maskAttribute != null && maskAttribute.isApplySortOnValueON() != null
							&& !maskAttribute.isApplySortOnValueON().toString().isEmpty())
						ext.setApplySort(maskAttribute.isApplySortOnValueON());
				} catch (Exception e) {
					// A dictionary failure is printed and the model keeps whatever was set before
					// it.
					e.printStackTrace();
				}

				ext.setMaxLength(maxLength);
				ext.setMultiline(multiline);
				ext.setMultivalue(multivalued);

				ext.setAuthorizedValues(authorizedValues);
				ext.setAuthorizedValuesNls(authorizedValuesNls);
				ext.setReadOnly(isReadOnly);
				/* Get value of the attribute */
				Object value = null;
				String dimensionUnit = null;
				String dimensionUnitType = null;
				List<String> attrValuesList = null;
				boolean isModAttr = false;
				try {

					// isModAttr marks numeric kinds, and a numeric value is shown only if the
					// attribute has a default value, as checked further down.
					if (aAttKweType.isaKindOf("Magnitude")) {
						isModAttr = true;
						// The stored real is converted to the preferred unit; for example a value
						// stored as 0.5 is displayed in whichever unit the dictionary prefers.
						strVal = Double.toString(attVal.realValue());

						IKweMagnitude iMagnitude = (IKweMagnitude) aAttKweType;
						if (iMagnitude != null) {
							attr_type = "Real";
							dimensionUnitType = iMagnitude.getName();

							if (att != null) {
								preferredUnitName = att.getPreferredUnit(ctx);
								IKweUnit[] units = iMagnitude.getUnits();
								for (int unitIndex = 0; unitIndex < units.length; unitIndex++) {
									IKweUnit unit = units[unitIndex];
									String unitname = unit.getName();
									if (unitname.equals(preferredUnitName)) {
										// Check for Unit
										dimensionUnit = unit.getNLSName(ctx);
										List<String> uValues = DictionaryServices.convertValue(ctx,
												Arrays.asList(strVal), dimensionUnitType,
												/* values */null, unitname);
										if (uValues != null)
											strVal = uValues.get(0);
										break;
									}
								}
							}

						}

					} else if (aAttKweType.isaKindOf("String")) {

						strVal = attVal.stringValue();

					} else if (aAttKweType.isaKindOf("Integer")) {
						// An unset integer or real leaves the value as an empty string.
						isModAttr = true;
						if (attVal.isSet())
							strVal = Integer.toString(attVal.intValue());

					} else if (aAttKweType.isaKindOf("Real")) {

						isModAttr = true;
						if (attVal.isSet())
							strVal = Double.toString(attVal.realValue());

					} else if (aAttKweType.isaKindOf("Boolean")) {

						if (attVal.isSet())
							strVal = Boolean.toString(attVal.booleanValue());

					} else if (aAttKweType.isaKindOf("Date")) {

						Date aDate = attVal.dateValue();
						if (aDate != null) {
							// Dates are sent as milliseconds since the epoch; a null date gives an
							// empty string.
							strVal = Long.toString(aDate.getTime());
						} else {
							strVal = "";
						}

					} else if (aAttKweType.isaKindOf("Enumere")) {

						strVal = attVal.asString();

					} else if (aAttKweType.isaKindOf("List")) {

						attrValuesList = new ArrayList<>();

						// The dictionary primitive becomes the model type, with Double reported as
						// Real; this path needs a dictionary attribute.
						attr_type = att.getPrimitive(ctx);
						if (attr_type.equals("Double")) {
							attr_type = "Real";
						}
						IKweList kml = (IKweList) attVal.instanceValue();

						IKweUnit unit = null;
						// Multi-valued magnitudes resolve their unit once, and each list item is
						// then converted with it.
						if (att.hasMagnitude(ctx)) {
							isModAttr = true;
							String strDimension = att.getDimension(ctx);
							IKweMagnitude xKweMagnitude = (IKweMagnitude) KweInterfacesServices.getKweDictionary()
									.findType(ctx, strDimension);
							if (xKweMagnitude != null) {
								dimensionUnitType = xKweMagnitude.getName();
								preferredUnitName = att.getPreferredUnit(ctx);
								IKweUnit[] units = xKweMagnitude.getUnits();
								for (int unitIndex = 0; unitIndex < units.length; unitIndex++) {
									IKweUnit aUnit = units[unitIndex];
									String unitname = aUnit.getName();
									if (unitname.equals(preferredUnitName)) {
										// Check for unit
										unit = aUnit;
										dimensionUnit = unit.getNLSName(ctx);
										break;
									}
								}
							}
						}

						if (kml.GetSize() > 0) {
							String strCutOff = ",";
							// List positions are 1-based. For example items 10 and 20 give the
							// value list [10, 20] and the joined text 10,20.
							for (int i = 1; i <= kml.GetSize(); i++) {
								String xStrValue = kml.GetItem(i).asString();
								if (unit != null) {
									// Check for Unit
									String unitname = unit.getName();
									List<String> uValues = DictionaryServices.convertValue(ctx,
											Arrays.asList(xStrValue), dimensionUnitType, /* values */null, unitname);
									if (uValues != null)
										xStrValue = uValues.get(0);
								}
								attrValuesList.add(xStrValue);
								if (strVal.equals("")) {
									strVal = xStrValue;
								} else {
									strVal = strVal + strCutOff + xStrValue;
								}
							}
						} else {
							strVal = "";
						}

					}

				} catch (Exception e) {
					// A read failure leaves strVal as gathered so far, often the empty string, and
					// the model is still added.
					e.printStackTrace();
				}

				// As in getAttributeModel, the policy label comes from resource bundles; here the
				// authorized values are set straight on the model.
				if (atName.equals("policy")) {
					try {
						String policyName = strVal;

						String nlsKey = "emxFramework.Policy." + policyName.replaceAll(" ", "_");
						String nlsValue = EnoviaResourceBundle.getFrameworkStringResourceProperty(ctx, nlsKey,
								ctx.getLocale());
						if (!nlsValue.equals(nlsKey)) {
							ext.setAuthorizedValues(Arrays.asList(strVal));
							ext.setAuthorizedValuesNls(Arrays.asList(nlsValue));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					/* Get the nls */
					String str_nls = EnoviaResourceBundle.getProperty(ctx, "PLMVocabulary_ds6w", ctx.getLocale(),
							atName);
					boolean nlsfound = false;
					if (!str_nls.equals(atName))
						nlsfound = true;
					ext.setNls(str_nls);
				} else if ("description".equals(atName)) {
					ext.setMultiline(true);
				}

				// A numeric attribute without a default shows no value, even if one is set on the
				// instance. For example an integer holding 5 with no default appears empty or as
				// an empty list when multivalued.
				if (ikweAtt.hasDefaultValue(ctx) || !isModAttr) {
					if (attrValuesList != null) {
						ext.setValue(attrValuesList);
					} else {
						List<String> valList = new ArrayList<>();
						valList.add(strVal);
						ext.setValue(valList);
					}

				} else {
					if (multivalued)
						ext.setValue(new ArrayList<String>());
					else
						ext.setValue(null);
				}

				// if dimensionUnit is not null then it means magnitude attribute else other
				// attribute
				if (dimensionUnit != null) {
					// Unit fields are set only when the preferred unit's label was found.
					ext.setDimension(dimensionUnit);
					ext.setDimensionType(dimensionUnitType);
					ext.setUnitName(preferredUnitName);
				}

				ext.setType(attr_type);

				if (maskAttribute != null) {
					String prop = maskAttribute.getForbiddenChar();
					if (prop != null) {
						ext.setForbiddenChar(prop);
					}

					Boolean itemProp = maskAttribute.isReadOnly();
					if (itemProp != null) {
						// The mask cannot make an already read-only attribute writable.
						if (!ext.isReadOnly()) {
							ext.setReadOnly(itemProp);
						}
					}

					if (!isMandatory) {
						itemProp = maskAttribute.isMandatory();
						if (itemProp != null)
							isMandatory = itemProp;
					}
					Integer posProp = maskAttribute.getPosition();
					if (posProp != null)
						ext.setPositionUI(posProp);
				}
				// Protection 3 or 4 forces read-only after the mask is applied.
				if (protection == 3 || protection == 4) {
					ext.setReadOnly(true);
				}
				if (isMandatory)
					ext.setMandatory(isMandatory);

				attributes.add(ext);
			} catch (ENONewException e) {
				// Only ENONewException is caught per attribute; a runtime exception, such as a
				// null value from getValue, leaves the method.
				e.printStackTrace();
			}

		}

		return attributes;
	}

	/**
	 * 
	 * Check if custom package properties are correct
	 * 
	 * @param context
	 * @param type
	 * @param attributeName
	 * @param osfPackageCustomMap
	 * @return
	 */
	private boolean isCustomerAttribute(Context context, String type, String attributeName,
			Map<String, JsonValue> osfPackageCustomMap) {

		// An attribute counts as a customer attribute only if its CustoUserAccess property is one
		// of the three access values and customTypeFlag reports a custom package.
		boolean bInstalledPackage = false;
		// Filter the attributes of non-installed packages
		String custoAccess = null;
		JsonValue custoAccessVal = osfPackageCustomMap
				.get("attribute[" + attributeName + "].property[IPML.CustoUserAccess].value");
		// JSON strings print with their quotes, which are removed before comparing; for example
		// "ReadOnly" becomes ReadOnly.
		if (custoAccessVal != null)
			custoAccess = custoAccessVal.toString().replace("\"", "");
		// Evaluated for every attribute, even when the access value already rules it out.
		boolean hasCustomPackage = customTypeFlag(attributeName, osfPackageCustomMap);
		if (custoAccess != null && !custoAccess.isEmpty() && (custoAccess.compareTo(RW) == 0
				|| custoAccess.compareTo(RO) == 0 || custoAccess.compareTo(None) == 0) && hasCustomPackage) {
			bInstalledPackage = true;
		}
		return bInstalledPackage;
	}

	/**
	 * Checks whether it is a custom type or not
	 * 
	 * @param attrName
	 * @return true/false
	 */

	private static boolean customTypeFlag(String attrName, Map<String, JsonValue> osfPackageCustomMap) {

		// The owner's package flag is checked first; only a missing flag or FALSE leads to the
		// inherited levels.
		JsonValue ownerPackageCustomVal = osfPackageCustomMap.get("attribute[" + attrName + "].owner.package.custom");

		// Every flag starts as FALSE, so a missing key never counts as custom.
		String customFlag = "FALSE";
		String packageCustomFlag = "FALSE";
		String derivedCustomFlag = "FALSE";
		String derivedDerivedCustomFlag = "FALSE";
		String derivedDerivedDerivedCustomFlag = "FALSE";
		String derivedDerivedDerivedDerivedCustomFlag = "FALSE";
		String derivedDerivedDerivedDerivedDerivedCustomFlag = "FALSE";

		// Quotes are stripped, and a JSON true prints as true, which the case-insensitive test
		// accepts.
		if (ownerPackageCustomVal != null)
			customFlag = ownerPackageCustomVal.toString().replace("\"", "");

		// Check parents for customFlag
		if (customFlag.equalsIgnoreCase("FALSE")) {
			// These keys hold one value for the whole queried set, not per attribute, because
			// getCustomPackageInfo merges all answers into one map.
			JsonValue packageCustomVal = osfPackageCustomMap.get("package.custom");
			JsonValue immediateAttributeVal = osfPackageCustomMap.get("immediateattribute");

			JsonValue derivedPackageCustomVal = osfPackageCustomMap.get("derived.package.custom");
			JsonValue derivedImmediateAttributeVal = osfPackageCustomMap.get("derived.immediateattribute");

			JsonValue derivedDerivedPackageCustomVal = osfPackageCustomMap.get("derived.derived.package.custom");
			JsonValue derivedDerivedImmediateAttributeVal = osfPackageCustomMap
					.get("derived.derived.immediateattribute");

			JsonValue derivedDerivedDerivedPackageCustomVal = osfPackageCustomMap
					.get("derived.derived.derived.package.custom");
			JsonValue derivedDerivedDerivedImmediateAttributeVal = osfPackageCustomMap
					.get("derived.derived.derived.immediateattribute");

			JsonValue derivedDerivedDerivedDerivedPackageCustomVal = osfPackageCustomMap
					.get("derived.derived.derived.derived.package.custom");
			JsonValue derivedDerivedDerivedDerivedImmediateAttributeVal = osfPackageCustomMap
					.get("derived.derived.derived.derived.immediateattribute");

			JsonValue derivedDerivedDerivedDerivedDerivedPackageCustomVal = osfPackageCustomMap
					.get("derived.derived.derived.derived.derived.package.custom");
			JsonValue derivedDerivedDerivedDerivedDerivedImmediateAttributeVal = osfPackageCustomMap
					.get("derived.derived.derived.derived.derived.immediateattribute");

			// The package flags are needed only for the level comparisons below.
			if (packageCustomVal != null)
				packageCustomFlag = packageCustomVal.toString().replace("\"", "");

			if (derivedPackageCustomVal != null)
				derivedCustomFlag = derivedPackageCustomVal.toString().replace("\"", "");

			if (derivedDerivedPackageCustomVal != null)
				derivedDerivedCustomFlag = derivedDerivedPackageCustomVal.toString().replace("\"", "");

			if (derivedDerivedDerivedPackageCustomVal != null)
				derivedDerivedDerivedCustomFlag = derivedDerivedDerivedPackageCustomVal.toString().replace("\"", "");

			if (derivedDerivedDerivedDerivedPackageCustomVal != null)
				derivedDerivedDerivedDerivedCustomFlag = derivedDerivedDerivedDerivedPackageCustomVal.toString()
						.replace("\"", "");

			if (derivedDerivedDerivedDerivedDerivedPackageCustomVal != null)
				derivedDerivedDerivedDerivedDerivedCustomFlag = derivedDerivedDerivedDerivedDerivedPackageCustomVal
						.toString().replace("\"", "");

			// The first level whose immediate-attribute text contains the name and whose package
			// is custom decides. The test is a substring match on the JSON text, so any name that
			// appears inside another listed name also matches.
			if ((immediateAttributeVal != null && immediateAttributeVal.toString().contains(attrName.toString()))
					&& (packageCustomVal != null && packageCustomFlag.equalsIgnoreCase("TRUE")))
				customFlag = "TRUE";
			else if ((derivedImmediateAttributeVal != null
					&& derivedImmediateAttributeVal.toString().contains(attrName.toString()))
					&& (derivedPackageCustomVal != null && derivedCustomFlag.equalsIgnoreCase("TRUE")))
				customFlag = "TRUE";
			else if ((derivedDerivedImmediateAttributeVal != null
					&& derivedDerivedImmediateAttributeVal.toString().contains(attrName.toString()))
					&& (derivedDerivedPackageCustomVal != null && derivedDerivedCustomFlag.equalsIgnoreCase("TRUE")))
				customFlag = "TRUE";
			else if ((derivedDerivedDerivedImmediateAttributeVal != null
					&& derivedDerivedDerivedImmediateAttributeVal.toString().contains(attrName.toString()))
					&& (derivedDerivedDerivedPackageCustomVal != null
							&& derivedDerivedDerivedCustomFlag.equalsIgnoreCase("TRUE")))
				customFlag = "TRUE";
			else if ((derivedDerivedDerivedDerivedImmediateAttributeVal != null
					&& derivedDerivedDerivedDerivedImmediateAttributeVal.toString().contains(attrName.toString()))
					&& (derivedDerivedDerivedDerivedPackageCustomVal != null
							&& derivedDerivedDerivedDerivedCustomFlag.equalsIgnoreCase("TRUE")))
				customFlag = "TRUE";
			else if ((derivedDerivedDerivedDerivedDerivedImmediateAttributeVal != null
					&& derivedDerivedDerivedDerivedDerivedImmediateAttributeVal.toString().contains(attrName.toString()))
					&& (derivedDerivedDerivedDerivedDerivedPackageCustomVal != null
							&& derivedDerivedDerivedDerivedDerivedCustomFlag.equalsIgnoreCase("TRUE")))
				customFlag = "TRUE";

		}
		// Any case of TRUE gives true; every other value gives false.
		return customFlag.equalsIgnoreCase("TRUE") ? true : false;
	}

	/**
	 * Apply attributes values on the proxy instance
	 *
	 * @param context
	 * @param instance
	 * @param mapValue
	 * @param existinTypes
	 * @param kweAtts
	 * @param atts
	 * @return
	 * @throws ENONewException
	 */
	public boolean setAttributesOnProxyInstance(Context context, IKweInstance instance, JsonObject mapValue,
			JsonArray existinTypes, Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> kweAtts, AttributeList atts)
			throws ENONewException {
		// Stays true unless setting at least one attribute threw; failing attributes are skipped
		// and processing continues.
		boolean bSuccess = true;
		String name = null;

		if (mapValue != null) {

			// Types already on the instance are removed from the requested list, and only the
			// remaining ones are added as extensions.
			if (existinTypes != null) {

				// Duplicates are dropped so that each extension is added once.
				List<String> flatExistingTypes = new ArrayList<>();
				for (int i = 0; i < existinTypes.size(); i++) {
					String typeName = existinTypes.getString(i);
					if (!flatExistingTypes.contains(typeName)) {
						flatExistingTypes.add(typeName);
					}
				}
				final IKweType[] supportedTypes = instance.listSupportedTypes();

				int typeCount = supportedTypes == null ? 0 : supportedTypes.length;
				for (int index = 0; index < typeCount; index++) {
					IKweType temp = supportedTypes[index];
					// Each supported type and all its ancestors are removed; for example asking
					// for a parent of a supported type adds nothing.
					while (temp != null) {
						String typeName = temp.getName();
						flatExistingTypes.remove(typeName);
						temp = temp.getFatherType();
					}
				}

				/* Add interface to instance */
				for (String extensionName: flatExistingTypes) {
					// The returned instance replaces the current one, so later values are set on
					// the extended proxy.
					instance = _dicServices.addExtensionOnCreationProxy(context, instance, extensionName);
				}
			}

			/** Setting the Attr values **/
			Set<String> keySet = mapValue.keySet();

			for (String key : keySet) {

				// Volatile attributes are handled by buildVolatileAttributeList and are never
				// written here.
				if (key.equals("volatileAttributes"))
					continue;

				// Every other key must map to an array of objects; a key with another value type
				// fails outside the per-item try.
				JsonArray attrmapobj = mapValue.getJsonArray(key);

				if (attrmapobj != null) {

					for (int i = 0; i < attrmapobj.size(); i++) {
						Object obj = null;
						JsonObject attrListObjecti = attrmapobj.getJsonObject(i);

						// Entries without a non-null name and value, or not flagged modified, are
						// left unchanged.
						if (!attrListObjecti.containsKey("name") || !attrListObjecti.containsKey("value")
								|| (attrListObjecti.isNull("name") || attrListObjecti.isNull("value")))
							continue;

						boolean modified = false;
						if (attrListObjecti.containsKey("modified"))
							modified = attrListObjecti.getBoolean("modified");
						if(!modified)
							continue;
						try {
							name = attrListObjecti.getString("name");
							String type = attrListObjecti.getString("type");
							// The JSON type name selects how the value is built, independently of
							// the dictionary attribute.
							IKweType aInstanceKweType = _dicServices.findType(context, type);
							// The extension defaults to the instance type, so public attributes
							// are looked up on the type itself.
							String extension = instance.getType().getName();
							if (attrListObjecti.containsKey("extension"))
								extension = attrListObjecti.getString("extension");

							IPLMDictionaryPublicAttributeItf aInstanceAtt = null;
							/* Get dictionary attribute for instance */
							aInstanceAtt = _dicServices.getDictionaryAttribute(context, name, extension);
							// An attribute unknown to the dictionary is ignored without affecting
							// the success flag.
							if (aInstanceAtt != null) {
								IKweValue instanceValue = null;
								Attribute aAttribute = null;
								String fullName = aInstanceAtt.getFullName(context);

								// Arrays become list values whatever the type; for a single value,
								// Boolean needs a JSON boolean, and any other type needs a JSON
								// string.
								if (JsonValue.ValueType.ARRAY.equals(attrListObjecti.get("value").getValueType())) {
									JsonArray jaValue = attrListObjecti.getJsonArray("value");
									if (jaValue != null) {

										if (null != kweAtts) {
											instanceValue = createKweVal(context, aInstanceKweType, aInstanceAtt,
													jaValue);
										}

										if (null != atts) {
											aAttribute = createAttrVal(context, aInstanceKweType, aInstanceAtt,
													jaValue);
										}

									}
								}

								else if (aInstanceKweType.isaKindOf("Boolean")) {
									// getBoolean throws ClassCastException on a string value,
									// which the catch below turns into a failure.
									if (null != kweAtts) {
										instanceValue = createKweVal(context, aInstanceKweType, aInstanceAtt,
												attrListObjecti.getBoolean("value"));

									}
									if (null != atts) {
										aAttribute = createAttrVal(context, aInstanceKweType, aInstanceAtt,
												attrListObjecti.getBoolean("value"));

									}
								}

								else {
									if (null != kweAtts) {
										instanceValue = createKweVal(context, aInstanceKweType, aInstanceAtt,
												attrListObjecti.getString("value"));
									}

									if (null != atts) {
										aAttribute = createAttrVal(context, aInstanceKweType, aInstanceAtt,
												attrListObjecti.getString("value"));
									}
								}

								/* The PLM_ExternalID value is also applied to the name */
								if (name.equals("PLM_ExternalID") && instanceValue != null)
									instance.setValue(context, "name", instanceValue);

								// kweAtts is written only when it is non-null, because
								// instanceValue stays null when kweAtts is null.
								if (instanceValue != null) {
									kweAtts.put(aInstanceAtt, instanceValue);
									instance.setValue(context, name, instanceValue);
								}
								if (aAttribute != null)
									atts.add(aAttribute);
							}

						} catch (Exception e) {
							// The failure is printed, recorded in the return value, and the loop
							// moves on to the next entry.
							e.printStackTrace();
							bSuccess = false;
						}
					}
				}
			}

			/** End of Setting the Attr values **/
		}
		return bSuccess;
	}

	/**
	 * Builds one database attribute from a JSON array, converting each element by the knowledge
	 * type; it uses the full dictionary name as the attribute type.
	 */
	private Attribute createAttrVal(Context context, IKweType aInstanceKweType,
			IPLMDictionaryPublicAttributeItf aInstanceAtt, JsonArray mltValObj) throws Exception {

		Attribute attr = null;
		String attDicName = null;
		Locale locale = context.getLocale();

		attDicName = aInstanceAtt.getFullName(context);
		StringList values = new StringList();
		for (int i = 0; i < mltValObj.size(); i++) {
			if (aInstanceKweType.isaKindOf("Boolean")) {
				String strValue = String.valueOf(mltValObj.getBoolean(i));
				if (strValue != null) {
					values.add(strValue);
				}
			} else if (aInstanceKweType.isaKindOf("Enumere")) {
				// Values outside the enumeration are dropped silently, so the attribute may end up
				// with fewer values than were sent.
				List<String> enumValues = ((IKweEnumType) aInstanceKweType).getValues();
				String enType = mltValObj.getString(i);
				if (enumValues.contains(enType))
					values.add(enType);
			} else if (aInstanceKweType.isaKindOf("Integer")) {
				// Integer elements must be JSON strings, because getString throws on JSON numbers.
				values.add(String.valueOf(mltValObj.getString(i)));
			} else if (aInstanceKweType.isaKindOf("Real")) {
				String strDimension = null;
				Double tempDimension = 0.0;
				// Magnitude values are parsed with the context locale and converted from the
				// preferred unit before storage.
				if (aInstanceAtt.hasMagnitude(context)) {
					strDimension = aInstanceAtt.getDimension(context);
					IKweMagnitude iMagnitude = (IKweMagnitude) KweInterfacesServices.getKweDictionary()
							.findType(context, strDimension);
					String strVal = mltValObj.getString(i);
					tempDimension = convertAttributeValueToMKS(context, aInstanceAtt, locale, strVal);
					values.add(String.valueOf(tempDimension.doubleValue()));
				} else {
					String strVal = mltValObj.getString(i);
					values.add(String.valueOf(strVal));
				}

			} else if (aInstanceKweType.isaKindOf("Date")) {
				String strVal = String.valueOf(mltValObj.getString(i));
				values.add(strVal);
			} else {
				values.add(mltValObj.getString(i));
			}
		}

		// An empty array yields an attribute with an empty value list.
		attr = new Attribute(new AttributeType(attDicName), values);

		return attr;
	}

	/**
	 * Builds a knowledge value from a string according to the type; a kind not listed, or any
	 * failure, returns null.
	 */
	private IKweValue createKweVal(Context context, IKweType aInstanceKweType,
			IPLMDictionaryPublicAttributeItf aInstanceAtt, String singVal) throws Exception {

		IKweValue instanceValue = null;
		Locale locale = context.getLocale();
		
		try {
			IKweValueFactory neoCreateFactory = KweInterfacesServices.getKweValueFactory();

			if (aInstanceKweType.isaKindOf("String")) {
				instanceValue = neoCreateFactory.createString(context, singVal);
			} else if (aInstanceKweType.isaKindOf("Integer")) {
				// Integer.parseInt accepts no grouping or decimal separators, so a
				// locale-formatted integer fails and the result is null.
				instanceValue = neoCreateFactory.createInteger(context, Integer.parseInt(singVal));
			} else if (aInstanceKweType.isaKindOf("Real")) {
				String strDimension = null;
				Double tempDimension = null;
				// The value is parsed with the context locale and converted from the preferred
				// unit before the dimension value is created.
				if (aInstanceAtt.hasMagnitude(context)) {
					strDimension = aInstanceAtt.getDimension(context);
					IKweMagnitude iMagnitude = (IKweMagnitude) KweInterfacesServices.getKweDictionary()
							.findType(context, strDimension);
					String strVal = singVal;
					tempDimension = convertAttributeValueToMKS(context, aInstanceAtt, locale, strVal);
					instanceValue = neoCreateFactory.createDimension(context, iMagnitude, tempDimension);
				} else {
					String strVal = singVal;
					strDimension = strVal;
					instanceValue = neoCreateFactory.createReal(context, Double.parseDouble(strDimension));
				}
			} else if (aInstanceKweType.isaKindOf("Date")) {
				String strVal = singVal;
				if (strVal != null && !strVal.isEmpty()) {
					// Dates must match yyyy/MM/dd@HH:mm:ss:z; any other form throws
					// ParseException, which is caught, and null is returned.
					SimpleDateFormat aSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd@HH:mm:ss:z");
					Date parsedDate = aSimpleDateFormat.parse(strVal);
					instanceValue = neoCreateFactory.createDate(context, parsedDate);
				} else {
					// Let's try to set the value to Null for this field
					instanceValue = aInstanceKweType.createNonNullValue(context, null);
					instanceValue.valuateOrSetToNULL(null);
				}

			} else if (aInstanceKweType.isaKindOf("Enumere")) {
				// Enumeration values are stored as string values and only if they belong to the
				// enumeration.
				List<String> enumValues = ((IKweEnumType) aInstanceKweType).getValues();
				String enType = singVal;
				if (enumValues.contains(enType))
					instanceValue = neoCreateFactory.createString(context, singVal);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return instanceValue;
	}

	/**
	 * Produces a value only for Boolean kinds; any other kind returns null.
	 */
	private IKweValue createKweVal(Context context, IKweType aInstanceKweType,
			IPLMDictionaryPublicAttributeItf aInstanceAtt, boolean singVal) throws Exception {

		IKweValue keValInstance = null;

		try {
			IKweValueFactory neoCreateFactory = KweInterfacesServices.getKweValueFactory();
			if (aInstanceKweType.isaKindOf("Boolean")) {
				keValInstance = neoCreateFactory.createBoolean(context, singVal);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return keValInstance;
	}

	/**
	 * Builds a knowledge list value whose items come from the single-value builders.
	 */
	private IKweValue createKweVal(Context context, IKweType aInstanceKweType,
			IPLMDictionaryPublicAttributeItf aInstanceAtt, JsonArray mltValObj) throws Exception {

		IKweValue keValInstance = null;

		try {

			// The list is created from the dictionary type named List and filled in place through
			// its instance value.
			keValInstance = KweInterfacesServices.getKweDictionary().findType(context, "List").createValue(context,
					null);
			IKweList kml = (IKweList) keValInstance.instanceValue();
			int countTmp = 1;
			for (int i = 0; i < mltValObj.size(); i++) {
				IKweValue itemValue = null;
				if (aInstanceKweType.isaKindOf("Boolean")) {
					itemValue = createKweVal(context, aInstanceKweType, aInstanceAtt, mltValObj.getBoolean(i));
				}

				else {
					String strAtt = mltValObj.getString(i);
					itemValue = createKweVal(context, aInstanceKweType, aInstanceAtt, strAtt);
				}

				// Items that could not be built are skipped without leaving gaps. For example
				// three inputs with an invalid middle one fill positions 1 and 2.
				if (itemValue != null) {
					kml.InsertItem(countTmp, itemValue);
					countTmp++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return keValInstance;
	}

	/**
	 * Stores the boolean as the text true or false under the full dictionary name.
	 */
	private Attribute createAttrVal(Context context, IKweType aInstanceKweType,
			IPLMDictionaryPublicAttributeItf aInstanceAtt, boolean singVal) throws Exception {

		Attribute attr = null;
		String attDicName = null;

		attDicName = aInstanceAtt.getFullName(context);

		boolean boolVal = singVal;
		String strval = String.valueOf(boolVal);
		attr = new Attribute(new AttributeType(attDicName), strval);

		return attr;
	}

	/**
	 * Builds a single-valued attribute; only real magnitude values are converted, and all other
	 * kinds keep the text as sent.
	 */
	private Attribute createAttrVal(Context context, IKweType aInstanceKweType,
			IPLMDictionaryPublicAttributeItf aInstanceAtt, String singVal) throws Exception {

		Attribute attr = null;
		String attDicName = null;

		attDicName = aInstanceAtt.getFullName(context);

		String strVal = singVal;
		// For example, with a preferred unit the text is parsed with the context locale and then
		// converted by that unit before storage.
		if (aInstanceKweType.isaKindOf("Real") && aInstanceAtt.hasMagnitude(context))
			strVal = String.valueOf(convertAttributeValueToMKS(context, aInstanceAtt, context.getLocale(), singVal).doubleValue());
		attr = new Attribute(new AttributeType(attDicName), strVal);

		return attr;
	}

	/**
	 * Compute the dimension unit of a real value using dictionary definition
	 * 
	 * @param context
	 * @param aInstanceAtt
	 * @param locale
	 * @param strVal
	 * @return
	 * @throws Exception
	 */
	private Double convertAttributeValueToMKS(Context context, IPLMDictionaryPublicAttributeItf aInstanceAtt,
			Locale locale, String strVal) throws Exception {

		Double tempDimensionSet = 0.0;
		// With no preferred unit the locale-parsed number is returned unchanged; otherwise the
		// unit found by name converts it.
		if (aInstanceAtt == null || aInstanceAtt.getPreferredUnit(context) == null || aInstanceAtt.getPreferredUnit(context).equals(""))
			tempDimensionSet = Double.parseDouble(parseLocaleNumber(locale, strVal));
		else {
			tempDimensionSet = KweInterfacesServices.getKweDictionary()
					.findUnit(context, aInstanceAtt.getPreferredUnit(context))
					.convert(Double.parseDouble(parseLocaleNumber(locale, strVal)));
		}

		return tempDimensionSet;
	}

	/**
	 * Parse a locale formatted number string into a standard number string
	 * 
	 * @param locale
	 * @param val
	 * @return
	 */
	private String parseLocaleNumber(Locale locale, String val) {
		// Parsing uses the locale's own grouping and decimal separators.
		NumberFormat instance = NumberFormat.getInstance(locale);
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);

		// Non-breaking space grouping separator
		if (symbols.getGroupingSeparator() == '\u00a0')
			val = val.replace(" ", "");

		try {
			// The normalized text is returned only if the whole input was consumed. For example
			// 1.234,5 in a locale with dot grouping and comma decimals gives 1234.5, while 12abc
			// stays 12abc and later fails parseDouble.
			ParsePosition position = new ParsePosition(0);
			Number number = instance.parse(val, position);
			return position.getIndex() == val.length() ? number.toString() : val;
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// Also reached for empty input, whose failed parse is caught, so the text comes back
		// unchanged.
		return val;
	}

	/**
	 * Set the modified attributes on the create parameters
	 * 
	 * @param context
	 * @param jsonParam
	 * @param mqlCreateParameter
	 * @param modifiedAttributesNames
	 */
	public void setModifiedAttributesOnCreateParameters(Context context, JsonObject jsonParam,
			CreateParameters mqlCreateParameter, List<String> modifiedAttributesNames) {

		_logger.debug("setModifiedAttributesOnCreateParameters start");
		// A null JSON leaves the create parameters untouched; otherwise their attribute list is
		// replaced at the end.
		if (null == jsonParam) {
			_logger.debug("setModifiedAttributesOnCreateParameters end");
			return;
		}
		/** Setting the Attr values **/
		AttributeList atls = new AttributeList();

		// The three sections are processed in this fixed order, and each is optional.
		for (String key : Arrays.asList("publicAttributes", "extensionAttributes", "internalAttributes")) {
			if (jsonParam.containsKey(key)) {
				_logger.debug("{} start", key);
				JsonArray attrmapobj = jsonParam.getJsonArray(key);
				if (attrmapobj != null) {
					for (int i = 0; i < attrmapobj.size(); i++) {
						try {
							JsonObject attrListObjecti = attrmapobj.getJsonObject(i);
							String atName = null;
							Object objVal = null;
							String attrType = null;
							boolean is_basic_Prop = false;
							boolean isMultiValue = false;
							boolean isEnum = false;

							// Only entries flagged modified with a value present are applied.
							if (!attrListObjecti.containsKey("modified") || !attrListObjecti.getBoolean("modified")
									|| !attrListObjecti.containsKey("value"))
								continue;

							atName = attrListObjecti.getString("name");
							attrType = attrListObjecti.getString("type");
							_logger.info("name {}; val {}", atName, JsonServices.getValue(attrListObjecti, "value"));

							if (attrListObjecti.containsKey("basicAttribute"))
								is_basic_Prop = attrListObjecti.getBoolean("basicAttribute");
							if (attrListObjecti.containsKey("multivalued"))
								isMultiValue = attrListObjecti.getBoolean("multivalued");
							if (attrListObjecti.containsKey("isEnum"))
								isEnum = attrListObjecti.getBoolean("isEnum");

							// Basic properties go to CreateParameters fields and are reported
							// through modifiedAttributesNames; everything else becomes an
							// Attribute.
							if (is_basic_Prop) {
								modifiedAttributesNames.add(atName);
								setBasicProperties(atName, attrListObjecti.get("value"), mqlCreateParameter);
							} else {

								// The JSON name is used directly as the attribute type, so it must
								// be the full database name.
								AttributeType atTypeTmp = new AttributeType(atName);
								Attribute atValObj = null;
								// Check if multivalue or not
								if (isMultiValue) {
									StringList attrStrValList = new StringList();
									// Get attribute value from JSON
									if (isEnum) {
										// Enum values are stored as 1-based positions in the range
										// sent with the entry; without a range the attribute gets
										// no values.
										JsonArray valueArray = attrListObjecti.getJsonArray("value");
										JsonArray rangeArray = attrListObjecti.getJsonArray("range");

										if (rangeArray != null) {
											List<String> attrEnumValues = JsonServices.getArrayToList(rangeArray);
											valueArray.forEach(value -> {
												String itemVal = null;
												itemVal = getEnumValue(attrEnumValues, ((JsonString) value).getString());
												if (itemVal != null)
													attrStrValList.add(itemVal);
											});
										}
									} else if (attrType.equalsIgnoreCase("boolean")) {
										// JSON booleans print as true or false, which become the
										// stored strings.
										attrListObjecti.getJsonArray("value")
												.forEach(value -> attrStrValList.add(value.toString()));

									} else {

										List<String> lstVal = JsonServices
												.getArrayToList(attrListObjecti.getJsonArray("value"));
										// A unit name means the values are locale-parsed numbers
										// converted by that unit before storage.
										if (attrListObjecti.containsKey("unitName")) {
											for (int valIndex = 0; valIndex < lstVal.size(); valIndex++) {
												Double tempDimension = 0.0;
												Double newValue = 0.0;
												String strNumVal = lstVal.get(valIndex);
												tempDimension = Double.parseDouble(
														parseLocaleNumber(context.getLocale(), strNumVal.toString()));

												String unitName = attrListObjecti.getString("unitName");
												tempDimension = KweInterfacesServices.getKweDictionary()
														.findUnit(context, unitName).convert(tempDimension);
												String tempDimensionStr = tempDimension.toString();
												tempDimension = Double.valueOf(tempDimensionStr);
												newValue = tempDimension;
												attrStrValList.add(String.valueOf(newValue));
											}

										} else {
											attrStrValList.addAll(lstVal);
										}
									}

									// Add attribute
									atValObj = new Attribute(atTypeTmp, attrStrValList);
								} else
							// Check if value belongs to enum range
							{
								String strOutVal = "";
								// A value outside the range leaves strOutVal as the empty string.
								if (isEnum) {
									String jsonVal = attrListObjecti.getString("value");
									JsonArray rangeArray = attrListObjecti.getJsonArray("range");

									if (rangeArray != null) {
										String itemVal = getEnumValue(JsonServices.getArrayToList(rangeArray), jsonVal);
										if (itemVal != null)
											strOutVal = String.valueOf(itemVal);
									}
								} else if (attrType.equalsIgnoreCase("boolean")) {
									try {
										// getBoolean throws ClassCastException for a string value,
										// and the fallback then stores that string as is.
										Boolean boVal = attrListObjecti.getBoolean("value");
										if (boVal != null)
											strOutVal = boVal.toString();
									} catch (ClassCastException e) {
										String strVal = attrListObjecti.getString("value");
										if (strVal != null)
											strOutVal = strVal;
									}
								} else {
									String strNumVal = attrListObjecti.getString("value");

									// A unit converts a locale-formatted number; without one the
									// text is stored unchanged.
									if (attrListObjecti.containsKey("unitName")) {
										Double newValue = 0.0;
										Double tempDim = 0.0;
										tempDim = Double.parseDouble(
												parseLocaleNumber(context.getLocale(), strNumVal.toString()));

										String unitName = attrListObjecti.getString("unitName");
										tempDim = KweInterfacesServices.getKweDictionary().findUnit(context, unitName)
												.convert(tempDim);
										newValue = Double.valueOf(tempDim);

										strOutVal = String.valueOf(newValue);
									} else if (strNumVal != null) {
										strOutVal = strNumVal;
									}
								}
								// Single values always produce an Attribute, possibly with an
								// empty string.
								atValObj = new Attribute(atTypeTmp, strOutVal);
							}

								if (null != atValObj) {
									atls.add(atValObj);
								}

							}
						} catch (Exception e) {
							// A failing entry is skipped, and the remaining entries are still
							// applied.
							e.printStackTrace();
						}
					}
				}
				_logger.debug("{} end", key);
			}
		}
		// Replaces the whole list, so attributes set earlier on these parameters are lost.
		mqlCreateParameter.setAttributeList(atls);
		/** End of Setting the Attr values **/
		_logger.debug("setModifiedAttributesOnCreateParameters end");
	}

	/**
	 * Turns an enum value into its 1-based position in the range, as text; a value not in the
	 * range returns null.
	 */
	private String getEnumValue(List<String> enumValues, String enType) {

		int enumIndex = -1;

		if (enumValues.contains(enType)) {
			enumIndex = enumValues.indexOf(enType);
		}

		String strOutVal = null;
		if (enumIndex > -1) {
			// For example, range [Red, Green, Blue] and value Green give 2.
			int iOutValue = enumIndex + 1;
			strOutVal = String.valueOf(iOutValue);
		}

		return strOutVal;
	}

	/**
	 * Build volatile attributes from request query if any
	 * 
	 * @param jsonObject
	 * @return
	 */
	public List<ENONewAttribute> buildVolatileAttributeList(JsonObject jsonObject) {
		// Never returns null; missing input gives an empty list.
		List<ENONewAttribute> volatileAttributes = new ArrayList<>();
		if (jsonObject != null) {
			// Volatile attributes are read from attributes.volatileAttributes in the request body.
			JsonObject attDesc = jsonObject.getJsonObject("attributes");

			// Check if request query has a define list of volatile attributes
			if (attDesc != null && !attDesc.isEmpty() && attDesc.containsKey("volatileAttributes")
					&& !attDesc.isNull("volatileAttributes")) {
				// A null JSON entry is excluded by the isNull check above.
				JsonArray volatileArray = attDesc.getJsonArray("volatileAttributes");

				// Each element must be a JSON object; any other element throws ClassCastException,
				// which is not caught here.
				volatileArray.forEach(customStr -> {
					ENONewAttribute volAtt = null;
					try {
						// Conversion is delegated to ENONewAttributesHelper; its failures are
						// printed and the element is skipped.
						volAtt = ENONewAttributesHelper.buildAttributeModelFromJSON((JsonObject) customStr);
					} catch (ENONewAppException e) {
						System.out.println("Failed to process volatile attribute - " + customStr.toString());
						e.printStackTrace();
					}
					if (volAtt != null)
						volatileAttributes.add(volAtt);
				});
			}
		}
		return volatileAttributes;
	}

}
