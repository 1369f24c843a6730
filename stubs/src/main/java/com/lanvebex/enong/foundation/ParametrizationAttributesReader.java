/* Stand-in for the platform's parametrization reader (not rebuilt): the additional attributes of the dictionary, i.e.
 * the attributes of the customer's types and extensions (not out of the box) that are mapped to a 6W predicate
 * (property "SixW"), by full name. */
package com.lanvebex.enong.foundation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import matrix.db.Context;
import matrix.db.Store;

public final class ParametrizationAttributesReader {

	private ParametrizationAttributesReader() {
	}

	public static Collection<String> getAdditionalAttributesWithSixW(Context context) {
		Store store = Store.get();
		List<String> result = new ArrayList<>();
		for (Collection<Store.Entity> entities : List.of(store.types.values(), store.interfaces.values())) {
			for (Store.Entity entity : entities) {
				if (!entity.ootb) {
					for (Store.AttrDef def : entity.attributes.values()) {
						if (!def.basic && def.properties.containsKey("SixW")) {
							result.add(def.name);
						}
					}
				}
			}
		}
		return result;
	}
}
