/*
 * Turns mouse events and item-editor changes in a date-time picker into date updates on an
 * ODatetimePickerModel. Mouse handlers hit-test the point through guessDateChooseActionType, which
 * checks the left change block, then the right one, then the day blocks, updating hover or pressed
 * flags as it goes and returning an ActionBean naming the action and the block hit. Clicks on
 * change blocks shift the date by a month, clicks on day blocks select a day, and stateChanged
 * copies year, month, hour or minute picks from the item editors' lists into the date. The
 * non-empty handlers use model, and most also comp, without null checks, so setModel and
 * setComponent must run before events arrive.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.widget.basic.ODatetimePicker;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Calendar;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ODatetimePickerController implements MouseListener,
		MouseMotionListener, ChangeListener {
	private ODatetimePickerModel model;

	private ODatetimePicker comp;

	public ODatetimePickerController() {
		this(null);
	}

	public ODatetimePickerController(ODatetimePickerModel model) {
		this.model = model;
	}

	public void setComponent(ODatetimePicker comp) {
		this.comp = comp;
	}

	public void setModel(ODatetimePickerModel model) {
		this.model = model;
	}

	/**
	 * Of these, guessDateChooseActionType produces MINUSYEAR and PLUSYEAR for the left and right
	 * change blocks, and CHANGEDAY, SELECT_ENABLE and COMPLETED_SELECT for day blocks.
	 */
	public enum ActionType {
		MINUSYEAR, PLUSYEAR, CHANGEDAY, HIDEPOPUP, NONE, COMPLETED_SELECT, SELECT_ENABLE
	}

	/**
	 * In guessDateChooseActionType, HOVER and PRESS set the matching flag on each block tested;
	 * PROBE and DBCLICK only hit-test, and DBCLICK also turns a day hit into COMPLETED_SELECT.
	 */
	public enum MouseOperType {
		HOVER, PRESS, CLICK, PROBE, DBCLICK
	}

	/**
	 * Result of a hit test: the action plus the hit block as attached, or NONE with nothing
	 * attached from the no-argument constructor.
	 */
	public class ActionBean {
		ActionType type;
		Object attached;

		public ActionBean(ActionType type, Object attached) {
			this.type = type;
			this.attached = attached;
		}

		public ActionBean() {
			this.type = ActionType.NONE;
			this.attached = null;
		}

		public Object getAttached() {
			return attached;
		}

		public ActionType getType() {
			return type;
		}
	}

	/**
	 * 隐藏其他非指定的list
	 */
	private void hideOtherList(DateTimeItemEditor itemEditor) {
		// Each existing item editor other than the given one has its list closed, so at most the
		// given editor's list stays open.
		if (comp.getYearComp() != null
				&& !comp.getYearComp().equals(itemEditor)) {
			comp.getYearComp().setShowList(false);
		}
		if (comp.getMonthComp() != null && !comp.getMonthComp().equals(itemEditor)) {
			comp.getMonthComp().setShowList(false);
		}
		if (comp.getHourComp() != null && !comp.getHourComp().equals(itemEditor)) {
			comp.getHourComp().setShowList(false);
		}
		if (comp.getMinuteComp() != null
				&& !comp.getMinuteComp().equals(itemEditor)) {
			comp.getMinuteComp().setShowList(false);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The source is cast to DateTimeItemEditorModel and matched against each item editor's
		// model in turn, year first; each branch changes one field on a copy of the current date
		// and calls resetDate only when the result differs.
		DateTimeItemEditorModel itemEditorModel = (DateTimeItemEditorModel) e.getSource();
		if(comp.getYearComp() != null && itemEditorModel.equals(comp.getYearComp().getModel())){
			hideOtherList(comp.getYearComp());
			Calendar cal = Calendar.getInstance();
			cal.setTime(model.getDate());
			DateTimeItemListCell selectItem = (DateTimeItemListCell) comp.getYearComp()
					.getList().getSelectedValue();
			// The selected cell's number is used directly as the year.
			cal.set(Calendar.YEAR, (int)selectItem.getNumber());
			if (!cal.getTime().equals(model.getDate())) {
				model.resetDate(cal.getTime());
			}
		}else if(comp.getMonthComp() != null && itemEditorModel.equals(comp.getMonthComp().getModel())){
			hideOtherList(comp.getMonthComp());
			Calendar cal = Calendar.getInstance();
			cal.setTime(model.getDate());
			DateTimeItemListCell selectItem = (DateTimeItemListCell) comp.getMonthComp()
					.getList().getSelectedValue();
			// The day is set to 1 before the month so the lenient Calendar cannot roll into the
			// following month, then clamped to the new month's length; e.g. 31 January with
			// February chosen gives 1 February, then min(31, 28) = 28 February in a non-leap year.
			// The cell number is used as the zero-based Calendar month.
			int day = cal.get(Calendar.DAY_OF_MONTH);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, (int)selectItem.getNumber());
			cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
			if (!cal.getTime().equals(model.getDate())) {
				model.resetDate(cal.getTime());
			}
		}else if(comp.getHourComp() != null && itemEditorModel.equals(comp.getHourComp().getModel())){
			hideOtherList(comp.getHourComp());
			Calendar cal = Calendar.getInstance();
			cal.setTime(model.getDate());
			DateTimeItemListCell selectItem = (DateTimeItemListCell) comp.getHourComp()
					.getList().getSelectedValue();
			cal.set(Calendar.HOUR_OF_DAY, (int)selectItem.getNumber());
			itemEditorModel.getSelectedItem().setNumber(
					comp.getHourComp().getModel().getSelectedItem().getNumber());
			if (!cal.getTime().equals(model.getDate())) {
				model.resetDate(cal.getTime());
			}
		}else if(comp.getMinuteComp() != null && itemEditorModel.equals(comp.getMinuteComp().getModel())){
			hideOtherList(comp.getMinuteComp());
			Calendar cal = Calendar.getInstance();
			cal.setTime(model.getDate());
			DateTimeItemListCell selectItem = (DateTimeItemListCell) comp.getMinuteComp()
					.getList().getSelectedValue();
			cal.set(Calendar.MINUTE, (int)selectItem.getNumber());
			itemEditorModel.getSelectedItem().setNumber(
					comp.getMinuteComp().getModel().getSelectedItem().getNumber());
			if (!cal.getTime().equals(model.getDate())) {
				model.resetDate(cal.getTime());
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Point pt = e.getPoint();
		// Right clicks are ignored here and in mouseReleased.
		if (SwingUtilities.isRightMouseButton(e)) {
			return;
		}
		
		// In DATE and DATETIME styles a click first closes the open lists, then acts on the probed
		// block: an enabled day block goes to procDateChooserChange, an enabled change block to
		// procDateChooserYearChange. A click on the already selected day probes to null and does
		// nothing.
		if (model.getChooseType().equals(
				ODatetimePickerModel.DateTimePickerStyle.DATE)) {
			if (comp.getYearComp().isShowList()) {
				comp.getYearComp().setShowList(false);
			}
			if (comp.getMonthComp().isShowList()) {
				comp.getMonthComp().setShowList(false);
			}
			ActionBean bean = guessDateChooseActionType(pt,
					MouseOperType.PROBE);
			if (bean != null) {
				Object obj = bean.getAttached();
				if (obj instanceof ODatetimePickerModel.ItemAreaBlock) {
					ODatetimePickerModel.ItemAreaBlock item = (ODatetimePickerModel.ItemAreaBlock) obj;
					if(!item.isDisabled()){
						procDateChooserChange(item);
					}
				} else if (obj instanceof ODatetimePickerModel.ChangeAreaBlock) {
					ODatetimePickerModel.ChangeAreaBlock item = (ODatetimePickerModel.ChangeAreaBlock) obj;
					if(!item.isDisabled()){
						procDateChooserYearChange(item);
					}
				}
			}
		} else if (model.getChooseType().equals(
				ODatetimePickerModel.DateTimePickerStyle.TIME)) {
			// TIME style only closes the hour and minute lists and does no hit test.
			if (comp.getHourComp().isShowList()) {
				comp.getHourComp().setShowList(false);
			}
			if (comp.getMinuteComp().isShowList()) {
				comp.getMinuteComp().setShowList(false);
			}
		} else {
			if (comp.getYearComp().isShowList()) {
				comp.getYearComp().setShowList(false);
			}
			if (comp.getMonthComp().isShowList()) {
				comp.getMonthComp().setShowList(false);
			}
			if (comp.getHourComp().isShowList()) {
				comp.getHourComp().setShowList(false);
			}
			if (comp.getMinuteComp().isShowList()) {
				comp.getMinuteComp().setShowList(false);
			}
			ActionBean bean = guessDateChooseActionType(pt,
					MouseOperType.PROBE);
			if (bean != null) {
				Object obj = bean.getAttached();
				if (obj instanceof ODatetimePickerModel.ItemAreaBlock) {
					ODatetimePickerModel.ItemAreaBlock item = (ODatetimePickerModel.ItemAreaBlock) obj;
					if(!item.isDisabled()){
						procDateChooserChange(item);
					}
				} else if (obj instanceof ODatetimePickerModel.ChangeAreaBlock) {
					ODatetimePickerModel.ChangeAreaBlock item = (ODatetimePickerModel.ChangeAreaBlock) obj;
					if(!item.isDisabled()){
						procDateChooserYearChange(item);
					}
				}
			}
		}
	}

	/**
	 * 处理在日期选择窗口左右切换月份的事件
	 */
	private void procDateChooserYearChange(ODatetimePickerModel.ChangeAreaBlock item) {
		// Moves the date one month forward when the block's isIsPlus is true and back otherwise;
		// Calendar.add keeps the day within the target month, so 31 January plus one month gives
		// 28 or 29 February.
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.model.getDate());
		if (item.isIsPlus()) {
			cal.get(Calendar.MONTH);
			cal.add(Calendar.MONTH, 1);
		} else {
			cal.add(Calendar.MONTH, -1);
		}

		this.model.resetDate(cal.getTime());
	}

	/**
	 * 处理在日期选择窗口选择具体日期
	 */
	private void procDateChooserChange(ODatetimePickerModel.ItemAreaBlock item) {
		// Only DAY blocks act. An active block is marked selected and stored as the date before
		// resetDate is called with that date; an inactive block skips selection and only resets
		// the date to its own day.
		if (item.getType().equals(ODatetimePickerModel.ItemBlockType.DAY)) {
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
		if (SwingUtilities.isRightMouseButton(e)) {
			return;
		}

		// TIME style returns before any hit test; otherwise the probed block's pressed flag is
		// cleared on release, since PROBE itself changes no flags.
		if (model.getChooseType().equals(
				ODatetimePickerModel.DateTimePickerStyle.TIME)) {
			return;
		}
		ActionBean bean = guessDateChooseActionType(pt, MouseOperType.PROBE);

		if (bean != null) {
			if (bean.getAttached() == null) {
				return;
			}
			ODatetimePickerModel.BaseBlock block = (ODatetimePickerModel.BaseBlock) bean.getAttached();
			block.setPressed(false);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Leaving the component asks the model to clear its hover flags.
		model.clearMouseHoverFlag();
	}

	@Override
	public void mouseDragged(MouseEvent e) {

	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// A hand cursor marks any result except HIDEPOPUP or SELECT_ENABLE, so disabled days,
		// empty space, the selected day and TIME style show the default cursor. The HOVER probe
		// also refreshes hover flags as a side effect.
		boolean flag = false;
		Point pt = e.getPoint();
		if (!model.getChooseType().equals(ODatetimePickerModel.DateTimePickerStyle.TIME)) {
			ActionBean bean = guessDateChooseActionType(pt,
					MouseOperType.HOVER);
			if (bean != null) {
				if (!bean.getType().equals(ActionType.HIDEPOPUP) && !bean.getType().equals(ActionType.SELECT_ENABLE))
					flag = true;
			}
		}
		if (flag) {
			comp.setCursor(Cursor
					.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			comp.setCursor(Cursor
					.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * 判断鼠标的属性事件
	 */
	protected ActionBean guessDateChooseActionType(Point pt, MouseOperType type) {
		// Blocks are tested in a fixed order with an early return on either change block, so on
		// that call the later blocks' flags are not updated. Otherwise all day blocks are visited,
		// each enabled DAY block's flag is set to whether it contains the point, and a null result
		// means nothing actionable was hit.
		ActionBean ret = null;
		boolean flag;
		ODatetimePickerModel.ChangeAreaBlock cblock = model.getlChangeBlock();
		flag = cblock.contains(pt);

		if (type.equals(MouseOperType.HOVER)) {
			cblock.setHover(flag);
		} else if (type.equals(MouseOperType.PRESS)) {
			cblock.setPressed(flag);
		}

		if (flag) {
			ret = new ActionBean(ActionType.MINUSYEAR, cblock);
			return ret;
		} else {
			cblock = model.getrChangeBlock();
			flag = cblock.contains(pt);
			if (type.equals(MouseOperType.HOVER)) {
				cblock.setHover(flag);
			} else if (type.equals(MouseOperType.PRESS)) {
				cblock.setPressed(flag);
			}

			if (flag) {
				ret = new ActionBean(ActionType.PLUSYEAR, cblock);
				return ret;
			} else {
				List<ODatetimePickerModel.ItemAreaBlock> days = model.getDayBlocks();
				for (ODatetimePickerModel.ItemAreaBlock item : days) {
					if (!item.getType().equals(ODatetimePickerModel.ItemBlockType.DAY)) {
						continue;
					}
					
					flag = item.contains(pt);
					// A disabled day under the point yields SELECT_ENABLE and keeps its hover and
					// pressed flags unchanged.
					if(flag && item.isDisabled()){
						ret = new ActionBean(ActionType.SELECT_ENABLE, item);
						continue;
					}
					
					if (type.equals(MouseOperType.HOVER)) {
						item.setHover(flag);
					} else if (type.equals(MouseOperType.PRESS)) {
						item.setPressed(flag);
					}

					// A hit on the already selected day leaves ret null unless the operation is
					// DBCLICK, which replaces any result with COMPLETED_SELECT.
					if (flag && !item.isSelected()) {
						ret = new ActionBean(ActionType.CHANGEDAY, item);
					}

					if (flag && type.equals(MouseOperType.DBCLICK)) {
						ret = new ActionBean(ActionType.COMPLETED_SELECT, item);
					}

				}
			}

		}

		return ret;
	}
	
	
}
