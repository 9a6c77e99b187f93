// Stand-in for the Turbine fork's ActionEvent: an action run on the request's RunData.
package org.apache.turbine.modules;

import org.apache.turbine.util.RunData;

public abstract class ActionEvent {

	public abstract void doPerform(RunData data) throws Exception;
}
