/* Stand-in for the platform's knowledge layer (not rebuilt): a value that cannot be read as asked. */
package com.lanvebex.knowledge_itfs;

public class KweValueException extends Exception {
	private static final long serialVersionUID = 1L;

	public KweValueException(String message) {
		super(message);
	}
}
