// Stand-in for the SDK's property; getType() is the store's type code.
package com.galtefen.vdoc.sdk.interfaces;

public interface IProperty {

	String getName();

	String getLabel();

	int getType();

	// the definition of the linked resources (table lines), or null
	IResourceDefinition getDefinition();
}
