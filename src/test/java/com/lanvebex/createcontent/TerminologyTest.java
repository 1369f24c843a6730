/*
 * Covers the Terminology and Term types: typeInfo gives a token, a computed-name placeholder and
 * the policy, Create makes a Terminology or a Term tied to its parent Terminology, and a blank or
 * reused title is refused. The create helper first fetches typeInfo so it can echo the
 * integrityToken, then posts a body carrying the title and a description derived from it; titled
 * counts matching objects in the Store to show that a refused create wrote nothing.
 */
package com.lanvebex.createcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import matrix.db.Store;

class TerminologyTest extends HttpTestBase {

	static JsonObject typeInfo(String type) throws Exception {
		return get(NEW + "typeInfo?objType=" + type).getJsonArray("result").getJsonObject(0);
	}

	static JsonObject create(String type, String query, String title) throws Exception {
		// type and title are pasted into the JSON text as they are, so they must hold no quote or
		// backslash; the body sets Title and a description of 'about ' + title.
		String body = "{\"create\":[{\"type\":\"" + type + "\",\"integrityToken\":\"" + typeInfo(type).getString("integrityToken")
				+ "\",\"attributes\":{\"publicAttributes\":[{\"name\":\"Title\",\"type\":\"string\",\"modified\":true,\"value\":\"" + title + "\"}]},"
				+ "\"basicAttributes\":{\"description\":\"about " + title + "\"}}]}";
		// query is appended right after typeName, so it must be empty or start with '&'.
		return post(NEW + "Create?typeName=" + type + query, body);
	}

	static long titled(String type, String title) {
		// Counts over every object in the Store, matching the exact type and Title.
		return Store.get().objects.values().stream().filter(o -> o.type.equals(type) && title.equals(o.attr("Title"))).count();
	}

	@Test
	void typeInfoGivesTheComputedNameAndThePolicy() throws Exception {
		for (String type : List.of("Terminology", "Term")) {
			JsonObject e = typeInfo(type);
			assertNotNull(e.getString("integrityToken"));
			assertEquals(List.of("Computed from the title", type), List.of(e.getJsonObject("basicAttributes").getString("name"),
					e.getJsonObject("basicAttributes").getString("policy")));
			// Title is found by its nls label; an attribute without a mandatory flag counts as not
			// mandatory.
			assertTrue(e.getJsonObject("attributes").getJsonArray("publicAttributes").stream().map(JsonValue::asJsonObject)
					.anyMatch(a -> a.getString("nls").equals("Title") && a.getBoolean("mandatory", false)));
		}
	}

	@Test
	void createTerminology() throws Exception {
		JsonObject r = create("Terminology", "", "Colours").getJsonArray("result").getJsonObject(0);
		assertEquals("Terminology", r.getString("type"));
		Store.Obj o = Store.get().obj(r.getString("physicalid"));
		assertEquals(List.of("Terminology", "Colours", "about Colours", "Terminology"), List.of(o.type, o.attr("Title"), o.description, o.policy));
	}

	@Test
	void createTermUnderItsTerminology() throws Exception {
		String parent = create("Terminology", "", "Shapes").getJsonArray("result").getJsonObject(0).getString("physicalid");
		JsonObject r = create("Term", "&aggregating_context=" + parent, "Circle").getJsonArray("result").getJsonObject(0);
		Store.Obj term = Store.get().obj(r.getString("physicalid"));
		assertEquals(List.of("Term", "Circle"), List.of(term.type, term.attr("Title")));
		JsonObject relation = r.getJsonArray("relations").getJsonObject(0);
		Store.Rel rel = Store.get().rels.get(relation.getString("relationshipID"));
		// The answer's fromID and the stored relation both start at the parent Terminology, and
		// the relation ends at the new Term.
		assertEquals(List.of(parent, parent, term.id), List.of(relation.getString("fromID"), rel.from, rel.to));
	}

	@Test
	void createErrors() throws Exception {
		// A title of one space counts as no title.
		JsonObject error = create("Terminology", "", " ");
		TypeInfoTest.assertError(error, "LEADING_APP_CREATE");
		error = error.getJsonArray("result").getJsonObject(0).getJsonArray("errors").getJsonObject(0);
		assertEquals(List.of("The terminology could not be created.", "Give a title."),
				List.of(error.getString("errorTitle"), error.getString("errorSubtitle")));
		create("Terminology", "", "Materials");
		// The second create with the same title is refused, and the count of 1 shows it left no
		// object behind.
		error = create("Terminology", "", "Materials");
		TypeInfoTest.assertError(error, "LEADING_APP_CREATE");
		assertEquals("The title 'Materials' is already used.",
				error.getJsonArray("result").getJsonObject(0).getJsonArray("errors").getJsonObject(0).getString("errorSubtitle"));
		assertEquals(1, titled("Terminology", "Materials"));
	}
}
