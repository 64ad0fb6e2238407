/*
 * Keeps one shared desktop manager. On refresh it first tells each registered listener that a
 * refresh is coming, then repacks the visible desktop shortcuts on the Swing event thread.
 * setSupportShortCutList must run first: it records each shortcut's starting x position, the first
 * shortcut's width and the gap between the first two, and relocation reuses these. Relocation
 * moves visible shortcuts into the leftmost recorded slots and shifts them right by half the width
 * freed by hidden ones, which keeps the row centered.
 */
package com.dordenia.framework.desktop.base;

import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.event.DesktopListener;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ODesktopManager {
    private Logger logger = OriLog.getLogger(getClass());

    private static ODesktopManager inst = null;

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public synchronized static ODesktopManager getInstance() {
        if (inst == null) {
            inst = new ODesktopManager();
        }
        return inst;
    }

    /**
     * 进入桌面的刷新操作接口
     */
    public void refresh() {
        // Listeners run on the caller's thread, in the order they were added, before relocation is
        // queued.
        this.notifyDesktopListener();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ODesktopManager.this.relocateShortCuts();
            }
        });
    }

    private List<DesktopListener> listenerList = new ArrayList<DesktopListener>();

    public void addDesktopListener(DesktopListener l) {
        listenerList.add(l);
    }

    public void removeDesktopListener(DesktopListener l) {
        listenerList.remove(l);
    }

    private void notifyDesktopListener() {
        for (int i = 0; i < this.listenerList.size(); i++) {
            this.listenerList.get(i).notifyBeforeRefresh();
        }
    }

    private List<OAppShortCutBasePane> supportShortCutList;

    /**
     * 设置桌面的图标,必须保证桌面图标X轴的位置间隔是依次固定的。
     */
    public void setSupportShortCutList(List<OAppShortCutBasePane> supportShortCutList) {
        this.supportShortCutList = supportShortCutList;
        if (supportShortCutList == null || supportShortCutList.isEmpty()) {
            return;
        }
        // Positions are captured only here; relocateShortCuts moves shortcuts but never rewrites
        // this array, so the slots stay the original ones.
        xArray = new int[supportShortCutList.size()];
        for (int i = 0; i < supportShortCutList.size(); i++) {
            OAppShortCutBasePane shortCut = supportShortCutList.get(i);
            xArray[i] = shortCut.getX();
            if (i == 0) {
                width = shortCut.getWidth();
            }
        }
        if (xArray.length > 1) {
            // The gap comes from the first pair only: with x at 10 and 110 and width 80, space is
            // 20. With a single shortcut, space keeps its previous value.
            space = xArray[1] - xArray[0] - width;
        }
    }

    private int[] xArray;

    private int space = 0;

    private int width = 0;

    private void relocateShortCuts() {
        List<OAppShortCutBasePane> showList = new ArrayList<OAppShortCutBasePane>();
        if (supportShortCutList == null || supportShortCutList.isEmpty()) {
            return;
        }
        int size = supportShortCutList.size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            OAppShortCutBasePane shortCut = supportShortCutList.get(i);
            if (shortCut.isVisible()) {
                count++;
                showList.add(shortCut);
            }
        }
        // Half the room freed by hidden shortcuts: 5 shortcuts with width 80, space 20 and 3
        // visible give (5-3)*100/2 = 100, so the visible ones land at xArray[0..2] plus 100.
        int x_offset = (size - count)*(width+space)/2;
        for (int i = 0; i < count; i++) {
            OAppShortCutBasePane shortCut = showList.get(i);
            shortCut.setLocation(xArray[i] + x_offset, shortCut.getY());
        }
    }
}
