/*
 * Wraps an ImageGroup in a BorderLayout panel and can swap it for a waiting pane while images are
 * being added. Most public methods forward straight to the group. The add method brackets the
 * group's work with the waiting view and with the group's loading flag. Property listeners are
 * attached to the group rather than to this panel.
 */
package com.dordenia.tool.image.imagegroup;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 组合图控件(带内部等待窗体)
 *
 */
public class ImageGroupPane extends JPanel{

    protected OWaiting waitingpane;
    private ImageGroup group;

    public ImageGroupPane(int dispalyMax){
        this(dispalyMax,false);
    }

    public ImageGroupPane(int dispalyMax,boolean showClearButton){
        this.setLayout(new BorderLayout());
        this.group = new ImageGroup(dispalyMax,showClearButton);
        // The waiting pane is built once here and reused for every add, with its localized tip
        // text.
        this.waitingpane = new OWaiting(UIAdapterUtil.getInstance().getLocalString("ImageGroup_Add_Tip"));
        this.add(group, BorderLayout.CENTER);
    }

    private void setWaitingVisible(boolean state){
        final boolean result = state;
        //在UI线程中切换显示内容，可从非UI线程调用
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Clearing all children first keeps exactly one component, either the waiting pane
                // or the group, in the CENTER slot.
                removeAll();
                if(result){
                    ImageGroupPane.this.add((Component) waitingpane, BorderLayout.CENTER);
                }else{
                    ImageGroupPane.this.add(group, BorderLayout.CENTER);
                }
                // Revalidate and repaint are needed after changing children; without them the swap
                // would not show until some later layout pass.
                revalidate();
                repaint();
            }
        });

    }

    public void open(List<String> imageList) {
        // The loading flag is held true only for the duration of the group's own open call.
        group.setLoading(true);
        group.open(imageList);
        group.setLoading(false);
        // Listeners are told the height may have changed so a surrounding layout can resize to fit
        // the new images.
        group.fireHeightPropertyChangeEvent();
    }

    public void add(List<String> imageList, int mode) {
        // Both swaps are queued through invokeLater in order. When called off the UI thread, the
        // waiting view shows and the group returns only after the load. When called on the UI
        // thread, both swaps run after this method returns, so the waiting view is never seen.
        this.setWaitingVisible(true);
        group.setLoading(true);
        group.add(imageList,mode);
        group.setLoading(false);
        this.setWaitingVisible(false);
    }

    public void addAction(Action action) {
        group.addAction(action);
    }

    public void clearDirty() {
        group.clearDirty();
    }

    public void close() {
        group.close();
    }

    public int getAddibleNum() {
        return group.getAddibleNum();
    }

    public int getDisplayMax() {
        return group.getDisplayMax();
    }

    public boolean isDirty() {
        return group.isDirty();
    }

    public boolean outOfMax(int size) {
        return group.outOfMax(size);
    }

    public List<File> save() {
        return group.save();
    }

    public void setBtnText(String text) {
        group.setBtnText(text);
    }

    public String getBtnText() {
        return group.getBtnText();
    }

    public ImageGroup getGroup() {
        return this.group;
    }

    /**
     * Listeners added to the pane receive the group's events, with the group as their source.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        this.group.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        this.group.removePropertyChangeListener(l);
    }

}
