// Stand-in for the SDK's catalog.
package com.galtefen.vdoc.sdk.interfaces;

public interface ICatalog {

	String getLabel();

	String getDefaultLanguage();
}
