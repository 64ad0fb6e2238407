/*
 * Read-only HTML editor pane that shows a service statement loaded from a classpath resource,
 * wrapped in a scroll pane with custom scroll bars. The constructor sets up the pane, builds the
 * scroll pane around itself and then loads the page. showDialog builds a non-iconifiable frame
 * sized from global settings and places the pane's scroll pane in it as the work pane. It opens
 * the frame, then locks it to the parent or, with no parent, to the whole system.
 */
package com.dordenia.framework.user.view;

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
import javax.swing.JScrollPane;

/**
 * 协议对话框
 */
public class CloudUserServiceStatementPane extends JEditorPane {
    public UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * Base spacing unit that scales the scroll increments and the left border. With space 5, the
     * unit increment is 50 and the left inset 15.
     */
    public int space = adapterUtil.getGlobalBaseSize("SPACING");

    private JScrollPane scrollPane;

    public CloudUserServiceStatementPane() {
        super();

        setContentType("text/html");
        setEditable(false);
        setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        // The scroll pane is built before the page loads, so getScrollPane returns it even if
        // loading fails, because loadHelpPage catches the IOException.
        scrollPane = createScrollPane(this);
        loadHelpPage();
    }

    /**
     * 加载帮助页面
     */
    private void loadHelpPage() {
        try {
            // Any class loader works here; the resource is looked up through the loader of this class.
            ClassLoader loader = getClass().getClassLoader();
            URL url = loader.getResource("com/dordenia/framework/user/view/serviceStatement.txt");
            // getResource returns null when the file is absent. JEditorPane.setPage then throws
            // IOException, which is logged below.
            setPage(url);
        }
        catch (IOException ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * 获取滚动面板
     *
     * @return
     */
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * 创建滚动面板
     *
     * @param component 组件
     * @return 滚动面板
     */
    private JScrollPane createScrollPane(Component component) {
        // Both bars use the same global colour and the same value 4, and scroll by ten spacing
        // units per step.
        OScrollBar verosb = new OScrollBar(OScrollBar.VERTICAL, adapterUtil.getGlobalColor("CONTACTS_DATE_BLUE"), 4);
        verosb.setUnitIncrement(space * 10);

        OScrollBar horosb = new OScrollBar(OScrollBar.HORIZONTAL, adapterUtil.getGlobalColor("CONTACTS_DATE_BLUE"), 4);
        horosb.setUnitIncrement(space * 10);

        JScrollPane jspViewport = new JScrollPane(component);
        jspViewport.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jspViewport.setVerticalScrollBar(verosb);
        jspViewport.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jspViewport.setHorizontalScrollBar(horosb);
        // The empty border adds a left inset only, three spacing units wide, and none on the other
        // sides.
        jspViewport.setBorder(BorderFactory.createEmptyBorder(0, space * 3, 0, 0));
        // Neither the scroll pane nor its viewport paints a background, so what lies behind the
        // pane shows through.
        jspViewport.setOpaque(false);
        jspViewport.getViewport().setOpaque(false);
        jspViewport.setWheelScrollingEnabled(true);
        return jspViewport;
    }

    /**
     * 显示对话框
     */
    public static void showDialog(OBaseFrame parent) {
        int width = UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_WIDTH");
        int height = UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_HEIGHT");

        // The three frame flags are all false, since the new array is left at its defaults.
        ONormalFrame baseDialog = new ONormalFrame(UIAdapterUtil.getInstance().getGlobalString("CloudUser_Title_ServiceStatement"), "", false, new boolean[3]);
        baseDialog.setSize(width, height);
        baseDialog.setIconifiable(false);
        baseDialog.setFrameIconShowed(false);
        // parent may be null. The frame class and icon are copied only when a parent is given.
        if (parent != null) {
            baseDialog.setFrameClass(parent.getFrameClass());
            baseDialog.setFrameIcon(parent.getFrameIcon());
        }

        CloudUserServiceStatementPane helpDialog = new CloudUserServiceStatementPane();
        baseDialog.setWorkPane(helpDialog.getScrollPane());
        baseDialog.open();

        // Locking happens after open. A parent frame is locked when there is one; otherwise
        // setLockSystem locks the whole system.
        if (parent != null) {
            baseDialog.lockFrame(parent);
        }
        else {
            baseDialog.setLockSystem(true);
        }
    }

}
