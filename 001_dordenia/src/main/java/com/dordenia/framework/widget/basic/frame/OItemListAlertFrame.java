/*
 * Shows a non-resizable alert dialog with a heading and a scrollable list of entries, each drawn
 * as an icon followed by one or more lines of text. The constructor sets up the scroll pane and
 * the two buttons. Both buttons route through actionPerformed to hooks that close the frame.
 * Calling setEles builds the list panel and installs it as the work pane, so it must be called
 * before the list appears. When the panel is laid out, OAlertPanelLayout places the heading and
 * each Item, shortening text that is too wide. It then sizes the panel so the scroll pane can
 * scroll it, and Item.paint draws the icon and text.
 */
package com.dordenia.framework.widget.basic.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * 类名称：OItemListAlertFrame 
 * 类描述：列表提示对话框   
 */
public class OItemListAlertFrame extends ONormalFrame implements ActionListener {

	private String textBtnOk;
	private String textBtnNo;

	/**
	 * Shared by every instance; supplies the sizes, strings and fonts that this dialog looks up by
	 * key.
	 */
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private int space;
	private JScrollPane scrollPane;
	private JPanel middle;
	private JLabel label;

	private JPanel bottom;
	private List<JLabel> eles;
	private List<Item> items;
	private int topSpace;

	public OItemListAlertFrame(String title, String frameClass, String btnOkText, String btnNoText, Boolean hasFuctionPane) {
		super(title, frameClass, hasFuctionPane, new boolean[]{true, true, false});
		setResizable(false);
		textBtnOk = btnOkText;
		textBtnNo = btnNoText;
		//间距
		space = adapter.getGlobalBaseSize("SPACING");
		// Vertical offset at which Item.paint draws each icon.
		topSpace = adapter.getGlobalBaseSize("LISTALERT_ICON_TOPSPACING");
		bottom = this.getFuncpane();
		setMaximizable(false);
		setIconifiable(false);
		setFrameIconShowed(false);
		// Must run after textBtnOk and textBtnNo are assigned, because initBottom falls back to
		// the global OK and Cancel strings only when they are null.
		init();
	}

	public OItemListAlertFrame(String title, String frameClass, String btnOkText, String btnNoText) {
		this(title, frameClass, btnOkText, btnNoText, true);
	}

	public OItemListAlertFrame(String title, String btnOkText, String btnNoText) {
		this(title, "", btnOkText, btnNoText);
		// Only this constructor sets a size, taking it from adapter keys; the other two leave
		// sizing to the caller.
		setSize(adapter.getGlobalBaseSize("DIALOG_FILELISTALERT_WIDTH"), adapter.getGlobalBaseSize("DIALOG_FILELISTALERT_HEIGHT"));
	}

	/**
	 * <p>Title : init </p> 
	 * <p>描述 : 初始化布局 </p>
	 */
	private void init() {
		scrollPane = new JScrollPane();
		scrollPane.setVisible(true);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.setVerticalScrollBar(new OScrollBar(OScrollBar.VERTICAL));
		// No horizontal bar is needed because the layout always sets the panel's width to the
		// frame width.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		initBottom();
	}

	/**
	 * <p>Title : initBottom </p> 
	 * <p>描述 : 初始化底部按钮</p>
	 */
	private void initBottom() {

		bottom = this.getFuncpane();
		//按钮
		// 初始按钮
		if (textBtnOk == null) {
			textBtnOk = adapter.getGlobalString("Global_Button_Ok");
		}
		if (textBtnNo == null) {
			textBtnNo = adapter.getGlobalString("Global_Button_Cancel");
		}
		this.getBtnYes().setText(textBtnOk);
		this.getBtnNo().setText(textBtnNo);
		// These commands are the only ones actionPerformed reacts to.
		this.getBtnYes().setActionCommand("FIRST");
		this.getBtnNo().setActionCommand("SECOND");

		this.getBtnYes().addActionListener(this);
		this.getBtnNo().addActionListener(this);

	}

	/**
	 * <p>Title : setEles </p> 
	 * <p>描述 : 要显示的列表项   </p>
	 * @param eles
	 */
	public void setEles(List<JLabel> eles) {
		// Each call discards the previous panel and items and builds new ones. The Items copy each
		// label's text, so shortening it during layout never changes the labels passed in.
		this.eles = eles;
		initMiddle(eles);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();

		// Any other command is ignored.
		if (s.equals("FIRST")) {//确定
			firstBtnClick();
		} else if (s.equals("SECOND")) {//取消
			secondBtnClick();
		}

	}

	/**
	 * Overridable hooks; both close the frame by default.
	 */
	public void firstBtnClick() {
		this.close();
	}

	public void secondBtnClick() {
		this.close();
	}

	public JLabel getLabel() {
		return label;
	}

	/**
	 * <p>Title : initMiddle </p> 
	 * <p>描述 : 初始化内容布局</p>
	 * @param eles
	 */
	private void initMiddle(List<JLabel> eles) {
		middle = new JPanel();
		middle.setBackground(Color.WHITE);
		middle.setLayout(new OAlertPanelLayout());

		label = new JLabel(adapter.getGlobalString("Global_Title_Alert"));
		label.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		middle.add(label);

		Item item = null;
		items = new ArrayList<Item>();
		// The label is kept inside the Item because layout and painting read its font and icon.
		for (JLabel ele : eles) {

			item = new Item(ele, ele.getText());
			items.add(item);
			middle.add(item);
		}

		scrollPane.setViewportView(middle);

		JPanel pane = new JPanel();
		pane.setOpaque(false);
		pane.setLayout(new BorderLayout());
		pane.add(scrollPane, BorderLayout.CENTER);
		this.setWorkPane(pane);
	}

	/**
	 * <p>Title : OAlertPanelLayout </p> 
	 * <p>Description : 提示面板的布局 </p> 
	 */

	public class OAlertPanelLayout implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// Fixed value used only until layoutContainer calls setPreferredSize on the panel;
			// after that, Swing returns the stored size instead of asking the layout.
			Dimension dim = new Dimension(1000, 1000);
			return dim;
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {

			// One row unit is 5 × space. With space = 4, rows are 20 px, the heading sits at y =
			// 8, and the first item at y = 16 + 20 = 36.
			int compH = 5 * space;

			// 设置提示内容
			label.setBounds(5 * space, 2 * space, OItemListAlertFrame.this.getWidth() - 2 * space, compH);

			// 设置列表
			int x = 0;
			int y = 4 * space + compH;

			// Width left for text, for example 400 − 14 × 4 = 344 for a 400 px frame with space =
			// 4.
			int labelWidth = OItemListAlertFrame.this.getWidth() - 14 * space;
			int labelHeight = compH;

			String text = "";
			for (Item item : items) {
				JLabel ele = item.getIcon();
				FontMetrics fm = ele.getFontMetrics(ele.getFont());
				if (ele.getIcon() != null) {
					// Text that does not fit beside the icon gets a double-height row and is cut
					// to fit that width and height. The cut text is stored in the Item, so later
					// layouts measure the shorter text.
					if (fm.stringWidth(item.getText()) + ele.getIcon().getIconWidth() > labelWidth) {
						labelHeight = 2 * compH;
						text = OPaintTool.cutShowText(item.getText(), labelWidth - ele.getIcon().getIconWidth(), labelHeight, fm);
						item.setText(text);
					} else {
						labelHeight = compH;
					}
				} else {
					// Without an icon, the label's own text is measured, but the Item's text is
					// what gets cut.
					if (fm.stringWidth(ele.getText()) > labelWidth) {
						labelHeight = 2 * compH;
						text = OPaintTool.cutShowText(item.getText(), labelWidth, labelHeight, fm);
						item.setText(text);
					} else {
						labelHeight = compH;
					}
				}

				item.setPreferredSize(new Dimension(OItemListAlertFrame.this.getWidth() - 10 * space, labelHeight));
				item.setBounds(x + 5 * space, y, OItemListAlertFrame.this.getWidth() - 10 * space, labelHeight);
				// Advances past the row plus a half-space gap.
				y += space / 2 + labelHeight;
			}

			// 设置面板大小
			Dimension size = OItemListAlertFrame.this.getWorkpane().getSize();
			// Stretches the panel to at least the work pane's height minus one, so it fills the
			// viewport. For example, a y of 200 in a 300 px work pane becomes 299.
			y += space;
			if (y < size.height) {
				y = size.height - 1;
			}
			middle.setSize(OItemListAlertFrame.this.getWidth(), y);
			middle.setPreferredSize(new Dimension(OItemListAlertFrame.this.getWidth(), y));
			// Lets the scroll pane pick up the new preferred height.
			OItemListAlertFrame.this.revalidate();

		}

	}

	/**
	 * Panel that paints its own icon and text instead of using child components.
	 */
	class Item extends JPanel {

		private JLabel icon;
		private String text;

		public Item(JLabel icon, String text) {
			this.icon = icon;
			this.text = text;
		}

		@Override
		public void paint(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setFont(icon.getFont());
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			FontMetrics fm = g2d.getFontMetrics();
			// Requires the label's icon to be an ImageIcon.
			ImageIcon imageIcon = (ImageIcon) icon.getIcon();
			g2d.drawImage(imageIcon.getImage(), 0, getTopSpace(), imageIcon.getIconWidth(), imageIcon.getIconHeight(), this);

			String textString = text;
			// Drops the closing table tags so that splitting leaves only row pieces.
			if (textString.contains("</table></html>")) {
				textString = textString.substring(0, textString.indexOf("</table></html>"));
			}
			// Treats the text as table rows.
			// "<html><table><tr><td>a</td></tr><tr><td>b</td></tr></table></html>" splits into
			// "<html><table><tr><td>a" and "<tr><td>b". Skipping 8 characters past "<tr><td>" then
			// gives "a" and "b".
			String[] strs = textString.split("</td></tr>");
			if (strs.length > 1 || textString.contains("</td></tr>")) {
				for (int i = 0; i < strs.length; i++) {
					String string = strs[i];
					if (i == 0) {
						strs[i] = string.substring(string.indexOf("<tr><td>") + 8);
					} else {
						strs[i] = string.substring(string.indexOf("<tr><td>") + 8, string.length());
					}
				}
				for (int i = 0; i < strs.length; i++) {
					String string = strs[i];
					if (string.isEmpty()) {
						continue;
					}
					if (i == 0) {
						g2d.drawString(string, imageIcon.getIconWidth() + space, 3 * space);
					} else {
						// Row i is drawn i font heights plus one space below the first baseline.
						g2d.drawString(string, imageIcon.getIconWidth() + space, 3 * space + fm.getHeight() * i + space);
					}
				}
			} else {
				// Plain text is drawn as a single line to the right of the icon.
				g2d.drawString(textString, imageIcon.getIconWidth() + space, 3 * space);
			}
		}

		public JLabel getIcon() {
			return icon;
		}

		public void setIcon(JLabel icon) {
			this.icon = icon;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

	public int getTopSpace() {
		return topSpace;
	}

	public void setTopSpace(int topSpace) {
		this.topSpace = topSpace;
	}

}
