/*
 * Shows the HTML page at a given URL, read-only, inside a frame that cannot be iconified. The
 * constructor stores the URL and a spacing unit before it builds the inner editor pane. It must do
 * so first, because the editor's constructor loads the page and sizes its scroll bars and border
 * from those fields. The frame's work pane is the scroll pane that wraps the editor. Any error
 * while loading is logged, and the frame still opens.
 */
package com.dordenia.framework.tool.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class HtmlViewerFrame extends ONormalFrame {

    private UIAdapterUtil adapterUtil;

    private int space;
    /**
     * Read by loadHelpPage while HtmlEditorPane is being built, so it must be assigned before that
     * pane is created.
     */
    private URL url;

    public HtmlViewerFrame(String title, int width, int height, URL url) {
        super(title, "", false, new boolean[3]);
        setIconifiable(false);
        setFrameIconShowed(false);
        setSize(width, height);
        this.url = url;
        adapterUtil = UIAdapterUtil.getInstance();
        // Base spacing unit: the scroll steps use ten of it and the left inset uses three. For
        // example, a SPACING of 4 gives 40-pixel scroll steps and a 12-pixel left inset.
        space = adapterUtil.getGlobalBaseSize("SPACING");

        HtmlEditorPane htmlEditorPane = new HtmlEditorPane();
        this.setWorkPane(htmlEditorPane.getScrollPane());
    }

    /**
     * A non-static inner class, so it reads the adapterUtil, space and url fields of the frame
     * that encloses it.
     */
    class HtmlEditorPane extends JEditorPane {

        private JScrollPane scrollPane;
        public HtmlEditorPane() {
            this.setContentType("text/html");
            this.setEditable(false);
            this.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            scrollPane = createScrollPane(this);
            // Called last, so the font and the scroll pane already exist when the page is
            // requested.
            loadHelpPage();
        }

        private void loadHelpPage() {
            try {
                this.setPage(url);
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }

        public JScrollPane getScrollPane() {
            return scrollPane;
        }

        private JScrollPane createScrollPane(Component component) {

            //以下创建滚动条
            OScrollBar verosb = new OScrollBar(OScrollBar.VERTICAL, adapterUtil.getGlobalColor("CONTACTS_DATE_BLUE"), 4);
            verosb.setUnitIncrement(space * 10);
            OScrollBar horosb = new OScrollBar(OScrollBar.HORIZONTAL, adapterUtil.getGlobalColor("CONTACTS_DATE_BLUE"), 4);
            horosb.setUnitIncrement(space * 10);
            JScrollPane jspViewport = new JScrollPane(component);

            jspViewport.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            jspViewport.setVerticalScrollBar(verosb);
            jspViewport.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            jspViewport.setHorizontalScrollBar(horosb);

            // Indents only the left edge of the content; the top, bottom and right have no border.
            jspViewport.setBorder(BorderFactory.createEmptyBorder(0, space * 3, 0, 0));

            // The scroll pane and its viewport are both made non-opaque, so whatever lies behind
            // them shows where the editor does not paint.
            jspViewport.setOpaque(false);
            jspViewport.getViewport().setOpaque(false);
            jspViewport.setWheelScrollingEnabled(true);
            return jspViewport;
        }

    }
}
