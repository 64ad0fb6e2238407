/*
 * Reads a packed picture-animation stream into memory and holds the colours and animation state
 * for one animator widget. The constructor takes default colours from UIAdapterUtil and, only for
 * a non-null stream, parses a length-prefixed text header into ControlModel steps followed by raw
 * image byte arrays. OPicAnimatorUI decodes frames from getAllPic() on demand and calls
 * clearBytePic once a frame is cached, so each byte slot is released after its first decode. The
 * timer, tween, popup, hover and index fields are only stored and returned here through their
 * getters and setters.
 */
package com.dordenia.framework.desktop.widget.model;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.TweenManager;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.animation.AnimatorUpdateManager;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPopupMenu;
import javax.swing.SwingWorker;

public class OPicAnimatorModel {
    private List<OPicAnimatorModel.ControlModel> ctrData;
    private String title;
    private byte[][] allPic;
    private List<BufferedImage> bgImgs;
    private Map<String, Object> attachInfo;
    private Color foreColor;
    private Color backColor;
    private Color compColor;
    private UIAdapterUtil uIAdapterUtil;
    private boolean isAutoAmination;
    private SwingWorker worker;
    private boolean hover = false;
    private Timeline timeLine;
    private TweenManager tweenManager;
    private AnimatorUpdateManager animator;
    private boolean isExited;
    private JPopupMenu popup;
    private int picIndex;

    public OPicAnimatorModel(InputStream file) {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        backColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
        foreColor = uIAdapterUtil.getGlobalColor("WHITE");
        compColor = uIAdapterUtil.getGlobalColor("WHITE_PER4");
        attachInfo = new HashMap<>();
        if (file != null) {
            parseData(file);
        }
    }

    public byte[][] getAllPic() {
        return allPic;
    }

    /**
     * Drops the raw bytes of one frame so they are not held alongside the decoded image that
     * OPicAnimatorUI caches; an index outside 0..length-1 is ignored.
     */
    public void clearBytePic(int index) {
        if (allPic.length > index && index >= 0) {
            allPic[index] = null;
        }
    }

    public List<OPicAnimatorModel.ControlModel> getCtrData() {
        return ctrData;
    }

    public List<BufferedImage> getBgPic() {
        return bgImgs;
    }

    /**
     * The overlay list is created on the first add, so getBgPic returns null until then;
     * OPicAnimatorUI checks for that null and draws overlays in insertion order.
     */
    public void addBgPic(BufferedImage bgImg) {
        if (bgImgs == null) {
            bgImgs = new ArrayList<>();
        }
        bgImgs.add(bgImg);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Map<String, Object> getAttachInfo() {
        return attachInfo;
    }

    public void addAttachInfo(String key, Object val) {
        attachInfo.put(key, val);
    }

    /**
     * The step list is created only here, so getCtrData stays null when the constructor was given
     * no stream.
     */
    private void parseData(InputStream file) {
        ctrData = new ArrayList<>();
        checkOutData(file);
    }

    /**
     * The header is an int length, then a string of that length read by OFileTool, split at '@'
     * into a step part and a resource part, each a comma list of '-'-separated fields. For example
     * '3-500-100,7-800-0@a-1024,b-2048' gives steps (3,500,100) and (7,800,0), then reads 1024 and
     * then 2048 bytes following the header into allPic[0] and allPic[1]; the text before each
     * resource dash is not used. Any exception is logged at SEVERE and ends parsing, keeping
     * whatever was filled so far.
     */
    private void checkOutData(InputStream file) {
        System.getProperty("java.io.tmpdir");
        try {
            int headLen = OFileTool.readInt(file);
            String headContent = " @ ";
            if (headLen != -1) {
                headContent = OFileTool.readString(file, headLen);
            }
            String[] ctrlInfo = headContent.split("@")[0].split(",");

            for (int i = 0; i < ctrlInfo.length; i++) {
                String[] tmp = ctrlInfo[i].split("-");
                ControlModel cmodel = new ControlModel(
                        Integer.parseInt(tmp[0]),//index
                        Integer.parseInt(tmp[1]),//duration
                        Integer.parseInt(tmp[2]));//delay
                ctrData.add(cmodel);
            }

            String[] resInfo = headContent.split("@")[1].split(",");
            allPic = new byte[resInfo.length][];
            for (int i = 0; i < resInfo.length; i++) {
                String[] picNameAndSize = resInfo[i].split("-");
                int size = Integer.parseInt(picNameAndSize[1]);
                byte[] bufferImage = new byte[size];
                int offset = 0;
                // InputStream.read may return fewer bytes than asked, so reading loops until the
                // buffer is full; at end of stream it stops and the unread tail of the buffer
                // stays zero.
                while (offset < size) {
                    int count = file.read(bufferImage, offset, size - offset);
                    if (count < 0) {
                        break;
                    }
                    offset += count;
                }

                allPic[i] = bufferImage;
            }

        } catch (Exception ex) {
            Logger.getLogger(OPicAnimatorModel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private String getAdaptionPath(int idx) {
        if (idx == 1) {
            return "res/large/image/";
        } else if (idx == 2) {
            return "res/normal/image/";
        }
        return "res/small/image/";
    }

    public Color getForeColor() {
        return foreColor;
    }

    public void setForeColor(Color foreColor) {
        this.foreColor = foreColor;
    }

    public Color getBackColor() {
        return backColor;
    }

    public void setBackColor(Color backColor) {
        this.backColor = backColor;
    }

    public Color getCompColor() {
        return compColor;
    }

    public void setCompColor(Color compColor) {
        this.compColor = compColor;
    }

    public boolean isAutoAmination() {
        return isAutoAmination;
    }

    public void setIsAutoAmination(boolean isAutoAmination) {
        this.isAutoAmination = isAutoAmination;
    }

    public boolean isHover() {
        return hover;
    }

    public void setHover(boolean hover) {
        this.hover = hover;
    }

    public SwingWorker getWorker() {
        return worker;
    }

    public void setWorker(SwingWorker worker) {
        this.worker = worker;
    }

    public Timeline getTimeLine() {
        return timeLine;
    }

    public void setTimeLine(Timeline timeLine) {
        this.timeLine = timeLine;
    }

    public TweenManager getTweenManager() {
        return tweenManager;
    }

    public void setTweenManager(TweenManager tweenManager) {
        this.tweenManager = tweenManager;
    }

    public AnimatorUpdateManager getAnimator() {
        return animator;
    }

    public void setAnimator(AnimatorUpdateManager animator) {
        this.animator = animator;
    }

    public boolean isExited() {
        return isExited;
    }

    public void setIsExited(boolean isExited) {
        this.isExited = isExited;
    }

    public JPopupMenu getPopup() {
        return popup;
    }

    public void setPopup(JPopupMenu popup) {
        this.popup = popup;
    }

    public int getPicIndex() {
        return picIndex;
    }

    public void setPicIndex(int picIndex) {
        this.picIndex = picIndex;
    }

    /**
     * 控制模型类。
     */
    public class ControlModel {

        /**
         * One animation step from the header, holding its first number as endIndex, then duration
         * and delay, exactly as parsed.
         */
        private int endIndex;
        private int duration;
        private int delay;

        public ControlModel(int endIndex, int duration, int delay) {
            this.endIndex = endIndex;
            this.duration = duration;
            this.delay = delay;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }
    }
}
