// Stand-in for a site framework plugin: the site it belongs to.
package com.galtefen.easysite.plugins;

import com.galtefen.easysite.sites.Site;

public class Plugin {

	private Site site;

	public Plugin(Site site) {
		this.site = site;
	}

	public Site getSite() {
		return site;
	}
}
