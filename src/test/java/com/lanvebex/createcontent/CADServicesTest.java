package com.lanvebex.createcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;

class CADServicesTest extends HttpTestBase {

	private static Set<String> strings(JsonObject o, String key) {
		return o.getJsonArray(key).getValuesAs(JsonString.class).stream().map(JsonString::getString).collect(Collectors.toSet());
	}

	@Test
	void cadOriginsAreComputedFromTheObjects() throws Exception {
		JsonObject r = post(CAD + "getCADOriginsTypes", "{\"data\":[{\"objectId\":\"A1B2C3D4E5F60718293A4B5C6D7E8F01\"},"
				+ "{\"objectId\":\"A1B2C3D4E5F60718293A4B5C6D7E8F03\"},{\"objectId\":\"A1B2C3D4E5F60718293A4B5C6D7E8F04\"},{\"other\":1}]}")
				.getJsonObject("result");
		assertEquals(Set.of("SOLIDWORKS", "V6", "CREO"), strings(r, "cadOrigintypes"));
		assertEquals(Set.of("3DPart"), strings(r, "V_usages"));
	}

	@Test
	void templateExpressionIsAddedThenModified() throws Exception {
		String body = "{\"data\":[{\"type\":\"Drawing\",\"UUID\":\"%s\"}]}";
		assertEquals("A1B2C3D4E5F60718293A4B5C6D7E8F04",
				post(CAD + "set3DPartTemplateExpression", String.format(body, "A1B2C3D4E5F60718293A4B5C6D7E8F04")).getJsonObject("result").getString("type"));
		assertEquals("A1B2C3D4E5F60718293A4B5C6D7E8F03",
				post(CAD + "set3DPartTemplateExpression", String.format(body, "A1B2C3D4E5F60718293A4B5C6D7E8F03")).getJsonObject("result").getString("type"));
		assertEquals("A1B2C3D4E5F60718293A4B5C6D7E8F03", matrix.db.Store.get().expression("ENOUPSV63DPartTemplateID_Drawing"));
	}

	@Test
	void failedSignInIsRefused() throws Exception {
		assertTrue(send("POST", CAD + "getCADOriginsTypes", "{\"data\":[]}", null).body().contains("status=401"));
		assertTrue(send("POST", CAD + "set3DPartTemplateExpression", "{\"data\":[]}", "Test Everything:wrong").body().contains("status=401"));
	}
}
