/*
 * Keeps the to-do form's related time fields consistent as the user edits them. The form is laid
 * out from a table template. Each listener method passes its event, the event class, the source
 * component, tdMap and its own method name to ReflectUtil.invokeMethod. The public check methods
 * take those same event types and read or change editors looked up by field name in compMap.
 * setView must run before any event arrives, since every check reads compMap.
 */
package com.dordenia.app.explorer.widget.mainstruct.controller;

import com.dordenia.app.explorer.widget.basic.CycleDatetime;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleDatetimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.Cell;
import com.dordenia.sysplat.common.tablelayout.Table;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One instance serves as all four listener kinds for the form's components, and every callback
 * goes through the same reflective dispatch.
 */
public class TodoController implements ILayoutTplListener, BlockSelectionListener,InputClearListener,PropertyChangeListener,ChangeListener{
	/**
	 * Keyed by field name; the cycle editor sits under one key that joins four names with commas,
	 * so lookups must use that exact joined string.
	 */
	private HashMap<String,JComponent> compMap;
	private HashMap<String,Cell> cellMap;
	private HashMap<String,Td> tdMap;
	private Table table;
	private Tabletpl tabletpl;
	private MainContentModel model;
	
	public void initCompProperties() {
		
	}
	/**
	 * Holds the caller's own map objects rather than copies, so entries the caller adds later are
	 * visible to the check methods.
	 */
	public void setView(Tabletpl tabletpl,Table table,HashMap<String,Td> tdMap,HashMap<String,Cell> cellMap,HashMap<String,JComponent> compMap) {
		this.tabletpl=tabletpl;
		this.table=table;
		this.tdMap=tdMap;
		this.cellMap=cellMap;
		this.compMap=compMap;
	}
	
	public void setModel(MainContentModel model) {
		this.model=model;
	}

	@Override
	public void blockSelectChange(BlockSelectionEvent bse) {
		//invoke方式, 单元格选中事件监听
		ReflectUtil.invokeMethod(this, BlockSelectionEvent.class, bse, (JComponent)bse.getSource(), tdMap, "blockSelectChange");
	}
	@Override
	public void inputCleared(InputClearEvent ice) {
		ReflectUtil.invokeMethod(this, InputClearEvent.class, ice, (JComponent)ice.getSource(), tdMap, "inputCleared");
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		ReflectUtil.invokeMethod(this, PropertyChangeEvent.class, evt, (JComponent)evt.getSource(), tdMap, "propertyChange");
		
	}
	
	@Override
	public void stateChanged(ChangeEvent evt) {
		ReflectUtil.invokeMethod(this, ChangeEvent.class, evt, (JComponent)evt.getSource(), tdMap, "stateChanged");
		
	}
	
	/**
	 * 检查待办事项开始结束时间
	 * 实现的效果为：
	 * 当周期事项开始时间改变后，周期事项截止时间默认值改为+1天并比较截止时间是否需要重置，
	 * 其它情况下比较事项的开始时间与结束时间，逻辑如下：
	 * 如果结束与开始时间相差不足1分钟,则把结束时间设为开始时间+60分钟
	 * 否则不作修改
	 * @param bse
	 */
	public void checkStartAndEndTime(BlockSelectionEvent bse){
		JComponent startComp = compMap.get("procstarttime");
		JComponent endComp = compMap.get("procendtime");
		// The cycle editor is optional; when it is absent, only the start/end gap check runs.
		JComponent cycleComp = compMap.get("cycle_type,cycle_endtime,cycle_unit,cycle_frequency");
		
		//计划开始和结束时间
		if(startComp == null || endComp == null) {
			
		}else {
			DateTimeEditor stimeEditor = (DateTimeEditor) startComp;
			DateTimeEditor etimeEditor = (DateTimeEditor) endComp;
			Object startDate = stimeEditor.getValue();
			Object endDate = etimeEditor.getValue();
			// The time gap below is checked only when both times are set; the cycle deadline
			// below is updated either way.
			if(startDate != null && endDate != null) {
				Date stime = (Date) startDate;
				Date etime = (Date)endDate;
			
				//按分钟计算时间差
				long diff = OriDate.dateDiff(stime, etime, 12);
				//相差不足1分钟时, 结束时间设为开始时间+60分钟
				if(diff < 1) {
					// For example, a start and end both at 09:00 give a difference of 0, so the
					// end becomes 10:00.
					etime = OriDate.dateAdd(stime, 12, 60);
					etimeEditor.setValue(etime);
				}
			}
		}
		
		//周期开始时间
		if(startComp == null || cycleComp == null) {
			
		}else {
			// The start is read again because this block also runs when the end editor is missing;
			// instanceof also rejects a null value.
			Object startValue = ((DateTimeEditor) startComp).getValue();
			CycleEditEditor editor = (CycleEditEditor) cycleComp;
			CycleDatetime deadlineComp = editor.getCycleDeadlineComp();
			if(startValue instanceof Date) {
				Date start = (Date) startValue;
				editor.setStartTime(start);
				deadlineComp.getModel().setStartDate(start);
				
				//1、deadline默认+1
				Calendar cal = Calendar.getInstance();
				cal.setTime(start);
				// Calendar is lenient by default, so the extra day rolls over months and years;
				// for example, Jan 31 becomes Feb 1.
				cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
				deadlineComp.setDefaultDate(cal.getTime());
				
				//2、deadline时间可能需要重置
				String dateString = deadlineComp.getDate();
				try {
					if(dateString != null && !dateString.trim().isEmpty()) {
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// getDate is called a second time rather than reusing dateString, so the
						// value parsed is whatever the editor holds at this moment.
						Date deadline = dateFormat.parse(deadlineComp.getDate());
						
						// Compares whole local days: both values are shifted by the default zone
						// offset, then divided by 86,400,000. A deadline later on the same day is
						// kept, and one on an earlier day is cleared.
						if(deadline != null && ((deadline.getTime() + TimeZone.getDefault().getOffset(deadline.getTime())) / (1000 * 60 * 60 * 24)
								< (start.getTime() + TimeZone.getDefault().getOffset(start.getTime())) / (1000 * 60 * 60 * 24))) {
							deadlineComp.setDate(null);
						}
					}
				} catch (Exception ex) {
					// Errors are only logged, and the default date set above stays in place.
					OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
				}
			}
		}
	}
	
	/**
	 * Returns the localized weekday name and uses the current time for null. Calendar numbers
	 * Sunday as 1 through Saturday as 7, so subtracting 1 gives indexes 0–6 into weekDays. For
	 * example, a Monday gives 2 − 1 = 1.
	 */
	public static String dateToWeek(java.util.Date datetime) {
		if(datetime == null) datetime = new java.util.Date(); // 为空时取当前时间
		String[] weekDays = {
				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Sunday"),
				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Monday"),
				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Tuesday"),
				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Wednesday"),
				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Thursday"),
				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Friday"),
				UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Saturday")
		}; // 星期

		Calendar cal = Calendar.getInstance();
		cal.setTime(datetime);

		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}
	
	/**
	 * 检查有效时间和到期时间
	 * 实现的效果为：
	 * 当待办事项到期时间改变后，到期时长设为可用
	 * 当待办事项到期时间与有效时间相差不足24小时，将到期时间设置为有效时间+8760小时
	 * @param bse
	 */
	public void checkEffectAndExpireTime(BlockSelectionEvent bse) {
		//当到期时间改变时
		JComponent source = (JComponent) bse.getSource();
		// Only a selection on expiretime re-enables aftertimelen; this undoes the disabling done
		// in checkClearTime.
		if(source.getName().equals("expiretime")) {
			JComponent aftertimelenComp = compMap.get("aftertimelen");
			JComponent expiretimeComp = compMap.get("expiretime");
			if(aftertimelenComp != null && expiretimeComp != null && !aftertimelenComp.isEnabled()) {
				aftertimelenComp.setEnabled(true);
			}
		}
		
		JComponent startComp = compMap.get("effecttime");
		JComponent endComp = compMap.get("expiretime");
		//有效时间和到期时间
		if(startComp == null || endComp == null) {
			
		}else {
			DateTimeEditor stimeEditor = (DateTimeEditor) startComp;
			DateTimeEditor etimeEditor = (DateTimeEditor) endComp;
			Object startDate = stimeEditor.getValue();
			Object endDate = etimeEditor.getValue();
			// Both times must be set before the gap is checked; otherwise nothing is changed.
			if(startDate == null || endDate == null) {
				return;
			}
			Date stime = (Date) startDate;
			Date etime = (Date)endDate;
			
			//按小时计算时间差
			long diff = OriDate.dateDiff(stime, etime, 10);
			//相差不足24小时时, 到期时间设为有效时间+8760小时
			if(diff < 24) {
				// For example, an effect time of 09:00 and an expiry of 08:00 the next day differ
				// by 23, so the expiry is moved to the effect time plus 8760.
				etime = OriDate.dateAdd(stime, 10, 8760);
				etimeEditor.setValue(etime);
			}
		}
	}
	
	/**
	 * 检查到期时间清空时有关联属性的清空处理
	 * @param ice
	 */
	public void checkClearTime(InputClearEvent ice) {
		JComponent source = (JComponent) ice.getSource();
		// Clears on any other field are ignored.
		if(!source.getName().equals("expiretime")) {
			return;
		}
		
		JComponent aftertimelenComp = compMap.get("aftertimelen");
		JComponent expiretimeComp = compMap.get("expiretime");
		if(aftertimelenComp == null || expiretimeComp == null) {
			
		}else {
			//到期时长重设为第一项
			OComboBox aftertimelenEditor = (OComboBox)aftertimelenComp;
			// Resets to the first entry and locks the field; it stays disabled until a later
			// selection on expiretime.
			aftertimelenEditor.setSelectedIndex(0);
			aftertimelenComp.setEnabled(false);
		}
	}
	
	/**
	 * 重复截止时间处理
	 * 若重复周期是永不重复，则重复截止时间不应设置为可填状态
	 * @param event
	 */
	public void checkCycleEndTime(ChangeEvent event) {
		Object source = event.getSource();
		if(source != null && source instanceof CycleEditor) {
			CycleEditor editor = (CycleEditor) source;
			// The value's string form is compared, so any value whose toString is "1" counts as
			// never repeating; a null value would fail here.
			String value = editor.getValue().toString();
			CycleDatetimeEditor cycleEndTime = (CycleDatetimeEditor)compMap.get("cycle_endtime");
			// Clearing the value before locking it means no stale deadline remains once repetition
			// is turned off.
			if(value.equals("1")) {
				cycleEndTime.setValue(null);
				cycleEndTime.setIsEdit(false);
			}else {//非永不重复的情况
				// The end-time field is made editable again only when it is currently disabled, so
				// an already enabled field is not touched.
				if(!cycleEndTime.isEnabled()) {
					cycleEndTime.setIsEdit(true);
				}
			}
		}
	}
}
