/*
 * Stateless runtime helpers. One checks heap headroom through the JVM memory MXBean, and the other
 * grabs part of the screen with java.awt.Robot.
 */
package com.dordenia.framework.rt.common;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

/**
 * 运行时支撑平台服务类
 *
 */
public class RuntimeUtils {

    /**
     * 功能描述：查询系统运行空间可用内存足够
     *
     * @return 剩余内存空间大于150M返回true，小于等于150M返回false
     */
    public static boolean isMemoryEnough() {
        return isMemoryEnough(150);
    }

    /**
     * 功能描述：查询系统运行空间可用内存足够
     *
     * @param minSize:允许的最小可用空间,单位：M
     * @return 剩余内存空间大于minSize返回true，否则返回false
     */
    public static boolean isMemoryEnough(int minSize) {
        MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
        // 堆内存的使用数
        MemoryUsage heap = mem.getHeapMemoryUsage();
        int bytesPerMb = 1024 * 1024;
        // Headroom is max minus used heap, not committed heap. getMax returns -1 when no maximum
        // is defined, which makes the headroom negative and the check false.
        long freeMemSize = heap.getMax() - heap.getUsed();
        // Integer division truncates, so 150.9 MB free counts as 150 and the no-argument check
        // needs at least 151 whole megabytes.
        int freeMem = (int) (freeMemSize / bytesPerMb);
        if (freeMem > minSize) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 描述：执行实现截屏
     *
     * @param x      截取的起始坐标
     * @param y      截取的起始坐标
     * @param width  截取的宽度
     * @param height 截取的高度
     */
    public static BufferedImage screenCapture(int x, int y, int width, int height) {
        BufferedImage scImg = null;
        Robot robot = null;
        try {
            robot = new Robot();
        } catch (AWTException e) {
            // AWTException, raised when the platform disallows low-level input control, is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        Rectangle scRect = new Rectangle(x, y, width, height);
        // Coordinates are in screen space; createScreenCapture throws IllegalArgumentException
        // when the width or height is zero or negative.
        scImg = robot.createScreenCapture(scRect);
        return scImg;
    }
}
