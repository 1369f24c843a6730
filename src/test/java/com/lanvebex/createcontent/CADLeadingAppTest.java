/*
 * Checks assembly, component and drawing creation through the createContent services while these
 * three are listed for the new infrastructure. Each test first fetches typeInfo for a type. It
 * then posts a Create built from each returned proxy's type and integrity token, the chosen
 * template and attribute values. Finally it reads the resulting objects, states, relations and
 * shapes back from the shared Store. Helpers change store options or a part template expression
 * only while a job runs, and restore them in finally so later tests find the store as it was.
 */
package com.lanvebex.createcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import matrix.db.Store;

/** assembly, component and drawing on the new infra: the CAD leading app (005), PowerBy (003) and 3DEXPERIENCE (004) creation. */
class CADLeadingAppTest extends HttpTestBase {
	/**
	 * Ids of objects expected in the store: a parent to insert under, and two part templates. The
	 * second is used to check the shape name a new component takes from its template.
	 */
	static final String PARENT = "A1B2C3D4E5F60718293A4B5C6D7E8F03", PART_TEMPLATE = "E0E0E0E0E0E0E0E0E0E0E0E0E0E00001",
			SHARED_SHAPE_TEMPLATE = "E0E0E0E0E0E0E0E0E0E0E0E0E0E00003";

	/** Runs with the option set for the job's duration, as the data file's options are read per request. */
	static void withOption(String option, String value, Executable job) throws Throwable {
		// Keeps the value that put returns, so the finally block can put it back even when the job
		// throws.
		String old = Store.get().options.put(option, value);
		try {
			job.execute();
		} finally {
			Store.get().options.put(option, old);
		}
	}

	static void onNewInfra(Executable job) throws Throwable {
		// With assembly, component and drawing listed here, typeInfo hands out integrity tokens
		// for them and Create goes through the new infrastructure.
		withOption("PrecommitBLsOnNewInfra", "assembly,component,drawing", job);
	}

	/** Runs with the 3D part template of the type set by op/set3DPartTemplateExpression, then puts the old one back. */
	static void withPartTemplate(String type, String id, Executable job) throws Throwable {
		// The old value is read straight from the store, but the new one is set through the HTTP
		// service so that the service itself is exercised. When restoring, a missing old value
		// removes the key instead of storing null.
		String old = Store.get().expression("ENOUPSV63DPartTemplateID_" + type);
		post(CAD + "set3DPartTemplateExpression", "{\"data\":[{\"type\":\"" + type + "\",\"UUID\":\"" + id + "\"}]}");
		try {
			job.execute();
		} finally {
			if (old == null) {
				Store.get().expressions.remove("ENOUPSV63DPartTemplateID_" + type);
			} else {
				Store.get().expressions.put("ENOUPSV63DPartTemplateID_" + type, old);
			}
		}
	}

	static JsonArray typeInfo(String query) throws Exception {
		// Also asks for subtypes. The test fails, with the whole answer as its message, unless the
		// status is success, so callers only ever get the result array.
		JsonObject answer = get(NEW + "typeInfo?subTypes=true&" + query);
		assertEquals("success", answer.getString("status"), answer.toString());
		return answer.getJsonArray("result");
	}

	/** The client sends back each proxy of typeInfo with its token and the values given as name, value pairs (one array per
	 * proxy); the first carries its subtypes, the chosen template (with typeInfo's persisted data) and the prefs. */
	static JsonObject create(String query, String credentials, JsonArray info, String template, JsonObject prefs, String[]... values)
			throws Exception {
		// Builds one create entry per typeInfo proxy, in the same order. values must hold at least
		// as many arrays as info has proxies, otherwise values[i] throws
		// ArrayIndexOutOfBoundsException.
		JsonArrayBuilder entries = Json.createArrayBuilder();
		for (int i = 0; i < info.size(); i++) {
			JsonObject proxy = info.getJsonObject(i);
			JsonArrayBuilder attributes = Json.createArrayBuilder(), volatiles = Json.createArrayBuilder();
			// Reads the pairs two at a time, so an odd-length array throws. For example,
			// values("PLMEntity.V_Name", "Bolt M8") sends one modified string attribute named
			// PLMEntity.V_Name with the value Bolt M8.
			for (int v = 0; v < values[i].length; v += 2) {
				attributes.add(Json.createObjectBuilder().add("name", values[i][v]).add("type", "string").add("value", values[i][v + 1])
						.add("modified", true));
			}
			JsonObjectBuilder entry = Json.createObjectBuilder().add("type", proxy.getString("type"))
					.add("integrityToken", proxy.getString("integrityToken"));
			// Only the first proxy gets the Template volatile attribute, with the persistData
			// copied from its typeInfo entry, plus the subtypes and the optional prefs. Later
			// proxies, such as a component's shape, send an empty volatile list.
			if (i == 0) {
				volatiles.add(Json.createObjectBuilder().add("name", "Template").add("value", template)
						.add("persistData", TypeInfoTest.attribute(proxy, "volatileAttributes", "Template").get("persistData")));
				entry.add("subTypes", proxy.get("subTypes"));
				if (prefs != null) {
					entry.add("prefs", prefs);
				}
			}
			entries.add(entry.add("attributes", Json.createObjectBuilder().add("publicAttributes", attributes).add("volatileAttributes", volatiles)));
		}
		String body = Json.createObjectBuilder().add("create", entries).build().toString();
		// Uses the given credentials rather than USER, so the error tests can post as another
		// user. The body is parsed whatever the HTTP status.
		return Json.createReader(new StringReader(send("POST", NEW + "Create?" + query, body, credentials).body())).readObject();
	}

	/**
	 * Lets each proxy's pairs read as one argument. Calling values() with no pairs gives an empty
	 * array, which sends no attributes for that proxy.
	 */
	static String[] values(String... nameValues) {
		return nameValues;
	}

	@Test
	void listOfTypesGivesReferencesAndDrawingsUnderTheCADPackage() throws Exception {
		// With showSubtype, the assembly entry lists the reference followed by its two subtypes in
		// this order, all under the same package.
		JsonObject r = post(NEW + "listOfTypes", "{\"typeList\":[\"assembly\",\"drawing\"],\"showSubtype\":true}").getJsonObject("result");
		assertEquals(List.of("VPMReference", "MechanicalPart", "StandardPart"), TypeInfoTest.names(r.getJsonArray("assembly")));
		assertEquals(List.of("Drawing"), TypeInfoTest.names(r.getJsonArray("drawing")));
		assertTrue(r.values().stream().flatMap(l -> l.asJsonArray().stream())
				.allMatch(t -> t.asJsonObject().getString("package").equals("Physical Product Structure")));
	}

	@Test
	void assemblyTypeInfoGivesTheTokenTheTemplatesAndThePrefs() throws Throwable {
		onNewInfra(() -> {
			// The test expects UNLOCK as the default lock state and two create buttons, each with
			// a state name and a label.
			JsonObject e = typeInfo("objType=VPMReference&typeName=assembly&activatelock=true&activateDraftMode=true").getJsonObject(0);
			assertFalse(e.getString("integrityToken").isEmpty());
			JsonObject t = TypeInfoTest.attribute(e, "volatileAttributes", "Template");
			assertEquals(List.of("ProductTemplate", "SLW-Assembly-mm"), UPSModelersTest.strings(t, "range"));
			assertEquals(List.of("3DEXPERIENCE - Product", "SOLIDWORKS - Assembly (mm)"), UPSModelersTest.strings(t, "rangeNLS"));
			assertEquals("UNLOCK", e.getJsonObject("prefs").getString("lockState"));
			assertEquals(List.of("IN_WORK:Create in In Work", "FROZEN:Create and move to Frozen"), e.getJsonObject("prefs").getJsonArray("createBtn")
					.stream().map(b -> b.asJsonObject().getString("name") + ":" + b.asJsonObject().getString("nls")).collect(Collectors.toList()));
			// With auto-reserve set to Both, the same request returns LOCK. This option is
			// restored at the end of the inner job, while the new-infrastructure one is still set.
			withOption("TeamEngineeringParameter_AutoReserveOnDefinition", "Both", () -> assertEquals("LOCK",
					typeInfo("objType=VPMReference&typeName=assembly&activatelock=true").getJsonObject(0).getJsonObject("prefs").getString("lockState")));
		});
	}

	@Test
	void componentTypeInfoAddsTheShapeAndThe3DPartTemplate() throws Throwable {
		onNewInfra(() -> {
			// A component yields two proxies, the reference and its 3DShape, each with its own
			// token. The reference also carries a 3DPartTemplate attribute whose default value is
			// the part template id.
			JsonArray info = typeInfo("objType=VPMReference&typeName=component");
			assertEquals(List.of("VPMReference", "3DShape"), info.stream().map(v -> v.asJsonObject().getString("type")).collect(Collectors.toList()));
			assertFalse(info.getJsonObject(1).getString("integrityToken").isEmpty());
			assertEquals(List.of("PartTemplate", "SLW-Part-mm"),
					UPSModelersTest.strings(TypeInfoTest.attribute(info.getJsonObject(0), "volatileAttributes", "Template"), "range"));
			JsonObject partTemplate = TypeInfoTest.attribute(info.getJsonObject(0), "volatileAttributes", "3DPartTemplate");
			assertEquals(UPSModelersTest.PART_TEMPLATE, partTemplate.getString("value"));
			assertTrue(UPSModelersTest.strings(partTemplate, "rangeNLS").contains("Standard 3D Part"));
		});
	}

	@Test
	void assemblyFromTheProductTemplateUnderItsParent() throws Throwable {
		onNewInfra(() -> {
			JsonArray info = typeInfo("objType=VPMReference&typeName=assembly");
			// Without aggregating_context only the object is checked, and it is created in
			// IN_WORK.
			Store.Obj o = UPSModelersTest.created(create("typeName=assembly", USER, info, "ProductTemplate", null, values("PLMEntity.V_Name", "Gearbox")));
			assertEquals(List.of("VPMReference", "Gearbox", "IN_WORK"), List.of(o.type, o.attr("V_Name"), o.state));
			// With a parent, the result lists the instance relation. Both the answer's from and to
			// ids and the stored relation must run from the parent to the new physical id.
			JsonObject r = create("typeName=assembly&aggregating_context=" + PARENT, USER, info, "ProductTemplate", null,
					values("PLMEntity.V_Name", "Gearbox cover")).getJsonArray("result").getJsonObject(0);
			JsonObject relation = r.getJsonArray("relations").getJsonObject(0);
			Store.Rel rel = Store.get().rels.get(relation.getString("relationshipID"));
			assertEquals(List.of(PARENT, r.getString("physicalid")), List.of(rel.from, rel.to));
			assertEquals(List.of(PARENT, r.getString("physicalid")), List.of(relation.getString("fromID"), relation.getString("toID")));
		});
	}

	@Test
	void assemblyInTheChosenStateAndReserved() throws Throwable {
		onNewInfra(() -> {
			// createOption and lockOption in prefs pick the target state and the reservation. The
			// object is expected FROZEN and reserved by the requesting user.
			JsonObject prefs = Json.createObjectBuilder().add("createOption", "FROZEN").add("lockOption", "LOCK").build();
			Store.Obj o = UPSModelersTest.created(create("typeName=assembly", USER, typeInfo("objType=VPMReference&typeName=assembly"),
					"ProductTemplate", prefs, values("PLMEntity.V_Name", "Gearbox frozen")));
			assertEquals(List.of("FROZEN", "Test Everything"), List.of(o.state, o.reservedBy));
		});
	}

	@Test
	void componentIsCopiedFromThePartTemplateOfItsType() throws Throwable {
		// Nested helpers: the MechanicalPart template is set inside the new-infrastructure option,
		// and the two are restored in reverse order.
		onNewInfra(() -> withPartTemplate("MechanicalPart", PART_TEMPLATE, () -> {
			JsonArray info = typeInfo("objType=MechanicalPart&typeName=component");
			// Sends two value arrays, one for the part and one for its shape. The part keeps the
			// given name and supplier, gets V_usage 3DPart and an empty V_DerivedFrom, and
			// receives a shape of its own rather than the template's shape.
			Store.Obj o = UPSModelersTest.created(create("typeName=component", USER, info, "PartTemplate", null,
					values("PLMEntity.V_Name", "Bolt M8", "MechanicalPart.Supplier", "Bossard"), values("PLMEntity.V_Name", "Bolt M8 shape")));
			assertEquals(List.of("MechanicalPart", "3DPart", "Bolt M8", "Bossard", ""),
					List.of(o.type, o.attr("V_usage"), o.attr("V_Name"), o.attr("Supplier"), o.attr("V_DerivedFrom")));
			Store.Obj shape = UPSModelersTest.shapeOf(o);
			assertEquals(List.of("3DShape", "Bolt M8 shape"), List.of(shape.type, shape.attr("V_Name")));
			assertNotEquals(UPSModelersTest.shapeOf(Store.get().obj(PART_TEMPLATE)).id, shape.id);
			// Switches the template inside the job. withPartTemplate still restores the value it
			// read before the job started.
			post(CAD + "set3DPartTemplateExpression", "{\"data\":[{\"type\":\"MechanicalPart\",\"UUID\":\"" + SHARED_SHAPE_TEMPLATE + "\"}]}");
			// The empty second array sends the shape proxy with no attributes, so the shape takes
			// its name from the template's shape.
			o = UPSModelersTest.created(create("typeName=component", USER, info, "PartTemplate", null, values("PLMEntity.V_Name", "Nut"), values()));
			assertEquals("Mechanical 3D Part shared shape", UPSModelersTest.shapeOf(o).attr("V_Name"));
			// An assembly of type MechanicalPart has no shape, so using it as the template covers
			// the shapeless case. The component is still created as a new object, and relsOf(id,
			// true, false) returns nothing for it.
			String shapeless = UPSModelersTest.created(create("typeName=assembly", USER, typeInfo("objType=MechanicalPart&typeName=assembly"),
					"ProductTemplate", null, values("PLMEntity.V_Name", "Washer template"))).id;
			post(CAD + "set3DPartTemplateExpression", "{\"data\":[{\"type\":\"MechanicalPart\",\"UUID\":\"" + shapeless + "\"}]}");
			o = UPSModelersTest.created(create("typeName=component", USER, info, "PartTemplate", null, values("PLMEntity.V_Name", "Washer"), values()));
			assertEquals(List.of("MechanicalPart", "", List.of()), List.of(o.type, o.attr("V_DerivedFrom"), Store.get().relsOf(o.id, true, false)));
			assertNotEquals(shapeless, o.id);
		}));
	}

	@Test
	void cadTemplatesGoThroughTheConnector() throws Throwable {
		onNewInfra(() -> {
			// A CAD template is handled through the connector, which sets the CAD origin on the
			// object and, for a component, also on its shape. The component's typeInfo query also
			// passes parentOrigin.
			Store.Obj o = UPSModelersTest.created(create("typeName=assembly", USER, typeInfo("objType=VPMReference&typeName=assembly"),
					"SLW-Assembly-mm", null, values("PLMEntity.V_Name", "Gearbox SW")));
			assertEquals(List.of("Gearbox SW", "SOLIDWORKS"), List.of(o.attr("V_Name"), o.attr("V_CADOrigin")));
			o = UPSModelersTest.created(create("typeName=component", USER, typeInfo("objType=VPMReference&typeName=component&parentOrigin=SOLIDWORKS"),
					"SLW-Part-mm", null, values("PLMEntity.V_Name", "Pin SW"), values("PLMEntity.V_Name", "Pin SW shape")));
			Store.Obj shape = UPSModelersTest.shapeOf(o);
			assertEquals(List.of("SOLIDWORKS", "Pin SW shape", "SOLIDWORKS"), List.of(o.attr("V_CADOrigin"), shape.attr("V_Name"), shape.attr("V_CADFileOrigin")));
			o = UPSModelersTest.created(create("typeName=drawing", USER, typeInfo("objType=Drawing&typeName=drawing"), "SLW-Drawing-A3", null,
					values("PLMEntity.V_Name", "Pin SW drawing")));
			assertEquals(List.of("Drawing", "Pin SW drawing", "SOLIDWORKS"), List.of(o.type, o.attr("V_Name"), o.attr("V_CADFileOrigin")));
		});
	}

	@Test
	void createErrors() throws Throwable {
		// Counts the objects before and compares after, so every failing create below must leave
		// no object behind.
		int objects = Store.get().objects.size();
		// This template id matches no object. The create must then fail with MODELER_CREATE, an
		// error title and a second message asking for a template.
		onNewInfra(() -> withPartTemplate("MechanicalPart", "00000000000000000000000000000BAD", () -> {
			JsonObject answer = create("typeName=component", USER, typeInfo("objType=MechanicalPart&typeName=component"), "PartTemplate", null,
					values("PLMEntity.V_Name", "Bolt"), values());
			TypeInfoTest.assertError(answer, "MODELER_CREATE");
			JsonObject error = answer.getJsonArray("result").getJsonObject(0).getJsonArray("errors").getJsonObject(0);
			assertEquals("Template not found: 3D Part", error.getString("errorTitle"));
			assertEquals("Ask your administrator to set a Mechanical Part template.", error.getJsonArray("errorMessages").getString(1));
			JsonArray info = typeInfo("objType=VPMReference&typeName=assembly");
			// A user whose create is refused gets ENONEW_ERROR_5001, both with the product
			// template and with a CAD template that goes through the connector.
			TypeInfoTest.assertError(create("typeName=assembly", "Reader:Qwerty12", info, "ProductTemplate", null, values("PLMEntity.V_Name", "Refused")),
					"ENONEW_ERROR_5001");
			TypeInfoTest.assertError(create("typeName=assembly", "Reader:Qwerty12", info, "SLW-Assembly-mm", null, values("PLMEntity.V_Name", "Refused")),
					"ENONEW_ERROR_5001");
		}));
		assertEquals(objects, Store.get().objects.size());
	}
}
