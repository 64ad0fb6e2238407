/*
 * A generic EventObject that can carry an Integer operation type; the MAIN_WINDOW_* and
 * KID_WINDOW_* constants name the click and close types a sender can pass.
 */
package com.dordenia.framework.base.event;

import java.util.EventObject;

public class DordeniaBaseObjectEvent extends EventObject{
	private static final long serialVersionUID = -84707719472958898L;
	/**
	 * Built with new Integer, so each constant is a distinct object; compare operate types with
	 * equals rather than ==.
	 */
	public final static  Integer MAIN_WINDOW_CLICK=new Integer(0);
    public final static  Integer MAIN_WINDOW_CLOSE=new Integer(1);
    public final static  Integer KID_WINDOW_CLICK=new Integer(2);
    public final static  Integer KID_WINDOW_CLOSE=new Integer(3);
    public  static final int CLICKED=0;

    private Integer operateType;

    /**
     * Leaves operateType null, so getOperateType returns null for events built this way.
     */
    public DordeniaBaseObjectEvent(Object source) {
        super(source);
    }
    public DordeniaBaseObjectEvent(Object source,Integer operateType) {
        super(source);
        this.operateType=operateType;
    }
    public Integer getOperateType(){
        return this.operateType;
    }
}
