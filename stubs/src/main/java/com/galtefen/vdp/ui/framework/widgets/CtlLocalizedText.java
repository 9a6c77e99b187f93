// Stand-in for the UI framework's localized text: the text of a key in the strings file.
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.localization.structures.LocalizationMap;

public class CtlLocalizedText extends CtlText {

	public CtlLocalizedText(String key) {
		// one strings file: the language does not change the text
		super(LocalizationMap.getString(key, null, true));
	}
}
