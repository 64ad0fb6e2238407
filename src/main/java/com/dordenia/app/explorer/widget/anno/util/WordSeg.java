/*
 * A lazily created single instance whose procParagraph hands text to segment, which returns an
 * empty string for any input, so every call yields "".
 */
package com.dordenia.app.explorer.widget.anno.util;

@Deprecated
public class WordSeg {

    private static WordSeg inst = null;

    /**
     * Protected, so outside the package and subclasses instances come only through getInstance.
     */
    protected WordSeg() {
    }

    /**
     * Created lazily; synchronized so concurrent first calls share one instance.
     */
    public synchronized static WordSeg getInstance() {
        if (inst == null) {
            inst = new WordSeg();
        }
        return inst;
    }

    public String procParagraph(String sParagraph, boolean usingpos) {
        return segment(sParagraph, usingpos);
    }

    private String segment(String sInput, Boolean usingpos) {
        return "";
    }

}
