/*
 * Maps paragraph class selectors to inline CSS declarations, such as "p.ql-indent-2" to
 * "text-indent:20px;". It also visits every element of a document's tree, starting at its default
 * root. getMobileStyle is a plain map lookup. convertMobileStyle hands the root to
 * convertElementStyle, which recurses depth-first.
 */
package com.dordenia.tool.html.util;

import com.dordenia.tool.html.text.html.HTMLDocument;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

public class MobileStyleUtil {

    public static Map<String,String> mobileStyleMap;

    static {
        if (mobileStyleMap == null) {
            mobileStyleMap = new HashMap<String,String>();
            mobileStyleMap.put("p.ql-align-left","text-align:left;");
            mobileStyleMap.put("p.ql-align-center","text-align:center;");
            mobileStyleMap.put("p.ql-align-right","text-align:right;");
            mobileStyleMap.put("p.ql-align-justify","text-align:justify;");
            mobileStyleMap.put("p.ql-indent-1","text-indent:10px;");
            mobileStyleMap.put("p.ql-indent-2","text-indent:20px;");
            mobileStyleMap.put("p.ql-indent-3","text-indent:30px;");
            mobileStyleMap.put("p.ql-indent-4","text-indent:40px;");
            mobileStyleMap.put("p.ql-indent-5","text-indent:50px;");
        }
    }

    /**
     * The key must match exactly, including the "p." prefix. "ql-indent-2", an unknown key or null
     * all give null.
     */
    public static String getMobileStyle(String classValue) {
        if (classValue != null) {
            return mobileStyleMap.get(classValue);
        }
        return null;
    }

    public static void convertMobileStyle(HTMLDocument hdoc) {
        Element root = hdoc.getDefaultRootElement();
        convertElementStyle(root);
    }

    private static void convertElementStyle(Element element) {
        AttributeSet attrSet = element.getAttributes();
        Enumeration attributeNames = attrSet.getAttributeNames();
        while (attributeNames.hasMoreElements())
        {
            attributeNames.nextElement();
            if(!element.getName().equals("p")){
                continue;
            }

            if(element.getName().equals("div")){

            }
        }
        // Recursing into each child visits every element under the root exactly once.
        for (int i=0;i<element.getElementCount();i++){
            Element sub = element.getElement(i);
            convertElementStyle(sub);
        }
    }


    private  static void convertAttribute(AttributeSet attrSet){

    }

}
