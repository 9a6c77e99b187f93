// Stand-in for the portal's base Turbine service.
package com.galtefen.vdocportal.services;

import javax.servlet.ServletConfig;

import org.apache.turbine.services.InitializationException;
import org.apache.turbine.services.Service;

public abstract class PortalBaseService implements Service {

	public void init(ServletConfig config) throws InitializationException {
	}
}
