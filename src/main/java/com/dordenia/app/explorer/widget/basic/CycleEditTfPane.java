/*
 * Edits a recurrence setting held as JSON with keys cycleid (1 to 11), cycleendtime in
 * milliseconds and an optional cycletype object holding type, frequency and selection. setData
 * validates the JSON, then refleshCycleData rebuilds up to three stacked rows: the id, deadline
 * and tip row is always present; the type and frequency row appears only for id 11; the
 * multi-choice selection row appears for id 10, or for id 11 with a type other than 1. getData
 * turns the shown labels back into keys through the same dictionaries, so labels and keys must
 * stay one-to-one. The nested Handler reacts to combo changes by calling switchCycleId or
 * switchCycleType and by setting the dirty flag. The start-time fields filled by setStartTime
 * supply default selections and the single number written for ids 3 to 8.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.framework.gui.layout.DefaultLayoutManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * Rows appear on screen in the order their containers are added to this component, and
 * getPaneHeight counts those children.
 */
public class CycleEditTfPane extends JComponent {
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private Logger logger = OriLog.getLogger(CycleEditTfPane.class);
	
	private Font defaultLabelFont;
	
	private String cycleIdLabelName;
	private LabelEditor cycleIdLabel;
	private OComboBoxNoBorder cycleIdComp;
	private JButton tipButton;
	private OPopupMenu tipPopup;
	
	private String cycleDeadlineLabelName;
	private LabelEditor cycleDeadlineLabel;
	private CycleDatetime cycleDeadlineComp;
	
	private String cycleTypeLabelName;
	private LabelEditor cycleTypeLabel;
	private OComboBoxNoBorder cycleTypeComp;//下拉框2
	
	private String cycleFrequencyLabelName;
	private LabelEditor cycleFrequencyLabel;
	private CycleFreqComboBox cycleFrequencyComp;//下拉框3
	
	private String cycleSelectionLabelName;
	private LabelEditor cycleSelectionLabel;
	private MultiComboBox cycleSelectionComp;
	
	private JComponent firstContainer;
	private JComponent secondContainer;
	private JComponent thirdContainer;
	
	private JSONObject jsonData;
	private JSONObject defaultValue;
	private Handler handler;
	
	/**
	 * Both sizes are read here from the global settings and may be replaced by setGapAndSize;
	 * FirstContainerLayout reads them again on every layout pass.
	 */
	private int compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
	private int labelWidth = adapter.getLocalBaseSize("ISEDITOR_FOUR_WORD_WIDTH") * 2;
	
	private int space;
	private int leftGap;
	private int rightGap;
	private int middleGap;
	private int lbl2CompGap;
	private int topGap;
	
	/**
	 * Display dictionaries keyed by the numbers stored in the JSON; getData and the Handler search
	 * their values to map a shown label back to its key.
	 */
	private Map<Integer,String> idDictionary;
	private Map<Integer,String> typeDictionary;
	private List<Integer> freqDictionary;
	/**
	 * Keyed by cycle type: 2 holds weekdays, 3 days of month, 4 months. Type 1 has no entry, which
	 * is why every selection path skips type 1.
	 */
	private Map<Integer,Map<Integer,String>> selectionDictionary;
	
	/**
	 * startTime and the three values derived from it supply default selections; setStartWeek,
	 * setStartDay and setStartMonth fill their value only while it is still null.
	 */
	private Date startTime;
	private Integer startWeek;
	private Integer startDay;
	private Integer startMonth;
	
	private boolean bInit;
	/**
	 * initStart and initData describe the loaded state; changeDefaultCycle compares against them
	 * to decide whether getData keeps the loaded selection text.
	 */
	private Date initStart;
	private JSONObject initData;
	/**
	 * Set by the Handler on user edits and reset by clearDirty; isDirty also consults the
	 * selection component's own flag.
	 */
	private boolean dirty;
	
	public CycleEditTfPane() {
		super();
		defaultLabelFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		

		space = adapter.getGlobalBaseSize("SPACING");
		// Gaps are multiples of the global spacing unit; e.g. with SPACING 5 the label-to-field
		// gap is 10.
		leftGap = 2 * space;
		rightGap = space;
		middleGap = space;
		lbl2CompGap = 2 * space;
		topGap = space;
		
		// One column, no outer insets and no gap between rows, so each row container sits directly
		// under the previous one.
		setLayout(new MigLayout("insets 0,wrap 1", "grow", "[]0[]"));
		try {
			// No-cycle default: id 1, type 1, frequency 1, empty selection and no deadline,
			// applied below so the pane starts in a state setData accepts.
			defaultValue = new JSONObject("{cycleid:1,cycletype:{type:1,frequency:1,selection:''},cycleendtime:0}");
		} catch (JSONException e) {
			logger.error(OriLog.logStack(e));
		}
		// Created before initComponents, which registers it as an action listener on the id combo
		// and would otherwise register null.
		handler = new Handler();
		initDataDictionary();
		initComponents();
		setData(defaultValue);
		// Item listeners are attached only after the first setData, so filling the combos from the
		// default value neither switches rows nor marks the pane dirty.
		cycleIdComp.addItemListener(handler);
		cycleTypeComp.addItemListener(handler);
		cycleFrequencyComp.addItemListener(handler);
		// Both picking and clearing a deadline reach the Handler, which only marks the pane dirty.
		cycleDeadlineComp.addDateTimeSelectListener(handler);
		cycleDeadlineComp.addInputClearListener(handler);
	}

	/**
	 * TreeMaps keep keys ascending, so values() yields combo items in key order and getData
	 * rebuilds selection strings in ascending key order.
	 */
	private void initDataDictionary() {
		idDictionary = new TreeMap<Integer,String>();
		typeDictionary = new TreeMap<Integer,String>();
		freqDictionary = new ArrayList<Integer>();
		selectionDictionary = new HashMap<Integer,Map<Integer,String>>();
		
		idDictionary.put(1, adapter.getLocalString("Cycle_Id_Item_NoCycle"));
		idDictionary.put(2, adapter.getLocalString("Cycle_Id_Item_EveryDay"));
		idDictionary.put(3, adapter.getLocalString("Cycle_Id_Item_EveryWeek"));
		idDictionary.put(4, adapter.getLocalString("Cycle_Id_Item_EveryTwoWeek"));
		idDictionary.put(5, adapter.getLocalString("Cycle_Id_Item_EveryMonth"));
		idDictionary.put(6, adapter.getLocalString("Cycle_Id_Item_EveryQuarter"));
		idDictionary.put(7, adapter.getLocalString("Cycle_Id_Item_EveryHalfDay"));
		idDictionary.put(8, adapter.getLocalString("Cycle_Id_Item_EveryYear"));
		idDictionary.put(9, adapter.getLocalString("Cycle_Id_Item_WorkDay"));
		idDictionary.put(10, adapter.getLocalString("Cycle_Id_Item_CustomWeek"));
		idDictionary.put(11, adapter.getLocalString("Cycle_Id_Item_Custom"));
		
		typeDictionary.put(1, adapter.getLocalString("Cycle_Type_Item_Day"));
		typeDictionary.put(2, adapter.getLocalString("Cycle_Type_Item_Week"));
		typeDictionary.put(3, adapter.getLocalString("Cycle_Type_Item_Month"));
		typeDictionary.put(4, adapter.getLocalString("Cycle_Type_Item_Year"));
		
		// Frequencies 1 through 999 as Integer items, which lets getData cast the selected
		// frequency straight back to Integer.
		for (int i = 0; i < 999; i++){
			freqDictionary.add(i+1);
		}
		
		// Monday is 1 through Sunday 7; getDefaultSelection and setStartTime convert Calendar's
		// Sunday-first numbering to this scheme.
		TreeMap<Integer,String> weeks = new TreeMap<Integer,String>();
		weeks.put(1, adapter.getLocalString("Cycle_Selection_Week_Monday"));
		weeks.put(2, adapter.getLocalString("Cycle_Selection_Week_Tuesday"));
		weeks.put(3, adapter.getLocalString("Cycle_Selection_Week_Wednesday"));
		weeks.put(4, adapter.getLocalString("Cycle_Selection_Week_Thursday"));
		weeks.put(5, adapter.getLocalString("Cycle_Selection_Week_Friday"));
		weeks.put(6, adapter.getLocalString("Cycle_Selection_Week_Saturday"));
		weeks.put(7, adapter.getLocalString("Cycle_Selection_Week_Sunday"));
		selectionDictionary.put(2, weeks);
		
		TreeMap<Integer,String> daysOfMonth = new TreeMap<Integer,String>();
		String dayName = adapter.getLocalString("Cycle_Selection_MonthOfDay");
		for(int i=1;i<=31;i++){
			// Each label is the number followed by the localized suffix, so day 5 reads as "5"
			// plus that suffix and no two labels are equal.
			daysOfMonth.put(i, ""+i+dayName);
		}
		selectionDictionary.put(3, daysOfMonth);

		String monthName = adapter.getLocalString("Cycle_Selection_YearOfMonth");
		TreeMap<Integer,String> months = new TreeMap<Integer,String>();
		for(int i=1;i<=12;i++){
			months.put(i, ""+i+monthName);
		}
		selectionDictionary.put(4, months);
	}

	/**
	 * Builds every control once; later refreshes only swap combo models and change which row
	 * containers are added.
	 */
	private void initComponents() {
		cycleIdLabelName = adapter.getLocalString("Cycle_Id_LabelName");
		cycleIdLabel = new LabelEditor();
		cycleIdLabel.setHorizontalAlignment(SwingConstants.CENTER);
		cycleIdLabel.setFont(defaultLabelFont);
		cycleIdLabel.setText(cycleIdLabelName);
		cycleIdComp = new OComboBoxNoBorder();
		cycleIdComp.setMaximumRowCount(7);
		cycleIdComp.addActionListener(handler);
		cycleIdComp.setOpaque(false);
		cycleIdComp.setHasBorder(true);
		tipButton = new JButton();
		// The icon's pixel size becomes the button's preferred and minimum size, and
		// FirstContainerLayout places the button at that preferred size.
		BufferedImage imgIntro = (BufferedImage) adapter.getLocalImage("/explorer/introduce/listicon.png");
		tipButton.setIcon(new ImageIcon(imgIntro));
	    tipButton.setPreferredSize(new Dimension(imgIntro.getWidth(), imgIntro.getHeight()));//大小随着图片改变
	    tipButton.setMinimumSize(new Dimension(imgIntro.getWidth(), imgIntro.getHeight()));
	    tipButton.setFocusPainted(false);
	    tipButton.setBorder(null);
	    tipButton.setOpaque(false);
	    tipButton.setContentAreaFilled(false);
	    // Hovering opens the tip as well as clicking; showCycleTip does nothing while its popup is
	    // still showing.
	    tipButton.addMouseListener(new MouseAdapter() {
	        public void mouseEntered(MouseEvent e) {
	            tipButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	            showCycleTip();
	        }
	        public void mouseExited(MouseEvent e) {
	            tipButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	        }
	    });
	    tipButton.setActionCommand("intro_cycle");
	    tipButton.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		showCycleTip();
	    	}
	    });
	    // Hidden at start; setData and the Handler show it only while the chosen id is not 1.
	    tipButton.setVisible(false);
	    
		cycleDeadlineLabelName = adapter.getLocalString("Cycle_Deadline_LabelName");
		cycleDeadlineLabel = new LabelEditor();
		cycleDeadlineLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		cycleDeadlineLabel.setFont(defaultLabelFont);
		cycleDeadlineLabel.setText(cycleDeadlineLabelName);
		cycleDeadlineComp = new CycleDatetime();		
		
		cycleTypeLabelName = adapter.getLocalString("Cycle_Type_LabelName");
		cycleTypeLabel = new LabelEditor();
		cycleTypeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		cycleTypeLabel.setFont(defaultLabelFont);
		cycleTypeLabel.setText(cycleTypeLabelName);
		cycleTypeComp = new OComboBoxNoBorder();
		cycleTypeComp.setMaximumRowCount(7);
		cycleTypeComp.setOpaque(false);
		cycleTypeComp.setHasBorder(true);

		cycleFrequencyLabelName = adapter.getLocalString("Cycle_Freq_LabelName");
		cycleFrequencyLabel = new LabelEditor();
		cycleFrequencyLabel.setHorizontalAlignment(SwingConstants.CENTER);
		cycleFrequencyLabel.setFont(defaultLabelFont);
		cycleFrequencyLabel.setText(cycleFrequencyLabelName);
		cycleFrequencyComp = new CycleFreqComboBox();
		cycleFrequencyComp.setMaximumRowCount(7);
		cycleFrequencyComp.setOpaque(false);
		cycleFrequencyComp.setHasBorder(true);
		
		cycleSelectionLabelName = adapter.getLocalString("Cycle_Selection_LabelName");
		cycleSelectionLabel = new LabelEditor();
		cycleSelectionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		cycleSelectionLabel.setFont(defaultLabelFont);
		cycleSelectionLabel.setText(cycleSelectionLabelName);
		cycleSelectionComp = new MultiComboBox();
		// A small minimum width lets the selection field shrink with the pane instead of forcing
		// it wider.
		cycleSelectionComp.setMinimumSize(new Dimension(10, compHeight));
		
		// Row containers; initLayout gives them layouts and children, and the refresh methods
		// decide which of them are added to this pane.
		firstContainer = new JComponent(){};
		secondContainer = new JComponent(){};
		thirdContainer = new JComponent(){};
		initLayout();
	}
	
	/**
	 * Places the first row by hand so the deadline label starts exactly at half the width. The id
	 * combo gets W/2 - (3*space + labelWidth); with W=600, labelWidth=80 and space=5 the combo
	 * spans 90 to 295, the deadline label starts at 300, and its field spans 390 to 595, leaving
	 * space as the right margin.
	 */
	class FirstContainerLayout extends DefaultLayoutManager{
		public void layoutContainer(Container parent) {
			int width = parent.getWidth();
			int height = parent.getHeight();
			cycleIdLabel.setBounds(
					space*0,
					topGap, 
					labelWidth, 
					compHeight);
			int cycleIdCompWidth = (width/2 - (2*space + labelWidth + space));
			cycleIdComp.setBounds( 
					space*0 + labelWidth +2*space,
					topGap, 
					cycleIdCompWidth, 
					compHeight);
			cycleDeadlineLabel.setBounds(
					cycleIdComp.getX() + cycleIdComp.getWidth() + space, 
					topGap,
					labelWidth, 
					compHeight);
			int cycleDeadlineCompWidth = cycleIdCompWidth;
			cycleDeadlineComp.setBounds( 
					cycleDeadlineLabel.getX() + cycleDeadlineLabel.getWidth() + 2*space, 
					topGap,
					cycleDeadlineCompWidth, 
					compHeight);
			int tipBtnWidth = tipButton.getPreferredSize().width;
			int tipBtnHeight = tipButton.getPreferredSize().height;
			// The tip button shares the deadline label's x and is centred vertically in the row;
			// with compHeight 24 and a 16-pixel icon it sits topGap + 4 from the top.
			tipButton.setBounds(
					cycleIdComp.getX() + cycleIdComp.getWidth() + space, 
					topGap + (compHeight-tipBtnHeight)/2,
					tipBtnWidth, 
					tipBtnHeight);
		}
	}
	
	/**
	 * Clears and refills each container, so setGapAndSize can call it again without duplicating
	 * children; the type and frequency sub-panes are created anew on each call.
	 */
	private void initLayout(){
		firstContainer.removeAll();
		firstContainer.setLayout(new FirstContainerLayout());
		// Overrides the centred alignment set in initComponents, so both first-row labels end up
		// right-aligned.
		cycleIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		cycleDeadlineLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		firstContainer.add(cycleIdLabel);
		firstContainer.add(cycleIdComp);
		firstContainer.add(tipButton);
		firstContainer.add(cycleDeadlineLabel);		
		firstContainer.add(cycleDeadlineComp);
		
		secondContainer.removeAll();
		// Two equal columns for type and frequency; the row is fixed at compHeight and preceded by
		// a topGap gap.
		secondContainer.setLayout(new MigLayout(
				"insets 0",
			    "["+50+"%]" + "0" + "["+50+"%]" + "0",
			    topGap + "["+compHeight+"!]"));
	    /**first column*/
	    JComponent cycleTypePane = new JComponent(){};
	    // Label column fixed at labelWidth and right-aligned, then lbl2CompGap, then a growing
	    // field with space after it; the frequency pane below and the third row repeat this
	    // pattern.
	    cycleTypePane.setLayout(new MigLayout("insets 0","[" + labelWidth + "!,right]" + lbl2CompGap + "[grow]" + space, "[grow]"));
	    cycleTypePane.add(cycleTypeLabel,"cell 0 0");
	    cycleTypePane.add(cycleTypeComp,"cell 1 0,grow");
	    /**second column*/
	    JComponent cycleFrequencyPane = new JComponent(){};
	    cycleFrequencyPane.setLayout(new MigLayout("insets 0","[" + labelWidth + "!,right]"+ lbl2CompGap + "[grow]" + space, "[grow]"));
	    cycleFrequencyPane.add(cycleFrequencyLabel,"cell 0 0");
	    cycleFrequencyPane.add(cycleFrequencyComp,"cell 1 0,grow");
	    
		secondContainer.add(cycleTypePane,"cell 0 0,grow");
	    secondContainer.add(cycleFrequencyPane,"cell 1 0,grow");
	    
	    thirdContainer.removeAll();
		thirdContainer.setLayout(new MigLayout(
				"insets 0",                                           
			    space * 0 + "["+labelWidth+"!,right]" + lbl2CompGap + "[grow]" + space, 
			    topGap + "["+ compHeight+ "!]"));
		thirdContainer.add(cycleSelectionLabel, "cell 0 0");
		thirdContainer.add(cycleSelectionComp, "cell 1 0,grow");
	}
	
	/**
	 * Rejects null, an id outside 1 to 11, and, for id 11, a type outside 1 to 4, a frequency
	 * under 1, or an empty selection with a type other than 1. Each rejection only logs and leaves
	 * the display, dirty flag and initData as they were.
	 */
	public void setData(JSONObject cycleJson){
		if(cycleJson == null)
		{
			logger.error("data error! cycleJson == null");
			return;
		}
		int cycleId = cycleJson.optInt("cycleid");
		long cycleendtime = cycleJson.optLong("cycleendtime");
		
		int type = 0;
		int freq = 0;
		String selection = "";
		JSONObject cycleTypeJson = cycleJson.optJSONObject("cycletype");
		if(cycleTypeJson != null)
		{
			type = cycleTypeJson.optInt("type");
			freq = cycleTypeJson.optInt("frequency");
			selection = cycleTypeJson.optString("selection");
		}
		
		if(cycleId < 1 || cycleId > 11)
		{
			logger.error("data error! cycleId < 1 || cycleId > 11");
			return;
		}
		if(cycleId == 11)
		{
			if(type < 1 || type > 4)
			{
				logger.error("data error! type < 1 || type > 4");
				return;
			}
			if(freq < 1)
			{
				logger.error("data error! freq < 1");
				return;
			}
			if(type != 1 && (selection == null || selection.isEmpty()))
			{
				logger.error("data error! type!=1 && (selection == null || selection.isEmpty())");
				return;
			}
		}

		// Toggles the tip button so it is visible exactly when cycleId is not 1; e.g. loading id 3
		// while it is hidden shows it, and loading id 1 while it is shown hides it.
		if((cycleId == 1 && tipButton.isVisible()) || (cycleId != 1 && !tipButton.isVisible()))
		{
			tipButton.setVisible(!tipButton.isVisible());
			tipButton.revalidate();
			tipButton.repaint();
		}
		refleshCycleData(cycleId, cycleendtime, type, freq, selection);
		
		// Loading counts as a clean state, so the flags are reset only after the widgets have been
		// filled.
		clearDirty();
		
		try {
			// Stores a separate object built from the text form, so later edits to the caller's
			// object do not change what changeDefaultCycle compares against.
			initData = new JSONObject(cycleJson.toString());
		} catch (JSONException e) {
			logger.error("data error! " + e.getMessage());
		}
	}
	
	/**
	 * Replaces the loaded reference state; initStart must be non-null and is copied, while
	 * initData is kept as the given object.
	 */
	public void setInitState(Date initStart, JSONObject initData){
		this.initStart = new Date(initStart.getTime());
		this.initData = initData;
	}
	
	/**
	 * Rebuilds the whole pane from validated values: removeAll drops every row, the first row is
	 * re-added, then rows two and three are added as the id and type require, in that order.
	 */
	private void refleshCycleData(int id, long endtime, int type, int freq, String selection){
		removeAll();
		
		cycleIdComp.setModel(new DefaultComboBoxModel<>(idDictionary.values().toArray()));
		String selectedId = idDictionary.get(id);
		if(selectedId == null){
			cycleIdComp.setSelectedItem("");
		}else{
			cycleIdComp.setSelectedItem(selectedId);
		}
		
		String dataString = null;
		// Zero or negative end times show as an empty deadline field.
		if(endtime > 0)
		{
			dataString = dateToString(new Date(endtime));
		}
		cycleDeadlineComp.setDate(dataString);
		
		// This height constraint captures compHeight and topGap at this moment; a later
		// setGapAndSize changes it only at the next refresh.
		add(firstContainer,"growx,height "+(compHeight + topGap));
		
	    if(id == 11){//前5个都要
			cycleTypeComp.setModel(new DefaultComboBoxModel<>(typeDictionary.values().toArray(new String[typeDictionary.values().size()])));
			String selectedType = typeDictionary.get(type);
			if(selectedType == null){
				cycleTypeComp.setSelectedItem("");
			}else{
				cycleTypeComp.setSelectedItem(selectedType);
			}
			cycleFrequencyComp.setModel(new DefaultComboBoxModel<>(freqDictionary.toArray(new Integer[freqDictionary.size()])));
			int selectedFreq = freq;
			// A frequency of 0 falls back to 1, the first entry of the frequency list.
			if(selectedFreq == 0){
				cycleFrequencyComp.setSelectedItem(1);
			}else{
				cycleFrequencyComp.setSelectedItem(selectedFreq);
			}
			cycleFrequencyComp.setType(type);
			add(secondContainer,"grow");
			if(type != 1){//由于1天无需选择
				Map<Integer,String> selectionMap = selectionDictionary.get(type);
				List<String> items = new ArrayList<String>();
				items.addAll(selectionMap.values());
				// Every comma-separated part must be a plain integer; each is looked up in this
				// type's dictionary and keys with no label are dropped. For type 2 and selection
				// "1,3", the Monday and Wednesday labels are chosen.
				String[] itemArr = selection.split(",");
				List<String> selects = new ArrayList<String>();
				String selectItem = null;
				for(String it : itemArr){
					selectItem = selectionMap.get(new Integer(it));
					if(selectItem != null){
						selects.add(selectItem);
					}
				}
				if(selects.isEmpty()){
					selects.add("default");//由于无法不选
				}
				cycleSelectionComp.refleshData(items, selects);
				add(thirdContainer,"grow");
			}
			
		}else if(id == 10){//自定义周循环，不需要选频率和类型，只需要选周几
			Map<Integer,String> selectionMap = selectionDictionary.get(2);//周
			List<String> items = new ArrayList<String>();
			items.addAll(selectionMap.values());
			// Unlike the id 11 path, a blank selection is accepted here and yields an empty array,
			// which leads to the "default" entry below.
			String[] itemArr = selection.trim().isEmpty() ? new String[0] : selection.split(",");
			List<String> selects = new ArrayList<String>();
			String selectItem = null;
			for(String it : itemArr){
				selectItem = selectionMap.get(new Integer(it));
				if(selectItem != null){
					selects.add(selectItem);
				}
			}
			if(selects.isEmpty()){
				selects.add("default");//由于无法不选
			}
			cycleSelectionComp.refleshData(items, selects);
			add(thirdContainer,"grow");
			
		}else{//other cycle
			
			// Ids 3 to 8 keep one integer in selection: it becomes the start week for 3 and 4, the
			// start day for 5 to 7 and the start month for 8. The setters store it only if
			// setStartTime has not already produced that value, so a known start time wins. The
			// text must parse as an integer.
			if(id == 3 || id == 4)
			{
				if(selection != null && !selection.trim().isEmpty()){
					setStartWeek(Integer.parseInt(selection));
				}
			}
			else if(id == 5 || id == 6 || id == 7)
			{
				if(selection != null && !selection.trim().isEmpty()){
					setStartDay(Integer.parseInt(selection));
				}
			}
			else if(id == 8){
				if(selection != null && !selection.trim().isEmpty()){
					setStartMonth(Integer.parseInt(selection));
				}
			}
		}
		
		// Id 1 clears and locks the deadline; other ids re-enable editing only when the field
		// currently reports itself disabled.
		if(id == 1){
			cycleDeadlineComp.setDate(null);
			cycleDeadlineComp.setIsEdit(false);
		}else{
			if(!cycleDeadlineComp.isEnabled()){
				cycleDeadlineComp.setIsEdit(true);
			}
		}
		revalidate();
		repaint();
	}
	
	/**
	 * Runs when the user picks a type: resets the frequency to 1, passes the type to the frequency
	 * combo, and replaces the selection row with one preselected from the start time. The third
	 * row is removed and re-added last, so it stays below the second.
	 */
	private void switchCycleType(int type){
		cycleFrequencyComp.setModel(new DefaultComboBoxModel<>(freqDictionary.toArray(new Integer[freqDictionary.size()])));
		Integer selectedFreq = 1;
		if(selectedFreq == null){
			cycleFrequencyComp.setSelectedItem(1);
		}else{
			cycleFrequencyComp.setSelectedItem(selectedFreq);
		}
		cycleFrequencyComp.setType(type);
		remove(thirdContainer);
		if(type != 1){//由于1天无需选择
			Map<Integer,String> selectionMap = selectionDictionary.get(type);
			List<String> items = new ArrayList<String>();
			items.addAll(selectionMap.values());
			// The default is one key from getDefaultSelection; e.g. type 3 with a start time on
			// the 14th preselects the label for day 14.
			String[] itemArr = getDefaultSelection(11,type).split(",");
			List<String> selects = new ArrayList<String>();
			String selectItem = null;
			for(String it : itemArr){
				selectItem = selectionMap.get(new Integer(it));
				if(selectItem != null){
					selects.add(selectItem);
				}
			}
			if(selects.isEmpty()){
				selects.add("default");//由于无法不选
			}
			cycleSelectionComp.refleshData(items, selects);
			add(thirdContainer,"grow");
		}
		revalidate();
		repaint();
	}
	
	/**
	 * Returns a single key as text, or "1" when no start time is known or the type has no rule.
	 * Calendar numbers Sunday 1 to Saturday 7, so subtracting 1 maps Monday to 1 and Saturday to
	 * 6, and Sunday's 0 becomes 7 to match the week dictionary. Calendar months start at 0, hence
	 * the +1 for type 4.
	 */
	private String getDefaultSelection(int id, int type){
		int i = 1;
		if(startTime != null){
			Calendar cal = Calendar.getInstance();
			cal.setTime(startTime);
			if(id == 10 || type == 2){//week
				i = cal.get(Calendar.DAY_OF_WEEK) - 1;
				if(i <= 0){
					i = 7;
				}
			}else if(type == 3){//month
				i = cal.get(Calendar.DAY_OF_MONTH);
			}else if(type == 4){//year
				i = cal.get(Calendar.MONTH) + 1;
			}
		}
		return ""+i;
	}
	
	/**
	 * Runs when the user picks an id: drops rows two and three. For id 11 it shows the type row
	 * reset to the first type with frequency 1 and no selection row. For id 10 it shows only the
	 * weekday row, preselected with the start time's weekday. Other ids keep just the first row,
	 * and unlike refleshCycleData no start value is read from a selection here.
	 */
	private void switchCycleId(int id){
		remove(secondContainer);
		remove(thirdContainer);
		if(id == 11){//前5个都要
			cycleTypeComp.setModel(new DefaultComboBoxModel<>(typeDictionary.values().toArray()));
			String selectedType = typeDictionary.get(1);
			if(selectedType == null){
				cycleTypeComp.setSelectedItem("");
			}else{
				cycleTypeComp.setSelectedItem(selectedType);
			}
			cycleFrequencyComp.setModel(new DefaultComboBoxModel<>(freqDictionary.toArray(new Integer[freqDictionary.size()])));
			Integer selectedFreq = 1;
			if(selectedFreq == null){
				cycleFrequencyComp.setSelectedItem(1);
			}else{
				cycleFrequencyComp.setSelectedItem(selectedFreq);
			}
			// Type 1 needs no selection, which is why no third row is added in this branch.
			cycleFrequencyComp.setType(1);
			add(secondContainer,"grow");
		}else if(id == 10){//自定义周循环，不需要选频率和类型，只需要选周几
			Map<Integer,String> selectionMap = selectionDictionary.get(2);
			List<String> items = new ArrayList<String>();
			items.addAll(selectionMap.values());
			String[] itemArr = getDefaultSelection(id, 0).split(",");
			List<String> selects = new ArrayList<String>();
			String selectItem = null;
			for(String it : itemArr){
				selectItem = selectionMap.get(new Integer(it));
				if(selectItem != null){
					selects.add(selectItem);
				}
			}
			if(selects.isEmpty()){
				selects.add("default");//由于无法不选
			}
			
			cycleSelectionComp.refleshData(items, selects);
			add(thirdContainer,"grow");
		}
		if(id == 1){
			cycleDeadlineComp.setDate(null);
			cycleDeadlineComp.setIsEdit(false);
		}else{
			if(!cycleDeadlineComp.isEnabled()){
				cycleDeadlineComp.setIsEdit(true);
			}
		}
		revalidate();
		repaint();
	}
	
	/**
	 * Maps the shown labels back to keys. Returns null when the id label matches no dictionary
	 * entry or any step throws, such as a frequency item that is not an Integer. A non-null result
	 * has cycleid and cycleendtime; cycletype is added for ids 10 and 11, and for 3 to 8 only when
	 * the matching start value is known.
	 */
	public JSONObject getData(){
		JSONObject retVal = new JSONObject();
		Object cycleIdStr = cycleIdComp.getSelectedItem();
		
		int cycleid = 0;
		// The first matching label wins, so the localized labels must differ for the right key to
		// be recovered.
		for(Entry<Integer, String> entry:idDictionary.entrySet()){
			if(entry.getValue().equals(cycleIdStr)){
				cycleid = entry.getKey();
				break;
			}
		}
		long deadline = 0;
		String deadlineStr = cycleDeadlineComp.getDate();
		// The text must be in the yyyy-MM-dd HH:mm:ss form that dateToString writes; unparseable
		// text and pre-1970 times both give 0, meaning no deadline.
		if(deadlineStr != null && !deadlineStr.isEmpty()){
			Date deadlineDate = stringToDate(deadlineStr);
			if(deadlineDate != null){
				deadline = deadlineDate.getTime();
				if(deadline < 0){
					deadline = 0;
				}
			}
		}
		
		try{
		if(cycleid <= 11 && cycleid >= 1){
			retVal.put("cycleid", cycleid);
			retVal.put("cycleendtime", deadline);
			if(cycleid == 11){//前5个都要
				Object typeStr = cycleTypeComp.getSelectedItem();
				
				int type = 0;
				for(Entry<Integer, String> entry:typeDictionary.entrySet()){
					if(entry.getValue().equals(typeStr)){
						type = entry.getKey();
					}
				}
				int freq = (Integer)cycleFrequencyComp.getSelectedItem();
				JSONObject subJson = new JSONObject();
				subJson.put("type", type);
				subJson.put("frequency", freq);
				if(type != 1){//由于1天无需选择
					// Reads the chosen labels from the selection component's name as
					// comma-separated text and writes back their keys in ascending order; e.g. the
					// labels for Wednesday and Monday give "1,3". The "default" entry matches no
					// label and adds nothing.
					List selectionStr = Arrays.asList(cycleSelectionComp.getName().split(","));
					StringBuilder builder = new StringBuilder();
					Map<Integer,String> subMap = selectionDictionary.get(type);
					for(Entry<Integer, String> entry:subMap.entrySet()){
						if(selectionStr.contains(entry.getValue())){
							if(builder.toString() == null || builder.toString().isEmpty()){
								builder.append(entry.getKey());
							}else{
								builder.append(",").append(entry.getKey());
							}
							
						}
					}
					subJson.put("selection", builder.toString());
				}
				retVal.put("cycletype", subJson);
			}else if(cycleid == 10){//自定义周循环，不需要选频率和类型，只需要选周几
				List selectionStr = Arrays.asList(cycleSelectionComp.getName().split(","));
				StringBuilder builder = new StringBuilder();
				Map<Integer,String> subMap = selectionDictionary.get(2);//2means week
				for(Entry<Integer, String> entry:subMap.entrySet()){
					if(selectionStr.contains(entry.getValue())){
						if(builder.toString() == null || builder.toString().isEmpty()){
							builder.append(entry.getKey());
						}else{
							builder.append(",").append(entry.getKey());
						}
					}
				}
			    JSONObject subJson = new JSONObject();
			    subJson.put("selection", builder.toString());
			    retVal.put("cycletype", subJson);
			}else if(cycleid == 3 || cycleid ==4){//由于selection只用作一个数字参数
				Integer week = getStartWeek();
				if(week != null){
				    // The loaded selection text is kept when both the id and the start day match
				    // the loaded state; otherwise the current start week is written. The day and
				    // month branches below follow the same rule.
				    boolean change = changeDefaultCycle(cycleid);
				    JSONObject subJson = new JSONObject();
				    if(change){
				    	subJson.put("selection", week.toString());
				    }else{
				    	subJson.put("selection", getInitSelection());
				    }
				    retVal.put("cycletype", subJson);
				}
			}else if(cycleid == 5 || cycleid ==6 || cycleid == 7){//由于selection只用作一个数字参数
				Integer day = getStartDay();
				if(day != null){
				    boolean change = changeDefaultCycle(cycleid);
				    JSONObject subJson = new JSONObject();
				    if(change){
				    	subJson.put("selection", day.toString());
				    }else{
				    	subJson.put("selection", getInitSelection());
				    }
				    retVal.put("cycletype", subJson);
				}
			}else if(cycleid == 8 ){//由于selection只用作一个数字参数
				Integer month = getStartMonth();
				if(month != null){
				    boolean change = changeDefaultCycle(cycleid);
				    JSONObject subJson = new JSONObject();
				    if(change){
				    	subJson.put("selection", month.toString());
				    }else{
				    	subJson.put("selection", getInitSelection());
				    }
				    retVal.put("cycletype", subJson);
				}
			}
			return retVal;//otherwise null
		}
		}catch(Exception e){
			logger.error(OriLog.logStack(e));
		}
		return null;
	}
	
	/**
	 * Returns false only when initData has the same cycleid and both start times fall on the same
	 * calendar day, time of day ignored. With no initData, a different id, or either start time
	 * absent, it returns true.
	 */
	private boolean changeDefaultCycle(int cycleid) {
		if(initData != null){
			if(initData.optInt("cycleid") == cycleid){
				if(startTime != null && initStart != null && DateUtils.isSameDay(startTime, initStart)){
					return false;
				}
				return true;
			}else{
				return true;
			}
		}
		return true;
	}

	/**
	 * Gives null when there is no initData or it holds no cycletype object.
	 */
	private String getInitSelection(){
		String selection = null;
		if(initData != null){
			JSONObject cycleTypeJson = initData.optJSONObject("cycletype");
			if(cycleTypeJson != null){
				selection = cycleTypeJson.optString("selection");
			}
		}
		return selection;
	}
	
    /**
     * @Description 将字符串转换成时间
     * @param dateString
     * @return Date
     */
    private static Date stringToDate(String dateString) {
        // A new formatter on each call; the pattern must stay identical to dateToString's so
        // deadlines round-trip through the field.
        DateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
           return dateFormat.parse(dateString);
        } catch (ParseException e) {
           OriLog.getLogger(CycleEditTfPane.class).error(OriLog.logStack(e));
           return null;
        }
    }
    
    @Override
    public void setBounds(int x, int y, int width, int height) {   	
		super.setBounds(x, y, width, height);
	}
    /**
     * One pixel plus compHeight plus topGap for each row currently added; with compHeight 24,
     * topGap 5 and all three rows that gives 90.
     */
    public int getPaneHeight(){
    	return (1+compHeight + topGap)*getComponentCount();
    }
	/**
	 * 将时间转换成时间字符串:
	 */
	public static String dateToString(Date dt)
	{
		// 创建日期时间格式化类：
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// dt must be non-null; refleshCycleData calls this only for positive end times.
			return format.format(dt);
		}

	public Date getStartTime() {
		return startTime;
	}

	/**
	 * startTime must be non-null. Unlike the three setters below, this overwrites week, day and
	 * month on every call. A Sunday gives DAY_OF_WEEK 1; minus 1 gives 0, and adding 7 gives 7. A
	 * Monday gives 1.
	 */
	public void setStartTime(Date startTime) {
		// Kept as the given object, whereas initStart receives its own copy below.
		this.startTime = startTime;
		if(initStart == null){//第一次获取到startTime时赋值
			initStart = new Date(startTime.getTime());
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startTime);
		int week = calendar.get(Calendar.DAY_OF_WEEK)-1;
		this.startWeek = week > 0?week:week+7;
		this.startDay = calendar.get(Calendar.DAY_OF_MONTH);
		this.startMonth = calendar.get(Calendar.MONTH)+1;
		
	}
	
	public Integer getStartWeek() {
		return startWeek;
	}

	public void setStartWeek(Integer startWeek) {
		if(this.startWeek == null){//只在尚未由startTime得出时赋值
			this.startWeek = startWeek;
		}
	}

	public Integer getStartDay() {
		return startDay;
	}

	public void setStartDay(Integer startDay) {
		if(this.startDay == null){//只在尚未由startTime得出时赋值
			this.startDay = startDay;
		}
	}

	public Integer getStartMonth() {
		return startMonth;
	}

	public void setStartMonth(Integer startMonth) {
		if(this.startMonth == null){//只在尚未由startTime得出时赋值
			this.startMonth = startMonth; 
		}
	}
	
	/**
	 * @Description   循环截止时间
	 * @return cycleDeadlineComp
	 */
	public CycleDatetime getCycleDeadlineComp() {
		return cycleDeadlineComp;
	}
	/**
	 * @Description 用户设置的循环频率
	 * @return cycleFrequencyComp
	 */
	public CycleFreqComboBox getCycleFrequencyComp() {
		return cycleFrequencyComp;
	}
	/**
	 * @Description 循环模式
	 * @return cycleIdComp
	 */
	public OComboBoxNoBorder getCycleIdComp() {
		return cycleIdComp;
	}
	/**
	 * @Description 用户设置的循环选择项
	 * @return cycleSelectionComp
	 */
	public MultiComboBox getCycleSelectionComp() {
		return cycleSelectionComp;
	}
	
	public boolean isDirty() {
		// Edits made only inside the selection component count as well, through its own flag.
		return dirty || cycleSelectionComp.isDirty();
	}
	
	public void clearDirty(){
		dirty = false;
		// Also resets the selection component's flag, since isDirty reads both.
		cycleSelectionComp.clearDirty();
	}

	public void setLabelFont(Font font){
		// The stored font is read only during construction, so the five labels are updated
		// directly here.
		defaultLabelFont = font;
		cycleIdLabel.setFont(font);
		cycleDeadlineLabel.setFont(font);
		cycleTypeLabel.setFont(font);
		cycleFrequencyLabel.setFont(font);
		cycleSelectionLabel.setFont(font);
		repaint();
	}
	
	public void setLabelName(String cycleIdName, String cycleDeadlineName, 
			String cycleTypeName, String cycleFreqName, String cycleSelectionName){
		// The stored names and the visible label texts are updated together.
		cycleIdLabelName = cycleIdName;
		cycleDeadlineLabelName = cycleDeadlineName;
		cycleTypeLabelName = cycleTypeName;
		cycleFrequencyLabelName = cycleFreqName;
		cycleSelectionLabelName = cycleSelectionName;
		cycleIdLabel.setText(cycleIdName);
		cycleDeadlineLabel.setText(cycleDeadlineName);
		cycleTypeLabel.setText(cycleTypeName);
		cycleFrequencyLabel.setText(cycleFreqName);
		cycleSelectionLabel.setText(cycleSelectionName);
		repaint();
	}
	
	/**
	 * Stores the new sizes and rebuilds the row layouts so the MigLayout constraints pick them up;
	 * FirstContainerLayout reads the fields on each layout pass. The first row's height constraint
	 * set in refleshCycleData keeps the old values until the next setData.
	 */
	public void setGapAndSize(int leftGap, int rightGap, int middleGap, int lbl2CompGap, 
			int topGap, int lblWidth, int compHeight){
		this.leftGap = leftGap;
		this.rightGap = rightGap;
		this.middleGap = middleGap;
		this.lbl2CompGap = lbl2CompGap;
		this.labelWidth = lblWidth;
		this.compHeight = compHeight;
		this.topGap = topGap;
		
		initLayout();
		
		revalidate();
		repaint();
	}

	/**
	 * Only the id combo follows the pane's enabled state; the deadline, type, frequency and
	 * selection controls keep their own.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		cycleIdComp.setEnabled(enabled);
	}
	
	private void showCycleTip(){

		// A new popup is built only when none is showing, so repeated hovering does not stack
		// popups. Nothing opens when getData fails or the id is 1.
		if(tipPopup == null || !tipPopup.isVisible())
		{
			JSONObject data = getData();
			int cycleId = data == null ? 0 : data.optInt("cycleid");
			if(cycleId > 11 || cycleId <= 1){
				return;
			}
			String cycleText = "";
			String rangeText = "";
			if(cycleId == 11){
				JSONObject cycleType = data.optJSONObject("cycletype");
				if(cycleType != null){
					int type = cycleType.optInt("type");
					String sub = adapter.getLocalString("Cycle_Tip_CustomCyclePre");
					cycleText = String.format(sub, typeDictionary.get(type));
					// Range text for custom types: day gives one month, week half a year, month
					// and year one year.
					if(type == 1){
						rangeText = adapter.getLocalString("Cycle_Tip_OneMonth");
					}else if(type == 2){
						rangeText = adapter.getLocalString("Cycle_Tip_HalfYear");
					}else if(type == 3 || type == 4){
						rangeText = adapter.getLocalString("Cycle_Tip_OneYear");
					}
				}
			}else{
				// For preset ids: 2, 9 and 10 give one month, 3 half a year, and 4 to 8 one year.
				cycleText = idDictionary.get(cycleId);
				if(cycleId == 2 || cycleId == 9 || cycleId == 10){
					rangeText = adapter.getLocalString("Cycle_Tip_OneMonth");
				}else if(cycleId == 3){
					rangeText = adapter.getLocalString("Cycle_Tip_HalfYear");
				}else{
					rangeText = adapter.getLocalString("Cycle_Tip_OneYear");
				}
			}

			// The localized template takes two %s arguments, the cycle text first and the range
			// text second.
			String tipText = adapter.getLocalString("Cycle_Tip_Content");
			tipText = String.format(tipText, cycleText, rangeText);
			JLabel tipLabel = new JLabel(tipText);
			tipLabel.setHorizontalAlignment(SwingConstants.CENTER);
			Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
			tipLabel.setFont(font);
			
	    tipPopup = new OPopupMenu();
		tipPopup.setLayout(new BorderLayout());
		tipPopup.add(tipLabel);
		// Popup width is the text's pixel width plus 8*space, height 10*space; it opens below the
		// button, shifted left by a third of its width. With space 5 and 200-pixel text it is 240
		// by 50, at x offset -80 and y equal to the button height plus 5.
		int width = 8 * space + getFontMetrics(font).stringWidth(tipText);
		tipPopup.setPopupSize(width, 10*space);
		
		tipPopup.show(tipButton, -width/3, tipButton.getSize().height + space);
		}
	}
	
	/**
	 * One listener object serves all controls; only item events and deadline events do work, and
	 * the action method is left empty.
	 */
	class Handler implements ActionListener,ItemListener,BlockSelectionListener,InputClearListener{
		public void actionPerformed(ActionEvent e) {

		}
		
		/**
		 * The state change is not checked, so a deselection event runs the same code with the item
		 * it carries. For the id combo, the label is mapped to its key, the rows are switched, and
		 * the tip button is shown unless the id is 1.
		 */
		@Override
		public void itemStateChanged(ItemEvent e) {
			if(e.getSource() == cycleIdComp){//下拉框1
				Object item = e.getItem();
				int cycleid = 0;
				for(Entry<Integer, String> entry:idDictionary.entrySet()){
					if(entry.getValue().equals(item)){
						cycleid = entry.getKey();
						break;
					}
				}
				// An unknown label gives 0, which leaves the rows unchanged while still marking
				// the pane dirty.
				if(cycleid > 0){
					switchCycleId(cycleid);
				}
				// Same visibility rule as setData: shown exactly when the id is not 1.
				if((cycleid == 1 && tipButton.isVisible()) || (cycleid != 1 && !tipButton.isVisible()))
				{
					tipButton.setVisible(!tipButton.isVisible());
					tipButton.revalidate();
					tipButton.repaint();
				}
				dirty = true;
			}else if(e.getSource() == cycleTypeComp){//下拉框2
				Object item = e.getItem();
				int cycletype = 0;
				for(Entry<Integer, String> entry:typeDictionary.entrySet()){
					if(entry.getValue().equals(item)){
						cycletype = entry.getKey();
						break;
					}
				}
				// Choosing a type rebuilds the frequency and selection controls through
				// switchCycleType.
				if(cycletype > 0){
					switchCycleType(cycletype);
				}
				dirty = true;
			}else if(e.getSource() == cycleFrequencyComp){//下拉框3：频次
				dirty = true;
			}
		}

		/**
		 * Picking a deadline marks the pane dirty; clearing it below does the same.
		 */
		public void blockSelectChange(BlockSelectionEvent bse) {
			if(bse.getSource() == cycleDeadlineComp){//循环截止日期
				dirty = true;
			}
		}
		@Override
		public void inputCleared(InputClearEvent ice) {
			if(ice.getSource() == cycleDeadlineComp){//循环截止日期
				dirty = true;
			}
		}
	}
}
