/* Stand-in for the platform's business-rule engine (not rebuilt): the openings (rule entry points). */
package com.lanvebex.businessrule.util;

public class Constants {
	public enum OpeningID {
		compute_new_init, ux_init_new_modify
	}
}
