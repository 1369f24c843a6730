/* Stand-in for the platform's navigation connection (not rebuilt): a relationship of the store and its two ends. */
package com.lanvebex.platform.model.itf.nav;

public interface INavBusConnection extends IOxIdentifiable {
	INavBusObject getFrom();

	INavBusObject getTo();
}
