/*
 * Draws one cell of a file table in detail mode. For each cell, getTableCellRendererComponent
 * copies that cell's row data, column content, icon and state colours into fields of this single
 * shared label. Swing then calls paintComponent, which paints only from those fields, so each
 * paint reflects the latest configure call. A data cell gets a translucent background, the icon in
 * column 0, and text formatted by value type; in search mode column 0 becomes two lines, with
 * keyword characters drawn in keyColor. A row with a "showMsg" entry draws a centred tip icon and
 * message instead.
 */
package com.dordenia.framework.widget.basic.fileList.plaf;

import com.dordenia.framework.common.file.FileIconUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.DetailTable;
import com.dordenia.framework.widget.basic.listView.DetailTableData;
import com.dordenia.framework.widget.basic.listView.DetailTablelModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableCellRenderer;

/**
 * 文件的本地详细模式视图  单元格渲染器
 * 
 *
 */
public class FileDetailSimpleRenderer extends JLabel implements TableCellRenderer{

	private UIAdapterUtil adapter;

	private Insets insets;//文本域的插入距

	private Color background;//背景色

	private Color foreground;//文字前景色

	private Color borderColor;//边框颜色

	private float backgroudAlph;//背景透明度

	private float borderAlph;//边框透明度

	private float textAlph;// 文字的透明度

	private Object content;//内容信息 文件名或者文件大小或者内容大小

	private Font textFont;//文字对应的字体

	private Color normalBackground;//文本域默认的背景

	private Color normalForeground;//默认前景色

	private Color selectBackground;//选中时的背景色

	private Color selectForeground;//选中时的文字的颜色

	private Color hoverBackground;//鼠标悬浮背景色

	private Color hoverForeground;//鼠标悬浮文字的颜色

	private Color normalBorderColor;//默认边框颜色

	private Color hoverBorderColor;//鼠标悬浮边框颜色

	private Color selectBorderColor;//选中时的边框颜色

	private float border;//边框大小

	private float selectBorderAlph;//选中时候的透明度

	private float hoverBorderAlph;//鼠标悬浮的透明度

	private float normalBorderAlph;//默认的透明度

	private float selectAlph;//选中背景的透明度

	private float hoverAlph;//悬浮背景的透明度

	private float normalAlph;//默认背景的透明度

	private Color doubleRowColor;//偶数行的背景色

	private Color singleRowColor;//奇数行的背景色

	private float doubleRowAlph;//偶数背景的透明度

	private float singleRowAlph;// 奇数行的透明度

	private Image img;//文件显示的图标

	private int curColumn;//列序号

	private DetailTable detailTable;//详细表

	private DetailTablelModel model;//数据模型

	private DetailTableData tableData;//指定一行的数据，方便读取返回的数据集

	private boolean searchState;//是否是搜索状态
	
	private List<String> keys;//搜索关键字

	private Color keyColor;//搜索关键字高亮显示的文字颜色
	
	private String showMsg;//显示的信息文本域
	
	private Image showTipIcon;//信息提示图标
	
	private FileSystemView fileSystemView;
	
	public FileDetailSimpleRenderer() {
		// Not opaque, so Swing does not fill the background; paintComponent paints its own
		// translucent fill and does not call the JLabel painting.
		setOpaque(false);
		fileSystemView = FileSystemView.getFileSystemView();
		initResouse();
	}
	private void initResouse(){
		adapter = UIAdapterUtil.getInstance();
		insets = new Insets(0,0,0,0);
		
		textFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		
		selectBackground = adapter.getGlobalColor("SOFT_BLUE");
		selectForeground = adapter.getGlobalColor("BLACK");
		selectBorderColor = adapter.getGlobalColor("WHITE");
		
		hoverBackground = adapter.getGlobalColor("SOFT_BLUE");
		hoverForeground = adapter.getGlobalColor("BLACK");
		hoverBorderColor = adapter.getGlobalColor("WHITE");
		
		normalBackground = adapter.getGlobalColor("WHITE");
		normalForeground = adapter.getGlobalColor("BLACK");
		normalBorderColor = adapter.getGlobalColor("WHITE");
		
		doubleRowColor = adapter.getGlobalColor("SOFT_BLUE");
		singleRowColor = adapter.getGlobalColor("WHITE");
		
		singleRowAlph = 1f;
		
		doubleRowAlph = 1f;
		
		textAlph = 1f;
		//背景透明度
		backgroudAlph = 0.06f;
		hoverAlph = 0.3f;
		selectAlph = 0.5f;
		
		normalAlph = 1f;
		
		normalBorderAlph = 0.06f;
		hoverBorderAlph = 0.6f;
		selectBorderAlph = 0.6f;
		
		keyColor = adapter.getGlobalColor("LOCALFILE_KEY_COLOR");
		
		showTipIcon = adapter.getGlobalImage("basic/filelist/infomation.png");
	}
	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
		// The cast requires this renderer to be installed on a DetailTable.
		detailTable = (DetailTable)table;
		model = detailTable.getDataModel();
		
		// Cleared on every call, so a message set through setShowMsg lasts only until the next
		// cell is configured.
		showMsg = "";
		if(value == null){
			tableData = null;
		}else{
			tableData = (DetailTableData)value;
			
			if(tableData.get("showMsg") != null){
				showMsg = (String)tableData.get("showMsg");
				// Message rows set only showMsg and curColumn; content, icon and colours are not
				// touched here.
				curColumn = column;
			}else{
				showMsg = "";
				img = tableData.getIcon();
				// When the row has no icon, FileIconUtil is asked for the icon of a fixed
				// extension. If that lookup throws, the error is logged and the bundled default
				// image is used.
				if(img==null){
					try {
						img = FileIconUtil.getSmallIconByExt("is");
					} catch (Exception e) {
						OriLog.getLogger(FileDetailSimpleRenderer.class).error(OriLog.logStack(e));
						img = adapter.getGlobalImage("basic/filelist/default.png");
					}
				}
				Object colValue = model.getColumnContent(column, tableData);
				// A null column value becomes the empty string, so content is never null after a
				// data cell is configured.
				content = colValue==null?"":colValue;
				curColumn = column;
				// Selection wins over hover, and hover wins over the row stripes.
				if(isSelected){
					background = selectBackground;
					foreground = selectForeground;
					backgroudAlph = selectAlph;
					
					borderAlph = selectBorderAlph;
					borderColor = selectBorderColor;
				}else{
					if(detailTable.getHoverRowIndex()==row){
						background = hoverBackground;
						backgroudAlph = hoverAlph;
						
						foreground = hoverForeground;
						
						borderAlph = hoverBorderAlph;
						borderColor = hoverBorderColor;
					}else if(row%2==0){
						background = doubleRowColor;
						backgroudAlph = doubleRowAlph;
					}else{
						background = singleRowColor;
						backgroudAlph = singleRowAlph;
					}
					// Applied to every unselected row that is not hovered.
					if(detailTable.getHoverRowIndex()!=row){
						foreground = normalForeground;
						
						borderAlph = normalBorderAlph;
						borderColor = normalBorderColor;
					}
				}
			}
		}
		// The same instance is returned for every cell, which is why all per-cell state lives in
		// fields.
		return this;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		
		// A cell configured with a null value paints nothing, not even the background.
		if(tableData==null){
			return;
		}
		//绘制需要显示提示信息
		if(showMsg != null && !showMsg.isEmpty() && curColumn==0){
			// Reached only for column 0 of a message row; other columns of such a row go on to the
			// normal painting below.
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			//设置文本显示字体
			g2d.setFont(textFont);
			//设置前景色
			g2d.setColor(foreground);
			
			Composite composite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,textAlph));
			// Icon and text are centred together with a 2-pixel gap. For width 200, text width 100
			// and icon width 16, the icon starts at (200-100-16-2)/2 = 41 and the text at 41+16+2
			// = 59.
			g2d.drawImage(showTipIcon, 
					(getWidth()-g2d.getFontMetrics().stringWidth(showMsg)-showTipIcon.getWidth(this)-2)/2, 
					getHeight()/2-showTipIcon.getHeight(this)/3-showTipIcon.getHeight(this)/2, 
					this);
			// The text baseline is the vertical middle of the cell. The icon top sits a third plus
			// a half of its height above it: height 24 and icon height 12 give 12-4-6 = 2.
			g2d.drawString(showMsg, 
					(getWidth()-g2d.getFontMetrics().stringWidth(showMsg)-showTipIcon.getWidth(this)-2)/2+showTipIcon.getWidth(this)+2, 
					getHeight()/2);
			// Restoring the saved composite keeps the text alpha from carrying over into later
			// painting with the same Graphics.
			g2d.setComposite(composite);
			return;
		}
		int x = 0;
		int y = 0;
		int width = getWidth();
		int height = getHeight();
		
		//设置文本显示字体
		g2d.setFont(textFont);
		
		if(background!=null){
			//设置背景色
			g2d.setColor(background);
			
			Composite composite = g2d.getComposite();
			// The fill is blended at backgroudAlph, for example 0.5 for a selected row, over what
			// the table painted beneath.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,backgroudAlph));
			g2d.fillRect(x,y,width,height);
			g2d.setComposite(composite);	
			
		}
		
		// Left padding from the global SPACING size; the icon and text start after it.
		x = x + adapter.getGlobalBaseSize("SPACING");
		
		if(content == null) return;
		
		// Longs and Integers are shown as file sizes through OFileTool, and Dates in the default
		// pattern of dateToString. Any other type leaves text null, so only the background and
		// icon are drawn.
		String text = null;
		if(content != null){
			if(content instanceof String){
				text = (String)content;
			}else if(content instanceof Long){
				text = OFileTool.longToFileSize((Long)content);
			}else if(content instanceof Date){
				text = dateToString((Date)content,null);
			}else if(content instanceof Integer){
				String con = String.valueOf((Integer)content);
				text = OFileTool.longToFileSize(Long.parseLong(con));
			}
		}
		//设置文本抗锯齿
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		//绘制文件的小图标
		if(img != null && curColumn==0){
			// In search mode the icon is raised by half a text line to match the two-line name and
			// path layout.
			if(isSearchState()){
				y = (height - img.getHeight(this) - 
						g2d.getFontMetrics().getHeight())/2;
			}else{
				y = (height - img.getHeight(this))/2;
			}
			g2d.drawImage(img, x, y, this);
			x = x + img.getWidth(this) + adapter.getGlobalBaseSize("SPACING");
		}
		//绘制文本
		if(text != null){
			if(isSearchState() && curColumn==0){
				// Column 0 text has the form path<name. The name is everything after the first
				// '<'. The part before it must contain the name, because the path is cut one
				// character before the name's last occurrence. For "/docs/a.txt<a.txt" this gives
				// name "a.txt" and path "/docs".
				String filename = text.substring(text.indexOf("<")+1);
				String filepath = text.substring(0,text.indexOf("<"));
				filepath = filepath.substring(0,filepath.lastIndexOf(filename)-1);
				// keys must be set whenever search state is on. Each key marks only its first
				// occurrence in the name, found case-sensitively, as an inclusive start..end
				// range, or -1,-1 when absent.
				int size = keys.size();
				int[][] index = new int[size][2];
				for (int i = 0; i < size; i++) {
					String key = keys.get(i);
					int start = filename.indexOf(key);
					int end = 0;
					if(start >= 0){
						end = start + key.length()-1;
						index[i][0] = start;
						index[i][1] = end;
					}else{
						index[i][0] = -1;
						index[i][1] = -1;
					}
				}
				// Each character is drawn separately so its colour can differ: keyColor inside any
				// key's range, foreground otherwise. For name "report.txt" and key "port" the
				// range is 2..5, which highlights "port". A -1,-1 range never matches because i is
				// never negative.
				for (int i = 0; i < filename.length();i++) {
					for (int j = 0; j < index.length; j++) {
						int[] is = index[j];
						if((is[0]<i && i<is[1]) || (is[0]==i) || (is[1]==i)){
							g2d.setColor(keyColor);
							break;
						}else if(j==index.length-1){
							//设定文本颜色
							g2d.setColor(foreground);
						}
					}
					FontMetrics fm = g2d.getFontMetrics();
					Composite composite = g2d.getComposite();
					// The name baseline is the single-line baseline used below, raised by half a
					// font height to leave room for the path line under it.
					y = height - (height - fm.getHeight())/2 - fm.getAscent()/4-
							g2d.getFontMetrics().getHeight()/2;
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,textAlph));
					g2d.drawString(String.valueOf(filename.charAt(i)), x, y);
					g2d.setComposite(composite);
					x = x +fm.stringWidth(String.valueOf(filename.charAt(i)));
				}
				g2d.setColor(foreground);
				// The path starts at icon width plus two SPACINGs, the same x where the name
				// began, one font height lower.
				x = img.getWidth(this) + adapter.getGlobalBaseSize("SPACING")*2;
				y = y + g2d.getFontMetrics().getHeight();
				g2d.drawString(filepath, x, y);
			}else{
				// Outside search mode, column 0 shows only the part after the first '<'. Text
				// without '<' is shown whole, since indexOf returns -1 and substring then starts
				// at 0.
				if(curColumn==0)
					text = text.substring(text.indexOf("<")+1);
				//设定文本颜色
				g2d.setColor(foreground);

				FontMetrics fm = g2d.getFontMetrics();
				// The baseline centres the font height and then lifts it by a quarter of the
				// ascent: height 24, font height 16 and ascent 12 give 24-4-3 = 17.
				y = height - (height - fm.getHeight())/2 - fm.getAscent()/4;
				
				Composite  composite = g2d.getComposite();
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,textAlph));
				g2d.drawString(text, x, y);
				g2d.setComposite(composite);			
			}
		}
		//结束抗锯齿的绘制
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	private String dateToString(Date dt,String dateFormatRule) {
		if(dateFormatRule==null){
			dateFormatRule = "yyyy/MM/dd HH:mm";
		}
		// A new formatter is made per call, so no SimpleDateFormat instance is shared between
		// calls.
		SimpleDateFormat format = new SimpleDateFormat(dateFormatRule);
		return format.format(dt);
	}
	/**
	 * @return 返回 insets
	 */
	public Insets getInsets() {
		// Overrides JComponent.getInsets and returns the stored Insets object itself, zero on
		// every side unless setInsets replaced it.
		return insets;
	}
	/**
	 * @param insets 要设置的 insets
	 */
	public void setInsets(Insets insets) {
		this.insets = insets;
	}

	/**
	 * @param foreground 要设置的 foreground
	 */
	public void setForeground(Color foreground) {
		// Overrides JComponent.setForeground without calling it, so only the painting colour
		// changes. The next data cell configured replaces it with a state colour.
		this.foreground = foreground;
	}
	/**
	 * @param textAlph 要设置的 textAlph
	 */
	public void setTextAlph(float textAlph) {
		this.textAlph = textAlph;
	}

	/**
	 * @return 返回 content
	 */
	public Object getContent() {
		return content;
	}

	/**
	 * @return 返回 textFont
	 */
	public Font getTextFont() {
		return textFont;
	}

	/**
	 * @param textFont 要设置的 textFont
	 */
	public void setTextFont(Font textFont) {
		this.textFont = textFont;
	}

	/**
	 * Overloads rather than overrides JComponent.setBorder(Border); it only stores the value.
	 */
	public void setBorder(float border){
		this.border = border;
	}

	/**
	 * @return 返回 doubleRowAlph
	 */
	public float getDoubleRowAlph() {
		return doubleRowAlph;
	}
	/**
	 * @param doubleRowAlph  要设置的 doubleRowAlph
	 */
	public void setDoubleRowAlph(float doubleRowAlph) {
		this.doubleRowAlph = doubleRowAlph;
	}
	/**
	 * @return 返回 singleRowAlph
	 */
	public float getSingleRowAlph() {
		return singleRowAlph;
	}
	/**
	 * @param singleRowAlph  要设置的 singleRowAlph
	 */
	public void setSingleRowAlph(float singleRowAlph) {
		this.singleRowAlph = singleRowAlph;
	}


	/**
	 * @param normalBackground 要设置的 normalBackground
	 */
	public void setNormalBackground(Color normalBackground) {
		this.normalBackground = normalBackground;
	}
	/**
	 * @param normalForeground 要设置的 normalForeground
	 */
	public void setNormalForeground(Color normalForeground) {
		this.normalForeground = normalForeground;
	}

	/**
	 * @param selectBackground 要设置的 selectBackground
	 */
	public void setSelectBackground(Color selectBackground) {
		// State colours and alphas are read by getTableCellRendererComponent, so a change applies
		// from the next cell configured.
		this.selectBackground = selectBackground;
	}
	/**
	 * @param selectForeground 要设置的 selectForeground
	 */
	public void setSelectForeground(Color selectForeground) {
		this.selectForeground = selectForeground;
	}
	/**
	 * @param hoverBackground 要设置的 hoverBackground
	 */
	public void setHoverBackground(Color hoverBackground) {
		this.hoverBackground = hoverBackground;
	}
	/**
	 * @param hoverForeground 要设置的 hoverForeground
	 */
	public void setHoverForeground(Color hoverForeground) {
		this.hoverForeground = hoverForeground;
	}
	/**
	 * @param normalBorderColor 要设置的 normalBorderColor
	 */
	public void setNormalBorderColor(Color normalBorderColor) {
		this.normalBorderColor = normalBorderColor;
	}
	/**
	 * @param hoverBorderColor 要设置的 hoverBorderColor
	 */
	public void setHoverBorderColor(Color hoverBorderColor) {
		this.hoverBorderColor = hoverBorderColor;
	}
	/**
	 * @param selectBorderColor 要设置的 selectBorderColor
	 */
	public void setSelectBorderColor(Color selectBorderColor) {
		this.selectBorderColor = selectBorderColor;
	}
	/**
	 * @param selectBorderAlph 要设置的 selectBorderAlph
	 */
	public void setSelectBorderAlph(float selectBorderAlph) {
		this.selectBorderAlph = selectBorderAlph;
	}
	/**
	 * @param hoverBorderAlph 要设置的 hoverBorderAlph
	 */
	public void setHoverBorderAlph(float hoverBorderAlph) {
		this.hoverBorderAlph = hoverBorderAlph;
	}
	/**
	 * @param normalBorderAlph 要设置的 normalBorderAlph
	 */
	public void setNormalBorderAlph(float normalBorderAlph) {
		this.normalBorderAlph = normalBorderAlph;
	}
	/**
	 * @param selectAlph 要设置的 selectAlph
	 */
	public void setSelectAlph(float selectAlph) {
		this.selectAlph = selectAlph;
	}
	/**
	 * @param hoverAlph 要设置的 hoverAlph
	 */
	public void setHoverAlph(float hoverAlph) {
		this.hoverAlph = hoverAlph;
	}
	/**
	 * @param normalAlph 要设置的 normalAlph
	 */
	public void setNormalAlph(float normalAlph) {
		this.normalAlph = normalAlph;
	}
	/**
	 * @param doubleRowColor 要设置的 doubleRowColor
	 */
	public void setDoubleRowColor(Color doubleRowColor) {
		this.doubleRowColor = doubleRowColor;
	}
	/**
	 * @param singleRowColor 要设置的 singleRowColor
	 */
	public void setSingleRowColor(Color singleRowColor) {
		this.singleRowColor = singleRowColor;
	}
	/**
	 * @return 返回 searchState
	 */
	public boolean isSearchState() {
		return searchState;
	}
	/**
	 * @param searchState 要设置的 searchState
	 */
	public void setSearchState(boolean searchState) {
		// Read at paint time. When it is true, setKeys must already have been given a list.
		this.searchState = searchState;
	}
	/**
	 * @return 返回 keys
	 */
	public List<String> getKeys() {
		return keys;
	}
	/**
	 * @param keys 要设置的 keys
	 */
	public void setKeys(List<String> keys) {
		this.keys = keys;
	}
	/**
	 * @return 返回 showMsg
	 */
	public String getShowMsg() {
		return showMsg;
	}
	/**
	 * @param showMsg 要设置的 showMsg
	 */
	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}
}
