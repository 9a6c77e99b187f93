// Stand-in for the SDK's form provider: drives one form of a document within a navigation context.
package com.galtefen.vdoc.sdk.providers;

import com.galtefen.easysite.plugins.Plugin;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.ui.core.CoreNavigator;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;

import java.util.Locale;

public class BaseFormProvider {

	private INavigateContext context;
	private AbstractDocument document;
	protected CtlAbstractForm abstractForm;

	public BaseFormProvider(INavigateContext context, AbstractDocument document, CtlAbstractForm form) {
		this.context = context;
		this.document = document;
		this.abstractForm = form;
	}

	public AbstractDocument getDocument() {
		return document;
	}

	public CtlAbstractForm getForm() {
		return abstractForm;
	}

	public CoreNavigator getNavigator() {
		return context.getNavigator();
	}

	public Plugin getPlugin() {
		return context.getPlugin();
	}

	public DirectoryModule getDirectoryModule() {
		return new DirectoryModule();
	}

	/**
	 * The text of a key in the strings file, the key itself when it has none.
	 */
	public String getStaticString(String key) {
		return LocalizationMap.getString(key, getLanguage(), true);
	}

	/**
	 * The language the request prefers.
	 */
	public String getLanguage() {
		return ((Locale) getNavigator().getExecutionContext().getRequest().getLocales().nextElement()).getLanguage();
	}

	/**
	 * Called once the form is about to be shown; the base form needs nothing more.
	 */
	public void readyState() {
	}

	/**
	 * The directory module, as far as providers use it: its texts.
	 */
	public class DirectoryModule {

		public String getStaticString(String key) {
			return BaseFormProvider.this.getStaticString(key);
		}
	}
}
