/*
 * Turns RTF bytes into text with Swing's RTFEditorKit, then decodes that text again in a chosen
 * charset. Null input or any failure gives null, and failures are logged.
 */
package com.dordenia.platform.util.convertor;

import com.dordenia.platform.util.log.OriLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class RtfConvertor extends Convertor{

    public String getTextData(byte[] content){
        try {
             if(content == null)
                 return null;
             InputStream in = new ByteArrayInputStream(content);

             String result = null;
             DefaultStyledDocument styledDoc = new DefaultStyledDocument();
             new RTFEditorKit().read(in, styledDoc, 0);
            // Only the first 256 bytes are searched; for shorter content the rest of the buffer
            // stays zero.
            byte[] header = new byte[256];
            System.arraycopy(content,0,header,0,Math.min(content.length, 256));
            String headerText = new String(header);
            header = null;
            String encoding = Charset.defaultCharset().toString().toLowerCase();
            if(headerText.indexOf("ansicpg936") > 0)
                encoding = "gb2312";
             // ISO-8859-1 maps chars U+0000 to U+00FF one-to-one onto bytes; those bytes are
             // decoded as gb2312 when ansicpg936 appears after position 0, else in the platform
             // default charset.
             result = new String(styledDoc.getText(0, styledDoc.getLength()).getBytes("ISO8859_1"), encoding);
            in.close();
            return result;
        }catch (Exception ex){
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            return null;
        }
    }
}
