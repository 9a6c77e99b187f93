// Stand-in for the portal's JDO service: object ids of the in-memory stores.
package com.galtefen.vdocportal.services.jdo;

import com.triactive.jdo.store.OID;

import javax.servlet.ServletRequest;

public class JdoServiceAccess {

	/**
	 * The OID written as text, or null when the text is not one.
	 */
	public static Object toOID(String id) {
		try {
			return new OID(Long.parseLong(id));
		}
		catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The stores are in memory: there is no persistence manager to bind to the request.
	 */
	public static Object getCurrentPersistenceManager(ServletRequest request) {
		return null;
	}
}
