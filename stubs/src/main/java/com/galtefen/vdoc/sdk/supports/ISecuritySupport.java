// Stand-in for the SDK's element whose access a security controller controls.
package com.galtefen.vdoc.sdk.supports;

public interface ISecuritySupport {
}
