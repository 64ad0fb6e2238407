/*
 * Holds the general settings state: date style, time format, province, city and two save flags. It
 * notifies ChangeListeners with a CustomChangeEvent whose type tells which part changed. Province
 * and city start from the current user, and saveUpdate writes them back. Date style and time
 * format start at SHORT and HOUR24. When style or format really changes, a BUTTON event goes out
 * through setDateTimeCanSave before the setter's own event, so a listener sees two events.
 */
package com.dordenia.app.setting.model;

import com.dordenia.app.setting.event.CustomChangeEvent;
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.user.service.UserManageService;

import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class GeneralPageModel {

    public static enum DateStyle {
        SHORT(0), LONG(1), LONGWEEK(2);

        private int code;

        private DateStyle(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns null for a code with no matching constant, for example 3.
         */
        public static DateStyle getDateStyleByCode(int code) {
            DateStyle ret = null;
            for (DateStyle c : DateStyle.values()) {
                if (c.getCode() == code) {
                    ret = c;
                    break;
                }
            }
            return ret;
        }
    }

    public static enum TimeFormat {
        HOUR24(0), HOUR12(1);

        private int code;

        private TimeFormat(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Same lookup as for date styles: 0 gives HOUR24, 1 gives HOUR12 and any other code gives
         * null.
         */
        public static TimeFormat getTimeFormatByCode(int code) {
            TimeFormat ret = null;
            for (TimeFormat c : TimeFormat.values()) {
                if (c.getCode() == code) {
                    ret = c;
                    break;
                }
            }
            return ret;
        }
    }

    private DateStyle dateStyle;
    private TimeFormat timeformat;

    // 时间地区是否可以保存
    private boolean dateTimeCanSave;
    private boolean locationCanSave;
    private String province;
    private String city;

    /**
     * Every fire hands all listeners this single shared event; setters replace it before firing so
     * that its type matches the change.
     */
    protected transient CustomChangeEvent changeEvent = new CustomChangeEvent(this);
    protected EventListenerList listenerList = new EventListenerList();

    public GeneralPageModel() {
        dateStyle = DateStyle.SHORT;
        timeformat = TimeFormat.HOUR24;
        dateTimeCanSave = false;
        locationCanSave = false;
        province = UserManageService.getInstance().getCurrentUser().getProvince();
        city = UserManageService.getInstance().getCurrentUser().getCity();
    }

    public void saveUpdate() {
        DordeniaUser userInfo = UserManageService.getInstance().getCurrentUser();
        userInfo.setProvince(province);
        userInfo.setCity(city);
        UserManageService.getInstance().updateUser(userInfo);
    }

    public DateStyle getDateStyle() {
        return dateStyle;
    }

    public void setDateStyle(DateStyle dateStyle) {
        DateStyle oldStyle = this.dateStyle;
        this.dateStyle = dateStyle;
        // The new value must be non-null, because equals is called on it; an unchanged value
        // returns without any event.
        if (this.dateStyle.equals(oldStyle)) {
            return;
        }
        // setDateTimeCanSave fires its own button event first, so the date-style event is built
        // after it.
        this.setDateTimeCanSave(true);
        changeEvent = null;
        changeEvent = new CustomChangeEvent(this);
        changeEvent.setType(CustomChangeEvent.ChangeEventType.DATESTYLE);
        fireStateChanged();
    }

    public boolean isDateTimeCanSave() {
        return dateTimeCanSave;
    }

    public void setDateTimeCanSave(boolean dateTimeCanSave) {
        // Fires a BUTTON event even when the value did not change.
        this.dateTimeCanSave = dateTimeCanSave;
        changeEvent = null;
        changeEvent = new CustomChangeEvent(this);
        changeEvent.setType(CustomChangeEvent.ChangeEventType.BUTTON);
        fireStateChanged();
    }

    public boolean isLocationCanSave() {
        return locationCanSave;
    }

    public void setLocationCanSave(boolean locationCanSave) {
        this.locationCanSave = locationCanSave;
        changeEvent = null;
        changeEvent = new CustomChangeEvent(this);
        changeEvent.setType(CustomChangeEvent.ChangeEventType.BUTTON);
        fireStateChanged();
    }

    public TimeFormat getTimeformat() {
        return timeformat;
    }

    public void setTimeformat(TimeFormat timeformat) {
        TimeFormat oldTF = this.timeformat;
        this.timeformat = timeformat;
        if (this.timeformat.equals(oldTF)) {
            return;
        }
        this.setDateTimeCanSave(true);
        changeEvent = null;
        changeEvent = new CustomChangeEvent(this);
        changeEvent.setType(CustomChangeEvent.ChangeEventType.HOURS);
        fireStateChanged();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        String oldCity = this.city;
        this.city = city;
        // With the event cleared, fireStateChanged builds a fresh CustomChangeEvent with no type
        // assigned here; the location save flag is left as it is.
        changeEvent = null;
        fireStateChanged();
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        String oldProvince = this.province;
        this.province = province;
        // A null province returns early with no event and leaves locationCanSave untouched.
        if (this.province == null) {
            return;
        }
        // Re-selecting the current province clears locationCanSave directly, without firing, so no
        // listener is told of that change.
        if (this.province.equals(oldProvince)) {
            this.locationCanSave = false;
            return;
        }
        // The flag is set directly rather than through setLocationCanSave, so only the LINKUPDATE
        // event fires, not a BUTTON one.
        this.locationCanSave = true;
        changeEvent = null;
        changeEvent = new CustomChangeEvent(this);
        changeEvent.setType(CustomChangeEvent.ChangeEventType.LINKUPDATE);
        fireStateChanged();
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    @SuppressWarnings("unchecked")
    public ChangeListener[] getChangeListeners() {
        return (ChangeListener[]) (ChangeListener[]) listenerList.getListeners(ChangeListener.class);
    }

    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();

        // EventListenerList stores class and listener pairs in one flat array, so the loop steps
        // by two from the end and notifies the most recently added listener first; with two
        // listeners the array has length 4 and i takes the values 2, then 0.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                // A new event is built only when a listener is present and the field is null, as
                // happens after setCity.
                if (changeEvent == null) {
                    changeEvent = new CustomChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

}
