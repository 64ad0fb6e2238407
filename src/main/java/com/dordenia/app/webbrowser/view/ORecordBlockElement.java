/*
 * Paints one record block and maps mouse points on it to action commands. draw fills the
 * background, with a faint blue tint while the mouse is over it, then paints the model's text and
 * image elements relative to the block's top-left corner plus a left padding. While painting, each
 * element that has an action adds its rectangle to funcArea. procMouseEvent tests points against
 * those rectangles, so hot areas exist only after at least one paint. procEvent hands clicks to
 * the registered listener, and most of the remaining BlockElement methods return fixed values or
 * do nothing.
 */
package com.dordenia.app.webbrowser.view;

import com.dordenia.app.webbrowser.model.ORecordModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.BlockEleAdditionEditor;
import com.dordenia.framework.widget.basic.element.BlockElement;
import com.dordenia.framework.widget.basic.event.CustomItemEvent;
import com.dordenia.framework.widget.basic.event.CustomItemSelectListener;
import com.dordenia.framework.widget.basic.event.MouseEventExtend;
import com.dordenia.framework.widget.basic.model.OElementColAdjustModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ORecordBlockElement implements BlockElement {
	public static enum ElementType {TEXT, IMAGE, OTHER};
	public static enum AlignType{LEFT, CENTER, RIGHT};
	
	private boolean isMouseOver = false;
	//hotarea bussiness cmd
	private Map<String, Rectangle> funcArea = new HashMap<String, Rectangle>();
	private Container container;
	private ORecordModel model;
	private boolean display = false;
	private CustomItemSelectListener listener;
	private UIAdapterUtil adapter;
	
	public ORecordBlockElement(){
		this.model = new ORecordModel();
		init();
	}
	
	public ORecordBlockElement(ORecordModel model){
		this.model = model;
		init();
	}
	
	/**
	 * Writes the location and size into the passed model itself, so the model must be non-null and
	 * is shared with the caller.
	 */
	public ORecordBlockElement(Point location, Dimension dimension, ORecordModel model){
		this.model = model;
		this.model.setLocation(location.x, location.y);
		this.model.setWidth(dimension.width);
		this.model.setHeight(dimension.height);
		init();
	}
	
	private void init(){
		// The adapter supplies the named global colors and the spacing used as left padding.
		adapter = UIAdapterUtil.getInstance();
	}

	public void draw(Graphics2D g2d) {
		this.drawBackground(g2d);		
		this.drawElements(g2d);
	}
	
	/**
	 * 渲染背景
	 * @param gtd
	 */
	private void drawBackground(Graphics2D gtd){
		
		Color bgColor = this.model.getBgColor();
		Point location = this.model.getLocation();
		
		Composite composite = gtd.getComposite();
		//alpha blending
		
		if(this.isMouseOver()){
			// The 0.2 alpha lets what is underneath show through the blue; the saved composite is
			// restored after the fill so later drawing is opaque again.
			gtd.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
			gtd.setColor(adapter.getGlobalColor("DEEP_BLUE"));
		}else{
			if(bgColor != null){
				gtd.setColor(bgColor);
			} else {
				gtd.setColor(adapter.getGlobalColor("WHITE"));
			}
		}

		gtd.fillRect(location.x, location.y, this.model.getWidth(), this.model.getHeight());
		
		gtd.setComposite(composite);
	}
	
	/**
	 * 渲染内容
	 * @param gtd
	 */
	private void drawElements(Graphics2D gtd){
		
		//同时设置默认的字体和颜色
		gtd.setColor(this.model.getFgColor());
		gtd.setFont(this.model.getFont());
		int paddingLeft = adapter.getGlobalBaseSize("SPACING");
		
		// Element locations are relative to the block corner plus padding; both translations are
		// undone in reverse order after the loop.
		gtd.translate(this.model.getLocation().x, this.getModel().getLocation().y);
		gtd.translate(paddingLeft, 0);
		gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		for(ORecordModel.InnerElement ele : this.model.getInnerElements()){			
			ElementType type = ele.getType();
			AlignType textAlign = ele.getTextAlign();
			// A null content becomes an empty string, so a TEXT element with no content draws
			// nothing.
			Object content = (ele.getContent() == null ? "" : ele.getContent());
			Point loc = ele.getLocation();
			
			int textX = loc.x;
			if(ElementType.TEXT.equals(type)){  //文本元素
				Font textFont = ele.getTextFont();
				Color textColor = ele.getTextColor();
				String textContent = (String)content;
				if(textFont != null){
					gtd.setFont(textFont);
				}
				if(textColor != null){
					gtd.setColor(textColor);
				}
				FontMetrics fontMetrics = gtd.getFontMetrics();
				// Text wider than the element is cut to fit before alignment, so alignment uses
				// the shortened width.
				if(fontMetrics.stringWidth(textContent) > ele.getWidth()){
					textContent = this.subStringWidth(textContent, ele.getWidth(), fontMetrics);
				}
				if(AlignType.RIGHT.equals(textAlign)){//右
					// Example: loc.x 10, element width 100, text width 40 gives textX 70; centered
					// gives 10 + (100 - 40) / 2 = 40.
					textX = loc.x + ele.getWidth() - fontMetrics.stringWidth(textContent);
				} else if (AlignType.CENTER.equals(textAlign)){  //居中
					textX = loc.x + (ele.getWidth() - fontMetrics.stringWidth(textContent))/2;
				} //默认左
				// The text is centered vertically: with height 30, ascent 12 and descent 4 the
				// baseline sits at loc.y + (30 - 16) / 2 + 12 = loc.y + 19.
				OriPainter.drawString(gtd, textContent, textX, loc.y + 
					((ele.getHeight() - (fontMetrics.getAscent() + fontMetrics.getDescent()))/2 
							+ fontMetrics.getAscent()));
				// Restoring the block's font and color keeps an element's own font or color from
				// carrying over to the next element.
				gtd.setColor(this.model.getFgColor());
				gtd.setFont(this.model.getFont());
			} else if(ElementType.IMAGE.equals(type)){ //图片
				gtd.drawImage((BufferedImage)content, loc.x, loc.y, null);
			}
			
			if(ele.getAction() != null && !ele.getAction().isEmpty()){
				// paddingLeft is added here because procMouseEvent removes only the block location
				// from the mouse point, not the padding.
				Rectangle area = new Rectangle(ele.getLocation().x + paddingLeft, ele.getLocation().y, ele.getWidth(), ele.getHeight());
				if(funcArea.containsKey(ele.getAction())){//放缓存
					// Joins the rectangle with the one already stored for this action, so it
					// becomes the bounding box of every element using that action.
					area.add(funcArea.get(ele.getAction()));
				}
				funcArea.put(ele.getAction(), area);
			}
		}
		//grt back
		gtd.translate(-paddingLeft, 0);
		gtd.translate(-this.model.getLocation().x, -this.getModel().getLocation().y);
	}
	
	/**
	 * Drops one trailing character at a time until the text fits: "abcdef" where only four
	 * characters fit returns "abcd"; if nothing fits, or the input is empty, it returns "".
	 */
	private String subStringWidth(String text, int width, FontMetrics fontMetrics){
		for(int i = text.length()-1; i>=0 ;i--){
			text = text.substring(0, i);
			if(fontMetrics.stringWidth(text) <= width){
				break;
			}
		}
		return text;
	}

	//mouse point evalutor
	public BlockElement procMouseEvent(MouseEvent e,
			int viewTrans,
			MouseEventExtend ref,
			boolean fuzzy) {
		// Works on a copy so the translation below does not change the event's own point.
		Point pt = (Point)e.getPoint().clone();
		//转换为view的上对y的偏移
		/**
		 * 1. translate to canvas
		 * 2. sub self location
		 */
		Point location = this.model.getLocation(); //实际就是内容左上角
		// The view offset is added along the layout axis: vertical, block at (0,200), viewTrans
		// 50, mouse (30,160) gives local point (30,10).
		if(BlockElement.LayoutDirection.HORIZONTAL.equals(this.model.getDirection())){
			pt.translate(viewTrans - location.x, -location.y); //obtain virtual mouse location 
		}else{
			pt.translate(-location.x, viewTrans - location.y); //obtain virtual mouse location 
		}
		// Fuzzy mode accepts any point inside the block and only switches the cursor; the other
		// mode accepts only hot areas and writes the matched action into ref. Both modes need the
		// container to be set first.
		if(fuzzy){
			Rectangle rect = new Rectangle(0, 0, this.model.getWidth(), this.model.getHeight());		
			boolean over = false;
			if(rect.contains(pt)){
				over = true;
			}
			rect = null;
			if(over){
				if(this.isInFuncArea(pt)){
					this.getContainer().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}else{
					this.getContainer().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				return this;
			}
			return null;
		}else{
			boolean invoked = false;
			// HashMap order is unspecified, so when hot areas overlap, which action reaches ref is
			// not fixed.
			Iterator<String> iter = this.funcArea.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				if(this.funcArea.get(key).contains(pt)){
					this.getContainer().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					ref.setEventCommand(key);
					invoked = true;
					break;
				}
			}
			
			if(invoked){
				return this;
			}
			return null;
		}
	}
	
	/**
	 * 判断是否在功能热区内
	 * @param pt
	 * @return
	 */
	private boolean isInFuncArea(Point pt){
		Iterator<String> iter = this.funcArea.keySet().iterator();
		while(iter.hasNext()){
			String key = iter.next();
			if(this.funcArea.get(key).contains(pt)){
				return true;
			}
		}
		return false;
	}

	public void addListener(CustomItemSelectListener listener) {
		this.listener = listener;
	}
	
	//click run
	public void procEvent(MouseEvent e) {
		// The listener must be registered through addListener first; the event carries this
		// block's id.
		this.listener.itemSelectChange(new CustomItemEvent(this, this.getBlockId()));
	}

	public Point getLocation() {
		return this.model.getLocation();
	}

	public void setLocation(Point location) {
		this.model.setLocation(location.x, location.y);
	}

	public Long getUniLocation() {
		// The block's y coordinate serves as its unique location value.
		return new Long(this.model.getLocation().y);
	}

	public void setBlockId(String id) {
		this.model.setId(id);		
	}

	public String getBlockId() {
		return this.model.getId();
	}

	public ORecordModel getModel() {
		return model;
	}

	public void setModel(ORecordModel model) {
		this.model = model;
	}
	
	public void addInnerElement(ORecordModel.InnerElement ele){
		this.model.addInnerElement(ele);
	}

	public List<ORecordModel.InnerElement> getInnerElements() {
		return this.model.getInnerElements();
	}
	
	public void setBgColor(Color bgColor) {
		this.model.setBgColor(bgColor);
	}

	public Color getBgColor() {
		return this.model.getBgColor();
	}

	public void setFgColor(Color fgColor) {
		this.model.setFgColor(fgColor);
	}

	public Color getFgColor() {
		return this.model.getFgColor();
	}

	public Dimension getBlockArea() {
		return new Dimension(this.model.getWidth(), this.model.getHeight());
	}

	public void setBlockArea(int width, int height) {
		this.model.setWidth(width);
		this.model.setHeight(height);
	}

	public LayoutDirection getLayoutDirection() {
		return this.model.getDirection();
	}

	public Boolean isMouseOver() {
		return isMouseOver;
	}

	public void setMouseOver(Boolean isMouseOver) {
		this.isMouseOver = isMouseOver;
	}

	public OElementColAdjustModel getAttachedModel() {
		return null;
	}

	public Boolean isExpanded() {
		return false;
	}

	public int getExpandedSize() {
		return 20;
	}

	public void appendOrCollapse() {
	}

	public void setMousePoint(Point point) {
	}

	public void adjustLocation(int i) {
	}

	public void resetFuncs() {
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public Boolean canEditing() {
		return false;
	}

	public BlockEleAdditionEditor getAddEditor() {
		return null;
	}

	public void setAddEditor(BlockEleAdditionEditor beae) {
		
	}

	public void stopEdit() {
		
	}

	public Boolean startEdit(int i) {
		return true;
	}

	public Boolean editorHasFocus(int i, Point point) {
		return false;
	}

	public void showOrHide(Boolean bln, int i) {
	}

	/**
	 * display starts false and setHide only assigns false, so this always returns false.
	 */
	public Boolean isHide() {
		return this.display;
	}

	public void setHide() {
		this.display = false;
	}
}
