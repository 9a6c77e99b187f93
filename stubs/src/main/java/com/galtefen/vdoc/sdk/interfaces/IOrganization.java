// Stand-in for the SDK's organization of the directory.
package com.galtefen.vdoc.sdk.interfaces;

public interface IOrganization {
}
