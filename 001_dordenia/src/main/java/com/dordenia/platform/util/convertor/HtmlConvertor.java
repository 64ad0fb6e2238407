package com.dordenia.platform.util.convertor;

import com.dordenia.platform.util.Html2TextUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

public class HtmlConvertor extends Convertor{


    public String getTextData(byte[] content){
        try {
            if(content == null)
                return null;
            String encoding = Utils.get_charset(content);
            String str = new String(content,encoding);
            String lowerStr = str.toLowerCase();
            // Bytes are decoded again only if a charset name appears after position 0. The name
            // runs from the end of "charset" to the next double quote, with "=" and spaces
            // removed. For example, content="text/html; charset=gbk" gives "gbk". Any failure is
            // logged and gives null.
            int idx = lowerStr.indexOf("charset");
            if(idx > 0){
                int end = lowerStr.indexOf("\"",idx+1);
                String htmlEncoding = lowerStr.substring(idx+7,end).replace("=","").trim();
                if(!htmlEncoding.equals(encoding)){
                    str = new String(content,htmlEncoding);
                }
            }
            return Html2TextUtils.html2text(str);
        }catch (Exception ex){
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            return null;
        }
    }

}
