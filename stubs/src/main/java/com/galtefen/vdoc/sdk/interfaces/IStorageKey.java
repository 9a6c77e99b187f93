// Stand-in for the SDK's storage key of a stored element.
package com.galtefen.vdoc.sdk.interfaces;

public interface IStorageKey {
}
