// Stand-in for the SDK's index controller.
package com.galtefen.vdoc.sdk.interfaces;

public interface IIndexController {
}
