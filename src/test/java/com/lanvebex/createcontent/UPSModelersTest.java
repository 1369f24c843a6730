/*
 * Drives the assembly, component and drawing leading apps through typeInfo and Create. typeInfo
 * offers a Template volatile attribute with parallel range and rangeNLS lists and a persistData
 * block; the template helper picks a value and sends it back with that persistData, entry and
 * create build and post the Create body with chosen credentials, and created, shapeOf and the
 * Store checks read back what was made. A component is posted as two entries, the VPMReference and
 * then its 3DShape, in the order typeInfo lists them, and the shape is found again through its
 * VPMRepInstance relation. PART_TEMPLATE and FOLDER are also read straight from the Store, so
 * objects with those ids must be there.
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

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import matrix.db.Store;

/** assembly, component and drawing on the old infra: the UPS view and create modelers. */
class UPSModelersTest extends HttpTestBase {
	/**
	 * PART_TEMPLATE is the id typeInfo offers as the default 3DPartTemplate, PARENT the
	 * aggregating context and FOLDER the folder a new assembly goes into.
	 */
	static final String PART_TEMPLATE = "B0B0B0B0B0B0B0B0B0B0B0B0B0B00001", PARENT = "A1B2C3D4E5F60718293A4B5C6D7E8F03",
			FOLDER = "F0F0F0F0F0F0F0F0F0F0F0F0F0F00001";

	static List<String> strings(JsonObject o, String key) {
		// getValuesAs casts each entry to JsonString, so a key holding anything but strings fails
		// with ClassCastException.
		return o.getJsonArray(key).getValuesAs(JsonString.class).stream().map(JsonString::getString).collect(Collectors.toList());
	}

	static JsonObject typeInfo(String query) throws Exception {
		JsonObject answer = get(NEW + "typeInfo?" + query);
		assertEquals("success", answer.getString("status"));
		return answer;
	}

	/** The Template volatile attribute as the client sends it back: the chosen value and the persisted data of typeInfo. */
	static JsonObject template(String query, String value) throws Exception {
		// typeInfo is read again on each call, so the persistData sent back is the one the server
		// just gave for that query.
		JsonObject t = TypeInfoTest.attribute(typeInfo(query).getJsonArray("result").getJsonObject(0), "volatileAttributes", "Template");
		return Json.createObjectBuilder().add("name", "Template").add("value", value).add("persistData", t.get("persistData")).build();
	}

	/** A create entry: public attributes given as name, value pairs, and the volatile attributes. */
	static JsonObject entry(String type, List<JsonObject> volatiles, String... values) {
		JsonArrayBuilder attributes = Json.createArrayBuilder();
		// values alternate name and value, so their count must be even: ('V_Name', 'Pin') makes
		// one attribute, an odd count overruns the array at values[i + 1], and none gives an empty
		// publicAttributes list.
		for (int i = 0; i < values.length; i += 2) {
			attributes.add(Json.createObjectBuilder().add("name", values[i]).add("type", "String").add("value", values[i + 1]).add("modified", true));
		}
		JsonArrayBuilder v = Json.createArrayBuilder();
		volatiles.forEach(v::add);
		return Json.createObjectBuilder().add("type", type)
				.add("attributes", Json.createObjectBuilder().add("publicAttributes", attributes).add("volatileAttributes", v)).build();
	}

	static JsonObject create(String query, String credentials, JsonObject... entries) throws Exception {
		JsonArrayBuilder a = Json.createArrayBuilder();
		for (JsonObject e : entries) {
			a.add(e);
		}
		String body = Json.createObjectBuilder().add("create", a).build().toString();
		// The body is built with the JSON API rather than by pasting strings, and the answer is
		// parsed whatever its status, so error answers can be asserted; credentials go to send as
		// given, USER or 'Reader:Qwerty12' below.
		return Json.createReader(new StringReader(send("POST", NEW + "Create?" + query, body, credentials).body())).readObject();
	}

	static Store.Obj created(JsonObject answer) {
		// The answer is the failure message, so a refused create shows the server's errors; only
		// the first result is looked up.
		assertEquals("success", answer.getString("status"), answer.toString());
		return Store.get().obj(answer.getJsonArray("result").getJsonObject(0).getString("physicalid"));
	}

	static Store.Obj shapeOf(Store.Obj reference) {
		// Takes the first VPMRepInstance among the relations relsOf gives for the reference and
		// returns its target; orElseThrow fails the test with NoSuchElementException when there is
		// none.
		return Store.get().relsOf(reference.id, true, false).stream().filter(r -> r.type.equals("VPMRepInstance"))
				.map(r -> Store.get().obj(r.to)).findFirst().orElseThrow();
	}

	@Test
	void assemblyTypeInfoListsTheTemplatesOfTheParentsCAD() throws Exception {
		JsonObject e = typeInfo("objType=VPMReference&typeName=assembly&parentOrigin=SOLIDWORKS").getJsonArray("result").getJsonObject(0);
		assertTrue(TypeInfoTest.names(e.getJsonObject("attributes").getJsonArray("publicAttributes")).contains("V_Name"));
		JsonObject t = TypeInfoTest.attribute(e, "volatileAttributes", "Template");
		// parentOrigin=SOLIDWORKS adds the SOLIDWORKS template after the product template;
		// rangeNLS holds the display name at the same index, and persistData.groups lists the
		// templates by origin.
		assertEquals(List.of("ProductTemplate", "SLW-Assembly-mm"), strings(t, "range"));
		assertEquals(List.of("3DEXPERIENCE - Product", "SOLIDWORKS - Assembly (mm)"), strings(t, "rangeNLS"));
		assertEquals(List.of("SLW-Assembly-mm"), strings(t.getJsonObject("persistData").getJsonObject("groups"), "SOLIDWORKS"));
	}

	@Test
	void componentTypeInfoAddsTheShapeAndTheAdminsPartTemplate() throws Exception {
		JsonObject answer = typeInfo("objType=VPMReference&typeName=component");
		// The component answer has two elements, the reference then the shape, which is the order
		// the create entries follow.
		assertEquals(List.of("VPMReference", "3DShape"), answer.getJsonArray("result").stream()
				.map(v -> v.asJsonObject().getString("type")).collect(Collectors.toList()));
		JsonObject e = answer.getJsonArray("result").getJsonObject(0);
		assertEquals(List.of("PartTemplate", "SLW-Part-mm"), strings(TypeInfoTest.attribute(e, "volatileAttributes", "Template"), "range"));
		JsonObject partTemplate = TypeInfoTest.attribute(e, "volatileAttributes", "3DPartTemplate");
		assertEquals(PART_TEMPLATE, partTemplate.getString("value"));
		assertEquals(List.of("Standard 3D Part"), strings(partTemplate, "rangeNLS"));
		// With reader credentials the 3DPartTemplate attribute is left out.
		JsonObject asReader = Json.createReader(new StringReader(send("GET", NEW + "typeInfo?objType=VPMReference&typeName=component", null,
				"Reader:Qwerty12").body())).readObject().getJsonArray("result").getJsonObject(0);
		assertFalse(TypeInfoTest.names(asReader.getJsonObject("attributes").getJsonArray("volatileAttributes")).contains("3DPartTemplate"));
	}

	@Test
	void drawingTypeInfoGivesTheDrawingTemplates() throws Exception {
		JsonObject e = typeInfo("objType=Drawing&typeName=drawing").getJsonArray("result").getJsonObject(0);
		assertEquals("Drawing", e.getString("type"));
		assertEquals(List.of("SLW-Drawing-A3"), strings(TypeInfoTest.attribute(e, "volatileAttributes", "Template"), "range"));
	}

	@Test
	void assemblyFromTheProductTemplate() throws Exception {
		JsonObject template = template("objType=VPMReference&typeName=assembly", "ProductTemplate");
		Store.Obj o = created(create("typeName=assembly", USER, entry("VPMReference", List.of(template), "V_Name", "Gearbox")));
		// The product template gives the new reference revision A.1.
		assertEquals(List.of("VPMReference", "Gearbox", "A.1"), List.of(o.type, o.attr("V_Name"), o.revision));
	}

	@Test
	void assemblyGoesUnderItsParentAndInTheFolder() throws Exception {
		JsonObject template = template("objType=VPMReference&typeName=assembly", "ProductTemplate");
		JsonObject r = create("typeName=assembly&aggregating_context=" + PARENT + "&folderID=" + FOLDER + "&activeFolder=true", USER,
				entry("VPMReference", List.of(template), "V_Name", "Gearbox housing")).getJsonArray("result").getJsonObject(0);
		String id = r.getString("physicalid");
		JsonObject relation = r.getJsonArray("relations").getJsonObject(0);
		Store.Rel rel = Store.get().rels.get(relation.getString("relationshipID"));
		// The answer's relation and the stored one both run from PARENT to the new object;
		// activeFolder with folderID also adds a relation from FOLDER to it.
		assertEquals(List.of(PARENT, id, PARENT, id), List.of(rel.from, rel.to, relation.getString("fromID"), relation.getString("toID")));
		assertTrue(Store.get().relsOf(FOLDER, true, false).stream().anyMatch(f -> f.to.equals(id)));
	}

	@Test
	void componentIsCopiedFromThe3DPartTemplate() throws Exception {
		JsonObject template = template("objType=VPMReference&typeName=component", "PartTemplate");
		JsonObject partTemplate = Json.createObjectBuilder().add("name", "3DPartTemplate").add("value", PART_TEMPLATE).build();
		Store.Obj o = created(create("typeName=component", USER, entry("VPMReference", List.of(template, partTemplate), "V_Name", "Pin"),
				entry("3DShape", List.of(), "V_Name", "Pin shape")));
		// The component is a copy: it gets a new id, takes its usage and V_Name from the template
		// instead of the sent 'Pin', has an empty V_DerivedFrom, and its shape is also new and
		// named after the template.
		assertNotEquals(PART_TEMPLATE, o.id);
		assertEquals(List.of("3DPart", "Standard 3D Part", ""), List.of(o.attr("V_usage"), o.attr("V_Name"), o.attr("V_DerivedFrom")));
		Store.Obj shape = shapeOf(o);
		assertEquals(List.of("3DShape", "Standard 3D Part shape"), List.of(shape.type, shape.attr("V_Name")));
		assertNotEquals(shapeOf(Store.get().obj(PART_TEMPLATE)).id, shape.id);
	}

	@Test
	void componentThroughTheSolidworksConnector() throws Exception {
		JsonObject template = template("objType=VPMReference&typeName=component&parentOrigin=SOLIDWORKS", "SLW-Part-mm");
		Store.Obj o = created(create("typeName=component", USER, entry("VPMReference", List.of(template), "V_Name", "Pin"),
				entry("3DShape", List.of(), "V_Name", "Pin shape")));
		Store.Obj shape = shapeOf(o);
		// Through the SOLIDWORKS template the sent names stay, and both objects get SOLIDWORKS as
		// CAD origin.
		assertEquals(List.of("Pin", "SOLIDWORKS", "Pin shape", "SOLIDWORKS"),
				List.of(o.attr("V_Name"), o.attr("V_CADOrigin"), shape.attr("V_Name"), shape.attr("V_CADFileOrigin")));
	}

	@Test
	void drawingThroughTheSolidworksConnector() throws Exception {
		JsonObject template = template("objType=Drawing&typeName=drawing", "SLW-Drawing-A3");
		// A drawing takes its file name from the volatile Filename.
		JsonObject filename = Json.createObjectBuilder().add("name", "Filename").add("value", "pin.SLDDRW").build();
		Store.Obj o = created(create("typeName=drawing", USER, entry("Drawing", List.of(template, filename), "V_Name", "Pin drawing")));
		assertEquals(List.of("Drawing", "Pin drawing", "SOLIDWORKS"), List.of(o.type, o.attr("V_Name"), o.attr("V_CADFileOrigin")));
	}

	@Test
	void createErrors() throws Exception {
		// Points the MechanicalPart 3D part template at an id the following create cannot find,
		// which gives 4000 with 'Template not found: 3D Part'.
		post(CAD + "set3DPartTemplateExpression", "{\"data\":[{\"type\":\"MechanicalPart\",\"UUID\":\"00000000000000000000000000000BAD\"}]}");
		JsonObject template = template("objType=MechanicalPart&typeName=component", "PartTemplate");
		JsonObject answer = create("typeName=component", USER, entry("MechanicalPart", List.of(template), "Supplier", "Acme", "V_Name", "Bolt"),
				entry("3DShape", List.of()));
		TypeInfoTest.assertError(answer, "ENONEW_ERROR_4000");
		assertEquals("Template not found: 3D Part", answer.getJsonArray("result").getJsonObject(0).getJsonArray("errors").getJsonObject(0)
				.getString("errorTitle"));
		// A component with no Template and no shape entry gets a bare error status with no result
		// list.
		assertEquals("{\"status\":\"error\"}", create("typeName=component", USER, entry("VPMReference", List.of(), "V_Name", "Bolt")).toString());
		template = template("objType=VPMReference&typeName=assembly", "ProductTemplate");
		// Reader credentials are refused with 5001 even with a valid template.
		TypeInfoTest.assertError(create("typeName=assembly", "Reader:Qwerty12", entry("VPMReference", List.of(template), "V_Name", "Refused")),
				"ENONEW_ERROR_5001");
		// None of the refused creates leaves an object named Refused or Bolt anywhere in the
		// Store.
		assertTrue(Store.get().objects.values().stream().noneMatch(o -> "Refused".equals(o.attr("V_Name")) || "Bolt".equals(o.attr("V_Name"))));
	}
}
