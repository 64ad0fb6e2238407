/*
 * Holds the general settings page state: date style, 12/24-hour format, province and city, plus
 * two flags telling the page whether date/time or location edits can be saved. Province and city
 * are read from the current user at construction and written back only by saveUpdate. Most setters
 * replace the shared changeEvent with a typed CustomChangeEvent and call fireStateChanged, so a
 * listener reads getType() to learn what changed. A real change of date style or hours first calls
 * setDateTimeCanSave, so a BUTTON event always precedes the specific one.
 */
package com.dordenia.app.setting.model;

import com.dordenia.app.setting.event.CustomChangeEvent;
import com.dordenia.app.setting.event.CustomChangeEvent.ChangeEventType;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;

import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class GeneralPageModel{
    
	
    // 时间格式
    public enum DateStyle{
    	/**
    	 * The codes are the numeric form used by getDateStyleByCode; for example, 1 maps to LONG.
    	 */
    	SHORT(0),LONG(1),LONGWEEK(2);
    	private int code;
    	private DateStyle(int code) {
			this.code = code;
		}
    	public int getCode(){
    		return code;
    	}
    	/**
    	 * Linear scan over values(). An unknown code such as 5 returns null, so callers must check
    	 * the result before use.
    	 */
    	public static DateStyle getDateStyleByCode(int code){
    		DateStyle ret = null;
    		for (DateStyle c : DateStyle.values()){
    			if (c.getCode() == code){
    				ret = c;
    				break;
    			}
    		}
    		return ret;
    	}
    }
    
    // 24h制或12h制
    public enum TimeFormat{
        HOUR24(0),HOUR12(1);
        
        private int code;
        private TimeFormat(int code) {
			this.code = code;
		}
    	public int getCode(){
    		return code;
    	}
    	/**
    	 * Returns null for any code other than 0 or 1.
    	 */
    	public static TimeFormat getTimeFormatByCode(int code){
    		TimeFormat ret = null;
    		for (TimeFormat c : TimeFormat.values()){
    			if (c.getCode() == code){
    				ret = c;
    				break;
    			}
    		}
    		return ret;
    	}
    }
    
    private DateStyle dateStyle;
    private TimeFormat timeformat;
    /**
     * Set true by setDateStyle and setTimeformat when the value actually changes; within this
     * class only the constructor sets it false.
     */
    private boolean dateTimeCanSave;    
    /**
     * Set directly by setProvince, which bypasses setLocationCanSave and so fires no BUTTON event.
     */
    private boolean locationCanSave;//地区是否更新过，可保存

    private String province; // 所在省份
    private String city; // 所在城市

    
    public GeneralPageModel(){
    	dateStyle = DateStyle.SHORT; 
    	timeformat = TimeFormat.HOUR24; 
    	dateTimeCanSave = false;
    	locationCanSave = false;
    	// Requires a current user. Both values are snapshotted here and are not reread until a new
    	// model is built.
    	province = PipsUserManageService.getInstance().getCurrentUser().getProvince();
    	city =PipsUserManageService.getInstance().getCurrentUser().getCity();
    }
    
    public void saveUpdate(){
		// Copies the model's province and city onto the current user and passes it to updateUser;
		// the can-save flags are left as they are.
		PipsUser userInfo = PipsUserManageService.getInstance().getCurrentUser();
		userInfo.setProvince(province);
		userInfo.setCity(city);
		PipsUserManageService.getInstance().updateUser(userInfo);
	}


	public DateStyle getDateStyle() {
        return dateStyle;
    }

    public void setDateStyle(DateStyle dateStyle) {
        DateStyle oldStyle = this.dateStyle;//记录修改前时间格式
        this.dateStyle = dateStyle;//时间格式修改后
        // The argument must be non-null because equals is called on it. For example, SHORT to LONG
        // fires BUTTON then DATESTYLE, while LONG to LONG fires nothing.
        if(this.dateStyle.equals(oldStyle)) return;//时间格式未变化，不通知
        this.setDateTimeCanSave(true);
        changeEvent = null;
        // Replacing the shared event instead of retyping it leaves the BUTTON event fired just
        // before with its own type.
        changeEvent = new CustomChangeEvent(this);
        changeEvent.setType(ChangeEventType.DATESTYLE);
        fireStateChanged();
    }

	public boolean isDateTimeCanSave() {
		return dateTimeCanSave;
	}

	public void setDateTimeCanSave(boolean dateTimeCanSave) {
		// Fires a BUTTON event on every call, even when the flag value is unchanged.
		this.dateTimeCanSave = dateTimeCanSave;
        changeEvent = null;
        changeEvent = new CustomChangeEvent(this);
        changeEvent.setType(ChangeEventType.BUTTON);
        fireStateChanged();
	}

	public boolean isLocationCanSave() {
		return locationCanSave;
	}

	public void setLocationCanSave(boolean locationCanSave) {
		// Like setDateTimeCanSave, this always fires BUTTON regardless of the old value.
		this.locationCanSave = locationCanSave;

        changeEvent = null;
        changeEvent = new CustomChangeEvent(this);
        changeEvent.setType(ChangeEventType.BUTTON);
        fireStateChanged();
	}

	public TimeFormat getTimeformat() {
        return timeformat;
    }

    public void setTimeformat(TimeFormat timeformat) {
    	TimeFormat oldTF = this.timeformat;//记录修改前时间格式
        this.timeformat = timeformat;
        // The argument must be non-null. An unchanged value returns silently; HOUR24 to HOUR12
        // fires BUTTON then HOURS.
        if(this.timeformat.equals(oldTF)) return;
        this.setDateTimeCanSave(true);
        changeEvent = null;
        changeEvent = new CustomChangeEvent(this);
        changeEvent.setType(ChangeEventType.HOURS);
        fireStateChanged();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        String oldCity = this.city; 
        this.city = city;

        // With changeEvent null, fireStateChanged builds a fresh event typed NORMAL; if no
        // listeners are registered the field stays null until the next setter. City changes never
        // touch locationCanSave.
        changeEvent = null;
        fireStateChanged();
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        String oldProvince = this.province; 
        this.province = province;
        // A null province is stored, but the method returns before any flag change or event.
        if (null == this.province) {
        	return;
        }
        // 地区没变化
        if (this.province.equals(oldProvince)) {
        	// Re-setting the current value, such as B right after an A-to-B change, clears the
        	// flag that change had set.
        	locationCanSave = false;
        	return;
        }
        locationCanSave = true;//地区数据发生了变化，应可保存
        changeEvent = null;
        changeEvent = new CustomChangeEvent(this);
        // LINKUPDATE announces the province change, and no BUTTON event accompanies it even though
        // locationCanSave just became true.
        changeEvent.setType(ChangeEventType.LINKUPDATE);
        fireStateChanged();
    }
    
    /** The change event. */
	protected transient CustomChangeEvent changeEvent = new CustomChangeEvent(this);

	/** The listener list. */
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * Removes a <code>ChangeListener</code> from this model.
	 *
	 * @param l
	 *            the <code>ChangeListener</code> to remove
	 * @see #fireStateChanged
	 */
	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**
	 * Adds a <code>ChangeListener</code> to the model.
	 *
	 * @param l
	 *            the <code>ChangeListener</code> to add
	 * @see #fireStateChanged
	 * @see #removeChangeListener
	 */
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	/**
	 * Returns an array of all the <code>ChangeListener</code>s added to this
	 * model with addChangeListener().
	 *
	 * @return all of the <code>ChangeListener</code>s added
	 * @see #addChangeListener
	 * @see #removeChangeListener
	 */
	public ChangeListener[] getChangeListeners() {
		return listenerList.getListeners(ChangeListener.class);

	}

	/**
	 * Run each <code>ChangeListener</code>'s <code>stateChanged</code> method.
	 *
	 * @see #addChangeListener
	 */
	protected void fireStateChanged() {
		// The Swing list is a flat array of alternating class and listener entries.
		Object[] listeners = listenerList.getListenerList();
		// Walking pairs from the end notifies the most recently added listener first; with three
		// listeners the array has six entries and i visits 4, 2, 0.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				// Rebuilds an untyped (NORMAL) event if a setter cleared the field. All listeners
				// in one pass receive the same instance.
				if (changeEvent == null) {
					changeEvent = new CustomChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

}
