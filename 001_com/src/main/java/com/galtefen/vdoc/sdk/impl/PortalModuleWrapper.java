/*
 * Turns failures from the PortalModuleImpl operations it overrides into PortalModuleException.
 * Each override passes its arguments unchanged to the same method on super and returns the result
 * as is. It catches any Exception, checked or unchecked, and rethrows it wrapped in a new
 * PortalModuleException. Error subclasses are not Exceptions, so they pass through unwrapped. The
 * class keeps no state of its own, so call order is whatever the superclass requires, and methods
 * not overridden here keep the superclass behaviour and exceptions.
 */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.PortalModuleException;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IIndexController;
import com.galtefen.vdoc.sdk.interfaces.IMailingList;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IPortlet;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.interfaces.ISsoDomain;
import com.galtefen.vdoc.sdk.interfaces.ISsoDomainParameter;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpSession;

public class PortalModuleWrapper extends PortalModuleImpl {

	/**
	 * ModuleException is declared, but any exception super raises while resolving the URI reaches
	 * the caller as a PortalModuleException.
	 */
	@Override
	public IProtocolSupport getElementByProtocolURI(String protocolURI) throws ModuleException {
		try {
			return super.getElementByProtocolURI(protocolURI);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	/**
	 * Delegates to the one-argument overload on super rather than calling the two-argument form
	 * below, so each overload keeps its own superclass behaviour.
	 */
	@Override
	public String getProtocolURI(IProtocolSupport protocolSupport) throws ModuleException {
		try {
			return super.getProtocolURI(protocolSupport);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	/**
	 * useNames is forwarded untouched; the wrapper makes no choice between forms of the URI
	 * itself.
	 */
	@Override
	public String getProtocolURI(IProtocolSupport protocolSupport, boolean useNames) throws ModuleException {
		try {
			return super.getProtocolURI(protocolSupport, useNames);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	/**
	 * A PortalModuleException thrown by super is caught like any other exception and wrapped again
	 * inside a new one, so callers inspecting causes may find the same type one level down.
	 */
	@Override
	public void createNewSession(String login) throws PortalModuleException {
		try {
			super.createNewSession(login);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	/**
	 * Unchecked exceptions from super are turned into the checked PortalModuleException here, so
	 * callers must handle failures the superclass might not declare.
	 */
	@Override
	public void killCurrentSession() throws PortalModuleException {
		try {
			super.killCurrentSession();
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	/**
	 * The session is not checked for null here; whatever super does with it decides the outcome,
	 * and any exception comes back wrapped.
	 */
	@Override
	public void killSession(HttpSession session) throws PortalModuleException {
		try {
			super.killSession(session);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	/**
	 * Only the failure path differs from the superclass; the login string is not trimmed or
	 * validated before delegation.
	 */
	@Override
	public void replaceCurrentSession(String login) throws PortalModuleException {
		try {
			super.replaceCurrentSession(login);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	/**
	 * All four arguments go to super as given; no check is made on the key, the expiry date or the
	 * authorized address.
	 */
	@Override
	public void addAuthenticationKey(String key, IUser user, Date expirationDate, String authorizedAddress) throws PortalModuleException {
		try {
			super.addAuthenticationKey(key, user, expirationDate, authorizedAddress);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	/**
	 * Returns the key string produced by super without altering it.
	 */
	@Override
	public String generateAuthenticationKey(IUser user, Date expirationDate, String authorizedAddress) throws PortalModuleException {
		try {
			return super.generateAuthenticationKey(user, expirationDate, authorizedAddress);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	/**
	 * A lookup failure in super surfaces as a PortalModuleException, while a null result from
	 * super is returned as is.
	 */
	@Override
	public IPortlet getPortlet(IContext context, String name) throws PortalModuleException {
		try {
			return super.getPortlet(context, name);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	/**
	 * The security support object is handed straight to super.
	 */
	@Override
	public ISecurityController getSecurityController(ISecuritySupport securitySupport) throws PortalModuleException {
		try {
			return super.getSecurityController(securitySupport);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	/**
	 * The int type is forwarded without any range check in this class.
	 */
	@Override
	public IMailingList getMailingList(IContext context, String name, int type) throws PortalModuleException {
		try {
			return super.getMailingList(context, name, type);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	/**
	 * Organization, name, label and type reach super in the same order the caller gave them.
	 */
	@Override
	public IMailingList createMailingList(IContext context, IOrganization organization, String name, String label, int type) throws PortalModuleException {
		try {
			return super.createMailingList(context, organization, name, label, type);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	/**
	 * The collection from super is returned directly, with no copy made here.
	 */
	@Override
	public Collection<? extends IMailingList> getMailingLists(IContext context) throws PortalModuleException {
		try {
			return super.getMailingLists(context);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	/**
	 * Overrides the deprecated Object-based lookup; it wraps failures the same way as the
	 * IStorageKey overload below.
	 */
	@Override
	public IMailingList getMailingList(Object object) throws PortalModuleException {
		try {
			return super.getMailingList(object);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	@Override
	public IMailingList getMailingList(IStorageKey key) throws PortalModuleException {
		try {
			return super.getMailingList(key);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	/**
	 * Any exception super raises while sending arrives as a PortalModuleException instead of its
	 * original type.
	 */
	@Override
	public void send(MimeMessage message) throws PortalModuleException {
		try {
			super.send(message);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	/**
	 * All seven arguments, including the URL strings and method, are passed through without
	 * validation.
	 */
	@Override
	public ISsoDomain createSsoDomain(IContext context, IOrganization organization, String name, String label, String baseUrl, String loginUrl, String method) throws PortalModuleException {
		try {
			return super.createSsoDomain(context, organization, name, label, baseUrl, loginUrl, method);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	@Override
	public ISsoDomain getSsoDomain(IContext context, String name) throws PortalModuleException {
		try {
			return super.getSsoDomain(context, name);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	@Override
	public ISsoDomain getSsoDomain(IStorageKey object) throws PortalModuleException {
		try {
			return super.getSsoDomain(object);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	@Override
	public Collection<? extends ISsoDomain> getSsoDomains(IContext context) throws PortalModuleException {
		try {
			return super.getSsoDomains(context);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	/**
	 * The organization-filtered overload; null handling for either argument is left to super.
	 */
	@Override
	public Collection<? extends ISsoDomain> getSsoDomains(IContext context, IOrganization organization) throws PortalModuleException {
		try {
			return super.getSsoDomains(context, organization);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	/**
	 * allowOverride is passed along as given and the domain is not checked here.
	 */
	@Override
	public ISsoDomainParameter createParameter(IContext context, String name, boolean allowOverride, ISsoDomain domain) throws PortalModuleException {
		try {
			return super.createParameter(context, name, allowOverride, domain);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	@Override
	public ISsoDomainParameter getParameter(IContext context, String name, ISsoDomain domain) throws PortalModuleException {
		try {
			return super.getParameter(context, name, domain);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	@Override
	public ISsoDomainParameter getParameter(IStorageKey object) throws PortalModuleException {
		try {
			return super.getParameter(object);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	@Override
	public IIndexController getIndexController(String name) throws PortalModuleException {
		try {
			return super.getIndexController(name);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	/**
	 * Both the extension class and the parameters map reach super unchanged, and the resulting
	 * IReport is returned as is.
	 */
	@Override
	public IReport executeTask(Class<?> extensionClass, Map<String, String> parameters) throws PortalModuleException {
		try {
			return super.executeTask(extensionClass, parameters);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	/**
	 * The signature declares ModuleException, but the exception actually thrown is always a
	 * PortalModuleException.
	 */
	@Override
	public void setTransactionTimeout(int transactionTimeout) throws ModuleException {
		// The timeout is not range-checked here; zero or negative values go to super as given.
		try {
			super.setTransactionTimeout(transactionTimeout);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	/**
	 * Returns the definition found by super for this context and name.
	 */
	@Override
	public IConnectionDefinition<?> getConnectionDefinition(IContext context, String name) throws PortalModuleException {
		try {
			return super.getConnectionDefinition(context, name);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	@Override
	public Collection<? extends IConnectionDefinition<?>> getConnectionDefinitions(IContext context) throws PortalModuleException {
		try {
			return super.getConnectionDefinitions(context);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	/**
	 * Filters by type name in super; this override only converts failures.
	 */
	@Override	
	public Collection<? extends IConnectionDefinition<?>> getConnectionDefinitionsByTypeName(IContext context, String type) throws PortalModuleException {
		try {
			return super.getConnectionDefinitionsByTypeName(context, type);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
	/**
	 * The last wrapped operation; it follows the same catch-and-wrap pattern as every other
	 * override in the class.
	 */
	@Override	
	public Collection<? extends IConnectionDefinition<?>> getConnectionDefinitionsByCategoryName(IContext context, String categoryName) throws PortalModuleException {
		try {
			return super.getConnectionDefinitionsByCategoryName(context, categoryName);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}
	
}
