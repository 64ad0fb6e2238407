/*
 * Date-time editor that converts between java.util.Date and the "yyyy-MM-dd HH:mm:ss" text held by
 * the underlying date editor. setValue accepts a Date, any other object through its toString, or
 * null or JSON null to clear the editor; getValue parses the editor's text back into a Date. Dirty
 * is set by selection events from the date picker and cleared only by clearDirty.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.platform.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SimpleDateTimeEditor extends ODatetimeEditor implements CommonEditor, BlockSelectionListener {

    private boolean dirty = false;
    
    public SimpleDateTimeEditor(){
        addDateTimeSelectListener(this);
    }

    /**
     * 设置值
     */
    public void setValue(Object data) {
        if (data == null || data == JSONObject.NULL) {
            super.setDate(null);
            return;
        }
        String dateToString = "";
        if(data instanceof Date){
            dateToString = dateToString(((Date)data));
        }else
            dateToString = data.toString();
        // Text that dateIsEmpty judges empty clears the editor instead of being passed on as a
        // date string.
        if(dateIsEmpty(dateToString))
            super.setDate(null);
        else
            super.setDate(dateToString);
    }

    /**
     * 返回结果
     */
    public Object getValue() {
        return stringToDate(this.getDate());
    }

    private Date stringToDate(String dateString){
        // A new SimpleDateFormat per call, since the class is not thread-safe; text in any other
        // form fails to parse, is logged at SEVERE and yields null.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException ex) {
            Logger.getLogger(SimpleDateTimeEditor.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    /**
     * Uses the same pattern as stringToDate, so values round-trip to the second and milliseconds
     * are dropped.
     */
    public static String dateToString(Date dt){
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(dt);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void blockSelectChange(BlockSelectionEvent bse) {
        dirty = true;
    }

    public void addLayoutTplListener(Object listener, String eventType) {
    }

    public void clearDirty() {
        dirty = false;
    }
}
