// Stand-in for the portal's form action: an action that fills the current form from an object.
package com.galtefen.vdocportal.services.navigation;

import org.apache.turbine.util.RunData;

public abstract class FormAction {

	protected abstract Object getObjectToFillCurrentForm(RunData data) throws Exception;
}
