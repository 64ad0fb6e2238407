/*
 * Static sizes, icon images and hit tests for search-result cards. UIAdapterUtil loads the sizes
 * and images once, when the class is initialized. Each hit test works out one icon's rectangle
 * from the card width and height, spacing and image sizes, in card-local coordinates, and checks
 * whether the point lies inside it. Two helpers read a node's type to decide whether the anchor
 * and share actions apply.
 */
package com.dordenia.app.timeflow.client.comp.search.list;

import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class TimeFlowISListUtil {

	/** block视图大小 换算到搜索结果*/
	public static int cellWidthSearch = UIAdapterUtil.getInstance()
			.getLocalBaseSize("TF_LIST_BLOCK_WIDTH_SEARCH");
	public static int cellHeight = UIAdapterUtil.getInstance()
		.getLocalBaseSize("TF_LIST_BLOCK_HEIGHT");
	/** card视图大小*/
	public static int cardWidthSearch = UIAdapterUtil.getInstance()
		.getLocalBaseSize("TF_LIST_CARD_WIDTH_SEARCH");
	public static int cardHeight = UIAdapterUtil.getInstance()
		.getLocalBaseSize("TF_LIST_CARD_HEIGHT");
	
	/** delete图片*/
    public static BufferedImage deleteImage = (BufferedImage)UIAdapterUtil
	.getInstance().getLocalImage("/timeflow/content/block/del2.png");
    /** share图片*/
    public static BufferedImage shareImage = (BufferedImage)UIAdapterUtil
	.getInstance().getLocalImage("/timeflow/content/block/share2.png");
    /** bookmark图片*/
    public static BufferedImage markImage = (BufferedImage)UIAdapterUtil
	.getInstance().getLocalImage("/timeflow/content/block/marked2.png");
    /** talk图片*/
    public static BufferedImage talkImage = (BufferedImage)UIAdapterUtil
	.getInstance().getLocalImage("/timeflow/content/commu/card_talk.png");
    
    public static int space = UIAdapterUtil.getInstance().getGlobalBaseSize(
    	"SPACING");
    public static int margin = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_MARGIN");

    public static final int ALL = 0;
    public static final int MARK = 1;
    public static final int DELETE = 2;
    public static final int NONE = 3;
    public static final int TALK = 4;
    public static final int TALK_MARK = 5;
    public static final int TALK_DELETE = 6;
    
    /**
     * The card's inner height, cardHeight minus four spaces, is split into three rows, and the
     * mark icon is centred vertically in the first. For example, with cardHeight 100, space 8 and
     * a 16-pixel icon, a row is 68/3=22 and y=16+(22-16)/2=19.
     */
    public static boolean isMarkContainedAtPoint(Point p){
    	//card
    	int x = cardWidthSearch - 3*space - markImage.getWidth();
    	int y = 2*space + ((cardHeight-4*space)/3 - markImage.getHeight())/2;
    	
    	Rectangle rect = new Rectangle(x, y, markImage.getWidth(), markImage.getHeight());
    	if(rect.contains(p)){
    		return true;
    	}
    	return false;
    }
    public static boolean isShareContainedAtPoint(Point p){
    	//card
    	JComponent comp = new JComponent() {};
		// The width of "99" in the small date font leaves room for a two-digit count next to the
		// talk icon. The throwaway JComponent is only there to supply getFontMetrics.
		int wordWidth = comp.getFontMetrics(UIAdapterUtil
		    .getInstance().getGlobalFont("DATE_SMALL_FONT")).stringWidth("99");
    	// x uses talkImage's width, so the share icon lines up with the left edge of the talk icon
    	// and count block.
    	int x = cardWidthSearch - 3*space - talkImage.getWidth()- wordWidth - space/2;		
    	
    	// This y centres the icon in the second of the three rows.
    	int y = 2*space + (cardHeight -4*space)/3 + ((cardHeight-4*space)/3 - shareImage.getHeight())/2;
    	
    	Rectangle rect = new Rectangle(x, y, shareImage.getWidth(), shareImage.getHeight());
    	if(rect.contains(p)){
    		return true;
    	}
    	return false;
    }
    
    /**
     * 判断鼠标点是否在删除按钮上
     */
    public static boolean isDeleteContainedAtPoint(Point p){
	JComponent comp = new JComponent() {};
	int wordWidth = comp.getFontMetrics(UIAdapterUtil
	        .getInstance().getGlobalFont("DATE_SMALL_FONT")).stringWidth("99");
	
	int x = cardWidthSearch - 3*space - talkImage.getWidth()- wordWidth - space/2;	
	// The third row starts at (cardHeight-4*space)*2/3, computed in one integer division. With
	// cardHeight 100 and space 8 that is 45, one more than twice the 22-pixel row.
	int y = ((cardHeight - 4*space)/3 - deleteImage.getHeight())/2 + (cardHeight -4*space)*2/3 + 2*space;
	Rectangle rect = new Rectangle(x, y, deleteImage.getWidth(), deleteImage.getHeight());
	if(rect.contains(p)){
	    return true;
	}
	return false;
    }
    
    /**
     * 判断鼠标点是否在talk区域内
     */
    public static boolean isTalkInDeletePosition(Point p){
	JComponent comp = new JComponent() {};
	int wordWidth = comp.getFontMetrics(UIAdapterUtil.getInstance().getGlobalFont("DATE_SMALL_FONT")).stringWidth("99");
    	int x = cardWidthSearch - 3*space -talkImage.getWidth() - wordWidth - space/2;		
    	
    	// Talk uses its own row split. The first row is a quarter of the height minus two spaces,
    	// plus one space, and the rest is cut into thirds. For cardHeight 100 and space 8: 84,
    	// then 29, then (84-29)/3=18, so y=8+29+36+(18-iconHeight)/2.
    	int cardRealHeight =  cardHeight - space*2;
    	int firstRowH = cardRealHeight/4 + space;
    	int secordRowH = (cardRealHeight - firstRowH)/3;
    	int y = space + firstRowH + 2*secordRowH + (secordRowH-talkImage.getHeight())/2;

    	// The hit area spans the icon, a half-space gap and the count text.
    	Rectangle rect = new Rectangle(x, y, talkImage.getWidth()+space/2+wordWidth, talkImage.getHeight());
    	if(rect.contains(p)){
    		return true;
    	}
    	return false;
    }
    
    /**
     * True only when the node type is 3.
     */
    public static boolean anchorEnable(TimeFlowISNode is){
    	int is_type = is.getTfisType();
    	if(is_type == 3){
    		return true;
    	}
    	return false;
    }
    
    
    public static boolean isAnchor(TimeFlowISNode is){
    	return is.isAnchor();
    }
    
    /**
     * True for type 3, or for type 1 when the categories contain "[2003]".
     */
    public static boolean shareEnable(TimeFlowISNode is){
    	
    	int is_type = is.getTfisType();
    	if(is_type == 3 || (is_type==1 && is.getCategories().contains("[2003]"))){
    		return true;
    	}
    	return false;
    	
    }
   
}
