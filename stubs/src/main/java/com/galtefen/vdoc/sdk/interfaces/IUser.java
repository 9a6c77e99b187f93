// Stand-in for the SDK's user contract.
package com.galtefen.vdoc.sdk.interfaces;

public interface IUser {

	String getLogin();
}
