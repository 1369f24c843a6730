/* Stand-in for the platform's navigation business object (not rebuilt): an object of the store. */
package com.lanvebex.platform.model.itf.nav;

public interface INavBusObject {
}
