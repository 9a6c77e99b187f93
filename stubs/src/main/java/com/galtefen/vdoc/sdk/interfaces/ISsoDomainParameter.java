// Stand-in for the SDK's SSO domain parameter.
package com.galtefen.vdoc.sdk.interfaces;

public interface ISsoDomainParameter {
}
