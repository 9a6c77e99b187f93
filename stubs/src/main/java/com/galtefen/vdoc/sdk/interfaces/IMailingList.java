// Stand-in for the SDK's mailing list.
package com.galtefen.vdoc.sdk.interfaces;

public interface IMailingList {
}
