/*
 * Builds a frame that lists future time-flow items under a toolbar with share and delete buttons,
 * and passes actions on to its own listeners. The constructor styles the title area and installs a
 * glass pane holding a waiting indicator. It then calls initComponents, which creates the listener
 * list, the toolbar and the list pane and sets them as the work pane. Button clicks and list pane
 * events all arrive in actionPerformed. Share and delete commands are rewrapped with the chosen
 * items as the event source, and every event goes to the registered listeners in the order they
 * were added.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 右侧将来信息面板
 */
public class FutureInfoFrame extends ONormalFrame implements ActionListener {

    private UIAdapterUtil adapter;

    private OToolBarButton shareButton;
    private OToolBarButton deleteButton;

    private CommonListPane futurePane;

    private JPanel container;

    private OWaiting waiting;
    private JPanel glassPane;

    /**
     * Spacing unit read from the global base size SPACING; the gap after each toolbar button is
     * twice this value.
     */
    private int space;

    /**
     * Created in initComponents, so it exists only once the constructor has run; it holds each
     * listener at most once.
     */
    private List<ActionListener> listeners;

    public FutureInfoFrame(String title, String frameclass, boolean hasFunctionPane, boolean[] btnState) {
        super(title, frameclass, hasFunctionPane, btnState);

        getFuncpane().setOpaque(true);

        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");

        setFrameIcon(new ImageIcon(adapter.getLocalImage("/timeflow/app/timeflow.png")));

        // 设置标题区背景色
        getFuncpane().setBackground(adapter.getGlobalColor("SOFT_BLUE"));

        // The glass pane starts hidden; when shown it covers the frame, and a three-by-three
        // MigLayout grid places the waiting indicator in its middle cell.
        waiting = new OWaiting(adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Load"));
        waiting.setFocusable(false);
        glassPane = new JPanel();
        glassPane.setFocusable(false);
        glassPane.setOpaque(false);
        glassPane.setVisible(false);
        glassPane.setLayout(new MigLayout("", "[40%][30%,center][40%]", "[40%][30%,center][40%]"));
        // Pinning the preferred size to the minimum keeps the indicator at its smallest size
        // inside the centred cell.
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // Empty mouse, motion and key listeners make the glass pane take those events, so while it
        // is visible they don't reach the list and toolbar below.
        glassPane.addMouseListener(new MouseAdapter() {});
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {});
        glassPane.addKeyListener(new KeyAdapter() {});
        // When the glass pane becomes visible, the frame asks for focus in its window, which moves
        // focus away from the components underneath.
        glassPane.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                requestFocusInWindow();
            }
        });
        this.setGlassPane(glassPane);

        // Runs last because createToolBar reads adapter and space, which are set above.
        initComponents();
    }

    private void initComponents() {
        listeners = new ArrayList<ActionListener>();

        JPanel toolBar = createToolBar();

        JPanel toolBarContainer = new JPanel(new BorderLayout());
        container = new JPanel(new BorderLayout());

        TimeFlowListConfig.FunctionEnum[] functions = new TimeFlowListConfig.FunctionEnum[] {
                TimeFlowListConfig.FunctionEnum.Anchor,
                TimeFlowListConfig.FunctionEnum.None,
                TimeFlowListConfig.FunctionEnum.More };

        // The list config combines these functions, the Future apply mode and a comparator built
        // from the key start_asc, which orders the list's items.
        TimeFlowListConfig config = new TimeFlowListConfig(
                functions, true,
                TimeFlowListConfig.ApplyEnum.Future,
                TimeFlowUtils.createComparator("start_asc"));
        String showMsg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Future_ResultMsg");
        futurePane = new CommonListPane(config, showMsg);
        futurePane.showResultLabel(false);
        futurePane.setAutoscrolls(true);
        // Registering the frame on the list pane sends list events through actionPerformed and on
        // to this frame's listeners.
        futurePane.addActionListener(this);

        container.add(futurePane);

        // The toolbar sits at the top and the list fills the rest of the work pane.
        toolBarContainer.add(toolBar, BorderLayout.NORTH);
        toolBarContainer.add(container, BorderLayout.CENTER);

        setWorkPane(toolBarContainer);
    }

    private JPanel createToolBar() {

        // toolbar，用来放置toolbar按钮
        JPanel toolBar = new OImagePanel(
                (BufferedImage)adapter.getLocalImage("timeflow/editor/bg.jpg"),
                OImagePanel.DisplayMode.STRETCH
        );
        toolBar.setOpaque(false);
        // One right-aligned column and one centred row; both buttons go into cell 0 0, so they sit
        // side by side at the right edge, each followed by a gap of 2 × space (SPACING 5 gives
        // 10).
        toolBar.setLayout(new MigLayout("insets 0", "[100%,right]", "[100%,center]"));
        // The width of 100 is only a preferred value; the height comes from the
        // TOP_WORKPANE_HEIGHT base size.
        toolBar.setPreferredSize(new Dimension(100, adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT")));

        // 分享按钮
        shareButton = new OToolBarButton();
        Image[] shareImgs = new Image[3];
        shareImgs[0] = adapter.getLocalImage("timeflow/editor/share_enabled.png");
        shareImgs[1] = adapter.getLocalImage("timeflow/editor/share_enabled.png");
        shareImgs[2] = adapter.getLocalImage("timeflow/editor/share_disabled.png");
        shareButton.setButtonIcons(shareImgs);
        shareButton.setText(adapter.getLocalString("TimeFlow_Share_Btn_Share"));
        shareButton.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        shareButton.setTextColor(adapter.getGlobalColor("SYSTEM_BLUE"));
        // batchshare and batchdelete are the command strings that actionPerformed matches.
        shareButton.setActionCommand("batchshare");
        shareButton.addActionListener(this);
        toolBar.add(shareButton, "cell 0 0, gapright " + (space * 2));

        // 删除按钮
        deleteButton = new OToolBarButton();
        Image[] deleteImgs = new Image[3];
        deleteImgs[0] = adapter.getLocalImage("/timeflow/editor/delete_enabled.png");
        deleteImgs[1] = adapter.getLocalImage("/timeflow/editor/delete_enabled.png");
        deleteImgs[2] = adapter.getLocalImage("/timeflow/editor/delete_enabled.png");
        deleteButton.setButtonIcons(deleteImgs);
        deleteButton.setText(adapter.getGlobalString("Global_Button_Del"));
        deleteButton.setTextColor(adapter.getGlobalColor("SYSTEM_BLUE"));
        deleteButton.setActionCommand("batchdelete");
        deleteButton.addActionListener(this);
        toolBar.add(deleteButton, "cell 0 0, gapright " + (space * 2));

        return toolBar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // For share and delete, the items come from the event source when it is a List and
        // otherwise from the list pane's current selection. A new event with that list as source,
        // id 1 and the same command is fired in place of the original.
        if ("batchshare".equals(command)) {
            List<TimeFlowISNode[]> selects = null;
            if (e.getSource() instanceof List) {
                selects = (List<TimeFlowISNode[]>)e.getSource();
            } else {
                selects = futurePane.getListViewPane().getSelectedIsViews();
            }
            ActionEvent ex = new ActionEvent(
                    selects, 1, command
            );
            fireActionEvent(ex);
        } else if ("batchdelete".equals(command)) {
            List<TimeFlowISNode[]> selects = null;
            if (e.getSource() instanceof List) {
                selects = (List<TimeFlowISNode[]>)e.getSource();
            } else {
                selects = futurePane.getListViewPane().getSelectedIsViews();
            }
            ActionEvent ex = new ActionEvent(
                    selects, 1, command
            );
            fireActionEvent(ex);
        } else {
            // Any other command, including those the list pane sends, is forwarded unchanged.
            fireActionEvent(e);
        }
    }

    // ------------------------------------------------------------------------
    // 以下是事件相关的处理实现
    // ------------------------------------------------------------------------
    public void addActionListener(ActionListener l) {
        // Duplicate registrations are ignored, so a listener is called once per event.
        if(!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeActionListener(ActionListener l) {
        if(listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    protected void fireActionEvent(ActionEvent e) {
        // Listeners run synchronously on the caller's thread, in the order they were added.
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    // ------------------------------------------------------------------------
    // Getter & Setter
    // ------------------------------------------------------------------------
    public CommonListPane getFuturePane() {
        return futurePane;
    }
}
