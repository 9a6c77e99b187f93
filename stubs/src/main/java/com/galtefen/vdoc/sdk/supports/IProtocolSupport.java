// Stand-in for the SDK's element addressed by a protocol URI.
package com.galtefen.vdoc.sdk.supports;

public interface IProtocolSupport {
}
