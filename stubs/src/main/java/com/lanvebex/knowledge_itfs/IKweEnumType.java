/* Stand-in for the platform's knowledge layer (not rebuilt): an enumeration type. */
package com.lanvebex.knowledge_itfs;

import java.util.List;

public interface IKweEnumType extends IKweType {
	List<String> getValues();
}
