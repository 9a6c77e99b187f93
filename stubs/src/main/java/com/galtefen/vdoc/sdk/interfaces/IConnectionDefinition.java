// Stand-in for the SDK's connection definition (a connection of type T).
package com.galtefen.vdoc.sdk.interfaces;

public interface IConnectionDefinition<T> {
}
