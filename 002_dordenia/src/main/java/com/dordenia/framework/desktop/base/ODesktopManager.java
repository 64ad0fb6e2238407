/*
 * Keeps one shared desktop manager that recenters shortcut panes. setSupportShortCutList records
 * each pane's starting x, the first pane's width and the gap between the first two panes. refresh
 * tells every DesktopListener to prepare, then on the Swing event thread moves the visible panes
 * into the leftmost slots, shifted right so they stay centered. setSupportShortCutList must be
 * called before refresh, or relocation does nothing.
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

    private Logger logger = OriLog.getLogger(this.getClass());

    private static ODesktopManager inst = null;

    public synchronized static ODesktopManager getInstance() {
        if (inst == null) {
            inst = new ODesktopManager();
        }
        return inst;
    }

    private List<DesktopListener> listenerList = new ArrayList<DesktopListener>();
    private List<OAppShortCutBasePane> supportShortCutList;
    private int[] xArray;
    private int space = 0;// 快捷方式之间的间隔
    private int width = 0;// 快捷方式的宽度

    public void refresh() {
        notifyDesktopListener();
        // Queued on the event thread so relocation runs after the listeners have been notified and
        // sees any visibility changes they made.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                relocateShortCuts();
            }
        });
    }

    public void addDesktopListener(DesktopListener oDesktopListener) {
        listenerList.add(oDesktopListener);
    }

    public void removeDesktopListener(DesktopListener oDesktopListener) {
        listenerList.remove(oDesktopListener);
    }

    private void notifyDesktopListener() {
        for (int i = 0; i < listenerList.size(); i++) {
            listenerList.get(i).notifyBeforeRefresh();
        }
    }

    /**
     * 设置桌面支持的全部快捷方式
     * 
     * @param shortCutList
     */
    public void setSupportShortCutList(List<OAppShortCutBasePane> shortCutList) {
        supportShortCutList = shortCutList;
        if (shortCutList != null && !shortCutList.isEmpty()) {
            xArray = new int[shortCutList.size()];
            for (int i = 0; i < shortCutList.size(); i++) {
                OAppShortCutBasePane shortCut = shortCutList.get(i);
                xArray[i] = shortCut.getX();
                if (i == 0) {
                    width = shortCut.getWidth();
                }
            }
            if (xArray.length > 1) {
                // The gap assumes evenly spaced panes: with x values 10 and 110 and a width of 80,
                // space is 20; a single pane leaves space at 0.
                space = xArray[1] - xArray[0] - width;
            }
        }
    }

    /**
     * 重新整理快捷方式的位置，居中显示
     */
    private void relocateShortCuts() {
        List<OAppShortCutBasePane> showList = new ArrayList<OAppShortCutBasePane>();
        if (supportShortCutList != null && !supportShortCutList.isEmpty()) {
            int size = supportShortCutList.size();

            int count = 0;
            for (int i = 0; i < size; i++) {
                OAppShortCutBasePane shortCut = supportShortCutList.get(i);
                if (shortCut.isVisible()) {
                    count++;
                    showList.add(shortCut);
                }

            }
            // Half the width freed by hidden panes: with 5 panes, 3 of them visible, width 80 and
            // space 20, the offset is 2*100/2 = 100.
            int x_offset = (size - count) * (width + space) / 2;
            for (int i = 0; i < count; i++) {
                OAppShortCutBasePane shortCut = showList.get(i);
                // Visible panes take the original slots in order, so the i-th visible pane goes to
                // xArray[i] plus the offset and keeps its own y.
                shortCut.setLocation(xArray[i] + x_offset, shortCut.getY());
            }
        }
    }

}
