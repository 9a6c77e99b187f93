// Stand-in for the Turbine fork's service broker: a service is built once from the class named by
// services.<name>.classname in TurbineResources, then initialized.
package org.apache.turbine.services;

import java.util.HashMap;
import java.util.Map;

import org.apache.turbine.services.resources.TurbineResources;

public class TurbineServices {

	private static final TurbineServices instance = new TurbineServices();

	private Map services = new HashMap();

	public static TurbineServices getInstance() {
		return instance;
	}

	public synchronized Service getService(String name) {
		Service service = (Service) services.get(name);
		if (service == null) {
			String className = TurbineResources.getString("services." + name + ".classname");
			try {
				service = (Service) Class.forName(className).getConstructor().newInstance();
				service.init(null);
			}
			catch (Exception e) {
				throw new IllegalStateException("Service " + name + " (" + className + ") can't be started", e);
			}
			services.put(name, service);
		}
		return service;
	}
}
