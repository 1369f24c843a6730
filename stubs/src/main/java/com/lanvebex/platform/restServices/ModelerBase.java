/* Stand-in for the platform's ModelerBase (not rebuilt): a JAX-RS Application registering getServices(). */
package com.lanvebex.platform.restServices;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jakarta.ws.rs.core.Application;

public abstract class ModelerBase extends Application {

	public abstract Class<?>[] getServices();

	@Override
	public Set<Class<?>> getClasses() {
		return new LinkedHashSet<>(List.of(getServices()));
	}
}
