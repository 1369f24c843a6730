/* Stand-in for the platform's alias service (not rebuilt): the display name of an object or an instance. */
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import matrix.db.Context;

public interface IAlias {
	String getAlias(Context context, IOxIdentifiable element, String language) throws CommonWebException;
}
