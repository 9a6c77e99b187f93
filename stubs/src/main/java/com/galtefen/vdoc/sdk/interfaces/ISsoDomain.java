// Stand-in for the SDK's SSO domain.
package com.galtefen.vdoc.sdk.interfaces;

public interface ISsoDomain {
}
