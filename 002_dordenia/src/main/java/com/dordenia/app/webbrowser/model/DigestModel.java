/*
 * Holds the state of a screen-capture selection: the source image, the area it can be worked in,
 * the current cut rectangle, the active DigestAction, and the hover and pressed state of an OK and
 * cancel button pair. Setting a non-null cut area moves eight grab handles around it and places
 * the two button rectangles next to its lower-right corner, then calls the inherited
 * fireStateChanged. The handle and button rectangles are changed in place, so callers holding the
 * arrays see each update. getCutImage crops the original image to the current selection.
 */
package com.dordenia.app.webbrowser.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

/**
 * ClassName: DigestModel.java <br/>
 * Function: 截图数据模型. <br/>
 */
public class DigestModel extends OButtonExModel {
    // 遮罩透明度
    public static final float MASK_TRANSPARENCE = 0.3f;
    // Dimension屏幕大小
    public static final Dimension DIM_SCREEN = Toolkit.getDefaultToolkit()
            .getScreenSize();
    // 状态栏高度
    public static final int STATUSBAR_HEIGHT = 48;
    // some parameters
    public static final int EAR = 7;
    /**
     * Added to the cut width and height in resetHandlers; together with the 2-pixel shift from EAR
     * / 3.5, this puts the handle frame 2 pixels outside every edge of the selection.
     */
    public static final int ADJUSTSIZE = 4;
    public static final int HANDLERNUMBER = 8;// 点型操作柄数目
    /*
     * 操作定义：
     * NOTHING: 啥事也不做,原始值
     * // general operation 一般操作
     * CONTROL: 控制区域移动，操作区域改变
     * CUT: 以拖动生成操作区域
     * MOVE: 操作区域内移动选择区域，选择区域改变
     * // resize operation resize操作
     * N_RESIZE: 向上移动操作柄改变选择区域
     * E_RESIZE: 向右...
     * S_RESIZE: 向下...
     * W_RESIZE: 向左...
     * NW_RESIZE: 联动操作柄...
     * NE_RESIZE
     * SE_RESIZE
     * SW_RESIZE
     * // zoom operation 放大缩小操作
     * ZOOMIN: 加大操作区域
     * ZOOMOUT: 缩小
     */
    private DigestAction action;
    // buttonarea position
    private Point buttonPoint;
    // 原始图像
    private BufferedImage originalImage;
    // 图像操作范围
    private Rectangle operationArea;
    // 图像选择区域
    private Rectangle cutArea;
    // 当前选区是否有数据
    private Boolean hasData;
    // 选区是否正在发生变化
    private Boolean cutAreaChanging;
    // 注册事件监听
    private EventListenerList listenerList;
    private final ChangeEvent changeEvent;
    // 操作柄 构成一个8连通区域，用于选择区控制 :index--(0~7)
    /*
     * hhh
     * h h
     * hhh
     */
    private Rectangle[] rHandlers;
    // 按钮区域
    private Rectangle[] rButtions;
    /**
     * The static adapter declared below is already set when these run, because static fields are
     * initialized at class load, before any instance initializer.
     */
    private OButtonExModel okModel = new OButtonExModel(
            OButtonExModel.ButtonLevel.FUNCTION,
            OButtonExModel.ButtonUsage.DARKBACKGROUND,
            adapter.getGlobalString("Global_Button_Ok"));
    private OButtonExModel cancelModel = new OButtonExModel(
            OButtonExModel.ButtonLevel.FUNCTION,
            OButtonExModel.ButtonUsage.DARKBACKGROUND,
            adapter.getGlobalString("Global_Button_Cancel"));
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Creates a new instance of DigestModel.
     * 
     * @param img
     *            original image
     * @param area
     *            image is operated within this area
     */
    public DigestModel(BufferedImage img, Rectangle area) {
        super(OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.DARKBACKGROUND,
                adapter.getGlobalString("Global_Button_Ok"));
        if (originalImage != null) {
            originalImage = null;
        }
        originalImage = img;
        operationArea = area;
        cutArea = null;
        hasData = false;
        cutAreaChanging = false;
        listenerList = new EventListenerList();
        changeEvent = new ChangeEvent(this);
        // initialize action
        action = DigestAction.NOTHING;
        // init other
        rHandlers = new Rectangle[HANDLERNUMBER];
        // Handlers and buttons start as zero-size boxes, so the getters never return null entries
        // before a cut area is set.
        for (int i = 0; i < HANDLERNUMBER; i++) {
            rHandlers[i] = new Rectangle(0, 0, 0, 0);
        }
        rButtions = new Rectangle[2];
        for (int i = 0; i < 2; i++) {
            rButtions[i] = new Rectangle(0, 0, 0, 0);
        }
        buttonPoint = new Point(0, 0);
    }

    public Rectangle getCutArea() {
        return cutArea;
    }

    /**
     * A null cut area skips resetHandlers, and calButtonArea returns early, so the old handler and
     * button bounds stay but listeners are still notified. An empty non-null rectangle still moves
     * the handlers, but the buttons keep their old place.
     */
    public void setCutArea(Rectangle cutArea) {
        this.cutArea = cutArea;
        // reset handlers if need
        if (cutArea != null) {
            resetHandlers();
        }
        // reset button area if need
        calButtonArea();
        fireStateChanged();
    }

    /**
     * EAR / 3.5 is floating-point division (2.0), while EAR / 2 is integer division (3). Each 7x7
     * handle is therefore centered on a corner or an edge midpoint of the enlarged frame. Example:
     * cut (100, 50, 200, 100) gives width 204, height 104, rx 98 and ry 48, so NW lands at (95,
     * 45), N at (197, 45) and SE at (299, 149).
     */
    private void resetHandlers() {
        Rectangle r = cutArea;
        int width = r.width + ADJUSTSIZE;
        int height = r.height + ADJUSTSIZE;
        int rx = (int) (r.getX() - EAR / 3.5);
        int ry = (int) (r.getY() - EAR / 3.5);
        // 依次为 NW N NE E SE S SW W
        rHandlers[0].setBounds(rx - EAR / 2, ry - EAR / 2, EAR, EAR);
        rHandlers[1].setBounds(rx + width / 2 - EAR / 2, ry - EAR / 2, EAR, EAR);
        rHandlers[2].setBounds(rx + width - EAR / 2, ry - EAR / 2, EAR, EAR);
        rHandlers[3]
                .setBounds(rx + width - EAR / 2, ry + height / 2 - EAR / 2,
                        EAR, EAR);
        rHandlers[4]
                .setBounds(rx + width - EAR / 2, ry + height - EAR / 2, EAR, EAR);
        rHandlers[5]
                .setBounds(rx + width / 2 - EAR / 2, ry + height - EAR / 2, EAR, EAR);
        rHandlers[6].setBounds(rx - EAR / 2, ry + height - EAR / 2, EAR, EAR);
        rHandlers[7]
                .setBounds(rx - EAR / 2, ry + height / 2 - EAR / 2, EAR, EAR);
    }

    /**
     * Puts the button row 3 pixels below the selection, with its right edge on the selection's
     * right edge. If the row would pass the usable height, which is the screen minus the 48-pixel
     * status bar, it moves 2 pixels above the selection, or to y 0 when there is no room above.
     * Example with a 1080-pixel screen and 30-pixel buttons: the limit is 1080 - 48 - 31 = 1001.
     * Cut (100, 900, 200, 150) gives y 1053, which is too low, so y becomes 900 - 31 - 2 = 867.
     */
    private void calButtonArea() {
        if (cutArea == null || cutArea.isEmpty()) {
            return;
        }
        // 获得屏幕有效大小
        Dimension constraintSize = new Dimension(DIM_SCREEN.width,
                DIM_SCREEN.height - STATUSBAR_HEIGHT);
        Dimension btnAreaSize = new Dimension(2 * getDefaultSize().width + 1,
                getDefaultSize().height + 1);
        // 预设大小
        int x = (int) cutArea.getMaxX();
        int y = (int) cutArea.getMaxY();
        // 调整大小
        y += 3;
        // Keeps the whole button pair, two buttons wide plus SPACING, from running past the left
        // screen edge.
        int minX = 2 * getDefaultSize().width + adapter.getGlobalBaseSize("SPACING");
        if (x < minX) {
            x = minX;
        }
        if (y > constraintSize.getHeight() - btnAreaSize.getHeight()) {
            if (cutArea.y < btnAreaSize.getHeight()) {
                y = 0;
            } else {
                y = cutArea.y - (int) btnAreaSize.getHeight() - 2;
            }
        }
        // px is the left edge of the right-hand button. The left-hand button sits one button width
        // plus SPACING further left, and buttonPoint keeps the row's top-right corner.
        int px = x - getDefaultSize().width;
        int py = y;
        // 记录
        buttonPoint.setLocation(x, y);
        // 设置两个按钮区域
        rButtions[0]
                .setBounds(px - getDefaultSize().width
                        - adapter.getGlobalBaseSize("SPACING"), py,
                        getDefaultSize().width, getDefaultSize().height);
        rButtions[1].setBounds(px, py, getDefaultSize().width,
                getDefaultSize().height);
    }

    /**
     * Returns the internal array, in NW, N, NE, E, SE, S, SW, W order, not a copy.
     */
    public Rectangle[] getHandlers() {
        return rHandlers;
    }

    public Rectangle[] getButtons() {
        return rButtions;
    }

    public Point getButtonLocation() {
        return buttonPoint;
    }

    public Boolean getCutAreaChanging() {
        return cutAreaChanging;
    }

    public void setCutAreaChanging(Boolean cutAreaChanging) {
        this.cutAreaChanging = cutAreaChanging;
        fireStateChanged();
    }

    public Boolean getHasData() {
        return hasData;
    }

    /**
     * This setter, like the operation-area and image setters, fires no change notification, unlike
     * the cut-area, action and changing-flag setters.
     */
    public void setHasData(Boolean hasData) {
        this.hasData = hasData;
    }

    public Rectangle getOperationArea() {
        return operationArea;
    }

    public void setOperationArea(Rectangle operationArea) {
        this.operationArea = operationArea;
    }

    public BufferedImage getOriginalImage() {
        return originalImage;
    }

    public DigestAction getAction() {
        return action;
    }

    public void setAction(DigestAction action) {
        this.action = action;
        fireStateChanged();
    }

    public void setOriginalImage(BufferedImage originalImage) {
        this.originalImage = originalImage;
    }

    /**
     * Treats cutArea as image coordinates. getSubimage shares pixel data with the original and
     * throws RasterFormatException if the area runs outside the image.
     */
    public BufferedImage getCutImage() {
        if (cutArea == null || cutArea.isEmpty()) {
            return null;
        }
        return originalImage.getSubimage(cutArea.x, cutArea.y, cutArea.width,
                cutArea.height);
    }

    public int getLeftBackSpace() {
        return operationArea.y;
    }

    // 返回操作按钮Model
    public OButtonExModel getOKModel() {
        return okModel;
    }

    public OButtonExModel getCancelModel() {
        return cancelModel;
    }

    // 设置选择状态
    public void setHover(int type) {
        okModel.setRollover(false);
        cancelModel.setRollover(false);
        if (type == 0)
            okModel.setRollover(true);
        else if (type == 1)
            cancelModel.setRollover(true);
        fireStateChanged();
    }

    // 设置按下状态
    public void setPress(int type) {
        okModel.setPressed(false);
        cancelModel.setPressed(false);
        if (type == 0)
            okModel.setPressed(true);
        else if (type == 1)
            cancelModel.setPressed(true);
        fireStateChanged();
    }

}
