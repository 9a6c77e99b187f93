// Stand-in for TriActive JDO's OID: the object id of a stored object.
package com.triactive.jdo.store;

public class OID {

	private long value;

	public OID(long value) {
		this.value = value;
	}

	public long longValue() {
		return value;
	}

	public boolean equals(Object o) {
		return (o instanceof OID) && ((OID) o).value == value;
	}

	public int hashCode() {
		return (int) (value ^ (value >>> 32));
	}

	public String toString() {
		return String.valueOf(value);
	}
}
