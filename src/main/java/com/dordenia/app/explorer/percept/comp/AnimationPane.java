/*
 * Hosts the explorer's layered view: a ball, two tilted rings of elements, a background pane and
 * two toolbar buttons (sort and change-node), all placed by hand in screen-sized layers. The
 * constructor must call initBall first, because it computes ballLocation and ballCenter, which the
 * ring builders then read. navigate turns each path change into ring rebuilds plus a batch of
 * animation steps, queued by method name on the shared MethodSpacExecuter. Each batch ends with
 * animationOver, which waits for the animations to stop and then fires an "animationOver" event.
 * The pane listens for that event itself and resets uimodel's running flag. The sort menu re-sorts
 * whichever ring sortCircle points at and records that choice per ring node id in uimodel's circle
 * sort map, so the next rebuild restores it.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.animation.Animation;
import com.dordenia.app.explorer.percept.animation.AnimationEntity;
import com.dordenia.app.explorer.percept.animation.BallAnimation;
import com.dordenia.app.explorer.percept.apputil.ElementComparator;
import com.dordenia.app.explorer.percept.apputil.ElementComparator.SortName;
import com.dordenia.app.explorer.percept.apputil.ExplorerUtil;
import com.dordenia.app.explorer.percept.apputil.ISEditorPathReader;
import com.dordenia.app.explorer.percept.apputil.MethodSpacExecuter;
import com.dordenia.app.explorer.percept.apputil.ResourceLoader;
import com.dordenia.app.explorer.percept.controller.SynchBallManager;
import com.dordenia.app.explorer.percept.element.DordeniaPercNode;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.percept.view.NavigationPanel;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel;
import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel.ElementModel;
import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel.ElementState;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Is its own listener twice over: for the sort menu items, whose actionPerformed re-sorts a ring,
 * and for property changes, whose propertyChange clears the running flag once an animation batch
 * ends.
 */
public class AnimationPane extends NavigationPanel implements ActionListener,
		PropertyChangeListener {

	/** 工具类 */
	private UIAdapterUtil adapter;

	/** 本体路径解释类 */
	private ISEditorPathReader reader;

	/** 资源加载类 */
	private ResourceLoader loader;
	

	/** 排序按钮 */
	private OToolBarButton sortButton;
	
	/** 改变起始节点按钮**/
	private OToolBarButton changeNode;
	
	/** 起始节点弹出框 **/
	private SetNodeFrame changeNodeFrame;

	/** 弹出菜单 */
	private OPopupMenu popuMenu;

	/** 弹出菜单的一些操作 */
	private SortMenuItemController sortItemContr;

	/** 第一，第二层性质环元素比较器 */
	private ElementComparator comparator;

	/** 模型 */
	private ExplorerModel model;

	/** UI模型 */
	private ExplorerUIModel uimodel;

	/** 球对象 */
	private PerceptBall ball;
	
	/**桌面快捷图标球对象**/
	private PerceptBall staBall;

	/** 球状态同步类 */
	private SynchBallManager manager;

	/** 球左上角坐标 */
	private Point ballLocation;

	/** 球中心所在位置 */
	private Point ballCenter;

	/** 未执行过Setbound方法 */
	private Boolean unSetBounds;

	/** 现在排序的环 */
	private Circle sortCircle;

	/** 第一层性质环 */
	private FirstCircle firstCircle;
	private PerceptFrame mainFrame;

	/** 第二层性质环 */
	private SecondCircle secondCircle;

	/** 球、性质环切换动画 */
	private BallAnimation ballAnima;

	/** 背景动画界面，和球的移动位置动画 */
	private BackgroundPane backgroundPane;

	/** 动画执行类 */
	private MethodSpacExecuter executer;

	/** 监听器 */
	private EventListener listener;

	/** 动画组 */
	private List<Animation> animations;

	/** 属性监听器列表 */
	private List<PropertyChangeListener> propertyListener;

	/** logger */
	protected static Logger log = OriLog.getLogger(AnimationPane.class);

	public AnimationPane(ExplorerModel model) {

		setOpaque(false);
		// With no layout manager, nothing moves on its own: every child gets its size and location
		// from explicit calls here and in setBounds, and the layer it is added to decides the
		// paint order.
		setLayout(null);

		// Every navigate call queues its steps on this single executor instance, which is also
		// registered in the model's thread list.
		executer = MethodSpacExecuter.getExecuter();
		adapter = UIAdapterUtil.getInstance();
		unSetBounds = true;
		this.model = model;
		model.getThreads().add(executer);

		uimodel = model.getUimodel();
		reader = ISEditorPathReader.getInstance();
		loader = ResourceLoader.getInstance();
		// The controller and popuMenu must exist before initMenuItems runs further down, because
		// that method adds every item to both.
		sortItemContr = new SortMenuItemController();
		comparator = new ElementComparator();
		popuMenu = new OPopupMenu();

		animations = new ArrayList<Animation>();
		propertyListener = new ArrayList<PropertyChangeListener>();

		// Order matters: initBall sets ballCenter and ballLocation, which initFirstCircle and
		// initSecondCircle clone or use. It also sets staBall, which initBackgroundPane reads.
		initBall();
		initBackgroundPane();
		initFirstCircle();
		initSecondCircle();

		// 鼠标事件传递与光标设置
		secondCircle.addProMouseComponent(firstCircle);
		// Mouse registration runs down the layers: secondCircle (POPUP_LAYER) to firstCircle
		// (MODAL_LAYER) to the ball (PALETTE_LAYER), with secondCircle, the topmost ring,
		// supplying the cursor component.
		firstCircle.addProMouseComponent(ball);
		ball.setCursorCom(secondCircle);
		firstCircle.setCursorCom(secondCircle);

		initChangeNode();
		initSortButton();
		initMenuItems();

		// Self-registration ensures each fired animationOver event reaches propertyChange, which
		// resets uimodel's running state.
		addPropertyListener(this);

	}

	/**
	 * 创建球
	 */
	private void initBall() {

		// With no desktop ball, default categories are used. With one, its three categories are
		// copied, and a SynchBallManager links the two balls.
		staBall = PerceptBall.getDesktopBall();
		ball = new PerceptBall();
		if(staBall == null) {
			ball.setCategorys("SEMANTIC_CONCEPT", "INFORMATION_CATEGORY",
					"LIFE_CONTENT");
		}else {
			ball.setCategorys(staBall.getOutCategory(), staBall.getInCategory(), staBall.getCutCategory());
			manager=new SynchBallManager(ball,staBall);
		}


		Image shadowImg = ball.getModel().getLoImage("shadow.png");
		// Screen coordinates, changed to pane coordinates once in setBounds. x centres the ball:
		// (1920-400)/2 = 760. y centres it in the height left after five spacings, the taskbar,
		// the shortcut block and the ball minus a quarter of its shadow. Example:
		// (1080-50-40-100-(400-80/4))/2 = 255.
		ballLocation = new Point((adapter.getScreenWidth() - ball.getWidth()) / 2,
				(adapter.getScreenHeight() - adapter.getGlobalBaseSize("SPACING")
						* 5
						- adapter.getGlobalBaseSize("TASKBAR_HEIGHT")
						- adapter.getGlobalBlockParams("DESKTOP.SHORTCUT").height - (ball
						.getHeight() - shadowImg.getHeight(null) / 4)) / 2);
		// Integer arithmetic, so y is ballLocation.y plus (height/5)*2. For a 403 px ball that
		// adds 80*2 = 160, not 161.2. Both rings centre on this point or derive their centre from
		// it.
		ballCenter = new Point(ballLocation.x + ball.getWidth() / 2,
				ballLocation.y + ball.getHeight() / 5 * 2);

		ball.setStAnim(false);
		ball.setVisible(true);
		ball.setBallLoction(ballLocation);

		// The ball component spans the usable screen area, not just the sphere. The sphere's
		// position is passed separately through setBallLoction.
		ball.setSize(
				adapter.getScreenWidth(),
				adapter.getScreenHeight()
						- adapter.getGlobalBaseSize("SPACING") * 5
						- adapter.getGlobalBaseSize("TASKBAR_HEIGHT"));
		// PALETTE_LAYER puts the ball above the background (DEFAULT_LAYER) and below both rings
		// (MODAL_LAYER, POPUP_LAYER).
		add(ball, JLayeredPane.PALETTE_LAYER);
		model.getThreads().add(ball.getThread());
		
	}

	/**
	 * Built lazily by navigate the first time a level-2 or level-4 view needs it, and rebuilt
	 * after clearAnimation nulls it. It reads getWidth and getHeight, so the pane must already be
	 * sized. Its target image is chosen from the ball categories current at that moment.
	 */
	private void initBallAnimation() {
		ballAnima = new BallAnimation();
		ballAnima.setThreadName("BallScaleAnimation");
		ballAnima.setAnimationObject(ball);
		ballAnima.setRepaintView(this);

		AnimationEntity first = new AnimationEntity(ballLocation,
				ball.getModel().getWidth() * 1.0, ball.getModel().getHeight() * 1.0, 0, 0d);

		// Name is the OUT, CURRENT and IN action commands joined by "_" plus "_SMALL.png". With
		// initBall's defaults (OUT semantic, IN info, CURRENT life content) this gives
		// SEMANTIC_CONCEPT_LIFE_CONTENT_INFORMATION_CATEGORY_SMALL.png.
		StringBuilder imageName = new StringBuilder();
		PerceptBallModel ballmodel = ball.getModel();
		imageName.append(ballmodel.getFondCategory(
				ElementState.OUT).getActionCommand());
		imageName.append("_");
		imageName.append(ballmodel.getFondCategory(
				ElementState.CURRENT).getActionCommand());
		imageName.append("_");
		imageName.append(ballmodel.getFondCategory(
				ElementState.IN).getActionCommand());
		imageName.append("_SMALL.png");
		BufferedImage icon = ballmodel.getLoImage(imageName.toString());
		Double ballw = icon.getWidth() * 1.0;
		Double ballh = icon.getHeight() * 1.0;
		// Bottom-centre of the pane. With a 1920x1000 pane and a 200x120 image: ((1920-200)/2,
		// 1000-120) = (860, 880).
		Point trCenter = new Point((int)(getWidth() - ballw) / 2, (int)(getHeight() - ballh));

		AnimationEntity second = new AnimationEntity(trCenter, ballw, ballh, 0,
				0d);

		ballAnima.setFirst(first);
		ballAnima.setSecond(second);

	}

	/**
	 * Clicking opens the sort popup above this button. The same image is used for all three button
	 * states. Width is text width plus four spacings plus icon width. The button stays hidden
	 * until setSortButtonLocation or a set*ViewSortButton method shows it, and DRAG_LAYER keeps it
	 * above every ring.
	 */
	private void initSortButton() {
		sortButton = new OToolBarButton() {

			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				showPopupMenu(this);
			}

		};
		sortButton.setText(adapter.getLocalString("Pips_SortButton_Text"));
		Image[] images = new Image[] {
				adapter.getGlobalImage("/basic/widget/sort_black.png"),
				adapter.getGlobalImage("/basic/widget/sort_black.png"),
				adapter.getGlobalImage("/basic/widget/sort_black.png") };
		sortButton.setButtonIcons(images);
		sortButton.setTextColor(Color.BLACK);
		sortButton.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

		int height = adapter.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT");
		int width = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"),
				adapter.getLocalString("Pips_SortButton_Text"))
				+ adapter.getGlobalBaseSize("SPACING") * 4
				+ images[0].getWidth(null);
		sortButton.setPreferredSize(new Dimension(width, height));
		sortButton.setSize(width, height);
		sortButton.setVisible(false);
		add(sortButton, JLayeredPane.DRAG_LAYER);
	}
	
	/**
	 * Built like the sort button, but a click opens the change-node frame. The set*ViewSortButton
	 * methods decide whether it is visible and place it to the right of the sort button.
	 */
	private void initChangeNode() {
		changeNode = new OToolBarButton() {

			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				showChangeNodeFrame();
			}

		};
		changeNode.setText(adapter.getLocalString("Pips_SetNode_ButtonText"));
		String iconPath = "explorer/content/setnode/setnode.png";
		Image[] images = new Image[] {
				adapter.getLocalImage(iconPath),
				adapter.getLocalImage(iconPath),
				adapter.getLocalImage(iconPath) };
		changeNode.setButtonIcons(images);
		changeNode.setTextColor(Color.BLACK);
		changeNode.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

		int height = adapter.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT");
		int width = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"),
				adapter.getLocalString("Pips_SetNode_ButtonText"))
				+ adapter.getGlobalBaseSize("SPACING") * 4
				+ images[0].getWidth(null);
		changeNode.setPreferredSize(new Dimension(width, height));
		changeNode.setSize(width, height);
		changeNode.setVisible(false);
		add(changeNode, JLayeredPane.DRAG_LAYER);
	}
	
	/**
	 * Builds a new frame on every call and sizes it from the local dialog size entries. The old
	 * reference is simply replaced.
	 */
	private void initChangeNodeFrame() {
		String nodeid=model.getCurNode().getId();
		changeNodeFrame = new SetNodeFrame(adapter.getLocalString("Pips_SetNode_ButtonText"),"OriExplorerFrame",true,new boolean[]{true, true, false});
		changeNodeFrame.setSize(adapter.getLocalBaseSize("DIALOG_SETNODE_WIDTH"), adapter.getLocalBaseSize("DIALOG_SETNODE_HEIGHT"));
	}
	
	private void showChangeNodeFrame() {
		// While the frame is showing or iconified, it is brought forward again. Otherwise a new
		// one is built, opened and locked to the percept frame, so a closed frame is never
		// reopened.
		if(changeNodeFrame!=null&&(changeNodeFrame.isShowing()||changeNodeFrame.isIcon())) {
			changeNodeFrame.active();
		}else {
			initChangeNodeFrame();
			changeNodeFrame.open(0);
			changeNodeFrame.lockFrame(PerceptFrame.getPerceptFrame());
		}
	}

	/**
	 * 设置排序按钮显示位置
	 * 
	 * @param viewLevel
	 *            按钮应在哪级属性图上显示
	 */
	public void setSortButtonLocation(Integer viewLevel) {
		// Level 1 uses height/21*18+5 in integer arithmetic, so an 840 px pane gives 40*18+5 =
		// 725. Level 2 uses the vertical middle, and any other level hides the button. Unlike the
		// set*ViewSortButton methods, it never touches changeNode.
		int x = (getWidth() - sortButton.getWidth()) / 2;
		int y = 0;
		if (viewLevel == 1) {
			y = getHeight() / 21 * 18 + 5;
			sortButton.setLocation(x, y);
			sortButton.setVisible(true);
		} else if (viewLevel == 2) {
			y = getHeight() / 2;
			sortButton.setLocation(x, y);
			sortButton.setVisible(true);
		} else {
			sortButton.setVisible(false);
		}
	}

	/**
	 * 切换到第一层时设置排序按钮和起始节点按钮
	 */
	public void setFirstViewSortButton() {
		// changeNode appears only at level 1 on a path starting with [1] or [2]. The sort button
		// then shifts left by its own width, and changeNode sits 50 px past the sort button's
		// right edge. Example: width 1920, button 100, so sort moves from 910 to 810 and
		// changeNode goes to 960. navigate queues this method by its name string, so the name and
		// those strings must match.
		boolean hasChangeNode=false;
		int x = (getWidth() - sortButton.getWidth()) / 2;
		int y = getHeight() / 21 * 18 + 5;
		if(model.getCurPath().startsWith("[1]")&&PercNodeHelper
				.getPathLevel(model.getCurPath())==1
				||model.getCurPath().startsWith("[2]")&&PercNodeHelper
				.getPathLevel(model.getCurPath())==1) {
			x = (getWidth() - sortButton.getWidth()) / 2-sortButton.getWidth();
			hasChangeNode = true;
		}
		sortButton.setLocation(x, y);
		sortButton.setVisible(true);
		if(hasChangeNode) {
			changeNode.setLocation(x+sortButton.getWidth()+50, y);
			changeNode.setVisible(true);
		}else {
			changeNode.setVisible(false);
		}
	}

	/**
	 * 切换到第二层时设置排序按钮和起始节点按钮
	 */
	public void setSecondViewSorButton() {
		// Unlike the level-1 variant, this shows changeNode for [1] and [2] paths at any level. y
		// is height/20*9, so 840 gives 42*9 = 378. It is also queued by name from navigate.
		int x = (getWidth() - sortButton.getWidth()) / 2;
		boolean hasChangeNode=false;
		if(model.getCurPath().startsWith("[1]")||model.getCurPath().startsWith("[2]")) {
			x = (getWidth() - sortButton.getWidth()) / 2-sortButton.getWidth();
			hasChangeNode = true;
		}
		int y = getHeight() / 20 * 9;
		sortButton.setLocation(x, y);
		sortButton.setVisible(true);
		if(hasChangeNode) {
			changeNode.setLocation(x+sortButton.getWidth()+50, y);
			changeNode.setVisible(true);
		}else {
			changeNode.setVisible(false);
		}
	}

	/**
	 * Hides both buttons. navigate calls it before animations whose after-steps show the buttons
	 * again.
	 */
	public void hideSorButton() {
		sortButton.setVisible(false);
		changeNode.setVisible(false);
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Runs only once, on the first bounds whose width equals the screen width. It sizes the
		// rings and background to the pane and converts ballLocation in place from screen to pane
		// coordinates. Clearing the flag prevents a second conversion, which would shift the ball
		// again.
		if (unSetBounds && width == adapter.getScreenWidth()) {
			// 当套装时调用
			firstCircle.setSize(width, height);
			secondCircle.setSize(width, height);
			backgroundPane.setSize(width, height);
			SwingUtilities.convertPointFromScreen(ballLocation, this);
			ball.setBallLoction(ballLocation);
			unSetBounds = false;
		}
	}

	/**
	 * 初始化第一层性质环
	 */
	private void initFirstCircle() {
		// Starts centred on ballCenter. buildFirstLevelCircle later sets a copy of the same point.
		firstCircle = new FirstCircle();
		// 中心和球体圆心在同一水平线上
		firstCircle.setCenter(ballCenter);
		add(firstCircle, JLayeredPane.MODAL_LAYER);
	}

	/**
	 * 初始化第二层性质环
	 */
	private void initSecondCircle() {
		secondCircle = new SecondCircle();
		// Same centre rule as buileSecondLevelCircle, so the two must stay in step. The radius is
		// 0.4 of screen width (1920 gives 768), and y rises by a tenth of it. The int -= double
		// truncates, so 400 becomes 323.
		Point cp = (Point) ballCenter.clone();
		Double radius = UIAdapterUtil.getInstance().getScreenWidth() * 0.4;
		cp.y -= radius * 0.1;
		secondCircle.setCenter(cp);
		add(secondCircle, JLayeredPane.POPUP_LAYER);
	}

	/**
	 * 初始化主界面背景图
	 */
	private void initBackgroundPane() {
		// Uses the background for path "[3]" unless a desktop ball exists. In that case the path
		// comes from the desktop ball's current category.
		String path="[3]";
		if(staBall!=null) {
		path=ExplorerUtil.getCategary(staBall.getCutCategory());
		}

		uimodel.changeBackground(path);
		backgroundPane = new BackgroundPane(uimodel);
		backgroundPane.setVisible(true);
		add(backgroundPane, JLayeredPane.DEFAULT_LAYER);
	}

	/**
	 * 显示弹出菜单
	 * 
	 * @param owner
	 */
	protected void showPopupMenu(JComponent owner) {

		// Rebuilds the menu if it is missing. Otherwise it places the menu horizontally centred
		// over the owner and fully above it: a 160-wide menu over a 100-wide button gets x = -30
		// and y = -height. Nothing happens while it is already open.
		if (popuMenu == null) {
			popuMenu = new OPopupMenu();
			initMenuItems();
		}
		int x = -(popuMenu.getWidth() - owner.getWidth()) / 2;
		int y = -popuMenu.getHeight();
		if (!popuMenu.isVisible()) {
			popuMenu.show(owner, x, y);
		}
	}

	/**
	 * 初始化弹出菜单
	 */
	private void initMenuItems() {

		// Three items, one per SortName. Each has this pane as a listener, and sortItemContr.put
		// also adds the controller as a listener. One click therefore both re-sorts a ring and
		// moves the selected-item icon.
		OMenuItem item = new OMenuItem(
				adapter.getLocalString("Pips_SortMenu_Name"));
		item.setOpaque(false);
		item.setActionCommand(SortName.NAME.name());
		item.addActionListener(this);
		item.setEnabled(true);
		sortItemContr.put(item.getActionCommand(), item);
		popuMenu.add(item);

		item = new OMenuItem(adapter.getLocalString("Pips_SortMenu_num"));
		item.setOpaque(false);
		item.setActionCommand(SortName.ELEMENTCOUNT.name());
		item.addActionListener(this);
		item.setEnabled(true);
		sortItemContr.put(item.getActionCommand(), item);
		popuMenu.add(item);

		item = new OMenuItem(
				adapter.getLocalString("Pips_SortMenu_UpdateTime"));
		item.setOpaque(false);
		item.setActionCommand(SortName.UPDATEDTIME.name());
		item.addActionListener(this);
		item.setEnabled(true);
		sortItemContr.put(item.getActionCommand(), item);
		popuMenu.add(item);

		// The menu's size is computed, not laid out. Width is the last item's preferred width plus
		// the left inset on both sides. Height is three item heights plus the bottom inset twice,
		// so 140x30 items with 2 px insets give 144x94.
		int width = item.getPreferredSize().width
				+ popuMenu.getBorder().getBorderInsets(popuMenu).left * 2;
		int height = 3 * item.getPreferredSize().height
				+ popuMenu.getBorder().getBorderInsets(popuMenu).bottom * 2;
		popuMenu.setPreferredSize(new Dimension(width, height));
		popuMenu.setSize(width, height);
	}

	private void resetMenuIcon(String sortName) {
		// Clears the hover icon on every item except the one just chosen. The chosen item keeps
		// the hover icon that moveIcon assigns to it.
		Component[] comps = popuMenu.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof OMenuItem) {
				OMenuItem menu = (OMenuItem) comps[i];
				if (!menu.getActionCommand().equals(sortName))
					((OMenuItemModel) menu.getModel()).setHoverIcon(null);
			}
		}
	}

	/**
	 * The message must be a HashMap<String, String> holding "oldValue" and "newValue" paths, or
	 * the cast fails. Rings are rebuilt right away, then animation steps are queued as
	 * before-methods and after-methods and run with a duration. Direct and located jumps pick a
	 * branch by the new level alone. Ordinary moves use the pair (old level, new level). A level
	 * or pair that no branch matches queues nothing, so no animationOver event follows.
	 */
	@SuppressWarnings("unchecked")
	public void navigate(Object message) {

		// 记录旧的导航说明
		HashMap<String, String> map = (HashMap<String, String>) message;
		String oldValue = map.get("oldValue");
		String newValue = map.get("newValue");

		int oldLevel = PercNodeHelper.getPathLevel(oldValue);
		int newLevel = PercNodeHelper.getPathLevel(newValue);
		// 如果采用移动存 (a located node jumps as a direct move does)
		boolean direct = uimodel.isDirect();
		if (direct || uimodel.isLocate()) {
			// Only the direct flag is cleared here, so the next call is treated as an ordinary
			// move unless something sets it again. The locate flag is left as it is.
			uimodel.setDirect(false);
			if (newLevel == 1) {
				// A direct move (no locate) from a deeper level onto the desktop ball's own category is
				// undone. The path goes back to oldValue and the running flag is reset, with no
				// animation and no event.
				if(direct&&oldLevel!=1&&staBall!=null&&ball.getCutCategory().equals(staBall.getCutCategory())) {
					model.setPath(oldValue);
					ball.setCategorys(staBall.getOutCategory(), staBall.getInCategory(), staBall.getCutCategory());
					uimodel.resetRunning();
				}else {
					// Returning to level 1 resets the ball to the desktop ball's categories, when
					// a desktop ball exists.
					if(staBall!=null)
					ball.setCategorys(staBall.getOutCategory(), staBall.getInCategory(), staBall.getCutCategory());
					hideSorButton();
					firstCircle.setVisible(false);
					secondCircle.setVisible(false);
					// Makes the sort menu act on the first ring from now on.
					sortCircle = firstCircle;
					buildFirstLevelCircle(null);
					// Coming from level 1, the ball and background are already in their level-1
					// state, so only the ring animation runs. From deeper levels, the background
					// and ball-return steps are queued as well.
					if (oldLevel == 1) {
						executer.addBeforeMethod(firstCircle, "doFirstCircleIn");
						executer.addAfterMethod(this, "setFirstViewSortButton");
						executer.addAfterMethod(this, "animationOver");
						executer.execute(700L);
					} else {
						executer.addBeforeMethod(firstCircle, "doFirstCircleIn");
						executer.addBeforeMethod(backgroundPane,
								"imageAnimationBack");
						executer.addBeforeMethod(ballAnima, "back");
						executer.addAfterMethod(this, "setFirstViewSortButton");
						executer.addAfterMethod(this, "animationOver");
						executer.execute(700L);
					}
				}
			} else if (newLevel == 2) {
				hideSorButton();
				secondCircle.setVisible(false);
				// switchBall runs before the rings are built and before initBallAnimation. That
				// way a ball animation created here picks the small image for the new categories.
				switchBall(model.getPath());
				String simplePath = PercNodeHelper.getSimplePath(model
						.getPath());
				buildFirstLevelCircle(simplePath);
				buileSecondLevelCircle(null);
				sortCircle = secondCircle;
				if (ballAnima == null)
					initBallAnimation();
				// From levels 2 or 3 the background is already in its level-2 state, so only the
				// level-1 branch adds imageAnimationGo.
				if (oldLevel == 2 || oldLevel == 3) {
					executer.addBeforeMethod(ballAnima, "goAlong");
					executer.addBeforeMethod(firstCircle,
							"doFirstToSecondLevelFirscircleAnimation");
					executer.addAfterMethod(secondCircle, "doSecondCircleOut");
					executer.addAfterMethod(this, "setSecondViewSorButton");
					executer.addAfterMethod(this, "animationOver");
					executer.execute(700L);
				} else {
					executer.addBeforeMethod(ballAnima, "goAlong");
					executer.addBeforeMethod(backgroundPane, "imageAnimationGo");
					executer.addBeforeMethod(firstCircle,
							"doFirstToSecondLevelFirscircleAnimation");
					executer.addAfterMethod(secondCircle, "doSecondCircleOut");
					executer.addAfterMethod(this, "setSecondViewSorButton");
					executer.addAfterMethod(this, "animationOver");
					executer.execute(700L);
				}
			} else if (newLevel == 4) {
				hideSorButton();
				String parentPath = PercNodeHelper.getParentPath(model
						.getPath());
				parentPath = PercNodeHelper.getParentPath(parentPath);
				PercNodeHelper.getSimplePath(parentPath);

				switchBall(model.getPath());
				// Level-4 targets rebuild both rings from the new path cut to levels 2 and 3, and
				// select those elements. The longer duration covers the extra level-3 steps queued
				// after the ring animations.
				buildFirstLevelCircle(PercNodeHelper.getSimplePath(PercNodeHelper.cutPathByLevel(newValue, 2)));
				buileSecondLevelCircle(PercNodeHelper
						.getSimplePath(PercNodeHelper.cutPathByLevel(newValue,
								3)));
				if (ballAnima == null)
					initBallAnimation();

				executer.addBeforeMethod(firstCircle,
						"doFirstToSecondLevelFirscircleAnimation");
				executer.addBeforeMethod(secondCircle, "doSecondCircleOut");

				executer.addBeforeMethod(ballAnima, "goAlong");
				executer.addAfterMethod(backgroundPane, "imageAnimationGo");
				executer.addAfterMethod(firstCircle, "doFirstcircleIconGo");
				executer.addAfterMethod(secondCircle,
						"doSecondToThreadLevelSecondcircleAnimation");
				executer.addAfterMethod(this, "animationOver");
				executer.execute(1300L);

			}
		}

		// 如果不是直接跳转，根据前一个的导航进行动画
		else {
			// Same-level move on level 1: the first ring is rebuilt and hidden, then animated out
			// and back in.
			if (oldLevel == 1 && newLevel == 1) {
				buildFirstLevelCircle(null);
				sortCircle = firstCircle;
				firstCircle.requestFocus();
				firstCircle.setVisible(false);
				executer.addBeforeMethod(firstCircle, "doFirstCircleOut");
				executer.addBeforeMethod(firstCircle, "doFirstCircleOut");
				executer.addBeforeMethod(this, "setFirstViewSortButton");
				executer.addAfterMethod(firstCircle, "doFirstCircleIn");
				executer.addAfterMethod(this, "animationOver");
				executer.execute(800L);
			} else if (oldLevel == 1 && newLevel == 2) {
				hideSorButton();
				buileSecondLevelCircle(null);
				sortCircle = secondCircle;
				secondCircle.requestFocus();

				if (ballAnima == null)
					initBallAnimation();

				executer.addBeforeMethod(ballAnima, "goAlong");
				executer.addBeforeMethod(firstCircle,
						"doFirstToSecondLevelFirscircleAnimation");
				executer.addBeforeMethod(backgroundPane, "imageAnimationGo");
				executer.addBeforeMethod(secondCircle, "doSecondCircleOut");
				executer.addAfterMethod(this, "setSecondViewSorButton");
				executer.addAfterMethod(this, "animationOver");
				executer.execute(700L);
			} else if (oldLevel == 2 && newLevel == 2) {
				secondCircle.setVisible(false);
				secondCircle.repaint();
				buileSecondLevelCircle(null);
				executer.addBeforeMethod(firstCircle, "doFirstCircleSwitch");
				executer.addAfterMethod(secondCircle, "doSecondCircleOut");
				executer.addAfterMethod(this, "animationOver");
				executer.execute(400L);
			} else if (oldLevel == 2 && newLevel == 3) {
				hideSorButton();
				secondCircle.requestFocus();
				executer.addBeforeMethod(firstCircle, "doFirstcircleIconGo");
				executer.addBeforeMethod(secondCircle,
						"doSecondToThreadLevelSecondcircleAnimation");
				executer.addAfterMethod(this, "animationOver");
				executer.execute(800L);
			} else if (oldLevel == 3 && newLevel == 3
					|| oldLevel == 4 && newLevel == 3) {
				executer.addBeforeMethod(secondCircle, "doSecondCircleSwitch");
				executer.addAfterMethod(this, "animationOver");
				executer.execute(800L);
			} else if (oldLevel == 3 && newLevel == 2
					|| oldLevel == 4 && newLevel == 2) {
				sortCircle = secondCircle;
				secondCircle.requestFocus();
				// Restores the menu icon from the sort stored for the target node id. The
				// build*LevelCircle methods store UPDATEDTIME for each ring node they build. A
				// missing entry would make sortName.name() throw NullPointerException.
				SortName sortName = uimodel.getCircleSorMap().get(
						PercNodeHelper.getNodeidByPath(newValue));
				sortItemContr.moveIcon(sortName.name());
				executer.addBeforeMethod(firstCircle, "doFirstcircleIconBack");
				executer.addBeforeMethod(secondCircle,
						"doThreadToSecondLevelSecondcircleAnimation");
				executer.addAfterMethod(this, "setSecondViewSorButton");
				executer.addAfterMethod(this, "animationOver");
				executer.execute(800L);
			} else if (oldLevel == 2 && newLevel == 1) {
				hideSorButton();
				sortCircle = firstCircle;
				firstCircle.requestFocus();

				// The same lookup as the level-3/4 return. It needs the stored sort entry for the
				// level-1 node id.
				SortName sortName = uimodel.getCircleSorMap().get(
						PercNodeHelper.getNodeidByPath(newValue));
				sortItemContr.moveIcon(sortName.name());
				executer.addBeforeMethod(secondCircle, "hideSecondCircleAnimation");
				executer.addBeforeMethod(backgroundPane, "imageAnimationBack");
				executer.addBeforeMethod(ballAnima, "back");
				executer.addBeforeMethod(firstCircle,
						"doSecondToFirstLevelFirscircleAnimation");
				executer.addAfterMethod(this, "setFirstViewSortButton");
				executer.addAfterMethod(this, "animationOver");
				executer.execute(1000L);
			} else if (oldLevel == 3 && newLevel == 1
					|| oldLevel == 4 && newLevel == 1) {
				sortCircle = firstCircle;
				firstCircle.requestFocus();

				// Returning to level 1 from levels 3 or 4: the ball return and the final
				// first-ring animation run among the after-steps here, while the background return
				// runs before them.
				SortName sortName = uimodel.getCircleSorMap().get(PercNodeHelper.getNodeidByPath(newValue));
				sortItemContr.moveIcon(sortName.name());
				executer.addBeforeMethod(secondCircle, "hideSecondCircle");
				executer.addBeforeMethod(firstCircle, "doFirstcircleIconBack");
				executer.addAfterMethod(ballAnima, "back");
				executer.addBeforeMethod(backgroundPane, "imageAnimationBack");
				executer.addAfterMethod(firstCircle,
						"doSecondToFirstLevelFirscircleAnimation");
				executer.addAfterMethod(this, "setFirstViewSortButton");
				executer.addAfterMethod(this, "animationOver");
				executer.execute(600L);
			}
		}
	}

	/**
	 * Nulling ballAnima makes the next level-2 or level-4 navigation build a fresh one. Nulling
	 * the ball's thread means a later call skips the stop.
	 */
	public void clearAnimation() {
		if (ballAnima != null) {
			ballAnima.threadStop();
			ballAnima = null;
		}

		backgroundPane.clearAnimation();
    if(ball.getThread()!=null){
			ball.getThread().stop();
			ball.setThread(null);
		}
	}

	public void addNavegationListener(EventListener listener) {
		// The listener must implement ActionListener, MouseListener, MouseMotionListener and
		// MouseWheelListener, or one of the casts throws ClassCastException. The second ring gets
		// no action listener.
		this.listener = listener;
		ball.addActionListener((ActionListener) listener);

		firstCircle.addActionListener((ActionListener) listener);
		firstCircle.addMouseListener((MouseListener) listener);
		firstCircle.addMouseMotionListener((MouseMotionListener) listener);
		firstCircle.addMouseWheelListener((MouseWheelListener) listener);

		secondCircle.addMouseListener((MouseListener) listener);
		secondCircle.addMouseMotionListener((MouseMotionListener) listener);
		secondCircle.addMouseWheelListener((MouseWheelListener) listener);

	}

	public void addPropertyListener(PropertyChangeListener listener) {
		// Duplicates are allowed, so a listener added twice is notified twice.
		propertyListener.add(listener);
	}

	public void removePropertyListener(PropertyChangeListener listener) {
		// Removes a single occurrence only.
		propertyListener.remove(listener);
	}

	public void animationOver() {
		// Collects the rings' animations, the background animation and ballAnima, which may be
		// null. It then polls every 100 ms until none is running and the ball is not animating,
		// giving up after 30 polls (about 3 s). An interrupted sleep is logged and does not
		// advance the count. The list is cleared afterwards so the next batch starts empty.
		animations.addAll(firstCircle.getAnimains());
		animations.addAll(secondCircle.getAnimains());
		animations.add(backgroundPane.getImageAnimation());
		animations.add(ballAnima);
		boolean flag = true;
		int i = 0;
		if (ball.animationIng()) {}
		while (flag) {
			boolean anim = false;
			for (Animation animation : animations) {
				if (animation != null && animation.getRunning()) {
					anim = true;
					break;
				}
				if (ball.animationIng()) {
					anim = true;
					break;
				}
			}

			if (anim) {
				try {
					Thread.sleep(100);
					i++;
				} catch (InterruptedException ex) {
					log.error(OriLog.logStack(ex));
				}
			} else {
				flag = false;
			}

			if (i >= 30) {
				flag = false;
			}
		}
		animations.clear();
		fireAnimationOverListener();
	}

	private void fireAnimationOverListener() {
		// Old and new values are both 1, and the listeners are called directly rather than through
		// PropertyChangeSupport, so the equal values never suppress delivery.
		PropertyChangeEvent event = new PropertyChangeEvent(this,
				"animationOver", 1, 1);
		for (PropertyChangeListener listener : propertyListener) {
			listener.propertyChange(event);
		}
	}

	/**
	 * Makes the dimension of path the ball's CURRENT element and gives the former CURRENT element
	 * the state the chosen one had, so the three states stay a permutation. Example: with info
	 * CURRENT and semantic OUT, a semantic path gives semantic CURRENT and info OUT. If the chosen
	 * element is already CURRENT, nothing changes. A path matching no dimension gives null and
	 * selects the life-content element. Both balls then get the OUT, IN, CURRENT order used in
	 * initBall; staBall is skipped when there is none.
	 */
	public void switchBall(String path) {

		// 设置球的主介质中心
		String commond = getPerceptBallElement(path);

		ElementState state = null;

		PerceptBallModel ballmodel = ball.getModel();
		// Captured before any state changes, so that this element can receive the chosen element's
		// former state.
		ElementModel oldCurrent = ballmodel
				.getFondCategory(ElementState.CURRENT);

		if (ballmodel.getInformation().getActionCommand().equals(commond)) {
			state = ballmodel.getInformation().getState();
			ballmodel.getInformation().setState(ElementState.CURRENT);
		} else if (ballmodel.getSemantic().getActionCommand().equals(commond)) {
			state = ballmodel.getSemantic().getState();
			ballmodel.getSemantic().setState(ElementState.CURRENT);

		} else {
			state = ballmodel.getLifeContent().getState();
			ballmodel.getLifeContent().setState(ElementState.CURRENT);
		}

		oldCurrent.setState(state);
		ball.setCategorys(
				ballmodel.getFondCategory(ElementState.OUT).getActionCommand(),
				ballmodel.getFondCategory(ElementState.IN).getActionCommand(),
				ballmodel.getFondCategory(ElementState.CURRENT).getActionCommand());
		if (staBall != null)
		staBall.setCategorys(
				ballmodel.getFondCategory(ElementState.OUT).getActionCommand(),
				ballmodel.getFondCategory(ElementState.IN).getActionCommand(),
				ballmodel.getFondCategory(ElementState.CURRENT).getActionCommand());


	}

	public String getPerceptBallElement(String path) {
		// Checks life content, then semantic, then information category; the first match wins. The
		// returned strings are the same category commands initBall uses.
		if (PercNodeHelper.isLifeDimension(path)) {
			return "LIFE_CONTENT";
		} else if (PercNodeHelper.isSementicDimension(path)) {
			return "SEMANTIC_CONCEPT";
		} else if (PercNodeHelper.isInfoCatDimension(path)) {
			return "INFORMATION_CATEGORY";
		}

		return null;
	}

	/**
	 * 建立第二层属性环
	 */
	public void buileSecondLevelCircle(String eleName) {
		// Resets the ring and sets its geometry: tilt -7 degrees, radius 0.4 of screen width,
		// centre as in initSecondCircle. Elements are made from the children of the level-2 node
		// on the current path. An element is selected when eleName equals "[" + nodeId + "]".
		secondCircle.reInit();
		Double angle = -7 * Math.PI / 180.000;
		Double radius = UIAdapterUtil.getInstance().getScreenWidth() * 0.4;
		Point cp = (Point) ballCenter.clone();
		cp.y -= radius * 0.1;
		secondCircle.setTiltAngle(angle);
		secondCircle.setRadius(radius);
		secondCircle.setCenter(cp);

		Dimension size = null;
		Percnode node = model.getNodes().get(2);

		List<DordeniaPercNode> nodes = reader.getDordeniaPercNodes(node,
				model.getPath());
		List<PerceptElement> elements = new ArrayList<PerceptElement>();
		PerceptElement selected = null;
		for (int i = 0; i < nodes.size(); i++) {
			DordeniaPercNode child = nodes.get(i);
			PerceptElement element = new LeafElement();
			BufferedImage img = loader
					.loadResByPath("/explorer/content/galaxy/folder/folder.png");
			element.setNormal(img);

			// Every element is sized from the first folder image loaded.
			if (size == null)
				size = new Dimension(img.getWidth(), img.getHeight());
			element.setNormalSize(size);

			img = loader
					.loadResByPath("/explorer/content/galaxy/folder/folder_hover.png");
			element.setHover(img);

			img = loader
					.loadResByPath("/explorer/content/galaxy/folder/folder_press.png");
			element.setPress(img);

			element.setId(i);
			element.setNode(child);
			element.setFakeEle(false);

			if (eleName != null && eleName.equals("[" + child.getNodeId() + "]")) {
				element.setSelected(true);
				selected = element;
			}

			elements.add(element);
		}

		// The ring receives the real element count before placeholders are added.
		secondCircle.setNodes(elements.size());

		// 元素不足16个时补充占位元素
		if (nodes.size() < 16) {

			fakeElement(elements, "/explorer/content/galaxy/folder/folder.png");

			// With no nodes, padding always happens, and size is then taken from the placeholder
			// image. So size is never null when the size setters run below.
			if (size == null) {
				BufferedImage img = loader
						.loadResByPath("/explorer/content/galaxy/folder/folder.png");
				size = new Dimension(img.getWidth(), img.getHeight());
			}
		}

		// 设置属性环的初始化排序
		SortName sortName = uimodel.getCircleSorMap().get(node.getId());
		if (sortName == null) {
			sortName = SortName.UPDATEDTIME;
			uimodel.getCircleSorMap().put(node.getId(), sortName);
		}
		comparator.setSortName(sortName);
		sortItemContr.moveIcon(sortName.name());
		// A ring node with no stored sort gets UPDATEDTIME, and that default is stored. After
		// sorting, NAME places elements in ascending order and the other sorts in descending
		// order.
		Collections.sort(elements, comparator);

		List<PerceptElement> circlEles = null;
		if (sortName == SortName.NAME)
			circlEles = ExplorerUtil.putEleOnCircleASC(elements);
		else
			circlEles = ExplorerUtil.putEleOnCircleDESC(elements);

		secondCircle.setNormalEleHeight(size.height);
		secondCircle.setNormalEleWidth(size.width);
		secondCircle.setAllEles(circlEles);
		// Only when an element matched eleName is the shown window moved to include it.
		if (selected != null)
			secondCircle.reGetShowEles(selected);
		secondCircle.resetSize();
		secondCircle.initDragRect();
	}

	/**
	 * 补充占位元素，使元素总数达到16个，一半加在前面，其余加在后面
	 * 
	 * @param elements
	 * @param imagPath
	 */
	private void fakeElement(List<PerceptElement> elements, String imagPath) {
		// Adds 16 minus the current count, putting half (rounded down) at the front. For example,
		// 5 elements get 5 at the front and 6 at the back. Placeholders have no node, are disabled
		// and are flagged fake, which the refill methods check for. At 16 or more elements nothing
		// is added.
		BufferedImage fakeImage = loader.loadResByPath(imagPath);
		int size = elements.size();
		int fakeSize = 16 - size;
		int frontNumber = fakeSize / 2;
		int backNumber = fakeSize - frontNumber;
		for (int i = 1; i <= frontNumber; i++) {
			PerceptElement fakeEle = new PerceptElement();
			fakeEle.setHover(fakeImage);
			fakeEle.setNormal(fakeImage);
			fakeEle.setPress(fakeImage);
			fakeEle.setEnable(false);
			fakeEle.setFakeEle(true);
			elements.add(0, fakeEle);
		}

		for (int i = 1; i <= backNumber; i++) {
			PerceptElement fakeEle = new PerceptElement();
			fakeEle.setHover(fakeImage);
			fakeEle.setNormal(fakeImage);
			fakeEle.setPress(fakeImage);
			fakeEle.setEnable(false);
			fakeEle.setFakeEle(true);
			elements.add(elements.size(), fakeEle);
		}
	}

	/**
	 * 建立第一层性质环
	 */
	public void buildFirstLevelCircle(String eleName) {

		// Geometry for the first ring: tilt 14 degrees, radius 0.3 of screen width (1920 gives
		// 576), centre a copy of ballCenter. Each child of the level-1 node becomes a RootElement
		// with per-node normal, hover and click images.
		firstCircle.setIcon(false);
		firstCircle.reInit();

		Double angle = 14 * Math.PI / 180.000;
		Double radius = UIAdapterUtil.getInstance().getScreenWidth() * 0.3;
		Point cp = (Point) ballCenter.clone();

		firstCircle.setTiltAngle(angle);
		firstCircle.setRadius(radius);
		firstCircle.setCenter(cp);
		Percnode node = model.getNodes().get(1);

		List<DordeniaPercNode> nodes = reader.getDordeniaPercNodes(node,
				model.getPath());
		Dimension size = null;
		List<PerceptElement> elements = new ArrayList<PerceptElement>();
		PerceptElement selected = null;
		for (int i = 0; i < nodes.size(); i++) {

			DordeniaPercNode child = nodes.get(i);

			// 生成所属的元素
			PerceptElement element = new RootElement();
			BufferedImage img = loader.getImageByNode(child, null);
			// A node with no normal image is skipped, so the ids set from i can have gaps. Padding
			// is decided by the node count, while fakeElement tops up from the element count.
			if (img != null) {
				if (size == null)
					size = new Dimension(img.getWidth(), img.getHeight());
				element.setNormalSize(size);
				element.setNormal(img);

				img = loader.getImageByNode(child, "hover");
				element.setHover(img);

				img = loader.getImageByNode(child, "click");
				element.setPress(img);

				element.setId(i);
				element.setNode(child);
				element.setFakeEle(false);

				if (eleName != null
						&& eleName.equals("[" + child.getNodeId() + "]")) {
					element.setSelected(true);
					selected = element;
				}

				elements.add(element);
			}
		}
		firstCircle.setNodes(elements.size());

		// 元素不足16个时补充占位元素
		if (nodes.size() < 16) {
			fakeElement(elements, "/explorer/content/galaxy/folder/space.png");
		}
		// If no node had an image, the space placeholder image sets the element size.
		if (size == null) {
			BufferedImage img = loader
					.loadResByPath("/explorer/content/galaxy/folder/space.png");
			size = new Dimension(img.getWidth(), img.getHeight());
		}

		// 设置属性环的初始化排序
		SortName sortName = uimodel.getCircleSorMap().get(node.getId());
		if (sortName == null) {
			sortName = SortName.UPDATEDTIME;
			uimodel.getCircleSorMap().put(node.getId(), sortName);
		}
		comparator.setSortName(sortName);
		sortItemContr.moveIcon(sortName.name());
		Collections.sort(elements, comparator);

		List<PerceptElement> circlEles = null;
		if (sortName == SortName.NAME)
			circlEles = ExplorerUtil.putEleOnCircleASC(elements);
		else
			circlEles = ExplorerUtil.putEleOnCircleDESC(elements);

		firstCircle.setNormalEleHeight(size.height);
		firstCircle.setNormalEleWidth(size.width);
		firstCircle.setAllEles(circlEles);
		if (selected != null)
			firstCircle.reGetShowEles(selected);
		firstCircle.resetSize();
		firstCircle.initDragRect();
		// Loads the aura and element overlay images after every rebuild, because reInit above runs
		// first.
		firstCircle.setCircle(UIAdapterUtil.getInstance().getLocalImage(
				"/explorer/content/galaxy/ball/aura.png"));
		firstCircle.setEleNormal(UIAdapterUtil.getInstance().getLocalImage(
				"/explorer/content/galaxy/ball/aura_element.png"));
		firstCircle.setEleHover(UIAdapterUtil.getInstance().getLocalImage(
				"/explorer/content/galaxy/ball/element_hover.png"));
		firstCircle.setElePress(UIAdapterUtil.getInstance().getLocalImage(
				"/explorer/content/galaxy/ball/element_press.png"));

	}

	/**
	 * Rebinds existing elements to freshly read nodes matched by node id, keeping the element lists
	 * themselves. Nodes added since the build are not added, and elements with no match keep their
	 * old node. Skipped at level 1 and when there is no level-2 node.
	 */
	public void reFillSecondCircleElements() {

		// 当前路径的级别
		int curLevel = PercNodeHelper.getPathLevel(model.getPath());
		// Nodes are matched to elements by node id, unlike reFillFirstCircleElements, which
		// matches by path. The shown elements are refreshed and re-sorted first. The full list is
		// refreshed only when it holds more elements than are shown.
		if (curLevel == 1)
			return;

		// 第二层性质环或其节点不存在时不处理
		if (secondCircle == null || model.getNodes().get(2) == null)
			return;

		// 刷新显示元素与总元素内容，指针地址不进行改变
		List<DordeniaPercNode> nodes = reader.getDordeniaPercNodes(model.getNodes()
				.get(2), model.getPath());
		List<PerceptElement> allEles = secondCircle.getAllEles();
		List<PerceptElement> showEles = secondCircle.getShowEles();

		// 刷新属性
		for (PerceptElement ele : showEles) {

			// 如果是填充的，就不需要修改
			if (ele.isFakeEle())
				continue;

			for (DordeniaPercNode child : nodes) {
				if (child.getNodeId().equals(ele.getNode().getNodeId())) {
					ele.setNode(child);
					break;
				}
			}
		}
		secondCircle.resetSorEles();

		// 如果所有元素大于已显示的，就恢复所属节点
		if (allEles.size() > showEles.size()) {
			for (PerceptElement ele : allEles) {

				// 如果是填充的，就不需要修改
				if (ele.isFakeEle())
					continue;

				for (DordeniaPercNode child : nodes) {
					if (child.getNodeId().equals(ele.getNode().getNodeId())) {
						ele.setNode(child);
						break;
					}
				}
			}
		}

		secondCircle.repaint();

	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////////Getter And Setter///////////////////////
	// //////////////////////////////////////////////////////////////////////
	public Point getBallLocation() {
		// After the first full-width setBounds, this holds pane coordinates, not screen
		// coordinates.
		return ballLocation;
	}

	public void setBallLocation(Point ballLocation) {
		this.ballLocation = ballLocation;
	}

	/** The explorer frame the pane is shown in. */
	public void setMainFrame(PerceptFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	public FirstCircle getFirstCircle() {
		return firstCircle;
	}

	public void setFirstCircle(FirstCircle firstCircle) {
		this.firstCircle = firstCircle;
	}

	public SecondCircle getSecondCircle() {
		return secondCircle;
	}

	public void setSecondCircle(SecondCircle secondCircle) {
		this.secondCircle = secondCircle;
	}

	public Point getBallCenter() {
		return ballCenter;
	}

	public void setBallCenter(Point ballCenter) {
		this.ballCenter = ballCenter;
	}

	public ExplorerModel getModel() {
		return model;
	}

	public void setModel(ExplorerModel model) {
		this.model = model;
	}

	// /////////////////////////////////////////////////////////////////////
	// /////////////////////////Menu item common listener. //////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////
	public void actionPerformed(ActionEvent e) {
		// sortCircle is assigned in navigate. The sort button that opens this menu stays hidden
		// until navigate's queued button methods show it. The ring's full list, placeholders
		// included, is sorted in place and then placed, ascending for NAME and descending for the
		// others. The choice is stored under the ring's node id so the next rebuild keeps it. Only
		// the three commands set in initMenuItems reach here, which SortName.valueOf requires.
		String command = e.getActionCommand();
		resetMenuIcon(command);

		List<PerceptElement> elements = sortCircle.getAllEles();
		if (command.equals(SortName.NAME.name()))
			comparator.setSortName(SortName.NAME);
		else if (command.equals(SortName.ELEMENTCOUNT.name()))
			comparator.setSortName(SortName.ELEMENTCOUNT);
		else if (command.equals(SortName.UPDATEDTIME.name()))
			comparator.setSortName(SortName.UPDATEDTIME);
		Collections.sort(elements, comparator);

		List<PerceptElement> circlEles = null;
		if (command.equals(SortName.NAME.name()))
			circlEles = ExplorerUtil.putEleOnCircleASC(elements);
		else
			circlEles = ExplorerUtil.putEleOnCircleDESC(elements);

		sortCircle.setAllEles(circlEles);

		// 保存属性环的排序
		if (sortCircle instanceof FirstCircle)
			uimodel.getCircleSorMap().put(model.getNodes().get(1).getId(),
					SortName.valueOf(command));
		else if (sortCircle instanceof SecondCircle)
			uimodel.getCircleSorMap().put(model.getNodes().get(2).getId(),
					SortName.valueOf(command));

		sortCircle.reGetShowEles();
		sortCircle.repaint();
	}

	public PerceptBall getBall() {
		return ball;
	}

	public BackgroundPane getBackgroundPane() {
		return backgroundPane;
	}

	// /////////////////////////////////////////////////////////////////////
	// /////////////////////////System common listener. /////////////////////

	public void propertyChange(PropertyChangeEvent evt) {
		// Clearing the running state after each animation batch lets the next navigation begin.
		if (evt.getPropertyName().equals("animationOver")) {
			uimodel.resetRunning();
		}
	}

	/**
	 * Unlike reFillSecondCircleElements, there is no level check, and matching is by node path
	 * instead of node id. It likewise refreshes the shown elements, re-sorts them, and refreshes
	 * the full list only when it is larger.
	 */
	public void reFillFirstCircleElements() {

		if (firstCircle == null)
			return;

		// 刷新显示元素与总元素内容，指针地址不进行改变
		List<DordeniaPercNode> nodes = reader.getDordeniaPercNodes(model.getNodes()
				.get(1), model.getPath());
		List<PerceptElement> allEles = firstCircle.getAllEles();
		List<PerceptElement> showEles = firstCircle.getShowEles();

		// 刷新属性
		for (PerceptElement ele : showEles) {

			// 如果是填充的，就不需要修改
			if (ele.isFakeEle())
				continue;

			for (DordeniaPercNode child : nodes) {
				if (child.getPath().equals(ele.getNode().getPath())) {
					ele.setNode(child);
					break;
				}
			}
		}
		firstCircle.resetSorEles();

		// 如果所有元素大于已显示的，就恢复所属节点
		if (allEles.size() > showEles.size()) {
			for (PerceptElement ele : allEles) {

				// 如果是填充的，就不需要修改
				if (ele.isFakeEle())
					continue;

				for (DordeniaPercNode child : nodes) {
					if (child.getPath().equals(ele.getNode().getPath())) {
						ele.setNode(child);
						break;
					}
				}
			}
		}

		firstCircle.repaint();

	}

	// //////////////////////////////////////////////////////////
	// ///////////////////////////Inner Class///////////////////
	// //////////////////////////////////////////////////////////

	public class SortMenuItemController extends HashMap<String, OMenuItem>
			implements ActionListener {
		/**
		 * Maps each sort command to its menu item. put also sets the blank icon and adds this
		 * controller as the item's listener, so clicking an item moves the selected-item icon.
		 */
		private Icon space;
		private Icon sortIcon;
		private Icon sortHoverIcon;
		/**
		 * The same singleton as the outer pane's adapter.
		 */
		private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

		public SortMenuItemController() {
			space = new ImageIcon(adapter
					.getGlobalImage("basic/widget/sort_space.png"));
			sortIcon = new ImageIcon(adapter
					.getGlobalImage("basic/widget/sort_blue.png"));
			sortHoverIcon = new ImageIcon(adapter
					.getGlobalImage("basic/widget/sort_white.png"));
		}

		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			moveIcon(command);
		}

		/**
		 * Gives the matching item the selected icon and white hover icon, and gives every other
		 * item the blank icon with no hover icon. A command matching no key leaves every item
		 * blank.
		 */
		public void moveIcon(String command) {
			Iterator<String> iter = keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				OMenuItem item = this.get(key);
				if (key.equals(command)) {
					item.setIcon(sortIcon);
					((OMenuItemModel) item.getModel())
							.setHoverIcon(sortHoverIcon);
				} else {
					item.setIcon(space);
					((OMenuItemModel) item.getModel()).setHoverIcon(null);
				}
			}
		}

		/**
		 * A duplicate key replaces the map entry. The replaced item keeps the controller as a
		 * listener.
		 */
		public OMenuItem put(String key, OMenuItem value) {
			value.addActionListener(this);
			value.setIcon(space);
			return super.put(key, value);
		}
	};
}
