/*
 * Keeps the curriculum form's related editors consistent as the user edits it, reacting to item
 * and property change events. The view maps, keyed by field name, must be supplied through setView
 * before any event arrives. The public listener methods pass each event to
 * ReflectUtil.invokeMethod along with its source component and the Td map. The field handlers
 * below take those same event types, and nothing in this class calls them directly. The handlers
 * then push the new value into dependent editors: the lessons group, the timetable and the week,
 * lesson, degree and grade fields.
 */
package com.dordenia.app.explorer.widget.mainstruct.controller;

import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.widget.basic.model.Lesson;
import com.dordenia.app.explorer.widget.basic.model.SchoolTimeTable;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboxRemindEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OLessonGroupEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OSchoolTimeTableEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.Cell;
import com.dordenia.sysplat.common.tablelayout.Table;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class CurriculumController implements ILayoutTplListener, ItemListener,
		PropertyChangeListener {

	private HashMap<String, JComponent> compMap;
	private HashMap<String, Cell> cellMap;
	private HashMap<String, Td> tdMap;
	private Table table;
	private Tabletpl tabletpl;
	private MainContentModel model;
	/**
	 * Dictionary cache shared by every instance; a null lookup result is stored as null, so the
	 * next getDict call for that key looks it up again.
	 */
	private static Map<String, Datadict> dictMap = new HashMap<String, Datadict>();
	/**
	 * The item that was selected before the latest max-lesson choice, captured from the DESELECTED
	 * event that comes before SELECTED, so a rejected choice can be rolled back.
	 */
	private Object lastMaxLessonNum;
	/**
	 * Set only while a rejected max-lesson choice is reverted, so the selection events caused by
	 * the revert are ignored instead of being checked again.
	 */
	private boolean skipMaxLessonNumChanged;

	public void setView(Tabletpl tabletpl, Table table,
			HashMap<String, Td> tdMap, HashMap<String, Cell> cellMap,
			HashMap<String, JComponent> compMap) {
		this.tabletpl = tabletpl;
		this.table = table;
		this.tdMap = tdMap;
		this.cellMap = cellMap;
		this.compMap = compMap;
	}

	public void setModel(MainContentModel model) {
		this.model = model;
	}

	public void initCompProperties() {
	}

	public void itemStateChanged(ItemEvent evt) {
		ReflectUtil.invokeMethod(this, ItemEvent.class, evt,
				(JComponent) evt.getSource(), tdMap, "itemStateChanged");
	}

	public void learnperiodChanged(ItemEvent evt) {
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			try {
				Object learnPeriod = ((ComboxRemindEditor) evt.getSource())
						.getValue();
				CommonEditor weekNumC = (CommonEditor) compMap
						.get("schoolweeknum");
				CommonEditor lessonNumC = (CommonEditor) compMap
						.get("maxlessonnum");
				CommonEditor timeTableC = (CommonEditor) compMap
						.get("schooltimetable");
				CommonEditor lessonsC = (CommonEditor) compMap.get("lessons");
				@SuppressWarnings("unchecked")
				List<SchoolTimeTable> schoolTimeTables = (List<SchoolTimeTable>) timeTableC
						.getValue();
				// Week and lesson defaults are switched only while no timetable and no lessons
				// have been entered, so data the user already entered is never re-sized behind
				// their back.
				if (schoolTimeTables == null || schoolTimeTables.isEmpty()) {
					@SuppressWarnings("unchecked")
					List<Lesson> lessons = (List<Lesson>) lessonsC.getValue();
					if (lessons == null || lessons.isEmpty()) {
						// The lessons editor's model still holds the period in force before this
						// change, because setLearnPeriod is called further down; this method
						// relies on that order.
						String lastLearnPeriod = ((OLessonGroupEditor) lessonsC)
								.getModel().getLearnPeriod();
						String weekNum = (String) weekNumC.getValue();
						String lessonNum = (String) lessonNumC.getValue();
						// Leaving period "1" moves the untouched default of 25 weeks to 21 and 13
						// lessons to 8; entering period "1" does the opposite, 21 to 25 and 8 to
						// 13. Values the user has changed away from these defaults are left alone.
						if (lastLearnPeriod.equals("1")) {
							if (weekNum.equals("25")) {
								weekNumC.setValue(getNumListDictValue(
										"schoolweeknum", "21"));
							}
							if (lessonNum.equals("13")) {
								lessonNumC.setValue(getNumListDictValue(
										"maxlessonnum", "8"));
							}
						} else {
							if (learnPeriod.equals("1")) {
								if (weekNum.equals("21")) {
									weekNumC.setValue(getNumListDictValue(
											"schoolweeknum", "25"));
								}
								if (lessonNum.equals("8")) {
									lessonNumC.setValue(getNumListDictValue(
											"maxlessonnum", "13"));
								}
							}
						}
					}
				}

				if (lessonsC instanceof OLessonGroupEditor) {
					((OLessonGroupEditor) lessonsC).setLearnPeriod(learnPeriod
							.toString());
				}

				// Degree and grade options depend on the learn period, so each editor gets a value
				// built from its own data dictionary, which is looked up by the dictionary key set
				// in its Td.
				String[] changs = new String[] { "degree", "orgname.grade" };
				for (String name : changs) {
					JComponent c = compMap.get(name);
					if (c instanceof CommonEditor) {
						String dictKey = tdMap.get(name).getDataDict();
						Datadict dict = getDict(dictKey);
						if (dict != null) {
							Object value = OISEditorTool
									.handleCurriculumDictByLearnPeriod(dict,
											dictKey, null,
											(String) learnPeriod);
							((CommonEditor) c).setValue(value);
						}
					}
				}

			} catch (Exception e) {
				OriLog.getLogger(CurriculumController.class).error(
						OriLog.logStack(e));
			}
		}
	}

	/**
	 * Builds the value a numeric list editor accepts: "input" holds the chosen code, "optioncode"
	 * holds "1" to "30", and "option" holds the matching labels. For example, for schoolweeknum
	 * with input "21", the codes are 1 to 30 and each label is the code followed by the localized
	 * week unit. For other names the labels are the bare codes.
	 */
	private Object getNumListDictValue(String dname, String inputVal) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("input", inputVal);
		ArrayList<String> optVals = new ArrayList<String>();
		ArrayList<String> optCodes = new ArrayList<String>();
		for (int i = 1; i < 31; i++) {
			String code = i + "";
			optCodes.add(code);
			if (dname.equals("schoolweeknum")) {
				optVals.add(code
						+ UIAdapterUtil.getInstance().getLocalString(
								"ISEditor_SchoolWeekNum_Unit"));
			} else {
				optVals.add(code);
			}

		}
		values.put("option", optVals);
		values.put("optioncode", optCodes);
		return values;
	}

	/**
	 * Reads from the static cache first and asks OISEditorProcessor only on a miss, storing the
	 * result under the same key.
	 */
	private static Datadict getDict(String dictKey) {
		Datadict dict = (Datadict) dictMap.get(dictKey);
		if (dict == null) {
			dict = OISEditorProcessor.lookDatadicts(dictKey);
			dictMap.put(dictKey, dict);
		}
		return dict;
	}

	public void schoolweeknumChanged(ItemEvent evt) {
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			Object value = ((ComboxRemindEditor) evt.getSource()).getValue();
			// The combo value must be an integer string; otherwise Integer.valueOf throws, and
			// this handler does not catch it.
			Integer schoolWeekNum = Integer.valueOf(value.toString());
			JComponent c = compMap.get("lessons");
			if (c instanceof OLessonGroupEditor) {
				((OLessonGroupEditor) c)
						.setSchoolWeekNum(schoolWeekNum);
			}
		}
	}

	public void maxlessonnumChanged(ItemEvent evt) {
		if (skipMaxLessonNumChanged) {
			return;
		}
		// A selection change fires DESELECTED for the old item before SELECTED for the new one, so
		// the old item is saved here for a possible rollback.
		if (evt.getStateChange() == ItemEvent.DESELECTED) {
			lastMaxLessonNum = evt.getItem();
		} else if (evt.getStateChange() == ItemEvent.SELECTED) {
			Object value = ((ComboxRemindEditor) evt.getSource()).getValue();
			Integer maxLessonNum = Integer.valueOf(value.toString());
			JComponent c = compMap.get("lessons");
			if (c instanceof OLessonGroupEditor) {
				// Example: if lessons already fill up to period 10 and the user picks 8,
				// occupiedMax 10 is above 8, so an alert shows 10 and the combo reverts to the
				// previous item. The lessons and timetable editors keep their old maximum.
				Integer occupiedMax = ((OLessonGroupEditor) c)
						.getOccupyLessonNum(maxLessonNum);
				if (occupiedMax != null
						&& occupiedMax.intValue() > maxLessonNum.intValue()) {
					skipMaxLessonNumChanged = true;
					OISEditorTool.showAlertFrame(table, String.format(
							UIAdapterUtil.getInstance().getLocalString(
									"ISEditor_MaxLessonNum_Occupied"),
							occupiedMax));
					((ComboxRemindEditor) evt.getSource()).getModel()
							.setSelectedItem(lastMaxLessonNum);
					skipMaxLessonNumChanged = false;
					return;
				}

				((OLessonGroupEditor) c).setMaxLessonNum(maxLessonNum);
			}
			// The timetable editor is updated even when there is no lessons group editor in the
			// form.
			c = compMap.get("schooltimetable");
			if (c instanceof OSchoolTimeTableEditor) {
				((OSchoolTimeTableEditor) c).setMaxLessonNum(maxLessonNum);
			}
		}
	}

	public void schooltimetableChanged(PropertyChangeEvent evt) {
		// Only the "schooltimetableChanged" property is acted on; the new list replaces the one
		// the lessons group editor uses.
		if (evt.getPropertyName().equals("schooltimetableChanged")) {
			@SuppressWarnings("unchecked")
			ArrayList<SchoolTimeTable> schoolTimeTables = (ArrayList<SchoolTimeTable>) evt
					.getNewValue();
			JComponent c = compMap.get("lessons");
			if (c instanceof OLessonGroupEditor) {
				((OLessonGroupEditor) c).setSchoolTimeTables(schoolTimeTables);
			}
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		ReflectUtil.invokeMethod(this, PropertyChangeEvent.class, evt,
				(JComponent) evt.getSource(), tdMap, "propertyChange");

	}
}
