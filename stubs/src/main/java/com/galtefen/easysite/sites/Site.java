// Stand-in for a site of the site framework: its name and its URI below the base site URL.
package com.galtefen.easysite.sites;

public class Site {

	private String name;
	private String uri;

	public Site(String name, String uri) {
		this.name = name;
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public String getURI() {
		return uri;
	}
}
