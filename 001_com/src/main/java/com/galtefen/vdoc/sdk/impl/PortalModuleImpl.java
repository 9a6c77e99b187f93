/*
 * Keeps every platform-side object in one static list of Element records, told apart by a kind
 * string and by a key unique within that kind. The helpers create, find, list and typed are the
 * paths into that list, and create, find and list synchronize on it, so a duplicate check and the
 * add that follows it can't interleave with another thread. Session and login methods all start
 * from getCurrentRequest, which fails when the current thread has no execution context.
 * Authentication keys live in a separate concurrent map from key to a three-slot array that
 * verifyToken reads.
 */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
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
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.modules.IBasePortalModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdocportal.security.JaasSecurityHandler;
import com.galtefen.vdocportal.util.ThreadLocalHelper;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.ui.servlets.BaseServletExecutionContext;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.turbine.services.resources.TurbineResources;

/**
 * The portal module. Sessions and authentication are real: the current session is the one of the
 * request being served (the execution context the platform keeps per thread), logins go through
 * JaasSecurityHandler, authentication keys are kept in memory, mail goes out through javax.mail's
 * Transport.
 * The portal's other services (mailing lists, SSO domains and parameters, connection definitions,
 * portlets, index and security controllers, protocol URIs, transaction timeout, configuration,
 * validation, tasks) belong to the platform, which is not here: they are kept plain and in memory,
 * shared by every module. What a create call makes, the matching get calls return (an element is
 * its own storage key); an unknown name gives null; a null or ill-typed argument fails. No
 * portlet or index controller is deployed here, so those look-ups give null. A connection type
 * is named "category.type". A task is a Consumer of its parameters with a no-argument
 * constructor. Validation checks that the object and its named fields are set.
 */
public class PortalModuleImpl implements IBasePortalModule {

	/** key -> { IUser, expiration Date or null, authorized address or null } */
	private static final Map authenticationKeys = new ConcurrentHashMap();
	/**
	 * Guarded by its own monitor; look-ups scan it in insertion order, so the first match wins and
	 * the cost grows with the number of elements made.
	 */
	private static final List<Element> elements = new ArrayList<>();
	/**
	 * Never added to the list, so getElementByProtocolURI never returns it.
	 */
	private static final Element configuration = new Element("configuration", "portal", null, null);
	/**
	 * Static, so a value set through any instance holds for all of them.
	 */
	private static int transactionTimeout;

	public IConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Both checks defer to the directory through JaasSecurityHandler, which gives null for an
	 * unknown user, the anonymous user or a wrong password; neither touches the session.
	 */
	public boolean verifyAuthentication(String login, String password) {
		return JaasSecurityHandler.verifyUserPassword(login, password) != null;
	}

	public IUser verifyPassword(String login, String password) {
		return JaasSecurityHandler.verifyUserPassword(login, password);
	}

	/**
	 * The user of a known, unexpired key, used from its authorized address when it has one.
	 */
	public IUser verifyToken(String token) {
		// A null token is turned away before the map is read, since ConcurrentHashMap.get throws
		// on a null key.
		Object[] entry = token == null ? null : (Object[]) authenticationKeys.get(token);
		// An expiry equal to now already counts as expired, because after is strict; a null expiry
		// never expires.
		if (entry == null || (entry[1] != null && !((Date) entry[1]).after(new Date()))) {
			return null;
		}
		// With no authorized address the current request is never looked at, so such a key works
		// even outside a request. With an address, the key needs a request being served whose
		// remote address matches exactly, and when getCurrentRequest fails the result is null.
		try {
			return entry[2] == null || entry[2].equals(getCurrentRequest().getRemoteAddr()) ? (IUser) entry[0] : null;
		} catch (PortalModuleException e) {
			return null;
		}
	}

	public void killCurrentSession() throws PortalModuleException {
		// getSession(false) so that ending a session never creates one first; with no session this
		// does nothing.
		HttpSession session = getCurrentRequest().getSession(false);
		if (session != null) {
			session.invalidate();
		}
	}

	/**
	 * The session ends; the session registry forgets it through the login's listener.
	 */
	public void killSession(HttpSession session) throws PortalModuleException {
		session.invalidate();
	}

	/**
	 * getUser runs before login, so an unknown or anonymous login fails without touching the
	 * session; login binds the account to the request's session and creates one if needed.
	 */
	public void createNewSession(String login) throws PortalModuleException {
		JaasSecurityHandler.login(getCurrentRequest(), getUser(login));
	}

	public void replaceCurrentSession(String login) throws PortalModuleException {
		// Resolved before the old session is invalidated, so a bad login leaves the current
		// session as it was.
		User user = getUser(login);
		HttpServletRequest request = getCurrentRequest();
		// Invalidating unbinds the old session's listener, which takes the session out of the
		// session registry; login then calls getSession() and so gets a fresh session rather than
		// the dead one.
		HttpSession session = request.getSession(false);
		if (session != null) {
			session.invalidate();
		}
		JaasSecurityHandler.login(request, user);
	}

	public void addAuthenticationKey(String key, IUser user, Date expirationDate, String authorizedAddress) throws PortalModuleException {
		// An existing entry under the same key is replaced; the slot order must match what
		// verifyToken reads: user, expiry, address.
		authenticationKeys.put(key, new Object[] { Objects.requireNonNull(user, "user"), expirationDate, authorizedAddress });
	}

	public String generateAuthenticationKey(IUser user, Date expirationDate, String authorizedAddress) throws PortalModuleException {
		// A random type-4 UUID in its 36-character text form; put replaces any entry already under
		// that key.
		String key = UUID.randomUUID().toString();
		authenticationKeys.put(key, new Object[] { Objects.requireNonNull(user, "user"), expirationDate, authorizedAddress });
		return key;
	}

	/**
	 * Transport.send uses the mail session the message was built with, so the SMTP host and port
	 * come from the message; a MessagingException comes back as the cause of a
	 * PortalModuleException.
	 */
	public void send(MimeMessage message) throws PortalModuleException {
		try {
			Transport.send(message);
		} catch (MessagingException e) {
			throw new PortalModuleException(e);
		}
	}

	/**
	 * find requires the context to be non-null even though the key alone picks the element.
	 */
	public IPortlet getPortlet(IContext context, String name) throws PortalModuleException {
		return find("portlet", name, context);
	}

	/**
	 * Unlike getPortlet, no context is checked here; only the name must be non-null.
	 */
	public IIndexController getIndexController(String name) throws PortalModuleException {
		return find("indexController", name);
	}

	/**
	 * Each call makes a new element that is not added to the list, so two calls never return the
	 * same object and neither can be found by protocol URI; the support must be non-null but is
	 * not kept.
	 */
	public ISecurityController getSecurityController(ISecuritySupport securitySupport) throws PortalModuleException {
		return new Element("securityController", "", Objects.requireNonNull(securitySupport), null);
	}

	/**
	 * The key joins name and type, so list "a" of type 1 is stored as "a/1" and one name can exist
	 * once per type; label is not kept, and organization, context and name must be non-null.
	 */
	public IMailingList createMailingList(IContext context, IOrganization organization, String name, String label, int type) throws PortalModuleException {
		return create("mailingList", name + "/" + type, organization, null, context, name);
	}

	/**
	 * Rebuilds the same name/type key, so asking for type 2 of a list made with type 1 gives null.
	 */
	public IMailingList getMailingList(IContext context, String name, int type) throws PortalModuleException {
		return find("mailingList", name + "/" + type, context, name);
	}

	public Collection<? extends IMailingList> getMailingLists(IContext context) throws PortalModuleException {
		// Returns every mailing list of every organization; the context only has to be non-null.
		return list("mailingList", context, e -> true);
	}

	@Deprecated
	public IMailingList getMailingList(Object object) throws PortalModuleException {
		// An object that is not an Element fails with ClassCastException on the cast, and an
		// Element of another kind fails with the ClassCastException that typed raises.
		return typed((IStorageKey) object, "mailingList");
	}

	public IMailingList getMailingList(IStorageKey key) throws PortalModuleException {
		return typed(key, "mailingList");
	}

	/**
	 * For each stored element in turn, the id form and then the name form are compared, so both
	 * forms from getProtocolURI lead back to the same element; a null URI fails.
	 */
	public IProtocolSupport getElementByProtocolURI(String protocolURI) throws ModuleException {
		Objects.requireNonNull(protocolURI);
		synchronized (elements) {
			for (Element element : elements) {
				if (protocolURI.equals(element.getURI(false)) || protocolURI.equals(element.getURI(true))) {
					return element;
				}
			}
		}
		return null;
	}

	public String getProtocolURI(IProtocolSupport protocolSupport) throws ModuleException {
		// The id form, as with useNames false; a support that is not an Element fails with
		// ClassCastException.
		return ((Element) protocolSupport).getURI(false);
	}

	public String getProtocolURI(IProtocolSupport protocolSupport, boolean useNames) throws ModuleException {
		return ((Element) protocolSupport).getURI(useNames);
	}

	public ISsoDomain createSsoDomain(IContext context, IOrganization organization, String name, String label, String baseUrl, String loginUrl, String method) throws PortalModuleException {
		// The name alone is the key, so domain names are unique across all organizations; label,
		// URLs and method are not kept.
		return create("ssoDomain", name, organization, null, context);
	}

	public ISsoDomain getSsoDomain(IContext context, String name) throws PortalModuleException {
		return find("ssoDomain", name, context);
	}

	public ISsoDomain getSsoDomain(IStorageKey object) throws PortalModuleException {
		return typed(object, "ssoDomain");
	}

	public Collection<? extends ISsoDomain> getSsoDomains(IContext context, IOrganization organization) throws PortalModuleException {
		// Checked up front because the filter would otherwise meet the null only once a domain
		// exists; matching uses the organization's equals against the stored owner.
		Objects.requireNonNull(organization);
		return list("ssoDomain", context, e -> organization.equals(e.owner));
	}

	public Collection<? extends ISsoDomain> getSsoDomains(IContext context) throws PortalModuleException {
		return list("ssoDomain", context, e -> true);
	}

	public ISsoDomainParameter createParameter(IContext context, String name, boolean allowOverride, ISsoDomain domain) throws PortalModuleException {
		// typed rejects anything but a stored SSO domain; the key is prefixed with the domain's
		// key, so "user" under domain "d" becomes "d/user" and one name can exist once per domain.
		Element owner = typed(domain, "ssoDomain");
		return create("ssoParameter", owner.key + "/" + name, owner, null, context, name);
	}

	public ISsoDomainParameter getParameter(IContext context, String name, ISsoDomain domain) throws PortalModuleException {
		// Builds the same domain-prefixed key as createParameter.
		return find("ssoParameter", typed(domain, "ssoDomain").key + "/" + name, context, name);
	}

	public ISsoDomainParameter getParameter(IStorageKey object) throws PortalModuleException {
		return typed(object, "ssoParameter");
	}

	public <T> boolean validate(T object, String... fieldNames) {
		try {
			for (String name : fieldNames) {
				// Looks only in the object's own class, so a field declared in a superclass or a
				// misspelled name throws NoSuchFieldException and gives false; a null object makes
				// getClass throw, which also gives false.
				Field field = object.getClass().getDeclaredField(name);
				field.setAccessible(true);
				if (field.get(object) == null) {
					return false;
				}
			}
			// Reached when there are no field names or all named fields are set; with no names
			// given, a null object is caught here rather than in the loop.
			return object != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A null collection fails, an empty one passes, and any null element or unset field in any
	 * element fails.
	 */
	public <T> boolean validate(Collection<T> objects, String... fieldNames) {
		if (objects == null) {
			return false;
		}
		for (T object : objects) {
			if (!validate(object, fieldNames)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The text of the message key in the default language, {0} being the field name.
	 */
	public String getValidatorErrorMessage(String fieldName, String messageKey) {
		// The text is looked up in the portal's default language, whatever the user's language;
		// for a text "{0} is required" and field "name" the result is "name is required".
		return MessageFormat.format(LocalizationMap.getString(messageKey, TurbineResources.getString("locale.default.language"), true), fieldName);
	}

	public IReport executeTask(Class<?> extensionClass, Map<String, String> parameters) throws PortalModuleException {
		Consumer task;
		try {
			// Needs a no-argument constructor that can be called from here; a missing one, or one
			// that throws, becomes PortalModuleException, while a class that is no Consumer fails
			// on the cast with ClassCastException.
			task = (Consumer) extensionClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new PortalModuleException(e);
		}
		// The task runs on the caller's thread before the report is made; a null map fails only
		// after the task was built, and anything the task throws passes straight through.
		task.accept(Objects.requireNonNull(parameters));
		// A fresh element, not stored, keyed by the task's class name.
		return new Element("report", extensionClass.getName(), null, null);
	}

	/**
	 * Zero is accepted; only negative values are refused.
	 */
	public void setTransactionTimeout(int transactionTimeout) throws ModuleException {
		if (transactionTimeout < 0) {
			throw new IllegalArgumentException("A transaction timeout can't be negative");
		}
		PortalModuleImpl.transactionTimeout = transactionTimeout;
	}

	public IConnectionDefinition<?> getConnectionDefinition(IContext context, String name) throws PortalModuleException {
		return find("connectionDefinition", name, context);
	}

	public Collection<? extends IConnectionDefinition<?>> getConnectionDefinitionsByTypeName(IContext context, String type) throws PortalModuleException {
		Objects.requireNonNull(type);
		// Exact match on the full "category.type" name given at creation.
		return list("connectionDefinition", context, e -> type.equals(e.type));
	}

	public Collection<? extends IConnectionDefinition<?>> getConnectionDefinitionsByCategoryName(IContext context, String type) throws PortalModuleException {
		Objects.requireNonNull(type);
		// The dot is appended so that category "sql" matches "sql.jdbc" but not "sqlite.jdbc".
		return list("connectionDefinition", context, e -> e.type.startsWith(type + "."));
	}

	public Collection<? extends IConnectionDefinition<?>> getConnectionDefinitions(IContext context) throws PortalModuleException {
		return list("connectionDefinition", context, e -> true);
	}

	public IConnectionDefinition<?> createConnectionDefinition(IContext context, IOrganization organization, String name, String label, String typeName) throws PortalModuleException {
		// typeName is checked first and stored as the element's type; the name alone is the key.
		return create("connectionDefinition", name, organization, Objects.requireNonNull(typeName), context);
	}

	private static HttpServletRequest getCurrentRequest() throws PortalModuleException {
		IExecutionContext ec = (IExecutionContext) ThreadLocalHelper.getObject(BaseServletExecutionContext.EXECUTION_CONTEXT);
		// Outside request handling there is no context, and the session methods turn that into
		// this failure, while an address-bound verifyToken turns it into null.
		if (ec == null) {
			throw new PortalModuleException("No request is being served");
		}
		// The native request is cast to a servlet request, so this needs a servlet-backed
		// execution context.
		return (HttpServletRequest) ec.getRequest().getNativeRequest();
	}

	private static User getUser(String login) throws PortalModuleException {
		// A null login skips the directory and fails with the same message as an unknown one.
		User user = login == null ? null : VDocManagers.getDirectoryManager().getUserByLogin(login);
		// The anonymous user is refused too, so sessions open only for real accounts.
		if (user == null || user.isAnonymous()) {
			throw new PortalModuleException("No user has the login " + login);
		}
		return user;
	}

	/**
	 * Stores a new element of a kind under its key, unique in the kind; the required arguments
	 * must be set.
	 */
	private static Element create(String kind, String key, Object owner, String type, Object... required) {
		// The owner is required for every kind, and each required value is checked before the lock
		// is taken.
		Objects.requireNonNull(owner);
		for (Object value : required) {
			Objects.requireNonNull(value);
		}
		synchronized (elements) {
			// find re-enters the same monitor; holding it across the check and the add keeps two
			// concurrent creates of one key from both succeeding.
			if (find(kind, key) != null) {
				throw new IllegalArgumentException(kind + " " + key + " already exists");
			}
			Element element = new Element(kind, key, owner, type);
			elements.add(element);
			return element;
		}
	}

	private static Element find(String kind, String key, Object... required) {
		// A null key fails before the scan; the extra required values are only checked for null,
		// never compared.
		Objects.requireNonNull(key);
		for (Object value : required) {
			Objects.requireNonNull(value);
		}
		synchronized (elements) {
			for (Element element : elements) {
				if (element.kind.equals(kind) && element.key.equals(key)) {
					return element;
				}
			}
		}
		return null;
	}

	private static List<Element> list(String kind, IContext context, Predicate<Element> filter) {
		// The context is only checked for null, never used in the match.
		Objects.requireNonNull(context);
		// A fresh list filled under the lock, so callers can iterate or change it without holding
		// the lock, and later creates don't show up in it.
		List<Element> list = new ArrayList<>();
		synchronized (elements) {
			for (Element element : elements) {
				if (element.kind.equals(kind) && filter.test(element)) {
					list.add(element);
				}
			}
		}
		return list;
	}

	/**
	 * The element of the given kind; any other object fails.
	 */
	private static Element typed(Object object, String kind) {
		// Null fails with NullPointerException and a non-Element with ClassCastException from the
		// cast; an Element of the wrong kind gets a ClassCastException that names both kinds.
		Element element = (Element) Objects.requireNonNull(object);
		if (!element.kind.equals(kind)) {
			throw new ClassCastException("A " + element.kind + " is not a " + kind);
		}
		return element;
	}

	/**
	 * An element of the in-memory store: its kind, its key (unique in the kind), its owner (the
	 * organization, or the domain of a parameter) and its type name.
	 */
	static class Element implements IConfiguration, IConnectionDefinition<Object>, IIndexController, IMailingList, IPortlet, IReport, ISecurityController, ISsoDomain, ISsoDomainParameter, IStorageKey, IProtocolSupport, ISecuritySupport {

		/**
		 * Shared by all elements and guarded by the Element class monitor rather than the list's,
		 * since some elements are made outside the list's lock.
		 */
		private static long lastId = 0;

		private final long id;
		private final String kind;
		private final String key;
		private final Object owner;
		private final String type;

		Element(String kind, String key, Object owner, String type) {
			// Ids start at 1 and stay unique for the life of the class, which makes the id form of
			// a protocol URI unique.
			synchronized (Element.class) {
				this.id = ++lastId;
			}
			this.kind = kind;
			this.key = key;
			this.owner = owner;
			this.type = type;
		}

		String getURI(boolean useNames) {
			return "uri://" + kind + "/" + (useNames ? key : String.valueOf(id));
		}
	}
}
