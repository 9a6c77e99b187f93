// Stand-in for the SDK's context: the parameters a call runs with.
package com.galtefen.vdoc.sdk.interfaces;

public interface IContext {

	String getParameterString(String name);
}
