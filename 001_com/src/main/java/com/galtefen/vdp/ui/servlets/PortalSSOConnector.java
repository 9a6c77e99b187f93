/*
 * Supplies the portal's current user, per-user data, skin, formatting, time zone, style sheet
 * suffixes and naming properties to callers holding an execution context. The shared state is the
 * "portalUserAccount" session attribute, which each account-based method reads. getUser is the
 * only place that runs a login: it does so when the account is missing or a reconnection is
 * required, then puts the account in a thread local. The data, skin and format methods fall back
 * to null or defaults when no account is stored. getTimeZone reads the account without a null
 * check, so the session must already hold one.
 */
package com.galtefen.vdp.ui.servlets;

import com.galtefen.commons.utils.ClientHelper;
import com.galtefen.dao.DaoThreadLocal;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.ICustomAuthenticationController;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdocportal.security.JaasSecurityHandler;
import com.galtefen.vdocportal.services.skin.SkinServiceAccess;
import com.galtefen.vdocportal.session.services.PortalSessionServiceAccess;
import com.galtefen.vdocportal.translation.services.TranslationServiceAccess;
import com.galtefen.vdocportal.util.JNDIHelper;
import com.galtefen.vdocportal.util.ThreadLocalHelper;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.localization.structures.DefaultFormatService;
import com.galtefen.vdp.sso.ISSOConnector;
import com.galtefen.vdp.ui.framework.runtime.InternalExecutionContext;
import com.galtefen.vdp.utils.portal.PortalHelper;

import java.util.Locale;
import java.util.Properties;
import java.util.Stack;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.turbine.services.security.TurbineSecurity;
import org.apache.turbine.services.security.UserAccount;

/**
 * Implementation of an {@link ISSOConnector} SSO connector for the portal.
 * 
 */
public class PortalSSOConnector implements ISSOConnector {

    /**
     * Appended to the context path when a reconnection re-creates the cookie without a SameSite
     * restriction. For example, context path "/portal" scopes it to
     * "/portal/navigation/openid-connect-front-channel-logout".
     */
    public static final String OPENID_CONNECT_FRONT_CHANNEL_LOGOUT_PATH = "/navigation/openid-connect-front-channel-logout";

    /**
     * {@inheritDoc}
     */
    
    @Override
    public User getUser(IExecutionContext ec) {
        // CAN CONTAIN NAVIGATION STACK, OTHERWISE CREATE NEW ONE
        Object stack = ec.getRequest().getAttribute("collectible.stack");
        // The stack is created only when absent, so entries pushed earlier in the same request are
        // kept.
        if (stack == null) {
            ec.getRequest().setAttribute("collectible.stack", new Stack<String>());
        }

        // GET PORTAL ACCOUNT
        UserAccount account = (UserAccount) ec.getRequest().getSession().getAttribute("portalUserAccount");
        // Set whenever a login ran during this call. It triggers DaoThreadLocal initialisation,
        // and it stops the WID parameter from allowing anonymous access.
        boolean newSession = false;
        if(account == null) {
            newSession = true;
            account = doLogin(ec);
        }
        else if (JaasSecurityHandler.checkIfReconnectionNeeded((HttpServletRequest)ec.getRequest().getNativeRequest(), (HttpServletResponse)ec.getResponse().getNativeResponse())) {
            // The existing account is replaced by a fresh login, and the front-channel cookie is
            // issued again for the new session.
            newSession = true;
            account = doLogin(ec);
            PortalSessionServiceAccess.createNoSameSiteSessionCookie(ec, ec.getRequest().getContextPath() + OPENID_CONNECT_FRONT_CHANNEL_LOGOUT_PATH);
        }

        // post-processing
        if (newSession) {
            // Initialize DaoThreadLocal for connected user.
            DaoThreadLocal.init();
        }

        // Set portal user account in thread local.
        ThreadLocalHelper.setObject("userAccount", account);

        // GET USER
        boolean allowAnonymous = ec.getContext() == null
                || "true".equals(ec.getContext().getParameterString("AllowAnonymous"))
                || (ec.getRequest().getParameter("WID") != null && !newSession);

        // Anonymous access is allowed when there is no context, when AllowAnonymous is "true", or
        // when WID is present on an existing session. For example, a first request carrying WID
        // with an anonymous account returns null.
        if (!allowAnonymous && account.isAnonymous()) {
            return null;
        } else {
            return account.getUser();
        }
    }

    /**
     * Picks the login path from the controller type: the SDK login uses the raw servlet request,
     * and the other path uses Turbine run data. The cast requires ec to be an
     * InternalExecutionContext.
     */
    private UserAccount doLogin(IExecutionContext ec) {
        if(((InternalExecutionContext) ec).getCustomController() instanceof ICustomAuthenticationController) {
            return JaasSecurityHandler.doSdkLogin((HttpServletRequest) ec.getRequest().getNativeRequest());
        }
        else {
            return JaasSecurityHandler.doTurbineLogin(PortalHelper.getRunData(ec));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTemporaryData(IExecutionContext ec, String key) {
        // With no account in the session, lookups return null, and the matching setter silently
        // drops the value.
        UserAccount account = (UserAccount) ec.getRequest().getSession().getAttribute("portalUserAccount");
        if (account != null) {
            return account.getTemporaryData(key);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTemporaryData(IExecutionContext ec, String key, Object data) {
        UserAccount account = (UserAccount) ec.getRequest().getSession().getAttribute("portalUserAccount");
        if (account != null) {
            account.setTemporaryData(key, data);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getPermanentData(IExecutionContext ec, String key) {
        UserAccount account = (UserAccount) ec.getRequest().getSession().getAttribute("portalUserAccount");
        if (account != null) {
            return account.getPermanentData(key);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPermanentData(IExecutionContext ec, String key, Object data) {
        UserAccount account = (UserAccount) ec.getRequest().getSession().getAttribute("portalUserAccount");
        if (account != null) {
            account.setPermanentData(key, data);
            // Only permanent data is written back through TurbineSecurity.updateUser. Temporary
            // data stays on the in-memory account.
            TurbineSecurity.updateUser(account);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSkin(IExecutionContext ec) {
        String retVal = null;
        UserAccount account = (UserAccount) ec.getRequest().getSession().getAttribute("portalUserAccount");
        if (account != null) {
            // Stays null when the session has no account.
            retVal = SkinServiceAccess.getUserSkinName(account);
        }
        return retVal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IFormatService getFormatService(IExecutionContext ec) {
        // force the default language for Anonymous users if requested
        Locale locale = TranslationServiceAccess.getLocale((HttpServletRequest) ec.getRequest().getNativeRequest());
        // The locale from the translation service is adjusted against the locales the request
        // accepts.
        locale = DefaultFormatService.resolveServerLocale(locale, ec.getRequest().getLocales());

        UserAccount account = (UserAccount) ec.getRequest().getSession().getAttribute("portalUserAccount");
        if (account != null) {
            // override the locale for anonymous users if necessary, otherwise formatting could be inconsistent when
            // fetching the Anonymous User Profile
            if (account.isAnonymous() && ConfigurationHelper.isForceAnonymousDefaultLanguage()) {
                // The configured default language replaces the request locale, then goes through
                // the same server-side resolution.
                locale = new Locale(ConfigurationHelper.getDefaultLanguage());
                locale = DefaultFormatService.resolveServerLocale(locale, ec.getRequest().getLocales());
            }
            return account.getFormatService(locale);
        }
        // Without an account, formatting depends only on the resolved locale.
        return DefaultFormatService.fromLocale(locale);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TimeZone getTimeZone(IExecutionContext ec) {
        UserAccount account = (UserAccount) ec.getRequest().getSession().getAttribute("portalUserAccount");
        // Throws NullPointerException if the session holds no account.
        return account.getTimeZone();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getStyleSheetSuffixes(IExecutionContext ec) {
        // style sheet suffixes depend on the client's user agent
        String userAgent = ec.getRequest().getUserAgent();
        Object[] suffixes = ClientHelper.getStyleSheetSuffixes(userAgent);
        // Copies the Object[] into a String[] for a typed result. An element that is not a String
        // makes System.arraycopy throw ArrayStoreException.
        String[] retval = new String[suffixes.length];
        System.arraycopy(suffixes, 0, retval, 0, retval.length);
        return retval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Properties getProperties(IExecutionContext ec) {
        // The result depends only on JNDIHelper; the context is not used.
        return JNDIHelper.getPortalInitialContextProperties();
    }
}
