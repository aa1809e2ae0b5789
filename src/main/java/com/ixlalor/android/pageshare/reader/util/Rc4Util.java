/*
 * Decrypts a Base64 string with an RC4-style keystream and checks an embedded checksum. The key is
 * hashed with the MessageDigest obtained at the start and turned into lowercase hex, whose
 * characters seed the key schedule. Each decoded byte is XORed with the next keystream byte and
 * kept as a char. The first eight output characters must equal the first eight hex digits of a
 * digest over the rest of the text plus the hex key. On a match the rest is returned; otherwise
 * the result is an empty string.
 */
package com.ixlalor.android.pageshare.reader.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Rc4Util {

	public static String decryptRc4(String buf,String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("");
		byte[] byteValue = messageDigest.digest(key.getBytes("UTF-8"));
		String stringValue = toHexString(byteValue);
		int keyLen = stringValue.length();
		byte[] bufs = android.util.Base64.decode(buf, Base64.DEFAULT);
		int bufBaseLen = bufs.length;
		char[] szOutput = new char[bufBaseLen];
		int[] state = new int[256];
		int[] key1 = new int[256];

		for (int i = 0; i <= 255; i++) {
			// The hex key characters repeat cyclically to fill the 256 entries, each entry holding
			// the character's code.
			key1[i] = stringValue.charAt((i % keyLen));
			state[i] = i;
		}

		int j = 0;

		for (int i = 0; i < 256; i++) {
			j = (j + state[i] + key1[i]) % 256;
			int tmp = state[i];
			state[i] = state[j];
			state[j] = tmp;
		}
		int i = 0;
		j = 0;
		for (int k = 0; k < bufBaseLen; k++) {
			i++;
			i %= 256;
			j = (j + state[i]) % 256;

			int temp = state[i];
			state[i] = state[j];
			state[j] = temp;

			int a = state[i];
			int b = state[j];

			int temp1 = (a + b) % 256;
			int c = state[temp1];

			int temp2 = (c & 0xFF);
			int temp3 = (bufs[k] & 0xff);

			int temp4 = temp3 ^ temp2;

			// Each result byte becomes a char in 0..255, so no charset decoding happens here.
			szOutput[k] = (char) temp4;
		}
		
		String outputString=new String(szOutput);

		// Decoded input shorter than eight bytes makes substring throw
		// StringIndexOutOfBoundsException.
		String str1=outputString.substring(8,outputString.length());
		
		// getBytes here uses the platform default charset, whereas the key was encoded as UTF-8.
		String s=toHexString(messageDigest.digest( (str1+stringValue).getBytes()));
		
		// the first 8 characters are a checksum of the remaining text
		String s1=outputString.substring(0,8);
		String s2=s.substring(0,8);
		
		if(s1.equals(s2))
		{
			return outputString.substring(8,outputString.length());
		}
		else
			return "";

	}

	private static String toHexString(byte[] b) {
		StringBuffer buf = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Pads bytes below 0x10 with a leading zero so each byte gives two digits: 0x0a gives
			// "0a" and -1 gives "ff".
			if (((int) b[i] & 0xff) < 0x10)
				buf.append("0");
			buf.append(Long.toString((int) b[i] & 0xff, 16));
		}
		return buf.toString();
	}
}
