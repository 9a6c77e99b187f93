// Stand-in for the UI framework's document: the fields of a form view read from the classpath, a
// properties file listing "fields" in order and the widget of each (textbox or password).
package com.galtefen.vdp.ui.framework.document;

import com.galtefen.vdp.ui.framework.widgets.CtlPassword;
import com.galtefen.vdp.ui.framework.widgets.CtlTextBox;

import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class AbstractDocument {

	private Map fields = new LinkedHashMap();

	public AbstractDocument(String view) {
		Properties properties = new Properties();
		try (InputStream in = AbstractDocument.class.getClassLoader().getResourceAsStream(view)) {
			properties.load(in);
		}
		catch (Exception e) {
			throw new IllegalStateException(view + " can't be read", e);
		}
		String[] names = properties.getProperty("fields").split(",");
		for (int i = 0; i < names.length; i++) {
			String name = names[i].trim();
			Object widget = "password".equals(properties.getProperty(name)) ? new CtlPassword() : new CtlTextBox();
			fields.put(name, new AbstractField(name, widget));
		}
	}

	public AbstractField getAbstractFieldByName(String name) {
		return (AbstractField) fields.get(name);
	}

	public Collection getAbstractFields() {
		return fields.values();
	}

	public static class AbstractField {

		private String name;
		private Object defaultWidget;

		AbstractField(String name, Object defaultWidget) {
			this.name = name;
			this.defaultWidget = defaultWidget;
		}

		public String getName() {
			return name;
		}

		public Object getDefaultWidget() {
			return defaultWidget;
		}
	}
}
