// Stand-in for the platform's format service contract.
package com.galtefen.vdp.localization.interfaces;

import java.util.Locale;

public interface IFormatService {

	Locale getLocale();
}
