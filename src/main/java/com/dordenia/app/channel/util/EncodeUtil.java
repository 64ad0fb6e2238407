/*
 * Decodes MIME encoded words in header text, then rescans for any that remain and decodes each one
 * separately. Null or empty input is returned as is. On any exception, the text decoded so far is
 * returned.
 */
package com.dordenia.app.channel.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeUtility;

public class EncodeUtil {

    public static String fullEncode(String source) {
        try {
            if(source == null || "".equals(source)) {
                return source;
            }
            
            source = MimeUtility.decodeText(source);
            // encoded words ("=?charset?enc?text?=") left undecoded after the first pass
            Pattern pattern = Pattern.compile("=\\?((?!=\\?).)*\\?=|=\\?.*\\?=");
            Matcher m = pattern.matcher(source);
            while(m.find()) {
                String etext = m.group();
                String decodeText =  MimeUtility.decodeText(etext);
                // When a word decodes to itself, "=?=" is changed to "?=" before one more attempt.
                if(decodeText.equals(etext)) {
                    decodeText =  MimeUtility.decodeText(etext.replace("=?=", "?="));
                }
                // Every occurrence of that exact text is replaced, not just the match found.
                source = source.replace(etext, decodeText);
            }
            return source;
        } catch (Exception e) {
            return source;
        }
        
    }
}
