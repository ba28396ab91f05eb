/*
 * Stateless string helpers: Base64 decoding through Bouncy Castle, URL component encoding that
 * writes spaces as %20, and literal substring replacement. The private constructor keeps the class
 * from being instantiated.
 */
package com.ixnotec.s4lib;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.bouncycastle.util.encoders.Base64;

final class ProvisionUtil {
	private ProvisionUtil() {
	}

	public static byte[] decodeBase64(String data)   {
		return Base64.decode(data.getBytes());
	}

	public static String encodeURIComponent(String str) {
		try
		{
			// URLEncoder turns a space into '+' and a literal '+' into "%2B", so every '+' left
			// afterwards stands for a space; "a b+c" becomes "a+b%2Bc", then "a%20b%2Bc".
			str = URLEncoder.encode (str, "UTF-8"); 
			StringBuffer strbuf= new StringBuffer();		
			for (int i = 0; i<str.length(); i++)
			{
				char ch = str.charAt (i);
				//spec says to default to %20 instead of '+'.
				switch (ch)
				{
				case '+':
					strbuf.append("%20");
					break;
				default:
					strbuf.append((char)ch);
				}
			}
			str=strbuf.toString();
		}
		catch (UnsupportedEncodingException e)
		{
			//UTF-8 is always supported, so this can't happen.
			Log.e("DCL", "Should not happen. UnsupportedEncodingException with UTF-8.");
		}
		// If UTF-8 were rejected, the input is returned unchanged.
		return str;
	}

	public static String replace(String str, String pattern, String replace) {
		int s = 0;
		int e = 0;
		while ((e = str.indexOf(pattern, s)) != -1) {
			str = str.substring(0, e) + replace
					+ str.substring(e + pattern.length());
			// Scanning resumes after the inserted text, so it is never matched again:
			// replace("aXa", "a", "b") gives "bXa" with s=1, then "bXb" with s=3, then stops.
			s = e + replace.length();
		}
		return str;
	}

}
