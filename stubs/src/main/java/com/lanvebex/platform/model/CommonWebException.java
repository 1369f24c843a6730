/* Stand-in for the platform's web services exception (not rebuilt): the checked error of the identification,
 * navigation and authoring services. */
package com.lanvebex.platform.model;

public class CommonWebException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommonWebException(String message) {
		super(message);
	}
}
