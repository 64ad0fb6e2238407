/*
 * Pairs an image file with a thumbnail that stays null until setThumbnail is called. Ordering
 * compares file names only, by case-sensitive String order, so same-named files in different
 * folders compare equal.
 */
package com.dordenia.tool.image.imagegroup;

import java.awt.image.BufferedImage;
import java.io.File;

public class ImageGroupElement implements Comparable<ImageGroupElement>{

    private File file;

    private BufferedImage thumbnail;

    public ImageGroupElement(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public BufferedImage getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(BufferedImage thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int compareTo(ImageGroupElement o) {
        return file.getName().compareTo(o.getFile().getName());
    }
}
