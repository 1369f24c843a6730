/* Stand-in for the terminology services' exception (another product, not rebuilt): the checked error of Term.create. */
package com.lanvebex.enovia.xapps.dsbsd.V1.implementations.util;

public class BSDException extends Exception {
	private static final long serialVersionUID = 1L;

	public BSDException(String message) {
		super(message);
	}
}
