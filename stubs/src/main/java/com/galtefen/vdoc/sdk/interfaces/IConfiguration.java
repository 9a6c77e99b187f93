// Stand-in for the SDK's portal configuration.
package com.galtefen.vdoc.sdk.interfaces;

public interface IConfiguration {
}
