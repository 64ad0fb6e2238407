/*
 * Fits a CycleDatetime picker to the CommonEditor contract: values arrive as a Date or text and
 * leave as a Date, converted through the pattern yyyy-MM-dd HH:mm:ss. The editor listens to its
 * own selection and clear events to mark itself dirty until clearDirty is called.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.basic.CycleDatetime;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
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

public class CycleDatetimeEditor extends CycleDatetime implements CommonEditor, BlockSelectionListener, InputClearListener {

	/**
	 * Set only by the picker's own selection and clear events, never by setValue, so loading a
	 * value does not count as an edit.
	 */
	protected boolean dirty = false;
	
	public CycleDatetimeEditor() {
		super();
		addDateTimeSelectListener(this);
		addInputClearListener(this);
	}

	public CycleDatetimeEditor(ODatetimePickerModel.DateTimePickerStyle style,
                               Date date, Date startDate, Date endDate) {
		super(style, date, startDate, endDate);
		addDateTimeSelectListener(this);
		addInputClearListener(this);
	}

	@Override
	public void setValue(Object data) {
		// null and JSONObject.NULL clear the picker; a Date is formatted with the fixed pattern,
		// and any other object is passed on as its toString text.
		if (data == null || data == JSONObject.NULL) {
			setDate(null);
		} else {
			String dateToString = "";
			if (data instanceof Date) {
				dateToString = dateToString((Date) data);
			} else {
				dateToString = data.toString();
			}
			// Text that dateIsEmpty accepts clears the picker instead of being set as a date.
			if (dateIsEmpty(dateToString)) {
				setDate(null);
			} else {
				setDate(dateToString);
			}
		}
	}

	@Override
	public Object getValue() {
		// Returns null for an empty picker; otherwise the text is parsed with the fixed pattern,
		// and a parse failure is logged and also yields null.
		if (getDate() == null || dateIsEmpty(getDate())) {
			return null;
		}
		return stringToDate(getDate());
	}

	private Date stringToDate(String dateString) {
		// A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
		// not thread-safe.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return dateFormat.parse(dateString);
		} catch (ParseException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
		return null;
	}

	public static String dateToString(Date dt) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(dt);
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void blockSelectChange(BlockSelectionEvent bse) {
		this.dirty = true;
	}
	
	/**
	 * 增加布局模板监听器
	 */
	public void addLayoutTplListener(Object listener, String eventType) {
		// Same rule as the other editors: added only when it implements the interface, is not yet
		// listed and ReflectUtil.containsMethod accepts eventType.
		if ((listener instanceof BlockSelectionListener)
				&& !getBlockSelectionListenerList().contains((BlockSelectionListener)listener) 
				&& ReflectUtil.containsMethod(BlockSelectionListener.class, eventType)) {
			addDateTimeSelectListener((BlockSelectionListener)listener);
		}
		if((listener instanceof InputClearListener)
				&& !getInputClearListenerList().contains((InputClearListener)listener)
				&&ReflectUtil.containsMethod(InputClearListener.class, eventType)){
			addInputClearListener((InputClearListener)listener);
		}
	}

	@Override
	public void clearDirty() {
		this.dirty = false;
	}

	@Override
	public void inputCleared(InputClearEvent ice) {
		this.dirty = true;
	}
}
