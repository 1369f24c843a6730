/* Stand-in for the platform's SOLIDWORKS connector (not rebuilt): the generic CAD connector's behaviour, for
 * SOLIDWORKS, whose new content also asks for a file name. */
package com.lanvebex.newcontent.solidworks;

import com.lanvebex.newcontent.cad.createCADContent;

public class createSLWContent extends createCADContent {
	@Override
	public boolean getfilenameDisplay() {
		return true;
	}
}
