/* Stand-in for the platform's collaborative notifications (not rebuilt): the severity of a notification. */
package com.lanvebex.collaborative;

public enum Severity {
	INFO, WARNING, ERROR
}
