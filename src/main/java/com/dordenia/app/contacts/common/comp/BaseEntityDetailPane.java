/*
 * Scrollable detail view for an entity: a transparent scroll pane whose viewport shows a rounded
 * card holding a toolbar row, a key/value label and any extra components. Subclasses implement
 * loadEntityData and fill the label through addKeyValueData. handlePreferredHeight must be called
 * with the container width to size the card, because both its preferred size and its painted
 * height come from a value computed there rather than from the layout.
 */
package com.dordenia.app.contacts.common.comp;

import com.dordenia.app.contacts.view.list.comp.plaf.ContactsScrollBarUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMapLabel;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.data.KeyValueData;
import com.dordenia.framework.widget.basic.plaf.OScrollBarUI;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * 详情界面的基类
 *
 *
 */
public abstract class BaseEntityDetailPane extends JScrollPane implements ActionListener {

	protected UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	// 工具条
	protected OToolBar toolBar;

	// 关键字:内容
	protected OMapLabel contentLabel;

	protected Color keyColor;

	protected Font contentFont;

	protected int toolbarHeight;

	protected int space = adapterUtil.getGlobalBaseSize("SPACING");

	protected int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");

	protected int rowSpace;

	// 背景、边框
	protected int roundCornerSize;

	protected Color borderColor;

	private Color bgColor;

	private JPanel detailPane;

	/**
	 * This is 0 until handlePreferredHeight runs, so the painted background has no height before
	 * that call.
	 */
	private int detailPanePreferredHeight;

	private int detailPaneMinHeight;

	protected int mapLabelGapRight;

	public BaseEntityDetailPane() {
		toolbarHeight = adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
		detailPaneMinHeight = adapterUtil.getLocalBaseSize("CONTACTS_ENTITY_DETAIL_MIN_HEIGHT");
		roundCornerSize = 10;
		contentFont = adapterUtil.getLocalFont("CONTACT_FONT_NORMAL");
		borderColor = adapterUtil.getLocalColor("CONTACTS_MAIN_DEEP");
		bgColor = adapterUtil.getLocalColor("CONTACTS_MAIN_WHITE");
		keyColor = adapterUtil.getGlobalColor("TEXT_DEEP_GRAY");
		// This right gap is subtracted again from the width passed to the label in
		// handlePreferredHeight.
		mapLabelGapRight = 10 * space;
		detailPane = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				int width = detailPane.getWidth();
				// The painted height is the computed value, not the component's actual height, so
				// the card outline ends where the computed content ends.
				int height = detailPanePreferredHeight;
				RoundRectangle2D rect = new RoundRectangle2D.Double(0, 0, width, height, roundCornerSize, roundCornerSize);
				OriPainter.fillAreaWithSingleColor(g, rect, bgColor);
				// The border rectangle is one pixel smaller so the 1-pixel stroke stays inside the
				// panel.
				rect = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, roundCornerSize, roundCornerSize);
				OriPainter.drawAreaBorderWithSingleColor(g, new Area(rect), borderColor, 1);
			}
		};
		detailPane.setOpaque(false);
		// The rows are the toolbar, the growing content label and a row for extra components, with
		// no gaps between them.
		detailPane.setLayout(new MigLayout("insets 0", "[100%]", "[]0[grow]0[]"));
		this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.setOpaque(false);
		this.setBorder(BorderFactory.createEmptyBorder());
		// The 2-pixel right border is also subtracted as the "- 2" in handlePreferredHeight.
		this.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
		this.getViewport().setOpaque(false);
		this.getViewport().setView(detailPane);
		OScrollBar scrollBar = new OScrollBar(JScrollBar.VERTICAL, adapterUtil.getLocalColor("CONTACTS_SCROLLBAR_BGCOLOR"));
		scrollBar.getModel().setTrackColor(adapterUtil.getLocalColor("CONTACTS_SCROLLBAR_TRACKCOLOR"));
		scrollBar.setUI((OScrollBarUI) ContactsScrollBarUI.createUI(scrollBar));
		this.setVerticalScrollBar(scrollBar);
		toolBar = new OToolBar(0, 100);
		toolBar.setOpaque(false);
		// rowSpace is the text height of the content font. It is used for the label's row spacing
		// and as padding in handlePreferredHeight.
		rowSpace = adapterUtil.getStringH(contentFont);
		contentLabel = new OMapLabel(0, 2 * space, rowSpace);
		// The "!" fixes the toolbar row at exactly toolbarHeight, and gapright works out to 0.
		detailPane.add(toolBar, "cell 0 0,growx,gapright " + 0 * space + ",h " + toolbarHeight + "!");
		detailPane.add(contentLabel, "cell 0 1,grow,gapright " + mapLabelGapRight);
	}

	/**
	 * Extra components use the caller's constraints. They count toward the card height only on the
	 * next handlePreferredHeight call.
	 */
	public void addExtraComp(JComponent comp, String layoutConstraints) {
		detailPane.add(comp, layoutConstraints);
		detailPane.revalidate();
		repaint();
	}

	/**
	 * JScrollPane normally reports itself as a validate root. Returning false lets a revalidate
	 * from inside this pane travel up to its parents.
	 */
	@Override
	public boolean isValidateRoot() {
		return false;
	}

	public abstract void loadEntityData(Object data);

	public void addKeyValueData(String keyText, Object value, int maxCount, String suffix) {
		KeyValueData keyValueData = new KeyValueData();
		keyValueData.setKeyText(keyText);
		keyValueData.setKeyTextColor(keyColor);
		// Any non-String value, null included, goes to the else branch. A value that is neither a
		// String nor a JComponent makes the cast throw.
		if (value instanceof String) {
			keyValueData.setValueText((String) value);
		} else {
			keyValueData.setValueComponent((JComponent) value);
		}
		keyValueData.setKeyTextFont(contentFont);
		keyValueData.setValueTextFont(contentFont);
		keyValueData.setValueMaxRowCount(maxCount);
		keyValueData.setValueSuffix(suffix);
		contentLabel.addKeyValueData(keyValueData);
		contentLabel.revalidate();
		contentLabel.repaint();
	}

	/**
	 * Same as the four-argument form, with a null suffix.
	 */
	public void addKeyValueData(String keyText, Object value, int maxCount) {
		addKeyValueData(keyText, value, maxCount, null);
	}

	public void clearKeyValueData() {
		contentLabel.clear();
		contentLabel.revalidate();
		contentLabel.repaint();
	}

	public void handlePreferredHeight(int containerWidth) {
		// A width of 0, as before the container is laid out, leaves every size unchanged.
		if (containerWidth == 0) {
			return;
		}
		// With containerWidth 400 and space 5, the key column is 400/4 + 10 = 110.
		final int keyWidth = containerWidth / 4 + 2 * space;
		contentLabel.setKeyWidth(keyWidth);
		// The label keeps its preferred width and gets the height it needs for the usable width.
		// With 400, a right gap of 50 and the 2-pixel border, that width is 348.
		contentLabel.setPreferredSize(new Dimension(contentLabel.getPreferredSize().width, contentLabel.getPreferredHeight(containerWidth - mapLabelGapRight - 2)));
		// The base height is toolbar + label + one rowSpace. For example, 30 + 200 + 16 = 246.
		detailPanePreferredHeight = toolbarHeight + contentLabel.getPreferredSize().height + rowSpace;
		for (Component comp : detailPane.getComponents()) {
			if ((comp != toolBar) && (comp != contentLabel)) {
				// Each extra component adds its height plus three row spaces. One 40-pixel
				// component takes 246 to 246 + 40 + 48 = 334.
				detailPanePreferredHeight += comp.getPreferredSize().height + 3 * rowSpace;
			}
		}
		// The result never drops below the configured minimum, so with a minimum of 300, 334 stays
		// 334 and 250 would become 300.
		detailPanePreferredHeight = Math.max(detailPaneMinHeight, detailPanePreferredHeight);
		// Only the height is computed here; the width passed is a fixed 10.
		detailPane.setPreferredSize(new Dimension(10, detailPanePreferredHeight));
	}
}
