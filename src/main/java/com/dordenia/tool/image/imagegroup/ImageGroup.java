/*
 * A Swing panel that shows image thumbnails from an ImageGroupModel in a wrapping grid, followed
 * by an add tile while more images fit, with an optional clear button at the top right. Most
 * public methods hand off to the model, and the model calls back through stateChanged, which
 * rebuilds the thumbnail panes on the event thread and then fires a height property event so
 * listeners can resize the panel. The add tile runs the single registered Action directly, or pops
 * up a menu when several are registered. ImageFlowLayout works out column and row counts during
 * layout and pushes the row count back into the model, which starts another rebuild.
 */
package com.dordenia.tool.image.imagegroup;

import com.dordenia.framework.gui.layout.DefaultLayoutManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OClearButton;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.tool.constants.ImageHelper;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 一个显示图片的控件。可以指定其最大显示图片的个数。
 */
public class ImageGroup extends JPanel implements ChangeListener, ActionListener {
	/**
	 * 界面适配类
	 */
	private UIAdapterUtil uIAdapter=UIAdapterUtil.getInstance();
	
	/**
	 * 主显示面版
	 */
	private JPanel mainPane;
	
	/**
	 * 清空按钮
	 */
	private OClearButton clearButton;
	
	/**
	 * 控制的模型
	 */
	private  ImageGroupModel model;
	
	/**
	 * 控制器
	 */
	private ImageGroupController controller;
	
	/**
	 * 定义的一组动作
	 */
	private List<Action> actions;
	
	/**
	 *增加按钮
	 */
	private ImageButton addBtn;
	
	/**
	 * 添加按钮的文字
	 */
	private String btnText;
	
	/**
	 * 弹出菜单宽度
	 */
	private int popMenuWidth = uIAdapter.getLocalBaseSize("IMAGEGROUP_POPMENU_WIDTH");
	
	/**
	 * 弹出的菜单
	 */
	private OPopupMenu menu;
	
	/**
	 * 边框宽度
	 */
	private int border;
	
	/**
	 * 圆角大小
	 */
	private int corner;
	
	/**
	 * 空隙
	 */
	private int space;
	
	/**
	 * 清空按钮尺寸
	 */
	private int clearButtonH;
	
	/**
	 * 是否显示清空按钮
	 */
	private boolean showClearButton;
	
	/**
	 * 生成显示图片控件对象
	 *
	 * @param displayMax 最大显示图片个数
	 */
	public ImageGroup(int displayMax){
		// Delegates with the clear button hidden, so clearButton stays null and MainLayout gives
		// mainPane the full width.
		this(displayMax,false);
	}
	
	public ImageGroup(int displayMax,boolean showClearButton){
		setOpaque(true);
		this.showClearButton=showClearButton;
		model = new ImageGroupModel(displayMax);
		// The panel listens before the controller is built, so every model change event reaches
		// stateChanged.
		model.addChangeListener(this);
		controller = new ImageGroupController(this, model);
		
		setBackground(Color.WHITE);
		border=uIAdapter.getGlobalBaseSize("COMP_BORDER_SIZE");
		corner=uIAdapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
		space=uIAdapter.getGlobalBaseSize("SPACING");
		
		setLayout(new MainLayout());
		//初始化一个mainpane
		mainPane = new JPanel();
		mainPane.setOpaque(false);
		// The horizontal gap of 5 is only a starting value; ImageFlowLayout replaces it with
		// calculateHGap on each layout.
		mainPane.setLayout(new ImageFlowLayout(FlowLayout.LEFT, 5, model.getVGap()));
		add(mainPane);
		
		//初始化一个clearButton
		if(showClearButton){
			clearButton=new OClearButton();
			// The clear button gets a square cell of its own size plus space on both sides, for
			// example size 16 and space 4 give 24, which MainLayout uses for its bounds.
			clearButtonH=clearButton.getClrButtonSize()+space*2;
			add(clearButton);
			clearButton.addActionListener(e->{
				// With no elements the remove event fires at once; otherwise it fires only when
				// the user confirms with OK.
				if(model.getAllElements().isEmpty()){
					model.fireRemovePropertyChangeEvent();
				}else{
					confirmRemove();
				}
			});
		}
		
		//初始化一个addBut
		addBtn = new ImageButton();
		// The add tile is the same square size as a thumbnail, because ImageFlowLayout measures
		// only the first component's preferred width.
		addBtn.setPreferredSize(new Dimension(model.getThumbnailSize(), model.getThumbnailSize()));
		addBtn.setBackground(Color.WHITE);
		addBtn.setBorder(BorderFactory.createLineBorder(new Color(0xe5e5e5)));
		addBtn.addActionListener(this);
		addBtn.setActionCommand("add");
		// Added here so an empty group shows the add tile before any model event; stateChanged
		// removes it and adds it again later.
		mainPane.add(addBtn);
		
		actions = new ArrayList<Action>();
	}
	
	/**
	 * 打开一个图片组。
	 */
	public void open(List<String> imageList){
		// Old elements are dropped without deleting their files, and no event fires here. The
		// view is rebuilt below so it never keeps old panes.
		model.getAllElements().clear();
		// 10：从数据库读取
		model.add(imageList, ImageHelper.ADD_DEFAULT);
		// model.add sets dirty, so the flag is cleared afterwards; images loaded by open do not
		// count as new.
		model.clearDirty();
		// Called directly because model.add returns without firing when the list is empty or no
		// file qualifies, and the view must still be rebuilt after the clear above.
		stateChanged(new ChangeEvent(model));
	}

	/**
	 * 确认是否要清空所有常用图片
	 */
	private void confirmRemove() {
		OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
		// Only the OK button path fires the remove event; any other close of the dialog leaves the
		// group as it is.
		OConfirmFrame confirmFrame=new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), 
				parentFrame.getFrameClass(),uIAdapter.getLocalString("Common_Confirm_Clear_UnstruData"),
				OConfirmFrame.ConfirmType.CONFIRM,new boolean[]{true,true,false}){
			@Override
			public void btnOkClick(){
				super.btnOkClick();
				ImageGroup.this.model.fireRemovePropertyChangeEvent();
			}
		};
		confirmFrame.setFrameIcon(parentFrame.getFrameIcon());
		// The confirm dialog follows the parent's display mode so it opens in the same kind of
		// container.
		if (parentFrame.isShowInWindow()) {// 给出Frame的模态对话框显示方式
			confirmFrame.setShowInWindow(true);
		}
		confirmFrame.open();
		confirmFrame.lockFrame(parentFrame);
	}
	
	/**
	 * 增加指定的图片到组合面版中。
	 *
	 * @param imageList 图片列表
	 * @param mode 模式：数据库读取，还是新增的文件
	 */
	public void add(List<String> imageList, int mode){
		// The model filters, renames or copies the files depending on mode, and its change event
		// rebuilds this view.
		model.add(imageList, mode);
	}

	/**
	 * 删除一个元素
	 *
	 * @param file
	 */
	public void delete(File file){
		// Entries are matched with File.equals; this call does not delete the file on disk.
		model.delete(file);
	}
	
	/**
	 * 是否有新添加图片文件。
	 *
	 * @return true表示有新添加的文件；false表示没有添加新文件
	 */
	public boolean isDirty(){
		return model.isDirty();
	}
	
	/**
	 * 取消脏标记。
	 */
	public void clearDirty(){
		model.clearDirty();
	}
	
	/**
	 * 定义一个弹出框要显示的内容动作。
	 *
	 * @param action
	 */
	public void addAction(Action action){
		actions.add(action);
	}
	
	/**
	 * 增加文件是否超过最大数量。
	 *
	 * @param size
	 * @return
	 */
	public boolean outOfMax(int size){
		// For example, with displayMax 9 and 7 elements, size 3 gives 10 and returns true, while
		// size 2 gives exactly 9 and returns false.
		int count = size + model.getAllElements().size();
		if(count > model.getDisplayMax()){
			return true;
		}
		return false;
	}
	
	/**
	 * 获取最大显示个数
	 *
	 * @return
	 */
	public int getDisplayMax(){
		return model.getDisplayMax();
	}
	
	/**
	 * 得到可添加的最大个数
	 *
	 * @return
	 */
	public int getAddibleNum(){
		// Clamped by the model to zero when the group is already full or over.
		return model.getAddibleNum();
	}
	
	/**
	 * 保存图片组改变。
	 *
	 * @return 文件列表
	 */
	public List<File> save(){
		// Returns every element, including any beyond displayMax; the paths are the renamed or
		// cached files, not the paths passed to add.
		List<ImageGroupElement> elements = model.getAllElements();
		List<File> file = new ArrayList<File>();
		for(ImageGroupElement element : elements){
			file.add(element.getFile());
		}
		
		model.clearDirty();
		
		return file;
	}
	
	/**
	 * 关闭一个image group
	 */
	public void close(){
		// The model deletes the element files and temp files from disk and sets its lists to null,
		// so this must be the last call on the group.
		model.close();
	}
	
	/**
	 * 清除该image group
	 */
	public void clear(){
		// Deletes the files on disk but fires no change event, so the shown panes stay until the
		// next stateChanged.
		model.clear();
	}

	/**
	 * 重新布局该组合面版。
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// Taken on the calling thread as a copy, so later model changes do not affect it.
		final List<ImageGroupElement> elements = new ArrayList<ImageGroupElement>(model.getSubElements(model.getDisplayMax()));
		// invokeLater queues the rebuild even when already on the event thread, so it runs after
		// the current event finishes.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				//need swing thread to handle
				mainPane.removeAll();
				for(ImageGroupElement element : elements){
					// Elements whose thumbnail creation failed get no pane, but they still count
					// toward the add-tile check below.
					if(element.getThumbnail() != null){
						ImageGroupElementPane img = new ImageGroupElementPane(element, model.getThumbnailSize());
						img.addChangeListener(controller);
						mainPane.add(img);
					}
				}
				//如果可添加图片，在结尾添加addBtn
				if(elements.size()<model.getDisplayMax()){
					mainPane.add(addBtn);
				}
				// Fired before revalidate, so it uses the last stored row; if the new layout
				// changes the row count, setRow triggers another rebuild that fires the updated
				// height.
				model.fireHeightPropertyChangeEvent();
				revalidate();
				repaint();
			}
		});
	}
	
	/**
	 * 重写的绘制方法
	 *
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int width=getWidth();
		int height=getHeight();
		// Width and height minus one keep the rounded border stroke inside the component bounds.
		RoundRectangle2D r2d= new RoundRectangle2D.Double(0, 0, width-1, height-1,corner,corner);
		Area bgArea=new Area(r2d);
		OriPainter.fillAreaWithSingleColor(g,bgArea, uIAdapter.getGlobalColor("WHITE"));
		OriPainter.drawAreaBorderWithSingleColor(g, bgArea, uIAdapter.getGlobalColor("DEEP_BLUE"),border);
		r2d=null;bgArea=null;
	}
	
	// ----------------------------- delegate methods of model --------------------------------//

	/**
	 * 添加属性变化监听器，用于监听image group 高度的变化，以便进行adjust。当image maxNum增加或减少时，高度会发生变化。
	 *
	 * @param l
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener l) {
		// Listeners are kept by the model, so they get its "addimage_height", "loading" and
		// "addimage_remove" events.
		model.addPropertyChangeListener(l);
	}

	/**
	 * 移除属性变化监听器。
	 * 
	 * @param l
	 */
	@Override
	public void removePropertyChangeListener(PropertyChangeListener l) {
		model.removePropertyChangeListener(l);
	}
	
	public void fireHeightPropertyChangeEvent(){
		model.fireHeightPropertyChangeEvent();
	}
	
	//------------------------ Accessor -------------------------//

	/**
	 * 获取button的文字
	 *
	 * @return
	 */
	public String getBtnText() {
		return btnText;
	}

	/**
	 * 设置button的文字
	 *
	 * @param btnText
	 */
	public void setBtnText(String btnText) {
		// Triggers no repaint; the add tile shows the new text on its next paint.
		this.btnText = btnText;
	}
	
	/**
	 * 设置loading状态
	 *
	 * @param loading
	 */
	public void setLoading(boolean loading){
		// Only broadcasts the "loading" property event; this panel draws nothing for it.
		model.setLoading(loading);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the add tile sets the "add" command; the clear button uses its own listener.
		String cmd = e.getActionCommand();
		if("add".equals(cmd)){
			if(actions != null && !actions.isEmpty()){
				if(actions.size() > 1){
					// A new menu is built on every click, with a fixed width and its preferred
					// height.
					menu  = new OPopupMenu();
					OMenuItem item;
					for(Action a : actions){
						item = new OMenuItem(a);
						menu.add(item);
					}
					menu.setPopupSize(popMenuWidth, menu.getPreferredSize().height);
					// Placed 5 pixels left of the tile and 5 pixels above its bottom edge, so the
					// menu slightly overlaps it.
					menu.show(addBtn, -5, addBtn.getSize().height - 5);
				}else{
					// With exactly one action no menu is shown, and the button's event is passed
					// straight to it.
					actions.get(0).actionPerformed(e);
				}
			}
		}
	}
	
	//---------------------------- Inner Class -----------------------//

	/**
	 * 主布局
	 */
	class MainLayout extends DefaultLayoutManager{
		@Override
		public void layoutContainer(Container parent) {
			int width = parent.getWidth();
			int height = parent.getHeight();
			if(showClearButton){
				// For example, width 300, clearButtonH 24 and space 4 put the button at x 272 and
				// y 4, and mainPane then spans x 0 to 272.
				clearButton.setBounds(width-clearButtonH-space,space,clearButtonH,clearButtonH);
				mainPane.setBounds(0, 0, clearButton.getBounds().x, height);
			}else{
				mainPane.setBounds(0, 0, width, height);
			}
		}
		
	}
	
	
	/**
	 * 继承FlowLayout重载layout方法
	 */
	class ImageFlowLayout extends FlowLayout{
		private int minGap = uIAdapter.getGlobalBaseSize("SPACING");
		/**
		 * Holds the column and row counts from the last gap calculation.
		 */
		private int col = 1;
		private int row = 0;
		public ImageFlowLayout(int align, int hGap, int vGap) {
			super(align, hGap, vGap);
		}
		@Override
		public void layoutContainer(Container target) {
			int hgap = calculateHGap(target);
			setHgap(hgap);
			super.layoutContainer(target);
		}

		@Override
		public Dimension minimumLayoutSize(Container target) {
			// A zero minimum lets the parent shrink the image area without limit.
			return new Dimension(0, 0);
		}
		
		/**
		 * 计算横向间距
		 *
		 * @param target
		 * @return 横间距
		 */
		private int calculateHGap(Container target){
			int ret = minGap;
			int targetW = target.getWidth();

			int count = target.getComponentCount();
			if(count > 0){
				// All components are taken to be as wide as the first, which holds because
				// thumbnails and the add tile share the thumbnail size.
				int compW = (int)target.getComponent(0).getPreferredSize().getWidth();
				// For example, targetW 400, minGap 10 and compW 80 give col = 390 / 90 = 4; count
				// 6 then gives row 2 and a gap of (400 - 320) / 5 = 16.
				col = ( targetW - minGap ) / ( minGap + compW );
				col = (col > 0) ? col : 1;
				row = count / col;
				if(count % col != 0){
					row = row + 1;
				}
				// setRow fires a change event that rebuilds the view; the guard keeps the rebuild
				// from repeating when the count is unchanged.
				if(row != model.getRow()){
					model.setRow(row);
				}
				// Splits the spare width into col + 1 equal gaps, to the left of, between and to
				// the right of the columns.
				ret = ( targetW - col * compW ) / ( col + 1 );
			}else{
				return ret;
			}

			return ret;
		}
	}
	
	/**
	 * 重写 button, 在背景处画 +
	 */
	class ImageButton extends JButton implements MouseListener{
		public ImageButton(){
			addMouseListener(this);
			setFont(uIAdapter.getGlobalFont("DESCRIPTION_FONT"));
			setForeground(uIAdapter.getGlobalColor("TEXT_DEEP_GRAY"));
		}
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D)g;
			Color clr=g2d.getColor();
			int w,h;
			// Draws from the preferred size, not the actual size, so the plus sign and text fit a
			// tile laid out at its preferred size.
			w = getPreferredSize().width;
			h = getPreferredSize().height;
			//如果按钮上有文字，则“＋”在文字上方，否则“＋”在按钮中央
			if(btnText != null && !btnText.trim().isEmpty()){
				g2d.setColor(getForeground());
				// With text, the plus sign sits in the top two-thirds and the text baseline is
				// just below it; for example, w = h = 90 gives subH 60, len 30, a vertical stroke
				// from y 15 to 45, and a baseline at 60 plus the font ascent.
				int subH = h*2/3;
				int x,y;
				int len = w<subH?w/2:subH/2;
				//画文字
				FontMetrics fm=g2d.getFontMetrics(getFont());
				int textWidth=fm.stringWidth(btnText);
				x=(w-textWidth)/2;
				y=subH+fm.getAscent();
				OriPainter.drawString(g2d, btnText, x, y);
				//画加号
				g2d.setColor(new Color(0x45B4DF));
				g2d.drawLine(w/2, (subH-len)/2, w/2, (subH-len)/2+len);
				g2d.drawLine((w-len)/2, subH/2, (w-len)/2+len, subH/2);
			}else{
				// Without text the plus sign is half the shorter side and centred; for example, 90
				// by 90 gives len 45 and strokes from 22 to 67.
				int len = w<h?w/2:h/2;
				g2d.setColor(new Color(0x45B4DF));
				g2d.drawLine(w/2, (h-len)/2, w/2, (h-len)/2+len);
				g2d.drawLine((w-len)/2, h/2, (w-len)/2+len, h/2);
			}
			// Restores the original colour so later painting with this Graphics is not affected.
			g2d.setColor(clr);
		}
		@Override
		public void mouseClicked(MouseEvent e) {
		}
		@Override
		public void mousePressed(MouseEvent e) {
		}
		@Override
		public void mouseReleased(MouseEvent e) {
		}
		@Override
		public void mouseEntered(MouseEvent e) {
			setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
		@Override
		public void mouseExited(MouseEvent e) {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

}
