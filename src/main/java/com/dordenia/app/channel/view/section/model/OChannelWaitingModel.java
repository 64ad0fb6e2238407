/*
 * Supplies a waiting indicator's tip text, colours, font and a three-frame animation. Both
 * constructors load the colours, the font and all frames at once, and getImage hands the frames
 * out in rotation. When no tip is given, the adapter's global loading string is used.
 */
package com.dordenia.app.channel.view.section.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

public class OChannelWaitingModel {
    private Color colorBackground;
    private Color colorBackgroundBorder;

    private Font fontTip;
    private Color colorTip;

    private BufferedImage[] images;
    /**
     * Frame count; it also sizes images and bounds the rotation in getImage.
     */
    private int imageSize = 3;
    /**
     * File name pattern, numbered from 1, so the frames load as loading-1.png up to loading-3.png.
     */
    private String waitingImageName = "loading-%d.png";
    private Boolean imageLoaded = false;
    private int curShowImageIndex = 0;
    private String tips;


    private UIAdapterUtil adapter;

    public OChannelWaitingModel() {
        this.tips = UIAdapterUtil.getInstance().getGlobalString("Global_Wait_Loading");
        images = new BufferedImage[imageSize];
        loadImages();
    }

    public OChannelWaitingModel(String tips) {
        // Only null falls back to the global string; any other value, including an empty one, is
        // kept as given.
        if (tips == null) this.tips = UIAdapterUtil.getInstance().getGlobalString("Global_Wait_Loading");
        else this.tips = tips;
        images = new BufferedImage[imageSize];
        loadImages();
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    private void loadImages() {
        adapter = UIAdapterUtil.getInstance();
        colorBackground = adapter.getGlobalColor("DEEP_BLUE");
        colorBackgroundBorder = adapter.getGlobalColor("WHITE");
        colorTip = adapter.getGlobalColor("WHITE");
        fontTip = adapter.getGlobalFont("SMALL_FONT");
        // imageLoaded stops a second call on the same instance from loading the frames again.
        if (!imageLoaded) {
            for (int i = 0; i < imageSize; i++) {
                String sImage = String.format(waitingImageName, i + 1);
                images[i] = loadImage(sImage);
            }
            imageLoaded = true;
        }

    }

    private BufferedImage loadImage(String path) {
        BufferedImage ret = null;
        try {
            // Frames come from the adapter's /basic/widget/ folder; any Exception or Error during
            // the load is swallowed.
            ret = (BufferedImage) adapter.getGlobalImage("/basic/widget/" + path);
        } catch (Exception ex) {
            // a missing image leaves null in its slot
        } catch (Throwable e) {
            // a missing image leaves null in its slot
        }
        return ret;
    }

    /**
     * Returns the current frame and then advances, wrapping after the last, so successive calls
     * give frames 0, 1, 2, 0. It is synchronized, so concurrent callers cannot both read the same
     * slot and push the index past the end. A frame that failed to load comes back as null.
     */
    public synchronized BufferedImage getImage() {
        BufferedImage ret = images[curShowImageIndex++];
        if (curShowImageIndex >= imageSize) {
            curShowImageIndex %= imageSize;
        }
        return ret;
    }

    public Color getColorBackground() {
        return colorBackground;
    }

    public void setColorBackground(Color colorBackground) {
        this.colorBackground = colorBackground;
    }

    public Color getColorBackgroundBorder() {
        return colorBackgroundBorder;
    }

    public void setColorBackgroundBorder(Color colorBackgroundBorder) {
        this.colorBackgroundBorder = colorBackgroundBorder;
    }

    public Color getColorTip() {
        return colorTip;
    }

    public void setColorTip(Color colorTip) {
        this.colorTip = colorTip;
    }

    public Font getFontTip() {
        return fontTip;
    }

    public void setFontTip(Font fontTip) {
        this.fontTip = fontTip;
    }
}
