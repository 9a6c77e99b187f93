// Stand-in for the platform's SSO connector contract.
package com.galtefen.vdp.sso;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdp.localization.interfaces.IFormatService;

import java.util.Properties;
import java.util.TimeZone;

public interface ISSOConnector {

	User getUser(IExecutionContext ec);

	Object getTemporaryData(IExecutionContext ec, String key);

	void setTemporaryData(IExecutionContext ec, String key, Object data);

	Object getPermanentData(IExecutionContext ec, String key);

	void setPermanentData(IExecutionContext ec, String key, Object data);

	String getSkin(IExecutionContext ec);

	IFormatService getFormatService(IExecutionContext ec);

	TimeZone getTimeZone(IExecutionContext ec);

	String[] getStyleSheetSuffixes(IExecutionContext ec);

	Properties getProperties(IExecutionContext ec);
}
