/*
 * Keeps the ordered blocks of a scrollable list pane, lays them out top to bottom, and turns mouse
 * points into hover, press, select, check and function-area events. Adding, removing, setting,
 * sorting or resizing runs reLocateBlocks, which gives each block its outer, item and checkbox
 * rectangles in logical coordinates and records the total height needed; most of these then call
 * fireStateChanged. The probe methods compare a logical point with those rectangles, update block
 * flags and the single current selection, and notify MassListListener instances through
 * fireMassListEvent. Fonts, colors and spacing come from the adapter in loadResouse, and the
 * checkbox images are drawn once and cached.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.element.AbstractBlock;
import com.dordenia.framework.widget.basic.element.AbstractBlock.DrawAlignment;
import com.dordenia.framework.widget.basic.element.AbstractBlockComparator;
import com.dordenia.framework.widget.basic.event.MassListEvent;
import com.dordenia.framework.widget.basic.event.MassListEvent.EventType;
import com.dordenia.framework.widget.basic.event.MassListListener;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OMassListPaneModel extends OBasicItemListModel {
	
	Font font;
	Color color;
	
	Font descfont;
	Color descColor;
	
	/**
	 * A copy-on-write list, so the loops in the probe and layout methods each walk a snapshot that
	 * concurrent adds or removes cannot disturb.
	 */
	CopyOnWriteArrayList<AbstractBlock> blocks;
	
	int rowspace;
	/**
	 * Total layout height, written by reLocateBlocks and getRequiredHeight and read by
	 * getAvgBlockHeight and makeSelectVisible.
	 */
	int needHeight;
	/**
	 * Vertical scroll offset in pixels; fireMassListEvent subtracts it from logical points, and
	 * makeSelectVisible adjusts it.
	 */
	int scrollpos;
	
	BufferedImage checkBoxImg;
	BufferedImage checkBoxSelImg;

	/**
	 * Changed only through selectBlock, which clears the selected flag on the previous block, so
	 * at most one block is marked selected at a time.
	 */
	AbstractBlock curselblock;		//当前选中的元素
	private Boolean showBorder;
	/**
	 * The field initializer runs before the constructor body, so the constructor's loadResouse
	 * call always uses the light palette; setLightBg on its own changes only this flag.
	 */
	private Boolean lightBg =true;
	public Color getDescColor() {
		return descColor;
	}

	public void setDescColor(Color descColor) {
		this.descColor = descColor;
	}

	public Font getGlobalFont(){
		return font;
	}
	
	public OMassListPaneModel() {
		this.showBorder = true;
		this.blocks = new CopyOnWriteArrayList<AbstractBlock>();
		loadResouse();
	}
	public void setFont(Font font){
		this.font = font;
	}

	
	public Color getGlobalColor(){
		return color;
	}
	public void setColor(Color color){
		this.color = color; 
	}
	public int getRowspace(){
		return rowspace;
	}
	public void setRowspace(int rowspace){
		this.rowspace = rowspace;
	}

	public Font getDescfont() {
		return descfont;
	}

	public void setDescfont(Font descfont) {
		this.descfont = descfont;
	}

	public int getScrollpos() {
		return scrollpos;
	}

	public void setScrollpos(int scrollpos) {
		this.scrollpos = scrollpos;
	}

	/**
	 * Clears the pressed and hover flags on every block before testing, so only a block under the
	 * point keeps them. Returns true when the point is inside any block's checkbox or item area.
	 * HOVER only marks hover, while PRESSED, DOUBLECLICK and RIGHTCLICK also make the hit block
	 * the current selection.
	 */
	public Boolean probeItemByPoint(Point pt,MouseProbeType type,Boolean operflag){
		Boolean ret = false;
		
		for (AbstractBlock item : blocks) {
			//逻辑坐标的位置来判断
			item.setPressed(false);
			item.setHover(false);			

			if(item.getChkarea().contains(pt)){
				//如果选中了CheckBox,则发出事件
				if(type.equals(MouseProbeType.CLICKCHECKBOX)){
					item.setChecked();
					fireMassListEvent(item,EventType.ITEMCHECKCHANGED,pt,null);
				}				
				ret = true;
			}
			if(item.getItemarea().contains(pt)){
				if(type.equals(MouseProbeType.HOVER)){
					item.setHover(true);
				}
				else if(type.equals(MouseProbeType.PRESSED)){
					item.setPressed(true);
					selectBlock(item);
					fireMassListEvent(item, EventType.ITEMSELECTED, pt,null);
				}else if(type.equals(MouseProbeType.DOUBLECLICK)){
					item.setPressed(true);
					selectBlock(item);		
					//双击时,若不在功能区域内,发出双击事件
					Rectangle funcarea = probeFuncArea(item,pt);
					// A double click on one of the block's function areas therefore raises no
					// ITEMDBLCLICK here.
					if(funcarea == null){
						fireMassListEvent(item, EventType.ITEMDBLCLICK, pt, null);	
					}
				}else if(type.equals(MouseProbeType.RIGHTCLICK)){
					item.setPressed(true);
					selectBlock(item);
					fireMassListEvent(item, EventType.ITEMRIGHTCLICK, pt, null);
				}
				// The item under the point stores the logical mouse point, and every other item
				// has its stored point cleared.
				item.setLogicMousePoint(pt);
				ret = true;
			}else {
				item.setLogicMousePoint(null);
			}
		}
		
		return ret;
	}
	
	/**
	 * Searches for the first block whose item area holds the point and that has a function area
	 * under it, then returns that area's tip text, or null if there is none. For CLICK it also
	 * fires ITEMCLICK with the area in block coordinates. A containing block with no function area
	 * hit is skipped; for any other probe type the loop stops at the first containing block and
	 * returns null.
	 */
	public String probeFuncAreaByPoint(Point pt,MouseProbeType type){
		String ret = null;
		
		for (AbstractBlock item : blocks) {
			//逻辑坐标的位置来判断
			
			if(!item.getItemarea().contains(pt)){
				continue;
			}
			if(type.equals(MouseProbeType.HOVER)){
				Rectangle funcarea = probeFuncArea(item,pt);
				if(funcarea == null){
					continue;
				}
				ret = item.getTipByFuncArea(funcarea);
			}else if (type.equals(MouseProbeType.CLICK)) {
				Rectangle funcarea = probeFuncArea(item,pt);
				if(funcarea == null){
					continue;
				}
				fireMassListEvent(item, EventType.ITEMCLICK, pt,funcarea);
				ret = item.getTipByFuncArea(funcarea);
			}
			break; //直接退出
		}
		
		return ret;
	}

	/**
	 * 通过输入的点,测试该点位于哪个功能区域
	 * @param item
	 * @param pt
	 * @return
	 */
	private Rectangle probeFuncArea(AbstractBlock item, Point pt) {
		Rectangle ret = null;
		
		Rectangle rect = item.getItemarea();
		
		for (Rectangle lrect : item.getAllFuncArea()) {
			Rectangle arect = (Rectangle) lrect.clone();
			arect.translate(rect.x,rect.y);
			if(arect.contains(pt)){
				ret = lrect;
				break;
			}
		}
		return ret;
	}



	//重载父类的方法
	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		
		reLocateBlocks(); //重定位坐标
		
		fireStateChanged();
	}

	//获取该安排下的需求高度
	public int getRequiredHeight(){
		int offsety = space*2;
		
		for (AbstractBlock block : blocks) {
			offsety += block.getHeight();
			offsety += rowspace;
		}
		needHeight = offsety-rowspace+space*2;
		return needHeight;
	}
	
	//获取该组件下每项应该获取的高度
	public int getAvgBlockHeight(){
		if(blocks.size()<=0){
			return 0;
		}
		// Undoes the margins and row gaps that were added to needHeight. With the numbers above,
		// (94 - 8 - 16) / 2 = 35, the mean of 30 and 40. The result depends on the last layout or
		// getRequiredHeight call.
		Double ret = (needHeight*1.0 - (blocks.size()-1)*rowspace-space*4)/blocks.size();
		return ret.intValue();
	}
	
	public synchronized void addBlock(AbstractBlock block){
		blocks.add(block);
		reLocateBlocks(); //重定位坐标
		fireStateChanged();
	}
	//删除某个元素
	public synchronized void removeBlock(AbstractBlock block){
		blocks.remove(block);
		reLocateBlocks(); //重定位坐标
		fireStateChanged();
	}	

	/**
	 * 删除所有用户选中状态的元素,只删除一个元素,也重绘一次
	 */
	public synchronized void removeCheckedBlocks(){
		Boolean removed = false;
		int size = blocks.size();
		if(size<=0){
			return;
		}
		// Walks backward so that removing index i does not shift the indices still to be visited.
		for (int i = size-1;i>=0;i--) {
			if(blocks.get(i).getChecked()){
				blocks.remove(i);
				removed = true;
			}
		}
		
		// Nothing is laid out again and no change is reported when no block was checked.
		if(removed){
			reLocateBlocks(); //重定位坐标
			fireStateChanged();
		}
	}

	//设置元素列表，会进行重绘
	public synchronized void setBlocks(List<AbstractBlock> blocks){
		this.blocks.clear();
		this.blocks.addAll(blocks);
		reLocateBlocks(); //重定位坐标
		// Fired with a null block and the origin point, so listeners see a check-state change even
		// though no single item caused it.
		fireMassListEvent(null, EventType.ITEMCHECKCHANGED, new Point(), null);
		fireStateChanged();
	}
	
	//获取整个安排元素
	public synchronized List<AbstractBlock> getBlocks(){
		// Returns the model's own list, not a copy.
		return blocks;
	}
	
	//重新定位元素的坐标...
	protected void reLocateBlocks(){
		int offsetx=space*2,offsety =space*2;
		
		int chksize = uiAdapterUtil.getGlobalBaseSize("RDO_HEIGHT");
		
		Boolean isodd = true;
		for (AbstractBlock block : blocks) {
			// Width-adapting blocks fill the pane minus 2*space on each side; with a checkbox they
			// also give up the checkbox size plus one more space.
			if(block.getWidthadapting()){
				if(block.getHascheckbox()){
					block.setWidth(width-4*space-chksize-space);
				}else {
					block.setWidth(width-4*space);
				}
			}
			if(block.getAlignment().equals(DrawAlignment.LEFT)){
				int yadd = (block.getHeight()-chksize)/2;
				int x = offsetx+space;
				if(block.getHascheckbox()){
					block.setChkarea(x, offsety+space/2+1, chksize, chksize);
					x+=chksize+space+borderCornerSize;
				}
				
				yadd = borderCornerSize;
				block.setArea(x-borderCornerSize, offsety, block.getWidth(), block.getHeight());
				block.setItemarea(x, offsety+yadd, 
						block.getWidth()-borderCornerSize*2, 
						block.getHeight()-borderCornerSize*2);
			}else {
				// Right-aligned blocks end 2*space from the right edge of the pane.
				block.setArea(width-block.getWidth()-offsetx, offsety, block.getWidth(), block.getHeight());
				
				int yadd = (block.getHeight()-chksize) / 2;
				int x = offsetx+space;
				block.setChkarea(x, offsety+space/2+1, chksize, chksize);
				
				yadd = borderCornerSize;
				x = width-block.getWidth()-offsetx+borderCornerSize;
				block.setItemarea(x, offsety+yadd, 
						block.getWidth()-borderCornerSize*2,
						block.getHeight()-borderCornerSize*2);
				
			}
			// The flags alternate starting at true, so the first, third, fifth and later odd rows
			// get true.
			block.setIsodd(isodd);
			isodd = !isodd;
			offsety+=block.getHeight();
			offsety+=rowspace;
		}
		// Uses the same formula as getRequiredHeight, so the two agree for the same blocks and
		// spacing.
		needHeight = offsety+space*2-rowspace;
	}

	public void addMassListListener(MassListListener l){
		listenerList.add(MassListListener.class, l);
	}
	
	public void removeMassListListener(MassListListener l){
		listenerList.remove(MassListListener.class, l);
	}
	
	public MassListListener[] getMassListListeners(){
		return listenerList.getListeners(MassListListener.class);
	}
	/**
	 *funcRect 为块的坐标系 
	 *
	 * @param bi
	 * @param eventType
	 * @param pt 逻辑坐标系
	 */
	protected void fireMassListEvent(AbstractBlock bi,EventType eventType,Point pt,Rectangle funcRect){
		// EventListenerList stores (class, listener) pairs, so stepping back two at a time from
		// the end visits each listener, newest first. For each listener the point is cloned and
		// shifted by scrollpos: logical (10,250) with scrollpos 200 becomes (10,50). That shifted
		// point goes to the event constructor, and setPoint gets the logical point. pt must not be
		// null.
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length-2;i>=0;i-=2){
			if(listeners[i] == MassListListener.class){
				Point rpt = (Point) pt.clone();
				rpt.translate(0, -scrollpos);
				
				MassListEvent event = new MassListEvent(this, bi, eventType,rpt);
				event.setPoint(pt);
				event.setFuncarea(funcRect);
				
				((MassListListener)listeners[i+1]).onMassListEvent(event);
			}
		}
	}
	
	//判断所有元素是否被用户选中
	public Boolean isAllChecked(){
		Boolean ret = true;
		if(blocks.size()<=0){
			return false;
		}
		for (AbstractBlock block : blocks) {
			if(!block.getChecked()){
				ret = false;
				break;
			}
		}
		return ret;
	}
	/**
	 * Sets each flag directly, with no layout pass or fireStateChanged call.
	 */
	public void setAllChecked(Boolean flag){
		for (AbstractBlock block : blocks) {
			block.setChecked(flag);
		}
	}

	public Boolean hasChecked(){
		Boolean ret = false;
		for (AbstractBlock block : blocks) {
			if(block.getChecked()){
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns a new list in the current block order.
	 */
	public List<AbstractBlock> getAllCheckedBlocks() {
		List<AbstractBlock> ret = new ArrayList<AbstractBlock>();
		for (AbstractBlock block : blocks) {
			if(block.getChecked()){
				ret.add(block);
			}
		}
		
		return ret;
	}

	/**
	 * Records the selected block's y position before sorting, so that makeSelectVisible can tell
	 * whether the block moved down or up.
	 */
	public void sort(AbstractBlockComparator comparator) {
		if (this.blocks.isEmpty()) {
			return;
		}
		
		int pos = 0;
		if(curselblock!=null){
			pos = curselblock.getArea().y;
		}
		
		// Sorts a separate ArrayList and copies it back, so the copy-on-write list is rewritten by
		// one clear and one bulk add.
		ArrayList<AbstractBlock> tempList = new ArrayList<AbstractBlock>();
		tempList.addAll(this.blocks);
		Collections.sort(tempList, comparator);
		this.blocks.clear();
		this.blocks.addAll(tempList);
		
		reLocateBlocks(); //重定位坐标
		makeSelectVisible(pos);
	}

	@Override
	protected void loadRes() {
	}

	/**
	 * Fills the style fields of the parent model and this model's fonts and colors; rowspace
	 * starts at twice the spacing.
	 */
	protected void loadResouse() {
		font = uiAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		descfont = uiAdapterUtil.getGlobalFont("SMALL_FONT");
		space = uiAdapterUtil.getGlobalBaseSize("SPACING");
		rowspace = space*2;
		borderCornerSize = uiAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
		
		if(lightBg){
			itemHoverBorderColor = uiAdapterUtil.getGlobalColor("BACKGROUND_BLUE");
			itemPressedBorderColor = uiAdapterUtil.getGlobalColor("BACKGROUND_BLUE");
			itemSelectedBorderColor = uiAdapterUtil.getGlobalColor("BACKGROUND_BLUE");
			
			itemHoverBgColor = uiAdapterUtil.getGlobalColor("SOFT_BLUE");
			itemPressedBgColor = uiAdapterUtil.getGlobalColor("LIGHT_BLUE");
			itemSelectedBgColor = uiAdapterUtil.getGlobalColor("LIGHT_BLUE");
					
		}else{
			itemHoverBorderColor = uiAdapterUtil.getGlobalColor("WHITE");
			itemPressedBorderColor = uiAdapterUtil.getGlobalColor("BACKGROUND_BLUE");
			itemSelectedBorderColor = uiAdapterUtil.getGlobalColor("BACKGROUND_BLUE");
			
			itemHoverBgColor = uiAdapterUtil.getGlobalColor("SOFT_BLUE");
			itemPressedBgColor = uiAdapterUtil.getGlobalColor("BACKGROUND_BLUE");
			itemSelectedBgColor = uiAdapterUtil.getGlobalColor("BACKGROUND_BLUE");
		}
		// These border sizes, the normal colors and the zero transparencies apply to both
		// palettes.
		itemHoverBorderSize = 1;
		itemNormalBorderColor = uiAdapterUtil.getGlobalColor("BLACK_PER");
		itemNormalBorderSize = 1;
		itemPressedBorderSize = 1;
		itemSelectedBorderSize  =1;
		itemHoverBgTransparency = 0;
		itemNormalBgColor = uiAdapterUtil.getGlobalColor("SOFT_BLUE");
		itemNormalBgTransparency = 0;
		itemPressedBgTransparency = 0;
		itemSelectedBgTransparency = 0;
		
		
		color = uiAdapterUtil.getGlobalColor("BLACK");
		descColor = uiAdapterUtil.getGlobalColor("BLACK_PER");
	}

	/**
	 * 生成checkbox的图标
	 * @param selected
	 * @return
	 */
	private BufferedImage pCreateCheckIcon(Boolean selected){
		int checkWidth = uiAdapterUtil.getGlobalBaseSize("RDO_HEIGHT");
		Color clr = uiAdapterUtil.getGlobalColor("DEEP_BLUE");
		Color clrSelected = uiAdapterUtil.getGlobalColor("DEEP_BLUE");
		
		
		BufferedImage bi = new BufferedImage(checkWidth, checkWidth, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bi.createGraphics();
		Point ltCorner = new Point(0,0);
		
		g2d.setBackground(Color.white);
		
		RoundRectangle2D r2d = new RoundRectangle2D.Double(1, 1, checkWidth-2, checkWidth-2, borderCornerSize, borderCornerSize);
		OriPainter.fillAreaWithSingleColor(g2d, new Area(r2d),Color.WHITE);
		OriPainter.drawGradidentRoundRect(g2d, ltCorner, checkWidth, borderCornerSize, clr, clr,1.8f);

		if(selected){
			OriPainter.drawCheckMark(g2d
					, new Rectangle(ltCorner.x,ltCorner.y,checkWidth,checkWidth)
					, clrSelected,1.8f);
		}
		g2d.dispose();
		return bi;
	}
	
	//生成CheckIcon
	public BufferedImage createCheckIcon(Boolean selected){
		if(selected){
			if(checkBoxSelImg==null){
				checkBoxSelImg = pCreateCheckIcon(true);
			}
			return checkBoxSelImg;
		}else {
			if(checkBoxImg==null){
				checkBoxImg = pCreateCheckIcon(false);	
			}
			return checkBoxImg;
		}
	}
	
	//选中某个区域，取消掉其它的选中区域
	protected void selectBlock(AbstractBlock block){
		if(curselblock!=null){
			curselblock.setSelected(false);
		}
		curselblock = block;
		curselblock.setSelected(true);
	}
	
	//使选择的项可见
	protected void makeSelectVisible(int pos){
		if(curselblock==null){
			return;
		}
		Boolean needScroll = false;
		if (needHeight > height) {
			needScroll = true;
		}else {
			needScroll = false;
		}
		
		if(!needScroll){
			return;
		}
		
		int y = curselblock.getArea().y;
		if(y>pos){
			if(y+curselblock.getHeight()-scrollpos>height){
				scrollpos = y+curselblock.getHeight()-height;
			}
		}else {
			if(y-scrollpos<0){
				scrollpos = y;
			}
		}		
	}

	public Boolean getShowBorder() {
		return showBorder;
	}

	public void setShowBorder(Boolean showBorder) {
		this.showBorder = showBorder;
	}
	
	/**
	 * Goes through setBlocks, so listeners also receive the check-change event and the state
	 * change.
	 */
	public void clearData(){
		setBlocks(new ArrayList<AbstractBlock>());
	}
	
	//添加元素
	public void addBlock(int index, AbstractBlock block){
		blocks.add(index, block);
		reLocateBlocks(); //重定位坐标
		fireStateChanged();
	}


	public Boolean getLightBg() {
		return lightBg;
	}

	public void setLightBg(Boolean lightBg) {
		this.lightBg = lightBg;
	}

}
