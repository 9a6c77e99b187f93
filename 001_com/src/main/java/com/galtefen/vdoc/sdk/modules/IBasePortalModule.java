/*
 * Declares what a portal module offers on top of IModule: credential and token checks, sessions,
 * authentication keys, portlets, security controllers, mailing lists, mail sending, protocol URIs,
 * index controllers, SSO domains and their parameters, validation, tasks and connection
 * definitions. Most lookups take an IContext plus a name, and several also have an IStorageKey
 * overload. The protocol-URI methods declare ModuleException. Configuration, credential checks and
 * validation declare no checked exception, and the remaining methods declare
 * PortalModuleException.
 */
package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.PortalModuleException;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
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

public interface IBasePortalModule extends IModule {

	IConfiguration getConfiguration();

	/**
	 * Yields only a boolean; verifyPassword takes the same login and password but returns an
	 * IUser.
	 */
	boolean verifyAuthentication(String login, String password);

	/**
	 * Declares no checked exception, unlike the session and key methods below.
	 */
	IUser verifyToken(String token);

	void killCurrentSession() throws PortalModuleException;

	void killSession(HttpSession session) throws PortalModuleException;

	/**
	 * createNewSession and replaceCurrentSession take only a login, while killSession needs the
	 * HttpSession itself.
	 */
	void createNewSession(String login) throws PortalModuleException;

	void replaceCurrentSession(String login) throws PortalModuleException;

	/**
	 * The caller supplies the key here; generateAuthenticationKey instead returns a key string to
	 * the caller.
	 */
	void addAuthenticationKey(String key, IUser user, Date expirationDate, String authorizedAddress) throws PortalModuleException;

	String generateAuthenticationKey(IUser user, Date expirationDate, String authorizedAddress) throws PortalModuleException;
	
	IPortlet getPortlet(IContext context, String name) throws PortalModuleException;

	ISecurityController getSecurityController(ISecuritySupport securitySupport) throws PortalModuleException;

	IUser verifyPassword(String login, String password);
	
	IMailingList createMailingList(IContext context, IOrganization organization, String name, String label, int type) throws PortalModuleException;

	IMailingList getMailingList(IContext context, String name, int type) throws PortalModuleException;

	Collection<? extends IMailingList> getMailingLists(IContext context) throws PortalModuleException;
	
	/**
	 * Because IStorageKey is more specific than Object, a call such as getMailingList(null)
	 * resolves to the IStorageKey overload, not this one.
	 */
	@Deprecated
	IMailingList getMailingList(Object object) throws PortalModuleException;
	
	IMailingList getMailingList(IStorageKey key) throws PortalModuleException;
	
	void send(MimeMessage message) throws PortalModuleException;
	
	/**
	 * This and both getProtocolURI overloads declare ModuleException rather than
	 * PortalModuleException.
	 */
	IProtocolSupport getElementByProtocolURI(String protocolURI) throws ModuleException;
	
	String getProtocolURI(IProtocolSupport protocolSupport) throws ModuleException;
	
	String getProtocolURI(IProtocolSupport protocolSupport, boolean useNames) throws ModuleException;

	IIndexController getIndexController(String name) throws PortalModuleException;
	
	ISsoDomain createSsoDomain(IContext context, IOrganization organization, String name, String label, String baseUrl, String loginUrl, String method) throws PortalModuleException;
	
	ISsoDomain getSsoDomain(IContext context, String name) throws PortalModuleException;

	ISsoDomain getSsoDomain(IStorageKey object) throws PortalModuleException;

	Collection<? extends ISsoDomain> getSsoDomains(IContext context, IOrganization organization) throws PortalModuleException;

	Collection<? extends ISsoDomain> getSsoDomains(IContext context) throws PortalModuleException;

	ISsoDomainParameter createParameter(IContext context, String name, boolean allowOverride, ISsoDomain domain) throws PortalModuleException;
	
	ISsoDomainParameter getParameter(IContext context, String name, ISsoDomain domain) throws PortalModuleException;
	
	ISsoDomainParameter getParameter(IStorageKey object) throws PortalModuleException;
	
	/**
	 * fieldNames is varargs, so calling with no names passes an empty array.
	 */
	public <T> boolean validate(T object, String ... fieldNames);
	
	/**
	 * A Collection argument binds to this overload, since Collection<T> is more specific than a
	 * bare T.
	 */
	public <T> boolean validate(Collection<T> objects, String ... fieldNames);
	
	String getValidatorErrorMessage(String fieldName, String messageKey);
	
	IReport executeTask(Class<?> extensionClass, Map<String, String> parameters) throws PortalModuleException;
	
	IConnectionDefinition<?> getConnectionDefinition(IContext context, String name) throws PortalModuleException;

	Collection<? extends IConnectionDefinition<?>> getConnectionDefinitionsByTypeName(IContext context, String type) throws PortalModuleException;

	Collection<? extends IConnectionDefinition<?>> getConnectionDefinitionsByCategoryName(IContext context, String type) throws PortalModuleException;
	
	Collection<? extends IConnectionDefinition<?>> getConnectionDefinitions(IContext context) throws PortalModuleException;
	
	/**
	 * PortalModuleWrapper does not override this method, so it keeps the PortalModuleImpl
	 * behaviour and its exceptions are not rewrapped there.
	 */
	IConnectionDefinition<?> createConnectionDefinition(IContext context, IOrganization organization, String name, String label, String typeName) throws PortalModuleException;
	
}
