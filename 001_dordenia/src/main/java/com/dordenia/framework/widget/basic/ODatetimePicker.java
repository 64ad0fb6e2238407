/*
 * A Swing panel that shows a date picker, a time picker or both, built from drop-down item
 * editors. init builds a model from the style, initial date and optional start and end dates, and
 * gives it to a controller. The controller receives this panel's mouse events and every editor's
 * model changes. initComps then creates the editors the style needs and places them with absolute
 * bounds taken from model metrics. The UI delegate is added as a model change listener before
 * model.resetDate is called, so the delegate hears any change the reset fires. Block-selection
 * listeners are kept in a list and called in the order they were added.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.datetime.DateTimeItemEditor;
import com.dordenia.framework.widget.basic.datetime.DateTimeItemListCell;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerController;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel.DateTimePickerStyle;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel.ItemBlockType;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerUI;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

public class ODatetimePicker extends JPanel{
	/**
	 * Returned by getUIClassID; Swing uses this key to look up the UI delegate in UIManager.
	 */
	private final static String uiClassID = "ODatetimePickerUI";
	private static final long serialVersionUID = -6497888280847098839L;
	
	private ODatetimePickerModel model;
	private ODatetimePickerController controller;
	private DateTimeItemEditor yearComp;
	private DateTimeItemEditor monthComp;
	private DateTimeItemEditor hourComp;
	private DateTimeItemEditor minuteComp;
	
	/**
	 * Created in init after the editors are built; empty until addBlockSelectionListener is
	 * called.
	 */
	private List<BlockSelectionListener> listeners;

	/**
	 * Create the panel.
	 */
	public ODatetimePicker() {
		// Defaults to the DATE style, initialised to the moment of construction.
		this(DateTimePickerStyle.DATE, new Date());
	}
	
	public ODatetimePicker(DateTimePickerStyle style) {
		this(style, new Date());
	}
	
	/**
	 * Passes null for both range dates.
	 */
	public ODatetimePicker(DateTimePickerStyle style, Date date) {
		init(style, date, null, null);
	}
	
	/**
	 * dt1 and dt2 are passed to model.setStartEndDate as the start and end dates.
	 */
	public ODatetimePicker(DateTimePickerStyle style, Date date, Date dt1, Date dt2) {
		init(style, date, dt1, dt2);
	}
	
	private void init(DateTimePickerStyle style, Date date, Date dt1, Date dt2) {
		// A null layout means children appear only where initComps places them with setBounds.
		setLayout(null);
		setBackground(Color.WHITE);
		// Because the panel is not opaque, the white background is not filled by default painting.
		setOpaque(false);
		setBorder(null);
		
		model = new ODatetimePickerModel(style, date);
		model.setStartEndDate(dt1, dt2);
		// The controller must exist before initComps, which adds it as a change listener to each
		// editor's model.
		controller = new ODatetimePickerController(model);
		controller.setComponent(this);
		initComps(style);
		addMouseListener(controller);
		addMouseMotionListener(controller);
		listeners = new ArrayList<BlockSelectionListener>();
		// getUI casts the installed delegate found through uiClassID.
		model.addChangeListener(getUI());
		model.resetDate(date);
	}
	
	/**
	 * DATE builds year and month editors, TIME builds hour and minute editors, and any other style
	 * builds all four. In the last case the hour and minute editors get true as their second
	 * argument. Fields for editors the style does not build stay null.
	 */
	private void initComps(DateTimePickerStyle style) {
		if(style.equals(DateTimePickerStyle.DATE)) {
			yearComp = new DateTimeItemEditor(model.listToArray(model.getYearBlocks()), false);
			monthComp = new DateTimeItemEditor(model.listToArray(model.getMonthBlocks()), false);
			
			yearComp.getModel().addChangeListener(controller);
			monthComp.getModel().addChangeListener(controller);
			// The sample text is four zeros plus the localised year label, so the field fits a
			// four-digit year and its label. The month field reuses the same sample.
			String year = "0000" + model.getAdapter().getGlobalString("Widget_DateTime_Year");
			// In DATE style the year width adds 2 * space. If getSpace returned 2, that is string
			// width + 4. The combined style adds only one space.
			yearComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(yearComp.getTextField().getFont(), year) + 2 * model.getSpace());
			yearComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(yearComp.getTextField().getFont()) + 4 * model.getSpace());
			monthComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(monthComp.getTextField().getFont(), year) + model.getSpace());
			monthComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(monthComp.getTextField().getFont()) + 4 * model.getSpace());
			// The year editor sits at x = 3 * toffset + 3 * blockspace. The month editor is
			// right-aligned. For example, width 300, toffset 5, widthList 100 and blockspace 4
			// give month x = 300 - 10 - 100 - 8 = 182.
			getYearComp().setBounds(3 * model.getToffset() + 3 * model.getBlockspace(), model.getSpace(), model.getWidthList(), model.getHeightList());
			getMonthComp().setBounds((int)(model.getRecomendSize().getWidth() - 2 * model.getToffset() - model.getWidthList() - 2 *model.getBlockspace()), model.getSpace(), model.getWidthList(), model.getHeightList());
			
			// Shows the block the model marks as selected; the result is cast to
			// DateTimeItemListCell.
			getYearComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.YEAR));
			getMonthComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.MONTH));
			
			add(getYearComp());
			add(getMonthComp());
		}else if(style.equals(DateTimePickerStyle.TIME)) {
			hourComp = new DateTimeItemEditor(model.listToArray(model.getHourBlocks()), false);
			minuteComp = new DateTimeItemEditor(model.listToArray(model.getMinuteBlocks()), false);
			
			getHourComp().getModel().addChangeListener(controller);
			getMinuteComp().getModel().addChangeListener(controller);
			
			// The hour sample is two zeros plus the localised hour label, and the minute field
			// uses it too.
			String hour = "00" + model.getAdapter().getGlobalString("Widget_DateTime_Hour");
			hourComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(hourComp.getTextField().getFont(), hour) + 3 * model.getSpace());
			hourComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(hourComp.getTextField().getFont()) + 4 * model.getSpace());
			minuteComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(minuteComp.getTextField().getFont(), hour) + 3 * model.getSpace());
			minuteComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(minuteComp.getTextField().getFont()) + 4 * model.getSpace());
			
			// In TIME style the top offset is toffset, whereas DATE uses space.
			getHourComp().setBounds(2 * model.getToffset() + 3 * model.getBlockspace(), model.getToffset(), model.getWidthList(), model.getHeightList());
			getMinuteComp().setBounds((int)(model.getRecomendSize().getWidth() - 2 * model.getToffset() - model.getWidthList() - 2 *model.getBlockspace()), model.getToffset(), model.getWidthList(), model.getHeightList());
			
			getHourComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.HOUR));
			getMinuteComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.MINITUE));
			
			add(getHourComp());
			add(getMinuteComp());
		}else {
			yearComp = new DateTimeItemEditor(model.listToArray(model.getYearBlocks()), false);
			monthComp = new DateTimeItemEditor(model.listToArray(model.getMonthBlocks()), false);
			hourComp = new DateTimeItemEditor(model.listToArray(model.getHourBlocks()), true);
			minuteComp = new DateTimeItemEditor(model.listToArray(model.getMinuteBlocks()), true);
			
			yearComp.getModel().addChangeListener(controller);
			monthComp.getModel().addChangeListener(controller);
			getHourComp().getModel().addChangeListener(controller);
			getMinuteComp().getModel().addChangeListener(controller);
			String year = "0000" + model.getAdapter().getGlobalString("Widget_DateTime_Year");
			String hour = "00" + model.getAdapter().getGlobalString("Widget_DateTime_Hour");
			yearComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(yearComp.getTextField().getFont(), year) + model.getSpace());
			yearComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(yearComp.getTextField().getFont()) + 4 * model.getSpace());
			monthComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(monthComp.getTextField().getFont(), year) + model.getSpace());
			monthComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(monthComp.getTextField().getFont()) + 4 * model.getSpace());
			hourComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(hourComp.getTextField().getFont(), hour) + 3 * model.getSpace());
			hourComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(hourComp.getTextField().getFont()) + 4 * model.getSpace());
			minuteComp.getUI().setTextFieldWidth(model.getAdapter().getStringW(minuteComp.getTextField().getFont(), hour) + 3 * model.getSpace());
			minuteComp.getUI().setTextFieldHeight(model.getAdapter().getStringH(minuteComp.getTextField().getFont()) + 4 * model.getSpace());
			
			// In the combined style, the hour and minute text uses the model's selected-item back
			// colour for both normal and hover. The foreground is set right away, so the colour
			// shows before any hover happens.
			hourComp.getUI().setTxtNormalColor(model.getItemSelectedBackColor());
			hourComp.getUI().setTxtHoverColor(model.getItemSelectedBackColor());
			hourComp.getTextField().setForeground(hourComp.getUI().getTxtNormalColor());
			minuteComp.getUI().setTxtNormalColor(model.getItemSelectedBackColor());
			minuteComp.getUI().setTxtHoverColor(model.getItemSelectedBackColor());
			minuteComp.getTextField().setForeground(minuteComp.getUI().getTxtNormalColor());
			
			getYearComp().setBounds(3 * model.getToffset() + 3 * model.getBlockspace() + model.getSpace(), model.getSpace(), model.getWidthList(), model.getHeightList());
			getMonthComp().setBounds((int)(model.getRecomendSize().getWidth() - 2 * model.getToffset() - model.getWidthList() - 2 *model.getBlockspace()), model.getSpace(), model.getWidthList(), model.getHeightList());
			
			// Hour and minute share a bottom row at y = recommended height - heightList + space.
			// For example, 200 - 30 + 2 = 172.
			getHourComp().setBounds(model.getToffset(), (int)(model.getRecomendSize().height - model.getHeightList() + model.getSpace()), model.getWidthList(), model.getHeightList());
			// The minute editor starts one hour-field width to the right of the hour editor.
			getMinuteComp().setBounds(model.getToffset() + hourComp.getUI().getTextFieldWidth(), (int)(model.getRecomendSize().height - model.getHeightList() + model.getSpace()), model.getWidthList(), model.getHeightList());
			
			
			getYearComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.YEAR));
			getMonthComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.MONTH));
			
			getHourComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.HOUR));
			getMinuteComp().setSelectedItem((DateTimeItemListCell) model.getSelectBlock(ItemBlockType.MINITUE));
			
			add(getYearComp());
			add(getMonthComp());
			add(getHourComp());
			add(getMinuteComp());
		}
	}
	
	/**
	 * Replaces only this field: the controller, the UI listener and the editors still use the
	 * model made in init.
	 */
	public void setModel(ODatetimePickerModel model) {
		this.model = model;
	}
	
	public ODatetimePickerModel getModel() {
		return model;
	}
	
	/**
	 * Read from whichever model the field holds now.
	 */
	public Date getDate() {
		return model.getDate();
	}
	
	public Dimension getRecommendSize() {
		return model.getRecomendSize();
	}
	
	/**
	 * Returning true lets the panel take keyboard focus.
	 */
	@Override
	public boolean isFocusTraversable() {
		return true;
	}
	
	public void setUI(ODatetimePickerUI ui) {
		super.setUI(ui);
	}
	
	@Override
	public ODatetimePickerUI getUI() {
		return (ODatetimePickerUI)ui;
	}
	
	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * Listeners run synchronously on the caller's thread, in the order added. A listener added
	 * twice is called twice.
	 */
	public void fireListeners(BlockSelectionEvent event) {
		for(BlockSelectionListener listener:listeners) {
			listener.blockSelectChange(event);
		}
	}
	
	public void notifyListeners() {
		// The date passed is the moment of this call, not the model's selected date.
		fireListeners(new BlockSelectionEvent(null, new Date()));
	}
	
	public void addBlockSelectionListener(BlockSelectionListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Removes only the first matching registration.
	 */
	public void removeBlockSelectionListener(BlockSelectionListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * These getters return null for editors the chosen style did not build.
	 */
	public DateTimeItemEditor getYearComp() {
		return yearComp;
	}
	
	public DateTimeItemEditor getMonthComp() {
		return monthComp;
	}
	
	public DateTimeItemEditor getHourComp() {
		return hourComp;
	}
	
	public DateTimeItemEditor getMinuteComp() {
		return minuteComp;
	}
	
	@Override
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
		// When hidden, every built editor closes its open list. The null checks cover the editors
		// the style left unbuilt.
		if(!aFlag) {
			if(yearComp != null) {
				yearComp.setShowList(false);			
			}
			
			if(monthComp != null) {
				monthComp.setShowList(false);	
			}
			
			if(hourComp != null) {
				hourComp.setShowList(false);
			}
			
			if(minuteComp != null) {
				minuteComp.setShowList(false);	
			}
		}
	}
}
