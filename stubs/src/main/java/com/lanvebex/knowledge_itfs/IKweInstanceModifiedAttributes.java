/* Stand-in for the platform's knowledge layer (not rebuilt): the extensions and attribute names changed on an instance. */
package com.lanvebex.knowledge_itfs;

import java.util.Set;

public interface IKweInstanceModifiedAttributes {
	Set<IKweType> getAddedExtensions();

	Set<String> getModifiedAttributeNames();
}
