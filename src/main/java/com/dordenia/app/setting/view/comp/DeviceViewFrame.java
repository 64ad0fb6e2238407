/*
 * Shows an account's devices as a scrolling list inside an internal frame, under a title row with
 * a link-style button that opens an HTML help page. The frame starts covered by a waiting glass
 * pane. A caller hands device records to loadData, which builds a list model and then, on the
 * event thread, installs it and hides that pane. One shared renderer panel draws every row: the
 * list gives it the current record and row parity, and its paintComponent draws icon, name, flags,
 * description and both login times. DeviceType and DeviceObject are the data the caller fills in.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.app.setting.view.page.DordeniaAccountSettingPage;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class DeviceViewFrame extends ONormalFrame implements ActionListener {

	/**
	 * Source of every localized string, font, color, size and image used here, by both the frame
	 * and the renderer.
	 */
	private UIAdapterUtil adapter;
	private OWaiting waiting;
	private JLabel titleLabel;
	private JButton introduceBtn;
	private JList deviceList;
	
	/**
	 * Base spacing unit from the global SPACING size; every margin and gap in the layout and in
	 * row painting is a multiple of it.
	 */
	private int space;

	public DeviceViewFrame(String title) {
		super(title, "OriSetting", false, new boolean[] { false, false, false });
		setMaximizable(false);
		setIconifiable(false);

		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		// initComponents reads adapter and space, so both are set before it runs.
		initComponents();
	}
	
	private void initComponents() {
		waiting = new OWaiting(adapter.getGlobalString("Widget_Wait_Loading"));
		// The waiting pane covers the frame as its glass pane and is shown at once, so the list
		// stays behind a loading message until loadData or showWating(false) runs.
		setGlassPane(waiting);
		waiting.setVisible(true);
		
		deviceList = new JList();
		deviceList.setCellRenderer(new DeviceCellRenderer());
		// Every row gets this same fixed height, which the renderer splits into text lines and
		// gaps.
		deviceList.setFixedCellHeight(adapter.getLocalBaseSize("DEVICE_LIST_CELL_HEIGHT"));
		JScrollPane scrollPane = new JScrollPane(deviceList);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// 1 = vertical orientation
		scrollPane.setVerticalScrollBar(new OScrollBar(1, Color.GRAY));
		scrollPane.setBorder(null);
		
		titleLabel = new JLabel();
		titleLabel.setText(adapter.getLocalString("Setting_Title_DeviceView"));
		titleLabel.setFont(adapter.getGlobalFont("BODY_FONT"));
		titleLabel.setPreferredSize(titleLabel.getMinimumSize());
		
		introduceBtn = new JButton();
		introduceBtn.setFocusPainted(false);
		introduceBtn.setBorder(null);
		introduceBtn.setBackground(Color.WHITE);
		introduceBtn.setText(adapter.getLocalString("Setting_Title_DeviceHelp"));
		introduceBtn.setHorizontalAlignment(SwingConstants.RIGHT);
		introduceBtn.setIcon(new ImageIcon(adapter.getLocalImage("/setting/content/listicon.png")));
		introduceBtn.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		introduceBtn.setPreferredSize(introduceBtn.getMinimumSize());
		introduceBtn.setForeground(adapter.getGlobalColor("DEEP_BLUE"));
		introduceBtn.addActionListener(this);
		// Shows a hand cursor only while the pointer is over the help button, so it reads as a
		// link.
		introduceBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				introduceBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				introduceBtn.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		
		// Two columns: the title sits in the growing left cell with a 4-space indent, and the help
		// button sits in the right column, bottom-aligned with a 2-space bottom gap.
		JPanel titlePane = new JPanel(new MigLayout("insets 0", "[grow][right]", "[grow]"));
		titlePane.setBackground(Color.WHITE);
		titlePane.add(titleLabel, "cell 0 0, gapleft "+space*4);
		titlePane.add(introduceBtn, "cell 1 0, gapright "+space*4+", aligny b, gapbottom "+space*2);

		// Title row over list with no gap between them; the title row is exactly 12 spaces high
		// (the ! suffix) and the list takes all remaining height.
		JPanel container = new JPanel(new MigLayout("insets 0", "[grow]", "[]0[grow]"));
		container.add(titlePane, "cell 0 0,growx, h "+space*12+"!");
		container.add(scrollPane, "cell 0 1,grow");

		setWorkPane(container);
	}
	
	/**
	 * Replaces the whole model and then hides the waiting pane. An empty list still hides it and
	 * shows no rows. The model is built on the calling thread; setting it and the waiting-pane
	 * change are posted to the event thread.
	 */
	public synchronized void loadData(List<DeviceObject> list) {
		// Built before posting, so the Runnable only swaps in a finished model.
		final ListModel model = createModel(list);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				deviceList.setModel(model);
			}
		});
		
		// showWating also posts to the event thread; both Runnables are queued from this thread in
		// order, so the model is installed before the pane is hidden.
		showWating(false);
	}
	
	/**
	 * Copies the records in list order into a new DefaultListModel; the list must not be null.
	 */
	private ListModel createModel(List<DeviceObject> list) {
		DefaultListModel model = new DefaultListModel();
		
		for (DeviceObject obj : list) {
			model.addElement(obj);
		}
		
		return model;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Opens DeviceHelp.html under the same localized title as the button, parented to the
		// frame that holds the button.
		DordeniaAccountSettingPage.showDeviceHelp(adapter.getLocalString("Setting_Title_DeviceHelp"),
				"DeviceHelp.html", FrameUtil.getParentFrame(introduceBtn));
	}
	
	/**
	 * Callable from any thread: the visibility change, revalidate and repaint all run later on the
	 * event thread.
	 */
	public void showWating(boolean visable) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				waiting.setVisible(visable);
				
				revalidate();
				repaint();
			}
		});
	}
	
	/**
	 * One panel instance paints every row: getListCellRendererComponent stores the row's record
	 * and parity in fields, and paintComponent reads them when the list stamps the panel into that
	 * row.
	 */
	class DeviceCellRenderer extends JPanel implements ListCellRenderer {
		private Color bgColor1, bgColor2;
		private int colorIndex;
		private BufferedImage pcIcon;
		private BufferedImage padIcon;
		private BufferedImage iphoneIcon;
		private BufferedImage androidIcon;
		private Font titleFont, contentFont, tipFont;
		
		private DeviceObject deviceObj;
		private SimpleDateFormat format;
		
		public DeviceCellRenderer() {
			format = new SimpleDateFormat(adapter.getLocalString("Setting_Sync_Label_LastTime_Format"));
			bgColor1 = adapter.getGlobalColor("SOFT_BLUE");
			bgColor2 = adapter.getGlobalColor("WHITE");
			
			pcIcon = (BufferedImage)adapter.getLocalImage("/setting/content/pc_icon.png");
			padIcon = (BufferedImage)adapter.getLocalImage("/setting/content/pad_icon.png");
			iphoneIcon = (BufferedImage)adapter.getLocalImage("/setting/content/iphone_icon.png");
			androidIcon = (BufferedImage)adapter.getLocalImage("/setting/content/android_icon.png");
			
			titleFont = adapter.getGlobalFont("DESCRIPTION_FONT_BOLD");
			contentFont = adapter.getGlobalFont("SMALL_TIP_FONT");
			// The tip font is the content font one point smaller.
			tipFont = contentFont.deriveFont(contentFont.getSize() - 1f);

		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// Even rows get colorIndex 0 and the SOFT_BLUE background, odd rows white; row 3 gives
			// 3 % 2 = 1, so white.
			colorIndex = index % 2;
			
			if(value != null && (value instanceof DeviceObject)) {
				deviceObj = (DeviceObject) value;
			} else {
				// Anything that is not a DeviceObject, including null, leaves only the striped
				// background painted.
				deviceObj = null;
			}
			
			return this;
		}

		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;

			// Color and font are saved here and restored at the end, so later drawing with the
			// same Graphics keeps its state.
			Color color = g2d.getColor();
			Font font = g2d.getFont();

			int x = 0, y = 0;
			int width = getWidth();
			int height = getHeight();
			
			g2d.setColor(colorIndex == 0 ? bgColor1 : bgColor2);
			g2d.fillRect(x, y, width, height);

			if (deviceObj != null) {
				// Name and description get three quarters of the row width as their area.
				int width1 = width * 3 / 4;
				// height2 is the total height of the four text lines. The leftover height is cut
				// into 11 gaps: 3 above the name, 1 after it, 3 after the description and 1 after
				// the last-login line, leaving 3 below. Example: a 110-pixel row with 66 pixels of
				// text gives gap 4 and a name line starting at y 12.
				int height2 = g2d.getFontMetrics(titleFont).getHeight()
						+ g2d.getFontMetrics(contentFont).getHeight() * 2
						+ g2d.getFontMetrics(tipFont).getHeight();
				int gap = (height - height2) / 11;

				x = space*4;
				y = gap * 3;
				
				BufferedImage icon = getIcon(deviceObj.getDeviceType());
				// The icon is centered vertically on the name line's height.
				OriPainter.drawImage(g2d, icon, x, y+(g2d.getFontMetrics(titleFont).getHeight() - icon.getHeight()) / 2);
				
				g2d.setFont(titleFont);
				g2d.setColor(Color.BLACK);
				String name = OPaintTool.fetchReadStringInArea(deviceObj.getName(), width1, g.getFontMetrics());
				OriPainter.drawString(g2d, name, x+icon.getWidth()+space, y + g2d.getFontMetrics().getAscent() );
				
				// Flag labels run right to left from a 4-space right margin: the main-device label
				// takes the rightmost place, and the local-device label goes 2 spaces to its left,
				// or rightmost when the device is not main. Both still use the title font set
				// above.
				x = width-space*4;
				if(deviceObj.isMain()) {
					String mainDeviceText = adapter.getLocalString("Setting_Account_Label_MainDevice");
					x -= g.getFontMetrics().stringWidth(mainDeviceText);
					OriPainter.drawString(g2d, mainDeviceText, x, y + g2d.getFontMetrics().getAscent() );
					x -= space*2;
				}
				if(deviceObj.isLocal()) {
					String localDeviceText = adapter.getLocalString("Setting_Account_Label_LocalDevice");
					x -= g.getFontMetrics().stringWidth(localDeviceText);
					OriPainter.drawString(g2d, localDeviceText, x, y + g2d.getFontMetrics().getAscent() );
				}
				
				// g and g2d are the same object, so these metrics follow whichever font was set
				// last, here the title font.
				y += g.getFontMetrics().getHeight()+gap;
				g2d.setFont(tipFont);
				g2d.setColor(adapter.getGlobalColor("TEXT_TIP_COLOR"));
				x = space*4;
				String desc = OPaintTool.fetchReadStringInArea(deviceObj.getDeviceDesc(), width1, g.getFontMetrics());
				OriPainter.drawString(g2d, desc, x, y + g.getFontMetrics().getAscent() );
				
				
				// Three gaps separate the description from the two login-time lines.
				y += g.getFontMetrics().getHeight()+gap*3;
				g2d.setFont(contentFont);
				g2d.setColor(Color.BLACK);
				String lastLoginText = adapter.getLocalString("Setting_Account_Label_LastLoginTime") + format.format(deviceObj.getLastLoginTime());
				OriPainter.drawString(g2d, lastLoginText, x, y + g.getFontMetrics().getAscent() );
				
				y += g.getFontMetrics().getHeight()+gap;
				// A missing first-login time shows the localized unknown label instead of a date.
				String firstTime = (deviceObj.getFirstLoginTime() != null) ? format.format(deviceObj.getFirstLoginTime()) : adapter.getLocalString("Setting_Account_Label_Unknown");
				String firstLoginText = adapter.getLocalString("Setting_Account_Label_FirstLoginTime") + firstTime;
				OriPainter.drawString(g2d, firstLoginText, x, y + g.getFontMetrics().getAscent() );
			}

			g2d.setColor(color);
			g2d.setFont(font);
		}
		
		/**
		 * Maps each of the four device types to its icon.
		 */
		private BufferedImage getIcon(DeviceType type) {
			switch(type) {
				case PC: return pcIcon;
				case PAD: return padIcon;
				case IPHONE: return iphoneIcon;
				case ANDROID: return androidIcon;
				default: return pcIcon;
			}
		}
		
	}
	
	public static enum DeviceType {
		PC,ANDROID,IPHONE,PAD
	}
	
	/**
	 * Plain record for one device row, filled by the caller; main and local default to false and
	 * decide which flag labels are drawn.
	 */
	public static class DeviceObject {
		private String name;
		private Date firstLoginTime;
		private Date lastLoginTime;
		private String deviceDesc;
		private DeviceType deviceType;
		private boolean main;
		private boolean local;

		public String getDeviceDesc() {
			return deviceDesc;
		}
		public void setDeviceDesc(String deviceDesc) {
			this.deviceDesc = deviceDesc;
		}
		public DeviceType getDeviceType() {
			return deviceType;
		}
		public void setDeviceType(DeviceType deviceType) {
			this.deviceType = deviceType;
		}
		public Date getFirstLoginTime() {
			return firstLoginTime;
		}
		public void setFirstLoginTime(Date firstLoginTime) {
			this.firstLoginTime = firstLoginTime;
		}
		public Date getLastLoginTime() {
			return lastLoginTime;
		}
		public void setLastLoginTime(Date lastLoginTime) {
			this.lastLoginTime = lastLoginTime;
		}
		public boolean isLocal() {
			return local;
		}
		public void setLocal(boolean local) {
			this.local = local;
		}
		public boolean isMain() {
			return main;
		}
		public void setMain(boolean main) {
			this.main = main;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
	}

}
