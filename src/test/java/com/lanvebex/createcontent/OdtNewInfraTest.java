package com.lanvebex.createcontent;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Run with ADL_ODT_IN and ENONEWINFRA_ODT_SUPPORTED set (its own surefire execution): the new infra runs again. */
class OdtNewInfraTest extends HttpTestBase {

	@Test
	void newInfraRunsWhenSupported() throws Exception {
		// Only the new infra hands out an integrityToken, so its presence shows which infra
		// answered.
		assertTrue(get(NEW + "typeInfo?objType=VPMReference").getJsonArray("result").getJsonObject(0).containsKey("integrityToken"));
	}
}
