/*
 * Province-and-city picker panel: a province combo box, a city combo box whose items depend on the
 * chosen province, and, when the model is built with hasDetail, a free-text detail field below
 * them. The OAreaCascadePaneModel holds the province list, the city lists and the current
 * selection. The panel copies that state into the widgets through initComponents and reads the
 * widgets back through getData. Item listeners are attached only after the first fill; after that,
 * choosing a province refills the city box and choosing a city notifies the registered
 * CitySelectedListener objects.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.CitySelectedEvent;
import com.dordenia.framework.widget.basic.event.CitySelectedListener;
import com.dordenia.framework.widget.basic.model.OAreaCascadePaneModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class OAreaCascadePane extends JPanel implements ItemListener,
		ActionListener {
	private OAreaCascadePaneModel model;

	private OComboBoxNoBorder comboProv;
	private OComboBoxNoBorder comboCity;
	private OTextField textfieldDetail;

	/**
	 * Listeners are called in the order they were added; a listener added twice stays in the list
	 * twice and is called twice.
	 */
	private List<CitySelectedListener> listeners = new ArrayList<CitySelectedListener>();

	public OAreaCascadePane() {
		this(false);
	}

	public OAreaCascadePane(boolean hasDetail) {
		model = new OAreaCascadePaneModel(hasDetail);
		init();
	}

	/**
	 * The value map is applied to the model before init, so the first fill of the widgets already
	 * shows the given province, city and detail.
	 */
	public OAreaCascadePane(boolean hasDetail, Map<String, String> value) {
		model = new OAreaCascadePaneModel(hasDetail);
		model.setValue(value);
		init();
	}

	private void init() {
		// No outer insets and two equally growing columns: both combos share the first row, and a
		// detail field takes a second row spanning both columns, set apart by the global SPACING
		// size.
		setLayout(new MigLayout("inset 0", "[grow][grow]", "[grow]"));
		setOpaque(false);

		comboProv = new OComboBoxNoBorder();
		for (String prov : model.getProvinces()) {
			comboProv.addItem(prov);
		}
		comboCity = new OComboBoxNoBorder();

		comboProv.setActionCommand("prov");
		comboCity.setActionCommand("city");

		comboProv.setHasBorder(true);
		comboCity.setHasBorder(true);

		if (model.isHasDetail()) {
			textfieldDetail = new OTextField();
		}

		// Selections are applied before the item listeners are attached at the end of init, so
		// this first fill fires no city-selected event.
		initComponents();

		int compH = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");
		int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		if (model.isHasDetail()) {
			add(comboProv, "growx,h " + compH);
			add(comboCity, "growx,wrap,h " + compH);
			add(textfieldDetail, "growx,span 2,gaptop " + space + ",h " + compH);
		} else {
			add(comboProv, "growx,h " + compH);
			add(comboCity, "growx,h " + compH);
		}

		comboProv.addItemListener(this);
		comboCity.addItemListener(this);
	}

	private void initComponents() {
		if (model.getProvience() == null) {
			comboProv.setSelectedIndex(0);
		} else {
			comboProv.setSelectedItem(model.getProvience());
		}

		// The city list is rebuilt from the model's province before a city is chosen, so the city
		// selection is made among that province's cities.
		updateCity();
		if (model.getCity() == null) {
			comboCity.setSelectedIndex(0);
		} else {
			comboCity.setSelectedItem(model.getCity());
		}

		if (model.isHasDetail()) {
			textfieldDetail.setText(model.getDetail());
		}
	}

	/**
	 * Empties the city combo and refills it with the model's cities for its current province, so
	 * callers must update the model's province first.
	 */
	private synchronized void updateCity() {
		comboCity.removeAllItems();
		for (String city : model.getCity(model.getProvience())) {
			comboCity.addItem(city);
		}
	}

	/**
	 * Keys are "prov", "city" and, only when the model has a detail field, "detail" with
	 * surrounding whitespace trimmed; a combo with no selection yields a null value.
	 */
	public Map<String, String> getData() {
		Map<String, String> value = new HashMap<String, String>();
		value.put("prov", (String) comboProv.getSelectedItem());
		value.put("city", (String) comboCity.getSelectedItem());
		if (model.isHasDetail()) {
			value.put("detail", textfieldDetail.getText().trim());
		}

		return value;
	}

	public void setData(Map<String, String> value) {
		model.setValue(value);

		initComponents();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Each selection change also produces a DESELECTED event for the old item, and only the
		// SELECTED one is handled.
		if (e.getStateChange() != ItemEvent.SELECTED) {
			return;
		}
		if (e.getSource().equals(comboProv)) {
			// A negative index means the combo has no selection; otherwise the new province is
			// stored in the model and the city list is rebuilt from it, the same way updateCity
			// does.
			if (comboProv.getSelectedIndex() >= 0) {
				String prov = (String) e.getItem();
				model.setProvience(prov);
				comboCity.removeAllItems();
				for (String city : model.getCity(model.getProvience())) {
					comboCity.addItem(city);
				}
			}
		} else if (e.getSource().equals(comboCity)) {
			if (comboCity.getSelectedIndex() >= 0) {
				// The event pairs the province held by the model with the city just selected.
				fireCitySelected(new CitySelectedEvent(model.getProvience(),
						(String) e.getItem()));
			}
		}
	}

	public void addCitySelectedListener(CitySelectedListener listener) {
		listeners.add(listener);
	}

	public void removeCitySelectedListener(CitySelectedListener listener) {
		listeners.remove(listener);
	}

	public void fireCitySelected(CitySelectedEvent e) {
		for (CitySelectedListener list : listeners) {
			list.citySelected(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("prov")) {
			OComboBoxNoBorder source = (OComboBoxNoBorder) e.getSource();
			if (source.getSelectedIndex() != 0) {
				String prov = (String) comboProv.getSelectedItem();
				if (!prov.equals(model.getProvience())) {
					model.setProvience(prov);
					updateCity();
				}
			}
		} else if (command.equals("city")) {
			OComboBoxNoBorder source = (OComboBoxNoBorder) e.getSource();
			if (source.getSelectedIndex() != 0) {
				String city = (String) source.getSelectedItem();
				fireCitySelected(new CitySelectedEvent(model.getProvience(),
						city));
			}
		}
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		comboProv.setEnabled(isEnabled);
		comboCity.setEnabled(isEnabled);
	}

	public void setTextColor(Color textColor) {
		comboProv.getVizModel().setTxtColor(textColor);
		comboCity.getVizModel().setTxtColor(textColor);
	}

	public OAreaCascadePaneModel getModel() {
		return model;
	}

	public OTextField getTextfieldDetail() {
		return textfieldDetail;
	}
}
