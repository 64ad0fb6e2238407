/*
 * Decodes MIME encoded-words with MimeUtility, then rescans for encoded-words still left and
 * decodes each separately; on any exception it returns the text as decoded so far.
 */
package com.dordenia.app.channel.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeUtility;

public class EncodeUtil {
	
	// Decodes MIME encoded-words (=?charset?encoding?text?=) in the text, also ones left after a first decoding pass
	public static String fullEncode(String source) {
		try {
			if(source==null || "".equals(source)) return source;
			source = MimeUtility.decodeText(source);
			
			// The first alternative matches an encoded-word containing no further =?; the greedy
			// second alternative catches spans the first cannot.
			Pattern p = Pattern.compile("=\\?((?!=\\?).)*\\?=|=\\?.*\\?=");
			Matcher m = p.matcher(source);
			while(m.find()) {
				String etext = m.group();
				String decodeText = MimeUtility.decodeText(etext);
				// An unchanged result means the word did not decode, so retry with =?= rewritten
				// as ?=.
				if(decodeText.equals(etext)) {
					decodeText = MimeUtility.decodeText(etext.replace("=?=", "?="));
				}
				source = source.replace(etext, decodeText);
			}
			
			return source;
		}catch(Exception ex) {
			return source;
		}
	}
}
