/*
 * Holds the display state of the explorer's perception view: six background panels built up front,
 * three ring ("aura") and three frame panels tinted green, blue or orange, of which one pair is
 * current at a time, plus flags and lookup maps that other view code reads and sets.
 * changeBackground swaps the current pair according to the dimension a node id belongs to, and the
 * getters hand the panels to painting code. A static volatile running flag is shared by all
 * instances, and the resetRunning methods clear it, some after a fixed pause. clear empties the
 * panels' image pieces and drops their references, after which the panel getters return null.
 */
package com.dordenia.app.explorer.percept.model;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.apputil.ElementComparator;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 感知界面模型
 *
 */
public class ExplorerUIModel {

    /**
     * Static, so one flag serves every instance; volatile lets a write from one thread be seen by
     * readers on other threads without a lock.
     */
    public static volatile boolean running = false;

    /**
     * Singleton source of the colours, images and sizes read in the constructor.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Current ring background: one of the three below after construction or changeBackground,
     * though setAura can put any panel here.
     */
    private BackGround aura;
    private BackGround lifeAura;
    private BackGround infoAura;
    private BackGround sematicAura;

    /**
     * Opacity values held for the painting code; this class only stores and returns them.
     */
    private float backAlph;
    private float auraAlph;
    // 边框背景
    private BackGround frameBackground;
    private BackGround lifeFrameBackground;
    private BackGround infoFrameBackground;
    private BackGround sematicFrameBackground;
    // 排序信息
    private Map<String, String> sortMap;

    // cur view
    private int curView;

    private Map<String, Integer> viewMap;

    /**
     * getCircleSorMap returns this map itself, so callers fill and read it directly.
     */
    private Map<String, ElementComparator.SortName> circleSorMap;

    /**
     * setLocate clears this whenever locating is switched on, so the two are not left set
     * together.
     */
    private boolean direct;

    private boolean update;
    // record if should locate to some arc
    private boolean locate;

    /**
     * Id of the arc to locate, kept exactly as passed even when locate is false.
     */
    private String locateId;

    protected static Logger log = OriLog.getLogger(ExplorerUIModel.class);
    
    /**
     * Loads the shared images and sizes once and builds all six panels, so switching dimensions
     * later only reassigns references. The three ring panels receive the same three image objects
     * and the three frame panels the same two; only the background colour differs between them.
     */
    public ExplorerUIModel() {
        // 绿色背景
        Color lifeBgColor = adapter.getGlobalColor("GREEN_BACKGROUND_COLOR");
        // 蓝色背景
        Color infoBgColor = adapter.getGlobalColor("BLUE_BACKGROUND_COLOR");
        // 橙色背景
        Color sematicBgColor = adapter.getGlobalColor("ORANGE_BACKGROUND_COLOR");
        // 浅色高亮圆环背景上
        BufferedImage lightAuraTopImage =
                (BufferedImage) adapter.getLocalImage("/explorer/background/light_aura_background_top.png");
        // 浅色高亮圆环背景中间
        BufferedImage lightAuraCenterImage =
                (BufferedImage) adapter.getLocalImage("/explorer/background/light_aura_background_center.png");
        // 浅色高亮圆环背景底
        BufferedImage lightAuraBottomImage =
                (BufferedImage) adapter.getLocalImage("/explorer/background/light_aura_background_bottom.png");
        // 浅色高亮背景上
        BufferedImage lightTopImage =
                (BufferedImage) adapter.getLocalImage("/explorer/background/light_background_top.png");
        // 浅色高亮背景底
        BufferedImage lightBottomImage =
                (BufferedImage) adapter.getLocalImage("/explorer/background/light_background_bottom.png");
        // 高亮圆环背景宽度
        int auraBgWidth = adapter.getLocalBaseSize("BACKGROUND_AURA_IMAGE_WIDTH");
        // 高亮圆环背景高度
        int auraBgHeight = adapter.getLocalBaseSize("BACKGROUND_AURA_IMAGE_HEIGHT");
        // 高亮背景宽度
        int bgWidth = adapter.getLocalBaseSize("BACKGROUND_IMAGE_WIDTH");
        // 高亮背景高度
        int bgHeight = adapter.getLocalBaseSize("BACKGROUND_IMAGE_HEIGHT");

        // life焦点圆环背景
        lifeAura = new BackGround();
        lifeAura.setBackground(lifeBgColor);
        // Pieces are added in this order; the top and centre pieces are both anchored at top
        // centre and the bottom piece at bottom centre.
        lifeAura.addImagePiece(lightAuraTopImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_TOP);
        lifeAura.addImagePiece(lightAuraCenterImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_TOP);
        lifeAura.addImagePiece(lightAuraBottomImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_BOTTOM);
        // Ring panels take the aura image size, frame panels the plain background size read above.
        lifeAura.setBackgroundSize(new Dimension(auraBgWidth, auraBgHeight));
        // life焦点背景
        lifeFrameBackground = new BackGround();
        lifeFrameBackground.setBackground(lifeBgColor);
        // Frame panels have no centre piece, only a top and a bottom image.
        lifeFrameBackground.addImagePiece(lightTopImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_TOP);
        lifeFrameBackground.addImagePiece(lightBottomImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_BOTTOM);
        lifeFrameBackground.setBackgroundSize(new Dimension(bgWidth, bgHeight));

        // info焦点圆环背景
        infoAura = new BackGround();
        infoAura.setBackground(infoBgColor);
        infoAura.addImagePiece(lightAuraTopImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_TOP);
        infoAura.addImagePiece(lightAuraCenterImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_TOP);
        infoAura.addImagePiece(lightAuraBottomImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_BOTTOM);
        infoAura.setBackgroundSize(new Dimension(auraBgWidth, auraBgHeight));
        // info焦点背景
        infoFrameBackground = new BackGround();
        infoFrameBackground.setBackground(infoBgColor);
        infoFrameBackground.addImagePiece(lightTopImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_TOP);
        infoFrameBackground.addImagePiece(lightBottomImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_BOTTOM);
        infoFrameBackground.setBackgroundSize(new Dimension(bgWidth, bgHeight));

        // sematic焦点圆环背景
        sematicAura = new BackGround();
        sematicAura.setBackground(sematicBgColor);
        sematicAura.addImagePiece(lightAuraTopImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_TOP);
        sematicAura.addImagePiece(lightAuraCenterImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_TOP);
        sematicAura.addImagePiece(lightAuraBottomImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_BOTTOM);
        sematicAura.setBackgroundSize(new Dimension(auraBgWidth, auraBgHeight));
        // sematic焦点背景
        sematicFrameBackground = new BackGround();
        sematicFrameBackground.setBackground(sematicBgColor);
        sematicFrameBackground.addImagePiece(lightTopImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_TOP);
        sematicFrameBackground.addImagePiece(lightBottomImage, OImagePanel.DisplayMode.DEFAULT, OImagePanel.Orientation.CENTER_BOTTOM);
        sematicFrameBackground.setBackgroundSize(new Dimension(bgWidth, bgHeight));

        // 默认为使用life的背景
        aura = lifeAura;
        frameBackground = lifeFrameBackground;

        // Maps start empty; nothing in the constructor fills them.
        sortMap = new HashMap<String, String>();
        viewMap = new HashMap<String, Integer>();
        circleSorMap = new HashMap<String, ElementComparator.SortName>();
        direct = false;
        update = false;
    }
    
    /**
     * 按照顶部dimension编码改变背景
     * 
     * @param perspective_nodeid
     */
    public void changeBackground(String perspective_nodeid) {
        // Checked in the order life, info, semantic and the first match wins; an id that matches
        // none of the three leaves the current pair as it was, so the previous colour stays on
        // screen.
        if (PercNodeHelper.isLifeDimension(perspective_nodeid)) { // life维度
            aura = lifeAura;
            frameBackground = lifeFrameBackground;
        } else if (PercNodeHelper.isInfoCatDimension(perspective_nodeid)) { // info维度
            aura = infoAura;
            frameBackground = infoFrameBackground;
        } else if (PercNodeHelper.isSementicDimension(perspective_nodeid)) { // sematic维度
            aura = sematicAura;
            frameBackground = sematicFrameBackground;
        }
    }

    /**
     * @return the aura
     */
    public BackGround getAura() {
        return aura;
    }

    /**
     * @param aura the aura to set
     */
    public void setAura(BackGround aura) {
        // Bypasses changeBackground; a later changeBackground call replaces this only if its id
        // matches one of the three dimensions.
        this.aura = aura;
    }

    /**
     * @return the backAlph
     */
    public float getBackAlph() {
        return backAlph;
    }

    /**
     * @param backAlph the backAlph to set
     */
    public void setBackAlph(float backAlph) {
        this.backAlph = backAlph;
    }

    /**
     * @return the auraAlph
     */
    public float getAuraAlph() {
        return auraAlph;
    }

    /**
     * @param auraAlph the auraAlph to set
     */
    public void setAuraAlph(float auraAlph) {
        this.auraAlph = auraAlph;
    }

    /**
     * @return the frameBackground
     */
    public BackGround getFrameBackground() {
        return frameBackground;
    }

    /**
     * @param frameBackground the frameBackground to set
     */
    public void setFrameBackground(BackGround frameBackground) {
        this.frameBackground = frameBackground;
    }
    
    /**
     * Non-static inner class, so each instance is created through an enclosing ExplorerUIModel.
     * Image pieces and drawing come from OImagePanel; this class adds a target size and a scaled
     * flag, which it only stores for callers.
     */
    public class BackGround extends OImagePanel {
        private boolean scaled;

        private Dimension backgroundSize;

        /**
         * Constructor.
         */
        public BackGround() {

        }

        /**
         * Constructor. Draw the image from top, the display mode depends on
         * {@link DisplayMode}
         * 
         * @param image the image to draw
         * @param mode the display mode of image
         */
        public BackGround(BufferedImage image, DisplayMode mode) {
            super(image, mode);
            // Only this constructor turns opacity off; the no-argument constructor, which the
            // enclosing model uses, keeps OImagePanel's default.
            setOpaque(false);
        }

        /**
         * 画背景图片(上下方的结合)
         * 
         * @param grap Graphics
         * @param width the width of this component
         * @param height the height of this component
         */
        public void drawBackGround(Graphics grap, int width, int height) {
            // Public method under a differently cased name that passes the graphics and size
            // straight to OImagePanel.drawBackground.
            super.drawBackground(grap, width, height);
        }

        /**
         * @return the scaled
         */
        public boolean isScaled() {
            return scaled;
        }

        /**
         * @param scaled the scaled to set
         */
        public void setScaled(boolean scaled) {
            this.scaled = scaled;
        }

        /**
         * @return the backgroundSize
         */
        public Dimension getBackgroundSize() {
            return backgroundSize;
        }

        /**
         * @param backgroundSize the backgroundSize to set
         */
        public void setBackgroundSize(Dimension backgroundSize) {
            this.backgroundSize = backgroundSize;
        }

    }
    
    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean d) {
        direct = d;
    }

    public synchronized void resetRunning() {
        // Clears the shared flag at once, without a pause.
        running = false;
    }
   
 
    /**
     * Blocks the calling thread for 1100 ms before clearing running, so running stays true through
     * the pause; if the sleep is interrupted the flag stays set and only the stack trace is
     * logged. Because the method holds this instance's lock, other synchronized calls on the same
     * model, such as setUpdate, wait for the whole pause.
     */
    public synchronized void resetRunningHasSleep(){
    	try{
    		Thread.sleep(1100);
    		running = false;
    	}catch(InterruptedException ex){
    		log.error(OriLog.logStack(ex));
    	}
    }
    
    /**
     * Same as the method above with an 800 ms pause.
     */
    public synchronized void resetRunningSleep(){
    	try{
    		Thread.sleep(800);
    		running = false;
    	}catch(InterruptedException ex){
    		log.error(OriLog.logStack(ex));
    	}
    }
    
    /**
     * Same pattern with a 300 ms pause.
     */
    public synchronized void resetRunningNomalSleep(){
    	try{
    		Thread.sleep(300);
    		running = false;
    	}catch(InterruptedException ex){
    		log.error(OriLog.logStack(ex));
    	}
    }

    /**
     * As a static synchronized method it locks the class object, not an instance; the read itself
     * relies on the field being volatile.
     */
    public static synchronized boolean isRunning() {
        return running;
    }

    public boolean isUpdate() {
        return update;
    }

    public synchronized void setUpdate(boolean u) {
        update = u;
    }

    public Map<String, ElementComparator.SortName> getCircleSorMap() {
        return circleSorMap;
    }

    public int getCurView() {
        return curView;
    }

    public void setCurView(int curView) {
        this.curView = curView;
    }

    public boolean isLocate() {
        return locate;
    }

    public String getLocateId() {
        return locateId;
    }

    /**
     * Stores both values as given; switching locate on also clears direct, while switching it off
     * leaves direct unchanged.
     */
    public void setLocate(boolean locate, String locateId) {
        this.locate = locate;
        this.locateId = locateId;
        if (this.locate) {
            direct = false;
        }
    }

    /**
     * Empties each panel's image pieces and drops the reference. aura and frameBackground point at
     * one of the six panels, so their two calls empty a panel already emptied above. Call it at
     * most once: afterwards every panel field is null, the getters return null, and a further call
     * dereferences null on its first line.
     */
    public void clear() {
        lifeAura.clearImagePiece();
        lifeAura = null;
        lifeFrameBackground.clearImagePiece();
        lifeFrameBackground = null;
        infoAura.clearImagePiece();
        infoAura = null;
        infoFrameBackground.clearImagePiece();
        infoFrameBackground = null;
        sematicAura.clearImagePiece();
        sematicAura = null;
        sematicFrameBackground.clearImagePiece();
        sematicFrameBackground = null;
        aura.clearImagePiece();
        aura = null;
        frameBackground.clearImagePiece();
        frameBackground = null;
    }

    /**
     * @return the infoAura
     */
    public BackGround getInfoAura() {
        return infoAura;
    }

    /**
     * @return the infoFrameBackground
     */
    public BackGround getInfoFrameBackground() {
        return infoFrameBackground;
    }

    /**
     * @return the lifeAura
     */
    public BackGround getLifeAura() {
        return lifeAura;
    }

    /**
     * @return the lifeFrameBackground
     */
    public BackGround getLifeFrameBackground() {
        return lifeFrameBackground;
    }

    /**
     * @return the sematicAura
     */
    public BackGround getSematicAura() {
        return sematicAura;
    }

    /**
     * @return the sematicFrameBackground
     */
    public BackGround getSematicFrameBackground() {
        return sematicFrameBackground;
    }
}
