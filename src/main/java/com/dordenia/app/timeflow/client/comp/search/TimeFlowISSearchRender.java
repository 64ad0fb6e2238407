/*
 * Renders one rounded card per cell of an icon table for search results.
 * getTableCellRendererComponent copies the cell's state (pressed, hover, selected) and the
 * record's title, dates, address, icon and colours into fields, then returns this component.
 * paintComponent later draws only from those fields, so it must run right after the matching
 * prepare call, as Swing's renderer protocol does. calculateCellHeight sizes a card from how many
 * lines its title wraps to, capped at rowMax, with cutString doing the pixel-measured wrapping.
 * initISColor sets colours from the record's type, and getIdentityImage picks the icon from its
 * category.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableViewModel;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTable;

public class TimeFlowISSearchRender extends IconTablelCellRenderer {
	private UIAdapterUtil adapter;
	
	private Insets insets;
	// 背景颜色
	private Color background;
	// 字体颜色
	private Color foreground;
	// 背景透明度
	private float backgroudAlph;
	// 边框透明度
	private float borderAlph;
	// 文字透明度
	private float textAlph;
	// 图标
	private BufferedImage identityImage;
	// 标题
	private String title;
	// 时间
	private String dates;
	// 地址
	private String address;

	private Font textFont;

	private Color normalBackground;
	private Color normalForeground;
	private Color selectBackground;
	private Color selectForeground;
	private Color hoverBackground;
	private Color hoverForeground;

	// 默认
	private Color normalBorderColor;
	// 悬浮状态
	private Color hoverBorderColor;
	// 点击状态
	private Color selectBorderColor;
	// 线大小
	private float border;

	private float selectBorderAlph;
	private float hoverBorderAlph;
	private float normalBorderAlph;

	private float selectAlph;
	private float hoverAlph;
	private float normalAlph;

	private Color functionColor;
	private HashMap<Integer, Integer> rowHeights;

	private int defaultRowHeight;
	/**
	 * Height of the cell now being prepared. It is read from the view model's per-cell height list
	 * and kept from the previous cell when the index is out of range.
	 */
	private int curCellHeight;

	private IconTable iconTable;

	/**
	 * Outer card outline, filled and then stroked in paintComponent, and rebuilt there when its
	 * size does not match the cell.
	 */
	private RoundRectangle2D round;
	private int count;
	private IconTableData tableData;

	private Image functionCellImage;
	private Image functionCellNormalImage;
	private Image functionCellHoverImage;
	private Image functionCellClickImage;
	
	//标签 行
	private List<String> strs;
	/**
	 * Cap on the number of wrapped title lines. It is used both in cutString and in
	 * calculateCellHeight.
	 */
	private int rowMax;

	private int paddingTop;
	private int paddingBottom;
	private int paddingLeft;
	private int paddingRight;
	
	private int nodeWidth;
	private int nodeHeight;
	
	private int arcWidth;
	
	// 每一行的间距
	private int lineGap;
	
	private Font titleFont;
	private Color titleFontColor;
	
	private Font timeFont;
	private Color timeFontColor;
	
	private Font addressFont;
	private Color addressFontColor;

	private int triangleHeight;
	private int triangleWidth;
	
	private int circleWidth;
	private int outerDiameter;
	private int innerDiameter;
	
	private Color bgColor;
	private Color bgColorEnd;
	private Color borderColor;
	
	private BasicStroke borderLine;
	
	private int titleGap;
	
	private IconTableViewModel viewModel;

	private TimeFlowIS tfis;

	/**
	 * 构造函数
	 */
	public TimeFlowISSearchRender() {
		// Every colour, size and image comes from the adapter here, so this must run before the
		// first render call.
		loadRes();
	}

	/**
	 * 加载资源
	 */
	private void loadRes() {
		adapter = UIAdapterUtil.getInstance();
		
		// The SPACING base size is used for all four insets. insets.bottom also feeds the height
		// formula in calculateCellHeight.
		int inset = adapter.getGlobalBaseSize("SPACING");
		insets = new Insets(inset,inset,inset,inset);
		
		textFont = adapter.getGlobalFont("DESCRIPTION_FONT");

		selectBackground = adapter.getGlobalColor("BLACK");
		selectForeground = adapter.getGlobalColor("BLACK");
		hoverBackground = adapter.getGlobalColor("WHITE");
		hoverForeground = adapter.getGlobalColor("WHITE");
		normalBackground = adapter.getGlobalColor("WHITE");
		normalForeground = adapter.getGlobalColor("BLACK");
		hoverBorderColor = adapter.getGlobalColor("WHITE");
		//0-1
		backgroudAlph = 0.06f;
		// These normal, hover and select values are copied into backgroudAlph and borderAlph for
		// each cell, so they act as presets rather than live state.
		hoverAlph = 0.15f;
		selectAlph = 0.15f;
		normalAlph = 0.06f;
		
		normalBorderAlph = 0.06f;
		selectBorderAlph = 0.25f;
		hoverBorderAlph = 0.6f;
		
		normalBorderColor = adapter.getGlobalColor("WHITE");
		selectBorderColor = adapter.getGlobalColor("BLACK");

		functionColor = adapter.getGlobalColor("BLACK");

		count = 0;
		border = 1;
		// Base card height. paintComponent uses it for the inner panel and line offsets, and
		// calculateCellHeight uses it as the base of its sum.
		defaultRowHeight = adapter
				.getGlobalBaseSize("TABLE_CARD_BIG_BORDER_HEIGHT");
		curCellHeight = defaultRowHeight;
		rowHeights = new HashMap<Integer, Integer>();

		//分组卡片icon
		functionCellNormalImage = adapter.getGlobalImage("basic/filelist/notepad.png");
		functionCellHoverImage = adapter.getGlobalImage("basic/filelist/notepad.png");
		functionCellClickImage = adapter.getGlobalImage("basic/filelist/notepad.png");
		functionCellImage = functionCellNormalImage;
		
		//大卡片，title标签的最大行数
		rowMax=3;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		iconTable = (IconTable) table;
		count = 0;
		//初始化行的高度
		viewModel = iconTable.getViewModel();
		// The height list is indexed by linear cell index, so it is only read when row and column
		// fall within the table's data size.
		if (!iconTable.isOutOfMaxSize(row, column)) {
			curCellHeight = viewModel.getCellHeightList().get(iconTable.getLinearIndex(row, column));
		}

		// A null value clears tableData, and paintComponent then draws nothing for this cell.
		if (value == null) {
			tableData = null;
			return this;
		} 
		else {
			tableData = (IconTableData) value;

			// FUNCTION cells only choose an image, in the order pressed, then hover, then normal.
			// They skip all colour and text setup.
			if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {

				if (iconTable.getPressedRowIndex() == row
						&& iconTable.getPressedColumnIndex() == column) {
					functionCellImage = functionCellClickImage;
				} else if (iconTable.getHoverRowIndex() == row
						&& iconTable.getHoverColumnIndex() == column) {
					functionCellImage = functionCellHoverImage;
				} else {
					functionCellImage = functionCellNormalImage;
				}
			} else {
				// Selection wins over hover. For types 1 to 4, initISColor later replaces
				// borderColor with a type colour, so this border choice only survives for other
				// types.
				if (isSelected) {
					background = selectBackground;
					foreground = selectForeground;
					backgroudAlph = selectAlph;
					borderAlph = selectBorderAlph;
					borderColor=selectBorderColor;
				} else {
					if (iconTable.getHoverRowIndex() == row
							&& iconTable.getHoverColumnIndex() == column) {
						if (value != null) {
							background = hoverBackground;
							backgroudAlph = hoverAlph;
							borderAlph = hoverBorderAlph;
							borderColor=hoverBorderColor;
						}
					} else {
						backgroudAlph = normalAlph;
						background = normalBackground;
						borderAlph = normalBorderAlph;
						borderColor=normalBorderColor;
					}
					foreground = normalForeground;
				}

				// A group card displays its first sub item and records the group size in count.
				// calculateCellHeight instead measures the sub item whose id is stored under
				// "current".
				if (tableData.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
					List<IconTableData> list = tableData.getSubList();
					count = list.size();
					IconTableData itemData = list.get(0);
					TimeFlowIS isv=(TimeFlowIS) itemData.getBusinessData();
					initISColor(isv);
					identityImage=getIdentityImage(isv.getInfocat());
					title = isv.getTITLE();
					// Example: with both times set, dates reads like "03/05 09:00 - 03/05 10:30".
					// With no end time, only the start date in yyyy/MM/dd form is shown.
					if(isv.getSTARTTIME()!=null && isv.getENDTIME()!=null){
						SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm");
						dates = dateFormat.format(isv.getSTARTTIME())+" - ";
						dates = dates+dateFormat.format(isv.getENDTIME());
					}
					if(isv.getENDTIME()==null){
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
						dates = dateFormat.format(isv.getSTARTTIME());
					}
					// The address may be null, in which case paintComponent skips the third line.
					address = isv.getLabeladdress();
				}else if (tableData.getDataType().equals(IconTableData.IconTableDataType.DATA)) {
					//大卡片
					TimeFlowIS isv=(TimeFlowIS) tableData.getBusinessData();
					
					initISColor(isv);//确定颜色，字体大小， 等基本属性
					
					identityImage=getIdentityImage(isv.getInfocat());//确定用那一张icon
					
					title = isv.getTITLE();
					if(isv.getSTARTTIME()!=null && isv.getENDTIME()!=null){
						SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm");
						dates = dateFormat.format(isv.getSTARTTIME())+" - ";
						dates = dates+dateFormat.format(isv.getENDTIME());
					}
					if(isv.getENDTIME()==null){
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
						dates = dateFormat.format(isv.getSTARTTIME());
					}
					address = isv.getLabeladdress();
				}else if(tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
					TimeFlowIS isv=(TimeFlowIS) tableData.getBusinessData();
					title =isv.getTITLE();
				}
			}
		}

		return this;
	}
	
	@Override
	public void paintComponent(Graphics g) {

		if (tableData == null) {
			return;
		}

		Graphics2D g2d = (Graphics2D) g;

		// 初始化绘制矩形
		int x = 0;
		int y = 0;
		int width = getWidth();
		// The row margin is subtracted so that neighbouring cards are drawn with a gap between
		// them.
		int height = curCellHeight - iconTable.getRowMargin();

		if (round == null
				|| Double.compare(round.getWidth(), width) != 0
				|| Double.compare(round.getHeight(), height) != 0) {
			createRoundRectangle(x, y, width, height);
		}

		// The stroke and composite are saved here and restored before the text is drawn, so the
		// translucent alpha only affects the outline fill and border.
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(border));
		g.setColor(background);

		Composite composite = g2d.getComposite();
		// With the normal alpha of 0.06, the background colour shows as a faint tint over whatever
		// lies beneath.
		g2d.setComposite(AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, backgroudAlph));
		g2d.fill(round);
		
		g2d.setColor(borderColor);

		g2d.setComposite(AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, borderAlph));
		g2d.draw(round);
		
		g2d.setComposite(composite);
		g2d.setStroke(stroke);

		g2d.setFont(textFont);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Inner panel inset 5 px on each side with 9 px corners. Example: a defaultRowHeight of
		// 120 gives an 85 px panel and, from the next shape, a 30 px header band painted over its
		// top in bgColorEnd.
		Area nodeInnerRectangle =
				new Area(new RoundRectangle2D.Float(5, 5, width-10, defaultRowHeight-35, 9,9));

		g2d.setColor(bgColor);
		
		g2d.fill(nodeInnerRectangle);
					
		Area nodeUpperRectangle =
				new Area(new RoundRectangle2D.Float(5, 5, width-10, defaultRowHeight/3-10, 9,9));

		g2d.setColor(bgColorEnd);
		g2d.fill(nodeUpperRectangle);
					
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

		//头像或者icon
		x=10;
		y=10;
		// The icon is never placed above the component's top inset.
		if (y < getInsets().top) {
			y = getInsets().top;
		}

		g2d.drawImage(identityImage, x, y, this);
		
		//标题
		x += identityImage.getWidth();
		// drawString takes a baseline, so the title sits one font height below the icon's top
		// edge.
		y += g2d.getFontMetrics().getHeight();
		
		// Room right of the icon, less a 10 px right margin.
		int maxTextLength = width - x - 10;
		// The field is overwritten with the shortened title. Each paint therefore depends on the
		// prepare call having refilled it first.
		title = getSubString(title.trim(), g2d, textFont, maxTextLength);
		g2d.setColor(titleFontColor);
		g2d.drawString(title, x, y);
		
		// The x position returns to the icon's left edge, so the date and address line up under
		// the icon.
		x -= identityImage.getWidth();
		//日期
		y += defaultRowHeight/3-10;
		g2d.drawString(dates, x, y);
		
		//地址
		if(address!=null){
			int maxAddressLength = width - 10;
			// The address may use the full width less 10 px, measured with titleFont metrics.
			address = getSubString(address.trim(), g2d, titleFont, maxAddressLength);
			//第三行
			y += defaultRowHeight/3-20;
			g2d.drawString(address, x, y);	
		}
	}
	
	@Override
	public int calculateCellHeight(Object data) {
		
		// An empty cell takes no height.
		if (data == null) {
			return 0;
		}
		int rowHeight = 0;
		IconTableData tbData = (IconTableData) data;
		if (tbData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
			rowHeight = functionCellImage.getHeight(null);
		}
		// 如果是分组，取当前显示的数据
		if (tbData.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
			tbData = getSubData(tbData);
		} 

		// The title is read by key from the table data, not from the business record.
		String text = (String) tbData.get("localtitle");

		int rows = getTitleRows(text);
		if(rows>rowMax){
			rows =rowMax;
		}
		// Example: defaultRowHeight 120, 2 rows, string height 20, bottom inset 8 gives 108 + 40 +
		// 40 = 188. Integer division drops any fraction of the 9/10 share.
		rowHeight = (defaultRowHeight*9 / 10) + rows * adapter.getStringH(textFont)
				+ (rows + 3) * (insets.bottom);
		return rowHeight;
	}

	/**
	 * 获取标题占用的行数
	 * @param title
	 * @return
	 */
	private int getTitleRows(String title) {
		// The wrap width is the configured card width minus four spacing units.
		int w = adapter.getGlobalBaseSize("TABLE_CARD_BIG_BORDER_WIDTH")-4*adapter.getGlobalBaseSize("SPACING");
		// Besides returning the count, this call leaves the wrapped lines in strs.
		strs = cutString(title, w);
		return strs.size();
	}
	
	/**
	 * 切割字符串
	 * @param text
	 * @param width
	 * @return
	 */
	private List<String> cutString(String text, int width) {
		// Null or empty text wraps to no lines, so the height formula uses 0 rows.
		if (text == null || text.isEmpty()) {
			return new ArrayList<>();
		}
		List<String> texts = new ArrayList<String>();
		char[] chars = text.toCharArray();
		StringBuilder b = new StringBuilder();
		int j=0;
		// Greedy wrap: chars are added one at a time, and when the line grows too wide the last
		// char starts a new line. The loop stops once more than rowMax lines exist, so at most
		// rowMax + 1 are collected.
		for (int i = 0; i < chars.length && texts.size() <= rowMax; i++) {
			b.append(chars[i]);

			if (adapter.getStringW(textFont, b.toString()) > width) {

				b.deleteCharAt(b.length() - 1);
				texts.add(b.toString());
				b = new StringBuilder();
				b.append(chars[i]);
			}

			// The final char flushes whatever remains in the builder as the last line.
			if (i == chars.length - 1) {
				texts.add(b.toString());
			}
		}
		// 如果超过最大的文本行数，则使用。。。来注释
		if (texts.size() > rowMax) {
			// Example with rowMax 3 and 4 lines: line index 2 loses its last char and gains "...".
			// Indices 3 and 2 are then removed and the shortened line is appended, leaving 3
			// lines.
			String lastString = texts.get(rowMax - 1);
			lastString = lastString.substring(0, lastString.length() - 1);
			lastString = lastString.concat("...");
			for (int i = texts.size() - 1; i >= rowMax - 1; i--) {
				texts.remove(i);
			}
			texts.add(lastString);
		}
		return texts;
	}
	
	/**
	 * 超出长度时截取并加上省略号
	 * @param body
	 * @param gtd
	 * @param font
	 * @param length
	 * @return
	 */
	private String getSubString(String body, Graphics2D gtd, Font font ,
			int length) {
		String sub = body;
		int titleWidth = gtd.getFontMetrics(font).stringWidth(body);
		// Text that fits is returned unchanged.
		if (titleWidth > length) {
			int blength = body.length();
			int sum = 0;
			int i = 0;
			for (i = 0; i < blength; i++) {
				int charWidth = gtd.getFontMetrics(font).charWidth(
						body.charAt(i));
				sum += charWidth;
				// Adds the pixel width of "...", so the kept chars plus "..." stay within the limit.
				if (sum + gtd.getFontMetrics(font).stringWidth("...") >= length) {
					break;
				}
			}
			// The kept prefix drops both the char at i and the one before it. Example: limit 100,
			// "..." 12 px wide, chars 10 px: the loop breaks at i = 8 (sum 90), so 7 chars plus
			// "..." take 82 px.
			sub = body.substring(0, Math.max(i - 1, 0)) + "...";
			return sub;
		}

		return sub;
	}

	/***
	 * 获取分组里面，当前显示的数据
	 * 
	 * @param data
	 * @return
	 */
	private IconTableData getSubData(IconTableData data) {
		IconTableData subData = null;
		String isid = (String) data.get("current");
		List<IconTableData> list = data.getSubList();
		
		// Linear search by id. The result is null when no sub item matches "current".
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(isid)) {
				subData = list.get(i);
				break;
			}
		}
		return subData;
	}
	
	/**
	 * 根据信息类型infocat选择图标
	 * @param infocat
	 * @return
	 */
	private BufferedImage getIdentityImage(String infocat){
		BufferedImage nodeIdentityIcon;
		// Codes are tested in this order and the first match wins. An unmatched category falls
		// back to the same icon as [2005].
		if(infocat.contains("[2005]")){
			nodeIdentityIcon= (BufferedImage)adapter.getLocalImage("/timeflow/content/block/daibanshixiang.png");
		}else if(infocat.contains("[2015]")){
			nodeIdentityIcon= (BufferedImage)adapter.getLocalImage("/timeflow/content/block/tongzhitonggao.png");
		}else if(infocat.contains("[2002]")){
			nodeIdentityIcon= (BufferedImage)adapter.getLocalImage("/timeflow/content/block/tongxunlu.png");
		}else if(infocat.contains("[2003]")){
			nodeIdentityIcon= (BufferedImage) adapter.getLocalImage("/timeflow/content/block/memorial.png");
		}else if(infocat.contains("[2021]")){
			nodeIdentityIcon= (BufferedImage)adapter.getLocalImage("/timeflow/content/block/shijianjihua.png");
		}else if(infocat.contains("[2011]")){
			nodeIdentityIcon= (BufferedImage)adapter.getLocalImage("/timeflow/content/block/renwudanganziliao.png");
		}else if(infocat.contains("[2007]")){
			nodeIdentityIcon= (BufferedImage)adapter.getLocalImage("/timeflow/content/block/zhanghuziliao.png");
		}else{
			nodeIdentityIcon= (BufferedImage)adapter.getLocalImage("/timeflow/content/block/daibanshixiang.png");
		}
		
		return nodeIdentityIcon;
	}
	
	private void initISColor(TimeFlowIS tfis) {
		// Types 1 and 2 have fixed colours, while types 3 and 4 depend on isPastAnchor. Any other
		// type keeps the colours left by the previous cell.
		borderLine = new BasicStroke(2);
		switch(tfis.getTYPE()) {
		case 1:
			bgColor = new Color(246, 171, 51);
			bgColorEnd = new Color(211, 115, 30);
			borderColor = new Color(206, 234, 246);
			break;
		case 2:
			 bgColor = new Color(240, 128, 128);
			 bgColorEnd = new Color(201, 54, 54);
			 borderColor = new Color(255, 255, 146);
			break;
		case 3:
			if (tfis.isPastAnchor()) {
				bgColor = new Color(57, 174, 160);
				bgColorEnd = new Color(54, 132, 110);
				borderColor = new Color(206, 234, 246);
			} else {
				bgColor = new Color(40, 168, 194);
				
				// For type 3 not past the anchor, only the "OriChannel" source gets the brighter
				// end colour. A null, empty or other channel gets the darker one.
				if(tfis.getSrcChannel()!= null  && !"".equals(tfis.getSrcChannel())){
					if(tfis.getSrcChannel().equals("OriChannel")){
						bgColorEnd = new Color(40, 224, 207);
					}else{
						bgColorEnd = new Color(29, 127, 160);
					}
				}else{
					bgColorEnd = new Color(29, 127, 160);
				}
				borderColor = new Color(255, 255, 255);
			}
			break;
		case 4:
			if (tfis.isPastAnchor()) {
				bgColor = new Color(69, 142, 120);
				bgColorEnd = new Color(54, 132, 110);
				borderColor = new Color(206, 234, 246);
			} else {
				bgColor = new Color(38, 189, 119);
				bgColorEnd = new Color(7, 179, 100);
				borderColor = new Color(255, 255, 255);
			}
			break;
		 default:
			 break;
		}
		// Fonts and text colours are recreated on every call, whatever the type.
		titleFont = new Font("微软雅黑", Font.PLAIN, 16);
		titleFontColor = adapter.getGlobalColor("WHITE");
		timeFont = new Font("微软雅黑", Font.PLAIN, 14);
		timeFontColor = adapter.getGlobalColor("WHITE");
		addressFont = new Font("微软雅黑", Font.PLAIN, 14);
		addressFontColor = adapter.getGlobalColor("WHITE");
	}
	/***
	 * 创建圆角边框
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	private void createRoundRectangle(int x, int y, int width, int height) {
		// The outline is one pixel smaller than the cell, so the stroked border stays inside the
		// painted bounds. The corner size comes from ROUND_CORNER_SIZE.
		round = new RoundRectangle2D.Double(x, y, width - 1, height - 1,
				adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"),
				adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
	}

}
