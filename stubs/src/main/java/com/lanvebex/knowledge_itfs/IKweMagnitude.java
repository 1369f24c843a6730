/* Stand-in for the platform's knowledge layer (not rebuilt): a magnitude type and its units. */
package com.lanvebex.knowledge_itfs;

public interface IKweMagnitude extends IKweType {
	IKweUnit getMKSUnit();

	IKweUnit[] getUnits();
}
