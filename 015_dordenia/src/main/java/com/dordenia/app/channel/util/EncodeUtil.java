/*
 * Recovers text decoded with the wrong charset, then decodes MIME encoded-words in it:
 * getRightEncode re-decodes the bytes with the detector's guessed charset and hands the result to
 * fullEncode.
 */
package com.dordenia.app.channel.util;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeUtility;

import org.mozilla.universalchardet.UniversalDetector;

public class EncodeUtil {
    public static String getRightEncode(String source) {
        if (source == null || source.isEmpty()) {
            return source;
        }

        try {
            // Re-read the raw bytes with the charset the detector guesses
            UniversalDetector detector = new UniversalDetector(null);
            // ISO-8859-1 maps chars 0 to 255 to bytes of the same value, which restores the bytes
            // of mis-decoded text.
            byte[] bytes = source.getBytes("ISO-8859-1");
            detector.handleData(bytes, 0, bytes.length);
            detector.dataEnd();

            if (detector.getDetectedCharset() != null) {
                // An unsupported charset name throws before source is reassigned, so the fallback
                // gets the original text.
                source = new String(bytes, detector.getDetectedCharset());
                return fullEncode(source);
            }
        } catch (UnsupportedEncodingException ignored) {
        }

        return fullEncode(source);
    }

    private static String fullEncode(String source) {
        try {
            if (source == null || "".equals(source)) {
                return source;
            }

            source = MimeUtility.decodeText(source);

            // Decode encoded-words that survived the first pass
            Pattern pattern = Pattern.compile("=\\?((?!=\\?).)*\\?=|=\\?.*\\?=");
            // The matcher scans the string as it was before the loop, so replacements do not shift
            // its positions.
            for (Matcher m = pattern.matcher(source); m.find(); ) {
                String etext = m.group();
                String decodeText = MimeUtility.decodeText(etext);

                // Retry with a malformed "=?=" terminator repaired
                if (decodeText.equals(etext)) {
                    decodeText = MimeUtility.decodeText(etext.replace("=?=", "?="));
                }

                source = source.replace(etext, decodeText);
            }

            return source;
        } catch (Exception ex) {
            // Returns whatever was decoded before the failure.
            return source;
        }
    }
}
