/*
 * Holds the state behind a ball widget: three category element models, the ball, hover and shadow
 * images read from one image directory, animation timing and angle settings, listeners and the
 * list of ball elements. The constructor sets defaults, then loads images and derives their
 * shapes, then builds the element models, then reads the font. Shapes come from each image's
 * non-transparent pixels and are cached in a static map keyed by directory plus file name, so
 * models that use the same directory share them. The three category models are found by their IN,
 * OUT or CURRENT state, and clear() drops image references when the widget is torn down.
 */
package com.dordenia.app.explorer.widget.ball.model;

import com.dordenia.app.explorer.widget.ball.element.AbstractBallElement;
import com.dordenia.app.explorer.widget.ball.element.ShellBallElement;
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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 感知球Model
 */
public class PerceptBallModel {

	/**
	 * Starts in state IN; information starts OUT and semantic starts CURRENT, and getFondCategory
	 * looks them up by these states.
	 */
	private ElementModel lifeContent;

	private ElementModel information;

	private ElementModel semantic;

	/** 透明度 */
	private Double trans;

	/**
	 * Only stored and returned here; callers choose which element is animating.
	 */
	private AbstractBallElement aniElement;

	/** 球元素 */
	private List<AbstractBallElement> elements;

	private Image shadowImg; // 阴影图片

	/**
	 * A copy-on-write list, so iterating it works on a snapshot while listeners are added or
	 * removed.
	 */
	private List<ActionListener> listeners;// 监听器

	private Image ballNormal;// 球图片
	
	private Image ballIcon;
	
	private Image ballHover;
	
	private Boolean icon;

	/**
	 * Set from the outer image in initImages; height additionally gains a quarter of the shadow
	 * image's height in initEleModel.
	 */
	private int width;

	private int height;

	private Long frashz;

	private float duration;

	private Double outAng;

	private Double inAng;

	private Double outSta;

	private Double inSta;

	private String actionCommand;

	private String title;

	private Boolean showtitle;

	private Font font;

	private Point ballLocation;

	private UIAdapterUtil uIAdapterUtil;

	/**
	 * Static, so one flag is shared by every instance.
	 */
	public static boolean lock = false;
	
	/**
	 * Static and shared by all instances; a key is the image directory followed by the file name,
	 * such as the default directory plus "ball.png".
	 */
	private static HashMap<String,Area> shapeMap = new HashMap<String,Area>();
	
	/**
	 * File names are appended to this with no separator, so a replacement path needs its own
	 * trailing slash.
	 */
	private String imagePackagePath="explorer/content/ball/";
	/**
	 * @param imagePackagePath 图片目录，为null时使用默认目录
	 */
	public PerceptBallModel(String imagePackagePath) {
		if (imagePackagePath != null) {
			this.imagePackagePath = imagePackagePath;
		}
		listeners = new CopyOnWriteArrayList<ActionListener>();
		elements = new ArrayList<AbstractBallElement>();
		trans = -1D;
		icon = false;
		duration = 1600;
		frashz = 15l;
		// Default animation angles and start values; getBackInSta and getBackOutSta derive their
		// values from the two start values.
		outAng = -Math.PI / 4;
		inAng = -2.007128639793479;
		inSta = -0.875;
		outSta = -0.815;
		showtitle = false;
		ballLocation = new Point(0, 0);
		// Order matters: initImages sets width and height before initEleModel adds the shadow to
		// height, and loadRes sets uIAdapterUtil, which getBackColor and getForeColor need.
		initImages();
		initEleModel();
		loadRes();
	}

	public PerceptBallModel() {
		this(null);
	}

	private void initImages() {
		// 创建外感知球图片 及其形态
		Image img = getLoImage("life_content_out.png");
		width = img.getWidth(null);
		height = img.getHeight(null);
		Area outBallShape = this.getShape("life_content_out.png");
		// Only the outer shape is checked; all three shapes are stored together under the same
		// directory prefix, so one hit implies the others are cached too.
		if (outBallShape == null ) {
			outBallShape = getImageShape(img);
			this.putShape("life_content_out.png", outBallShape);
			// 创建内感知球图片 及其形态
			img = getLoImage("life_content_in.png");
			Area inBallShape = getImageShape(img);
			this.putShape("life_content_in.png", inBallShape);
			// 创建球图片 及其形态
			img = getLoImage("ball.png");
			Area ballShape = getImageShape(img);
			this.putShape("ball.png", ballShape);
		}
	}
	
	private Area getShape(String imgName){
		// Shapes are keyed by directory, so changing imagePackagePath makes later lookups use the
		// new prefix.
		return shapeMap.get(this.imagePackagePath+imgName);
	}
	
	private void putShape(String imgName,Area shape){
		shapeMap.put(this.imagePackagePath+imgName, shape);
	}

	/**
	 * Each of the three models gets the same set of images: normal and hover versions of the in
	 * and out shells, plus a subject image, then its starting state.
	 */
	private void initEleModel() {
		lifeContent = new ElementModel();
		lifeContent.setActionCommand("LIFE_CONTENT");
		lifeContent.setNorImgIn(this.getLoImage("life_content_in.png"));
		lifeContent.setNorImgOut(this.getLoImage("life_content_out.png"));
		lifeContent.setHoverImageIn(this.getLoImage("life_content_in_hover.png"));
		lifeContent.setHoverImageOut(this.getLoImage("life_content_out_hover.png"));
		lifeContent.setSubject(this.getLoImage("life_content.png"));
		lifeContent.setState(ElementState.IN);

		information = new ElementModel();
		information.setActionCommand("INFORMATION_CATEGORY");
		information.setNorImgIn(this.getLoImage("information_category_in.png"));
		information.setNorImgOut(this.getLoImage("information_category_out.png"));
		information.setHoverImageIn(this.getLoImage("information_category_in_hover.png"));
		information.setHoverImageOut(this.getLoImage("information_category_out_hover.png"));
		information.setSubject(this.getLoImage("information_category.png"));
		information.setState(ElementState.OUT);

		semantic = new ElementModel();
		semantic.setActionCommand("SEMANTIC_CONCEPT");
		semantic.setNorImgIn(this.getLoImage("semantic_concept_in.png"));
		semantic.setNorImgOut(this.getLoImage("semantic_concept_out.png"));
		semantic.setHoverImageIn(this.getLoImage("semantic_concept_in_hover.png"));
		semantic.setHoverImageOut(this.getLoImage("semantic_concept_out_hover.png"));
		semantic.setSubject(this.getLoImage("semantic_concept.png"));
		semantic.setState(ElementState.CURRENT);

		ballNormal = this.getLoImage("ball.png");
		ballHover = this.getLoImage("ball_hover.png");
		shadowImg = this.getLoImage("shadow.png");
		// Adds a quarter of the shadow height to the widget height; a shadow 40 pixels tall adds
		// 10.
		height += shadowImg.getHeight(null) / 4;
	}

	/**
	 * Shell and subject elements have their image references nulled before the list is emptied;
	 * elements of any other type are only removed. The static shape cache is kept for later models
	 * with the same directory.
	 */
	public void clear() {
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i) instanceof ShellBallElement) {
				ShellBallElement ballElement = (ShellBallElement) elements.get(i);
				ballElement.setImage(null);
			} else if (elements.get(i) instanceof SubjectBallElement) {
				SubjectBallElement ballElement = (SubjectBallElement) elements.get(i);
				ballElement.setShell(null);
				ballElement.setSubject(null);
			} 
		}
		elements.clear();
		lifeContent.clear();
		information.clear();
		semantic.clear();
		ballNormal = null;
		ballHover = null;
		shadowImg = null;
		ballIcon = null;
	}

	/**
	 * 加载字体
	 */
	private void loadRes() {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		font = uIAdapterUtil.getGlobalFont("BODY_FONT");
	} 
	
	public BufferedImage getLoImage(String uil) {
		// The cast throws ClassCastException if the loaded image is not a BufferedImage.
		return (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(imagePackagePath+uil);
	}

	public Area getOutBallShape() {
		return getShape("life_content_out.png");
	}

	public Area getInBallShape() {
		return getShape("life_content_in.png");
	}

	public Font getFont() {
		return font;
	}

	public AbstractBallElement getAniElement() {
		return aniElement;
	}

	public void setAniElement(AbstractBallElement aniElement) {
		this.aniElement = aniElement;
	}

	public List<AbstractBallElement> getElements() {
		return elements;
	}

	public void addElement(AbstractBallElement element) {
		elements.add(element);
	}

	public Boolean getIcon() {
		return icon;
	}

	public void setIcon(Boolean icon) {
		this.icon = icon;
	}

	public Image getBallHover() {
		return ballHover;
	}

	public Image getBallNormal() {
		return ballNormal;
	}

	public Area getBallShape() {
		return getShape("ball.png");
	}

	public SubjectBallElement getSubjectElement() {
		// Assumes the third element is the subject element: fewer than three elements throws
		// IndexOutOfBoundsException, and another type at that index throws ClassCastException.
		return (SubjectBallElement) elements.get(2);
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public Long getFrashz() {
		return frashz;
	}

	public void setFrashz(Long frashz) {
		this.frashz = frashz;
	}

	public Double getInAng() {
		return inAng;
	}

	public void setInAng(Double inAng) {
		this.inAng = inAng;
	}

	public Double getInSta() {
		return inSta;
	}

	/**
	 * Gives the remaining distance to 1 or -1 on the same side as inSta: 0.3 gives 0.7, and the
	 * default -0.875 gives -0.125. Double.compare treats -0.0 as below 0.0, so -0.0 takes the
	 * negative branch and gives -1.0.
	 */
	public Double getBackInSta() {
		if (Double.compare(inSta, 0.0) > 0) {
			return 1.0 - inSta;
		} else {
			return -1.0 - inSta;
		}
	}

	public void setInSta(Double inSta) {
		this.inSta = inSta;
	}

	public Double getOutAng() {
		return outAng;
	}

	public void setOutAng(Double outAng) {
		this.outAng = outAng;
	}

	public Double getOutSta() {
		return outSta;
	}

	/**
	 * Same rule as getBackInSta: the default -0.815 gives -0.185, and 0.2 gives 0.8.
	 */
	public Double getBackOutSta() {
		if (Double.compare(outSta, 0.0) > 0) {
			return 1.0 - outSta;
		} else {
			return -1.0 - outSta;
		}
	}

	public void setOutSta(Double outSta) {
		this.outSta = outSta;
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Overloaded: with an argument it sets the flag, and without one it returns it.
	 */
	public void showTitle(Boolean showtitle) {
		this.showtitle = showtitle;
	}

	public Boolean showTitle() {
		return showtitle;
	}

	/**
	 * 根据图片中不透明的像素取得图片的形状
	 * 
	 * @param img 图片
	 * @return Area
	 */
	public Area getImageShape(Image img) {
		ArrayList<Integer> x = new ArrayList<Integer>();
		ArrayList<Integer> y = new ArrayList<Integer>();
		int width = img.getWidth(null);
		int height = img.getHeight(null);
		// Width and height of -1 grab the whole image, and true forces default ARGB ints, so alpha
		// is always the top byte. An interruption is only logged before the pixels are read.
		PixelGrabber pgr = new PixelGrabber(img, 0, 0, -1, -1, true);
		try {
			pgr.grabPixels();
		} catch (InterruptedException ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
		int[] pixels = (int[]) pgr.getPixels();
		int alpha = 0;
		for (int i = 0; i < pixels.length; i++) {
			alpha = getAlpha(pixels[i]);
			if (alpha != 0) {
				// Any pixel with non-zero alpha counts as opaque. With width 10, index 23 maps to
				// x=3, y=2, and index 20 maps to x=0, y=2.
				x.add(i % width);
				y.add(i / width);
			}
		}
		// Rows are y and columns are x, so marking a pixel indexes the matrix as y then x.
		int[][] matrix = new int[height][width];
		int i = 0, j = 0;
		for (i = 0; i < height; i++) {
			for (j = 0; j < width; j++) {
				matrix[i][j] = 0;
			}
		}
		for (int c = 0; c < x.size(); c++) {
			matrix[y.get(c)][x.get(c)] = 1;
		}
		// Each row is scanned for runs of opaque cells, and each run becomes a rectangle one pixel
		// high that is added to the area.
		Area rec = new Area();
		// temp holds the start column of the open run in the current row; -1 means no run is open.
		int temp = -1;
		Rectangle rectemp = new Rectangle();
		for (i = 0; i < height; i++) {
			for (j = 0; j < width; j++) {
				if (matrix[i][j] == 1) {
					// The first opaque cell after a gap opens a run at column j.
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
					// A transparent cell closes the run as [temp, j): in row 2 with opaque cells
					// at columns 3 to 5 and a gap at 6, this adds x=3, y=2, width 3, height 1.
					if (temp != -1) {
						rectemp.setBounds(temp, i, j - temp, 1);
						rec.add(new Area(rectemp));
						temp = -1;
					}
				}
			}
			// Reset at each row's end so a run never carries into the next row.
			temp = -1;
		}
		return rec;
	}

	public enum ElementState {
		OUT, IN, CURRENT
	}

	private int getAlpha(int pixel) { // 返回像素的alpha数值
		// The shift sign-extends, and the mask keeps eight bits: 0x80FF0000 gives 0x80, which is
		// 128.
		return (pixel >> 24) & 0xff;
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

	public ElementModel getFondCategory(ElementState state) {
		// lifeContent is checked first and information second; semantic is returned whenever
		// neither matches, even if its own state differs, so this never returns null.
		if (state.equals(lifeContent.getState())) {
			return lifeContent;
		}
		if (state.equals(information.getState())) {
			return information;
		}
		return semantic;
	}

	public Image getShadowImg() {
		return shadowImg;
	}

	public ElementModel getSemantic() {
		return semantic;
	}

	public List<ActionListener> getListeners() {
		return listeners;
	}

	public Double getTrans() {
		return trans;
	}

	public void setTrans(Double trans) {
		this.trans = trans;
	}

	public Image getBallIcon() {
		return ballIcon;
	}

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
		// uIAdapterUtil is set only by loadRes in the constructor; the colour is looked up again
		// on each call.
		return uIAdapterUtil.getGlobalColor("DEEP_BLUE");
	} 

	public Color getForeColor() {
		return uIAdapterUtil.getGlobalColor("WHITE");
	}

	public void setImagePackagePath(String imagePackagePath) {
		// Affects only later loads and shape lookups; images already loaded are kept, and the
		// shape getters return null for a directory no model has been built with.
		this.imagePackagePath = imagePackagePath;
	}

	public Point getBallLocation() {
		return ballLocation;
	}

	public void setBallLocation(Point ballLocation) {
		this.ballLocation = ballLocation;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * A non-static inner class, so each instance is bound to the PerceptBallModel that created it.
	 */
	public class ElementModel {
		private Image norImgIn;

		private Image norImgOut;

		private Image hoverImageIn;

		private Image hoverImageOut;

		private Image subject;

		private String actionCommand;

		private String tip;

		private ElementState state; // 初始状态

		public String getActionCommand() {
			return actionCommand;
		}

		public void setActionCommand(String actionCommand) {
			this.actionCommand = actionCommand;
		}

		public Image getHoverImageIn() {
			return hoverImageIn;
		}

		public void setHoverImageIn(Image hoverImageIn) {
			this.hoverImageIn = hoverImageIn;
		}

		public Image getHoverImageOut() {
			return hoverImageOut;
		}

		public void setHoverImageOut(Image hoverImageOut) {
			this.hoverImageOut = hoverImageOut;
		}

		public Image getNorImgIn() {
			return norImgIn;
		}

		public void setNorImgIn(Image normalImage) {
			this.norImgIn = normalImage;
		}

		public Image getNorImgOut() {
			return norImgOut;
		}

		public void setNorImgOut(Image normalImage) {
			this.norImgOut = normalImage;
		}

		public Image getSubject() {
			return subject;
		}

		public void setSubject(Image subject) {
			this.subject = subject;
		}

		public ElementState getState() {
			return state;
		}

		public void setState(ElementState state) {
			this.state = state;
		}

		public String getTip() {
			return tip;
		}

		public void setTip(String tip) {
			this.tip = tip;
		}

		public void clear() {
			// Only images are released; actionCommand, tip and state stay, so lookups by state
			// still work after clear.
			this.setNorImgIn(null);
			this.setNorImgOut(null);
			this.setHoverImageIn(null);
			this.setHoverImageOut(null);
			this.setSubject(null);
		}
	}

	/** The area behind the ball's title, set where the title is painted. */
	private final java.awt.geom.Rectangle2D rectName = new java.awt.geom.Rectangle2D.Double();

	public java.awt.geom.Rectangle2D getRectName() {
		// The field is final, so callers update this one rectangle in place rather than replacing
		// it.
		return rectName;
	}

	/** The spacing around the title. */
	public int getSpace() {
		// Read again from the global sizes on each call rather than cached.
		return UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
	}

	/** How far the title's text stays above the ball's bottom edge. */
	public int getSpaceTextOffsety() {
		// Currently equal to getSpace, so both change together.
		return getSpace();
	}

	/** The colour behind the title: the global background grey (half transparent). */
	public Color getTitleBgColor() {
		Color c = UIAdapterUtil.getInstance().getGlobalColor("BLACK");
		// Either way the alpha is 96 of 255, about 38 percent opaque; black is used when no global
		// colour is found.
		return c == null ? new Color(0, 0, 0, 96) : new Color(c.getRed(), c.getGreen(), c.getBlue(), 96);
	}
}
