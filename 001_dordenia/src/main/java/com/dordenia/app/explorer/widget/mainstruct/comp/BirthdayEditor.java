/*
 * Wraps a date-only picker as a form editor that takes a `Date`, a date string or null and keeps
 * it in the picker as "yyyy-MM-dd HH:mm:ss" text. `getValue` parses that text back into a `Date`.
 * The editor registers itself for its own selection and clear events, so a user pick or clear sets
 * the dirty flag. `setValue` leaves the flag alone, and only `clearDirty` resets it.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BirthdayEditor extends ODatetimeEditor implements CommonEditor, BlockSelectionListener, InputClearListener {
    
    /**
     * Set to true only by user selection or clear events, so callers use `clearDirty` after
     * loading a value to start clean.
     */
    private boolean dirty = false;

    /**
     * Constructor.
     */
    public BirthdayEditor() {
        super(ODatetimePickerModel.DateTimePickerStyle.DATE, null, null, new Date());
        this.setEditorCanDelete(true);
        // Self-registration routes user picks to `blockSelectChange` and clears to `inputCleared`,
        // and both mark the editor dirty.
        this.addDateTimeSelectListener(this);
        this.addInputClearListener(this);
    }
    
    public void setValue(Object data) {
        // `JSONObject.NULL` is treated like Java null, so either one empties the picker.
        if (data == null || data == JSONObject.NULL) {
            this.setDate(null);
        } else {
            String dateToString = "";
            if (data instanceof Date) {
                // Converts a `Date` to the same pattern `getValue` parses, keeping the round trip
                // consistent.
                dateToString = dateToString((Date) data);
            } else {
                dateToString = data.toString();
            }
            // A zero-filled date such as "0000-00-00 00:00:00" empties the picker instead of being
            // set.
            if (this.dateIsEmpty(dateToString)) {
                this.setDate(null);
            } else {
                this.setDate(dateToString);
            }
        }
    }
    
	/**
	 * 判断日期是否为空
	 */
	@Override
	public boolean dateIsEmpty(String dateString){
	    // Any string beginning with two zeros counts as empty, while "1990-05-01 00:00:00" returns
	    // false; `dateString` must be non-null, and `setValue` guarantees this.
	    if (dateString.startsWith("00") || dateString.startsWith("000")){
	        return true;
	    }
	    return false;
	}

    @Override
    public Object getValue() {
		// Returns null and logs the stack when the picker text does not match the full pattern;
		// for example "1990-05-01" without a time fails to parse.
		return stringToDate(this.getDate());
    }

    
    private Date stringToDate(String dateString) {
    	
    	// A new formatter is created per call because `SimpleDateFormat` is not thread-safe.
    	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	try {
			return dateFormat.parse(dateString);
		} catch (ParseException ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			return null;
		}
   	    
    }
    /**
     * Uses the default time zone, so 1 May 1990 at midnight local time becomes "1990-05-01
     * 00:00:00".
     */
    public static String dateToString(Date dt) {
		// creating format object
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// invoking format() method of DateFormat class
				
		return format.format(dt);
		
		
	}
	
    /**
     * The data has been modified.
     */
    public boolean isDirty() {
        return dirty;
    }
    

	public void blockSelectChange(BlockSelectionEvent bse) {
		dirty = true;
	}

	  /**
     * {@inheritDoc}
     */
    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // The listener is cast to `BlockSelectionListener`, so other types throw
        // `ClassCastException`; duplicates are skipped, and `eventType` must name a method of that
        // interface.
        if (!this.getBlockSelectionListenerList().contains((BlockSelectionListener) listener)) {
            if (ReflectUtil.containsMethod(BlockSelectionListener.class, eventType)) {
                this.addDateTimeSelectListener((BlockSelectionListener) listener);
            }
        }
    }
    
	/**
	 * clearDirty.
	 */
	public void clearDirty() {
	    dirty = false;
	}

	@Override
	public void inputCleared(InputClearEvent ice) {
		// Clearing the field counts as a user edit.
		dirty = true;
	}
    
}
