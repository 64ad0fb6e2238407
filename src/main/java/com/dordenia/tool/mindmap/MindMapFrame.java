/*
 * Builds a fixed-size internal frame (1500 by 750, not maximizable and not iconifiable) titled
 * "MindMap", installs a MindMapPane as its work pane and immediately asks the pane to open an
 * empty path.
 */
package com.dordenia.tool.mindmap;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * the ui for the mindmap frame
 * 
 */
@SuppressWarnings("serial")
public class MindMapFrame extends ONormalFrame {

    private MindMapPane mindMapPane;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * ui
     * 
     */
    public MindMapFrame() {
        super("", "", false, new boolean[3]);
        this.setMaximizable(false);
        this.setIconifiable(false);
        int width = 1500;
        int height = 750;
        this.setSize(width, height);
        this.setTitle("MindMap");
        createComps();
    }

    /**
     * create the comps
     * 
     */
    private void createComps() {
        mindMapPane = new MindMapPane();
        setWorkPane(mindMapPane);
        // open is called only after setWorkPane, so the pane is already attached when it loads;
        // the integer result code returned by open is not checked here.
        mindMapPane.open("");
    }
}
