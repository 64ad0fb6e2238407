package com.dordenia.app.explorer.widget.ball.model;

import com.dordenia.app.explorer.widget.ball.element.AbstractBallElement;
import com.dordenia.app.explorer.widget.ball.element.SubjectBallElement;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>用于感知球数据的实体
 */
public class PerceptBallModel {

	/**
	 * OUT, IN and CURRENT tell the three element models apart by position. getFondCategory looks a
	 * model up by one of these.
	 */
	public enum ElementState {
		OUT, IN, CURRENT;
	}

	// 图片所在的包路径
	private String imagePackagePath = "explorer/content/ball/";

	private int width;

	private int height;

	// 球
	private Image ballNormal;

	private Image ballHover;

	/**
	 * <{@link AbstractBallElement}>
	 */
	private List<AbstractBallElement> elements;

	/**
	 * 图标
	 */
	private Image ballIcon;

	private Image shadowImg;

	private ElementModel lifeContent;

	private ElementModel information;

	private ElementModel semantic;

	private Area outBallShape;

	private Area inBallShape;

	// ================================= 球建立时候的相关属性参数

	/**
	 * 传入的角度值
	 */
	private Double inAng = -2.007128639793479;
	/**
	 * 传出的角度值
	 */
	private Double outAng = -0.7853981633974483;

	/**
	 * 传入的开始运动的点，比例点
	 */
	private Double inSta = -0.875;
	/**
	 * 传出的开始运动的点，比例点
	 */
	private Double outSta = -0.815;

	/**
	 * 持续时间；
	 */
	private float duration = 1600;

	/**
	 * 帧；
	 */
	private Long frashz = 15l;

	private Boolean icon = false;

	/**
	 * 模糊；
	 */
	private Double trans = -1d;

	private Area ballShape;

	private List<ActionListener> listeners;

	/**
	 * <p>当前正在动画的对象；</p>
	 */
	private AbstractBallElement aniElement;

	/**
	 * 标题；
	 */
	private String title;

	/**
	 * 显示不显示标题；
	 */
	private Boolean showtitle = false;

	/**
	 * 字体设置；
	 */
	private Font font;

	/**
	 * 球的位置，起始默认坐标为(0,0)
	 */
	private Point ballLocation = new Point(0, 0);

	/**
	 * <p>动作处理指令，用于说明当前的动作；</p>
	 */
	private String actionCommand;

	/**
	 * 图片生成：
	 */
	private UIAdapterUtil uIAdapterUtil;

	/**
	 * 锁
	 */
	public static boolean lock = false;

	// 初始化环境
	public PerceptBallModel() {
		// A null path keeps the default image package path.
		this(null);
	}

	/**
	 * The path is fixed before any image loads. Later calls to setImagePackagePath only affect
	 * later getLoImage calls, not the images already loaded.
	 */
	public PerceptBallModel(String packagePath) {
		if (packagePath != null) {
			imagePackagePath = packagePath;
		}
		// A copy-on-write list lets callers iterate the listeners while others are added or
		// removed without a ConcurrentModificationException. The elements list is a plain
		// ArrayList and is returned as is.
		listeners = new CopyOnWriteArrayList<>();
		elements = new ArrayList<AbstractBallElement>();
		// Order matters here. initImages sets width and height, initEleModel then adds the shadow
		// to height, and loadRes creates the uIAdapterUtil that getBackColor and getForeColor use.
		initImages();
		initEleModel();
		loadRes();
	}

	/**
	 * 初始化面板使用的引用图像：
	 */
	private void initImages() {

		// The outer life-content image fixes the model's width and the base height. The other
		// images are only used for their shapes.
		Image img = this.getLoImage("life_content_out.png");
		width = img.getWidth(null);
		height = img.getHeight(null);
		outBallShape = getImageShape(img);

		img = this.getLoImage("life_content_in.png");
		inBallShape = getImageShape(img);

		img = this.getLoImage("ball.png");
		ballShape = getImageShape(img);
	}

	/**
	 * 初始化元素的模型；
	 */
	private void initEleModel() {
		lifeContent = new ElementModel();
		lifeContent.setActionCommand("LIFE_CONTENT");
		lifeContent.setNorImgIn(getLoImage("life_content_in.png"));
		lifeContent.setNorImgOut(getLoImage("life_content_out.png"));
		lifeContent.setHoverImageIn(getLoImage("life_content_in_hover.png"));
		lifeContent.setHoverImageOut(getLoImage("life_content_out_hover.png"));
		lifeContent.setSubject(getLoImage("life_content.png"));
		// Each of the three models starts in a different state (IN, OUT, CURRENT), so every
		// getFondCategory lookup finds one of them.
		lifeContent.setState(ElementState.IN);

		information = new ElementModel();
		information.setActionCommand("INFORMATION_CATEGORY");
		information.setNorImgIn(getLoImage("information_category_in.png"));
		information.setNorImgOut(getLoImage("information_category_out.png"));
		information.setHoverImageIn(getLoImage("information_category_in_hover.png"));
		information.setHoverImageOut(getLoImage("information_category_out_hover.png"));
		information.setSubject(getLoImage("information_category.png"));
		information.setState(ElementState.OUT);

		semantic = new ElementModel();
		semantic.setActionCommand("SEMANTIC_CONCEPT");
		semantic.setNorImgIn(getLoImage("semantic_concept_in.png"));
		semantic.setNorImgOut(getLoImage("semantic_concept_out.png"));
		semantic.setHoverImageIn(getLoImage("semantic_concept_in_hover.png"));
		semantic.setHoverImageOut(getLoImage("semantic_concept_out_hover.png"));
		semantic.setSubject(getLoImage("semantic_concept.png"));
		semantic.setState(ElementState.CURRENT);

		ballNormal = getLoImage("ball.png");
		ballHover = getLoImage("ball_hover.png");

		shadowImg = getLoImage("shadow.png");

		// Height grows by a quarter of the shadow image, so a 40 px shadow adds 10. This must run
		// after initImages, which first sets height from life_content_out.png.
		this.height += shadowImg.getHeight(null) / 4;
	}

	private void loadRes() {
		// 图片工具；
		uIAdapterUtil = UIAdapterUtil.getInstance();
		// 字体设置；
		font = uIAdapterUtil.getGlobalFont("BODY_FONT");

	}

	public BufferedImage getLoImage(String uil) {
		// The result is cast to BufferedImage, so an image of any other type throws
		// ClassCastException.
		return (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(imagePackagePath + uil);
	}

	/**
	 * 获取外部球的区域，用来处理事件的分发；
	 *
	 * @return
	 */
	public Area getOutBallShape() {
		return outBallShape;
	}

	/**
	 * 获取内部球的区域，用来处理事件的分发；
	 *
	 * @return
	 */
	public Area getInBallShape() {
		return inBallShape;
	}

	/**
	 * 获取球的字体；
	 *
	 * @return
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * 获取正在进行动画的单元；
	 *
	 * @return
	 */
	public AbstractBallElement getAniElement() {
		return aniElement;
	}

	/**
	 * 设置正在进行动画的单元；
	 */
	public void setAniElement(AbstractBallElement aniElement) {
		this.aniElement = aniElement;
	}

	/**
	 * @return the elements
	 */
	public List<AbstractBallElement> getElements() {
		return elements;
	}

	/**
	 * @param element the element to add
	 */
	public void addElement(AbstractBallElement element) {
		elements.add(element);
	}

	/**
	 * @return 是否显示图标
	 */
	public Boolean getIcon() {
		return icon;
	}

	/**
	 * @param icon the icon to set
	 */
	public void setIcon(Boolean icon) {
		this.icon = icon;
	}

	/**
	 * @return the ballHover
	 */
	public Image getBallHover() {
		return ballHover;
	}

	/**
	 * @return the ballNormal
	 */
	public Image getBallNormal() {
		return ballNormal;
	}

	/**
	 * 获取球形状；
	 *
	 * @return
	 */
	public Area getBallShape() {
		return ballShape;
	}

	/**
	 * @return the subject element
	 */
	public SubjectBallElement getSubjectElement() {
		// This relies on the third added element being a SubjectBallElement. With fewer than three
		// elements get throws, and a different type at index 2 fails the cast.
		return ((SubjectBallElement) elements.get(2));
	}

	/**
	 * @return the duration
	 */
	public float getDuration() {
		return duration;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(float duration) {
		this.duration = duration;
	}

	/**
	 * @return the frashz
	 */
	public Long getFrashz() {
		return frashz;
	}

	/**
	 * @param frashz the frashz to set
	 */
	public void setFrashz(Long frashz) {
		this.frashz = frashz;
	}

	/**
	 * @return the inAng
	 */
	public Double getInAng() {
		return inAng;
	}

	/**
	 * @param inAng the inAng to set
	 */
	public void setInAng(Double inAng) {
		this.inAng = inAng;
	}

	/**
	 * @return the inSta
	 */
	public Double getInSta() {
		return inSta;
	}

	/**
	 * 获取求返回的InSta.
	 *
	 * @return
	 */
	public Double getBackInSta() {
		// This mirrors inSta against the nearer end of the ±1 range. The default -0.875 gives
		// -0.125, and 0.3 gives 0.7. Zero takes the negative branch and gives -1.0.
		if (Double.compare(inSta, 0) > 0) {
			return 1.0 - inSta;
		} else {
			return -1.0 - inSta;
		}
	}

	/**
	 * @param inSta the inSta to set
	 */
	public void setInSta(Double inSta) {
		this.inSta = inSta;
	}

	/**
	 * @return the outAng
	 */
	public Double getOutAng() {
		return outAng;
	}

	/**
	 * @param outAng the outAng to set
	 */
	public void setOutAng(Double outAng) {
		this.outAng = outAng;
	}

	/**
	 * @return the outSta
	 */
	public Double getOutSta() {
		return outSta;
	}

	/**
	 * 获取求返回的OutSta.
	 *
	 * @return
	 */
	public Double getBackOutSta() {
		// Same mirror as getBackInSta. The default -0.815 gives -0.185.
		if (Double.compare(outSta, 0) > 0) {
			return 1.0 - outSta;
		} else {
			return -1.0 - outSta;
		}
	}

	/**
	 * @param outSta the outSta to set
	 */
	public void setOutSta(Double outSta) {
		this.outSta = outSta;
	}

	/**
	 * @return the actionCommand
	 */
	public String getActionCommand() {
		return actionCommand;
	}

	/**
	 * @param actionCommand the actionCommand to set
	 */
	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 显示或者不显示标题；
	 */
	public void showTitle(Boolean showtitle) {
		this.showtitle = showtitle;
	}

	/**
	 * 是否要显示title
	 */
	public Boolean showTitle() {
		return showtitle;
	}

	/**
	 * @param img 获取形状
	 * @return
	 */
	public Area getImageShape(Image img) {

		ArrayList<Integer> x = new ArrayList<Integer>();
		ArrayList<Integer> y = new ArrayList<Integer>();
		int width = img.getWidth(null);
		int height = img.getHeight(null);
		// Width and height of -1 grab the whole image. forceRGB makes every pixel a default ARGB
		// int, so the alpha sits in the top byte that getAlpha reads.
		PixelGrabber pgr = new PixelGrabber(img, 0, 0, -1, -1, true);
		try {
			pgr.grabPixels();
		} catch (InterruptedException ex) {
			// On interruption the error is only logged, and the loop below still reads whatever
			// getPixels returns.
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
		int[] pixels = (int[]) pgr.getPixels();

		int alpha = 0;

		for (int i = 0; i < pixels.length; i++) {
			alpha = this.getAlpha(pixels[i]);
			if (alpha != 0) {
				x.add(i % width);
				y.add(i / width);
			}
		}

		// 用于记录每个像素点判断的类型，0表示背景透明，1表示正常；
		int[][] matrix = new int[height][width];

		for (int i = 0, j = 0; i < height; i++) {
			for (j = 0; j < width; j++) {
				matrix[i][j] = 0;
			}
		}
		for (int c = 0; c < x.size(); c++) {
			matrix[y.get(c)][x.get(c)] = 1;
		}

		// The shape is the union of one-pixel-high rectangles, one for each run of opaque pixels
		// in a row. Callers use it to dispatch mouse events.
		Area rec = new Area();

		// temp用于记录每一行出现的第一个1的位置
		int temp = -1;
		Rectangle rectemp = new Rectangle();

		for (int i = 0, j = 0; i < height; i++) {
			for (j = 0; j < width; j++) {
				if (matrix[i][j] == 1) {

					// A temp of -1 means no run is open. Any other temp is the column where the
					// current run began.
					if (temp == -1) {
						temp = j;
					} else if (j == width) {

						if (temp == -1) {
							rectemp.setBounds(j, j, 1, 1);
							rec.add(new Area(rectemp));
						} else {
							rectemp.setBounds(temp, i, j - temp, 1);
							rec.add(new Area(rectemp));
							temp = -1;
						}
					}

				} else {
					// A transparent pixel closes the open run. With temp 3 and j 7 the rectangle
					// is x 3, width 4, height 1.
					if (temp != -1) {
						rectemp.setBounds(temp, i, j - temp, 1);
						rec.add(new Area(rectemp));
						temp = -1;
					}

				}
			}
			// Reset at the end of every row, so a run never carries over into the next row.
			temp = -1;
		}

		return rec;
	}

	/**
	 * 获取png像素的透明度值
	 *
	 * @param pixel
	 * @return
	 */
	private int getAlpha(int pixel) {
		// Shift the alpha byte down and mask off sign bits from the arithmetic shift. For example
		// 0x80FF0000 gives 0x80, which is 128.
		return (pixel >> 24) & 0xFF;
	}

	public ElementModel getInformation() {
		return information;
	}

	public ElementModel getLifeContent() {
		return lifeContent;
	}

	public ElementModel getCurCategory() {
		return this.getFondCategory(ElementState.CURRENT);
	}

	public ElementModel getOutCategory() {
		return this.getFondCategory(ElementState.OUT);
	}

	public ElementModel getInCategory() {
		return this.getFondCategory(ElementState.IN);
	}

	/**
	 * lifeContent is checked first, then information. Any other state falls back to semantic, even
	 * when semantic's own state does not match. If two models share a state, the earlier one wins.
	 * A null state throws.
	 */
	public ElementModel getFondCategory(ElementState state) {
		if (state.equals(lifeContent.getState())) {
			return lifeContent;
		} else if (state.equals(information.getState())) {
			return information;
		} else {
			return semantic;
		}
	}

	/**
	 * @return the shadowImg
	 */
	public Image getShadowImg() {
		return shadowImg;
	}

	/**
	 * @return the semantic
	 */
	public ElementModel getSemantic() {
		return semantic;
	}

	/**
	 * @return the listeners
	 */
	public List<ActionListener> getListeners() {
		return listeners;
	}

	/**
	 * @return 透明strans
	 */
	public Double getTrans() {
		return trans;
	}

	public void setTrans(Double trans) {
		this.trans = trans;
	}

	/**
	 * @return the ballIcon
	 */
	public Image getBallIcon() {
		return ballIcon;
	}

	/**
	 * @param ballIcon the ballIcon to set
	 */
	public void setBallIcon(Image ballIcon) {
		this.ballIcon = ballIcon;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public Color getBackColor() {
		return uIAdapterUtil.getGlobalColor("DEEP_BLUE");
	}

	public Color getForeColor() {
		return uIAdapterUtil.getGlobalColor("WHITE");
	}

	public void setImagePackagePath(String imagePackagePath) {
		this.imagePackagePath = imagePackagePath;
	}

	/**
	 * @return the ballLocation
	 */
	public Point getBallLocation() {
		return ballLocation;
	}

	/**
	 * @param ballLocation the ballLocation to set
	 */
	public void setBallLocation(Point ballLocation) {
		this.ballLocation = ballLocation;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public class ElementModel {

		private Image norImgIn;

		private Image norImgOut;

		private Image hoverImageIn;

		private Image hoverImageOut;

		private Image subject;

		private String actionCommand;

		private String tip;

		private ElementState state;

		/**
		 * @return the actionCommand
		 */
		public String getActionCommand() {
			return actionCommand;
		}

		/**
		 * @param actionCommand the actionCommand to set
		 */
		public void setActionCommand(String actionCommand) {
			this.actionCommand = actionCommand;
		}

		/**
		 * @return the hoverImageIn
		 */
		public Image getHoverImageIn() {
			return hoverImageIn;
		}

		/**
		 * @param hoverImageIn the hoverImageIn to set
		 */
		public void setHoverImageIn(Image hoverImageIn) {
			this.hoverImageIn = hoverImageIn;
		}

		/**
		 * @return the hoverImageOut
		 */
		public Image getHoverImageOut() {
			return hoverImageOut;
		}

		/**
		 * @param hoverImageOut the hoverImageOut to set
		 */
		public void setHoverImageOut(Image hoverImageOut) {
			this.hoverImageOut = hoverImageOut;
		}

		/**
		 * @return the norImgIn
		 */
		public Image getNorImgIn() {
			return norImgIn;
		}

		/**
		 * @param norImgIn the norImgIn to set
		 */
		public void setNorImgIn(Image norImgIn) {
			this.norImgIn = norImgIn;
		}

		/**
		 * @return the norImgOut
		 */
		public Image getNorImgOut() {
			return norImgOut;
		}

		/**
		 * @param norImgOut the norImgOut to set
		 */
		public void setNorImgOut(Image norImgOut) {
			this.norImgOut = norImgOut;
		}

		/**
		 * @return the subject
		 */
		public Image getSubject() {
			return subject;
		}

		/**
		 * @param subject the subject to set
		 */
		public void setSubject(Image subject) {
			this.subject = subject;
		}

		/**
		 * @return the state
		 */
		public ElementState getState() {
			return state;
		}

		/**
		 * @param state the state to set
		 */
		public void setState(ElementState state) {
			this.state = state;
		}

		/**
		 * @return the tip
		 */
		public String getTip() {
			return tip;
		}

		/**
		 * @param tip the tip to set
		 */
		public void setTip(String tip) {
			this.tip = tip;
		}
	}
}
