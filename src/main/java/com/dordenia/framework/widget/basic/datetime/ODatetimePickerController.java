/*
 * Turns mouse input and list-selection changes on a date-time picker into changes of the model's
 * date. Mouse events use `guessDateChooseActionType` to hit-test the pointer against the two
 * change blocks and then the day blocks. Depending on the operation, it also updates their hover
 * or pressed flags. Clicks then either pick a day or move the date one month back or forward.
 * `stateChanged` gets events from the year list, the month list and the time picker, copies the
 * chosen field into the model's date, and closes the other open lists. The model and component
 * must both be set before any event arrives, because every handler dereferences them without a
 * null check.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.widget.basic.ODatetimePicker;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ODatetimePickerController implements MouseListener,MouseMotionListener,ChangeListener {
	/**
	 * Can be null after the no-argument constructor until `setModel` is called.
	 */
	private ODatetimePickerModel model;
    private ODatetimePicker comp;

	/**
	 * `guessDateChooseActionType` produces MINUSYEAR, PLUSYEAR, CHANGEDAY, SELECT_ENABLE and
	 * COMPLETED_SELECT. NONE comes only from the empty `ActionBean` constructor.
	 */
	public enum ActionType {
    	MINUSYEAR,
    	PLUSYEAR,
    	CHANGEDAY,
    	HIDEPOPUP,
        NONE,
        COMPLETED_SELECT,
        SELECT_ENABLE,
    }
    
    /**
     * Chooses which block flag a hit test updates. HOVER sets hover and PRESS sets pressed, while
     * PROBE, CLICK and DBCLICK change no flags.
     */
    public enum MouseOperType {
        HOVER,
        PRESS,
        CLICK,
        PROBE,
        DBCLICK
    }

	public ODatetimePickerController() {
		this(null);
	}

    public ODatetimePickerController(ODatetimePickerModel model) {
        this.model = model;
    }
    
    public void setComponent(ODatetimePicker comp){      
        this.comp = comp;        
    }

	public void setModel(ODatetimePickerModel model) {
		this.model = model;
	}
	
	/**
	 * Closes the dropdown lists of every sub-editor except the one passed in. Absent sub-editors
	 * are skipped.
	 */
	private void hideOtherList(Object itemEditor) {
		if(comp.getYearComp() != null && !comp.getYearComp().equals(itemEditor)) {
			comp.getYearComp().setShowList(false);	
		}
		if(comp.getMonthComp() != null && !comp.getMonthComp().equals(itemEditor)) {
			comp.getMonthComp().setShowList(false);	
		}
		if(comp.getTimePicker() != null && !comp.getTimePicker().equals(itemEditor)) {
			comp.getTimePicker().showHourList(false);
			comp.getTimePicker().showMinuteList(false);
		}
	}
    
	@Override
	public void stateChanged(ChangeEvent e) {
		// The source is compared with each editor's model, or its type is checked, to tell which
		// sub-editor fired the event.
		Object itemEditorModel = e.getSource();		
		if (comp.getYearComp() != null
				&& itemEditorModel.equals(comp.getYearComp().getModel())) {
			hideOtherList(comp.getYearComp());
		    Calendar cal = Calendar.getInstance();
		    cal.setTime(model.getDate());
			DateTimeItemListCell selectItem = (DateTimeItemListCell) comp.getYearComp().getList().getSelectedValue();
		    cal.set(Calendar.YEAR, selectItem.getNumber());
		    // `resetDate` runs only when the year actually changes, so selecting the current year
		    // again does nothing.
		    if(!cal.getTime().equals(model.getDate())) {
		    	 model.resetDate(cal.getTime());
		    }
		   
		} else if (comp.getMonthComp() != null
				&& itemEditorModel.equals(comp.getMonthComp().getModel())) {
			hideOtherList(comp.getMonthComp());
		    Calendar cal = Calendar.getInstance();
		    cal.setTime(model.getDate());
		    DateTimeItemListCell selectItem = (DateTimeItemListCell) comp.getMonthComp().getList().getSelectedValue();
		    // The day is moved to 1 before the month is set, so the month cannot roll over. The
		    // old day is then clamped to the new month's length. For example, March 31 with month
		    // number 1 gives February 28, or February 29 in a leap year.
		    int day = cal.get(Calendar.DAY_OF_MONTH);
		    cal.set(Calendar.DAY_OF_MONTH, 1);
		    cal.set(Calendar.MONTH, selectItem.getNumber() );
		    cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
		    if(!cal.getTime().equals(model.getDate())) {
		    	 model.resetDate(cal.getTime());
		    }
		} else if (comp.getTimePicker() != null
				&& itemEditorModel instanceof String) {
			hideOtherList(comp.getTimePicker());
			if (itemEditorModel != null) {	
				// value has the form "hour:minute"
				String[] values = ((String) itemEditorModel).split(":");
				if(values.length == 2){
					int hour = Integer.parseInt(values[0]);
					int minute = Integer.parseInt(values[1]);
					Calendar cal = Calendar.getInstance();
					cal.setTime(model.getDate());
					cal.set(Calendar.HOUR_OF_DAY, hour);
					cal.set(Calendar.MINUTE, minute);
					model.resetDate(cal.getTime());
				}
			}
		} else if (comp.getTimePicker() != null	&& itemEditorModel instanceof OTimePicker.TimeField) {
			//cursor in time field editor preview hour or minute
			hideOtherList(comp.getTimePicker());
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		
    	Point pt = e.getPoint();        
        
		// Right clicks are ignored, as they are in `mouseReleased`.
		if (SwingUtilities.isRightMouseButton(e))
			return;
		
		// Any click first closes open lists. In the DATE mode and the combined mode it then
		// hit-tests the calendar, while the TIME mode only closes the hour and minute lists.
		// Disabled blocks are never acted on.
		if(model.getChooseType().equals(ODatetimePickerModel.DateTimePickerStyle.DATE)) {
			if(comp.getYearComp().isShowList()) {
				comp.getYearComp().setShowList(false);
			}
			
			if(comp.getMonthComp().isShowList()) {
				comp.getMonthComp().setShowList(false);
			}
			
			ActionBean bean = this.guessDateChooseActionType(pt, MouseOperType.PROBE);
			if (bean != null) {
				Object obj = bean.getAttached();
				if (obj instanceof ODatetimePickerModel.ItemAreaBlock) {
					//click item block					
					ODatetimePickerModel.ItemAreaBlock item = (ODatetimePickerModel.ItemAreaBlock) obj;					
					if(!item.isDisabled()){
						procDateChooserChange(item);
					}
				} else if (obj instanceof ODatetimePickerModel.ChangeAreaBlock) {
					//click change block				
					ODatetimePickerModel.ChangeAreaBlock item = (ODatetimePickerModel.ChangeAreaBlock) obj;									
					if(!item.isDisabled()){
						procDateChooserYearChange(item);
					}
				}			
			}
		} else if(model.getChooseType().equals(ODatetimePickerModel.DateTimePickerStyle.TIME)) {
			comp.getTimePicker().showHourList(false);
			comp.getTimePicker().showMinuteList(false);
			
		} else {
			if(comp.getYearComp().isShowList()) {
				comp.getYearComp().setShowList(false);
			}
			
			if(comp.getMonthComp().isShowList()) {
				comp.getMonthComp().setShowList(false);
			}
			
			comp.getTimePicker().showHourList(false);
			comp.getTimePicker().showMinuteList(false);
			
			ActionBean bean = this.guessDateChooseActionType(pt, MouseOperType.PROBE);
			if (bean != null) {
				Object obj = bean.getAttached();
				if (obj instanceof ODatetimePickerModel.ItemAreaBlock) {
					//click item block					
					ODatetimePickerModel.ItemAreaBlock item = (ODatetimePickerModel.ItemAreaBlock) obj;					
					if(!item.isDisabled()){
						procDateChooserChange(item);
					}
				} else if (obj instanceof ODatetimePickerModel.ChangeAreaBlock) {
					//click change block				
					ODatetimePickerModel.ChangeAreaBlock item = (ODatetimePickerModel.ChangeAreaBlock) obj;									
					if(!item.isDisabled()){
						procDateChooserYearChange(item);
					}
				}			
			}
		}
	}
	
	/**
	 * Moves the date by one month whatever the block is named. `Calendar.add` clamps the day, so
	 * January 31 plus one month gives the end of February.
	 */
	private void procDateChooserYearChange(ODatetimePickerModel.ChangeAreaBlock item) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(model.getDate());
	    if(item.isIsPlus()){	    	
	    	cal.get(Calendar.MONTH);
	    	cal.add(Calendar.MONTH, 1);
	    } else {
	    	cal.add(Calendar.MONTH, -1);
	    }
	    model.resetDate(cal.getTime());
	}

	private void procDateChooserChange(ODatetimePickerModel.ItemAreaBlock item) {
		if (item.getType().equals(
				ODatetimePickerModel.ItemBlockType.DAY)) {		
			// An active day becomes the selected block and the date. Any other day block only
			// resets the date to that day, without changing the selection.
			if (item.isActive()) {				
				model.setSelectBlock(item, ODatetimePickerModel.ItemBlockType.DAY);
				model.setDate(item.getItemDate());
				model.resetDate(model.getDate());
			} else {
		    	model.resetDate(item.getItemDate());
			}
		} 
	}

	@Override
	public void mousePressed(MouseEvent e) {
    	
	}

	@Override
	public void mouseReleased(MouseEvent e) {
    	Point pt = e.getPoint();        
        if (SwingUtilities.isRightMouseButton(e))
            return;
        // The TIME mode has no calendar blocks to release.
        if(!model.getChooseType().equals(ODatetimePickerModel.DateTimePickerStyle.TIME)) {
	        ActionBean bean = this.guessDateChooseActionType(pt, MouseOperType.PROBE);
	        if (bean != null) {
	            if(bean.getAttached() == null) return;
	            // Clears the pressed flag on whatever block lies under the pointer at release.
	            ODatetimePickerModel.BaseBlock block = (ODatetimePickerModel.BaseBlock) bean.getAttached();        
	            block.setPressed(false);
	        }
        }
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		model.clearMouseHoverFlag();
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		
	}

	@Override
	public void mouseMoved(MouseEvent e) {		
		// The hand cursor shows over either change block or over an enabled day that is not
		// selected. Disabled days, the selected day and empty space get the default cursor.
		boolean flag = false;
        Point pt = e.getPoint();
        if(! model.getChooseType().equals(ODatetimePickerModel.DateTimePickerStyle.TIME)) {
	        ActionBean bean = guessDateChooseActionType(pt, MouseOperType.HOVER);
	        if (bean != null) {
	        	if(!bean.getType().equals(ActionType.HIDEPOPUP) && !bean.getType().equals(ActionType.SELECT_ENABLE)) {
		            flag = true;
	        	} 
	         } 
        }
        if(flag){
        	comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
        	comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
	}

    /**
     * The left change block is tested first and then the right one, and either returns at once, so
     * day flags are not updated while the pointer is over one of them. All day blocks of type DAY
     * are then scanned, so every day's hover or pressed flag is refreshed.
     */
    protected ActionBean guessDateChooseActionType(Point pt, MouseOperType type){
        ActionBean ret = null;
   
        ODatetimePickerModel.ChangeAreaBlock cblock = model.getlChangeBlock();
        boolean flag = cblock.contains(pt);
        if(type.equals(MouseOperType.HOVER)){
            cblock.setHover(flag);
        }else if(type.equals(MouseOperType.PRESS)){
            cblock.setPressed(flag);
        }        
        if(flag){
            ret = new ActionBean(ActionType.MINUSYEAR, cblock);
            return ret;
        }
        
        cblock = model.getrChangeBlock();
        flag = cblock.contains(pt);
        if(type.equals(MouseOperType.HOVER)){
            cblock.setHover(flag);
        }else if(type.equals(MouseOperType.PRESS)){
            cblock.setPressed(flag);
        }
        if (flag) {
            ret = new ActionBean(ActionType.PLUSYEAR, cblock);
            return ret;
        }        
     
        List<ODatetimePickerModel.ItemAreaBlock> days = model.getDayBlocks();        
        Iterator<ODatetimePickerModel.ItemAreaBlock> it = days.iterator();
        ODatetimePickerModel.ItemAreaBlock  item = null;
        while(it.hasNext()) {
        	item = it.next();
        	if(!item.getType().equals(ODatetimePickerModel.ItemBlockType.DAY)) {
        		continue;
        	}
	    	flag = item.contains(pt);
	    	// A disabled day under the pointer is reported but skips the flag update, so it never
	    	// shows hover or pressed.
	    	if(flag && item.isDisabled()) {
	    		ret = new ActionBean(ActionType.SELECT_ENABLE, item);
	    		continue;
	    	}
	   
	        if(type.equals(MouseOperType.HOVER)){
	        	item.setHover(flag);
	        }else if(type.equals(MouseOperType.PRESS)){
	        	item.setPressed(flag);
	        }
	        // The selected day under the pointer gives no result for HOVER or PROBE, which is why
	        // `mouseMoved` shows the default cursor there.
	        if (flag && !item.isSelected()) {
	            ret = new ActionBean(ActionType.CHANGEDAY, item);
	        }
            // DBCLICK reports COMPLETED_SELECT even for the selected day, and it overrides
            // CHANGEDAY.
            if(flag && type.equals(MouseOperType.DBCLICK)){
                ret = new ActionBean(ActionType.COMPLETED_SELECT, item);
            }
        }
                   
        return ret;      
    }
  
    /**
     * Pairs the detected action with the block that was hit. This is a `ChangeAreaBlock` for the
     * month arrows or an `ItemAreaBlock` for days.
     */
    public class ActionBean{
        ActionType type;
        Object attached;
         
        public ActionBean(ActionType type, Object attached){
            this.type = type;
            this.attached = attached;
        }
        
        public ActionBean() {
        	this.type = ActionType.NONE;
        	attached = null;
        }
        
        public Object getAttached() {
            return attached;
        }
        public ActionType getType(){
            return type;
        }
    }
}
