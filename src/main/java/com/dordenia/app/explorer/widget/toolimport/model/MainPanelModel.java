/*
 * Splits the height of the main panel between a create panel and an import panel, placed below two
 * title bars and a tool bar. The constructor derives default and maximum heights from sizes in
 * UIAdapterUtil and starts in the NORMAL layout. Setting either panel's status sets both heights,
 * so one gets what the other gives up, then notifies change listeners. Each status field records
 * only its own setter's last call.
 */
package com.dordenia.app.explorer.widget.toolimport.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainPanelModel {
	public enum PanelStatus {
		MIN, NORMAL, MAX
	}

	private UIAdapterUtil adapter;
	private int space;
	private int titleH;
	private int leftSpace;
	private int topSpace;
	private int defaultPanelCreateH;
	/**
	 * Both start values are replaced in the constructor by values derived from the main panel
	 * height.
	 */
	private int defaultPanelImportH = 236;
	private int maxPanelH = 475;
	private Font fontTip;
	private PanelStatus statusPanelCreate;
	private PanelStatus statusPanelImport;
	private int panelCreateH;
	private int panelImportH;
	private int panelToolH;
	private int parentH;
	private List<ChangeListener> modelChangeListeners;

	public MainPanelModel() {
		adapter = UIAdapterUtil.getInstance();
		modelChangeListeners = new ArrayList<ChangeListener>();
		space = adapter.getGlobalBaseSize("SPACING");
		leftSpace = 0;
		topSpace = space * 2;
		fontTip = adapter.getGlobalFont("DESCRIPTION_FONT");
		titleH = adapter.getLocalBaseSize("TOOLIMPORT_TITLE_HEIGHT");
		panelToolH = adapter.getLocalBaseSize("TOOLIMPORT_TOOL_HEIGHT");
		// Fits two rows of menus plus two spacings, so menu height 80 and spacing 4 give 168.
		defaultPanelCreateH = adapter.getLocalBaseSize("TOOLIMPORT_MENU_HEIGHT") * 2 + space * 2;
		parentH = adapter.getLocalBaseSize("TOOLIMPORT_MAIN_PANEL_HEIGHT");
		// Import gets what is left after two titles, the create panel, the tool bar and two
		// spacings: height 600, title 30, create 168, tool 40 and spacing 4 give 600 - 60 - 168 -
		// 40 - 8 = 324.
		panelImportH = parentH - titleH * 2 - defaultPanelCreateH - panelToolH - space * 2;
		defaultPanelImportH = panelImportH;
		// The same sum without the create panel, so the two default heights add up to it: 600 - 60
		// - 40 - 8 = 492 = 168 + 324.
		maxPanelH = parentH - titleH * 2 - panelToolH - space * 2;
		// Sets both heights to their defaults; the listener list is still empty, and
		// statusPanelImport stays null.
		setStatusPanelCreate(PanelStatus.NORMAL);
	}

	public void addChangeListener(ChangeListener l) {
		modelChangeListeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		modelChangeListeners.remove(l);
	}

	public void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (int i = 0; i < modelChangeListeners.size(); i++) {
			modelChangeListeners.get(i).stateChanged(e);
		}
	}

	public UIAdapterUtil getAdapter() {
		return adapter;
	}

	public int getDefaultPanelCreateH() {
		return defaultPanelCreateH;
	}

	public void setDefaultPanelCreateH(int defaultPanelCreateH) {
		this.defaultPanelCreateH = defaultPanelCreateH;
	}

	public int getDefaultPanelImportH() {
		return defaultPanelImportH;
	}

	public void setDefaultPanelImportH(int defaultPanelImportH) {
		this.defaultPanelImportH = defaultPanelImportH;
	}

	public int getMaxPanelH() {
		return maxPanelH;
	}

	public void setMaxPanelH(int maxPanelH) {
		this.maxPanelH = maxPanelH;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public Font getFontTip() {
		return fontTip;
	}

	public void setFontTip(Font fontTip) {
		this.fontTip = fontTip;
	}

	public int getLeftSpace() {
		return leftSpace;
	}

	public void setLeftSpace(int leftSpace) {
		this.leftSpace = leftSpace;
	}

	public int getTopSpace() {
		return topSpace;
	}

	public void setTopSpace(int topSpace) {
		this.topSpace = topSpace;
	}

	public int getPanelCreateH() {
		return panelCreateH;
	}

	public int getPanelImportH() {
		return panelImportH;
	}

	public int getTitleH() {
		return titleH;
	}

	public PanelStatus getStatusPanelCreate() {
		return statusPanelCreate;
	}

	public void setStatusPanelCreate(PanelStatus statusPanelCreate) {
		// Null is ignored, with no change and no notification.
		if (statusPanelCreate == null)
			return;
		this.statusPanelCreate = statusPanelCreate;

		// MAX gives create all of maxPanelH and import nothing, MIN the reverse, and NORMAL
		// restores both defaults.
		if (statusPanelCreate.equals(PanelStatus.MAX)) {
			panelCreateH = maxPanelH;
			panelImportH = 0;
		} else if (statusPanelCreate.equals(PanelStatus.MIN)) {
			panelCreateH = 0;
			panelImportH = maxPanelH;
		} else if (statusPanelCreate.equals(PanelStatus.NORMAL)) {
			panelCreateH = defaultPanelCreateH;
			panelImportH = defaultPanelImportH;
		}
		fireStateChanged();
	}

	public PanelStatus getStatusPanelImport() {
		return statusPanelImport;
	}

	public void setStatusPanelImport(PanelStatus statusPanelImport) {
		if (statusPanelImport == null)
			return;
		this.statusPanelImport = statusPanelImport;

		// Mirrors the create setter from the import side: import MIN hands maxPanelH to create,
		// import MAX takes it for import.
		if (statusPanelImport.equals(PanelStatus.MIN)) {
			panelCreateH = maxPanelH;
			panelImportH = 0;
		} else if (statusPanelImport.equals(PanelStatus.MAX)) {
			panelCreateH = 0;
			panelImportH = maxPanelH;
		} else if (statusPanelImport.equals(PanelStatus.NORMAL)) {
			panelCreateH = defaultPanelCreateH;
			panelImportH = defaultPanelImportH;
		}
		fireStateChanged();
	}

	public int getPanelToolH() {
		return panelToolH;
	}
}
