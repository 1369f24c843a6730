/* Stand-in for the platform's knowledge layer (not rebuilt): the attributes an instance shows. */
package com.lanvebex.knowledge_itfs;

import java.util.List;

public interface IKweAttributesDescription {
	List<IKweAttribute> listAttributes(boolean withExtensions);
}
