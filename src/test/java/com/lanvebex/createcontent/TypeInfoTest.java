/*
 * Tests the listOfTypes and typeInfo endpoints: subtype lists, package names, the integrityToken,
 * attribute flags, what the leading app named by typeName adds, values given at init with the rule
 * run, and the error codes for a missing or mismatched type. Its static helpers names, attribute
 * and assertError read the answer shape these endpoints share and are reused by the other test
 * classes of this package.
 */
package com.lanvebex.createcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

class TypeInfoTest extends HttpTestBase {

	static List<String> names(JsonArray a) {
		// Keeps the array order, so the lists compared against it must be in the order the server
		// gives.
		return a.stream().map(v -> v.asJsonObject().getString("name")).collect(Collectors.toList());
	}

	static JsonObject attribute(JsonObject element, String group, String name) {
		// Searches attributes.<group> of one result element and returns the first attribute whose
		// name matches exactly; a missing name throws AssertionError, so the test fails naming the
		// attribute and group rather than on a null.
		for (JsonValue v : element.getJsonObject("attributes").getJsonArray(group)) {
			if (v.asJsonObject().getString("name").equals(name)) {
				return v.asJsonObject();
			}
		}
		throw new AssertionError(name + " not in " + group);
	}

	static void assertError(JsonObject answer, String code) {
		// Only the first error of the first result element is checked.
		assertEquals("error", answer.getString("status"));
		assertEquals(code, answer.getJsonArray("result").getJsonObject(0).getJsonArray("errors").getJsonObject(0).getString("errorCode"));
	}

	@Test
	void listOfTypesGivesConcreteSubtypesAndTheLeadingAppsPackage() throws Exception {
		// showSubtype true lists the type with its concrete subtypes; false, below, lists the type
		// alone.
		JsonObject r = post(NEW + "listOfTypes", "{\"typeList\":[\"VPMReference\",\"MockDocument\"],\"showSubtype\":true}").getJsonObject("result");
		assertEquals(List.of("VPMReference", "MechanicalPart", "StandardPart"), names(r.getJsonArray("VPMReference")));
		assertEquals("Mock Types", r.getJsonArray("MockDocument").getJsonObject(0).getString("package"));
		r = post(NEW + "listOfTypes", "{\"typeList\":[\"VPMReference\"],\"showSubtype\":false}").getJsonObject("result");
		assertEquals(List.of("VPMReference"), names(r.getJsonArray("VPMReference")));
		// Sent with null credentials, unlike post, the call is refused with HTTP 401.
		assertEquals(401, send("POST", NEW + "listOfTypes", "{\"typeList\":[\"VPMReference\"]}", null).statusCode());
	}

	@Test
	void typeInfoGivesTokenSubtypesAndAttributes() throws Exception {
		JsonObject answer = get(NEW + "typeInfo?objType=VPMReference&subTypes=true");
		assertEquals("success", answer.getString("status"));
		JsonObject e = answer.getJsonArray("result").getJsonObject(0);
		assertNotNull(e.getString("integrityToken"));
		assertTrue(names(e.getJsonArray("subTypes")).contains("MechanicalPart"));
		// Here attributes carry their owner, PLMEntity.V_Name, where OldInfraTest uses V_Name.
		assertTrue(attribute(e, "publicAttributes", "PLMEntity.V_Name").getBoolean("mandatory"));
		assertTrue(e.getBoolean("reInitOnSecCtxChange"));
		assertEquals("VPLM_SMB_Definition", e.getJsonObject("basicAttributes").getString("policy"));
	}

	@Test
	void leadingAppsShapeTheProxy() throws Exception {
		JsonObject e = get(NEW + "typeInfo?objType=VPMReference&typeName=Default").getJsonArray("result").getJsonObject(0);
		// typeName picks the leading app: Default computes a name starting with 'DefaultName ',
		// MockDocument fills the volatile DescriptionPostfix.
		assertTrue(e.getJsonObject("basicAttributes").getString("name").startsWith("DefaultName "));
		e = get(NEW + "typeInfo?objType=MockDocument&typeName=MockDocument").getJsonArray("result").getJsonObject(0);
		assertEquals("postfixValue", attribute(e, "volatileAttributes", "DescriptionPostfix").getString("value"));
	}

	@Test
	void postedTypeInfoShowsInitialValuesAndTheRuleResult() throws Exception {
		// initAttributes is keyed by the qualified name, and runUXBL asks for the rule to run
		// before the answer is built.
		JsonObject e = post(NEW + "typeInfo", "{\"type\":\"VPMReference\",\"initAttributes\":{\"PLMEntity.V_Name\":\"Initial title\"},\"runUXBL\":true}")
				.getJsonArray("result").getJsonObject(0);
		JsonObject title = attribute(e, "publicAttributes", "PLMEntity.V_Name");
		assertEquals("Initial title", title.getString("value"));
		// An init value comes back marked modified; V_description was never sent, so its value
		// here comes from the rule run.
		assertTrue(title.getBoolean("modified"));
		assertEquals("Physical product", attribute(e, "publicAttributes", "PLMEntity.V_description").getString("value"));
		assertTrue(e.getBoolean("isUXModifyDeployed"));
	}

	@Test
	void typeInfoErrors() throws Exception {
		JsonObject answer = get(NEW + "typeInfo");
		assertError(answer, "ENONEW_ERROR_0005");
		assertEquals("The request has no type.", answer.getJsonArray("result").getJsonObject(0).getJsonArray("errors").getJsonObject(0)
				.getJsonArray("errorMessages").getString(0));
		// A missing type gives 0005 by GET or POST; pairing VPMReference with typeName Document
		// gives 7002.
		assertError(post(NEW + "typeInfo", "{\"typeName\":\"Default\"}"), "ENONEW_ERROR_0005");
		assertError(get(NEW + "typeInfo?objType=VPMReference&typeName=Document"), "ENONEW_ERROR_7002");
	}
}
