/*
 * A Swing panel that shows and edits a diary entry's mood and physical state through two
 * DiarySwitchButton controls, and keeps the entry's date and weather fields in an ODiaryPaneModel.
 * setValue reads a HashMap of entry fields. On its first call it fills each button's menu from the
 * entry's "option" lists, or from a fixed default set. It then selects the "input" value, or a
 * default when none is given. getValue reads the buttons' current commands back into a new map.
 * isDirty combines a local flag with each button's own flag, and clearDirty resets all three.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.basic.DiarySwitchButton;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.ODiaryPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.comp.plaf.ODiaryPaneUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;

import java.awt.Dimension;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ODiaryPane extends JPanel implements CommonEditor, IOptionalEditor {

	/**
	 * A static constant, so it is already set when the JPanel superclass constructor asks
	 * UIManager for a delegate through getUIClassID.
	 */
	private static final String uiClassid = "ODiaryPaneUI";
	private static final String ICON_PATH = "/isEditor/diary";
	/**
	 * These localized texts serve as menu action commands, as tooltips and as the values compared
	 * with the map's option and input entries, so stored values only match when they equal the
	 * current locale's text.
	 */
	private static final String STATE_TERRIABLE = UIAdapterUtil.getInstance().getLocalString(
			"ISEditor_ODiaryPane_State_Terriable");
	private static final String STATE_BAD = UIAdapterUtil.getInstance().getLocalString("ISEditor_ODiaryPane_State_Bad");
	private static final String STATE_SOSO = UIAdapterUtil.getInstance().getLocalString("ISEditor_ODiaryPane_State_SOSO");
	private static final String STATE_GOOD = UIAdapterUtil.getInstance().getLocalString("ISEditor_ODiaryPane_State_Good");
	private static final String STATE_GREAT = UIAdapterUtil.getInstance().getLocalString(
			"ISEditor_ODiaryPane_State_Great");
	private static final String STATE_MOREBAD = UIAdapterUtil.getInstance().getLocalString(
			"ISEditor_ODiaryPane_State_MoreBad");
	private static final String STATE_MOREGREAT = UIAdapterUtil.getInstance().getLocalString(
			"ISEditor_ODiaryPane_State_MoreGreat");    
	private static final String FIELD_EMOTION = "emotion";
	private static final String FIELD_PHYSISTATE = "physistate";
	private ODiaryPaneModel model;
	private DiarySwitchButton comboMood;
	private DiarySwitchButton comboPhysic;
	private JLabel labelMood;
	private JLabel labelPhysic;
	/**
	 * Guards the menu building in setValue so that it runs once; later calls do not rebuild the
	 * menus even if their option lists differ.
	 */
	private boolean isInit = false;
	private UIAdapterUtil adapter;
	/**
	 * Reset in init and clearDirty; isDirty ORs it with both buttons' flags.
	 */
	private boolean dirty;

	public ODiaryPane(boolean isOpen) {
		model = new ODiaryPaneModel();
		model.setOpen(false);
		this.init();
	}

	private void init() {
		adapter = UIAdapterUtil.getInstance();
		// The outer grid splits into 30/50/20 percent columns, and only column 2 receives content,
		// so the first two columns are empty space.
		setLayout(new MigLayout("inset 0", "[grow,30%][grow,50%][grow,20%]", "[grow]"));
		this.setBackground(model.getColorBg());
		// A 2x2 inner grid: the two buttons sit on row 0 and their caption labels directly below
		// them on row 1.
		JPanel panelRight = new JPanel(new MigLayout("inset 0", "[grow,50%][grow,50%]", "[grow][grow]"));
		panelRight.setOpaque(false);
		labelMood = createLabel(adapter.getLocalString("ISEditor_ODiaryPane_Label_Mood"));
		labelPhysic = createLabel(adapter.getLocalString("ISEditor_ODiaryPane_Label_Physic"));
		comboMood = new DiarySwitchButton();
		comboPhysic = new DiarySwitchButton();
		initComponents();
		// 表情和体征
		Image iconBg = adapter.getLocalImage(ICON_PATH + "/icon_bg.png");
		// Each button is as tall as the background icon plus one space above and below, e.g. a
		// 40px icon with a space of 4 gives 48.
		int iconH = iconBg.getHeight(null) + 2 * model.getSpace();
		panelRight.add(comboMood, "cell 0 0,growx,h " + iconH);
		// The right column gets a right gap of five spaces, and its label below uses the same gap
		// so the two stay aligned.
		panelRight.add(comboPhysic, "cell 1 0,gapright " + (model.getSpace() * 5) + ",growx,h " + iconH);

		panelRight.add(labelMood, "cell 0 1,growx,gaptop 0,h " + model.getHeightLine());
		panelRight.add(labelPhysic, "cell 1 1,growx,gaptop 0,gapright " + (model.getSpace() * 5) + ",h " + model.getHeightLine());
		// 外面的label高度设置
		add(panelRight, "cell 2 0,growx,h " + model.getHeightLine() * 3);
		// 根据开放效果 设置是否可操作
		setEnable(!model.isOpen());
		// Building the components must not count as a change, so the flag is cleared last.
		dirty = false;
	}

	/**
	 * Builds an icon-only menu entry: the text is empty, and the action command and tooltip carry
	 * the state name. The preferred size pads the icon by SPACING on each side, e.g. a 32x32 icon
	 * with SPACING 4 gives 40x40.
	 */
	private OMenuItem createMenuItem(String iconPath, String action, String tip) {
		OMenuItem menuItem = new OMenuItem("");// 创建菜单
		menuItem.setActionCommand(action);
		ImageIcon icon = new ImageIcon(adapter.getLocalImage(ICON_PATH + iconPath));
		menuItem.setPreferredSize(new Dimension(icon.getIconWidth() + (2 * adapter.getGlobalBaseSize("SPACING")), icon
				.getIconHeight() + (2 * adapter.getGlobalBaseSize("SPACING"))));
		menuItem.setIcon(icon);
		menuItem.setToolTipText(tip);
		return menuItem;
	}

	private void initComponents() {

	}

	/**
	 * @param text
	 * @return
	 */
	public JLabel createLabel(String text) {
		// Produces a centered white caption in the global description font, used for the two
		// labels under the buttons.
		JLabel label = new JLabel();
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
		label.setForeground(UIAdapterUtil.getInstance().getGlobalColor("WHITE"));
		label.setText(text);
		return label;
	}

	@Override
	public ODiaryPaneUI getUI() {
		// The cast throws ClassCastException if the installed delegate is not an ODiaryPaneUI.
		return (ODiaryPaneUI) ui;
	}

	/**
	 * @param ui
	 */
	public void setUI(ODiaryPaneUI ui) {
		super.setUI(ui);
	}

	@Override
	public String getUIClassID() {
		return uiClassid;
	}

	/**
	 * @return the model
	 */
	public ODiaryPaneModel getModel() {
		return model;
	}

	/**
	 * @param dt
	 * @return
	 */
	public String getWeekOfDate(Date dt) {
		// Index 0 is Sunday to match Calendar's numbering.
		String[] weekDays = { adapter.getLocalString("ISEditor_ODiaryPane_Sunday"),
				adapter.getLocalString("ISEditor_ODiaryPane_Monday"),
				adapter.getLocalString("ISEditor_ODiaryPane_Tuesday"),
				adapter.getLocalString("ISEditor_ODiaryPane_Wednesday"),
				adapter.getLocalString("ISEditor_ODiaryPane_Thursday"),
				adapter.getLocalString("ISEditor_ODiaryPane_Friday"),
				adapter.getLocalString("ISEditor_ODiaryPane_Saturday") };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an array index
		// from 0 to 6; Wednesday is 4, which gives index 3.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}

	/**
	 * @param isEnabled
	 */
	public void setEnable(boolean isEnabled) {
		// Only the two buttons are toggled; the labels and the panel itself stay as they are.
		comboMood.setEnabled(isEnabled);
		comboPhysic.setEnabled(isEnabled);
	}

	/**
	 *
	 * @param key
	 * @param mainContent
	 * @return
	 */
	private String getMaincontentVal(String key, HashMap<String, Object> mainContent) {
		// Yields "" when the key is absent or holds a non-String value, so callers never get null;
		// a Double under "temperature" gives "".
		Object obj = mainContent.get(key);
		String ret = "";
		if (obj != null && obj instanceof String) {
			ret = (String) obj;
		}
		return ret;
	}

	/**
	 *
	 * @param key
	 * @param mainContent
	 * @return
	 */
	private Double getMaincontentValDouble(String key, HashMap<String, Object> mainContent) {
		// Yields null unless the value is exactly a Double; an Integer humidity also gives null.
		Object obj = mainContent.get(key);
		Double ret = null;
		if (obj != null && obj instanceof Double) {
			ret = (Double) obj;
		}
		return ret;
	}

	/**
	 *
	 * @param key
	 * @param mainContent
	 * @return
	 */
	@SuppressWarnings("rawtypes")
    private HashMap getMaincontentValHashMap(String key, HashMap<String, Object> mainContent) {
		// Yields null unless the value is a HashMap, which the emotion and physistate entries must
		// be for their option and input lists to be read.
		Object obj = mainContent.get(key);
		HashMap ret = null;
		if (obj != null && obj instanceof HashMap) {
			ret = (HashMap) obj;
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setValue(Object obj) {
		if (model == null) {
			return;
		}
		// The argument must be a HashMap; any other type fails this cast.
		HashMap<String, Object> mainContent = (HashMap<String, Object>) obj;
		// 日期
		Date date = null;
		// A non-null eventtime must be a Date, or the cast fails.
		Object objCreatedTime = mainContent.get("eventtime");
		if (objCreatedTime != null) {
			date = (Date) objCreatedTime;
		}
		// 天气
		String tempreature = getMaincontentVal("temperature", mainContent);
		String winddirec = getMaincontentVal("winddirection", mainContent);
		String windforce = getMaincontentVal("windforce", mainContent);
		Double humidity = getMaincontentValDouble("humidity", mainContent);
		HashMap emotion = getMaincontentValHashMap("emotion", mainContent);
		// The nested "option" entry lists the choices to offer, and the nested "input" entry holds
		// the current choice.
		Object optionEmoObj = null;
		if (emotion != null)
			optionEmoObj = emotion.get("option");
		HashMap physistate = getMaincontentValHashMap("physistate", mainContent);
		Object optionPhyObj = null;
		if (physistate != null)
			optionPhyObj = physistate.get("option");

		// Menus are filled only on the first call, in the order of the option list.
		if (isInit == false) {
			// 表情
			if (optionEmoObj != null) {
				ArrayList<String> optionVals = (ArrayList<String>) optionEmoObj;
				for (int i = 0; i < optionVals.size(); i++) {
					String emoItem = optionVals.get(i);
					// Mood accepts five states; an option text matching none of them is skipped
					// without adding an item.
					if (emoItem.equals(STATE_TERRIABLE)) {
						comboMood.addMenuItem(createMenuItem("/emotion_terriable.png", STATE_TERRIABLE, STATE_TERRIABLE));
					}
					else if (emoItem.equals(STATE_BAD)) {
						comboMood.addMenuItem(createMenuItem("/emotion_bad.png", STATE_BAD, STATE_BAD));
					}					
					else if (emoItem.equals(STATE_SOSO)) {
						comboMood.addMenuItem(createMenuItem("/emotion_soso.png", STATE_SOSO, STATE_SOSO));
					}
					else if (emoItem.equals(STATE_GOOD)) {
						comboMood.addMenuItem(createMenuItem("/emotion_good.png", STATE_GOOD, STATE_GOOD));
					}
					else if (emoItem.equals(STATE_GREAT)) {
						comboMood.addMenuItem(createMenuItem("/emotion_great.png", STATE_GREAT, STATE_GREAT));
					}
				}
			}
			else {			
				// With no option list, all five mood states are offered, from worst to best.
				comboMood.addMenuItem(createMenuItem("/emotion_terriable.png", STATE_TERRIABLE, STATE_TERRIABLE));
				comboMood.addMenuItem(createMenuItem("/emotion_bad.png", STATE_BAD, STATE_BAD));
				comboMood.addMenuItem(createMenuItem("/emotion_soso.png", STATE_SOSO, STATE_SOSO));
				comboMood.addMenuItem(createMenuItem("/emotion_good.png", STATE_GOOD, STATE_GOOD));
				comboMood.addMenuItem(createMenuItem("/emotion_great.png", STATE_GREAT, STATE_GREAT));	
			}
			// 体征
			if (optionPhyObj != null) {
				// Physical state accepts only TERRIABLE, MOREBAD, SOSO and MOREGREAT, so BAD, GOOD
				// or GREAT in this list add no item; SOSO is shown with the physical_good icon.
				ArrayList<String> optionVals = (ArrayList<String>) optionPhyObj;
				for (int i = 0; i < optionVals.size(); i++) {
					String emoItem = optionVals.get(i);
					if (emoItem.equals(STATE_TERRIABLE)) {
						comboPhysic.addMenuItem(createMenuItem("/physical_terriable.png", STATE_TERRIABLE, STATE_TERRIABLE));
					}
					else if (emoItem.equals(STATE_MOREBAD)) {
						comboPhysic.addMenuItem(createMenuItem("/physical_bad.png", STATE_MOREBAD, STATE_MOREBAD));
					}					
					else if (emoItem.equals(STATE_SOSO)) {
						comboPhysic.addMenuItem(createMenuItem("/physical_good.png", STATE_SOSO, STATE_SOSO));
					}
					else if (emoItem.equals(STATE_MOREGREAT)) {
						comboPhysic.addMenuItem(createMenuItem("/physical_great.png", STATE_MOREGREAT, STATE_MOREGREAT));
					}
				}
			}
			else {
				comboPhysic.addMenuItem(createMenuItem("/physical_terriable.png", STATE_TERRIABLE, STATE_TERRIABLE));
				comboPhysic.addMenuItem(createMenuItem("/physical_bad.png", STATE_MOREBAD, STATE_MOREBAD));
				comboPhysic.addMenuItem(createMenuItem("/physical_good.png", STATE_SOSO, STATE_SOSO));
				comboPhysic.addMenuItem(createMenuItem("/physical_great.png", STATE_MOREGREAT, STATE_MOREGREAT));
			}
			isInit = true;
		}

		// 表情
		Object inputEmoObj = null;
		if (emotion != null)
			inputEmoObj = emotion.get("input");
		// A non-empty input is stored in the model even when it matches no known state; in that
		// case the button image is left unchanged.
		if (inputEmoObj != null && inputEmoObj.toString().isEmpty() == false) {
			String emoItem = inputEmoObj.toString();
			model.setMood(emoItem);
			if (emoItem.equals(STATE_TERRIABLE))
				comboMood.getModel().setSwImage(adapter.getLocalImage(ICON_PATH + "/emotion_terriable.png"));
			else if (emoItem.equals(STATE_BAD))
				comboMood.getModel().setSwImage(adapter.getLocalImage(ICON_PATH + "/emotion_bad.png"));
			else if (emoItem.equals(STATE_SOSO))
				comboMood.getModel().setSwImage(adapter.getLocalImage(ICON_PATH + "/emotion_soso.png"));
			else if (emoItem.equals(STATE_GOOD))
				comboMood.getModel().setSwImage(adapter.getLocalImage(ICON_PATH + "/emotion_good.png"));
			else if (emoItem.equals(STATE_GREAT))
				comboMood.getModel().setSwImage(adapter.getLocalImage(ICON_PATH + "/emotion_great.png"));
		}
		// 默认情绪
		else {
			// A missing or empty mood input falls back to the best state, GREAT.
			model.setMood(STATE_GREAT); // 默认非常好的心情
			comboMood.getModel().setSwImage(adapter.getLocalImage(ICON_PATH + "/emotion_great.png"));

		}

		// 体征
		Object inputPhyObj = null;
		if (physistate != null)
			inputPhyObj = physistate.get("input");
		// Same rule as for mood, but matched against the four physical states.
		if (inputPhyObj != null && inputPhyObj.toString().isEmpty() == false) {
			String emoItem = inputPhyObj.toString();
			model.setPhyics(emoItem);
			if (emoItem.equals(STATE_TERRIABLE))
				comboPhysic.getModel().setSwImage(adapter.getLocalImage(ICON_PATH + "/physical_terriable.png"));
			else if (emoItem.equals(STATE_MOREBAD))
				comboPhysic.getModel().setSwImage(adapter.getLocalImage(ICON_PATH + "/physical_bad.png"));
			else if (emoItem.equals(STATE_SOSO))
				comboPhysic.getModel().setSwImage(adapter.getLocalImage(ICON_PATH + "/physical_good.png"));
			else if (emoItem.equals(STATE_MOREGREAT))
				comboPhysic.getModel().setSwImage(adapter.getLocalImage(ICON_PATH + "/physical_great.png"));
		}
		// 默认体征
		else {
			// A missing or empty physical input falls back to MOREGREAT.
			model.setPhyics(STATE_MOREGREAT); // 默认非常好的体征
			comboPhysic.getModel().setSwImage(adapter.getLocalImage(ICON_PATH + "/physical_great.png"));

		}

		// 数据设置
		model.setCurDate(date);
		model.setTemperature(tempreature);
		model.setWindDirection(winddirec);
		model.setWindForce(String.valueOf(windforce));
		// A missing humidity is a null Double, which String.valueOf turns into the text "null".
		model.setHumidity(String.valueOf(humidity));
		// Selecting the item keeps the button's current choice in step with the value just stored
		// in the model.
		if (model.getMood() != null && model.getMood().isEmpty() == false)
			comboMood.setSelectedItem(model.getMood());
		if (model.getPhyics() != null && model.getPhyics().isEmpty() == false)
			comboPhysic.setSelectedItem(model.getPhyics());
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getValue() {

		// The model is refreshed from the buttons first, so the user's current picks are returned
		// rather than the values loaded by setValue.
		model.setMood(comboMood.getModel().getNowCommonds());
		model.setPhyics(comboPhysic.getModel().getNowCommonds());
		// Emotion and physistate are written as plain strings, not as the nested maps that
		// setValue reads, and humidity and eventtime are not written.
		HashMap mainContent = new HashMap();

		mainContent.put("temperature", model.getTemperature());
		mainContent.put("winddirection", model.getWindDirection());
		mainContent.put("windforce", model.getWindForce());
		mainContent.put("emotion", model.getMood());			
		mainContent.put("physistate", model.getPhyics());
		return mainContent;
	}

	/**
	 * isDirty 返回碎片是否发生改变
	 */
	@Override
	public boolean isDirty() {
		// A change in either button marks the whole pane as changed.
		return (dirty || comboMood.isDirty() || comboPhysic.isDirty());
	}

	/**
	 * Listener registration has no effect in this pane.
	 */
	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
	}

	@Override
	public void clearDirty() {
		// Resets both buttons and the local flag, so isDirty returns false until another change is
		// made.
		comboMood.clearDirty();
		comboPhysic.clearDirty();
		dirty = false;
	}

}
