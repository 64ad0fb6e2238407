package com.dordenia.framework.tool.frame;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;

/**
 * HtmlViewerFrame
 *
 */
public class HtmlViewerFrame extends ONormalFrame {

    /**
     *  构造函数
     * @param title 帧标题
     * @param width 帧宽度
     * @param height 帧高度
     * @param url 加载的HTML页面
     */
    public HtmlViewerFrame(final String title, final int width,	final int height, final URL url) {
        this(title, width, height, url, false);
    }


    /**
     *  构造函数
     * @param title 帧标题
     * @param width 帧宽度
     * @param height 帧高度
     * @param url 加载的HTML页面
     * @param isMax 帧是否最大化显示
     */
    public HtmlViewerFrame(final String title, final int width,
            final int height, final URL url, final boolean isMax) {
        super(title, "", true, new boolean[] { false, false, true });
        setIconifiable(false);
        setSize(width, height);

        // The frame shows the pane's scroll pane rather than the pane itself, so the scroll bars
        // and in-page anchor scrolling come from HtmlViewerPane.
        HtmlViewerPane viewerPane = new HtmlViewerPane(url);
        setWorkPane(viewerPane.getScrollPane());
        if (isMax) {
            // Maximizing waits until the frame is shown. The listener stays registered, so every
            // later show maximizes the frame again.
            addComponentListener(new ComponentAdapter(){
                public void componentShown(ComponentEvent e) {
                    OBaseFrame frame = (OBaseFrame)e.getSource();
                    try {
                        frame.setMaximum(true);
                    } catch (Exception ex) {
                        // If maximizing fails, the error is logged and the frame keeps the size
                        // set above.
                        log.error(ex);
                    }
                }});
        }
    }

}
