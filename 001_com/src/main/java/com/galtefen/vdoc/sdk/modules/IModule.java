package com.galtefen.vdoc.sdk.modules;

/**
 * Marker of the SDK's modules.
 */
public interface IModule {
}
