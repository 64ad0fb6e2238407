/*
 * Shows a bundled HTML page in a read-only editor pane wrapped in a scroll pane with custom
 * scrollbars, and can open it as a dialog frame. The constructor sets HTML content, builds the
 * scroll pane around itself and loads the page from the classpath. showDialog sizes an
 * ONormalFrame from global sizes and copies the parent's frame class and icon. It then installs
 * the scroll pane as the work pane, opens the frame, and locks either the parent frame or, with no
 * parent, the whole system.
 */
package com.dordenia.framework.sysmanager;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class UserExpeProgramPane extends JEditorPane {
    /** UI适配工具类实例对象 */
    public UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /** 常用组件空间间隔 */
    public int space = adapterUtil.getGlobalBaseSize("SPACING");

    /** 滚动层 */
    private JScrollPane scrollPane;

    /**
     * 创建帮助浏览器的实例对象。
     */
    public UserExpeProgramPane() {
        super();
        setContentType("text/html");
        setEditable(false);
        // Callers place getScrollPane() in a container, not this pane itself, so the custom
        // scrollbars are shown.
        scrollPane = createScrollPane(this);
        loadHelpPage();
    }

    /**
     * 显示html的帮助页面。
     */
    private void loadHelpPage() {
        URL url = null;
        try {

            ClassLoader loader = this.getClass().getClassLoader();
            // getResource returns null when the page is absent. setPage then throws IOException,
            // which is logged and leaves the pane empty.
            url = loader.getResource("com/dordenia/framework/sysmanager/userplan.html");
            setPage(url);
        } catch (IOException ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

    }

    /**
     * 获取帮助信息浏览器的滚动层。
     * 
     * @return 帮助浏览器滚动层。
     */
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * 创建滚动层。
     * 
     * @param component
     *            需要滚动的框架。
     * @return 滚动层。
     */
    private JScrollPane createScrollPane(Component component) {
        OScrollBar verosb = new OScrollBar(JScrollBar.VERTICAL, adapterUtil.getGlobalColor("CONTACTS_DATE_BLUE"), 4);
        // Each scroll unit moves ten times the global spacing; with SPACING 5 that is 50 pixels.
        verosb.setUnitIncrement(space * 10);
        OScrollBar horosb = new OScrollBar(JScrollBar.HORIZONTAL, adapterUtil.getGlobalColor("CONTACTS_DATE_BLUE"), 4);
        horosb.setUnitIncrement(space * 10);
        JScrollPane jspViewport = new JScrollPane(component);
        jspViewport.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        jspViewport.setVerticalScrollBar(verosb);
        jspViewport.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jspViewport.setHorizontalScrollBar(horosb);
        // Only the left side gets padding, three times the spacing.
        jspViewport.setBorder(BorderFactory.createEmptyBorder(0, space * 3, 0, 0));

        // The scroll pane and its viewport are both non-opaque, so whatever lies behind them shows
        // around the page content.
        jspViewport.setOpaque(false);
        jspViewport.getViewport().setOpaque(false);
        jspViewport.setWheelScrollingEnabled(true);
        return jspViewport;
    }

    /**
     * 显示帮助信息窗口。
     * 
     * @param parent
     *            父窗口，用来设置为模式对话框。Null表示为系统级模式对话框。
     */
    public static void showDialog(OBaseFrame parent) {
        int width = UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_WIDTH");
        int height = UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
        // The three-element boolean array holds only false values, the default for a new array.
        ONormalFrame baseDialog = new ONormalFrame(UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Label_UserExpeProgram"), "", false, new boolean[3]);
        baseDialog.setSize(width, height);
        baseDialog.setIconifiable(false);
        if (parent != null) {
            baseDialog.setFrameClass(parent.getFrameClass());
            baseDialog.setFrameIcon(parent.getFrameIcon());
        }

        UserExpeProgramPane helpDialog = new UserExpeProgramPane();
        baseDialog.setWorkPane(helpDialog.getScrollPane());
        // The frame is opened before locking, and the lock target depends on whether a parent was
        // given.
        baseDialog.open();
        if (parent != null) {
            baseDialog.lockFrame(parent);
        } else {
            baseDialog.setLockSystem(true);
        }
    }
}
