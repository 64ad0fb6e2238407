/*
 * Shows a list of labelled items in a scrollable frame with two buttons whose text the caller can
 * choose. The constructors read spacing values from the adapter and call init. init builds the
 * scroll pane and gives the yes and no buttons their text and the commands FIRST and SECOND, which
 * actionPerformed routes to firstBtnClick and secondBtnClick. setEles then builds the scrolled
 * panel: a header label plus one Item per given JLabel, and each Item paints the label's icon and
 * text itself. OAlertPanelLayout stacks the items, gives long items two rows of shortened text,
 * and sizes the scrolled panel so the scroll bar appears once the items are taller than the view.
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
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * 类注释：
 * 显示Item对象列表的对话框
 */
public class OItemListAlertFrame extends ONormalFrame implements ActionListener {

	/**
	 * Button texts; a null value makes initBottom fall back to the adapter's global OK and Cancel
	 * strings.
	 */
	private String textBtnOk;
	private String textBtnNo;
	
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * Base spacing from the adapter; every offset in the layout and in Item.paint is a multiple of
	 * it.
	 */
	private int space;
	// 滚动面板
	private JScrollPane scrollPane;
	// 滚动面板的面板，也就是产生滚动的
	private JPanel middle;
	private JLabel label;
	private JPanel bottom;
	// 要显示的组件，主要用这个面板来处理了
	private List<JLabel> eles;
	/**
	 * Built by initMiddle in the same order as eles; the layout writes shortened text back into
	 * these items, not into the source labels.
	 */
	private List<Item> items;
	
	/**
	 * topSpace for the space between top component and icon
	 */
	private int	topSpace;

	/**
	 * Constructor of OItemListAlertFrame 
	 * @param title
	 * @param className
	 * @param btnOkText
	 * @param btnNoText
	 * @param hasFuctionPane
	 */
	public OItemListAlertFrame(String title, String className,
			String btnOkText, String btnNoText, Boolean hasFuctionPane) {
		super(title, className, hasFuctionPane, new boolean[]{true, true,false});
		setResizable(false);
		this.textBtnOk = btnOkText;
		this.textBtnNo = btnNoText;
		space = adapter.getGlobalBaseSize("SPACING");
		topSpace	=	adapter.getGlobalBaseSize("LISTALERT_ICON_TOPSPACING");
		this.bottom = this.getFuncpane();
		setMaximizable(false);//最大化按钮设置为不可用，
        setIconifiable(false);//最小化按钮设置为不可用，
		setFrameIconShowed(false);
		init();
	}

	/**
	 * Constructor of OItemListAlertFrame 
	 * @param title
	 * @param className
	 * @param btnOkText
	 * @param btnNoText
	 */
	public OItemListAlertFrame(String title, String className,
			String btnOkText, String btnNoText) {
		this(title,className,btnOkText,btnNoText,true);
	}

	/**
	 * Constructor of OItemListAlertFrame 
	 * @param title
	 * @param btnOkText
	 * @param btnNoText
	 */
	public OItemListAlertFrame(String title, String btnOkText, String btnNoText) {
		this(title,"",btnOkText,btnNoText);
		// Only this constructor sets a size, and it does so after init; the other constructors
		// make no setSize call of their own.
		this.setSize( adapter.getGlobalBaseSize("DIALOG_FILELISTALERT_WIDTH") , adapter.getGlobalBaseSize("DIALOG_FILELISTALERT_HEIGHT") );
	}

	private void init() {
		 scrollPane = new JScrollPane();
		 scrollPane.setVisible(true);
		 scrollPane.setBorder(null);
		 scrollPane.setOpaque(false);
		 scrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL));
		 // Horizontal scrolling is off, so the layout sizes every item to the frame's width
		 // instead.
		 scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		 scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		 initBottom();
		 
	}

	private void initBottom() {
		bottom = this.getFuncpane();
		if(textBtnOk == null){
			textBtnOk = adapter.getGlobalString("Global_Button_Ok");
		}
		if(textBtnNo == null){
			textBtnNo = adapter.getGlobalString("Global_Button_Cancel");
		}
		getBtnYes().setText(textBtnOk);
		getBtnNo().setText(textBtnNo);
		getBtnYes().setActionCommand("FIRST");
		getBtnNo().setActionCommand("SECOND");
		getBtnYes().addActionListener(this);
		getBtnNo().addActionListener(this);

	}

	/**
	 * 设置需要显示的列表
	 * @param eles
	 */
	public void setEles(List<JLabel> eles) {
		// Each call builds a new scrolled panel and work pane from eles; an empty list shows only
		// the header label.
		this.eles = eles;
		initMiddle(eles);
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if(command.equals("FIRST")){
			firstBtnClick();
		}else if (command.equals("SECOND")){
			secondBtnClick();
		}
		
	}

	public void firstBtnClick(){
		this.close();
	}
	
	public void secondBtnClick(){
		this.close();
	}
	
	public JLabel getLabel(){
		return label;
	}
	
	private void initMiddle(List<JLabel> eles) {
		middle = new JPanel();
		middle.setBackground(Color.WHITE);
		middle.setLayout(new OAlertPanelLayout());
		label = new JLabel(adapter.getGlobalString("Global_Title_Alert"));
		label.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		middle.add(label);
		Item item = null;
        items = new ArrayList<Item>();
		// Each Item keeps the source JLabel for its icon and font, plus a separate copy of the
		// text that the layout may shorten.
		for (JLabel ele : eles) {
			item = new Item(ele, ele.getText());
			items.add(item);
			middle.add(item);
		}
		scrollPane.setViewportView(middle);
		JPanel pane = new JPanel();
		pane.setOpaque(false);
		pane.setLayout(new BorderLayout());
		pane.add(scrollPane,BorderLayout.CENTER);
		this.setWorkPane(pane);
	}

	/**
	 * get top space
	 * @return topSpace
	 */
	public int getTopSpace() {
		return topSpace;
	}
	
	/**
	 * set top space
	 * @param topSpace topSpace to set
	 */
	public void setTopSpace(int topSpace) {
		this.topSpace = topSpace;
	}


	
    class Item extends JPanel
    {
    	private JLabel icon;
    	private String text;
		
		public Item(JLabel icon, String text){
			super();
			this.icon = icon;
			this.text = text;
		}

		/* (non-Javadoc)
		 * @see javax.swing.JComponent#paint(java.awt.Graphics)
		 */
		@Override
		public void paint(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setFont(icon.getFont());
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			FontMetrics fm = g2d.getFontMetrics();
			ImageIcon imageIcon = (ImageIcon) icon.getIcon();
			int iconWidth = 0;
			if(imageIcon != null){
				iconWidth = imageIcon.getIconWidth();
				// The icon is drawn at its own size at x = 0, y = topSpace; the text starts space
				// pixels to its right.
				g2d.drawImage(imageIcon.getImage(),0,getTopSpace(),imageIcon.getIconWidth(),imageIcon.getIconHeight(),this);
			}
			// 按</p>拆分成多行绘制
			
			String textString = text;
			// Example: "<html><p>a</p><p>b</p></html>" is cut at </html> and split on </p> into
			// "<html><p>a" and "<p>b"; dropping everything up to each "<p>" leaves "a" and "b".
			if(textString.contains("</html>")){
				textString = textString.substring(0, textString.indexOf("</html>"));
			}
			String[] strs = textString.split("</p>");
			if(strs.length > 1 || textString.contains("</p>")){
				for (int i = 0; i < strs.length; i++) {
					String string = strs[i];
					if(i == 0){
						strs[i] = string.substring(string.indexOf("<p>")+3);
					}else{
						strs[i] = string.substring(string.indexOf("<p>")+3, string.length());
					}
				}
				// Parts are drawn at y = 3*space + i*fontHeight + space for i above 0: with space
				// 4 and height 16, the rows sit at 12, 32 and 48. Empty parts are skipped but keep
				// their row.
				for (int i = 0; i < strs.length; i++) {
					String string = strs[i];
					if(!string.isEmpty()){
						if(i == 0){
							g2d.drawString(string, iconWidth+space, 3*space);
						}else{
							g2d.drawString(string, iconWidth+space, 3*space+fm.getHeight()*i+space);
						}
					}
				}
			}else{
				// Text without </p> is drawn as a single line at the same position as the first
				// paragraph.
				g2d.drawString(textString, iconWidth+space, 3*space);
			}
		}

		/**
		 * get JLabel : icon
		 * @return icon
		 */
		public JLabel getIcon() {
			return icon;
		}

		/**
		 * set JLabel : icon
		 * @param icon icon to set
		 */
		public void setIcon(JLabel icon) {
			this.icon = icon;
		}

		/**
		 * get String: text
		 * @return text
		 */
		public String getText() {
			return text;
		}

		/**
		 * set String: text
		 * @param text text to set
		 */
		public void setText(String text) {
			this.text = text;
		}
    	
    }
    
    public class OAlertPanelLayout implements LayoutManager{

		/* (non-Javadoc)
		 * @see java.awt.LayoutManager#addLayoutComponent(java.lang.String, java.awt.Component)
		 */
		@Override
		public void addLayoutComponent(String name, Component comp) {
			
		}

		/* (non-Javadoc)
		 * @see java.awt.LayoutManager#removeLayoutComponent(java.awt.Component)
		 */
		@Override
		public void removeLayoutComponent(Component comp) {
			
		}

		/* (non-Javadoc)
		 * @see java.awt.LayoutManager#preferredLayoutSize(java.awt.Container)
		 */
		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(1000,1000);
		}

		/* (non-Javadoc)
		 * @see java.awt.LayoutManager#minimumLayoutSize(java.awt.Container)
		 */
		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return this.preferredLayoutSize(parent);
		}

		/* (non-Javadoc)
		 * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
		 */
		@Override
		public void layoutContainer(Container parent) {
			// getWidth here is the frame's width, because LayoutManager has no such method. With a
			// frame width of 400 and a space of 5, each row is 25 tall, the text limit is 330, and
			// the first item starts at y = 45.
			int compH = 5 * space;
			label.setBounds(5 * space, 2 * space, getWidth() - 2 * space, compH);
			int y = 4 * space + compH;
			int labelWidth = getWidth() - 14 * space;
			int labelHeight = compH;
			String text = "";
			for (Item item : items) {
				JLabel ele = item.getIcon();
				FontMetrics fm = ele.getFontMetrics(ele.getFont());
				if(ele.getIcon() != null){
					// 判断长度加上icon是否已经超出labelWidth，超出则显示两行
					if(fm.stringWidth(item.getText())+ele.getIcon().getIconWidth() > labelWidth){
						labelHeight = 2 * compH;
						text = OPaintTool.cutShowText(item.getText(),labelWidth - ele.getIcon().getIconWidth(),labelHeight,fm);
						item.setText(text);
					}else{
						labelHeight = compH;
					}
				}else{
					if(fm.stringWidth(ele.getText()) > labelWidth){
						labelHeight = 2 * compH;
						text = OPaintTool.cutShowText(item.getText(),labelWidth,labelHeight,fm);
						item.setText(text);
					}else{
						labelHeight = compH;
					}
				}
				item.setPreferredSize(new Dimension(OItemListAlertFrame.this.getWidth() - 10 * space, labelHeight));
				item.setBounds(5 * space, y, OItemListAlertFrame.this.getWidth() - 10 * space, labelHeight);
				// Rows are separated by space / 2 pixels, using integer division: with a space of
				// 5 a one-row item moves y forward by 27.
				y = y + space / 2 + labelHeight;
			}
			Dimension size = getWorkpane().getSize();
			y = y + space;
			// The scrolled panel is at least one pixel shorter than the work pane, so it fills the
			// view; the scroll bar appears only when the items need more height than that.
			if(y < size.height){
				y = size.height - 1;
			}
			middle.setSize(getWidth(),y);
			middle.setPreferredSize(new Dimension(getWidth(), y));
			revalidate();
		}
		
    }
}
