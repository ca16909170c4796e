package com.gt.generic.pkcs.pkcs11.wrapper;

import java.io.UnsupportedEncodingException;

public class PKCS11UTIL {
	/**
	 * @param b 要解碼的位元組陣列
	 * @return 解碼成 UTF8 後的字元陣列
	 * @throws UnsupportedEncodingException
	 */
	public static char[] utf8Decoder(byte[] b) throws UnsupportedEncodingException{
		// This String constructor replaces malformed UTF-8 bytes instead of rejecting them.
		String s = new String(b, "UTF8");
		
		return s.toCharArray();
	}
	
	/**
	 * @param c 要編碼的字元陣列
	 * @return 編碼成 UTF8 後的位元陣列
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] utf8Encoder(char[] c) throws UnsupportedEncodingException{
		String s = new String(c);
		// An unpaired surrogate in c is encoded as '?', so it does not round-trip.
		return s.getBytes("UTF8");
	}

}
