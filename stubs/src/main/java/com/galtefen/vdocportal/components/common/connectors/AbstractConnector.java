// Stand-in for the portal's list connector: objects for a list screen, sorted by a bean property.
package com.galtefen.vdocportal.components.common.connectors;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletRequest;

import org.apache.log4j.Category;

public abstract class AbstractConnector {

	protected static Category log = Category.getInstance(AbstractConnector.class);

	public abstract Object getObject(String key, String uid, ServletRequest request) throws Exception;

	public abstract Collection getObjects(String key, String sortBy, boolean ascending, int startPosition, int maxItemsPerPage, ArrayList filters, ServletRequest request) throws Exception;

	protected abstract void init();

	protected abstract void init(Hashtable initparameters);

	/**
	 * Sorts the beans by the property named sortBy (nulls first); no property keeps the order.
	 */
	protected Collection sortTranslatedList(Collection objects, String sortBy, boolean ascending, ArrayList filters, String bundle, Locale locale) throws Exception {
		List list = new ArrayList(objects);
		if (sortBy == null || list.isEmpty()) {
			return list;
		}
		final Method getter = list.get(0).getClass().getMethod("get" + Character.toUpperCase(sortBy.charAt(0)) + sortBy.substring(1));
		Comparator comparator = new Comparator() {
			public int compare(Object a, Object b) {
				try {
					Comparable va = (Comparable) getter.invoke(a);
					Comparable vb = (Comparable) getter.invoke(b);
					return va == null ? (vb == null ? 0 : -1) : (vb == null ? 1 : va.compareTo(vb));
				}
				catch (Exception e) {
					throw new IllegalArgumentException(e);
				}
			}
		};
		Collections.sort(list, ascending ? comparator : Collections.reverseOrder(comparator));
		return list;
	}
}
