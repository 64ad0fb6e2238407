/*
 * Hosts a TimeFlowEditorPanel in an internal frame whose size, icon and waiting text come from
 * UIAdapterUtil. setWorkPane makes the panel's controller the frame executer, gives it a
 * back-reference and listens to its changes. stateChanged then either closes the frame and drops
 * it from TimeFlowCacheManager's editors after save-and-close, or registers it there under the
 * snippet id. refleshData swaps in a new panel built from another card, and the OWaiting glass
 * pane is shown while saving.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimeFlowEditor extends ONormalFrame implements ChangeListener {
    private UIAdapterUtil adapter;
    private OWaiting waiting;
    private TimeFlowEditorPanel editPanel = null;

    public TimeFlowEditor(String nodeId ){
        super("","TimeFlowFrame",false,new boolean[3]);
        this.setMaximizable(false);
        adapter = UIAdapterUtil.getInstance();
        init();
    }

    public TimeFlowEditor(String isid, String tfid) {
        super("","TimeFlowFrame",false,new boolean[3]);
        adapter = UIAdapterUtil.getInstance();
        init();
    }

    public TimeFlowEditor() {
        super("","TimeFlowFrame",false,new boolean[3]);
        this.setMaximizable(false);
        adapter = UIAdapterUtil.getInstance();
        init();
    }
    /**
     * The waiting pane is installed hidden as the glass pane; showWaiting later toggles it.
     */
    private void init(){
        Image icon = adapter.getLocalImage("/timeflow/app/timeflow.png");
        this.setFrameIcon(new ImageIcon(icon));
        int ow = adapter.getLocalBaseSize("TF_TODO_FRAME_WIDTH");
        int oh = adapter.getLocalBaseSize("TF_TODO_FRAME_HEIGHT");
        this.setSize(ow,oh);

        waiting = new OWaiting(adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Save"));
        waiting.setVisible(false);
        this.setGlassPane(waiting);
    }
    /**
     * The work pane must be a TimeFlowEditorPanel, or the cast throws ClassCastException. Every
     * pane set here subscribes this frame to its controller.
     */
    @Override
    public void setWorkPane(Component workpane) {
        super.setWorkPane(workpane);
        editPanel = (TimeFlowEditorPanel)workpane;
        setFrameExecuter(editPanel.getController());
        editPanel.getController().setEditor(this);
        editPanel.getController().addChangeListener(this);
    }
    /**
     * 刷新界面的数据
     */
    public void refleshData(TimeCard card) {
        if(card == null ) return ;
        // The old controller is unsubscribed before its panel is replaced, so only the new
        // controller's events reach stateChanged. This requires setWorkPane to have run already,
        // or editPanel is null.
        editPanel.getController().removeChangeListener(this);
        this.getWorkpane().removeAll();
        TimeFlowEditorModel model = new TimeFlowEditorModel(card);
        TimeFlowEditorPanel panel = new TimeFlowEditorPanel(model);
        this.setWorkPane(panel);
        this.setTitle(model.getInfoSnippet().getLocaltitle());

        this.revalidate();
        this.repaint();
        active();

    }
    public void setReadOnly(boolean readOnly) {
        this.setGlassPane(waiting);
    }
    /**
     * The pane is set on the root pane again before showing, in case another glass pane replaced
     * it. Hiding only changes visibility.
     */
    public void showWaiting(boolean wait){
        if(wait){
            this.getRootPane().setGlassPane(waiting);
            waiting.setVisible(true);
        }else{
            waiting.setVisible(wait);
        }
    }
    @Override
    public void stateChanged(ChangeEvent e){
        // Editors are cached by snippet id, and a null or blank id is never added or removed.
        String isid = editPanel.getModel().getInfoSnippet().getId();
        if(editPanel.getController().isSaveAndClose()){
            editPanel.close();
            if(isid != null && ! isid.trim().equals("") && TimeFlowCacheManager.getEditors().containsKey(isid))
                TimeFlowCacheManager.removeEditor(isid);
            // Pre-close handling is turned off and closing enabled, so close() shuts the frame
            // directly.
            this.getFrameExecuter().setDoBeforeCloseEnabled(false);
            this.getFrameExecuter().getFrame().setCloseEnabled(true);
            this.getFrameExecuter().getFrame().close();
        }else{
            if(isid != null && ! isid.trim().equals("") && ! TimeFlowCacheManager.getEditors().containsKey(isid))
                TimeFlowCacheManager.setEditor(isid,this);
        }
    }

    public TimeFlowEditorPanel getPanel(){
        return editPanel;
    }
    /**
     * The frame is centred on the screen: an 800x600 frame on a 1920x1080 screen opens at (560,
     * 240).
     */
    @Override
    public void open(){
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        super.open(new Point((size.width - this.getWidth())/2, (size.height - this.getHeight())/2));
    }
}
