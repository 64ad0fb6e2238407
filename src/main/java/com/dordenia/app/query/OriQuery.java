/*
 * Builds the query app frame: a QueryPane driven by a QueryController. The controller is
 * registered as an explorer listener in the constructor and removed in close before super.close,
 * so it follows explorer changes only while the frame is open.
 */
package com.dordenia.app.query;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.query.controller.QueryController;
import com.dordenia.app.query.view.QueryPane;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.ImageIcon;

/**
 * The query app's frame: the search pane with its controller, which follows the explorer's
 * changes while the frame is open.
 */
public class OriQuery extends OAppFrame {

    /**
     * Kept in a final field so that close removes the same listener the constructor added.
     */
    private final QueryController controller = new QueryController();

    public OriQuery() {
        super(UIAdapterUtil.getInstance().getLocalString("Query_APP_Title"), "OriQuery", false, true);
        setFrameIcon(new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("/search/shortcut/search.png")));
        QueryPane pane = new QueryPane();
        controller.setQueryPane(pane);
        setWorkPane(pane);
        OISEditorProcessor.addExplorerListener(controller);
    }

    @Override
    public void close() {
        // Removed before super.close so that the closed frame's controller stops getting explorer
        // events.
        OISEditorProcessor.removeExplorerListener(controller);
        super.close();
    }
}
