// Stand-in for the SDK's report of an executed task.
package com.galtefen.vdoc.sdk.interfaces;

public interface IReport {
}
