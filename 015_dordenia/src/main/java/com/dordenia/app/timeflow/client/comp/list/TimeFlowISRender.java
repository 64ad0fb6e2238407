/*
 * Paints each time-flow item in the icon list as a rounded card with a coloured header band, an
 * identity icon, a title, time text, an optional address and the mark, share and delete icons. One
 * instance serves every cell. getTableCellRendererComponent reads the cell's data and its
 * selection and hover state into fields, and the next paintComponent call draws from those fields,
 * so the two must run in that order for the same cell. Colours come from the node's type through
 * initISColor, with selection and hover tinting the outer card. Which right-side icons appear
 * depends on functionType and mirrors the hit tests in TimeFlowISListUtil.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTableViewModel;
import com.dordenia.framework.widget.basic.listView.IconTablelCellRenderer;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JTable;

public class TimeFlowISRender extends IconTablelCellRenderer
{
	private UIAdapterUtil adapter;
	private Color background;
	private Color foreground;
	/**
	 * Opacity of the outer card fill, overwritten per cell with the normal, hover or select value
	 * before painting.
	 */
	private float backgroudAlph;
	private float borderAlph;
	private BufferedImage identityImage;
	private String title;
	private String dates;
	private String address;
	private Font textFont;
	private Color normalBackground;
	private Color normalForeground;
	private Color selectBackground;
	private Color selectForeground;
	private Color hoverBackground;
	private Color hoverForeground;
	private Color normalBorderColor;
	private Color hoverBorderColor;
	private Color selectBorderColor;
	private float border;
	private float selectBorderAlph;
	private float hoverBorderAlph;
	private float normalBorderAlph;
	private float selectAlph;
	private float hoverAlph;
	private float normalAlph;
	private int defaultRowHeight;
	/**
	 * Height of the cell being painted, taken from the view model. It keeps the previous cell's
	 * value when the index is outside the model's range.
	 */
	private int curCellHeight;
	private IconTable iconTable;
	/**
	 * Cached outer outline, rebuilt only when the cell width or drawable height changes.
	 */
	private RoundRectangle2D round;
	private IconTableData tableData;
	private Image functionCellImage;
	private Image functionCellNormalImage;
	private Image functionCellHoverImage;
	private Image functionCellClickImage;

	private Font titleFont;
	private Color titleFontColor;
	private Color bgColor;
	private Color bgColorEnd;
	private Color borderColor;
	private BasicStroke borderLine;
	private int titleGap;
	private IconTableViewModel viewModel;
	private TimeFlowISNode tfis;

	private BufferedImage anchorImage;
	private BufferedImage unAnchorImage;
	private BufferedImage shareImage;
	private BufferedImage deleteImage;
	private String type;

	/**
	 * 0 shows all right-side icons, 1 only the mark icon and 2 only the delete icon. These are the
	 * values of ALL, MARK and DELETE in TimeFlowISListUtil.
	 */
	private int functionType = 0;

	public TimeFlowISRender(int functionType)
	{
		super();
		this.functionType = functionType;
		loadRes();
	}

	private void loadRes()
	{
		adapter = UIAdapterUtil.getInstance();
		textFont = adapter.getGlobalFont("SMALL_FONT");
		selectBackground = adapter.getLocalColor("TIMEFLOWISLIST_CARD_BG");
		selectForeground = adapter.getGlobalColor("BLACK");
		hoverBackground = adapter.getLocalColor("TIMEFLOWISLIST_CARD_BG");
		hoverForeground = adapter.getGlobalColor("WHITE");
		normalBackground = adapter.getGlobalColor("SOFT_BLUE");
		normalForeground = adapter.getGlobalColor("BLACK");
		hoverBorderColor = adapter.getGlobalColor("BLACK");
		backgroudAlph = 0.06f;
		hoverAlph = 0.15f;
		selectAlph = 0.3f;
		normalAlph = 0.06f;
		normalBorderAlph = 0.1f;
		selectBorderAlph = 0.25f;
		hoverBorderAlph = 0.6f;
		normalBorderColor = adapter.getGlobalColor("SOFT_BLUE");
		selectBorderColor = adapter.getGlobalColor("BLACK");
		border = 1.0f;
		// Cell height starts at the shared card height, and calculateCellHeight keeps every cell
		// at that value.
		defaultRowHeight = TimeFlowISListUtil.cellHeight;
		curCellHeight = defaultRowHeight;
		functionCellImage = functionCellNormalImage;
		deleteImage = TimeFlowISListUtil.deleteImage;
		shareImage = TimeFlowISListUtil.shareImage;
		anchorImage = TimeFlowISListUtil.markImage;
		unAnchorImage = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/unmark.png");
	}

	/**
	 * iconTable and viewModel are refreshed on every call, so paintComponent works with the table
	 * that asked last.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		iconTable = (IconTable) table;
		viewModel = iconTable.getViewModel();
		if (!iconTable.isOutOfMaxSize(row, column))
		{
			// Looks the height up by the cell's linear index in the view model's height list; the
			// cast expects Integer entries.
			curCellHeight = (Integer) viewModel.getCellHeightList().get(iconTable.getLinearIndex(row, column));
		}
		if (value == null)
		{
			// A null cell clears tableData, so paintComponent returns at once and the cell stays
			// blank.
			tableData = null;
		}
		else
		{
			tableData = (IconTableData) value;
			if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION))
			{
				// For function cells, pressed takes precedence over hover when both indices point
				// at this cell.
				if ((iconTable.getPressedRowIndex() == row) && (iconTable.getPressedColumnIndex() == column))
				{
					functionCellImage = functionCellClickImage;
				}
				else if ((iconTable.getHoverRowIndex() == row) && (iconTable.getHoverColumnIndex() == column))
				{
					functionCellImage = functionCellHoverImage;
				}
				else
				{
					functionCellImage = functionCellNormalImage;
				}
			}
			else
			{
				// Selected cells use the select colours. Otherwise the hovered cell gets the hover
				// tint and every other cell the normal one, and both take the normal foreground.
				if (isSelected)
				{
					background = selectBackground;
					foreground = selectForeground;
					backgroudAlph = selectAlph;
					borderAlph = selectBorderAlph;
					borderColor = selectBorderColor;
				}
				else
				{
					if ((iconTable.getHoverRowIndex() == row) && (iconTable.getHoverColumnIndex() == column))
					{
						if (value != null)
						{
							background = hoverBackground;
							backgroudAlph = hoverAlph;
							borderAlph = hoverBorderAlph;
							borderColor = hoverBorderColor;
						}
					}
					else
					{
						backgroudAlph = normalAlph;
						background = normalBackground;
						borderAlph = normalBorderAlph;
						borderColor = normalBorderColor;
					}
					foreground = normalForeground;
				}
			}
			if (tableData.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE))
			{
				List<IconTableData> list = tableData.getSubList();
				IconTableData itableData = list.get(0);
				TimeFlowISNode isv = (TimeFlowISNode) itableData.getBusinessData();
			}
			else if (tableData.getDataType().equals(IconTableData.IconTableDataType.DATA))
			{
				TimeFlowISNode isv = (TimeFlowISNode) tableData.getBusinessData();
				this.tfis = isv;
				type = isv.getCategories();
				// initISColor overwrites borderColor with the type's colour, so the state colour
				// chosen above is saved here and put back for selected or hovered cells; other
				// cells show the type's border.
				Color stateBorderColor = borderColor;
				initISColor(isv);
				if (isSelected || ((iconTable.getHoverRowIndex() == row) && (iconTable.getHoverColumnIndex() == column)))
				{
					borderColor = stateBorderColor;
				}
				identityImage = getIdentityImage(isv.getCategories());
				title = TimeFlowUtils.getTimeFlowISTitle(isv.getCategories(), isv.getTitle());
				String calendartype = isv.getCalendarType();
				boolean calendar = true;
				// Only a calendar type of exactly "1" switches to the lunar form, and it is used
				// only for type 1 nodes; null or any other value keeps the Gregorian format.
				if (calendartype != null && calendartype.equals("1"))
				{
					calendar = false;
				}

				SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
				// Type 3 shows a start-to-end range, type 1 a date only, and every other type the
				// start date and time.
				if (isv.getTfisType() == 3)
				{
					String[] starts = dateTimeFormat.format(isv.getStartDate()).split(" ");
					String[] ends = dateTimeFormat.format(isv.getEndDate()).split(" ");
					StringBuilder builder = new StringBuilder();
					// When both ends fall on the same day, the day is written once, as "D
					// 09:00-10:30". Otherwise both days appear, as "D1 09:00-D2 10:30".
					if ((starts[0]).equalsIgnoreCase(ends[0]))
					{
						dates = builder.append(starts[0]).append(" ").append(starts[1]).append("-").append(ends[1]).toString();
					}
					else
					{
						dates = builder.append(starts[0]).append(" ").append(starts[1]).append("-").append(ends[0]).append(" ")
								.append(ends[1]).toString();
					}
				}
				else if (isv.getTfisType() == 1)
				{
					if (calendar)
					{
						dates = dateFormat.format(isv.getStartDate());
					}
					else
					{
						dates = ChineseCalendarUtils.solarToLunar(isv.getStartDate());
					}
				}
				else if (isv.getTfisType() == 2)
				{
					dates = dateTimeFormat.format(isv.getStartDate());
				}
				else
				{
					dates = dateTimeFormat.format(isv.getStartDate());
				}
				address = isv.getAddress();
			}
			else if (tableData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION))
			{
				TimeFlowISNode isv = (TimeFlowISNode) tableData.getBusinessData();
				// Function cells take the node's own title without passing it through
				// TimeFlowUtils.
				title = isv.getTitle();
			}
		}
		return this;
	}

	@Override
	public void paintComponent(Graphics g)
	{
		if (tableData == null){
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		int x = 0;
		int y = 0;
		int width = getWidth();
		// The drawable height leaves out the table's row margin, so neighbouring cards are
		// separated by that gap.
		int height = curCellHeight - iconTable.getRowMargin();
		int space = TimeFlowISListUtil.space; 
		// 首先绘制矩形区域的边框
		if ((round == null) || (Double.compare(round.getWidth(), width) != 0) || (Double.compare(round.getHeight(), height) != 0))
		{
			createRoundRectangle(x, y, width, height);
		}
		// The stroke and composite are saved and restored so the translucent outline settings do
		// not carry over to the text and icons drawn after them.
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
		g2d.setFont(textFont);

		// 绘制内容（节点主题，时间，地点等）
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// 画面周围的圆角矩形
		Area nodeInnerRectangle = new Area(new RoundRectangle2D.Float(space, space, width - 2 * space, height - 2 * space, 9, 9));
		g2d.setColor(bgColor);
		g2d.fill(nodeInnerRectangle);

		// 画面上部的圆角矩形
		Area nodeUpperRectangle = new Area(new RoundRectangle2D.Float(space, space, width - 2 * space, (height - 2 * space) / 3, 9, 9));
		g2d.setColor(bgColorEnd);
		g2d.fill(nodeUpperRectangle);

		// 画面上的图标
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		x = space + 5;
		// Centres the identity icon vertically in the header band; with a 26-pixel band, a
		// 16-pixel icon and space 5, it lands at y = 10.
		y = ((height - 2 * space) / 3 - identityImage.getHeight()) / 2 + space;
		
		// An icon taller than the band gives a negative offset, so y is clamped to the top inset.
		if ((y < getInsets().top))
		{
			y = getInsets().top;
		}
		g2d.drawImage(identityImage, x, y, this);

		// 画面上的标题
		g2d.setFont(titleFont);
		x = identityImage.getWidth() + space + 5;
		// Baseline that centres one line of text in the header band: half of the band height minus
		// the font height, plus the ascent and the top padding.
		y = ((height - 2 * space) / 3 - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent() + space;
		// The title width leaves room for the identity icon and the mark icon. The trimmed title
		// and this width go to OPaintTool.fetchReadStringInArea, and the result replaces the title
		// field.
		int maxTextLength = width - 3 * space - identityImage.getWidth() - anchorImage.getWidth();
		title = OPaintTool.fetchReadStringInArea(title.trim(), maxTextLength, g2d.getFontMetrics(g2d.getFont()));
		g2d.setColor(titleFontColor);
		g2d.drawString(title, x, y);
		
		// 画面上的时间信息
		x = x - identityImage.getWidth();
		g2d.setFont(textFont);
		// Each following line moves down one band, so the date sits in the middle band and the
		// address in the bottom one.
		y = y + (height - 2 * space) / 3;
		g2d.drawString(dates, x, y);
		
		// 画面上的地点信息
		if (address != null)
		{
			// The address shares the bottom band with the delete icon, so its width reserves that
			// icon's column.
			int maxAddressLength = width - 4 * space - deleteImage.getWidth();
			address = OPaintTool.fetchReadStringInArea(address.trim(), maxAddressLength, g2d.getFontMetrics(g2d.getFont()));
			y = y + (height - 2 * space) / 3;
			g2d.drawString(address, x, y);
		}

		// 画Anchor图标
		x = width - 2 * space - anchorImage.getWidth();
		int gap = ((height - 2 * space) / 3 - anchorImage.getHeight()) / 2;
		y = gap + space;
		// The mark slot is drawn only for type 3 nodes in modes 0 and 1, with the marked or
		// unmarked image chosen by the node's anchor flag.
		if (TimeFlowISListUtil.anchorEnable(tfis) && ((functionType == 1) || (functionType == 0)))
		{
			if (TimeFlowISListUtil.isAnchor(tfis))
			{
				g2d.drawImage(anchorImage, x, y, this);
			}
			else
			{
				g2d.drawImage(unAnchorImage, x, y, this);
			}
		}

		// 画分享图标
		x = width - 2 * space - shareImage.getWidth();
		gap = ((height - 2 * space) / 3 - shareImage.getHeight()) / 2;
		y = gap + (height - 2 * space) / 3 + space;
		// Share appears only in mode 0, and only where shareEnable allows it.
		if (TimeFlowISListUtil.shareEnable(tfis) && (functionType == 0))
		{
			g2d.drawImage(shareImage, x, y, this);
		}

		// 画删除图标
		x = width - 2 * space - deleteImage.getWidth();
		gap = ((height - 2 * space) / 3 - deleteImage.getHeight()) / 2;
		y = gap + (height - 2 * space) * 2 / 3 + space;
		// Delete is drawn in modes 0 and 2 for every node type.
		if ((functionType == 2) || (functionType == 0))
		{
			g2d.drawImage(deleteImage, x, y, this);
		}
	}

	@Override
	public int calculateCellHeight(Object data)
	{
		// Ignores the data, so all cells get the same height.
		return defaultRowHeight;
	}

	/**
	 * Checks the category tokens in this order and returns the first match, so a string holding
	 * several tokens gets the earliest one listed. When none matches, it falls back to the same
	 * image as "[2005]".
	 */
	private BufferedImage getIdentityImage(String infocat)
	{
		BufferedImage nodeIdentityIcon;
		if (infocat.contains("[2005]"))
		{
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/daibanshixiang.png");
		}
		else if (infocat.contains("[2015]"))
		{
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tongzhitonggao.png");

		}
		else if (infocat.contains("[2002]"))
		{
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tongxunlu.png");

		}
		else if (infocat.contains("[2003]"))
		{
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/memorial.png");

		}
		else if (infocat.contains("[2021]"))
		{
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/shijianjihua.png");

		}
		else if (infocat.contains("[2011]"))
		{
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/renwudanganziliao.png");

		}
		else if (infocat.contains("[2007]"))
		{
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/zhanghuziliao.png");

		}
		else
		{
			nodeIdentityIcon = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/daibanshixiang.png");
		}

		return nodeIdentityIcon;
	}

	/**
	 * Sets the header, inner fill and border colours from the node's type and anchor flag. For a
	 * type outside 1 to 4, the colours of the previously painted node stay in place. The title
	 * font and white title colour are reset on every call.
	 */
	private void initISColor(TimeFlowISNode tfis)
	{
		borderLine = new BasicStroke(2.0f);
		switch (tfis.getTfisType())
		{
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
			if (tfis.isAnchor())
			{
				bgColor = new Color(57, 174, 160);
				bgColorEnd = new Color(54, 132, 110);
				borderColor = new Color(206, 234, 246);
			}
			else
			{
				bgColor = new Color(40, 168, 194);
				// An unanchored type 3 node gets its own header colour only when its source
				// channel equals "OriChannel"; null, empty or any other channel share one header
				// colour.
				if ((tfis.getSrcChannel() != null) && !"".equals(tfis.getSrcChannel()))
				{
					if (tfis.getSrcChannel().equals("OriChannel"))
					{
						bgColorEnd = new Color(40, 224, 207);

					}
					else
					{
						bgColorEnd = new Color(29, 127, 160);
					}
				}
				else
				{
					bgColorEnd = new Color(29, 127, 160);
				}
				borderColor = new Color(255, 255, 255);
			}
			break;
		case 4:
			if (tfis.isAnchor())
			{
				bgColor = new Color(69, 142, 120);
				bgColorEnd = new Color(54, 132, 110);
				borderColor = new Color(206, 234, 246);

			}
			else
			{
				bgColor = new Color(38, 189, 119);
				bgColorEnd = new Color(7, 179, 100);
				borderColor = new Color(255, 255, 255);
			}
			break;
		}
		titleFont = new Font("微软雅黑", Font.PLAIN, 16);
		titleFontColor = adapter.getGlobalColor("WHITE");
	}

	private void createRoundRectangle(int x, int y, int width, int height)
	{
		// Subtracting one from width and height keeps the one-pixel outline inside the component
		// bounds, where a stroke on the exact edge would be partly clipped.
		round = new RoundRectangle2D.Double(x, y, width - 1, height - 1, adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"),
				adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"));
	}

}
