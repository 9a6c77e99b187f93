// Stand-in for the SDK's marker of a controller that authenticates through the container.
package com.galtefen.vdoc.sdk.interfaces;

public interface ICustomAuthenticationController {
}
