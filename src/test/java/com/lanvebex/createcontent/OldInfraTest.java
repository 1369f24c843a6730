/*
 * Checks the create-content endpoints on the old infra path: typeInfo answers without an
 * integrityToken, Create writes public and extension attribute values and interfaces, a parsed
 * Create wraps its answer in a JSON string, and rule and unknown-type failures come back as error
 * codes. Each test posts through HttpTestBase and then reads the Store directly to see what was
 * written, reusing the JSON helpers and assertError of TypeInfoTest.
 */
package com.lanvebex.createcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import matrix.db.Store;

/** Run with ADL_ODT_IN set (its own surefire execution): every type takes the old infra's default modelers. */
class OldInfraTest extends HttpTestBase {

	@Test
	void typeInfoComesFromTheViewModeler() throws Exception {
		JsonObject e = get(NEW + "typeInfo?objType=VPMReference&subTypes=true").getJsonArray("result").getJsonObject(0);
		// A missing integrityToken marks this path; OdtNewInfraTest asserts the opposite for the
		// same type.
		assertFalse(e.containsKey("integrityToken"));
		assertEquals(List.of("VPMReference", "MechanicalPart", "StandardPart"), TypeInfoTest.names(e.getJsonArray("subTypes")));
		// Attributes are looked up by the leaf name V_Name here, while TypeInfoTest asks for
		// PLMEntity.V_Name.
		assertTrue(TypeInfoTest.attribute(e, "publicAttributes", "V_Name").getBoolean("mandatory"));
		assertTrue(e.getJsonObject("attributes").containsKey("internalAttributes"));
	}

	@Test
	void createAppliesValuesAndExtensions() throws Exception {
		String body = "{\"create\":[{\"type\":\"VPMReference\",\"attributes\":{\"publicAttributes\":["
				+ "{\"name\":\"PLM_ExternalID\",\"type\":\"String\",\"value\":\"prd-old-infra\",\"modified\":true},"
				+ "{\"name\":\"V_Name\",\"type\":\"String\",\"value\":\"Old infra part\",\"modified\":true}],\"extensionAttributes\":["
				+ "{\"name\":\"Weight\",\"type\":\"Real\",\"value\":\"250\",\"modified\":true,\"extension\":\"PartDetails\"},"
				+ "{\"name\":\"Material\",\"type\":\"MaterialEnum\",\"value\":\"Plastic\",\"modified\":true,\"extension\":\"PartDetails\"}]},"
				+ "\"interfaces\":[\"PartDetails\"]}]}";
		// The repeated select parameter asks for both type and name in the result; physicalid
		// comes back as well and is used below to find the object.
		JsonObject r = post(NEW + "Create?select=type&select=name", body).getJsonArray("result").getJsonObject(0);
		assertEquals(List.of("VPMReference", "prd-old-infra"), List.of(r.getString("type"), r.getString("name")));
		Store.Obj o = Store.get().obj(r.getString("physicalid"));
		// Weight goes in as 250 and is stored as 0.25, a division by 1000 on the way to the Store,
		// while V_Name lands under PLMEntity.V_Name.
		assertEquals(List.of("prd-old-infra", "Old infra part", "0.25", "Plastic"),
				List.of(o.name, o.attr("PLMEntity.V_Name"), o.attr("PartDetails.Weight"), o.attr("PartDetails.Material")));
		assertTrue(o.interfaces.contains("PartDetails"));
	}

	@Test
	void parsedCreateAnswersTheCreatedObject() throws Exception {
		JsonObject answer = post(NEW + "Create?typeName=Default&parsed=true", "{\"create\":[{\"type\":\"VPMReference\",\"attributes\":{\"publicAttributes\":["
				+ "{\"name\":\"PLM_ExternalID\",\"type\":\"String\",\"value\":\"prd-old-parsed\",\"modified\":true}]}}]}");
		// With parsed=true the result sits in parsedResult as JSON text, so it needs a second
		// reader.
		JsonObject parsed = Json.createReader(new StringReader(answer.getString("parsedResult"))).readObject();
		assertEquals("SUCCESS", parsed.getString("result"));
		assertEquals("prd-old-parsed", Store.get().obj(parsed.getString("id")).name);
	}

	@Test
	void validationRuleAndUnknownTypeErrors() throws Exception {
		JsonObject answer = post(NEW + "Create", "{\"create\":[{\"type\":\"MechanicalPart\",\"attributes\":{\"publicAttributes\":["
				+ "{\"name\":\"Supplier\",\"type\":\"String\",\"value\":\"acme\",\"modified\":true}]}}]}");
		// Supplier 'acme' breaks the validation rule; an unknown type gives 0004 from Create but
		// 0003 from typeInfo.
		TypeInfoTest.assertError(answer, "ENONEW_ERROR_1003");
		assertTrue(answer.toString().contains("Supplier : must start with a capital letter"));
		TypeInfoTest.assertError(post(NEW + "Create", "{\"create\":[{\"type\":\"NoSuchType\",\"attributes\":{}}]}"), "ENONEW_ERROR_0004");
		TypeInfoTest.assertError(get(NEW + "typeInfo?objType=NoSuchType"), "ENONEW_ERROR_0003");
	}
}
