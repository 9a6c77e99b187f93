/*
 * Handles a front-channel logout request that carries the iss and sid parameters. It finds the
 * HTTP session through the cookie set without SameSite, then compares the stored id_token's issuer
 * and the stored session_state with those parameters, killing the session when both match. On a
 * session-state mismatch it tries a token refresh and ends the session only if the refresh fails.
 * The outcome goes into the "controller.result" request attribute, with headers that limit framing
 * and disable caching.
 */
package com.vs.interop.openid.connect.controllers;

import com.galtefen.vdoc.sdk.controllers.BaseController;
import com.galtefen.vdoc.sdk.exceptions.PortalModuleException;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdocportal.session.services.PortalSessionServiceAccess;
import com.galtefen.vdp.ui.servlets.BaseServletExecutionContext;
import org.apache.log4j.Logger;
import com.nimbusds.jwt.JWT;
import com.nimbusds.oauth2.sdk.ParseException;
import com.vs.interop.openid.connect.exceptions.ClientIdNotSetException;
import com.vs.interop.openid.connect.exceptions.ClientSecretNotSetException;
import com.vs.interop.openid.connect.exceptions.IssuerURINotSetException;
import com.vs.interop.openid.connect.exceptions.RefreshTokenException;
import com.vs.interop.openid.connect.exceptions.TokenEndpointURINotSetException;
import com.vs.interop.openid.connect.services.OpenIDConnectService;

import java.io.IOException;
import java.net.URI;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;

/**
 * Front-channel logout controller
 * Page which hosted into the iframe of the Identity Provider
 * to detect a global logout from the user
 */
public class OpenIdConnectFrontChannelLogoutController extends BaseController {

	protected static Logger LOG = Logger.getLogger(OpenIdConnectFrontChannelLogoutController.class);
	
	/**
	 * Does nothing; doProcess reads every parameter it needs directly.
	 */
	@Override
	public void parseRequest(IExecutionContext.IRequest request) throws IOException {
		// NOOP
	}

	@Override
	public IExecutionContext doProcess(IExecutionContext ec) throws IOException {

		IExecutionContext.IRequest request = ec.getRequest();

		String issuer = request.getParameter("iss");
		String sessionState = request.getParameter("sid");

		// The page loads inside the identity provider's frame, so the session is found through the
		// cookie without SameSite. With no session, it returns early with no result and no
		// headers.
		HttpSession httpSession = PortalSessionServiceAccess.getNoSameSiteSessionCookie(ec);
		if (httpSession == null) {
			return ec;
		}

		IExecutionContext.ISession session = new BaseServletExecutionContext.Session(httpSession);

		JWT idToken = (JWT) session.getAttribute("id_token");
		// Without an id token there is no OpenID login to end, so nothing is set on the response.
		if (idToken == null) {
			return ec;
		}

		String issuerUrl = null;
		Result result = null;
		try {
			String currentSessionState = (String) session.getAttribute("session_state");
			String currentIssuer = idToken.getJWTClaimsSet().getIssuer();
			OpenIDConnectService openIdConnectClient = OpenIDConnectService.getInstance();
			URI issuerUri = openIdConnectClient.getIssuerURI();
			issuerUrl = issuerUri.getScheme() + "://" + issuerUri.getHost() + (issuerUri.getPort() == -1 ? "" : (":" + issuerUri.getPort()));
			if (StringUtils.isNotBlank(currentIssuer) && currentIssuer.equals(issuer)) {
				// Both the issuer and the session id must match before the session is killed.
				if (StringUtils.isNotBlank(currentSessionState) && currentSessionState.equals(sessionState)) {
					getPortalModule().killSession(httpSession);
					result = new Result(this, "200", "LoggedOut");
				} else {
					try {
						// A successful refresh means the provider still accepts the session, so it
						// is kept and 400 is reported. A failed refresh is treated as a global
						// logout.
						openIdConnectClient.refreshAccessToken(ec);
						result = new Result(this, "400", "Session doesn't match");
					} catch (RefreshTokenException e) {
						getPortalModule().killSession(httpSession);
						result = new Result(this, "200", "LoggedOut");
					}
				}
			} else {
				result = new Result(this, "401", "Issuer not authorized");
			}
		} catch (PortalModuleException | TokenEndpointURINotSetException | ClientSecretNotSetException | ClientIdNotSetException | IOException | ParseException | java.text.ParseException | IssuerURINotSetException e) {
			// Any of these failures yields 500. If it happened before the origin was computed,
			// issuerUrl stays null and framing is limited to this site.
			result = new Result(this, "500", "Internal error");
			LOG.error(e);
		}

        IExecutionContext.IResponse response = ec.getResponse();
        // This lets only this site and the issuer origin frame the page; only this site when an
        // error happened before issuerUrl was set.
        response.setHeader("Content-Security-Policy", "frame-ancestors 'self'" + (issuerUrl == null ? "" : " " + issuerUrl));
        response.setHeader("X-Content-Security-Policy", "frame-ancestors 'self'" + (issuerUrl == null ? "" : " " + issuerUrl));
        // The headers disable caching so that each frame load reaches the server and re-checks the
        // session.
        response.setHeader("Cache-Control", "private, no-cache, no-store, must-revalidate");
        response.setHeader("Expires", "-1");
        response.setHeader("Pragma", "no-cache");
        
		// Every path through the try block or the catch assigns result before this point.
		ec.getRequest().setAttribute("controller.result", result);

		return ec;
	}

}
