// Stand-in for the site framework's request token: the site module serving this thread's request, set by the
// host as the site framework's servlet does.
package com.galtefen.easysite.ui.servlets;

import com.galtefen.easysite.sites.Site;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext.IRequest;

public class EzsToken {

	private static final ThreadLocal siteModule = new ThreadLocal();

	public static SiteModule getSiteModule() {
		return (SiteModule) siteModule.get();
	}

	public static void setSiteModule(SiteModule module) {
		siteModule.set(module);
	}

	public static class SiteModule {

		private SiteExecutionContext executionContext;

		/**
		 * site: the site shown, null when none is; baseSiteUrl: the URL the site URIs follow.
		 */
		public SiteModule(IRequest request, Site site, String baseSiteUrl) {
			this.executionContext = new SiteExecutionContext(request, site, baseSiteUrl);
		}

		public SiteExecutionContext getExecutionContext() {
			return executionContext;
		}
	}

	public static class SiteExecutionContext {

		private IRequest request;
		private Site site;
		private String baseSiteUrl;

		SiteExecutionContext(IRequest request, Site site, String baseSiteUrl) {
			this.request = request;
			this.site = site;
			this.baseSiteUrl = baseSiteUrl;
		}

		public IRequest getRequest() {
			return request;
		}

		public Site getSite() {
			return site;
		}

		public String getBaseSiteUrl() {
			return baseSiteUrl;
		}

		public String getSiteUrl() {
			return baseSiteUrl + site.getURI();
		}
	}
}
