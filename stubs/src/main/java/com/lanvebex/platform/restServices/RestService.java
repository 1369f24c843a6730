/* Stand-in for the platform's RestService (not rebuilt): sign-in with HTTP Basic credentials checked against the
 * persons of the stand-in's data file; none or wrong throws a WebApplicationException with status 401. The role is
 * the SecurityContext header when it names one of the person's contexts, else the person's first. */
package com.lanvebex.platform.restServices;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import matrix.db.Context;
import matrix.db.Store;

public class RestService {

	protected Context getAuthenticatedContext(HttpServletRequest request, boolean startTransaction) {
		return authenticate(request);
	}

	protected Context authenticate(HttpServletRequest request) {
		String auth = request.getHeader("Authorization");
		if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			String[] cred;
			try {
				cred = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			} catch (IllegalArgumentException e) {
				cred = new String[0];
			}
			Store.Person p = cred.length == 2 ? Store.get().persons.get(cred[0]) : null;
			if (p != null && p.password.equals(cred[1])) {
				String asked = request.getHeader("SecurityContext");
				String role = p.contexts.isEmpty() ? "" : p.contexts.get(0);
				if (asked != null && p.contexts.contains(asked.replaceFirst("^ctx::", ""))) {
					role = asked.replaceFirst("^ctx::", "");
				}
				return new Context(p.name, "ctx::" + role, request.getLocale());
			}
		}
		throw new WebApplicationException(Response.status(Response.Status.UNAUTHORIZED).build());
	}
}
