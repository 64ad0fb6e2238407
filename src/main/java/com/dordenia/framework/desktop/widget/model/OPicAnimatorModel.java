/*
 * Holds the data for a picture animation widget: a list of control entries, each with an end
 * index, a duration and a delay, plus one encoded byte array per picture. The constructor sets
 * default colours from UIAdapterUtil and, when images are given, builds a single control entry
 * from its arguments and encodes each image to bytes through OFileTool. A private stream path
 * reads a length-prefixed text header of control triples and picture sizes, then reads the picture
 * bytes that follow it in the same order. The remaining fields are runtime state such as the
 * worker, timeline, tween manager, animator, popup, current picture index, default image and image
 * cache, which other code stores and reads through plain accessors. Parse failures are logged and
 * never thrown, so callers must allow for partly filled data.
 */
package com.dordenia.framework.desktop.widget.model;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.TweenManager;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.animation.AnimatorUpdateManager;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * 动画数据模型
 * 
 *
 */
public class OPicAnimatorModel {
    /**
     * Both parse paths send any exception here as a stack trace instead of rethrowing it.
     */
    private Logger logger = OriLog.getLogger(OPicAnimatorModel.class);
    /**
     * 动画效果控制数据
     * 
     */
    private List<ControlModel> ctrData;
    private String title;
    /**
     * Each slot holds one picture's bytes, in the same order as the images or header entries it
     * came from.
     */
    private byte[][] allPic;
    private List<BufferedImage> bgImgs;
    private Map<String, Object> attachInfo;
    private Color foreColor;
    private Color backColor;
    private Color compColor;
    private UIAdapterUtil uIAdapterUtil;

    private boolean isAutoAmination;
    @SuppressWarnings("rawtypes")
    private SwingWorker worker;
    private boolean hover = false;
    private Timeline timeLine;
    private TweenManager tweenManager;

    private AnimatorUpdateManager animator;

    private boolean isExited;

    private JPopupMenu popup;

    private int picIndex;

    private BufferedImage defaultImage;

    /**
     * Created in the constructor, so it is never null, and the getter hands out this same map.
     */
    private Map<Integer, BufferedImage> imageCache;

    /**
     * When imgs is null or empty, parsing is skipped, so ctrData and allPic stay null until data
     * is supplied.
     */
    public OPicAnimatorModel(int endIndex, int duration, int delay,
            Image[] imgs){
        // The three colours are looked up by global colour keys and only act as defaults, since
        // the setters below replace them.
        uIAdapterUtil = UIAdapterUtil.getInstance();
        backColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
        foreColor = uIAdapterUtil.getGlobalColor("WHITE");
        compColor = uIAdapterUtil.getGlobalColor("WHITE_PER4");
        attachInfo = new HashMap<String, Object>();
        imageCache = new HashMap<Integer, BufferedImage>();
        if (imgs != null && imgs.length > 0) {
            parseData(endIndex, duration, delay, imgs);
        }
    }

    /**
     * 取得所有demo资源
     * 
     * @return
     */
    public byte[][] getAllPic(){
        return this.allPic;
    }
    /**
     * 清除指定位置的字节图片
     * 
     * @param index
     */
    @Deprecated
    public void clearBytePic(int index){
        // An index outside the array is ignored. A cleared slot stays null, so readers of
        // getAllPic must allow for null entries.
        if(allPic.length>index && index>=0){
            allPic[index]=null;
        }
    }
    /**
     * 取得控制数据
     * 
     * @return
     */
    public List<ControlModel> getCtrData(){
        return ctrData;
    }

    /**
     * Returns null until the first addBgPic call, because the list is created lazily.
     */
    public List<BufferedImage> getBgPic(){
        return this.bgImgs;
    }

    public void addBgPic(BufferedImage bgImg){
        if (bgImgs == null) {
            bgImgs = new ArrayList<BufferedImage>();
        }
        // Duplicates are allowed and insertion order is kept.
        bgImgs.add(bgImg);
    }

    public String getTitle(){
        return title;
    }

    public void setTitle(String title){
        this.title = title;
    }

    /**
     * Returns the live map, so changes made by the caller are visible here.
     */
    public Map<String, Object> getAttachInfo(){
        return attachInfo;
    }

    public void addAttachInfo(String key, Object val){
        // HashMap.put replaces any value already stored under the same key.
        attachInfo.put(key, val);
    }

    /**
     * ctrData is reset here because checkOutData only appends to it.
     */
    private void parseData(InputStream file){
        ctrData = new ArrayList<ControlModel>();
        checkOutData(file);
    }

    /**
     * 组装数据
     * 
     * @param endIndex
     * @param duration
     * @param delay
     * @param imgs
     */
    private void parseData(int endIndex, int duration, int delay, Image[] imgs){
        try {
            ctrData = new ArrayList<ControlModel>();
            // The control entry is added before any image is converted, so ctrData holds this one
            // entry even if a conversion later fails.
            ControlModel cmodel = new ControlModel(endIndex, duration, delay);
            ctrData.add(cmodel);
            if (imgs != null) {
                allPic = new byte[imgs.length][];
                for (int i = 0; i < imgs.length; i++) {
                    // Each Image must be a BufferedImage. Otherwise the cast fails, the error is
                    // logged, and allPic is left partly filled.
                    BufferedImage bImg = (BufferedImage) imgs[i];
                    allPic[i] = OFileTool.imageToBytes(bImg);
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

    }

    @SuppressWarnings("unused")
    private void checkOutData(InputStream file){
        try {
            // The stream starts with an int giving the header length, followed by that many
            // characters of header text.
            int headLen = OFileTool.readInt(file);
            String headContent = " @ ";
            // With a length of -1 the placeholder " @ " is used. Its fields are blank, so parseInt
            // throws, the catch logs it, and ctrData stays empty.
            if (headLen != -1) {
                headContent = OFileTool.readString(file, headLen);
            }
            System.out.println("headContent :" + headContent);
            // 控制信息
            String[] ctrlInfo = headContent.split("@")[0].split(",");
            for (int i = 0; i < ctrlInfo.length; i++) {
                String[] tmp = ctrlInfo[i].split("-");
                ControlModel cmodel = new ControlModel(Integer.parseInt(tmp[0]),
                        Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]));
                // Entries are appended in header order; a bad triple stops parsing, and entries
                // already added stay.
                ctrData.add(cmodel);
            }
            // 图片资源信息
            String[] resInfo = headContent.split("@")[1].split(",");
            // The array is sized to the number of pairs, so in the example above it gets two
            // slots.
            allPic = new byte[resInfo.length][];
            for (int i = 0; i < resInfo.length; i++) {
                String[] picNameAndSize = resInfo[i].split("-");
                // Only the size field is used; the name field is read past. The example's slots
                // become arrays of 1024 and 2048 bytes.
                int size = Integer.parseInt(picNameAndSize[1]);
                byte[] bufferImage = new byte[size];
                int offset = 0;
                // InputStream.read may return fewer bytes than asked for, so the loop keeps
                // reading until the full size is filled.
                while (offset < size) {
                    int count = file.read(bufferImage, offset, size - offset);
                    // If the stream ends early, the loop stops and the rest of the buffer stays
                    // zero-filled, yet it is still stored.
                    if (count < 0) {
                        break;
                    }
                    offset += count;
                }
                // The pictures' bytes are read back to back, so each buffer must be read fully
                // before the next one starts.
                allPic[i] = bufferImage;
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    public Color getForeColor(){
        return foreColor;
    }

    public void setForeColor(Color foreColor){
        this.foreColor = foreColor;
    }

    public Color getBackColor(){
        return backColor;
    }

    public void setBackColor(Color backColor){
        this.backColor = backColor;
    }

    public Color getCompColor(){
        return compColor;
    }

    public void setCompColor(Color compColor){
        this.compColor = compColor;
    }

    public boolean isAutoAmination(){
        return isAutoAmination;
    }

    public void setIsAutoAmination(boolean isAutoAmination){
        this.isAutoAmination = isAutoAmination;
    }

    public boolean isHover(){
        return hover;
    }

    public void setHover(boolean hover){
        this.hover = hover;
    }

    public SwingWorker getWorker(){
        return worker;
    }

    public void setWorker(SwingWorker worker){
        this.worker = worker;
    }

    public Timeline getTimeLine(){
        return this.timeLine;
    }

    public void setTimeLine(Timeline timeLine){
        this.timeLine = timeLine;
    }

    public TweenManager getTweenManager(){
        return this.tweenManager;
    }

    public void setTweenManager(TweenManager tweenManager){
        this.tweenManager = tweenManager;
    }

    public AnimatorUpdateManager getAnimator(){
        return animator;
    }

    public void setAnimator(AnimatorUpdateManager animator){
        this.animator = animator;
    }

    public boolean isExited(){
        return this.isExited;
    }

    public void setIsExited(boolean isExited){
        this.isExited = isExited;
    }

    public JPopupMenu getPopup(){
        return popup;
    }

    public void setPopup(JPopupMenu popup){
        this.popup = popup;
    }

    public int getPicIndex(){
        return picIndex;
    }

    public void setPicIndex(int picIndex){
        this.picIndex = picIndex;
    }

    public BufferedImage getDefaultImage(){
        return this.defaultImage;
    }

    public void setDefaultImage(BufferedImage defaultImage){
        this.defaultImage = defaultImage;
    }

    public Map<Integer, BufferedImage> getImageCache(){
        return this.imageCache;
    }

    /**
     * This is an inner class, so each instance keeps a reference to its enclosing model.
     */
    public class ControlModel {
        private int endIndex;
        private int duration;
        private int delay;

        /**
         * The three values are stored as given, with no range or order check.
         */
        public ControlModel(int endIndex, int duration, int delay){
            this.endIndex = endIndex;
            this.duration = duration;
            this.delay = delay;
        }

        public int getDelay(){
            return delay;
        }

        public void setDelay(int delay){
            this.delay = delay;
        }

        public int getDuration(){
            return duration;
        }

        public void setDuration(int duration){
            this.duration = duration;
        }

        public int getEndIndex(){
            return endIndex;
        }

        public void setEndIndex(int endIndex){
            this.endIndex = endIndex;
        }
    }
}
