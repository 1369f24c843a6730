/* Stand-in for the platform's web server (the host's part, not rebuilt): Jetty with Jersey's ServletContainer for
 * each JAX-RS Application of the project in the build, mounted at its @ApplicationPath. Port: system property
 * "port", default 8080 (0 takes a free port). */
package com.lanvebex.platform.restServices;

import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.core.Application;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import matrix.db.Store;

public class WebServer {
	static final String[] APPLICATIONS = {
			"com.lanvebex.newcontent.rest.v1.common.ENOnewcontentmodeler",
			"com.lanvebex.createcontent.leadingapp.ENOCADServicesModeler" };

	public static Server start(int port) throws Exception {
		Store.get();
		Server server = new Server(port);
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		handler.setContextPath("/");
		for (String name : APPLICATIONS) {
			Class<?> cls;
			try {
				cls = Class.forName(name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			Application app = (Application) cls.getDeclaredConstructor().newInstance();
			String path = cls.getAnnotation(ApplicationPath.class).value();
			handler.addServlet(new ServletHolder(new ServletContainer(ResourceConfig.forApplication(app))), path + "/*");
		}
		server.setHandler(handler);
		server.start();
		return server;
	}

	public static int port(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		Server server = start(Integer.getInteger("port", 8080));
		System.out.println("listening on port " + port(server));
		server.join();
	}
}
