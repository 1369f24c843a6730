/*
 * Tests creation of electronic boards. They are asked for by the PhysicalProductCBDBoard name but
 * stored as a VPMReference with the CBDBoard interface, on both infrastructures. On the old one,
 * typeInfo gives no integrity token and the tests send the short attribute name. With the EC names
 * listed in PrecommitBLsOnNewInfra, typeInfo gives a token and the tests send the qualified name.
 * Both paths check the stored values, the relation from the parent, and the refusal of a reader's
 * create.
 */
package com.lanvebex.createcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import matrix.db.Store;

class ElectronicComponentsTest extends HttpTestBase {
	static final String BOARD = "PhysicalProductCBDBoard", PARENT = "A1B2C3D4E5F60718293A4B5C6D7E8F01";
	static final String EC_NAMES = "PhysicalProductCBDAssembly,PhysicalProductCBDBoard,PhysicalProductPLMPCBPhysicalComponent";

	static String boardBody(String token, String attribute, String layers) {
		// Builds a one-entry VPMReference create body with the CBDBoard interface and one integer
		// extension attribute. A null token leaves out integrityToken, as the old infrastructure
		// expects.
		return "{\"create\":[{\"type\":\"VPMReference\"," + (token == null ? "" : "\"integrityToken\":\"" + token + "\",")
				+ "\"attributes\":{\"extensionAttributes\":[{\"name\":\"" + attribute + "\",\"type\":\"integer\",\"value\":\"" + layers
				+ "\",\"modified\":true,\"extension\":\"CBDBoard\"}]},\"interfaces\":[\"CBDBoard\"]}]}";
	}

	static Store.Obj created(JsonObject answer) {
		// Fails unless the status is success, then returns the stored object for the first
		// result's physical id.
		assertEquals("success", answer.getString("status"));
		return Store.get().obj(answer.getJsonArray("result").getJsonObject(0).getString("physicalid"));
	}

	static void assertRelationFromParent(JsonObject answer, String child) {
		// Checks the first relation of the first result both in the answer and in the store, each
		// running from PARENT to the child.
		JsonObject relation = answer.getJsonArray("result").getJsonObject(0).getJsonArray("relations").getJsonObject(0);
		Store.Rel rel = Store.get().rels.get(relation.getString("relationshipID"));
		assertEquals(List.of(PARENT, child), List.of(relation.getString("fromID"), relation.getString("toID")));
		assertEquals(List.of(PARENT, child), List.of(rel.from, rel.to));
	}

	static JsonObject asReader(String body) throws Exception {
		// Posts as a reader user whose create is expected to be refused. The body is parsed
		// whatever the HTTP status.
		return Json.createReader(new StringReader(send("POST", NEW + "Create?typeName=" + BOARD, body, "Reader:Qwerty12").body())).readObject();
	}

	/** Runs with the EC names listed in PrecommitBLsOnNewInfra, read per request from the store's options. */
	static void onNewInfra(Executable job) throws Throwable {
		// Replaces the whole option with the three EC names. While the job runs, assembly,
		// component and drawing are therefore not listed.
		String old = Store.get().options.put("PrecommitBLsOnNewInfra", EC_NAMES);
		try {
			job.execute();
		} finally {
			Store.get().options.put("PrecommitBLsOnNewInfra", old);
		}
	}

	@Test
	void listOfTypesGivesTheBundleLabelsAndTheReferenceIcon() throws Exception {
		// Without showSubtype, only the board's own entry comes back, with its label, its package
		// and the physical product icon.
		JsonObject entry = post(NEW + "listOfTypes", "{\"typeList\":[\"" + BOARD + "\"]}").getJsonObject("result").getJsonArray(BOARD).getJsonObject(0);
		assertEquals(List.of(BOARD, "Electronic Board", "Electronic Items", "iconSmallPhysicalProduct.png"),
				List.of(entry.getString("name"), entry.getString("nls"), entry.getString("package"), entry.getString("icon")));
	}

	@Test
	void typeInfoOnTheOldInfraGivesTheBoardInterfaceAndItsAttributes() throws Exception {
		JsonObject answer = get(NEW + "typeInfo?objType=VPMReference&typeName=" + BOARD);
		assertEquals("success", answer.getString("status"));
		JsonObject e = answer.getJsonArray("result").getJsonObject(0);
		assertEquals("VPMReference", e.getString("type"));
		assertEquals("CBDBoard", e.getJsonArray("interfaces").getString(0));
		assertEquals(List.of("V_LayerCount", "V_BoardSide"), TypeInfoTest.names(e.getJsonObject("attributes").getJsonArray("extensionAttributes")));
		// No token on the old infrastructure, which is why boardBody is given null there.
		assertFalse(e.containsKey("integrityToken"));
	}

	@Test
	void createOnTheOldInfraMakesABoardWithTheValuesUnderItsParent() throws Exception {
		Store.Obj o = created(post(NEW + "Create?typeName=" + BOARD, boardBody(null, "V_LayerCount", "8")));
		// The short name that was sent is stored under the qualified CBDBoard.V_LayerCount, with
		// the VPLM_SMB_Definition policy.
		assertEquals(List.of("VPMReference", "VPLM_SMB_Definition", "8"), List.of(o.type, o.policy, o.attr("CBDBoard.V_LayerCount")));
		assertTrue(o.interfaces.contains("CBDBoard"));
		JsonObject answer = post(NEW + "Create?typeName=" + BOARD + "&aggregating_context=" + PARENT, boardBody(null, "V_LayerCount", "4"));
		// created runs before assertRelationFromParent, since arguments are evaluated first, so a
		// failed status is reported before the relation is read.
		assertRelationFromParent(answer, created(answer).id);
	}

	@Test
	void onTheNewInfraTypeInfoGivesATokenAndCreateUsesIt() throws Throwable {
		onNewInfra(() -> {
			JsonObject e = get(NEW + "typeInfo?objType=VPMReference&typeName=" + BOARD).getJsonArray("result").getJsonObject(0);
			assertEquals("CBDBoard", e.getJsonArray("interfaces").getString(0));
			String token = e.getString("integrityToken");
			JsonObject answer = post(NEW + "Create?typeName=" + BOARD, boardBody(token, "CBDBoard.V_LayerCount", "6"));
			// The answer's type is VPMReference, not the board name that was asked for.
			assertEquals("VPMReference", answer.getJsonArray("result").getJsonObject(0).getString("type"));
			Store.Obj o = created(answer);
			assertEquals("6", o.attr("CBDBoard.V_LayerCount"));
			assertTrue(o.interfaces.contains("CBDBoard"));
			answer = post(NEW + "Create?typeName=" + BOARD + "&aggregating_context=" + PARENT, boardBody(token, "CBDBoard.V_LayerCount", "10"));
			assertRelationFromParent(answer, created(answer).id);
		});
	}

	@Test
	void errorsTheEcCodeChecks() throws Throwable {
		// An empty typeName makes typeInfo answer with an error status.
		JsonObject answer = get(NEW + "typeInfo?objType=" + BOARD + "&typeName=");
		assertEquals("error", answer.getString("status"));
		// Counted after the typeInfo error and compared at the end, so neither refused create, on
		// the old or on the new infrastructure, may add an object.
		int objects = Store.get().objects.size();
		TypeInfoTest.assertError(asReader(boardBody(null, "V_LayerCount", "8")), "ENONEW_ERROR_5001");
		onNewInfra(() -> {
			String token = get(NEW + "typeInfo?objType=VPMReference&typeName=" + BOARD).getJsonArray("result").getJsonObject(0).getString("integrityToken");
			TypeInfoTest.assertError(asReader(boardBody(token, "CBDBoard.V_LayerCount", "8")), "ENONEW_ERROR_5001");
		});
		assertEquals(objects, Store.get().objects.size());
	}
}
