/*
 * Draws each cell of an IconTable as a contact card, a function tile or a tip message. For every
 * cell, getTableCellRendererComponent stores the cell's state in fields: data, message, colors,
 * avatar image, content map and height. paintComponent then reads those fields to draw, so it
 * depends on that call having just been made for the same cell. Data cards are layered as follows:
 * a translucent rounded highlight, the background image, a round-clipped avatar, the name (with
 * search keywords highlighted), a gender icon, a divider line, phone, email and, for ID_CARD, the
 * term dates. setType switches fonts, and paintComponent reads per-type sizes and colors.
 * cutString wraps text to a pixel width and ends the last allowed line with an ellipsis.
 */
package com.dordenia.app.contacts.view.list.comp.plaf;

import com.dordenia.app.contacts.view.list.util.ContactsListPaneUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableViewModel;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
import com.dordenia.platform.util.log.OriLog;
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
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * 单元格渲染器
 */
public class ContactsIconRenderer extends IconTablelCellRenderer {

	/**
	 * Source of every size, color, font, image and localized string looked up by key; setAdapter
	 * changes where all later lookups come from.
	 */
	private UIAdapterUtil adapter;
	/**
	 * Uniform SPACING inset, returned by the overridden getInsets and used by paintComponent to
	 * keep the avatar below the top edge.
	 */
	private Insets insets;
	private Color background;
	private Color foreground;
	private Color borderColor;
	/**
	 * Alpha for filling the rounded highlight; it is overwritten from selectAlph or hoverAlph when
	 * a data cell is selected or hovered.
	 */
	private float backgroudAlph;
	private float borderAlph;
	private float textAlph;
	/**
	 * Data map of the cell being drawn; paintComponent reads its name, phone, emailAddr,
	 * startTime, endTime and gender entries.
	 */
	private Object content;
	private Font textFont;
	
	/** 电话字体 */
	private Font phoneFont;
	/** 其他信息字体 */
	private Font otherFont;

	private Color normalBackground;
	private Color normalForeground;
	private Color selectBackground;
	private Color selectForeground;
	private Color hoverBackground;
	private Color hoverForeground;

	private Color normalBorderColor;
	private Color hoverBorderColor;
	private Color selectBorderColor;
	private float border; //线条的宽度

	private float selectBorderAlph;
	private float hoverBorderAlph;
	private float normalBorderAlph;

	private float selectAlph;
	private float hoverAlph;
	private float normalAlph;

	private Color functionColor;
	private HashMap<Integer, Integer> rowHeights;
	private int defaultRowHeight;
	private int curCellHeight; // 当前所要画的cell的高度
	private IconTable iconTable;
	/**
	 * Rounded highlight shape built by createRoundRectangle, filled and outlined only when
	 * background is non-null.
	 */
	private RoundRectangle2D round;
	private Image image;
	private int count;
	private IconTableData tableData;
	private Image functionCellImage;
	private Image functionCellNormalImage;
	private Image functionCellHoverImage;
	private Image functionCellClickImage;
	private List<String> strs;
	/**
	 * Maximum number of lines cutString may return for the title and tip message; must be at least
	 * 1 because cutString reads line rowM - 1 when text overflows.
	 */
	private int rowMax;
	private IconTableViewModel viewModel;
	private Image defaultImage;
	private boolean searchState; //是否是搜索状态,以此为标识处理搜索关键字
	/**
	 * Substrings colored with keyColor inside the name while searchState is true; paintComponent
	 * calls keys.size(), so this must be set before searching.
	 */
	private List<String> keys;//key list
	private Color keyColor;//关键字的颜色
	private String showMsg;//展示提示信息
	private Image showTipIcon;
	private ImageIcon ck_normal;
	private ImageIcon ck_select;
	/**
	 * Child label acting as the selection checkbox; its icon is switched between ck_normal and
	 * ck_select per cell, and paintComponent centers it vertically.
	 */
	private JLabel ck;
	/**
	 * Card background; its height drives the avatar spacing, the name baseline, the divider
	 * position, the gap between info lines and the date position.
	 */
	private Image backgroundImage;

	private Color lineColor;    // 分割线的颜色
	private Color roundColor;   // 圆角框的颜色
	private int type;           // 视图类型, 是通讯录的视图, 还是联系人名片的视图

	/**
	 * Values for type; setType chooses the IDCARD_* or CONTACT_* font set, and paintComponent
	 * chooses the matching layout keys.
	 */
	public static final int ID_CARD = 1;
	public static final int CONTACT_CARD = 2;

	private Image gender_male;  // 性别为男的图片
	private Image gender_female;  // 性别为女的图片

	/**
	 * Non-opaque so only the pixels painted here cover the table behind the cell.
	 */
	public ContactsIconRenderer() {
		setOpaque(false);
		initResouse();

	}

	/**
	 * Loads every resource once; the fonts chosen here match what setType(CONTACT_CARD) would
	 * load, because type starts as CONTACT_CARD.
	 */
	private void initResouse() {
		adapter = UIAdapterUtil.getInstance();
		int inset = adapter.getGlobalBaseSize("SPACING");
		insets = new Insets(inset, inset, inset, inset);
		type = CONTACT_CARD; // 初始状态就是通讯录视图
		textFont = adapter.getLocalFont("CONTACT_FONT_NAME");
		phoneFont = adapter.getLocalFont("CONTACT_FONT_PHONE");
		otherFont = adapter.getLocalFont("CONTACT_FONT_OTHER");

		selectBackground = adapter.getGlobalColor("BLACK");
		selectForeground = adapter.getGlobalColor("BLACK");
		hoverBackground = adapter.getGlobalColor("WHITE");
		hoverForeground = adapter.getGlobalColor("WHITE");

		normalBackground = adapter.getGlobalColor("WHITE");
		normalForeground = adapter.getGlobalColor("BLACK");
		hoverBorderColor =adapter.getGlobalColor("WHITE");
		backgroudAlph = 0.5f;

		hoverAlph = 0.99f;
		selectAlph = 0.99f;
		normalAlph = 0.5f;
		normalBorderAlph = 0.06f;
		selectBorderAlph = 0.25f;
		hoverBorderAlph = 0.6f;
		normalBorderColor = adapter.getGlobalColor("WHITE");
		selectBorderColor = adapter.getGlobalColor("BLACK");
		functionColor = adapter.getGlobalColor("BLACK");
		lineColor = Color.ORANGE;
		roundColor = Color.ORANGE;


		count = 0;
		border = 1.0f;
		// Card height used to center the background image vertically and returned by
		// calculateCellHeight for every cell.
		defaultRowHeight = adapter.getGlobalBaseSize("TABLE_CARD_BIG_BORDER_HEIGHT");
		curCellHeight = defaultRowHeight;
		rowHeights = new HashMap<>();
		functionCellNormalImage = adapter.getGlobalImage("basic/filelist/notepad.png");
		functionCellHoverImage = adapter.getGlobalImage("basic/filelist/notepad.png");
		functionCellClickImage = adapter.getGlobalImage("basic/filelist/notepad.png");

		functionCellImage = functionCellNormalImage;
		rowMax = 1;
		keyColor = adapter.getGlobalColor("LOCALFILE_KEY_COLOR");

		defaultImage = adapter.getGlobalImage("basic/head/head.png");
		showTipIcon = adapter.getGlobalImage("basic/filelist/infomation.png");

		ck_normal = new ImageIcon(adapter.getLocalImage("/contacts/list/ck_normal.png"));
		ck_select = new ImageIcon(adapter.getLocalImage("/contacts/list/ck_select.png"));

		gender_male = adapter.getLocalImage("/contacts/list/gender_male.png");
		gender_female = adapter.getLocalImage("/contacts/list/gender_female.png");

		// Hidden until a data cell is rendered; it is added as a child so it paints together with
		// the renderer.
		ck = new JLabel();
		ck.setOpaque(false);
		ck.setVisible(false);
		add(ck);

	}

	/**
	 * 在tablerow再赋值过程中那些属性在特定点时获取
	 * 
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// One renderer instance serves every cell, so per-cell fields are reset or overwritten
		// here before paintComponent runs.
		iconTable = (IconTable) table;
		count = 0;
		showMsg = "";
		viewModel = iconTable.getViewModel();
		// Only cells inside the data range look up a stored height, by the cell's linear index; if
		// the list is too short or the lookup fails, curCellHeight keeps the previous cell's
		// value.
		if(!iconTable.isOutOfMaxSize(row, column)) {
			try {
				if(viewModel.getCellHeightList().size() > iconTable.getLinearIndex(row, column))
					curCellHeight = viewModel.getCellHeightList().get(iconTable.getLinearIndex(row, column));
			}catch(Exception e) {
				OriLog.getLogger(ContactsIconRenderer.class).error(OriLog.logStack(e));
				//获取不到时沿用之前的高度
			}

		}

		// A null cell clears tableData, so paintComponent draws nothing for it.
		if (value == null) {
			tableData = null;
			ck.setVisible(false);
			return this;
		} else {
			tableData = (IconTableData) value;
			/*
			 * 如果当前显示的图片只是需要提示的话，showMsg赋值，否则图片的获取
			 */
			ck.setVisible(false);
			// A showMsg entry turns the cell into a tip cell: selection, hover and image handling
			// are skipped, and paintComponent draws only the message.
			if(tableData.get("showMsg") != null) {
				showMsg = (String) tableData.get("showMsg");
			}else {
				showMsg = "";
				// Function cells choose their image by precedence: pressed beats hovered, which
				// beats normal; a cell both pressed and hovered gets the click image.
				if(tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
					if(iconTable.getPressedRowIndex() == row && iconTable.getPressedColumnIndex() == column) {
						functionCellImage = functionCellClickImage;
					}else if(iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column) {
						functionCellImage = functionCellHoverImage;
					}else {
						functionCellImage = functionCellNormalImage;
					}
				}else {
					// Only data cells show the checkbox.
					ck.setVisible(true);
					if(isSelected)
					{
						background = selectBackground;
						foreground = selectForeground;
						backgroudAlph = selectAlph;
						borderAlph = selectBorderAlph;
						borderColor = selectBorderColor;
						ck.setIcon(ck_select);
					}else{
						// The hover state sets the highlight color, alpha and border but keeps the
						// normal foreground; a cell that is neither hovered nor selected gets a
						// null background, so no highlight is painted.
						if (iconTable.getHoverRowIndex() == row && iconTable.getHoverColumnIndex() == column){
							if(value !=null){
								background = hoverBackground;
								backgroudAlph = hoverAlph;
								borderAlph = hoverBorderAlph;
								borderColor = hoverBorderColor;
							}
						}else{
							background = null;
						}
						foreground = normalForeground;
						ck.setIcon(ck_normal);
					}
				}
				

				/*
				 * DATA类型的数据需要获取头像图片和数据内容, FUNCTION类型使用功能图片
				 */
				if(tableData.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
					// Data cells fall back to the default head image when no big icon is present;
					// paintComponent needs a non-null image to size the avatar.
					image = tableData.getBigIcon();
					if(image == null)
						image = defaultImage;
					content = tableData.getDataMap();
				}else if(tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
					image = functionCellImage;
					content = tableData.getDataMap();
				}

			}
		}
		

		return this;
	}

	/**
	 * Draws from the fields captured by the last getTableCellRendererComponent call; any exception
	 * is logged and the rest of the cell is left undrawn.
	 */
	public void paintComponent(Graphics g) {
		if (tableData == null)
			return;
		Graphics2D g2d;
		try {
			g2d = (Graphics2D) g;

			// The tip message is wrapped to the cell width minus the icon and four spacings, and
			// limited to rowMax lines. The first baseline sits at a quarter of the height: a 100
			// px cell gives y = 50 - 25 = 25.
			if(showMsg != null && !showMsg.isEmpty()) {
				int x = 0;
				int y = getHeight() / 2 - getHeight() / 4;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setFont(textFont);
				g2d.setColor(foreground);
				strs = cutString(showMsg,getWidth() - showTipIcon.getWidth(this) - 4*adapter.getGlobalBaseSize("SPACING"),textFont,rowMax);
				for (int i = 0; i < strs.size(); i++) {
					String str = strs.get(i);
					// Centers the icon, a 2 px gap and the text as one group. For example, width
					// 200, text 80 and icon 16 give x = (200-80-16-2)/2 = 51, so the text starts
					// at 69.
					x = (getWidth() - g2d.getFontMetrics().stringWidth(str) - showTipIcon.getWidth(this) - 2) / 2;
					if(i == 0) {
						g2d.drawImage(showTipIcon, x, y - showTipIcon.getHeight(this)/3 - showTipIcon.getHeight(this)/2, this);
					}
					g2d.drawString(str, x + showTipIcon.getWidth(this) + 2, y);
					// Each further line moves down by one text height plus the bottom inset; the
					// icon is drawn only beside the first line.
					y = y +  adapter.getStringH(textFont) + insets.bottom;
				}
				
				return;
			}
			
			String text = null;
			String phone = null;
			String email = null;
			String startTime = null;
			String endTime = null;
			String gender = "";
			// When content is null, every field stays null except gender, which stays empty;
			// content that is not a map gets blanks and fixed placeholder dates.
			if (content != null) {
				if (content instanceof HashMap) {
					Object objtitle = ((HashMap<?, ?>) content).get("name");
					text = objToString(objtitle);
					Object objphone = ((HashMap<?, ?>) content).get("phone");
					phone = objToString(objphone);
					Object objemail = ((HashMap<?, ?>) content).get("emailAddr");
					email = objToString(objemail);
					Object objStartTime = ((HashMap<?, ?>) content).get("startTime");
					startTime = objToString(objStartTime); // 联系人任期开始时间
					Object objEndTime = ((HashMap<?, ?>) content).get("endTime");
					endTime = objToString(objEndTime); // 联系人任期结束时间
					Object objGender = ((HashMap<?, ?>) content).get("gender");
					gender = objToString(objGender);	// 联系人的性别

				} else {
					text = "";
					phone = "";
					email = "";
					startTime = "0000/00/00"; // 联系人任期开始时间
					endTime = "0000/00/00"; // 联系人任期结束时间
					gender = "";
				}
			}

			// 通过联系人的性别字段, 来获取标识性别的图片对象
			Image genderImage = null;
			// Only an exact match with the localized female string picks the female icon; anything
			// else, including an empty gender, gets the male icon.
			if (gender.equals(adapter.getLocalString("Contacts_Card_female"))) {
				genderImage = gender_female;
			} else {
				genderImage = gender_male;
			}

			// 头像默认宽度为原图宽度的8/10
			int imagewidth = (image.getWidth(null) / 10) * 8;
			// Width used for both the text column and the divider line; it stays 0 for an unknown
			// type.
			int linesize = 0;

			// 根据视图的类型对可变的变量进行赋值
			if (type == ID_CARD) {	// 是名片的视图, 读取名片视图的配置项
				imagewidth = adapter.getLocalBaseSize("CONTACTS_VCARD_HEADWIDTH");
				linesize = adapter.getLocalBaseSize("CONTACTS_VCARD_LINESIZE");
				roundColor = adapter.getLocalColor("CONTACTS_VCARD_ROUNDCOLOR");
				lineColor = adapter.getLocalColor("CONTACTS_VCARD_LINECOLOR");
			} else if (type == CONTACT_CARD) { // 是通讯录的视图, 读取通讯录视图的配置项
				imagewidth = adapter.getLocalBaseSize("CONTACTS_CONTACTCARD_HEADWIDTH");
				linesize = adapter.getLocalBaseSize("CONTACTS_CONTACTCARD_LINESIZE");
				roundColor = adapter.getLocalColor("CONTACTS_CONTACTCARD_ROUNDCOLOR");
				lineColor = adapter.getLocalColor("CONTACTS_CONTACTCARD_LINECOLOR");
			}

			// The avatar is scaled to a square of imagewidth; the cast needs a BufferedImage,
			// otherwise the exception is logged and the cell stops drawing here.
			BufferedImage small = ContactsListPaneUtil.imageScale((BufferedImage) image, imagewidth, imagewidth);

			int width;
			int height;

			int x = 0;
			int y = 0;

			int temp = 0; // 记录头像的x坐标, 用于给文字做定位
			width = getWidth(); // 得到的是某一列的宽度
			// The drawable height excludes the table's row margin.
			height = curCellHeight - iconTable.getRowMargin();

			// Function tiles center the image horizontally and within 9/10 of the default row
			// height, then center the name over the image. For example, width 200, image 64 and
			// row height 100 give x = 68 and y = (90-64)/2 = 13.
			if(tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				x = (width - image.getWidth(this))/2;
				y = (defaultRowHeight*9/10 - image.getHeight(null))/2;
				g2d.drawImage(image, x, y, this);
				int textH = adapter.getStringH(textFont);
				int textW = adapter.getStringW(textFont, text);
				x += (image.getWidth(null)	- textW) / 2;
				y += (image.getHeight(null)	- textH) / 2;
				Rectangle rect = new Rectangle(x, y, textW, textH);
				Area area = new Area(rect);
				OriPainter.drawString(g, textFont, area, text, Color.WHITE);
			}else {
				// The highlight starts imagewidth/8 right of the checkbox and extends imagewidth/8
				// above and below the background image; it is built only when a background image
				// exists.
				if ((round == null || Double.compare(round.getWidth(), width) != 0 || Double
						.compare(round.getHeight(), height) != 0)  && backgroundImage != null) {
					x = ck_normal.getIconWidth() + imagewidth/8;
					createRoundRectangle(x, (defaultRowHeight - backgroundImage.getHeight(null))/2 - imagewidth/8,width - ck_normal.getIconWidth() - x, imagewidth/4 + backgroundImage.getHeight(null) - 2);
				}

				// Stroke and composite are saved and restored so that the later avatar and text
				// draw at full opacity. The fill uses backgroudAlph and the outline uses
				// borderAlph.
				if (background != null) {
					Stroke stroke = g2d.getStroke();
					g2d.setStroke(new BasicStroke(border));
					g.setColor(background);
					Composite composite = g2d.getComposite();
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));
					g2d.fill(round);
					g2d.setColor(borderColor);
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderAlph));
					g2d.draw(round);
					g2d.setComposite(composite);
					g2d.setStroke(stroke);
				}

				// The background image sits imagewidth/4 right of the checkbox and is centered in
				// defaultRowHeight; x and y carry on as the base for placing the avatar.
				if(backgroundImage != null){
					x = ck_normal.getIconWidth() + imagewidth/4;
					y = (defaultRowHeight - backgroundImage.getHeight(null))/2;
					g2d.drawImage(backgroundImage, x, y, this);
				}
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// 将头像向右偏移背景图片高度的1/10
				x += backgroundImage.getHeight(null)/10;
				// 背景高度减去头像宽度后的剩余空间, 取其1/3作为头像上方的间距
				y += (backgroundImage.getHeight(null) - imagewidth)/3;

				// 头像不超出上边距
				if (y < getInsets().top) {
					y = getInsets().top;
				}

				// 画圆角头像的边框, 函数接受的是整体的width, height, 不会扣除边框宽度
				// 因此，width, height需要加2
				// 边框在头像下面，所以先画
				g.setColor(roundColor);
				g.fillRoundRect(x, y, imagewidth + 2, imagewidth + 2, imagewidth + 2, imagewidth + 2);
				// 画图片, 由于边框是画的imagewidth + 2, 所以这里往右，往下，要做+1的偏移
				g.drawImage(getRenderedImage(small, 0, 0, imagewidth), x + 1, y + 1, this);

				// drawString的y坐标是文字的baseline, 所以需要加上字体的ascent
				g2d.setFont(textFont);
				// Metrics of the name font are used for the baseline, character widths and gender
				// icon placement.
				FontMetrics fm = g2d.getFontMetrics();
				// 背景的y坐标 + 头像上方的间距 + 字体的ascent
				y = ((defaultRowHeight - backgroundImage.getHeight(null))/2 + (backgroundImage.getHeight(null) - imagewidth)/3) + fm.getAscent();

				// Name lines leave room for the gender icon plus the same 10 px gap used when the
				// icon is drawn.
				strs = cutString(text, linesize - genderImage.getWidth(null) - 10, textFont, rowMax);

				temp = x; // 记下头像的x坐标, 用于给文字做定位
				// Each row holds the inclusive start and end of a key's first occurrence in the
				// full name, or -1,-1 when the key is absent.
				int[][] index = null; // 每个关键字在文字中的位置 start, end
				if(isSearchState()){
					int size = keys.size();
					index = new int[size][2];
					for (int i = 0; i < size; i++) {
						String key = keys.get(i);
						int start = text.indexOf(key);
						int end = 0;
						if(start >= 0){
							// The end is inclusive: a 2-character key found at 3 gives [3,4].
							end = start + key.length() - 1;
							index[i][0] = start;
							index[i][1] = end;
						}else {
							index[i][0] = -1;
							index[i][1] = -1;
						}

					}
				}

				// 画title
				for (int ind = 0; ind < strs.size(); ind++) {
					String filename = strs.get(ind);

					g2d.setColor(foreground);

					if (filename != null && !filename.isEmpty()) {
						if(isSearchState()){
							// 标题放在头像的右侧, 并留出间距
							x = temp + imagewidth + (backgroundImage.getHeight(null) - imagewidth)/3;
							for (int i = 0; i < filename.length(); i++) {
								for (int j = 0; j < index.length; j++) {
									int[] is = index[j];
									// Converts the position within this wrapped line into a
									// position in the full name by adding the lengths of earlier
									// lines.
									int indinText = i;
									for (int k = 0; k < ind; k++) {
										String cutString = strs.get(k);
										indinText += cutString.length();
									}
									// A character inside any key's inclusive range takes keyColor.
									// The foreground is restored only after the last key has been
									// checked without a match. For example, the key "ab" in "xabc"
									// colors positions 1 and 2.
									if((is[0] < indinText && indinText < is[1]) || is[0] == indinText || is[1] == indinText){
										g2d.setColor(keyColor);
										break;
									}else{
										if(j == index.length - 1) g2d.setColor(foreground);
									}
								}
								// 一个字符一个字符的画, 以便高亮关键字
								OriPainter.drawString(g2d, String.valueOf(filename.charAt(i)), x, y);
								// 按当前字符的宽度递增x坐标
								x += fm.stringWidth(String.valueOf(filename.charAt(i)));
							}
						}else{
							x = temp + imagewidth + (backgroundImage.getHeight(null) - imagewidth)/3;
							OriPainter.drawString(g2d, filename, x, y);
						}
					}
				}



				// 画水平分割线
				g2d.setColor(lineColor);

				// The divider and info lines share the name column's x.
				x = temp + imagewidth+ (backgroundImage.getHeight(null) - imagewidth)/3;

				if (type == CONTACT_CARD) {	// 联系人名片视图, 性别图片画在姓名的右边
					// In the contact view, the icon sits 10 px right of the first name line, its
					// top at the baseline minus ascent plus descent.
					g2d.drawImage(genderImage, x + (strs.isEmpty() ? 0 : fm.stringWidth(strs.get(0))) + 10, y - fm.getAscent() + fm.getDescent(), this);
				}

				// 分割线位于姓名下方的固定间距处, 下面的电话号码和邮箱以此为基点
				y += (((backgroundImage.getHeight(null) - imagewidth)/3) + 4) / 3;
				g2d.drawLine(x, y, x + linesize, y);

				if (type == ID_CARD) {	// 如果是 名片视图
					// In the ID card view, the icon is placed after the divider y is known and
					// centered in the font-height band just above the line.
					g2d.drawImage(genderImage, x + (strs.isEmpty() ? 0 : fm.stringWidth(strs.get(0))) + 10, y - fm.getHeight() + 3 + (fm.getHeight() - genderImage.getHeight(null))/2, this);
				}

				// 定义信息之间的间距, 用backgroundImage.getHeight(null) 减去 imagewidth, 得到图片头像底下所留下的整体空间, 再除以3, 得到每个信息之间的距离
				int phonespace = (backgroundImage.getHeight(null) - imagewidth)/3;

				// 画 手机号
				g2d.setColor(foreground);
				g2d.setFont(phoneFont);
				fm = g2d.getFontMetrics();
				// The phone baseline is half the info spacing plus the ascent below the divider;
				// spacing 20 and ascent 12 put it 22 px lower.
				y += phonespace / 2 + fm.getAscent();
				// The label and number are limited to one line; if they overflow, cutString
				// shortens the line and ends it with "...".
				strs = cutString(adapter.getLocalString("Contacts_Card_mobilephone") + phone, linesize, phoneFont, 1);
				if (strs != null && strs.size() > 0) {
					OriPainter.drawString(g2d, strs.get(0), x, y);
				}

				// 画邮箱
				y += phonespace * 2/5 + fm.getAscent();
				strs = cutString(adapter.getLocalString("Contacts_Card_emailaddr") + email, linesize, phoneFont, 1);
				if (strs != null && strs.size() > 0) {
					OriPainter.drawString(g2d, strs.get(0), x, y);
				}

				// 如果是名片的视图, 在名片左下方画出 任职开始时间到 任职结束时间
				if (type == ID_CARD && (startTime != null && !startTime.isEmpty()) && (endTime != null && !endTime.isEmpty())) {
					g2d.setFont(otherFont);
					fm = g2d.getFontMetrics();

					// The baseline sits 8 px above the background image's bottom edge, less the
					// descent, so the descenders stay inside the card.
					y = (defaultRowHeight - backgroundImage.getHeight(null))/2 + backgroundImage.getHeight(null) - 8 - fm.getDescent();
					x = ck_normal.getIconWidth() + imagewidth/4 + 8;

					OriPainter.drawString(g2d, startTime + "-" + endTime, x, y);
				}

				// 复选框垂直居中
				if (getHeight() > ck_normal.getIconHeight()) {
					ck.setBounds(0, (getHeight() - ck_normal.getIconHeight()) / 2, ck_normal.getIconWidth(), ck_normal.getIconHeight());
				}

			}
		} catch (Exception e) {
			OriLog.getLogger(ContactsIconRenderer.class).error(OriLog.logStack(e));
		}
	}

	/**
	 * 获取"圆图片"
	 * 
	 * @return BufferedImage
	 */
	private BufferedImage getRenderedImage(BufferedImage img, int x, int y, int size) {
		// Copies img, offset by x,y, onto a size-by-size transparent canvas. It then clears
		// everything outside a round rectangle whose arc equals size, which is a circle, leaving
		// transparent corners.
		BufferedImage result = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g = result.createGraphics();
		g.translate(-x, -y);
		g.drawImage(img, 0, 0, null);
		g.translate(x, y);

		RoundRectangle2D rectangle2D = new RoundRectangle2D.Double(0, 0, size, size, size, size);

		Area clear = new Area(new Rectangle(0, 0, size, size));
		clear.subtract(new Area(rectangle2D));

		// Clear writes fully transparent pixels wherever the area outside the circle is filled.
		g.setComposite(AlphaComposite.Clear);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.fill(clear);
		g.dispose();
		return result;
	}

	/**
	 * Width and height are reduced by 1 so the outline drawn on the right and bottom edges lands
	 * inside the requested box; the corner arc comes from ROUND_CORNER_SIZE.
	 */
	private void createRoundRectangle(int x, int y, int width, int height) {
		round = new RoundRectangle2D.Double(x, y, width - 1, height - 1,
				adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"), adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
	}

	/**
	 * A null pattern defaults to year.month.day; a new formatter is created on every call.
	 */
	private String dateToString(Date dt, String dateFormatRule) {
		if (dateFormatRule == null) {
			dateFormatRule = "yyyy.MM.dd";
		}
		SimpleDateFormat format = new SimpleDateFormat(dateFormatRule);
		String str = format.format(dt);
		return str;
	}

	/**
	 * Returns a new premultiplied ABGR image the size of back, with fore centered on it. A 64 px
	 * back and a 32 px fore give an offset of 16; a larger fore gets negative offsets and is
	 * cropped.
	 */
	public static Image createSerImage(Image back, Image fore) {
		BufferedImage bi = new BufferedImage(back.getWidth(null),
				back.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR_PRE);
		Graphics2D g = bi.createGraphics();
		g.drawImage(back, 0, 0, null);
		int x = (back.getWidth(null) - fore.getWidth(null)) / 2;
		int y = (back.getHeight(null) - fore.getHeight(null)) / 2;
		g.drawImage(fore, x, y, null);
		g.dispose();
		return bi;
	}

	/**
	 * Uses the same back-plus-centered-fore composition as createSerImage, sized to back.
	 */
	public static Image createVersonImage(Image back, Image fore) {
		BufferedImage bi = new BufferedImage(back.getWidth(null),
				back.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR_PRE);
		Graphics2D g = bi.createGraphics();
		g.drawImage(back, 0, 0, null);
		int x = (back.getWidth(null) - fore.getWidth(null)) / 2;
		int y = (back.getHeight(null) - fore.getHeight(null)) / 2;
		g.drawImage(fore, x, y, null);
		g.dispose();
		return bi;
	}

	/**
	 * Counts how many lines a title takes in the big card width minus four spacings, capped by
	 * rowMax; as a side effect it overwrites strs.
	 */
	private int getTitleRows(String title){
		int w = adapter.getGlobalBaseSize("TABLE_CARD_BIG_BORDER_WIDTH") - 4*adapter.getGlobalBaseSize("SPACING");
		strs = cutString(title, w, textFont, rowMax);
		return strs.size();
	}

	/**
	 * Wraps greedily, character by character, measuring the whole pending line each time. Null or
	 * empty text gives an empty list, so callers' draw loops do nothing. For example, with 4
	 * characters fitting per line, "abcdefghij" and rowM 2 give [abcd, efgh, ij], which is then
	 * trimmed to [abcd, efg...].
	 */
	private List<String> cutString(String text, int width, Font font,int rowM) {

		if (text == null || text.isEmpty())
			return new ArrayList<String>();
		List<String> texts = new ArrayList<String>();
		char[] toCharArray = text.toCharArray();
		StringBuilder builder = new StringBuilder();
		int j = 0;
		// Scanning stops once the list holds more than rowM lines, so long text is not measured to
		// its end.
		for (int i = 0; i < toCharArray.length && texts.size() <= rowM ; i++) {
			builder.append(toCharArray[i]);
			if (adapter.getStringW(font, builder.toString()) > width) {
				// The character that overflowed is dropped from the closed line and starts the
				// next one.
				builder.deleteCharAt(builder.length() - 1);
				texts.add(builder.toString());
				builder = new StringBuilder();
				builder.append(toCharArray[i]);
			}  
			// The final partial line is added only when the last character is reached.
			if (i == toCharArray.length - 1) {
				texts.add(builder.toString());
			}
		}

		// On overflow, line rowM - 1 loses its last character and gains "...". That line and
		// everything after it are removed, then the shortened line is appended.
		if(texts.size() > rowM) {
			String lastString = texts.get(rowM - 1);
			if(lastString.length() > 1) {
				lastString = lastString.substring(0, lastString.length() - 1) + "...";
			}
			/**
			 * 必须倒着删除
			 */
			for (int i = texts.size() - 1; i >= rowM - 1; i--) {
				texts.remove(i);
			}
			texts.add(lastString);
		}
		return texts;
	}

	public UIAdapterUtil getAdapter() {
		return adapter;
	}

	public void setAdapter(UIAdapterUtil adapter) {
		this.adapter = adapter;
	}

	/**
	 * Overridden to return the SPACING insets rather than insets from a Swing border.
	 */
	public Insets getInsets() {
		return insets;
	}

	public void setInsets(Insets insets) {
		this.insets = insets;
	}

	/**
	 * Returns the per-cell highlight color, which is null for cells that are neither hovered nor
	 * selected.
	 */
	@Override
	public Color getBackground() {
		return background;
	}

	@Override
	public void setBackground(Color background) {
		this.background = background;
	}

	@Override
	public Color getForeground() {
		return foreground;
	}

	@Override
	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public float getBackgroudAlph() {
		return backgroudAlph;
	}

	public void setBackgroudAlph(float backgroudAlph) {
		this.backgroudAlph = backgroudAlph;
	}

	public float getBorderAlph() {
		return borderAlph;
	}

	public void setBorderAlph(float borderAlph) {
		this.borderAlph = borderAlph;
	}

	public float getTextAlph() {
		return textAlph;
	}

	public void setTextAlph(float textAlph) {
		this.textAlph = textAlph;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public Font getTextFont() {
		return textFont;
	}

	public void setTextFont(Font textFont) {
		this.textFont = textFont;
	}

	public Color getNormalBackground() {
		return normalBackground;
	}

	public void setNormalBackground(Color normalBackground) {
		this.normalBackground = normalBackground;
	}

	public Color getNormalForeground() {
		return normalForeground;
	}

	public void setNormalForeground(Color normalForeground) {
		this.normalForeground = normalForeground;
	}

	public Color getSelectBackground() {
		return selectBackground;
	}

	public void setSelectBackground(Color selectBackground) {
		this.selectBackground = selectBackground;
	}

	public Color getSelectForeground() {
		return selectForeground;
	}

	public void setSelectForeground(Color selectForeground) {
		this.selectForeground = selectForeground;
	}

	public Color getHoverBackground() {
		return hoverBackground;
	}

	public void setHoverBackground(Color hoverBackground) {
		this.hoverBackground = hoverBackground;
	}

	public Color getHoverForeground() {
		return hoverForeground;
	}

	public void setHoverForeground(Color hoverForeground) {
		this.hoverForeground = hoverForeground;
	}

	public Color getNormalBorderColor() {
		return normalBorderColor;
	}

	public void setNormalBorderColor(Color normalBorderColor) {
		this.normalBorderColor = normalBorderColor;
	}

	public Color getHoverBorderColor() {
		return hoverBorderColor;
	}

	public void setHoverBorderColor(Color hoverBorderColor) {
		this.hoverBorderColor = hoverBorderColor;
	}

	public Color getSelectBorderColor() {
		return selectBorderColor;
	}

	public void setSelectBorderColor(Color selectBorderColor) {
		this.selectBorderColor = selectBorderColor;
	}

	/**
	 * Sets the stroke width of the highlight outline; this float overload is separate from Swing's
	 * setBorder(Border).
	 */
	public void setBorder(float border) {
		this.border = border;
	}

	public float getSelectBorderAlph() {
		return selectBorderAlph;
	}

	public void setSelectBorderAlph(float selectBorderAlph) {
		this.selectBorderAlph = selectBorderAlph;
	}

	public float getHoverBorderAlph() {
		return hoverBorderAlph;
	}

	public void setHoverBorderAlph(float hoverBorderAlph) {
		this.hoverBorderAlph = hoverBorderAlph;
	}

	public float getNormalBorderAlph() {
		return normalBorderAlph;
	}

	public void setNormalBorderAlph(float normalBorderAlph) {
		this.normalBorderAlph = normalBorderAlph;
	}

	public float getSelectAlph() {
		return selectAlph;
	}

	public void setSelectAlph(float selectAlph) {
		this.selectAlph = selectAlph;
	}

	public float getHoverAlph() {
		return hoverAlph;
	}

	public void setHoverAlph(float hoverAlph) {
		this.hoverAlph = hoverAlph;
	}

	public float getNormalAlph() {
		return normalAlph;
	}

	public void setNormalAlph(float normalAlph) {
		this.normalAlph = normalAlph;
	}

	/**
	 * Applies to both name wrapping and tip messages; must be at least 1.
	 */
	public void setRowMax(int rowMax) {
		this.rowMax = rowMax;
	}

	public String getShowMsg() {
		return showMsg;
	}

	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}
	
	/**
	 * Ignores data: every cell gets defaultRowHeight.
	 */
	public int calculateCellHeight(Object data){
        return defaultRowHeight;
    }
	
	/**
	 * Returns the child whose id equals the "current" entry, or null when no child matches.
	 */
	private IconTableData getSubData(IconTableData data) {
		IconTableData subData = null;
		String isid = (String)data.get("current");
		List<IconTableData> list = data.getSubList();
		for(int i = 0; i < list.size(); i++) {
			if(list.get(i).getId().equals(isid)) {
				subData = list.get(i);
				break;
			}
		}
		return subData;
	}

	public boolean isSearchState() {
		return searchState;
	}

	/**
	 * When enabled, keys must also be set before the next paint.
	 */
	public void setSearchState(boolean searchState) {
		this.searchState = searchState;
	}

	public Color getKeyColor() {
		return keyColor;
	}

	public void setKeyColor(Color keyColor) {
		this.keyColor = keyColor;
	}

	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

	public Image getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(Image backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public int getDefaultRowHeight() {
		return defaultRowHeight;
	}

	public void setDefaultRowHeight(int defaultRowHeight) {
		this.defaultRowHeight = defaultRowHeight;
	}

	/**
	 * Never returns null: null gives "" and a Date uses the default dateToString pattern, so the
	 * gender comparison in paintComponent cannot hit null.
	 */
	private String objToString(Object obj) {
		if(obj != null) {
			if (obj instanceof String) {
				return (String) obj;
			} else if (obj instanceof Integer) {
				return String.valueOf(obj);
			} else if (obj instanceof Date) {
				return dateToString(((Date)obj), null);
			} else {
				return String.valueOf(obj);
			}
		}
		return "";
	}

	/**
	 * 获取当前视图的 类型, 比如是通讯录的视图, 还是名片的视图
	 * 
	 * @return int
	 */
	public int getType() {
		return type;
	}

	/**
	 * 设置当前视图的 类型, 比如是通讯录的视图, 还是名片的视图
	 */
	public void setType(int type) {
		this.type = type;
		if (this.type == CONTACT_CARD) {
			textFont = adapter.getLocalFont("CONTACT_FONT_NAME");
			phoneFont = adapter.getLocalFont("CONTACT_FONT_PHONE");
			otherFont = adapter.getLocalFont("CONTACT_FONT_OTHER");
		} else if (this.type == ID_CARD) {
			textFont = adapter.getLocalFont("IDCARD_FONT_NAME");
			phoneFont = adapter.getLocalFont("IDCARD_FONT_PHONE");
			otherFont = adapter.getLocalFont("IDCARD_FONT_OTHER");
		}
	}

}
