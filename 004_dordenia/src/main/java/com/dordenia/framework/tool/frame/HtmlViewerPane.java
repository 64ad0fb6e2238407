/*
 * Shows a read-only HTML page loaded from a URL inside its own scroll pane, and handles in-page
 * anchor links by scrolling that pane. The constructor sets font and spacing before building the
 * scroll pane, because createScrollPane reads space for the scroll bars. It then loads the page
 * and installs the hyperlink listener. Callers place getScrollPane() in a container rather than
 * the editor itself, since anchor jumps move that scroll pane's viewport.
 */
package com.dordenia.framework.tool.frame;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

/**
 * HtmlViewerPane
 *
 */
public class HtmlViewerPane extends JEditorPane {

    private UIAdapterUtil adapterUtil;



    // 要加载的HTML页面的URL
    private URL url;

    // 包含文本区域的滚动面板
    private JScrollPane scrollPane;

    // UI默认间距大小
    private int space;

    /**
     * 构造函数
     *
     * @param url 要加载的HTML页面的URL
     */
    public HtmlViewerPane(final URL url) {
        this.url = url;
        adapterUtil = UIAdapterUtil.getInstance();

        setContentType("text/html");
        // Read-only mode is what lets the HTML editor kit deliver hyperlink events to the listener
        // added below.
        setEditable(false);
        setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        // space must be set before createScrollPane, which multiplies it by 10 for both scroll
        // bars; for example, a spacing of 4 gives a unit increment of 40.
        space = adapterUtil.getGlobalBaseSize("SPACING");
        scrollPane = createScrollPane(this);
        // A failed load is only logged, so the pane is still built, just without a page.
        loadHtmlPage();

        // 添加处理页内锚点链接跳转的监听器
        addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(final HyperlinkEvent e) {
                // Only clicks (ACTIVATED) are handled; ENTERED and EXITED hover events pass
                // through.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    String description = e.getDescription();
                    // Only fragment links such as "#intro" are handled. The id after '#' is looked
                    // up with HTMLDocument.getElement, which matches an element's id attribute;
                    // other links do nothing.
                    if (description != null && description.startsWith("#")) {
                        try {
                            String id = description.substring(1);
                            HTMLDocument document = (HTMLDocument) e
                                    .getSourceElement().getDocument();
                            Element targetElement = document.getElement(id);
                            if (targetElement != null) {
                                // The element's start offset is mapped to view coordinates and
                                // only its y is used, so the view jumps to that height and
                                // horizontal scrolling resets to 0.
                                Rectangle modelToView = modelToView(targetElement
                                        .getStartOffset());
                                getScrollPane()
                                        .getViewport()
                                        .setViewPosition(
                                                new Point(0, modelToView.y));
                                }
                            } catch (Exception ex) {
                                // Ignore BadLocationException
                            }
                        }
                    }
                }
            });

        }

    /**
     * 加载HTML页面
     */
    private void loadHtmlPage() {
        try {
            // Any exception from loading is logged with its stack trace and not rethrown.
            setPage(url);
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * 获取滚动面板
     *
     * @return 滚动面板
     */
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * 创建滚动面板
     *
     * @param component 滚动面板的内容
     * @return 滚动面板
     */
    private JScrollPane createScrollPane(final Component component) {
        OScrollBar verosb = new OScrollBar(OScrollBar.VERTICAL);
        verosb.setUnitIncrement(space * 10);

        OScrollBar horosb = new OScrollBar(OScrollBar.HORIZONTAL);
        horosb.setUnitIncrement(space * 10);

        // The scroll pane wraps the given component, here this editor. It has no border, and it
        // and its viewport are non-opaque, so only the editor paints a background.
        JScrollPane jspViewport = new JScrollPane(component);
        jspViewport.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        jspViewport.setVerticalScrollBar(verosb);
        jspViewport.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jspViewport.setHorizontalScrollBar(horosb);
        jspViewport.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jspViewport.setOpaque(false);
        jspViewport.getViewport().setOpaque(false);
        jspViewport.setWheelScrollingEnabled(true);
        return jspViewport;
    }
}
