package com.galtefen.vdoc.sdk.controllers;

import com.galtefen.vdoc.sdk.impl.PortalModuleWrapper;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.modules.IBasePortalModule;

import java.io.IOException;

/**
 * Base of the SDK controllers: the portal has the request parsed, then processed. Controllers reach
 * the portal's services through getPortalModule().
 */
public abstract class BaseController {

	/**
	 * One instance for the whole class, so every controller gets the same portal module and the
	 * state it keeps.
	 */
	private static final IBasePortalModule portalModule = new PortalModuleWrapper();

	public abstract void parseRequest(IExecutionContext.IRequest request) throws IOException;

	public abstract IExecutionContext doProcess(IExecutionContext ec) throws IOException;

	/**
	 * The portal module; its failures all come as PortalModuleException.
	 */
	public IBasePortalModule getPortalModule() {
		return portalModule;
	}

	/**
	 * What a controller answers: a code and a message.
	 */
	public static class Result {

		/**
		 * Set once by the constructor; the class has no setters.
		 */
		private BaseController controller;
		private String code;
		private String message;

		/**
		 * The code and the message are passed on as given; nothing here checks them.
		 */
		public Result(BaseController controller, String code, String message) {
			this.controller = controller;
			this.code = code;
			this.message = message;
		}

		public BaseController getController() {
			return controller;
		}

		public String getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}
	}
}
