/* Stand-in for the platform's knowledge layer (not rebuilt): the business-rule (opening) services. */
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweBRServices {
	int Kwe_S_OK = 0;
	int Kwe_S_OK_True = 1;
	int Kwe_S_OK_False = 2;
	int Kwe_E_FAIL = -1;

	IKweInstance generateContext(Context context, String name, String opening, String user, String org, String role, String collabSpace);

	int hasOpening(Context context, String opening, IKweType type, IKweInstance ruleContext);

	int executeValidationService(Context context, String opening, IKweInstance instance, IKweInstance ruleContext);
}
