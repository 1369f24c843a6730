/*
 * Maps a creation type name to the fully qualified name of the adapter class that handles it, then
 * loads and instantiates that class by reflection. A fixed table built once in the static
 * initializer feeds getModelerClassName. That method substitutes a fallback class name for any
 * unknown type. getleadingApp turns the resulting name into a fresh ENONewApplicationAdapter
 * instance. The only shared state is the static table, which is written during class
 * initialization and only read afterwards, so lookups from several threads see the complete table.
 */
package com.lanvebex.createcontent;

import com.lanvebex.createcontent.ErrorMngt.ENONewException;

import java.util.HashMap;

public class ENONewImplDictionary {

	/**
	 * Each key is a type name as passed to getleadingApp, matched exactly and case-sensitively,
	 * and each value is a class name handed to Class.forName. Many keys share one value, so
	 * several types resolve to the same adapter class. A second put with an existing key would
	 * replace the earlier value rather than add an entry.
	 */
	private static HashMap<String, String> leadingAppDictionary = new HashMap<String, String>();
	
	static {
		// Default is an ordinary entry: it is returned only when a caller passes that literal
		// name, while unknown names take the fallback in getModelerClassName instead.
		leadingAppDictionary.put("Default", "com.lanvebex.createcontent.ENONewAppDefaultImpl");
		leadingAppDictionary.put("MockDocument", "com.lanvebex.createcontent.sample.ENONewAppMockDocumentImpl");
		// Lookups are case-sensitive, so Assembly or Drawing would miss these three lowercase keys
		// and receive the fallback class name.
		leadingAppDictionary.put("assembly", "com.lanvebex.createcontent.leadingapp.ENOCADCreateContentImpl");
		leadingAppDictionary.put("component", "com.lanvebex.createcontent.leadingapp.ENOCADCreateContentImpl");
		leadingAppDictionary.put("drawing", "com.lanvebex.createcontent.leadingapp.ENOCADCreateContentImpl");
		leadingAppDictionary.put("PhysicalProductCBDAssembly", "com.lanvebex.createcontent.leadingapp.ENOECCreateContentImpl");
		leadingAppDictionary.put("PhysicalProductCBDBoard", "com.lanvebex.createcontent.leadingapp.ENOECCreateContentImpl");
		leadingAppDictionary.put("PhysicalProductPLMPCBPhysicalComponent", "com.lanvebex.createcontent.leadingapp.ENOECCreateContentImpl");
		// Keys may contain spaces, and Requirement Group and Requirement are separate keys; a
		// lookup never matches on a prefix or substring.
		leadingAppDictionary.put("Requirement Group", "com.lanvebex.requirements.authoring.implementation.ModelerImplementationForObjectCreationPanel");
		leadingAppDictionary.put("Requirement Specification", "com.lanvebex.requirements.authoring.implementation.ModelerImplementationForObjectCreationPanel");
		leadingAppDictionary.put("Requirement", "com.lanvebex.requirements.authoring.implementation.ModelerImplementationForObjectCreationPanel");
		leadingAppDictionary.put("Chapter", "com.lanvebex.requirements.authoring.implementation.ModelerImplementationForObjectCreationPanel");
		leadingAppDictionary.put("Comment", "com.lanvebex.requirements.authoring.implementation.ModelerImplementationForObjectCreationPanel");
		// Terminology and Term map to two different classes, unlike the grouped entries around
		// them.
		leadingAppDictionary.put("Terminology", "com.lanvebex.createcontent.ENONewBrowsingStructureImpl");
		leadingAppDictionary.put("Term", "com.lanvebex.createcontent.ENONewBrowsingNodeImpl");
		// Workspace and Workspace Vault share one class, and the adapter is built with no
		// arguments, so it cannot learn from this lookup which of the two keys was requested.
		leadingAppDictionary.put("Workspace", "com.lanvebex.FolderRestServices.util.FolderNGServices_PLMNewFolder");
		leadingAppDictionary.put("Workspace Vault", "com.lanvebex.FolderRestServices.util.FolderNGServices_PLMNewFolder");
		leadingAppDictionary.put("Document", "com.lanvebex.enovia.document.ENONewDocumentImpl");
		leadingAppDictionary.put("Export Control Library", "com.matrixone.apps.exportcontrol.IPProtection_PLMNewLibrary");
		leadingAppDictionary.put("IP Protection Library", "com.matrixone.apps.exportcontrol.IPProtection_PLMNewLibrary");
		leadingAppDictionary.put("Export Control Class", "com.matrixone.apps.exportcontrol.IPProtection_PLMNewClass");
		leadingAppDictionary.put("IP Control Class", "com.matrixone.apps.exportcontrol.IPProtection_PLMNewClass");
		leadingAppDictionary.put("Security Control Class", "com.matrixone.apps.exportcontrol.IPProtection_PLMNewClass");
		leadingAppDictionary.put("Security Rule", "com.matrixone.apps.exportcontrol.IPProtection_PLMNewSecurityRule");
		leadingAppDictionary.put("General Library", "com.matrixone.apps.library.ENONewGeneralLibraryImpl");
		leadingAppDictionary.put("General Class", "com.matrixone.apps.library.ENONewGeneralClassImpl");
		leadingAppDictionary.put("RFLVPMLogicalReference", "com.lanvebex.enovia.xapps.dslog.V1.implementations.dslogCreateReferenceImpl");
		leadingAppDictionary.put("Investigation Request", "com.lanvebex.enovia.investigationprocess.newservices.ENONewInvestigationRequestImpl");
		leadingAppDictionary.put("Scope Analysis", "com.lanvebex.enovia.investigationprocess.newservices.ENONewScopeAnalysisImpl");
		leadingAppDictionary.put("Disposition", "com.lanvebex.enovia.investigationprocess.newservices.ENONewDispositionImpl");
		leadingAppDictionary.put("ENOExpDesignExperience", "com.lanvebex.designExp.createcontent.modeler.ENONewDesignExperienceImpl");
		leadingAppDictionary.put("FailureMode", "com.lanvebex.sfy.createcontent.NewFailureModeAdapter");	
		leadingAppDictionary.put("FallibleReference", "com.lanvebex.sfy.createcontent.NewFallibleReferenceAdapter");
		leadingAppDictionary.put("FailureModesEffectsAnalysis", "com.lanvebex.sfy.createcontent.NewFailureModesEffectsAnalysisAdapter");
		leadingAppDictionary.put("FailureModesEffectsAnalysisCausalityRelationship", "com.lanvebex.sfy.createcontent.NewFailureModesEffectsAnalysisCausalityRelationshipAdapter");
		leadingAppDictionary.put("xsrRawMaterial", "com.lanvebex.enovia.xspecs.leadingapp.ENORMCreateNewImpl");
		leadingAppDictionary.put("xsrFormulatedProduct", "com.lanvebex.enovia.xspecs.leadingapp.ENOFPCreateNewImpl");
		leadingAppDictionary.put("Issue", "com.lanvebex.enovia.issue.newservices.ENONewIssueApplicationAdapter");
		leadingAppDictionary.put("Change Action", "com.lanvebex.enovia.changeaction.newservices.ENONewChangeActionApplicationAdapter");
		leadingAppDictionary.put("Change Order", "com.lanvebex.enovia.changeorder.newservices.ENONewChangeOrderApplicationAdapter");
		leadingAppDictionary.put("Change Request", "com.lanvebex.enovia.changerequest.newservices.ENONewChangeRequestApplicationAdapter");
		leadingAppDictionary.put("Change Analysis", "com.lanvebex.enovia.changerequest.newservices.ENONewChangeAnalysisApplicationAdapter");
		// From here to the end of the block every key maps to the same insert-command class, so
		// adding another type for that class needs only one more put line with the identical
		// value.
		leadingAppDictionary.put("CreateAssembly", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("Provide", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("CreateKit", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("Installation", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELConstructionStructure", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELConstructionWorkPackageEach", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELConstructionWorkPackageLength", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELConstructionWorkPackageArea", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELConstructionWorkElementEach", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELConstructionWorkElementLength", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELConstructionWorkElementArea", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiHeaderWorkPlanReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiQtyControlProcessReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiGeneralSystemReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiTransformationSystemReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiWorkPlanSystemReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiTransferSystemReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("SourceSystem", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("SinkSystem", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("BufferSystem", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiGeneralOperationReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiPunctualOperationReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiCurveOperationReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiLoadingOperationReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiUnloadingOperationReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiTransferOperationReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiRemoveMaterialOperationReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("ResourceArea", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("Organizational", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("Robot", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("Worker", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("Transport", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("Conveyor", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("NCMachine", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("IndustrialMachine", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("Inspect", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("ControlDevice", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("LogicController", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("ToolDevice", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("Storage", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("Sensor", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("UserDefined", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("ResourceManufacturingSetup", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELWkiAlertReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELWkiSignOffReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELWkiInstructionReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELWkiDataCollectPlanReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELWkiDataCollectChecklistReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELResourceParameterPlanReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELServiceAssemblyReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELServicePartReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELServiceKitReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELServiceAttachingItemReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELServiceSpareItemReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiServiceWorkPlanSystemReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiServiceHeaderWorkPlanReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELLmiHeaderOperationReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("CreateMaterial", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("ProcessContinuousProvide", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("ProcessContinuousCreateMaterial", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELWkiAlertWarningReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELWkiAlertCautionReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELWkiAlertNoteReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("ContinuousByProduct", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DiscreteByProduct", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("MBOMContinuousPhaseReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("MBOMContinuousInProcessItem", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELContinuousServicePartReference", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		leadingAppDictionary.put("DELConstructionWorkPackageGroup", "com.lanvebex.pprRestServices.utils.DELNewInsertCmdImpl");
		
	}

	/**
	 * Returns the table entry for specType, or the ENONewApplicationAdapter class name itself when
	 * the type has no entry, so the result is never null. For example, Robot yields the
	 * DELNewInsertCmdImpl name, while an unlisted type such as Widget yields the
	 * ENONewApplicationAdapter name.
	 */
	private String getModelerClassName(String specType) throws ENONewException {
		// HashMap.get returns null both for a missing key and for a null specType, since every
		// stored key is a non-null literal; both cases fall through to the default below.
		String modelerClassName = leadingAppDictionary.get(specType);
		if (modelerClassName == null) {
			// The fallback names the base adapter class, so getleadingApp instantiates it
			// directly; if that class cannot be instantiated, the caller gets the 7002 error
			// instead of a null adapter.
			modelerClassName = "com.lanvebex.createcontent.ENONewApplicationAdapter";
		}
		return modelerClassName;
	}

	/**
	 * Resolves iLeadingAppName to a class name and returns a new instance on every call. Nothing
	 * is cached, so two calls with the same name give two distinct objects. The target class needs
	 * an accessible no-argument constructor. For example, getleadingApp("Term") loads
	 * ENONewBrowsingNodeImpl and returns it cast to ENONewApplicationAdapter.
	 */
	public ENONewApplicationAdapter getleadingApp (String iLeadingAppName) throws ENONewException {
		  ENONewApplicationAdapter leadingApp = null;
		  
		  String modelerClassName = getModelerClassName(iLeadingAppName);
			// getModelerClassName never returns null, so this block always runs and leadingApp is
			// either set or an exception is thrown.
			if (modelerClassName != null) {
				
				try {
					// Class.forName loads and initializes the class, then newInstance calls its
					// no-argument constructor; the cast requires the class to be
					// ENONewApplicationAdapter or a subtype. Class.newInstance also passes on any
					// checked exception the constructor throws, which the catch below then wraps.
					leadingApp = (ENONewApplicationAdapter) Class.forName(modelerClassName).newInstance();

				} catch (Exception e) {
					// Every Exception here becomes ENONewException with code ENONEW_ERROR_7002 and
					// the original as cause, including ClassNotFoundException, a failed cast,
					// access or instantiation errors and constructor failures. Errors such as
					// ExceptionInInitializerError from a failing static initializer are not caught
					// and pass through unchanged.
					throw new ENONewException("ENONEW_ERROR_7002", e);
				}

			}

		  // Reached only after a successful instantiation, so the returned adapter is not null.
		  return leadingApp;
	}

}
