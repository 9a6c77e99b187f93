// Stand-in for the platform's per-thread store of the request being served.
package com.galtefen.vdocportal.util;

import java.util.HashMap;
import java.util.Map;

public class ThreadLocalHelper {

	private static final ThreadLocal<Map> objects = ThreadLocal.withInitial(HashMap::new);

	public static void setObject(String key, Object value) {
		objects.get().put(key, value);
	}

	public static Object getObject(String key) {
		return objects.get().get(key);
	}
}
