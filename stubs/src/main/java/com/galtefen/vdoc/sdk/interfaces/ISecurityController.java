// Stand-in for the SDK's security controller of an element.
package com.galtefen.vdoc.sdk.interfaces;

public interface ISecurityController {
}
