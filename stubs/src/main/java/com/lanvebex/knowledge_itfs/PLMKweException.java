/* Stand-in for the platform's knowledge layer (not rebuilt): a knowledge-layer error. */
package com.lanvebex.knowledge_itfs;

public class PLMKweException extends Exception {
	private static final long serialVersionUID = 1L;

	public PLMKweException(String message) {
		super(message);
	}
}
