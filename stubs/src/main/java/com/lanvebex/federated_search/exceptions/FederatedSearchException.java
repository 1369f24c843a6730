/* Stand-in for the platform's federated search error (not rebuilt). */
package com.lanvebex.federated_search.exceptions;

public class FederatedSearchException extends Exception {
	private static final long serialVersionUID = 1L;

	public FederatedSearchException(String message) {
		super(message);
	}
}
