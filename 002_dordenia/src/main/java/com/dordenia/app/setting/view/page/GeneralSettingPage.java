/*
 * Builds the general settings page, where the user picks a province and city for their location
 * and opts in or out of the user experience program. Province and city data come from a text
 * resource read into an ordered map. That map fills the province combo box and, once a province is
 * chosen, the city combo box. The page creates a GeneralPageModel and a GeneralPageController and
 * registers the controller on its widgets. It then listens to the model's change events to rebuild
 * the city list or to enable and disable the two save buttons. Every child is placed at absolute
 * coordinates by reLayout.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.controller.GeneralPageController;
import com.dordenia.app.setting.event.CustomChangeEvent;
import com.dordenia.app.setting.model.GeneralPageModel;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OSwitchButton;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * 功能描述：系统设置——常规设置界面
 */
public class GeneralSettingPage extends BaseSettingPage implements ChangeListener {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public static final String ID = "OriSetting.GeneralSettingPage";

	/**
	 * Resource name passed to the adapter's global document lookup. Each line is read as
	 * province=comma-separated cities.
	 */
	private static final String CITY_PATH = "city.txt";

	private GeneralPageModel model;

	private GeneralPageController controller;

	private OTitleLine titleLineTime;

	private OTitleLine titleLineLocation;

	private JLabel labelUserPlan;

	private JLabel labelDate;

	private JLabel labelTime;

	private JLabel labelDateStyle;

	private JLabel labelLocation;

	private JPanel panelTimeStyle;

	private JLabel labelTimeStyle;

	private OButtonEx buttonSaveTimeUpdate;

	private OButtonEx buttonSaveLocationUpdate;

	private ODatetimeEditor dateTimeEditorDate;

	private ODatetimeEditor dateTimeEditorTime;

	private OComboBoxNoBorder comboBoxDateStyle;

	private OComboBoxNoBorder comboBoxProvince;

	private OComboBoxNoBorder comboBoxCity;

	private OSwitchButton switchButtonTimeStyle;

	private JLabel labelTimeStyleText;

	/**
	 * Maps each province to its raw comma-separated city string. Being a LinkedHashMap, it keeps
	 * file order, which becomes the order of the province combo box.
	 */
	private LinkedHashMap<String, String> mapProvAndCity;

	/**
	 * Row height for combo boxes and labels: the base component height plus one spacing unit above
	 * and one below.
	 */
	private int compHeight;

	private int space;

	private int btnWidth;

	private int btnHeight;

	private int btnSwitchW;

	private int btnSwitchH;

	private OCheckBox checkBoxUserExpeProgram;
	private OHref hrefUserExpeProgram;

	private JPanel panelLine;

	private Logger logger = OriLog.getLogger(this.getClass());

	public GeneralSettingPage() {
		super();
		init();
	}

	/**
	 * Order matters: initComponents creates the model, controller and buttons before calParameters
	 * reads buttonSaveTimeUpdate's default size, and the listeners below can only be attached once
	 * those objects exist.
	 */
	private void init() {
		initComponents();
		calParameters();
		addComponents();
		buttonSaveTimeUpdate.addActionListener(controller);
		buttonSaveLocationUpdate.addActionListener(controller);

		model.addChangeListener(this);
		model.setDateTimeCanSave(false);
		model.setLocationCanSave(false);

		// Called explicitly after the flags are set so the buttons start disabled, whether or not
		// setting the flags fired a change event.
		initStyle();
		initTimeFormat();
	}

	@Override
	public void initComponents() {

		setOpaque(false);

		Font desFont = adapter.getGlobalFont("DESCRIPTION_FONT");

		Font bodyFont = adapter.getGlobalFont("BODY_FONT");

		model = new GeneralPageModel();
		controller = new GeneralPageController(model, serializer);
		controller.setView(this);

		mapProvAndCity = new LinkedHashMap<String, String>();
		// Must run before initProvience, which fills the province combo box from this map.
		initProvienceData();

		labelUserPlan = new JLabel(
				adapter.getLocalString("Setting_General_Label_UserExpeProgram"));
		labelUserPlan.setFont(adapter.getGlobalFont("BODY_FONT"));
		checkBoxUserExpeProgram = new OCheckBox(
				uIAdapterUtil.getLocalString("Setting_General_Label_Agree"));
		Boolean joinUserExpeProgram = PipsUserManageService.getInstance().getCurrentUser()
				.getJoinUserExpeProgram();
		// A null Boolean is treated as not joined; passing it straight to setSelected would throw
		// a NullPointerException on unboxing.
		if (null == joinUserExpeProgram) {
			checkBoxUserExpeProgram.setSelected(false);
		} else {
			checkBoxUserExpeProgram.setSelected(joinUserExpeProgram);
		}
		checkBoxUserExpeProgram.setFont(desFont);
		checkBoxUserExpeProgram.setActionCommand("CheckUserExpeProgram");
		checkBoxUserExpeProgram.addActionListener(controller);

		hrefUserExpeProgram = new OHref(
				uIAdapterUtil.getLocalString("Setting_General_Label_UserExpeProgram"));
		hrefUserExpeProgram.getHrefModel().setTextFont(desFont);
		hrefUserExpeProgram.setActionCommand("UserExpeProgram");
		hrefUserExpeProgram.addActionListener(controller);

		panelLine = new JPanel();
		panelLine.setBackground(
				UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));

		titleLineTime = new OTitleLine();
		titleLineTime.setPreferredSize(new Dimension(100, 50));
		titleLineTime.setNameText(adapter.getLocalString("Seting_General_Subtopic_DateTime"));
		titleLineTime.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

		labelDate = new JLabel(adapter.getLocalString("Seting_General_Label_Date"));
		labelDate.setFont(bodyFont);

		dateTimeEditorDate = new ODatetimeEditor();
		dateTimeEditorDate.setPreferredSize(new Dimension(500, 100));
		dateTimeEditorDate.setFont(bodyFont);
		dateTimeEditorDate.setIsEdit(false);

		labelTime = new JLabel(adapter.getLocalString("Seting_General_Label_Time"));
		labelTime.setFont(bodyFont);

		dateTimeEditorTime = new ODatetimeEditor();
		dateTimeEditorTime.setPreferredSize(new Dimension(500, 100));
		dateTimeEditorTime.setFont(bodyFont);
		dateTimeEditorTime.setIsEdit(false);

		labelDateStyle = new JLabel(adapter.getLocalString("Seting_General_Label_DateStyle"));
		labelDateStyle.setFont(bodyFont);

		comboBoxDateStyle = new OComboBoxNoBorder();
		comboBoxDateStyle.setHasBorder(true);
		comboBoxDateStyle.setActionCommand("DATESTYLE");
		Date now = new Date();
		// Item order is the contract with initDateStyle: index 0 is the short yyyy-MM-dd form, 1
		// the localized long form and 2 the localized long form with weekday. Each item shows
		// today's date in that format.
		comboBoxDateStyle.addItem(formatDate("yyyy-MM-dd", now));
		comboBoxDateStyle
				.addItem(formatDate(adapter.getLocalString("Setting_GeneralSettingPage_Date"), now));
		comboBoxDateStyle.addItem(
				formatDate(adapter.getLocalString("Setting_GeneralSettingPage_Date_E"), now));

		labelTimeStyle = new JLabel(adapter.getLocalString("Setting_General_Label_HourStyle"));
		labelTimeStyle.setFont(bodyFont);

		String[] timeStyleNames = new String[] {
				adapter.getLocalString("Setting_General_Button_True"),
				adapter.getLocalString("Setting_General_Button_False") };
		switchButtonTimeStyle = new OSwitchButton(false, timeStyleNames);
		switchButtonTimeStyle.addSwitchButtonListener(controller);

		panelTimeStyle = new JPanel();
		panelTimeStyle.setLayout(null);
		panelTimeStyle.setBackground(adapter.getGlobalColor("WHITE"));
		panelTimeStyle.add(switchButtonTimeStyle);

		labelTimeStyleText = new JLabel();
		// Takes characters 11 to 15 of the editor's date string; for a string laid out as
		// yyyy-MM-dd HH:mm:ss that is HH:mm. A shorter string would throw
		// StringIndexOutOfBoundsException.
		labelTimeStyleText.setText(dateTimeEditorTime.getDate().substring(11, 16));
		labelTimeStyleText.setFont(desFont);
		labelTimeStyleText.setForeground(adapter.getGlobalColor("LIGHT_BLUE"));

		buttonSaveTimeUpdate = new OButtonEx(
				adapter.getLocalString("Setting_General_Button_SaveUpadte"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		buttonSaveTimeUpdate.setActionCommand("SAVEDATE");

		titleLineLocation = new OTitleLine();
		titleLineLocation.setPreferredSize(new Dimension(500, 200));
		titleLineLocation.setNameText(adapter.getLocalString("Setting_SettingModel_General"));
		titleLineLocation.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
		titleLineLocation.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
		labelLocation = new JLabel(adapter.getLocalString("Setting_General_Label_Location"));
		labelLocation.setFont(bodyFont);

		comboBoxProvince = new OComboBoxNoBorder();
		comboBoxProvince.setHasBorder(true);
		comboBoxProvince.setActionCommand("PROVIENCE");
		comboBoxProvince.setFont(desFont);
		// This placeholder stays at index 0; initProvience appends the map's keys after it.
		comboBoxProvince.addItem(adapter.getLocalString("Setting_General_Provience"));

		comboBoxCity = new OComboBoxNoBorder();
		comboBoxCity.setHasBorder(true);
		comboBoxCity.setActionCommand("CITY");
		comboBoxCity.setFont(desFont);
		comboBoxCity.addItem(adapter.getLocalString("Setting_General_City"));

		buttonSaveLocationUpdate = new OButtonEx(
				adapter.getLocalString("Setting_General_Button_SaveUpadte"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		buttonSaveLocationUpdate
				.setActionCommand("SAVELOCATION");

		// Initial selections are made before the controller is attached below, so these
		// programmatic setSelectedIndex and setSelectedItem calls do not reach the controller.
		initDateStyle();
		initProvience();
		comboBoxDateStyle.addActionListener(controller);
		comboBoxProvince.addItemListener(controller);
		comboBoxCity.addItemListener(controller);
	}

	@Override
	public void calParameters() {
		// A null layout means nothing moves unless reLayout sets bounds explicitly.
		setLayout(null);
		space = adapter.getGlobalBaseSize("SPACING");
		compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT") + 2 * space;
		btnWidth = buttonSaveTimeUpdate.getDefaultSize().width;
		btnHeight = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
		btnSwitchW = adapter.getGlobalBaseSize("SWITCH_BUTTON_WIDTH");
		btnSwitchH = adapter.getGlobalBaseSize("SWITCH_BUTTON_HEIGHT");

		// Centers the switch vertically in a row; for example, compHeight 40 and btnSwitchH 20
		// give y = 10.
		int switchButtonH = (compHeight - btnSwitchH) / 2;
		switchButtonTimeStyle.setBounds(10, switchButtonH, btnSwitchW * 3 / 4, btnSwitchH);

		add(labelUserPlan);
		add(checkBoxUserExpeProgram);
		add(panelLine);
		add(hrefUserExpeProgram);

		add(titleLineLocation);
		add(labelLocation);
		add(comboBoxProvince);
		add(comboBoxCity);
		add(buttonSaveLocationUpdate);
	}

	@Override
	protected void reLayout() {

		int offsetx = space * 6;
		int offsety = space * 4;
		int width = getWidth();
		// Skips layout until the page has a real width, since every position below is derived from
		// it.
		if (width <= 0) {
			return;
		}
		// The combo pair spans 40% of the page width, after a fixed 100-pixel label column.
		Double rwidth = width * 0.4;
		Double lblwidth = 100.0;
		int titleLineH = adapter.getStringH(titleLineLocation.getNameTextFont());
		titleLineLocation.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);

		offsety += titleLineH * 2;
		offsety += space;
		offsetx += space * 4;
		labelLocation.setBounds(offsetx, offsety, lblwidth.intValue(), compHeight);
		// Worked example with space 5 and width 1000: offsetx is 50 here, rwidth is 400 and
		// space/2 is 2. The province box goes at x 150 with width 198, and the city box at x 352
		// with width 198, so its right edge is 550.
		comboBoxProvince.setBounds(offsetx + lblwidth.intValue(), offsety,
				rwidth.intValue() / 2 - space / 2, compHeight);
		comboBoxCity.setBounds(offsetx + lblwidth.intValue() + rwidth.intValue() / 2 + space / 2,
				offsety, rwidth.intValue() / 2 - space / 2, compHeight);

		offsety += compHeight;
		offsety += space * 4;
		// The right edge of the save button is placed at rwidth + lblwidth + offsetx, which is 550
		// in the example above, so it lines up with the city box's right edge.
		buttonSaveLocationUpdate.setBounds(
				rwidth.intValue() + lblwidth.intValue() + offsetx - btnWidth, offsety, btnWidth,
				btnHeight);

		offsety += btnHeight;
		offsety += space * 4;
		// A one-pixel-high panel drawn as a horizontal separator.
		panelLine.setBounds(offsetx, offsety, LayoutUtil.getPageContentWidth(), 1);

		offsety += space * 4;
		int bodyH = adapter.getStringH(labelUserPlan.getFont());
		int desH = adapter.getStringH(checkBoxUserExpeProgram.getFont());
		labelUserPlan.setBounds(offsetx, offsety, rwidth.intValue(), bodyH);

		offsety += bodyH;
		offsety += space * 2;
		checkBoxUserExpeProgram.setBounds(offsetx, offsety, checkBoxUserExpeProgram.getDefaultDimension().width, desH);

		// Moves offsetx past the checkbox so the link sits on the same row, directly to its right.
		offsetx += checkBoxUserExpeProgram.getDefaultDimension().width;
		int widthHref = adapter.getStringW(hrefUserExpeProgram.getFont(), hrefUserExpeProgram.getText());
		hrefUserExpeProgram.setBounds(offsetx, offsety, widthHref, desH);

	}

	public OCheckBox getCheckBoxUserExpeProgram() {
		return checkBoxUserExpeProgram;
	}

	private String formatDate(String pattern, Date date) {
		// A new formatter is built on each call. A pattern that SimpleDateFormat cannot parse,
		// such as a bad localized string, throws IllegalArgumentException.
		SimpleDateFormat formater = new SimpleDateFormat(pattern);
		return formater.format(date);
	}

	public void initDateStyle() {
		// Maps the model's date style to the combo index laid out in initComponents. A style
		// matching none of the three leaves the selection untouched.
		if (model.getDateStyle().equals(GeneralPageModel.DateStyle.SHORT)) {
			comboBoxDateStyle.setSelectedIndex(0);
		} else if (model.getDateStyle().equals(GeneralPageModel.DateStyle.LONG)) {
			comboBoxDateStyle.setSelectedIndex(1);
		} else if (model.getDateStyle().equals(GeneralPageModel.DateStyle.LONGWEEK)) {
			comboBoxDateStyle.setSelectedIndex(2);
		}

	}

	public void initStyle() {
		// Mirrors the model's two can-save flags onto the save buttons. This is the only method
		// here that enables them again.
		if (model.isDateTimeCanSave()) {
			buttonSaveTimeUpdate.setEnabled(true);
		} else {
			buttonSaveTimeUpdate.setEnabled(false);
		}
		if (model.isLocationCanSave()) {
			buttonSaveLocationUpdate.setEnabled(true);
		} else {
			buttonSaveLocationUpdate.setEnabled(false);
		}
	}

	public void initProvienceData() {
		try {
			URL url = adapter.getGlobalDocument(CITY_PATH);
			URLConnection urlcon = url.openConnection();
			InputStreamReader read = new InputStreamReader(urlcon.getInputStream());
			String text = "";
			// The try-with-resources closes the reader, and with it the connection's stream, even
			// when parsing fails.
			try (BufferedReader br = new BufferedReader(read)) {
			while ((text = br.readLine()) != null) {
				String[] cities = text.split("=");
				// For a line "P=c1,c2" this stores key P with value "c1,c2". A later line with the
				// same key overwrites it. A line without "=" throws
				// ArrayIndexOutOfBoundsException, which lands in the catch and ends reading,
				// keeping only the entries stored before it.
				mapProvAndCity.put(cities[0], cities[1]);
			}
			}
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}

	}

	public void initProvience() {
		String city = model.getCity();
		Set<String> set = mapProvAndCity.keySet();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String s = it.next();
			comboBoxProvince.addItem(s);
		}
		// When the saved province is a key, it and its city list are restored and the saved city
		// is selected if non-empty. Otherwise the page falls back to the 北京 entry for both
		// province and city.
		if (mapProvAndCity.containsKey(model.getProvince())) {
			comboBoxProvince.setSelectedItem(model.getProvince());
			updateCity(model.getProvince());
			if (city != null && !city.equals("")) {
				comboBoxCity.setSelectedItem(model.getCity());
			}
		} else {
			comboBoxProvince.setSelectedItem("北京");
			updateCity("北京");
			comboBoxCity.setSelectedItem("北京");
		}
	}

	/**
	 * 刷新城市
	 * @param provience
	 */
	public synchronized void updateCity(String provience) {
		// Clears the old province's cities first, so switching provinces never leaves stale
		// entries.
		comboBoxCity.removeAllItems();
		String cities = mapProvAndCity.get(provience);
		// A province with no entry, or an empty one, gets only the placeholder, and the location
		// save button is disabled. The button is enabled again only through initStyle.
		if (cities == null || cities.isEmpty()) {
			comboBoxCity.addItem(adapter.getLocalString("Setting_General_City"));
			buttonSaveLocationUpdate.setEnabled(false);
		} else {
			String[] cs = cities.split(",");
			for (String s : cs) {
				comboBoxCity.addItem(s);
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {

		// Any ChangeEvent that is not a CustomChangeEvent would throw ClassCastException here.
		CustomChangeEvent custevent = (CustomChangeEvent) e;
		if (custevent.getType().equals(CustomChangeEvent.ChangeEventType.LINKUPDATE)) {

			// LINKUPDATE means the model's province changed, so the city list is rebuilt from it.
			updateCity(model.getProvince());
		}

		if (custevent.getType().equals(CustomChangeEvent.ChangeEventType.BUTTON)) {

			initStyle();
		}
	}

	public void initTimeFormat() {
		// The null check lets an unset time format fall through to the unselected, non-24-hour
		// state.
		if (model.getTimeformat() != null
				&& model.getTimeformat().equals(GeneralPageModel.TimeFormat.HOUR24)) {
			switchButtonTimeStyle.setSelected(true);
		} else {
			switchButtonTimeStyle.setSelected(false);
		}
	}

	/**
	 * @return the comboBoxCity
	 */
	public OComboBox getComboBoxCity() {
		return comboBoxCity;
	}

	/**
	 * @return the comboBoxProvince
	 */
	public OComboBox getComboBoxProvince() {
		return comboBoxProvince;
	}
}
