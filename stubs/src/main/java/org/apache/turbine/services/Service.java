// Stand-in for the Turbine fork's service contract.
package org.apache.turbine.services;

import javax.servlet.ServletConfig;

public interface Service {

	void init(ServletConfig config) throws InitializationException;
}
