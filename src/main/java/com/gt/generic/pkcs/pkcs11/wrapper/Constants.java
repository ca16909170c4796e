/*
 * Shared text constants: the platform line separator and a two-space indent.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

public class Constants {

	public static final String NEWLINE = System.getProperty("line.separator");

	public static final String INDENT = "  ";

}
