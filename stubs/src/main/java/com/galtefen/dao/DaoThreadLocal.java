// Stand-in for the platform's per-thread data access state.
package com.galtefen.dao;

import java.util.HashMap;
import java.util.Map;

public class DaoThreadLocal {

	private static final ThreadLocal<Map> state = new ThreadLocal<Map>();

	public static void init() {
		state.set(new HashMap());
	}
}
