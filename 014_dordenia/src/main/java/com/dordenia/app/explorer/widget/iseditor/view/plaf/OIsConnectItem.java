/*
 * Renders one relation entry of a table as a centered rounded card with a background image, a
 * file-type icon, a title, and a smaller relation description below it. Relations of type
 * USER_DEFINED or PRIMARY_SLAVERY also get a delete button in the card's bottom-right corner.
 * getTableCellRendererComponent loads the row's colors, icon, title and relation text into fields
 * of this one shared instance, and paintComponent draws only from those fields, so each paint
 * reflects the last render call. After painting, the card height and the delete button's bounds
 * can be read back through getHeightItem and getRectDelRelation.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class OIsConnectItem extends JPanel implements TableCellRenderer{
	private RelationShowData data;
	/**
	 * Starts at -1, so no row matches it until a caller sets it. The matching row is drawn in
	 * SOFT_BLUE, but selection still overrides that color.
	 */
	private int activeRow = -1;
	private Color bgColor;
	private Color textColor;
	private Color textRelationColor;
	private Image snapshot;
	private String text;
	private String datasize;
	private String updatetime;
	private Rectangle rect;
	private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
	/**
	 * Corner arc size of the card, and the inset of the card from the cell's top-left corner.
	 */
	private int itemBorderCornerSize = 10;
	private int itemActiveBorderSize = 2;
	private BufferedImage imageBg;
	//定义对象是否被选中
	private boolean select;
	//定义内容的X坐标偏移值
	private int offset;
	//定义内容的宽度
	private int itemWidth;
	/**
	 * Global SPACING size, used as the unit for every inset and gap in the card.
	 */
	private int space;
	//定义路径描述信息
	private String relationShip;
	//定义删除关联的按钮矩形区域
	private Rectangle rectDelRelation;
	/**
	 * Loaded only once, by the first row whose relation type shows a delete button, and reused
	 * after that.
	 */
	private Image imageDelRelation;
	private int heightItem;
	
	public OIsConnectItem(){
		bgColor = uIAdapterUtil.getGlobalColor("WHITE_PER4");
		imageBg = (BufferedImage)uIAdapterUtil.getLocalImage("/isEditor/content/infobg.png");
		textColor = uIAdapterUtil.getGlobalColor("BLACK");
		offset = -1;
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		// The card takes 90% of the configured connect width. The multiply happens first, so a
		// width of 300 gives 300*9/10 = 270 with no rounding loss.
		itemWidth = uIAdapterUtil.getLocalBaseSize("ISEDITOR_CONNECT_WIDTH")*9/10;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		data = (RelationShowData)value;
		
		// The colors are reset on every call because the same instance paints every row. Without
		// the reset, white text from a selected row would carry over to the next row.
		textColor = uIAdapterUtil.getGlobalColor("BLACK");
		textRelationColor = uIAdapterUtil.getLocalColor("CONNECT_RELATION_TEXT");
		if(activeRow == row){
			bgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
		}else{
			bgColor = uIAdapterUtil.getGlobalColor("WHITE_PER4");
		}
			
		// This check runs after the active-row check, so a selected row is always LIGHT_BLUE with
		// white text, even when it is also the active row.
		if(isSelected){
			bgColor = uIAdapterUtil.getGlobalColor("LIGHT_BLUE");
			textColor = uIAdapterUtil.getGlobalColor("WHITE");
			textRelationColor = uIAdapterUtil.getGlobalColor("WHITE");
		}
		
		if(data!=null && data.getRelationType() != null){
			/*
			 * 目前统一使用一张删除按钮图片资源设置矩形区域
			 */
			if((data.getRelationType().equals(RelationType.USER_DEFINED)
					|| data.getRelationType().equals(RelationType.PRIMARY_SLAVERY))
					&& imageDelRelation==null){
				// Until some row with one of these two types is rendered, rectDelRelation stays
				// null.
				imageDelRelation = uIAdapterUtil.getLocalImage("/isEditor/delrelation.png");
				rectDelRelation = new Rectangle();
			}
			
			String infocat = data.getInfocat();
			if(infocat.contains("[2005]")){
				snapshot = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_SMALL,
			    		  "todolist");
	        }else{
	        	String dataformat = data.getDformat();
	        	snapshot = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_SMALL,
			    		  OISEditorTool.getFileTypeByName(dataformat));
	        }
			
			Object title = data.getLocaltitle();
			// This localized placeholder is used as-is when the title is null, and in that case no
			// suffixes are added.
			String localtitle = uIAdapterUtil.getLocalString("Pips_No_Title");
			if(title != null){
				if(title instanceof String){
					localtitle = (String)title;
				}else if(title instanceof Date){
					localtitle = OISEditorTool.format((Date)title);
				}
			
				Object objSerialno = data.getSerialno();	//追加修正记号
				// The serial number is appended only when it parses to a non-zero integer. For
				// example, title "Plan" with serial 2 and version "v3" becomes "Plan_2_v3", while
				// serial "0" gives "Plan_v3".
				if(objSerialno != null
						&& Integer.parseInt(objSerialno.toString()) != 0){
					localtitle = localtitle + "_" + String.valueOf(objSerialno);
				}

				Object objVersion = data.getVersion();	//实时对象的版本号
				if(objVersion != null
						&& !String.valueOf(objVersion).isEmpty()){
					localtitle = localtitle + "_" + String.valueOf(objVersion);
				}
			}
			
			this.setText(localtitle);
			relationShip = data.getRelationShipShow();
			return this;
		}
		// Rows with no data or no relation type get a fresh, empty label instead of this card.
		return new JLabel();
	}
	
	@Override
    protected void paintComponent(Graphics g)
    {
		//按照比例缩小显示内容
		offset = (this.getWidth() - itemWidth)/2;
		// The card height comes from the small notepad icon's height plus four spacings, not from
		// the cell height. For example, a 32-pixel icon with a spacing of 5 gives 52.
		int blockH = uIAdapterUtil.getLocalImage("/explorer/content/snapshot/notepad_small.png").getHeight(null)
				+4*space;
		int width = itemWidth;
		int height = blockH;
		heightItem = height;
		
		// Shifting the origin centers the card horizontally, e.g. a 320-pixel cell with a
		// 270-pixel card gives an offset of 25. The shift is undone at the end so the caller gets
		// its Graphics back unchanged.
		g.translate(offset, 0);
		
    	// The rounded fill is inset by itemActiveBorderSize on every side of the card.
    	RoundRectangle2D r2d = new RoundRectangle2D.Double(
				itemActiveBorderSize, itemActiveBorderSize, width - 2*itemActiveBorderSize,
				height - 2*itemActiveBorderSize, itemBorderCornerSize, itemBorderCornerSize);
    	Area fillArea = new Area(r2d);
		OriPainter.fillAreaWithSingleColor(g, fillArea, bgColor);
		
		Graphics2D g2d = (Graphics2D)g;
		// The background image is drawn inside a one-spacing margin, and the icon and text are
		// drawn inside a two-spacing margin.
		drawBackground(g2d,width-2*space,blockH-space*2);
    	
    	drawInfoSnippet(g2d,width-4*space,blockH-4*space);
    	
    	r2d = null;fillArea = null;
    	
    	// Restores the origin shifted at the start of this method.
    	g.translate(-offset, 0);
    }

	/**
	 * 绘制信息节点的背景
	 * 主要包括画出背景基本块和关联关系
	 * @param g2d
	 */
	private void drawBackground(Graphics2D g2d,int width,int height) {
		//设置基本信息框
		Rectangle imageBgRect = new Rectangle();
		imageBgRect.setBounds(space, space, width, height);
		g2d.drawImage(imageBg, imageBgRect.x, imageBgRect.y,
				imageBgRect.width, imageBgRect.height, null);
		
		//设置删除关联按钮的位置
		//目前只允许删除针对自定义关联关系和下级关联主部件的数据节点
		if(data.getRelationType().equals(RelationType.USER_DEFINED)
				|| data.getRelationType().equals(RelationType.PRIMARY_SLAVERY)){
			/*
			 * 删除关联的坐标是父容器的绝对坐标，在设置该坐标的时候是相对当前
			 * cellrender renderer的坐标的
			 */
			rectDelRelation.setBounds(width-imageDelRelation.getWidth(null)-space, 
					height-imageDelRelation.getHeight(null)-space, 
					imageDelRelation.getWidth(null), imageDelRelation.getHeight(null));
			// The stored rectangle sits at the bottom-right of the background area, in card
			// coordinates that exclude the horizontal offset added by paintComponent. For example,
			// a width of 260, a 16-pixel image and a spacing of 5 give x = 239.
			g2d.drawImage(imageDelRelation, rectDelRelation.getBounds().x, rectDelRelation.getBounds().y,
					rectDelRelation.getBounds().width, rectDelRelation.getBounds().height, null);
		}
	}

	private void drawInfoSnippet(Graphics2D g2d,int width,int height) {
		Rectangle iconRect = new Rectangle();
		BufferedImage headImg = null;
		// Without a snapshot, the icon for the default data format is used instead. Either way the
		// image is cast to BufferedImage so its size can be read without an observer.
		if(getSnapshot() != null){
			headImg = (BufferedImage)getSnapshot();
		}else{
			headImg = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_SMALL,
				  FileTypeUtil.DEFAULT_DFORMAT);
		}
    	iconRect.setBounds(2*space, 2*space, width, height);
        int x = iconRect.x;
        int y = iconRect.y;
    	g2d.drawImage(headImg, x, y, null);
        
        g2d.setFont(uIAdapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
        g2d.setPaint(textColor);
		FontMetrics localFontMetrics = g2d.getFontMetrics();
        // An empty title skips both the title line and the relation line, leaving only the icon.
        if(text.length() != 0){
    		// The text width is what remains to the right of the icon and its gap. For example,
    		// 250 - 32 - 10 = 208.
    		int needWidth = width - headImg.getWidth()-space*2;
        	String showText = text;
			showText = OPaintTool.fetchReadStringInArea(text, needWidth, localFontMetrics);
	        int wordH = localFontMetrics.getHeight();
	        //文字放在图标右侧
	        x += headImg.getWidth();
	        x += space*2;
			int wordH2 = uIAdapterUtil.getStringH(uIAdapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
			// Centers the title line plus one description-height line against the icon. For
			// example, a 32-pixel icon with two 16-pixel lines gives an offset of 0.
			int offsety = (headImg.getHeight() - wordH - wordH2)/2;
	        y += offsety;
	        // Adding the ascent turns the top of the text line into its baseline, which drawString
	        // needs.
	        y += localFontMetrics.getAscent();
	        //图像合理显示的位置需要进行微调
	        y -= space;
	        OriPainter.drawString(g2d, showText, x, y);
	        
	        //以较小字体在下一行展示关联关系
	        if(relationShip != null && !relationShip.isEmpty()){
	        	g2d.setFont(uIAdapterUtil.getGlobalFont("SMALL_DESC_FONT"));
	    		g2d.setColor(textRelationColor);
	    		showText = OPaintTool.fetchReadStringInArea(relationShip, needWidth,g2d.getFontMetrics());
				// The relation line is placed one title-font line height below the title baseline.
				y += wordH;
				OriPainter.drawString(g2d, showText, x, y);
	        }
		}
	}

	/**
	 * Null until a row whose relation allows deletion has been rendered, then updated on each
	 * paint.
	 */
	public Rectangle getRectDelRelation() {
		return rectDelRelation;
	}

	public RelationShowData getData() {
		return data;
	}
	public void setData(RelationShowData data) {
		this.data = data;
	}
	public int getActiveRow() {
		return activeRow;
	}
	public void setActiveRow(int activeRow) {
		this.activeRow = activeRow;
	}
	public Image getSnapshot() {
		return snapshot;
	}
	public void setSnapshot(Image snapshot) {
		this.snapshot = snapshot;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getDatasize() {
		return datasize;
	}
	public void setDatasize(String datasize) {
		this.datasize = datasize;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public Rectangle getRect() {
		return rect;
	}

	/**
	 * Zero until the first paint, and after that the height of the last painted card.
	 */
	public int getHeightItem() {
		return heightItem;
	}

	public void setRect(Rectangle rect) {
		this.rect = rect;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
	
}
