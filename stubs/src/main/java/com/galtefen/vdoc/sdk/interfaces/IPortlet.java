// Stand-in for the SDK's portlet.
package com.galtefen.vdoc.sdk.interfaces;

public interface IPortlet {
}
