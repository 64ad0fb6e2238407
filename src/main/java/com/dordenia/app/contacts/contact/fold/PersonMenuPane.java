/*
 * Draws a rounded white panel with a title toolbar and a close button above a PersonMenuList.
 * Events from the close button (command closepersonmenu) and from the list all go through one
 * Handler, which fires them again to the listeners registered on this pane, so callers receive
 * item clicks, refreshitem and removedetail the same way. The full title is kept in fullTitle and
 * is cut to fit the available width on each layout pass. getPreferredHeight adds the fixed toolbar
 * height to the list's summed item height, which is set by PersonMenuList.loadData.
 */
package com.dordenia.app.contacts.contact.fold;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.swing.MigLayout;

/**
 * 人员菜单
 *
 */
public class PersonMenuPane extends JPanel {
	private UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();
	private int space = uiAdapter.getGlobalBaseSize("SPACING");
	private int toolBarHeight;
	private int compHeight = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
	private int roundCornerSize;

	private OToolBar toolBar;
	private JLabel titleLabel;
	private OToolBarButton closeToolBtn;
	private PersonMenuList personMenuList;
	private List<ActionListener> listeners;
	private Handler handler;
	private String personListItemId;
	private Color borderColor;
	/**
	 * The untruncated title; the label shows a cut version of it.
	 */
	private String fullTitle = "";

	public PersonMenuPane() {
		super();
		this.toolBarHeight = uiAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
		this.borderColor = uiAdapter.getLocalColor("CONTACTS_MAIN_DEEP");
		// Arc size in pixels, used for both the fill and the border rounding.
		this.roundCornerSize = 10;
		Font baseFont = uiAdapter.getLocalFont("CONTACT_FONT_NORMAL");
		this.listeners = new ArrayList<>();
		this.handler = new Handler();

		// One column: row 0 holds the toolbar aligned to the top, row 1 holds the list taking the
		// remaining height, with no gap between them.
		MigLayout layout = new MigLayout("insets 0", "[grow]", "[top]0[grow]");
		layout.addLayoutCallback(new LayoutCallback() {
			@Override
			public BoundSize[] getSize(ComponentWrapper cw) {
				int containWidth = PersonMenuPane.this.getWidth();
				// Skipped before the pane has a width, so the label shows the full title until the
				// first real layout.
				if (containWidth > 0) {
					// Room for the title is the pane width less seven spacing units and the close
					// button; e.g. width 300, space 4 and a 20-pixel button leave 252 pixels.
					int titleLabelWidth = containWidth - 7 * space - PersonMenuPane.this.closeToolBtn
							.getPreferredSize().width;
					String showText = OPaintTool.cutTextForWidth(PersonMenuPane.this.fullTitle,
							titleLabelWidth,
							PersonMenuPane.this.titleLabel.getFontMetrics(PersonMenuPane.this.titleLabel.getFont()));
					// The cut is taken from the full title, so a wider layout later can show more.
					PersonMenuPane.this.titleLabel.setText(showText);
				}
				return super.getSize(cw);
			}

		});
		this.setLayout(layout);

		this.toolBar = new OToolBar(80, 20);
		this.toolBar.setOpaque(false);

		this.titleLabel = new JLabel();
		this.titleLabel.setHorizontalTextPosition(JLabel.LEFT);
		this.titleLabel.setFont(baseFont.deriveFont(Font.BOLD));
		this.titleLabel.setForeground(Color.BLACK);
		this.toolBar.addItem(this.titleLabel, SwingConstants.LEFT, 3 * space);
		this.closeToolBtn = ContactsComUtil.createToolBarButton("", uiAdapter.getLocalImage("/contacts/widget/close.png"));
		this.closeToolBtn.addActionListener(this.handler);
		// The command string lets listeners tell a close click apart from list events, because
		// both go through the same Handler.
		this.closeToolBtn.setActionCommand("closepersonmenu");
		this.toolBar.addItem(this.closeToolBtn, SwingConstants.RIGHT, 2 * space);
		
		this.personMenuList = new PersonMenuList();
		this.personMenuList.addActionListener(this.handler);
		
		// The trailing ! fixes the toolbar height, so the toolbar never stretches vertically.
		this.add(this.toolBar, "cell 0 0, growx,h " + this.toolBarHeight + "!");
		this.add(this.personMenuList, "cell 0 1, grow,gapleft 2");
	}

	public void clear() {
		// Resets the title and the list; listeners and personListItemId are kept.
		this.fullTitle = "";
		this.titleLabel.setText("");
		this.personMenuList.clearData();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The fill uses the full size while the border below uses the size minus one, so the
		// 1-pixel stroke falls inside the component bounds.
		RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0,
				this.getWidth(), this.getHeight(), roundCornerSize,
				roundCornerSize);
		Area area = new Area(r2d);
		OriPainter.fillAreaWithSingleColor(g, area, Color.WHITE);

		r2d = new RoundRectangle2D.Double(0, 0, this.getWidth() - 1,
				this.getHeight() - 1, roundCornerSize, roundCornerSize);
		area = new Area(r2d);
		OriPainter.drawAreaBorderWithSingleColor(g, area, this.borderColor,
				1f);
	}

	public PersonMenuList getPersonMenuList() {
		return personMenuList;
	}

	public void addActionListener(ActionListener actionListener) {
		this.listeners.add(actionListener);
	}

	public void removeActionListener(ActionListener actionListener) {
		this.listeners.remove(actionListener);
	}

	/**
	 * Listeners are called in the order they were added, on the calling thread.
	 */
	protected void fireActionEvent(ActionEvent e) {
		for (ActionListener l : this.listeners) {
			l.actionPerformed(e);
		}
	}

	/**
	 * Shared by the close button and the list, so events from both reach this pane's listeners.
	 */
	class Handler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			fireActionEvent(e);
		}

	}

	public void setTitle(String title) {		
		this.fullTitle = title;
		// Sets the full text; the next layout pass cuts it to fit.
		this.titleLabel.setText(title);
	}

	public int getPreferredHeight() {
		// Until loadData has run on the list, the list part is zero and only the toolbar height is
		// returned.
		return this.toolBarHeight+this.personMenuList.getPreferredHeight();
	}

	/**
	 * Only stored for callers; nothing in this pane reads it.
	 */
	public String getPersonListItemId() {
		return personListItemId;
	}

	public void setPersonListItemId(String personListItemId) {
		this.personListItemId = personListItemId;
	}	
}
