/*
 * Renders one cell of the member-removal card table in two phases that share instance fields.
 * getTableCellRendererComponent runs first for a cell and stores its state: the record to draw,
 * the selection, hover or normal colors and alphas, the checkbox icon, the visible phone text and
 * the join-way text. paintComponent then reads that state through paintCard, which places the
 * checkbox label and a translucent rounded frame. paintBoderAndShape and paintContent then draw
 * the card face, avatar, name, ID, separator, phone and join way. Every text goes through
 * paintRowsWithKeyword, which clips to a width and can append an ellipsis.
 */
package com.dordenia.app.explorer.widget.commu.remove.list;

import com.dordenia.app.explorer.widget.commu.util.AvatarCache;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableViewModel;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * 删除成员列表渲染器
 */
public class MemberRemoveRender extends IconTablelCellRenderer {

	private UIAdapterUtil adapter;
	/**
	 * 背景色
	 */
	private Color background;
	/**
	 * 前景色
	 */
	private Color foreground;
	/**
	 * 背景透明度
	 */
	private float backgroudAlph;
	/**
	 * 描边透明度
	 */
	private float borderAlph;
	/**
	 * 字体前景色
	 */
	private Color normalForeground;
	/**
	 * 正常状态背景色
	 */
	private Color normalBackground;
	/**
	 * 正常状态边框色
	 */
	private Color normalBorderColor;
	/**
	 * 正常状态边框透明度
	 */
	private float normalBorderAlph;
	/**
	 * 选中状态背景色
	 */
	private Color selectBackground;
	/**
	 * 选中状态前景色
	 */
	private Color selectForeground;
	/**
	 * 滑过状态背景色
	 */
	private Color hoverBackground;
	/**
	 * 滑过状态边框色
	 */
	private Color hoverBorderColor;
	/**
	 * 选中状态边框色
	 */
	private Color selectBorderColor;
	/**
	 * 边框描边宽度
	 */
	private float border;

	/**
	 * 名片区域的背景图
	 */
	private Image backgroundImage;

	/** 选中状态透明度 */
	private float selectAlph;
	/** 滑过状态透明度 */
	private float hoverAlph;
	/** 正常状态透明度 */
	private float normalAlph;
	/**
	 * 选中状态边框透明度
	 */
	private float selectBorderAlph;
	/**
	 * 滑过状态边框透明度
	 */
	private float hoverBorderAlph;
	/**
	 * 默认行高
	 */
	private int defaultRowHeight;

	/**
	 * 表格当前单元格的高度
	 */
	private int curCellHeight;

	/** 用户名字体 */
	private Font textFont;
	/** 手机号、加入方式字体 */
	private Font phoneFont;
	/** 云端号ID字体 */
	private Font otherFont;
	private Color borderColor;

	private MemberRemoveData[] nodeArr;

	private MemberRemoveData node;

	private MemberRemoveListConfig config;

	private int space;
	private int cardWidth;
	private int cardHeight;

	private ImageIcon ck_normal;
	private ImageIcon ck_select;

	private JLabel ck;

	/** DEEP_ORANGE 高亮显示颜色 */
	private Color keyColor;

	private String phoneText;

	private String joinWayText;

	public MemberRemoveRender(MemberRemoveListConfig config) {
		this.config = config;
		loadRes();
	}

	private void loadRes() {
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		cardWidth = adapter.getLocalBaseSize("COMMU_LIST_CARD_COMMU_WIDTH");
		cardHeight = adapter.getLocalBaseSize("COMMU_LIST_CARD_COMMU_HEIGHT");
		textFont = adapter.getLocalFont("COMMU_BASIC_FONT");
		phoneFont = adapter.getLocalFont("COMMU_FONT_PHONE");
		otherFont = adapter.getLocalFont("COMMU_FONT_OTHER");
		selectBackground = adapter.getGlobalColor("LIGHT_GRAY");
		selectForeground = adapter.getGlobalColor("BLACK");
		hoverBackground = adapter.getGlobalColor("LIGHT_GRAY");
		normalBackground = adapter.getGlobalColor("WHITE");
		normalForeground = adapter.getGlobalColor("BLACK");
		hoverBorderColor = adapter.getGlobalColor("WHITE");
		backgroudAlph = 0.06f;
		hoverAlph = 0.15f;
		selectAlph = 0.3f;
		normalAlph = 0.06f;
		normalBorderAlph = 0.1f;
		selectBorderAlph = 0.25f;
		hoverBorderAlph = 0.6f;
		normalBorderColor = adapter.getGlobalColor("WHITE");
		selectBorderColor = adapter.getGlobalColor("BLACK");
		border = 1f;
		defaultRowHeight = adapter.getGlobalBaseSize("TABLE_CARD_BIG_BORDER_HEIGHT");
		// Starts at the default height until a cell inside the model bounds reports its own
		// height.
		curCellHeight = defaultRowHeight;
		keyColor = adapter.getGlobalColor("DEEP_ORANGE");
		backgroundImage = adapter.getLocalImage("/isEditor/content/commu/contact.png");
		ck_normal = new ImageIcon(adapter.getLocalImage("/isEditor/content/commu/unchecked.png"));
		ck_select = new ImageIcon(adapter.getLocalImage("/isEditor/content/commu/checked.png"));
		ck = new JLabel();
		ck.setOpaque(false);
		ck.setVisible(false);
		// The checkbox is a real child component, hidden until a data cell with showCheck turns it
		// on; paintCard repositions it with setBounds on every paint.
		add(ck);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Outside an IconTable there is no layout information, so the renderer is blanked and
		// returned as an empty cell.
		if (table == null || !(table instanceof IconTable)) {
			nodeArr = null;
			node = null;
			ck.setVisible(false);
			return this;
		}
		IconTable iconTable = (IconTable) table;
		IconTableViewModel viewModel = iconTable.getViewModel();
		// Height is read only for positions inside the model's bounds; otherwise the previous
		// cell's height is kept.
		if (!iconTable.isOutOfMaxSize(row, column)) {
			curCellHeight = viewModel.getCellHeightList().get(iconTable.getLinearIndex(row, column));
		}
		// 非数据列
		if (value == null) {
			// Clearing node makes paintComponent skip this cell entirely.
			node = null;
			ck.setVisible(false);
			return this;
		} else {
			ck.setVisible(config.isShowCheck());
		}
		IconTableData tableData = (IconTableData) value;
		if (tableData.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
			// Selection takes priority over hover, so a selected cell keeps its selected look
			// while the mouse is over it.
			if (isSelected) {// 联系人名片选中状态
				background = selectBackground;
				foreground = selectForeground;
				backgroudAlph = selectAlph;
				borderAlph = selectBorderAlph;
				borderColor = selectBorderColor;
				ck.setIcon(ck_select);
			} else {
				// 滑过状态
				if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
					if (value != null) {
						background = hoverBackground;
						backgroudAlph = hoverAlph;
						borderAlph = hoverBorderAlph;
						borderColor = hoverBorderColor;
					}
				} // 普通状态
				else {
					backgroudAlph = normalAlph;
					background = normalBackground;
					borderAlph = normalBorderAlph;
					borderColor = normalBorderColor;
				}
				// Hover and normal share the normal text color and the unchecked icon; only
				// selection changes both.
				foreground = normalForeground;
				ck.setIcon(ck_normal);
			}
			// 获取联系人数据
			nodeArr = (MemberRemoveData[]) tableData.getBusinessData();
			// A group may hold several records, but only the last one is drawn; a null or empty
			// array renders as a blank cell with the checkbox hidden.
			if (nodeArr != null && nodeArr.length >= 1) {
				// 拿最后一个联系人数据
				MemberRemoveData lastNode = nodeArr[nodeArr.length - 1];

				node = lastNode;
				// 手机号为空或隐藏的情况
				phoneText = null;
				String phone = node.getMember().getMobile();
				// The phone is shown only when the record is not marked private and the number is
				// non-blank; otherwise phoneText stays null and paintContent skips that row.
				if (!node.isIsPrivatePhone() && phone != null && !phone.trim().isEmpty()) {
					phoneText = phone;
				}

				// 加入方式展示逻辑
				joinWayText = null;
				int joinWayType = node.getMember().getJoinWay().getType();
				String joinWayUserId = node.getMember().getJoinWay().getUserId();
				// Type 1 shows a fixed localized tip; types 2 and 3 prefix the inviter's full
				// name, falling back to the raw user id when the inviter is not found or has no
				// name; any other type leaves joinWayText null so no join row is drawn.
				if (joinWayType == 1) {
					joinWayText = adapter.getLocalString("Commu_Contacts_JoinWayTip_Post1");
				} else if (joinWayType == 2 || joinWayType == 3) {
					// 获取邀请人信息
					CommuMember joinMember = CommuService.getInstance().getMemberByUserId(node.getMember().getRoomId(),
							joinWayUserId);
					String joinName = (joinMember != null && joinMember.getFullName() != null) ? joinMember.getFullName()
							: joinWayUserId;
					joinWayText = adapter.getLocalString("Commu_Contacts_JoinWayTip_Pre") + joinName;
				}
			} else {
				// 空的格子
				nodeArr = null;
				node = null;
				ck.setVisible(false);
			}
		}
		return this;
	}

	private void paintBoderAndShape(Graphics2D g2d, int x, int y) {
		// The card face is the contact image when it loaded; otherwise a cardWidth by cardHeight
		// rounded rectangle with 9-pixel arcs is filled with the state background and outlined in
		// white.
		if (backgroundImage != null) {
			g2d.drawImage(backgroundImage, x, y, this);
		} else {
			Area innerRect = new Area(new RoundRectangle2D.Float(x, y, cardWidth, cardHeight, 9, 9));
			g2d.setColor(background);
			g2d.fill(innerRect);
			g2d.setStroke(new BasicStroke(border / 2));
			g2d.setColor(Color.WHITE);
			g2d.draw(innerRect);
		}
	}

	private void paintContent(Graphics2D g2d) {
		// Coordinates here are relative to the card's top-left corner because paintCard translates
		// before calling; the font and color saved here are restored at the end.
		Font font = g2d.getFont();
		Color color = g2d.getColor();

		int x = 0, y = 0;

		int width = cardWidth, height = cardHeight;

		// 整个卡片的高和宽
		if (backgroundImage != null) {
			width = backgroundImage.getWidth(null);
			height = backgroundImage.getHeight(null);
		}

		// 头像的宽度
		int imagewidth = 0;

		// 用户名+Clouid号码 的小框这部分的宽度
		int linesize = 0;

		FontMetrics fm;

		// 取consts里面的属性
		imagewidth = adapter.getLocalBaseSize("COMMU_CONTACTCARD_HEADWIDTH");
		linesize = adapter.getLocalBaseSize("COMMU_CONTACTCARD_LINESIZE");
		Color roundColor = adapter.getLocalColor("COMMU_CONTACTCARD_ROUNDCOLOR");
		Color lineColor = adapter.getLocalColor("COMMU_CONTACTCARD_LINECOLOR");
		String dordeniaCloudid = node.getMember().getUserId();

		Font dordeniaCloudFont = otherFont;
		g2d.setFont(dordeniaCloudFont);
		fm = g2d.getFontMetrics();
		// The ID column is fixed to the width of ten zeros in the ID font and longer IDs are cut
		// to fit; the name gets linesize minus this width.
		int dordeniaCloudWidth = fm.stringWidth("0000000000");// 给10个0的宽度是最长的长度
		dordeniaCloudid = OPaintTool.cutTextForWidth(dordeniaCloudid, dordeniaCloudWidth, fm);

		BufferedImage img = AvatarCache.getInstance().getMemb(node.getMember().getUserId());
		if (img == null) {
			img = AvatarCache.getInstance().getMembDefault();
		}

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// With height 90 and imagewidth 48, the ring sits at (9, 14) and is 50 pixels across in
		// roundColor, with a 48-pixel white disc and the avatar drawn one pixel inside it.
		x += height / 10;
		y += (height - imagewidth) / 3;
		g2d.setColor(roundColor);
		g2d.fillRoundRect(x, y, imagewidth + 2, imagewidth + 2, imagewidth + 2, imagewidth + 2);
		g2d.setColor(Color.WHITE);
		g2d.fillRoundRect(x + 1, y + 1, imagewidth, imagewidth, imagewidth, imagewidth);
		g2d.drawImage(img, x + 1, y + 1, this);

		// 用户名
		String name = node.getMember().getFullName();
		name = name != null ? name : node.getMember().getUserId();
		g2d.setColor(foreground);
		g2d.setFont(textFont);
		fm = g2d.getFontMetrics();

		// Name baseline is a quarter of the spare height plus the ascent, and the text column
		// starts a quarter of the spare height right of the avatar: in the example y = 10 + ascent
		// and x = 9 + 48 + 10 = 67.
		y = (height - imagewidth) / 4 + fm.getAscent();
		x += imagewidth + (height - imagewidth) / 4;

		// paintRowsWithKeyword draws with its baseline at the origin, so each text is placed by
		// translating to its baseline and translating back.
		g2d.translate(x, y);
		paintRowsWithKeyword(name, linesize - dordeniaCloudWidth, 1, null, g2d, keyColor);
		g2d.translate(-x, -y);

		// 云端号码ID
		int idX = x + linesize - dordeniaCloudWidth + adapter.getGlobalBaseSize("SPACING");
		int idY = y;
		g2d.setColor(foreground);
		g2d.setFont(dordeniaCloudFont);

		g2d.translate(idX, idY);
		paintRowsWithKeyword(dordeniaCloudid, dordeniaCloudWidth, 1, null, g2d, keyColor);
		g2d.translate(-idX, -idY);

		// 分隔线
		y += ((height - imagewidth) / 3 + 4) / 3;
		g2d.setColor(lineColor);
		g2d.drawLine(x, y, x + linesize, y);

		// 手机号
		int phonespace = (height - imagewidth) / 3;
		g2d.setColor(foreground);
		g2d.setFont(phoneFont);
		fm = g2d.getFontMetrics();
		if (phoneText != null && !phoneText.trim().isEmpty()) {
			// Each following row steps down two fifths of a third of the spare height plus the
			// phone font's ascent; in the example 14 * 2 / 5 = 5 pixels plus the ascent.
			y += phonespace * 2 / 5 + fm.getAscent();
			g2d.translate(x, y);
			paintRowsWithKeyword(phoneText, linesize, 1, null, g2d, keyColor);
			g2d.translate(-x, -y);
		}

		// 加入方式
		if (joinWayText != null && !joinWayText.trim().isEmpty()) {
			// The join row uses the same step, so when there is no phone it takes the phone row's
			// place.
			y += phonespace * 2 / 5 + fm.getAscent();
			// 获取文本的后缀
			String postStr = adapter.getLocalString("Commu_Contacts_JoinWayTip_Post3");
			FontMetrics fmt = g2d.getFontMetrics(phoneFont);
			// 文本还能显示的长度
			int joinWidth = linesize - fmt.stringWidth(postStr);
			String showJoinWayText = OPaintTool.cutTextForWidth(joinWayText, joinWidth, fmt);
			// 最后默认会有一个后缀
			showJoinWayText = showJoinWayText + postStr;
			g2d.translate(x, y);
			paintRowsWithKeyword(showJoinWayText, linesize, 1, null, g2d, keyColor);
			g2d.translate(-x, -y);
		}
		g2d.setFont(font);
		g2d.setColor(color);
	}

	public void paintComponent(Graphics g) {

		// 无数据时不绘制
		if (node == null) {
			return;
		}
		try {
			Graphics2D g2d = (Graphics2D) g;
			// 备份字体与前景色
			Font font = g2d.getFont();
			Color color = g2d.getColor();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			paintCard(g2d);

			// 还原字体与前景色
			g2d.setFont(font);
			g2d.setColor(color);
		} catch (Exception e) {
			OriLog.getLogger(MemberRemoveRender.class).error(OriLog.logStack(e));
		}
	}

	private void paintCard(Graphics2D g2d) {
		if (node == null) {
			return;
		}
		// width is this component's current width as laid out for the cell.
		int x = 0, y = 0, gap = space * 2, width = this.getWidth(), realCardWidth = cardWidth,
				realCardHeight = cardHeight;

		if (backgroundImage != null) {
			// 整个卡片的高和宽
			realCardWidth = backgroundImage.getWidth(null);
			realCardHeight = backgroundImage.getHeight(null);
		}
		int wInterval = 0;
		if (config.isShowCheck()) {
			// Checkbox, gap and frame (card plus two gaps) are centered as one row: with width
			// 300, card 200, checkbox 16 and gap 8, wInterval = (300 - 200 - 16 - 24) / 2 = 30;
			// the checkbox sits at x 30 and the frame spans 54 to 270, leaving 30 on the right.
			wInterval = (width - realCardWidth - ck_normal.getIconWidth() - gap * 3) / 2;
			// The checkbox is centered vertically against a frame of card height plus four gaps.
			ck.setBounds(x + wInterval, (realCardHeight + gap * 4 - ck_normal.getIconHeight()) / 2,
					ck_normal.getIconWidth(), ck_normal.getIconHeight());
			x = wInterval + gap + ck_normal.getIconWidth();
			y = gap;
		} else {
			ck.setVisible(false);
			// Without a checkbox, the frame of card width plus two gaps is centered on its own.
			wInterval = (width - realCardWidth - gap * 2) / 2;
			x = wInterval;
			y = gap;
		}

		RoundRectangle2D round = createRoundRectangle(x, y, realCardWidth + 2 * gap, realCardHeight + 2 * gap);

		g2d.getStroke();
		g2d.setStroke(new BasicStroke(border));
		g2d.setColor(background);
		// The original composite is saved so the fill and border alphas do not carry over to the
		// card face and text drawn afterwards.
		Composite composite = g2d.getComposite();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));
		g2d.fill(round);
		g2d.setColor(borderColor);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderAlph));
		g2d.draw(round);
		g2d.setComposite(composite);

		g2d.setStroke(new BasicStroke(border / 2));
		// The card starts one gap inside the frame; translating there lets paintContent use
		// card-relative coordinates.
		x += gap;
		y += gap;
		paintBoderAndShape(g2d, x, y);

		g2d.translate(x, y);
		// 画内容部分
		paintContent(g2d);
		g2d.translate(-x, -y);
	}

	@Override
	public int calculateCellHeight(Object data) {
		// Every row gets the same height regardless of its data.
		return defaultRowHeight;
	}

	// 创建矩形
	private RoundRectangle2D createRoundRectangle(int x, int y, int width, int height) {
		// One pixel is taken from width and height so the outline fits within the given size; both
		// corner arcs use ROUND_CORNER_SIZE.
		RoundRectangle2D round = new RoundRectangle2D.Double(x, y, width - 1, height - 1,
				adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"), adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
		return round;
	}

	/**
	 * 按关键字高亮.多行支持
	 * 
	 * @param text
	 * @param width
	 * @param rows
	 * @param keys
	 * @param g2d
	 * @param keyColor
	 */
	private void paintRowsWithKeyword(String text, int width, int rows, List<String> keys, Graphics2D g2d,
			Color keyColor) {
		if (text == null || text.isEmpty()) {
			return;
		}
		Color normalColor = g2d.getColor();
		Font font = g2d.getFont();

		// lights marks each character that belongs to the first case-insensitive match of any key;
		// every call in this class passes null keys, so all stay false and text draws plain in the
		// current font.
		boolean[] lights = new boolean[text.length()];
		if (keys != null && !keys.isEmpty()) {
			for (String key : keys) {
				int keyIndex = text.toLowerCase().indexOf(key.toLowerCase());
				if (keyIndex >= 0) {
					for (int i = 0; i < key.length(); i++) {
						lights[keyIndex + i] = true;
					}
				}
			}
		}

		FontMetrics normalFm = this.getFontMetrics(font);
		Font lightFont = font.deriveFont(Font.BOLD);
		FontMetrics lightFm = this.getFontMetrics(font.deriveFont(Font.BOLD));
		int lineW = 0, row = 0, x = 0, y = 0;
		int cutIndex = 0;
		List<String> lineStrs = new ArrayList<String>();
		List<String> lineLightStrs = new ArrayList<String>();

		// Characters from cutIndex to i form a pending run that grows one character at a time; it
		// is committed when the line ends or the highlight state changes at the next character, so
		// each committed run is entirely plain or entirely bold.
		for (int i = 0; i < text.length(); i++) {
			boolean lineEnd = false;
			boolean lightChange = false;
			if (i < text.length() - 1) {
				lightChange = lights[i] ^ lights[i + 1];
			}
			String str = text.substring(cutIndex, i + 1);

			int strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);

			int moreW = 0;
			// On overflow i steps back until the run fits, and once backing off starts the last
			// row also reserves room for the ellipsis; if not even one character fits, the line
			// ends with nothing committed. Example with rows 1, width 50, 10-pixel letters and a
			// 9-pixel ellipsis on abcdefgh: at f the run is 60, e gives 50 against 41, d gives 40,
			// so abcd is committed.
			while (lineW + strW > width - moreW) {
				i--;

				if (i + 1 == cutIndex) {
					lineEnd = true;
					str = null;
					break;
				}

				moreW = (row == rows - 1) ? normalFm.stringWidth("...") : 0;
				str = text.substring(cutIndex, i + 1);
				strW = lights[i] ? lightFm.stringWidth(str) : normalFm.stringWidth(str);

				if (lineW + strW <= width - moreW) {
					lineEnd = true;
					break;
				}
			}

			if (!lineEnd && i == text.length() - 1) {
				lineEnd = true;
			}

			if (lineEnd || (!lineEnd && lightChange)) {
				if (str != null) {
					lineStrs.add(str);
					if (lights[i]) {
						lineLightStrs.add(str);
					}

					lineW += strW;

					cutIndex = i + 1;

				}
			}

			if (lineEnd) {
				// The ellipsis is drawn only on the last allowed row, only when text remains, and
				// only if it fits; in the example 40 + 9 = 49 fits, giving abcd....
				boolean showMore = (row == rows - 1) && i != text.length() - 1
						&& (lineW + moreW) <= width;
				int lineX = x;
				int lineY = y;

				// Runs are drawn left to right on baseline y; a highlighted run gets a keyColor
				// box reaching from its ascent above the baseline, and the bold font.
				for (String lineStr : lineStrs) {
					boolean light = lineLightStrs.contains(lineStr);

					int lineStrW = light ? lightFm.stringWidth(lineStr) : normalFm.stringWidth(lineStr);

					if (light) {
						lineLightStrs.remove(lineStr);
						g2d.setColor(keyColor);
						g2d.fillRect(lineX, y - lightFm.getAscent(), lineStrW, lightFm.getHeight());
						g2d.setColor(normalColor);
					}
					g2d.setFont(light ? lightFont : font);
					OriPainter.drawString(g2d, lineStr, lineX, lineY);
					lineX += lineStrW;
				}

				if (showMore) {
					boolean light = false;
					// The ellipsis is highlighted when any remaining character is highlighted.
					for (int j = i + 1; j < lights.length; j++) {
						light = lights[j];
						if (light)
							break;
					}
					int lineStrW = light ? lightFm.stringWidth("...") : normalFm.stringWidth("...");
					if (light) {
						g2d.setColor(keyColor);
						g2d.fillRect(lineX, y - lightFm.getAscent(), lineStrW, lightFm.getHeight());
						g2d.setColor(normalColor);
					}

					g2d.setFont(light ? lightFont : font);
					OriPainter.drawString(g2d, "...", lineX, lineY);
				}

				lineStrs.clear();
				lineLightStrs.clear();
				lineW = 0;
				// The next row moves down one normal line height; the loop ends once the requested
				// number of rows has been drawn.
				y += normalFm.getHeight();
				row++;
			}

			if (row == rows) {
				break;
			}
		}
		g2d.setFont(font);
	}

}
