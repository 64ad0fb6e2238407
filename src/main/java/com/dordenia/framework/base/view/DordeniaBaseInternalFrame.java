/*
 * A JInternalFrame that also records a frameClass string. A chain of constructors fills in omitted
 * arguments and passes them to the six-argument one. That constructor gives the title and the
 * resizable, closable, maximizable and iconifiable flags to JInternalFrame and stores the frame
 * class.
 */
package com.dordenia.framework.base.view;

import javax.swing.JInternalFrame;

/**
 * Base 类继承自JInternalFrame
 */
public class DordeniaBaseInternalFrame extends JInternalFrame {

	private String frameClass;

    /**
     * Passes an empty frameClass, so the frame gets the fallback name.
     */
    public DordeniaBaseInternalFrame() {
        this("","",false,false,false,false);
    }

    /**
     * For example, new DordeniaBaseInternalFrame("Orders") passes "" as frameClass, so
     * getFrameClass returns "DordeniaBaseInternalFrame".
     */
    public DordeniaBaseInternalFrame(String title) {
        this(title,"",false,false,false,false);
    }

    public DordeniaBaseInternalFrame(String title, String frameClass) {
        this(title,frameClass,false,false,false,false);
    }

    public DordeniaBaseInternalFrame(String title, String frameClass, boolean resizable) {
        this(title,frameClass,resizable,false,false,false);
    }
    public DordeniaBaseInternalFrame(String title, String frameClass, boolean resizable, boolean closable){
        this(title,frameClass,resizable,closable,false,false);
    }

    public DordeniaBaseInternalFrame(String title, String frameClass, boolean resizable, boolean closable, boolean maximizable){
        this(title,frameClass,resizable,closable,maximizable,false);
    }

    /**
     * A null or empty frameClass falls back to "DordeniaBaseInternalFrame". Flags not passed by the
     * shorter constructors default to false.
     */
    public DordeniaBaseInternalFrame(String title, String frameClass, boolean resizable, boolean closable, boolean maximizable,boolean iconifiable) {
        super(title,resizable,closable,maximizable,iconifiable);
        if(frameClass == null || frameClass.isEmpty()){
            frameClass = "DordeniaBaseInternalFrame";
        }
        this.frameClass = frameClass;
    }



    public String getFrameClass() {
        return frameClass;
    }

    /**
     * Unlike the constructor, the setter applies no fallback: a null or empty value is stored as
     * given.
     */
    public void setFrameClass(String frameClass) {
        this.frameClass = frameClass;
    }
}
