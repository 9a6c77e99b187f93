// Stand-in for Turbine 2.1's org.apache.java.lang.Bytes: bytes written as hexadecimal text.
package org.apache.java.lang;

public class Bytes {

	public static String toString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
			sb.append(Character.forDigit(bytes[i] & 0xF, 16));
		}
		return sb.toString();
	}
}
