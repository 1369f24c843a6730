/*
 * Tests the two CAD modeler services over HTTP. getCADOriginsTypes collects CAD origins and usages
 * from the listed objects. set3DPartTemplateExpression stores one template id per type as a store
 * expression and answers with the stored values keyed by type.
 */
package com.lanvebex.createcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;

class CADServicesTest extends HttpTestBase {

	private static Set<String> strings(JsonObject o, String key) {
		// Collects into a set, so the checks ignore order and duplicates.
		return o.getJsonArray(key).getValuesAs(JsonString.class).stream().map(JsonString::getString).collect(Collectors.toSet());
	}

	@Test
	void cadOriginsAreComputedFromTheObjects() throws Exception {
		// The last entry has no objectId, yet the call still answers. Three objects give three
		// origins but a single usage, because the set folds identical values together.
		JsonObject r = post(CAD + "getCADOriginsTypes", "{\"data\":[{\"objectId\":\"A1B2C3D4E5F60718293A4B5C6D7E8F01\"},"
				+ "{\"objectId\":\"A1B2C3D4E5F60718293A4B5C6D7E8F03\"},{\"objectId\":\"A1B2C3D4E5F60718293A4B5C6D7E8F04\"},{\"other\":1}]}")
				.getJsonObject("result");
		assertEquals(Set.of("SOLIDWORKS", "V6", "CREO"), strings(r, "cadOrigintypes"));
		assertEquals(Set.of("3DPart"), strings(r, "V_usages"));
	}

	private static JsonObject setTemplates(String entries) throws Exception {
		return post(CAD + "set3DPartTemplateExpression", "{\"data\":[" + entries + "]}").getJsonObject("result");
	}

	@Test
	void templateExpressionIsAddedThenModified() throws Exception {
		// Setting the same type twice checks that the second call replaces the first value. The
		// result is read back both from the answer and straight from the store.
		String entry = "{\"type\":\"Drawing\",\"UUID\":\"%s\"}";
		assertEquals("A1B2C3D4E5F60718293A4B5C6D7E8F04", setTemplates(String.format(entry, "A1B2C3D4E5F60718293A4B5C6D7E8F04")).getString("Drawing"));
		assertEquals("A1B2C3D4E5F60718293A4B5C6D7E8F03", setTemplates(String.format(entry, "A1B2C3D4E5F60718293A4B5C6D7E8F03")).getString("Drawing"));
		assertEquals("A1B2C3D4E5F60718293A4B5C6D7E8F03", matrix.db.Store.get().expression("ENOUPSV63DPartTemplateID_Drawing"));
	}

	@Test
	void templateExpressionsOfSeveralTypesAndAClearedOne() throws Exception {
		// An empty UUID is stored and echoed as an empty string, and a later call can set that
		// type again.
		JsonObject r = setTemplates("{\"type\":\"PartA\",\"UUID\":\"A1B2C3D4E5F60718293A4B5C6D7E8F03\"},{\"type\":\"PartB\",\"UUID\":\"\"}");
		assertEquals(List.of("A1B2C3D4E5F60718293A4B5C6D7E8F03", ""), List.of(r.getString("PartA"), r.getString("PartB")));
		assertEquals("A1B2C3D4E5F60718293A4B5C6D7E8F04", setTemplates("{\"type\":\"PartB\",\"UUID\":\"A1B2C3D4E5F60718293A4B5C6D7E8F04\"}").getString("PartB"));
		assertEquals("A1B2C3D4E5F60718293A4B5C6D7E8F04", matrix.db.Store.get().expression("ENOUPSV63DPartTemplateID_PartB"));
	}

	@Test
	void failedSignInIsRefused() throws Exception {
		// Both a missing password and a wrong one are answered with 401.
		assertEquals(401, send("POST", CAD + "getCADOriginsTypes", "{\"data\":[]}", null).statusCode());
		assertEquals(401, send("POST", CAD + "set3DPartTemplateExpression", "{\"data\":[]}", "Test Everything:wrong").statusCode());
	}
}
