/*
 * Turns HTML bytes into plain text. It guesses the charset from the bytes with juniversalchardet,
 * decodes the bytes with that charset, parses the result with Jsoup and returns the page's text
 * without markup. Null input or any exception prints the exception to stderr and returns null.
 */
package com.dordenia.sysplat.common.tool.converter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.mozilla.universalchardet.UniversalDetector;

public class HtmlConverter extends Converter {

    public HtmlConverter() {
        super(InDataType.HTML);
    }

    @Override
    public String getPlainText(byte[] content) {
        String str = null;
        try {
            byte[] data = content;
            if (data == null) {
                return null;
            }
            InputStream in = new ByteArrayInputStream(data);
            if (in == null) {
                return null;
            }

            String encoding = detectEncoding(in);
            in.close();
            // A detected charset name that Java does not support throws here, and the catch below
            // turns that into null.
            str = new String(data, encoding);
            Document doc = Jsoup.parse(str);
            return doc.text(); //得到纯文本信息
        } catch (Exception ex) {
            System.err.println(ex.toString());
            return null;
        }
    }
    
    private String detectEncoding(InputStream in) throws IOException {
        String encoding = "UTF-8";
        byte[] buf = new byte[4096];
        UniversalDetector detector = new UniversalDetector(null);
        int nread;
        // Feeds the bytes in 4096-byte chunks until the stream ends or the detector reports it is
        // done.
        while ((nread = in.read(buf)) > 0 && !detector.isDone()) {
            detector.handleData(buf, 0, nread);
        }

        detector.dataEnd();
        encoding = detector.getDetectedCharset();
        // With no detected charset, decoding falls back to GB2312.
        if (encoding == null) {
            encoding = "GB2312";
        }

        detector.reset();
        return encoding;
    }
}
