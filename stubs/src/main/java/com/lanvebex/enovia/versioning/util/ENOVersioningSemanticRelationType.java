/* Stand-in for the platform's versioning semantics (not rebuilt): how a new version relates to the one it comes from. */
package com.lanvebex.enovia.versioning.util;

public enum ENOVersioningSemanticRelationType {
	DUPLICATE
}
