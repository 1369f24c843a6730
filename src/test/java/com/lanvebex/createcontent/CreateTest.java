/*
 * Tests the generic Create service on types outside the CAD flow. It covers a default VPMReference
 * with basic, public and extension attributes and an interface, a mock document placed under two
 * parents and into a folder, the parsed answer format, and the error codes. Each body carries an
 * integrity token fetched first from typeInfo, and the checks read the objects and relations back
 * from the shared Store.
 */
package com.lanvebex.createcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import matrix.db.Store;

class CreateTest extends HttpTestBase {
	static final String PRODUCT = "A1B2C3D4E5F60718293A4B5C6D7E8F01", OTHER = "A1B2C3D4E5F60718293A4B5C6D7E8F03",
			FOLDER = "F0F0F0F0F0F0F0F0F0F0F0F0F0F00001";

	static String token(String query) throws Exception {
		// Takes the token of the first proxy that typeInfo returns.
		return get(NEW + "typeInfo?" + query).getJsonArray("result").getJsonObject(0).getString("integrityToken");
	}

	static Store.Obj byName(String name) {
		// Returns the first object with that name, or null when there is none. The error test
		// relies on this to prove nothing was created.
		return Store.get().objects.values().stream().filter(o -> o.name.equals(name)).findFirst().orElse(null);
	}

	@Test
	void defaultCreatesTheObjectWithItsValuesAndInterfaces() throws Exception {
		// basicAttributes sets the name and description. The extension attribute names its
		// interface, which is also listed under interfaces.
		String body = "{\"create\":[{\"type\":\"VPMReference\",\"integrityToken\":\"" + token("objType=VPMReference&typeName=Default")
				+ "\",\"attributes\":{\"publicAttributes\":[{\"name\":\"PLMEntity.V_usage\",\"type\":\"string\",\"value\":\"Casting\",\"modified\":true}],"
				+ "\"extensionAttributes\":[{\"name\":\"PartDetails.Quantity\",\"type\":\"integer\",\"value\":\"4\",\"modified\":true,\"extension\":\"PartDetails\"}]},"
				+ "\"interfaces\":[\"PartDetails\"],\"basicAttributes\":{\"name\":\"prd-default-1\",\"description\":\"from the test\"}}]}";
		JsonObject r = post(NEW + "Create?typeName=Default", body).getJsonArray("result").getJsonObject(0);
		Store.Obj o = Store.get().obj(r.getString("physicalid"));
		// The expected revision is A.1, and the integer 4 comes back as the string "4".
		assertEquals(List.of("VPMReference", "prd-default-1", "A.1", "from the test", "Casting", "4"),
				List.of(o.type, o.name, o.revision, o.description, o.attr("PLMEntity.V_usage"), o.attr("PartDetails.Quantity")));
		assertTrue(o.interfaces.contains("PartDetails"));
		// Shows that the V_usage written at creation is the one getCADOriginsTypes reports.
		JsonObject origins = post(CAD + "getCADOriginsTypes", "{\"data\":[{\"objectId\":\"" + o.id + "\"}]}");
		assertEquals("Casting", origins.getJsonObject("result").getJsonArray("V_usages").getString(0));
	}

	@Test
	void mockDocumentGoesUnderItsParentsAndInTheFolder() throws Exception {
		// DescriptionPostfix is a volatile attribute. It is appended to the description after a
		// space, giving "Spec [draft]".
		String body = "{\"create\":[{\"type\":\"MockDocument\",\"integrityToken\":\"" + token("objType=MockDocument&typeName=MockDocument")
				+ "\",\"attributes\":{\"volatileAttributes\":[{\"name\":\"DescriptionPostfix\",\"value\":\"[draft]\"}]},"
				+ "\"basicAttributes\":{\"name\":\"doc-parents\",\"description\":\"Spec\"}}]}";
		// aggregating_context is repeated for two parents, and the relations come back in query
		// order. activeFolder with folderID links the folder to the document and returns the
		// folder id in bookmarksToUpdate.
		JsonObject r = post(NEW + "Create?typeName=MockDocument&aggregating_context=" + PRODUCT + "&aggregating_context=" + OTHER
				+ "&folderID=" + FOLDER + "&activeFolder=true", body).getJsonArray("result").getJsonObject(0);
		String id = r.getString("physicalid");
		assertEquals("Spec [draft]", Store.get().obj(id).description);
		assertEquals(2, r.getJsonArray("relations").size());
		for (int i = 0; i < 2; i++) {
			Store.Rel rel = Store.get().rels.get(r.getJsonArray("relations").getJsonObject(i).getString("relationshipID"));
			assertEquals(List.of(i == 0 ? PRODUCT : OTHER, id), List.of(rel.from, rel.to));
		}
		assertEquals(FOLDER, r.getJsonArray("bookmarksToUpdate").getString(0));
		assertTrue(Store.get().relsOf(FOLDER, true, false).stream().anyMatch(rel -> rel.to.equals(id)));
	}

	@Test
	void parsedResultDescribesTheCreatedInstance() throws Exception {
		String body = "{\"create\":[{\"type\":\"MockDocument\",\"integrityToken\":\"" + token("objType=MockDocument&typeName=MockDocument")
				+ "\",\"basicAttributes\":{\"name\":\"doc-parsed\"}}]}";
		// With parsed=true, the answer carries parsedResult as a JSON string, which is parsed a
		// second time here.
		JsonObject answer = post(NEW + "Create?typeName=MockDocument&parsed=true&aggregating_context=" + PRODUCT, body);
		JsonObject parsed = Json.createReader(new StringReader(answer.getString("parsedResult"))).readObject();
		assertEquals("SUCCESS", parsed.getString("result"));
		assertEquals(byName("doc-parsed").id, parsed.getString("id"));
		// The expected instance name is the object name followed by ".1".
		assertEquals("doc-parsed.1", parsed.getString("instanceName"));
		assertTrue(parsed.getString("rawAttr").contains("Mock Document Policy"));
	}

	@Test
	void createErrorsLeaveNothingBehind() throws Exception {
		String token = token("objType=MockDocument&typeName=MockDocument");
		// A body without an integrity token gives ENONEW_ERROR_0009.
		TypeInfoTest.assertError(post(NEW + "Create?typeName=MockDocument", "{\"create\":[{\"type\":\"MockDocument\"}]}"), "ENONEW_ERROR_0009");
		String body = "{\"create\":[{\"type\":\"MockDocument\",\"integrityToken\":\"" + token + "\",\"basicAttributes\":{\"name\":\"doc-failed\"}}]}";
		// A token fetched for MockDocument but sent with typeName=Default gives ENONEW_ERROR_0012,
		// so the token is tied to the type it was issued for.
		TypeInfoTest.assertError(post(NEW + "Create?typeName=Default&aggregating_context=" + PRODUCT, body), "ENONEW_ERROR_0012");
		// An unknown parent id makes the insertion fail, and the byName check below shows the
		// document did not remain.
		TypeInfoTest.assertError(post(NEW + "Create?typeName=MockDocument&aggregating_context=00000000000000000000000000000000", body), "INSERTION_FAILED");
		assertEquals(null, byName("doc-failed"));
		assertEquals(401, send("POST", NEW + "Create", body, null).statusCode());
	}
}
