// Stand-in for the SDK's workflow task; delay in ms.
package com.galtefen.vdoc.sdk.interfaces;

public interface ITask {

	String getName();

	String getLabel();

	long getDelay();
}
