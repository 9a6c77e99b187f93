// Stand-in for the SDK's resource definition.
package com.galtefen.vdoc.sdk.interfaces;

public interface IResourceDefinition {

	long getId();

	String getName();

	String getLabel();
}
