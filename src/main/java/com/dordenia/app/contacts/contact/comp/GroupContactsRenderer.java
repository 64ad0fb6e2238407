/*
 * Paints each contact row of an IconTable as a rounded card: an optional checkbox, the avatar, the
 * name with a right-aligned account id, a separator line, and then the company or city and the
 * phone. getTableCellRendererComponent runs first for each cell. It copies the row's ContactsItem,
 * avatar, id/phone pair, name, hover and selection into fields and returns this component, and
 * paintComponent then draws only from those fields. Several colours and sizes are static and
 * shared by all instances, and every row gets the same height. A private helper wraps text over
 * rows with keywords in bold on a background.
 */
package com.dordenia.app.contacts.contact.comp;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.contact.fold.GroupContactItem;
import com.dordenia.app.contacts.main.model.ContactsCacheAvatarManager;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableViewModel;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * @类名称 GroupContactsRenderer
 * @类描述 联系人列表的绘制类。
 *         
 */
public class GroupContactsRenderer extends IconTablelCellRenderer {
	// -----------------------------------------------------------
	private UIAdapterUtil adapter;
	/**
	 * Global spacing unit; the margins and offsets in paintComponent are multiples or fractions of
	 * it.
	 */
	private int space;
	private IconTable iconTable;
	private IconTableData tableData;
	// 名片夹，名片功能项的图片
	private Image functionCellNormalImage, functionCellHoverImage,
			functionCellClickImage;
	private List<String> strs;
	private int rowMax;
	private IconTableViewModel viewModel ;
	// 缺省头像
	private Image defaultImage;
	// 搜索状态下的显示关键字
	private boolean searchState;
	private List<String> keys;
	// -------------------------------
	// 关键字颜色
	private Color keyColor;
	// 提示消息
	private String showMsg;
	private Image showTipIcon;
	
	/**
	 * checkbox图标集
	 */
	private ImageIcon ck_normal;
	private ImageIcon ck_select;
	private JLabel ck;

	/**
	 * 是否显示checkbox
	 */
	private boolean showCheckBox;

	private Image backgroundImage;
	private Color lineColor;
	private Color roundColor;
	// --------类型 1 证件渲染 2 名片渲染 3 群聊天渲染
	// ---各个type定义 ID_CARD, CONTACT_CARD, GROUP_CARD
	private int type;
	// ID_CARD = 1
	// 证件
	public final static int ID_CARD = 1;
	// CONTACT_CARD = 2
	// 名片
	public final static int CONTACT_CARD = 2;
	// GROUP_CARD = 3
	// 群聊天
	public final static int GROUP_CARD = 3;



	private GroupContactItem itemRender1;

	private boolean hover;

	/**
	 * Shared by all instances and refilled by each constructor: index 0 is the unchecked icon and
	 * index 1 the checked one. The size of index 0 also places the checkbox.
	 */
	private static BufferedImage[] buttonIcons = new BufferedImage[2];

	private boolean checked;

	private boolean selected;

	private int defaultRowHeight;

	/**
	 * Static, so shared by all instances; initResouse overwrites it with the white colour each
	 * time a renderer is built.
	 */
	public static Color bgColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_MAIN_LIGHT");
	public static Color hoverBgColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_MAIN_NORMAL");
	public static Color selectedBgColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_MAIN_DEEP");
	public static Color selectedFgColor = Color.WHITE;
	public static Color fgColor = Color.BLACK;
	public static Color borderColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_MAIN_DEEP");
	public static Color separatorColor = UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
	public static Color whiteColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_MAIN_WHITE");
	public static int smallHeight = UIAdapterUtil.getInstance().getLocalBaseSize("CONTACTS_LISTITEM_SMALL_HEIGHT");
	public static int normalHeight = UIAdapterUtil.getInstance().getLocalBaseSize("CONTACTS_LISTITEM_NORMAL_HEIGHT");
	public static int largeHeight = UIAdapterUtil.getInstance().getLocalBaseSize("CONTACTS_LISTITEM_LARGE_HEIGHT");
	public static int compHeight = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");

	private Font basicFont;
	private Font basicBoldFont;
	private Font smallFont;
	/**
	 * Per-row state written by getTableCellRendererComponent and read by paintComponent; data is
	 * null when the cell value is not a ContactsItem, and painting then skips the row.
	 */
	private ContactsItem data;
	/**
	 * Two entries: index 0 is the account id drawn right-aligned, index 1 the phone.
	 */
	private String[] phoneAndId;
	private BufferedImage avatar;
	private int avatarWidth;
	private String name;

	public GroupContactsRenderer() {
		this.setOpaque(false);
		initResouse();
	}

	private void initResouse() {
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");

		type = CONTACT_CARD;
		lineColor = Color.ORANGE;
		roundColor = Color.ORANGE;
		bgColor = adapter.getLocalColor("CONTACTS_MAIN_WHITE");
		basicFont = adapter.getLocalFont("CONTACT_FONT_NORMAL");
		basicBoldFont = basicFont.deriveFont(Font.BOLD);
		smallFont = adapter.getLocalFont("CONTACT_FONT_SMALL");

		buttonIcons[0] = (BufferedImage) adapter
				.getLocalImage("contacts/list/ck_normal.png");
		buttonIcons[1] = (BufferedImage) adapter
				.getLocalImage("contacts/list/ck_select.png");

		// Avatar side length, also the size requested from the avatar cache: largeHeight 60 and
		// spacing 5 give 60 - 15 = 45 pixels.
		avatarWidth = largeHeight - 3 * space;
		functionCellNormalImage = adapter
				.getGlobalImage("basic/filelist/notepad.png");
		functionCellHoverImage = adapter.getGlobalImage("basic/filelist/notepad.png");
		functionCellClickImage = adapter.getGlobalImage("basic/filelist/notepad.png");
		rowMax = 1;
		// 关键字颜色
		keyColor = adapter.getGlobalColor("DEEP_ORANGE");
		// 缺省头像
		defaultImage = adapter.getGlobalImage("basic/head/head.png");

		// /////消息提示关键字初始化
		showTipIcon = adapter.getGlobalImage("basic/filelist/infomation.png");
		ck_normal = new ImageIcon(adapter.getLocalImage("/contacts/list/ck_normal.png"));
		ck_select =  new ImageIcon(adapter.getLocalImage("/contacts/list/ck_select.png"));
		ck = new JLabel();
		ck.setOpaque(false);
		ck.setVisible(false);
		// Truncated to int: largeHeight 60 gives 90, which calculateCellHeight returns for every
		// row.
		defaultRowHeight = (int) (largeHeight * 1.5);
	}

	/**
	 * Each call overwrites the previous cell's state and returns the same component. When the
	 * value is null or not a ContactsItem only data is cleared, which is enough because
	 * paintComponent returns early on null data.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// 这里根据从table获取的数据进行个个显示内容的初始化
		iconTable = (IconTable) table;
		selected = isSelected;

		if (value != null) {
			tableData = (IconTableData) value;
			Object bizData = tableData.getBusinessData();
			if (bizData != null && bizData instanceof ContactsItem) {
				data = (ContactsItem)bizData;
				// Without a contact the avatar is null and the id/phone pair holds two nulls, so
				// the isEmpty checks in paintComponent skip both.
				if (data.getContact() != null) {
					avatar = ContactsCacheAvatarManager.getAvatar(data.getContact().getId(),avatarWidth, data.getContact().getHeadPortrait());
					phoneAndId = ContactsComUtil.getDisplayPhoneAndDordeniaId(data.getContact().getProperties());
				} else {
					avatar = null;
					phoneAndId = new String[2];
				}
				name = data.getName();
				// Hover needs both the row and the column to match the table's hover cell.
				if (iconTable.getHoverRowIndex() == row
						&& iconTable.getHoverColumnIndex() == column) {
					hover = true;
				} else {
					hover = false;
				}
			} else {
				data = null;
			}
		} else {
			data = null;
		}
		return this;
	}


	@Override
	public void paintComponent(Graphics g) {
		// Nothing is drawn until a ContactsItem row has been prepared.
		if (tableData == null || data == null) {
			return;
		}
		// Any exception thrown while drawing is logged, and the rest of the row is left undrawn.
		try {
			int gap = space * 2;
			int x = 0;
			int y = 0;
			int width = this.getWidth();
			int height = this.getHeight();

			int bgX = x;
			int bgY = y;
			int bgWidth = width - bgX;
			int bgHeight = height;
			int arcW = 10;
			int arcH = 10;
			g.setColor(bgColor);
			// In checkbox mode the card keeps the base colour and selection shows only through the
			// checkbox icon. Otherwise selected is tested after hover, so it wins when both hold.
			if (!showCheckBox) {
				// 背景色。三种情形
				// 如果焦点移动到该行上，则使用hover颜色显示
				if (hover) {
					g.setColor(hoverBgColor);
				}
				// 如果被选中
				if (selected) {
					g.setColor(selectedBgColor);
				}
			}
			RoundRectangle2D rect = new RoundRectangle2D.Double(bgX, bgY,bgWidth, bgHeight, arcW, arcH);
			OriPainter.fillAreaWithSingleColor(g, rect, g.getColor());
			// 边框
			rect = new RoundRectangle2D.Double(bgX, bgY, bgWidth - 1, bgHeight - 1, arcW, arcH);
			// The border rectangle is one pixel smaller each way so its right and bottom edges
			// fall inside the component.
			OriPainter.drawAreaBorderWithSingleColor(g, new Area(rect), borderColor, 1F);
			

			int iconX = bgX + gap + space;
			int iconY = (height - buttonIcons[0].getHeight()) / 2;
			int iconWidth = buttonIcons[0].getWidth();
			int iconHeight = buttonIcons[0].getHeight();
			int iconIndex = selected ? 1 : 0;
			if (showCheckBox) {
				OriPainter.drawImage(g, buttonIcons[iconIndex], iconX, iconY);
			}
			Graphics2D g2d = (Graphics2D) g;
			String dordeniaId = phoneAndId[0];
			String phone = phoneAndId[1];
			// Width caps are measured from the digit 9 in the small font: with a 7-pixel digit,
			// the id cap is 63 pixels and the phone cap 126.
			int dordeniaIdMaxWidth = g2d.getFontMetrics(smallFont).stringWidth("9") * 9;
			//电话号码一般是11位，这里预留18个位置
			int phoneMaxWidth = g2d.getFontMetrics(smallFont).stringWidth("9") * 18;
			// Begin 内容显示
			// 初始化变量，绘制名字等内容需要用到
			// Begin 初始化变量和准备数据
			String companyOrCity = data.getContact().getCompany();//获取公司
			String city = this.getCity();//获取城市
			// Company is preferred; the city and district text is used only when the company is
			// empty and that text is not.
			if (StringUtils.isEmpty(companyOrCity) && !StringUtils.isEmpty(city)) {
				companyOrCity = city;
			}
			// End 初始化变量和准备数据
			// 显示头像。横向：偏移3个空格，纵向：居中
			int avatarX = bgX + 3 * space;
			if(showCheckBox){
				// In checkbox mode the avatar moves right past the icon plus three spacing units,
				// since gap is two.
				avatarX = avatarX + iconWidth + gap + space;
			}
			// Worked layout: width 300, spacing 5, avatar 45 and no checkbox give avatarX 15,
			// nameX 75 and textMaxWidth 300 - 75 - 15 = 210.
			int nameX = avatarX + avatarWidth + 3 * space;
			// 因为cydowId为及时通讯账号，电话可能为座机号码，加起来不一定在信息区域显示的下，因此需要判断
			int textMaxWidth = bgWidth - nameX - 3 * space;// 文字最大显示宽度
			int nameMaxWidth = textMaxWidth;
			if (!StringUtils.isEmpty(dordeniaId) ) {
				int dordeniaIdWidth = g2d.getFontMetrics(smallFont).stringWidth(dordeniaId);//及时通讯账号字符串长度
				dordeniaIdWidth = Math.min(dordeniaIdWidth, dordeniaIdMaxWidth);//及时通讯账号最终要显示的字符宽度
				// The name gives up room for the capped id width plus a three-unit gap: an id 50
				// pixels wide leaves 210 - 65 = 145 for the name.
				nameMaxWidth = nameMaxWidth - (dordeniaIdWidth + 3 * space);//更新昵称要显示的最大宽度到预留的宽度
			}
			int avatarY = (bgHeight - avatarWidth) / 2;
			OriPainter.drawImage(g2d, avatar, avatarX, avatarY);// 头像

			Color lineColor = separatorColor;
			// The separator is light grey by default and a fixed orange-brown when the row is
			// hovered or selected outside checkbox mode; text turns white only for a selected row
			// outside checkbox mode.
			if (!showCheckBox) {
				// 文字区分选择状态和非选择状态
				g2d.setColor(selected ? selectedFgColor : fgColor);
				// 区分线颜色
				if (selected) {
					lineColor = new Color(216, 157, 74);
				}else if(hover){//悬浮状态
					lineColor = new Color(216, 157, 74);
				}
			}else{
				g2d.setColor(fgColor);
			}

			// Begin 昵称和及时通讯账号绘制
			g2d.setFont(basicBoldFont);
			// 横向：紧靠头像，纵向上上下居中，再偏移一个空间
			int titleHeight = bgHeight / 3 + space;
			// The title band is a third of the card plus one spacing unit (90 / 3 + 5 = 35 for a
			// 90-pixel row and spacing 5). The baseline centres the bold font's line box in that
			// band, adds the ascent and then shifts down one spacing unit.
			int nameY = (titleHeight - g.getFontMetrics().getHeight()) / 2
					+ g.getFontMetrics().getAscent() + space;
			// 绘制昵称
			//昵称长度可能超过最大的显示宽度，需要做处理
			String showName = OPaintTool.cutTextForWidth(name, nameMaxWidth, g2d.getFontMetrics());
			OriPainter.drawString(g2d, showName, nameX, nameY);
			
			// 绘制及时通讯账号
			if (!StringUtils.isEmpty(dordeniaId)) {
				g2d.setFont(smallFont);
				String showDordeniaId = OPaintTool.cutTextForWidth(dordeniaId, dordeniaIdMaxWidth, g2d.getFontMetrics());
				int dordeniaIdLength = g2d.getFontMetrics().stringWidth(showDordeniaId);
				// Right-aligned to the same three-unit margin used on the left, on the name's
				// baseline.
				int dordeniaIdX = bgWidth - dordeniaIdLength - (3 * space);//右对齐
				int dordeniaIdY = nameY;
				OriPainter.drawString(g2d, showDordeniaId, dordeniaIdX, dordeniaIdY);
			}
			// End 昵称和用户名绘制
			// 绘制名字和主要信息区分线
			Color color = g2d.getColor();
			// Drawn at the bottom of the title band. The text colour is saved just before and
			// restored just after, so the lines below keep the colour chosen above.
			OriPainter.drawLine(g, new Point(nameX, titleHeight), new Point(bgWidth - 2*space, titleHeight), lineColor, 1f);
			g2d.setColor(color);
			// 显示公司或城市和电话
			int contentHeight = (bgHeight - titleHeight) / 2;
			int paintCount = 0;
			int contentX = nameX;
			int contentY = 0;
			g2d.setFont(smallFont);
			// contentHeight is half the area under the title band (90 - 35 = 55 gives 27). The
			// first content baseline centres the small font's line box in that half, then adds the
			// ascent and half a spacing unit.
			contentY = titleHeight
					+ (contentHeight - g2d.getFontMetrics().getHeight()) / 2
					+ g.getFontMetrics().getAscent() + space / 2;

			// 绘制公司
			if (!StringUtils.isEmpty(companyOrCity)) {
				companyOrCity = OPaintTool.cutTextForWidth(companyOrCity, textMaxWidth,g2d.getFontMetrics());
				OriPainter.drawString(g2d, companyOrCity, contentX, contentY);
				paintCount++;
				// The phone line goes one small-font line height plus half a spacing unit lower.
				contentY += g2d.getFontMetrics().getHeight() + space / 2;
			}

			// 绘制电话
			if (!StringUtils.isEmpty(phone)) {
				String showPhone = OPaintTool.cutTextForWidth(phone, phoneMaxWidth, g2d.getFontMetrics());
				OriPainter.drawString(g2d, showPhone, contentX, contentY);
				paintCount++;
				contentY += contentHeight;
			}
			// 都没有的话，需要绘制为暂无
			if (paintCount <= 0) {
				// When neither line was drawn, contentY is unchanged, so the placeholder takes the
				// first content line's place.
				OriPainter.drawString(g2d, "暂无", contentX, contentY);
			}
		} catch (Exception e) {
			OriLog.getLogger(GroupContactsRenderer.class).error(OriLog.logStack(e));
		}
	

	}
	
	/**
	 * Joins the contact's city and district into one display string through ProvinceCityUtils.
	 */
	private String getCity(){
		String city = data.getContact().getCity();
		String district = data.getContact().getDistrict();
		return ProvinceCityUtils.getShowCityDistrict(city, district, "");
	}
	
	/**
	 * A null rule falls back to the year.month.day pattern; a new formatter is built on each call.
	 */
	private String dateToString(Date dt, String dateFormatRule) {
		if (null == dateFormatRule) {
			dateFormatRule = "yyyy.MM.dd";
		}
		SimpleDateFormat format = new SimpleDateFormat(dateFormatRule);
		return format.format(dt);
	}

	/**
	 * @return the adapter
	 */
	public UIAdapterUtil getAdapter() {
		return adapter;
	}

	/**
	 * @param adapter
	 *            the adapter to set
	 */
	public void setAdapter(UIAdapterUtil adapter) {
		this.adapter = adapter;
	}

	/**
	 * @return the borderColor
	 */
	public Color getBorderColor() {
		return borderColor;
	}

	/**
	 * @param borderColor
	 *            the borderColor to set
	 */
	public void setBorderColor(Color borderColor) {
		// borderColor is static, so this changes the border of every renderer instance.
		GroupContactsRenderer.borderColor = borderColor;
	}

	/**
	 * @param rowMax the rowMax to set
	 */
	public void setRowMax(int rowMax) {
		this.rowMax = rowMax;
	}

	/**
	 * @return the showMsg
	 */
	public String getShowMsg() {
		return showMsg;
	}

	/**
	 * @param showMsg the showMsg to set
	 */
	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}

	/**
	 * The argument is ignored; every row gets defaultRowHeight, which setDefaultRowHeight can
	 * change.
	 */
	@Override
	public int calculateCellHeight(Object data2) {
		return defaultRowHeight;
	}

	/**
	 * @return the searchState
	 */
	public boolean isSearchState() {
		return searchState;
	}

	/**
	 * @param searchState
	 *            the searchState to set
	 */
	public void setSearchState(boolean searchState) {
		this.searchState = searchState;
	}

	/**
	 * @return the keyColor
	 */
	public Color getKeyColor() {
		return keyColor;
	}

	/**
	 * @param keyColor
	 *            the keyColor to set
	 */
	public void setKeyColor(Color keyColor) {
		this.keyColor = keyColor;
	}

	/**
	 * @return the keys
	 */
	public List<String> getKeys() {
		return keys;
	}

	/**
	 * @param keys
	 *            the keys to set
	 */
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
	
	public JLabel getCk() {
		return ck;
	}

	/**
	 * 将obj对象转换成字符串显示，但要求obj的类型只能是String，Integer，Date类型
	 * 
	 * @param obj
	 * @return
	 */
	private String objToString(Object obj) {
		// Null becomes an empty string, and Dates use dateToString's default pattern. Every other
		// type, Integer included, goes through String.valueOf.
		if (null != obj) {
			if (obj instanceof String) {
				return (String) obj;
			} else if (obj instanceof Integer) {
				return String.valueOf(obj);
			} else if (obj instanceof Date) {
				return dateToString((Date) obj, null);
			} else {
				return String.valueOf(obj);
			}
		}
		return "";
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
		if(this.type == GroupContactsRenderer.CONTACT_CARD
				||this.type == GroupContactsRenderer.ID_CARD){
		}
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	// /共通函数
	private void paintRowsWithKeyword(String trueWords, int maxWidth,
			int maxRows, List<String> keyWords, Graphics2D g, Color keyWordsBg) {
		// Lays trueWords over at most maxRows lines of maxWidth pixels, ending the last line with
		// an ellipsis when text remains. The text is cut into segments that are wholly keyword or
		// wholly plain, and each is measured in its own font. Null or empty text draws nothing.
		if (trueWords == null || trueWords.isEmpty()) {
			return;
		}
		Color oraColor = g.getColor();
		Font oraFont = g.getFont();
		// 文本中需要高亮的文字的下标
		boolean[] keyword = new boolean[trueWords.length()];
		// 先找出需要高亮显示的文字
		if (keyWords != null && !keyWords.isEmpty()) {
			for (String keyWord : keyWords) {
				// Matching ignores case, and each key marks only its first occurrence, so a key
				// found twice is highlighted once.
				int index = trueWords.toLowerCase().indexOf(keyWord.toLowerCase());
				if (index >= 0) {
					for (int m = 0; m < keyWord.length(); m++) {
						keyword[index + m] = true;
					}
				}
			}
		}
		// 正式开始渲染
		FontMetrics fontmGary = getFontMetrics(oraFont);
		// 关键字使用粗体
		Font curFont = oraFont.deriveFont(Font.BOLD);
		FontMetrics curfontmGary = getFontMetrics(oraFont.deriveFont(Font.BOLD));
		int nowWidth = 0; // 此刻文本总长度
		List<String> currentRowWords = new ArrayList<String>(); // 本行打算显示的文字组成元素
		List<String> currentRowKeyWords = new ArrayList<String>(); // 本行打算显示的关键字
		int lastone = 0; // 上次文本断开时所在的下标
		int rowIndex = 0;
		int startx = 0; // 每一行画字符串的左端x坐标
		int starty = 0; // 这一行画字符串的y坐标
		for (int i = 0; i < trueWords.length(); i++) {
			// A segment closes just before a character whose highlight state differs: in plain
			// text followed by a key, the plain part ends right before the key.
			boolean isEnd = false; // 本行是否到此结束
			// 下个是或者不是关键字起了变化，则当前这段需要先记下
			boolean needPaint = i < trueWords.length() - 1 && keyword[i] ^ keyword[i + 1];
			// 将要渲染的文字
			String tempString = trueWords.substring(lastone, i + 1);
			// 高亮文字的宽度和非高亮不一样
			int thisOneLenth = keyword[i] ? curfontmGary.stringWidth(tempString) : fontmGary.stringWidth(tempString);
			// 最后一行需要为...预留的宽度
			int dotWidth = 0;
			// On overflow, characters are dropped from the segment's end one at a time, and on the
			// last row room for the ellipsis is reserved once this backing off starts. If not even
			// one character fits, the row ends without the segment.
			while (nowWidth + thisOneLenth > maxWidth - dotWidth) {
				// Since i is decremented here, the loop's increment resumes at the first character
				// not yet placed, which starts the next row.
				i--;
				// 一个字都放不下
				if (i + 1 == lastone) {
					isEnd = true;
					tempString = null;
					break;
				}
				dotWidth = rowIndex == maxRows - 1 ? fontmGary.stringWidth("...") : 0;
				// 看看这样的话文字就够了
				tempString = trueWords.substring(lastone, i + 1);
				thisOneLenth = keyword[i] ? curfontmGary.stringWidth(tempString) : fontmGary.stringWidth(tempString);
				if (nowWidth + thisOneLenth <= maxWidth - dotWidth) {
					isEnd = true;
					break;
				}
			}
			// 断点在末尾的搞定
			if (!isEnd && i == trueWords.length() - 1) {
				isEnd = true;
			}
			// A segment is committed at row end or at a highlight change, and lastone then marks
			// where the next segment begins.
			if ((isEnd || !isEnd && needPaint) && null != tempString) {
				// 可以输出了
				currentRowWords.add(tempString);
				if (keyword[i]) {
					currentRowKeyWords.add(tempString);
				}
				// 以下是为画下次所作的准备
				nowWidth += thisOneLenth;
				lastone = i + 1;
			}
			// 本行显示要结束了
			if (isEnd) {
				// 最后一行，不在末尾且放得下...
				boolean toBeLong = rowIndex == maxRows - 1 && i != trueWords.length() - 1
						&& nowWidth + dotWidth <= maxWidth;
				// 本行画字符串的左端x坐标
				int rowX = startx;
				// 本行画字符串的y坐标
				int rowY = starty;
				// 真正画
				for (String r : currentRowWords) {
					// 是不是需要特殊颜色画背景
					boolean needbgRender = currentRowKeyWords.contains(r);
					// 本串的宽
					int rWidth = needbgRender ? curfontmGary.stringWidth(r) : fontmGary.stringWidth(r);
					// Keyword segments are measured in bold and get a filled rectangle spanning
					// the bold font's height, starting one ascent above the baseline.
					if (needbgRender) {
						// Removing one matching entry lets each recorded keyword segment be
						// highlighted once.
						currentRowKeyWords.remove(r);
						// 画背景去
						g.setColor(keyWordsBg);
						g.fillRect(rowX, starty - curfontmGary.getAscent(), rWidth, curfontmGary.getHeight());
						g.setColor(oraColor);
					}
					// 根据情况设置字体
					g.setFont(needbgRender ? curFont : oraFont);
					OriPainter.drawString(g, r, rowX, rowY);

					rowX += rWidth;
				}
				// 最后一行还要加上...
				if (toBeLong) {
					// 后面还有关键字的话...也要高亮
					boolean needbgRender = false;
					// The ellipsis is drawn only on the final allowed row, only when characters
					// remain after i, and only if it still fits. It is highlighted when any
					// character after the cut is a keyword.
					for (int j = i + 1; j < keyword.length; j++) {
						needbgRender = keyword[j];
						if (needbgRender) {
							break;
						}
					}
					// 本串的宽
					int rWidth = needbgRender ? curfontmGary.stringWidth("...") : fontmGary.stringWidth("...");
					if (needbgRender) {
						g.setColor(keyWordsBg);
						g.fillRect(rowX, starty - curfontmGary.getAscent(), rWidth, curfontmGary.getHeight());
						g.setColor(oraColor);
					}
					// 根据情况设置字体
					g.setFont(needbgRender ? curFont : oraFont);
					OriPainter.drawString(g, "...", rowX, rowY);
				}
				// 后续的渲染工作
				currentRowWords.clear();
				currentRowKeyWords.clear();
				nowWidth = 0;
				// Each new row moves down one plain-font line height, and the loop stops once
				// maxRows rows are drawn.
				starty += fontmGary.getHeight();
				rowIndex++;
			}
			if (rowIndex == maxRows) {
				break;
			}
		}
		// 恢复
		g.setFont(oraFont);
	}

	
}
