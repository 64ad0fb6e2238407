package com.dordenia.framework.desktop.msgcenter.comp;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.msgcenter.entity.DispParam;
import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.msgcenter.entity.StyleText;
import com.dordenia.framework.msgcenter.util.MessageCenterUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;

public class MessageComp extends JComponent implements MouseListener, MouseMotionListener {

	public static final String OPERATE_OPEN = "open";
	public static final String OPERATE_DELETE = "delete";

	public final static int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
	private static int gap = space / 2;// 1/2
	private static Insets insets = new Insets(3 * gap, 6 * gap, 3 * gap, 6 * gap);
	private static int titleToBodyGap = 3 * gap;
	private static int lineInnerGap = 0;
	private static int lineGap = gap;
	private static int boxVGap = 6 * gap;// 6 * gap
	private static int boxHGap = 7 * gap;// 7 * gap

	private static Color contentBgColor = UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");

	private static BufferedImage deleteImage = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage(
			"basic/toolbar/small_delete_enabled.png");
	private static BufferedImage defaultIcon = MessageCenterUtil.getCacheIcon("default_head_icon");

	private static Font unreadCountFont = UIAdapterUtil.getInstance().getGlobalFont("MIN_FONT");

	private static DateFormat timeFormat = new SimpleDateFormat(UIAdapterUtil.getInstance().getGlobalString(
			"MessageCenter_Time_Format"));
	private static DateFormat dateFormat = new SimpleDateFormat(UIAdapterUtil.getInstance().getGlobalString(
			"MessageCenter_Date_Format"));
	private static DateFormat allFormat = new SimpleDateFormat(UIAdapterUtil.getInstance().getGlobalString(
			"MessageCenter_All_Format"));

	private static String msgTimeFormatStr = UIAdapterUtil.getInstance().getGlobalString(
			"MessageCenter_Message_Time_Format");

	public static Color timeColor = DispParam.D_TITLECOLOR_LIGHT;
	public static Font timeFont = DispParam.D_CONTENTFONT_SMALL;

	private Message message;
	private ListDispParam param;
	private Rectangle deleteArea;

	private ActionListener listener;

	private boolean hover;

	public MessageComp(final Message message, final ListDispParam param) {
		this.message = message;
		this.param = param;

		addMouseListener(this);
		addMouseMotionListener(this);

		setLayout(new LayoutManager() {
			private Dimension dim = new Dimension(10, 10);

			@Override
			public void addLayoutComponent(String name, Component comp) {
			}

			@Override
			public void removeLayoutComponent(Component comp) {
			}

			@Override
			public Dimension preferredLayoutSize(Container parent) {
				OBaseFrame parentFrame = FrameUtil.getParentFrame(MessageComp.this);
				if (parentFrame != null) {
					Dimension parentDim = parentFrame.getSize();
					int realWidth = parentDim.width;

					if (realWidth != dim.width || dim.width <= 0) {
						dim.setSize(realWidth, calculateHeight(realWidth));
					}
				}

				return new Dimension(dim);
			}

			@Override
			public Dimension minimumLayoutSize(Container parent) {
				OBaseFrame parentFrame = FrameUtil.getParentFrame(MessageComp.this);
				if (parentFrame != null) {
					Dimension parentDim = parentFrame.getSize();
					int realWidth = parentDim.width;

					if (realWidth != dim.width || dim.width <= 0) {
						dim.setSize(realWidth, calculateHeight(realWidth));
					}
				}

				return new Dimension(dim);
			}

			@Override
			public void layoutContainer(Container parent) {
			}
		});
	}

	public void refreshData(Message message, ListDispParam param) {
		this.message = message;
		this.param = param;
	}

	public void updateParam(ListDispParam param) {
		this.param = param;
	}

	private int calculateHeight(int w) {
		int width = calculateDispWidth(w);
		int iconTextGap = 3 * space;
		int deleteTextGap = 2 * space;
		int textWidth = width - insets.left - insets.right - deleteImage.getWidth() - defaultIcon.getWidth()
				- iconTextGap - deleteTextGap - space * 4;

		int titleHeight = 0;
		int contentHeight = 0;
		int realHeight;

		Font preFont = (param.getPreTitle() != null) ? param.getPreTitle().getFont() : null;
		Font titleFont = (param.getTitle() != null) ? param.getTitle().getFont() : null;
		Font posFont = (param.getPosTitle() != null) ? param.getPosTitle().getFont() : null;

		Font titleMaxFont = maxFont(timeFont, preFont, titleFont, posFont);

		if (titleMaxFont != null) {
			titleHeight = getFontMetrics(titleMaxFont).getHeight();
		}

		List<StyleText[]> list = param.getContents();
		if (list != null) {
			int sumCount = 0;
			for (StyleText[] sTextArr : list) {
				StyleText leftText = sTextArr[0];
				StyleText rightText = sTextArr[1];

				Font leftFont = (leftText != null) ? leftText.getFont() : null;
				Font rightFont = (rightText != null) ? rightText.getFont() : null;

				Font lineMaxFont = maxFont(leftFont, rightFont);
				if (lineMaxFont != null) {
					int lineHeight = getFontMetrics(lineMaxFont).getHeight();
					int realCount = 1;
					if (leftText != null && leftText.getText() != null && !leftText.getText().isEmpty()) {
						int lineCount = OPaintTool.wrapTextForWidth(leftText.getText(), textWidth,
								getFontMetrics(leftText.getFont())).size();
						realCount = Math.min(lineCount, leftText.getMaxLine());
					}

					sumCount++;
					contentHeight += lineHeight * realCount + (realCount - 1) * lineInnerGap;
				}
			}

			contentHeight += (sumCount - 1) * lineGap;
		}
		realHeight = titleHeight + contentHeight + titleToBodyGap + insets.top + insets.bottom;
		return realHeight;
	}

	private int calculateDispWidth(int width) {
		return width - 7 * space;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		Color color = g2d.getColor();
		Font font = g2d.getFont();

		int width = calculateDispWidth(getWidth());

		int iconTextGap = 3 * space;
		int deleteTextGap = 2 * space;
		
		int textWidth = width - insets.left - insets.right - deleteImage.getWidth() - defaultIcon.getWidth()
				- iconTextGap - deleteTextGap - space * 4;

		int titleWidth = textWidth - g2d.getFontMetrics(timeFont).stringWidth(msgTimeFormatStr) + deleteImage.getWidth();

		int height = getHeight();

		Rectangle fillArea = new Rectangle(0, 0, getWidth(), height);

		OriPainter.fillAreaWithSingleColor(g2d, new Area(fillArea), Color.WHITE);

		int topY = insets.top;
		int topX = insets.left;
		BufferedImage icon = param.getIcon();
		if (icon == null) {
			icon = defaultIcon;
		}

		int x = topX;
		int y = (getHeight() - icon.getWidth()) / 2;
		OriPainter.drawImage(g, icon, x, y);

		topX += icon.getWidth() + iconTextGap;

		if (message.getUnReadCount() > 0) {
			boolean isRoomMessage = MessageCenterUtil.isRoomMessage(message);
			int unReadCount = message.getUnReadCount();
			x = topX - iconTextGap;
			if (isRoomMessage) {
				y += space / 2;
			}
			drawUnread(g2d, x, y, isRoomMessage, unReadCount);
		}

		Font preFont = (param.getPreTitle() != null) ? param.getPreTitle().getFont() : null;
		Font titleFont = (param.getTitle() != null) ? param.getTitle().getFont() : null;
		Font posFont = (param.getPosTitle() != null) ? param.getPosTitle().getFont() : null;

		Font titleMaxFont = maxFont(timeFont, preFont, titleFont, posFont);
		int titleMaxHeight = g2d.getFontMetrics(titleMaxFont).getHeight();

		int preTitleLen = 0;
		FontMetrics preMetrics = null;
		if (param.getPreTitle() != null && param.getPreTitle().getText() != null
				&& !param.getPreTitle().getText().isEmpty() && param.getPreTitle().getColor() != null && preFont != null) {
			preMetrics = g2d.getFontMetrics(preFont);
			preTitleLen = preMetrics.stringWidth(param.getPreTitle().getText());
		}

		int posTitleLen = 0;
		FontMetrics posMetrics = null;
		if (param.getPosTitle() != null && param.getPosTitle().getText() != null
				&& !param.getPosTitle().getText().isEmpty() && param.getPosTitle().getColor() != null && posFont != null) {
			posMetrics = g2d.getFontMetrics(posFont);
			posTitleLen = posMetrics.stringWidth(param.getPosTitle().getText());
		}

		int titleLen = 0;
		FontMetrics titleMetrics = null;
		String showText = null;
		if (param.getTitle() != null && param.getTitle().getText() != null && !param.getTitle().getText().isEmpty()
				&& param.getTitle().getColor() != null && titleFont != null) {
			titleMetrics = g2d.getFontMetrics(titleFont);
			int scaleWidth = titleWidth - preTitleLen - posTitleLen;
			showText = OPaintTool.cutTextForWidth(param.getTitle().getText(), scaleWidth, titleMetrics);
			titleLen = titleMetrics.stringWidth(showText);
		}

		if (preTitleLen > 0 && preMetrics != null) {
			int preTitleX = topX;
			int preTitleY = topY + (titleMaxHeight - preMetrics.getHeight()) / 2 + preMetrics.getAscent();
			OriPainter.drawString(g2d, param.getPreTitle().getText(), preFont, param.getPreTitle().getColor(), preTitleX,
					preTitleY);
		}

		if (titleLen > 0 && titleMetrics != null && showText != null) {
			int titleX = topX + preTitleLen;
			int titleY = topY + (titleMaxHeight - titleMetrics.getHeight()) / 2 + titleMetrics.getAscent();
			OriPainter.drawString(g2d, showText, titleFont, param.getTitle().getColor(), titleX, titleY);
		}

		if (posTitleLen > 0 && posMetrics != null) {
			int posTitleX = topX + preTitleLen + titleLen;
			int posTitleY = topY + (titleMaxHeight - posMetrics.getHeight()) / 2 + posMetrics.getAscent();
			OriPainter.drawString(g2d, param.getPosTitle().getText(), posFont, param.getPosTitle().getColor(),
					posTitleX, posTitleY);
		}

		if (message.getCreatetime() != null) {
			String dateStr = fetchTime(message.getCreatetime());
			FontMetrics timeMetrics = g2d.getFontMetrics(timeFont);

			int timeX = width - insets.right - timeMetrics.stringWidth(dateStr);
			int timeY = topY + (titleMaxHeight - timeMetrics.getHeight()) / 2 + timeMetrics.getAscent();
			OriPainter.drawString(g2d, dateStr, timeFont, timeColor, timeX, timeY);
		}

		int contentTopX = insets.left + icon.getWidth() + iconTextGap;
		int contentTopY = topY + titleMaxHeight + titleToBodyGap;

		int lineTopX = insets.left + icon.getWidth() + iconTextGap;
		int lineTopY = topY + titleMaxHeight + titleToBodyGap;
		int allContentHeight = 0;

		List<DrawStringData> leftData = new ArrayList<DrawStringData>();
		List<DrawStringData> rightData = new ArrayList<DrawStringData>();

		for (StyleText[] sTextArr : param.getContents()) {
			StyleText leftText = sTextArr[0];
			StyleText rightText = sTextArr[1];

			Font leftFont = (leftText != null) ? leftText.getFont() : null;
			Font rightFont = (rightText != null) ? rightText.getFont() : null;

			Font lineMaxFont = maxFont(leftFont, rightFont);
			if (lineMaxFont != null) {
				int lineContentHeight = g2d.getFontMetrics(lineMaxFont).getHeight();
				int showLineHeight = 0;

				if (leftText != null && leftText.getText() != null && !leftText.getText().isEmpty()
						&& leftText.getFont() != null && leftText.getColor() != null) {
					FontMetrics leftMetrics = g2d.getFontMetrics(leftText.getFont());

					List<String> list = OPaintTool.wrapTextForWidth(leftText.getText(), textWidth, leftMetrics,
							leftText.getMaxLine(), true);

					for (int i = 0; i < list.size(); i++) {
						int leftX = lineTopX;
						int leftY = lineTopY + leftMetrics.getAscent() + (lineContentHeight - leftMetrics.getHeight())
								/ 2 + i * (leftMetrics.getHeight() + lineInnerGap);
						String realText = list.get(i);
						leftData.add(new DrawStringData(new StyleText(realText, leftText.getColor(), leftText.getFont(), 1),
								leftX, leftY));
						showLineHeight += lineContentHeight;
					}
					showLineHeight += (list.size() - 1) * lineInnerGap;
				}

				if (rightText != null && rightText.getText() != null && !rightText.getText().isEmpty()
						&& rightText.getFont() != null && rightText.getColor() != null) {
					FontMetrics rightMetrics = g2d.getFontMetrics(rightText.getFont());
					int rightX = width - insets.right
							- g2d.getFontMetrics(rightText.getFont()).stringWidth(rightText.getText());
					int rightY = lineTopY + rightMetrics.getAscent() + (lineContentHeight - rightMetrics.getHeight()) / 2;
					rightData.add(new DrawStringData(rightText, rightX, rightY));
				}

				int tmpHeight = Math.max(showLineHeight, lineContentHeight);
				lineTopY += tmpHeight + lineGap;
				if (allContentHeight > 0) {
					allContentHeight += tmpHeight + lineGap;
				} else {
					allContentHeight += tmpHeight;
				}

			}
		}

		for (DrawStringData data : leftData) {
			OriPainter.drawString(g2d, data.getsText().getText(), data.getsText().getFont(), data.getsText().getColor(),
					data.getX(), data.getY());
		}

		for (DrawStringData data : rightData) {
			OriPainter.drawString(g2d, data.getsText().getText(), data.getsText().getFont(), data.getsText().getColor(),
					data.getX(), data.getY());
		}

		if (message.isDeletable()) {
			x = width - insets.right - deleteImage.getWidth();
			y = (height - insets.top - deleteImage.getHeight() + contentTopY) / 2;
			OriPainter.drawImage(g2d, deleteImage, x, y);
			deleteArea = new Rectangle(x, y, deleteImage.getWidth(), deleteImage.getHeight());
		} else {
			deleteArea = null;
		}

		g2d.setFont(font);
		g2d.setColor(color);
	}
	
	private void drawUnread(Graphics2D g2d, int centerX, int centerY, boolean isRoomMessage, int count) {
		if (isRoomMessage) {
			FontMetrics countMetrics = g2d.getFontMetrics(unreadCountFont);
			int radius = countMetrics.stringWidth("99") / 2 + 2;
			OriPainter.fillCircleWithSingleColor(g2d, new Point(centerX, centerY), radius, Color.RED);
			
			int countX = 0;
			int countY = 0;
			
			String text = null;
			
			if (count > 99) {
				text = "...";
				countY = centerY;
			} else {
				text = count + "";
				countY = centerY + countMetrics.getHeight() / 2 - countMetrics.getDescent();
			}
			
			countX = centerX - countMetrics.stringWidth(text) / 2;
			
			OriPainter.drawString(g2d, text, unreadCountFont, Color.WHITE, countX, countY);
		} else {
			int radius = space / 2;
			OriPainter.fillCircleWithSingleColor(g2d, new Point(centerX, centerY), radius, Color.RED);
		}
	}

	private String fetchTime(Date time) {
		String timeStr = "";
		Calendar currentCal = Calendar.getInstance();
		Calendar timeCal = Calendar.getInstance();
		timeCal.setTime(time);

		if (currentCal.get(Calendar.YEAR) != timeCal.get(Calendar.YEAR)) { // 不同年份显示完整年月日
			timeStr = allFormat.format(time);
		} else {
			if (currentCal.get(Calendar.MONTH) != timeCal.get(Calendar.MONTH)
					|| currentCal.get(Calendar.DAY_OF_MONTH) != timeCal.get(Calendar.DAY_OF_MONTH)) {
				timeStr = dateFormat.format(time);
			} else {
				timeStr = timeFormat.format(time);
			}
		}
		return timeStr;
	}

	/**
	 * 获取最大的字体
	 * 
	 * @param fontArr
	 *            待比较的字体，可为空
	 * @return 字号最大的字体，全部为空时返回null
	 */
	private Font maxFont(Font... fontArr) {
		if (fontArr.length <= 0) {
			return null;
		}
		Font maxFont = fontArr[0];

		for (int i = 1; i < fontArr.length; i++) {
			maxFont = compare(maxFont, fontArr[i]);
		}

		return maxFont;
	}

	/**
	 * 返回大的字号，如果两个都为空则返回null
	 * 
	 * @param font1
	 * @param font2
	 * @return
	 */
	private Font compare(Font font1, Font font2) {
		if (font1 == null) {
			return font2;
		}
		if (font2 == null) {
			return font1;
		}
		return (font1.getSize2D() > font2.getSize2D()) ? font1 : font2;
	}

	private void initPreferredSize() {
	}

	public void addActionListener(ActionListener l) {
		listener = l;
	}

	public void removeActionListener() {
		listener = null;
	}

	private void fireActionEvent(ActionEvent e) {
		if (listener != null) {
			listener.actionPerformed(e);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() > 0) {
			Point p = e.getPoint();
			if (message.isDeletable()) {
				if (deleteArea != null && deleteArea.contains(p)) {
					showDeleteConfirm();
				} else {
					fireActionEvent(new ActionEvent(message, message.getGroupId(), OPERATE_OPEN));
				}
			} else {
				fireActionEvent(new ActionEvent(message, message.getGroupId(), OPERATE_OPEN));
			}
		}
	}

	public void showDeleteConfirm() {
		OConfirmFrame confirmFrame = new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
				FrameUtil.getParentFrame(this).getFrameClass(), UIAdapterUtil.getInstance().getGlobalString(
						"MessageCenter_Delete_Tip"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false });
		confirmFrame.getBtnNo().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Cancel"));
		confirmFrame.getBtnYes().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"));
		confirmFrame.getBtnYes().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				fireActionEvent(new ActionEvent(message, message.getGroupId(), OPERATE_DELETE));
			}

		});
		confirmFrame.open();
		confirmFrame.lockFrame(FrameUtil.getParentFrame(this));
	}

	public int getUnreadCount() {
		return message.getUnReadCount();
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	public Message getMessage() {
		return message;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point p = e.getPoint();
		if (message.isDeletable()) {
			if (deleteArea != null && deleteArea.contains(p)) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			} else {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	class DrawStringData {
		private StyleText sText;
		private int x;
		private int y;

		public DrawStringData(StyleText sText, int x, int y) {
			this.sText = sText;
			this.x = x;
			this.y = y;
		}

		public StyleText getsText() {
			return sText;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}
	}
}
