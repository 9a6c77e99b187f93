/*
 * Refreshes a user's tokens at the identity provider's token endpoint. refreshAccessToken reads
 * the endpoint and the client credentials from the portal settings on every call, takes the
 * refresh token from the session of the execution context and sends a refresh-token grant with
 * HTTP basic client authentication. It writes the returned tokens back into that same session.
 * getIssuerURI reads its setting the same way; the one shared instance keeps no state of its own.
 */
package com.vs.interop.openid.connect.services;

import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.nimbusds.oauth2.sdk.ErrorObject;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.RefreshTokenGrant;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.auth.ClientSecretBasic;
import com.nimbusds.oauth2.sdk.auth.Secret;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.token.RefreshToken;
import com.nimbusds.openid.connect.sdk.OIDCTokenResponse;
import com.nimbusds.openid.connect.sdk.OIDCTokenResponseParser;
import com.nimbusds.openid.connect.sdk.token.OIDCTokens;
import com.vs.interop.openid.connect.exceptions.ClientIdNotSetException;
import com.vs.interop.openid.connect.exceptions.ClientSecretNotSetException;
import com.vs.interop.openid.connect.exceptions.IssuerURINotSetException;
import com.vs.interop.openid.connect.exceptions.RefreshTokenException;
import com.vs.interop.openid.connect.exceptions.TokenEndpointURINotSetException;

import java.io.IOException;
import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.apache.turbine.services.resources.TurbineResources;

/**
 * Client of the OpenID Connect identity provider. The issuer, the token endpoint and the portal's
 * client id and secret come from the portal settings; the tokens of a user are kept in the session
 * (access_token, refresh_token, id_token).
 */
public class OpenIDConnectService {

	/**
	 * Setting names; their values are read at each call, not kept here.
	 */
	public static final String ISSUER_URI = "openid.connect.issuer.uri";
	public static final String TOKEN_ENDPOINT_URI = "openid.connect.token.endpoint.uri";
	public static final String CLIENT_ID = "openid.connect.client.id";
	public static final String CLIENT_SECRET = "openid.connect.client.secret";

	private static final OpenIDConnectService instance = new OpenIDConnectService();

	public static OpenIDConnectService getInstance() {
		return instance;
	}

	public URI getIssuerURI() throws IssuerURINotSetException {
		String issuer = TurbineResources.getString(ISSUER_URI);
		if (StringUtils.isBlank(issuer)) {
			throw new IssuerURINotSetException(ISSUER_URI + " is not set");
		}
		// A blank or whitespace-only value fails; surrounding spaces are trimmed before parsing,
		// and a malformed value makes URI.create throw IllegalArgumentException.
		return URI.create(issuer.trim());
	}

	/**
	 * Asks the token endpoint for new tokens with the refresh token of the session of the request
	 * and keeps them in that session. A refusal, or no refresh token to send, raises
	 * RefreshTokenException.
	 */
	public void refreshAccessToken(IExecutionContext ec) throws RefreshTokenException, TokenEndpointURINotSetException, ClientIdNotSetException, ClientSecretNotSetException, IOException, ParseException {
		// All three settings are checked before the session is read, so a missing setting is
		// reported even for a session with no refresh token.
		String tokenEndpoint = TurbineResources.getString(TOKEN_ENDPOINT_URI);
		if (StringUtils.isBlank(tokenEndpoint)) {
			throw new TokenEndpointURINotSetException(TOKEN_ENDPOINT_URI + " is not set");
		}
		String clientId = TurbineResources.getString(CLIENT_ID);
		if (StringUtils.isBlank(clientId)) {
			throw new ClientIdNotSetException(CLIENT_ID + " is not set");
		}
		String clientSecret = TurbineResources.getString(CLIENT_SECRET);
		if (StringUtils.isBlank(clientSecret)) {
			throw new ClientSecretNotSetException(CLIENT_SECRET + " is not set");
		}
		IExecutionContext.ISession session = ec.getRequest().getSession();
		String refreshToken = (String) session.getAttribute("refresh_token");
		if (StringUtils.isBlank(refreshToken)) {
			throw new RefreshTokenException("The session holds no refresh token");
		}

		// ClientSecretBasic sends the client id and secret in the Authorization header; the
		// endpoint is trimmed the same way the issuer is.
		TokenRequest request = new TokenRequest(URI.create(tokenEndpoint.trim()), new ClientSecretBasic(new ClientID(clientId), new Secret(clientSecret)), new RefreshTokenGrant(new RefreshToken(refreshToken)));
		// send makes a blocking HTTP call; a network failure comes out as IOException and an
		// unparseable body as ParseException.
		TokenResponse response = OIDCTokenResponseParser.parse(request.toHTTPRequest().send());
		if (!response.indicatesSuccess()) {
			ErrorObject error = response.toErrorResponse().getErrorObject();
			throw new RefreshTokenException("The identity provider refused the refresh: " + error.getHTTPStatusCode() + " " + error.getCode() + " " + error.getDescription());
		}
		// A success from OIDCTokenResponseParser is an OIDCTokenResponse, so the cast holds; the
		// access token is stored as its string value.
		OIDCTokens tokens = ((OIDCTokenResponse) response.toSuccessResponse()).getOIDCTokens();
		session.setAttribute("access_token", tokens.getAccessToken().getValue());
		// A provider may not rotate refresh tokens; when none comes back, the old one stays in the
		// session for the next refresh.
		if (tokens.getRefreshToken() != null) {
			session.setAttribute("refresh_token", tokens.getRefreshToken().getValue());
		}
		// The ID token is stored as the parsed JWT object, not as a string like the other two.
		if (tokens.getIDToken() != null) {
			session.setAttribute("id_token", tokens.getIDToken());
		}
	}
}
