/* Stand-in for the platform's identifiable navigation element (not rebuilt). */
package com.lanvebex.platform.model.itf.nav;

import com.lanvebex.platform.model.Oxid;

public interface IOxIdentifiable {
	Oxid getOxid();
}
