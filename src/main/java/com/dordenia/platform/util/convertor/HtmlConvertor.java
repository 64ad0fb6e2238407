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
            // starts after "charset" and any "=", spaces and opening double quote, and runs to the
            // next double quote, if any. For example, content="text/html; charset=gbk" gives "gbk". Any failure is
            // logged and gives null.
            int idx = lowerStr.indexOf("charset");
            if(idx > 0){
                int start = idx+7;
                while(start < lowerStr.length() && (lowerStr.charAt(start) == '=' || Character.isWhitespace(lowerStr.charAt(start))))
                    start++;
                if(start < lowerStr.length() && lowerStr.charAt(start) == '"')
                    start++;
                int end = lowerStr.indexOf("\"",start);
                String htmlEncoding = end > start ? lowerStr.substring(start,end).replace("=","").trim() : "";
                if(!htmlEncoding.isEmpty() && !htmlEncoding.equals(encoding)){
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
