/* Stand-in for the platform's factory proxy (not rebuilt): what a business object is to be made of, as handed from the
 * proxy factory to the business object and product factories. */
package com.lanvebex.platform.model.itf;

public interface IMdProxy {
}
