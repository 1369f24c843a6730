/*
 * Stand-in for the platform's DictionaryServices (not rebuilt): converts magnitude values between units, with the
 * units of the knowledge dictionary (IKweUnit.convert gives a unit's value in the MKS unit).
 */
package com.lanvebex.basicServicesClasses;

import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

public class DictionaryServices {
	/** Converts values of the magnitude from fromUnit to toUnit (null = the MKS unit); values stay as they are when no conversion applies. */
	public static List<String> convertValue(Context context, List<String> values, String magnitudeName, String fromUnit,
			String toUnit) {
		if (values == null || magnitudeName == null) {
			return values;
		}
		try {
			IKweType type = KweInterfacesServices.getKweDictionary().findType(context, magnitudeName);
			if (!(type instanceof IKweMagnitude)) {
				return values;
			}
			IKweMagnitude magnitude = (IKweMagnitude) type;
			IKweUnit from = unit(magnitude, fromUnit);
			IKweUnit to = unit(magnitude, toUnit);
			if (from == null && to == null) {
				return new ArrayList<>(values);
			}
			List<String> out = new ArrayList<>();
			for (String value : values) {
				if (value == null || value.isBlank()) {
					out.add(value);
					continue;
				}
				double v = Double.parseDouble(value.trim());
				if (from != null) {
					v = from.convert(v);
				}
				if (to != null) {
					BigDecimal offset = BigDecimal.valueOf(to.convert(0));
					BigDecimal factor = BigDecimal.valueOf(to.convert(1)).subtract(offset);
					v = BigDecimal.valueOf(v).subtract(offset).divide(factor, MathContext.DECIMAL64).doubleValue();
				}
				out.add(Double.toString(v));
			}
			return out;
		} catch (Exception e) {
			return values;
		}
	}

	/** The named unit of the magnitude, or null for none or the MKS unit (no conversion). */
	private static IKweUnit unit(IKweMagnitude magnitude, String name) {
		if (name == null || name.isEmpty() || name.equals(magnitude.getMKSUnit().getName())) {
			return null;
		}
		for (IKweUnit u : magnitude.getUnits()) {
			if (u != null && name.equals(u.getName())) {
				return u;
			}
		}
		throw new IllegalArgumentException("Unit '" + name + "' is not a unit of " + magnitude.getName());
	}
}
