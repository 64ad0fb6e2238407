/*
 * Decodes text bytes with the charset Utils.get_charset picks for them and logs that name at debug
 * level. Null input, or a charset name Java doesn't support, gives null.
 */
package com.dordenia.platform.util.convertor;

import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.io.UnsupportedEncodingException;

public class TxtConvertor extends Convertor {


    public String getTextData(byte[] content){
        try {
            if(content == null)
                return null;
            String encoding = Utils.get_charset(content);
            OriLog.getLogger(TxtConvertor.class).debug("====>encoding = "+ encoding);
            return new String(content,encoding);
        } catch (UnsupportedEncodingException ex) {
            OriLog.getLogger(TxtConvertor.class).error(OriLog.logStack(ex));
            return null;
        }
    }
}
