/*
 * Maps file type keys to the Convertor subclass that turns bytes of that type into text; the base
 * getTextData always returns null.
 */
package com.dordenia.platform.util.convertor;

import java.util.HashMap;

public  class Convertor {
    private static final HashMap<String,Class> TEXTCONVERTOR;
    static {
        TEXTCONVERTOR = new HashMap<String, Class>();
        TEXTCONVERTOR.put("txt",TxtConvertor.class);
        TEXTCONVERTOR.put("log",TxtConvertor.class);
        TEXTCONVERTOR.put("html", HtmlConvertor.class);
        TEXTCONVERTOR.put("htmlx",HtmlxConvertor.class);
    }
    /**
     * Matching is exact and case-sensitive, so "TXT", null or an unlisted type gives null.
     */
    public static  Class getConvertor(String type){
        return TEXTCONVERTOR.get(type);
    }

    public    String getTextData(byte[] content){
        return null;
    }
}
