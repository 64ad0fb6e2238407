/*
 * Shows one chat room for an info snippet inside an internal frame and drives it from the create
 * state through suspend, disband and quit. The constructor builds a CommuRoomModel and a
 * CommuRoomController. The toolbar buttons, panes, cards and menu items all send their commands to
 * that controller. The constructor then builds the Swing components, registers the frame in
 * CommuCache and starts loading messages and members. Service calls run on FixedThreadPool and
 * return results to the EDT with invokeLater, while one shared glass pane shows the waiting and
 * tip overlays. Model changes reach the inner EventHandler, which refreshes the views, and
 * setModel swaps the whole model when a room is created or switched.
 */
package com.dordenia.app.explorer.widget.commu;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.basic.cache.VipFrameCache;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.commu.comp.MemberCard;
import com.dordenia.app.explorer.widget.commu.event.ModelChangeEvent;
import com.dordenia.app.explorer.widget.commu.invite.ChooseInviteTypeFrame;
import com.dordenia.app.explorer.widget.commu.invite.InviteByWxFrame;
import com.dordenia.app.explorer.widget.commu.invite.InviteFrame;
import com.dordenia.app.explorer.widget.commu.listener.CommuInfoDownloadListener;
import com.dordenia.app.explorer.widget.commu.member.MembersFrame;
import com.dordenia.app.explorer.widget.commu.modify.ModifyRoomNameFrame;
import com.dordenia.app.explorer.widget.commu.rooms.CheckRoomsFrame;
import com.dordenia.app.explorer.widget.commu.update.ChooseUpdateInfoCallBack;
import com.dordenia.app.explorer.widget.commu.util.CommuCache;
import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.app.explorer.widget.commu.util.CommuUtils;
import com.dordenia.app.explorer.widget.commu.view.MessageView;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerVipUtils;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuDraftMessage;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.entity.CommuSubjectInfo;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Internal frame for one communication room. In the create state (room status 0) it shows an
 * invite card and no room exists yet. Otherwise it shows an info bar, the message list and the
 * editor. Each open frame is kept in CommuCache under its room id, or under "<infoId>-createCommu"
 * before a room exists.
 */
public class CommuRoomFrame extends ONormalFrame {
    /**
     * Source of every size, string, font, colour and image used by the frame; fetched once in the
     * constructor before init reads from it.
     */
    private UIAdapterUtil adapter;

    /**
     * Loading indicator placed in the middle cell of the glass pane; showWaiting re-adds it
     * because the tip helpers clear the glass pane.
     */
    private OWaiting waiting;
    /**
     * Overlay shared by showWaiting, showSendTip and showCenterTip. Each helper removes its
     * children and lays out its own content, so only one overlay is shown at a time.
     */
    private JPanel glassPane;

    /**
     * Toolbar buttons. Each forwards its action command to the controller, and refreshView sets
     * their visible and enabled state from the room status.
     */
    private OToolBarButton joinRoomBtn;
    private OToolBarButton membersBtn;
    private OToolBarButton updateInfoBtn;
    private OToolBarButton moreBtn;
    private JPanel toolBar;

    /**
     * Root panel with three rows: toolbar, message area and editor.
     */
    private JPanel workPane;
    /**
     * Holds either the invite card or the info bar plus the scrolled message list; refreshView
     * empties and refills it on every call.
     */
    private JPanel dispContainer;
    /**
     * Replaced by a new instance in switchRoom, so code that reaches the message pane must go
     * through this field rather than keep a reference.
     */
    private DispPane dispPane;
    private EditPane editPane;
    private InfoBar infoBar;
    private InviteCard inviteCard;

    /**
     * Spacing unit used for gaps, margins and several derived sizes in the layouts below.
     */
    private int space;
    /**
     * Base component height; the invite card is three of these tall and the info bar one plus
     * space.
     */
    private int compHeight;
    private int toolbarHeight;
    /**
     * Tip panel shared by showSendTip and showCenterTip; showState switches the text it shows.
     */
    private WaitTipPane waitTipPane;


    /**
     * Custom vertical scroll bar installed into jsp; its adjustment listener does the automatic
     * scrolling to the bottom.
     */
    private OScrollBar vBar;
    /**
     * Last scroll maximum seen by the auto-scroll listener; starting at 0 means the first non-zero
     * maximum triggers a jump to the bottom.
     */
    private int vBarMax = 0;
    /**
     * Base members label; refreshView appends the member count to it in parentheses.
     */
    private String memberBtnText;
    private JScrollPane jsp;
    /**
     * Popup holding the most recent member card; doMemberInfo builds a new one on each call.
     */
    private OPopupMenu popupMenu;

    /**
     * Size of the member card popup, read from the contacts card sizes in init.
     */
    private int menuWidth;
    private int menuHeight;

    /**
     * Receives the button, pane, card and menu commands, and is also registered as internal frame
     * listener and VIP status listener.
     */
    private CommuRoomController controller;
    /**
     * Current room data. Every status check reads this field, and setModel replaces it when a room
     * is created or switched.
     */
    private CommuRoomModel model;
    /**
     * One listener instance that setModel moves from the old model to the new one.
     */
    private EventHandler handler;

    /**
     * Room chooser. It is reused and refreshed while visible, and a new one is built otherwise.
     */
    private CheckRoomsFrame checkRoomsFrame;

    /**
     * Members window. Like checkRoomsFrame, it is refreshed while visible and rebuilt otherwise.
     */
    private MembersFrame membersFrame;

    /**
     * Optional callback run by fireCommuInfoDownload; when null, that call does nothing.
     */
    private CommuInfoDownloadListener commuInfoDownloadListener;

    /**
     * Send guard. doSend sets it, and sendMessage, a failed createRoom or setModel clears it.
     * While it is true, a further doSend returns at once.
     */
    private boolean preventDoubleEnter;

    /**
     * Read by the pool task in refleshData to decide whether to offer the room chooser after
     * loading.
     */
    private boolean showSwitchCommuRooms;

    /**
     * When showSwitchCommuRooms is true, loading the data may pop up CheckRoomsFrame. It does so
     * if another room for the same info has unread messages.
     */
    public CommuRoomFrame(CommuRoom room, InfoSnippet info, boolean showSwitchCommuRooms) {
        // The title starts empty; init sets it from the model's room name.
        super("", "MessageListFrame", false, new boolean[]{false, false, false});
        adapter = UIAdapterUtil.getInstance();
        setFrameIcon(new ImageIcon(adapter.getGlobalImage("/desktop/msgcenter/msgcenter_frameicon.png")));
        //创建视图层的MODEL准备好数据
        model = new CommuRoomModel(room, info);
        // Set before init, since init calls refleshData, whose background task reads this flag.
        this.showSwitchCommuRooms = showSwitchCommuRooms;
        //创建视图并异步加载信息
        init();
    }

    /**
     * Convenience constructor that always allows the room chooser popup after loading.
     */
    public CommuRoomFrame(CommuRoom room, InfoSnippet info) {
        this(room, info, true);
    }

    /**
     * Order matters. The controller must exist before createComps, because the toolbar buttons and
     * panes register it as their listener. The model listener is added only after the components
     * exist, so events never reach unbuilt panes.
     */
    private void init() {
        //1、窗体初始化
        setMaximizable(false);
        // Title and size come from the model and the adapter before any component exists.
        setTitle(model.getRoomName());
        setSize(adapter.getLocalBaseSize("COMMU_DETAILS_WIDTH"), adapter.getLocalBaseSize("COMMU_DETAILS_HEIGHT"));
        space = adapter.getGlobalBaseSize("SPACING");
        menuWidth  = adapter.getLocalBaseSize("COMMU_CONTACTSCARD_WIDTH");
        menuHeight = adapter.getLocalBaseSize("COMMU_CONTACTSCARD_HEIGHT");
        memberBtnText = adapter.getLocalString("CommuDetails_ToolBar_Members");
        compHeight=adapter.getGlobalBaseSize("COMP_HEIGHT");
        toolbarHeight=adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        // Created here because the close hook, the toolbar, the panes and the cards all refer to
        // it.
        controller = new CommuRoomController(this);

        // Set directly rather than through setPreventDoubleEnter, because the setter touches
        // editPane, which createComps has not built yet.
        preventDoubleEnter = false;
        // Close hook. It saves the editor text as the draft, drops the cache entry, unregisters
        // the VIP listener and clears unread state. It then turns itself off and enables closing.
        setFrameExecuter(new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {

                // Read first, while the model still names this room, so the draft is stored under
                // the room being closed.
                String text = editPane.getText();
                handleDraftMessage(text);
                if (!isCreate()) {
                    // The key is chosen the same way as in init, so the entry added there is the
                    // one removed.
                    CommuCache.removeCommuFrame(model.getRoomId() + "");
                } else {
                    CommuCache.removeCommuFrame(model.getInfoId() + "-createCommu");
                }
                VipFrameCache.getInstance().removeVipStatusChangeListener(controller);
                // Runs while the frame may still be selected, which handleReadState needs before
                // it clears anything.
                handleReadState();
                setDoBeforeCloseEnabled(false);
                getFrame().setCloseEnabled(true);
            }

            @Override
            public void doAfterClose() {
            }
        });
        //2、创建视图并布局
        createComps();
        //3、事件处理器
        handler = new EventHandler();
        //4、添加MODEL事件监听
        model.addChangeListener(handler);
        //5、注册UI监听
        VipFrameCache.getInstance().addVipStatusChangeListener(controller);
        // The controller also receives this frame's internal frame events.
        addInternalFrameListener(controller);
        //6、如果是非创建场景需要交给CACHE
        if (!isCreate()) {
            // After this call the frame can be found by room id, or by the create key, until it
            // closes or switches rooms.
            CommuCache.addCommuFrame(model.getRoomId() + "", this);
        } else {
            CommuCache.addCommuFrame(model.getInfoId() + "-createCommu", this);
        }
        // First load, which also restores the stored draft; in the create state it does nothing.
        refleshData(true);
    }

    private void createComps() {
        // The tip panel must exist before the glass pane and before any showSendTip or
        // showCenterTip call.
        waitTipPane = new WaitTipPane();
        createGlassPane();
        createWorkPane();
        // Runs last because it touches the toolbar buttons, editPane, infoBar and dispContainer,
        // all built by the two calls above.
        refreshView();
    }

    private void createGlassPane() {
        // The indicator cannot take focus, so keyboard focus stays with the frame's own
        // components.
        waiting = new OWaiting(adapter.getGlobalString("Widget_Wait_Loading"));
        waiting.setFocusable(false);
        glassPane = new JPanel();
        glassPane.setFocusable(false);
        glassPane.setOpaque(false);// 设置透明
        glassPane.setVisible(false);
        // Columns and rows split 40/30/40, placing the waiting indicator in the middle cell.
        glassPane.setLayout(new MigLayout("", "[40%][30%,center][40%]", "[40%][30%,center][40%]"));
        // Preferred size is pinned to the minimum so the indicator does not stretch inside its 30%
        // cell.
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // Empty listeners still make the glass pane take mouse events, so the components beneath
        // cannot be clicked while it is visible.
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        glassPane.addKeyListener(new KeyAdapter() {
        });
        // Replaces the frame's glass pane with this overlay; showWaiting and the tip helpers
        // toggle it through getGlassPane.
        setGlassPane(glassPane);
        getGlassPanel().setFocusable(false);
    }

    private void createToolBar() {
        // The background image is stretched across the bar. The single right-aligned cell holds
        // all four buttons, which line up side by side, each followed by a space-wide gap.
        toolBar = new OImagePanel((BufferedImage) adapter.getLocalImage("isEditor/content/commu/bg.jpg"), OImagePanel.DisplayMode.STRETCH);
        toolBar.setOpaque(true);
        toolBar.setLayout(new MigLayout("inset 0", "[100%,right]", "[100%,center]"));

        joinRoomBtn = new OToolBarButton();
        // The third image is the disabled state; the first two share one image.
        Image[] images = new Image[3];
        images[0] = adapter.getLocalImage("isEditor/content/commu/join.png");
        images[1] = adapter.getLocalImage("isEditor/content/commu/join.png");
        images[2] = adapter.getLocalImage("isEditor/content/commu/join_disabled.png");
        joinRoomBtn.setButtonIcons(images);
        joinRoomBtn.setText(adapter.getLocalString("Commu_Menu_Invite"));
        joinRoomBtn.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        joinRoomBtn.setTextColor(adapter.getGlobalColor("SYSTEM_BLUE"));
        // The controller receives this command string when the button is pressed.
        joinRoomBtn.setActionCommand("invite_join");
        joinRoomBtn.addActionListener(controller);
        // Sized to its preferred size so the text and icon fit before layout runs.
        joinRoomBtn.setSize(joinRoomBtn.getPreferredSize());
        toolBar.add(joinRoomBtn, "cell 0 0, gapright " + space);

        membersBtn = new OToolBarButton();
        images = new Image[3];
        images[0] = adapter.getLocalImage("isEditor/content/commu/members.png");
        images[1] = adapter.getLocalImage("isEditor/content/commu/members.png");
        images[2] = adapter.getLocalImage("isEditor/content/commu/members_disabled.png");
        membersBtn.setButtonIcons(images);
        membersBtn.setText(memberBtnText);
        membersBtn.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        membersBtn.setTextColor(adapter.getGlobalColor("SYSTEM_BLUE"));
        // Command string sent to the controller for the members button.
        membersBtn.setActionCommand("members");
        membersBtn.addActionListener(controller);
        membersBtn.setSize(membersBtn.getPreferredSize());
        toolBar.add(membersBtn, "cell 0 0, gapright " + space);

        updateInfoBtn = new OToolBarButton();
        images = new Image[3];
        images[0] = adapter.getLocalImage("isEditor/content/commu/upd_notify.png");
        images[1] = adapter.getLocalImage("isEditor/content/commu/upd_notify.png");
        images[2] = adapter.getLocalImage("isEditor/content/commu/upd_notify_disabled.png");
        updateInfoBtn.setButtonIcons(images);
        updateInfoBtn.setText(adapter.getLocalString("Commu_Menu_UpdAndNotify"));
        updateInfoBtn.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        updateInfoBtn.setTextColor(adapter.getGlobalColor("SYSTEM_BLUE"));
        // Command string sent to the controller for the update-and-notify button.
        updateInfoBtn.setActionCommand("upd_info");
        updateInfoBtn.addActionListener(controller);
        updateInfoBtn.setSize(updateInfoBtn.getPreferredSize());
        // hidemode 3 lets the button take no space while hidden, which refreshView does for
        // non-creators.
        toolBar.add(updateInfoBtn, "cell 0 0, gapright " + space + ",hidemode 3");

        moreBtn = new OToolBarButton();
        images = new Image[3];
        images[0] = adapter.getLocalImage("explorer/toolbar/more_enabled.png");
        images[1] = adapter.getLocalImage("explorer/toolbar/more_enabled.png");
        images[2] = adapter.getLocalImage("explorer/toolbar/more_disabled.png");
        moreBtn.setButtonIcons(images);
        moreBtn.setText(adapter.getLocalString("Commu_Menu_More"));
        moreBtn.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        moreBtn.setTextColor(adapter.getGlobalColor("SYSTEM_BLUE"));
        // The controller's "more" command leads to doMore, which builds the popup menu below this
        // button.
        moreBtn.setActionCommand("more");
        moreBtn.addActionListener(controller);
        moreBtn.setSize(moreBtn.getPreferredSize());
        toolBar.add(moreBtn, "cell 0 0, gapright " + space);
    }

    private void createWorkPane() {
        workPane = new JPanel();
        workPane.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        // Rows are toolbar, then messages at 75% and editor at 25%, with space-sized gaps below
        // the last two.
        workPane.setLayout(new MigLayout("inset 0", "[grow]", "[grow]0[grow,75%]" + space + "[grow,25%]" + space));

        createToolBar();
        // The toolbar row has a fixed height because of the trailing "!" in the constraint.
        workPane.add(toolBar, "cell 0 0, growx, h " + toolbarHeight + "!");

        //创建新会话视图
        dispContainer = new JPanel();
        dispContainer.setOpaque(false);
        // The invite card, info bar and message pane are all built up front whatever the state, so
        // refreshView can switch between them without creating anything.
        inviteCard = new InviteCard();
        infoBar = new InfoBar();
        dispPane = new DispPane(model);
        // Events from the message pane, such as clicks on a message, go to the controller.
        dispPane.addCommuListener(controller);
        jsp = new JScrollPane(dispPane);
        vBar = new OScrollBar(OScrollBar.VERTICAL, Color.GRAY);
        // 内容增高时自动滚动到底部
        vBar.addAdjustmentListener(e -> {
            if (e.getAdjustmentType() == AdjustmentEvent.TRACK) {
                if (vBar.getMaximum() != vBarMax) {
                    vBar.setValue(vBar.getMaximum());
                    vBarMax = vBar.getMaximum();
                }
            }
        });
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Installs the custom bar in place of the scroll pane's default one; the listener above is
        // attached to it.
        jsp.setVerticalScrollBar(vBar);
        jsp.setBorder(null);
        // The viewport and scroll pane are transparent, so the work pane background shows behind
        // the messages.
        jsp.getViewport().setOpaque(false);
        jsp.setOpaque(false);

        // This initial layout is replaced at once: createComps calls refreshView, which rebuilds
        // dispContainer from isCreate().
        boolean create = (model.getRoomId() == 0);

        if (create) {
            dispContainer.setLayout(new MigLayout("inset 0", "[grow,20%][grow,60%][grow,20%]", "[top]"));
            // For example, with compHeight 30 and space 5, the card is fixed at 90 pixels tall
            // with a 25-pixel gap above, centred in the 60% column.
            dispContainer.add(inviteCard, "cell 1 0, growx, h " + (compHeight * 3) + "!,gaptop " + (compHeight - space));
        } else {
            dispContainer.setLayout(new MigLayout("inset 0", "[grow]", "[]0[grow]"));
            // The info bar height is fixed at compHeight plus space, for example 35 pixels for 30
            // and 5; the message list takes the rest.
            dispContainer.add(infoBar, "cell 0 0, growx, h " + (compHeight + space) + "!");
            dispContainer.add(jsp, "cell 0 1,grow");
        }
        workPane.add(dispContainer, "cell 0 1, grow");

        // The editor sits in the bottom 25% row, inset by space on both sides.
        editPane = new EditPane();
        editPane.addCommuListener(controller);
        workPane.add(editPane, "cell 0 2, grow, gapleft " + space + ", gapright " + space);
        setWorkPane(workPane);
    }

    /**
     * Sets toolbar and editor state for the current room state. The quit block runs after the
     * suspend/disband/normal branch and overrides it. In the create state, only the invite button
     * is enabled.
     */
    private void refreshView() {
        // The title is re-read on every refresh, so a rename stored in the model shows up at the
        // next model event.
        setTitle(model.getRoomName());

        // The four flags are read once here. The invokeLater runnable below uses these captured
        // values, not a fresh read.
        boolean create = isCreate();
        boolean suspend = isSuspend();
        boolean disband = isDisband();
        boolean quit = isQuit();
        // With no room yet only invite can work. Members and update stay visible but disabled, and
        // the members label has no count.
        if (create) {
            joinRoomBtn.setVisible(true);
            joinRoomBtn.setEnabled(true);

            membersBtn.setVisible(true);
            membersBtn.setEnabled(false);

            updateInfoBtn.setVisible(true);
            updateInfoBtn.setEnabled(false);
            membersBtn.setText(memberBtnText);
        } else {
            // Taken once for all branches; it is false whenever the model has no room.
            boolean initiator = isCreator();
            // Suspended: members can still be viewed, but inviting and updating are off. The
            // update button shows only to the creator.
            if (suspend) {
                joinRoomBtn.setEnabled(false);
                membersBtn.setEnabled(true);
                updateInfoBtn.setEnabled(false);
                if (initiator) {
                    updateInfoBtn.setVisible(true);
                } else {
                    updateInfoBtn.setVisible(false);
                }
            } else if (disband) {
                joinRoomBtn.setEnabled(false);
                membersBtn.setEnabled(false);
                updateInfoBtn.setEnabled(false);
                if (initiator) {
                    updateInfoBtn.setVisible(true);
                } else {
                    updateInfoBtn.setVisible(false);
                }
            } else {
                joinRoomBtn.setEnabled(true);
                membersBtn.setEnabled(true);
                updateInfoBtn.setVisible(true);
                updateInfoBtn.setEnabled(true);
                if (initiator) {
                    updateInfoBtn.setVisible(true);
                } else {
                    updateInfoBtn.setVisible(false);
                }
            }

            //设置工具栏成员标题
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    int count = model.getRealMembers().size();
                    if (!quit && !disband && count != 0) {
                        membersBtn.setText(memberBtnText + "(" + count + ")");
                    } else {
                        membersBtn.setText(memberBtnText);
                    }
                    membersBtn.revalidate();
                    membersBtn.repaint();
                }
            });
            //退出后
            if (quit) {
                joinRoomBtn.setVisible(true);
                joinRoomBtn.setEnabled(false);

                membersBtn.setVisible(true);
                membersBtn.setEnabled(false);

                if (initiator) {
                    updateInfoBtn.setVisible(true);
                    updateInfoBtn.setEnabled(false);
                } else {
                    updateInfoBtn.setVisible(false);
                }
            }
            //editPane状态
            if (disband || suspend || quit) {
                editPane.setEnabled(false);
            } else {
                editPane.setEnabled(true);
            }
        }

        // The same inviteCard instance is re-added on each refresh. After doInviteClose has hidden
        // it, it stays hidden here too.
        dispContainer.removeAll();
        if (create) {
            dispContainer.setLayout(new MigLayout("inset 0", "[grow,20%][grow,60%][grow,20%]", "[]"));
            dispContainer.add(inviteCard, "cell 1 0, growx, h " + (compHeight * 3) + "!,gaptop " + (compHeight - space));
        } else {
            // The info bar is refreshed from the room and subject info before it is re-added, so
            // its label and icon follow the current model.
            infoBar.setInfo(model.getRoom(), model.getSubjectInfo());
            dispContainer.setLayout(new MigLayout("inset 0", "[grow]", "[]0[grow]"));
            dispContainer.add(infoBar, "cell 0 0, growx, h " + (compHeight + space) + "!");
            dispContainer.add(jsp, "cell 0 1,grow");
        }
        // Revalidating the toolbar lets hidemode 3 reclaim the space of a hidden update button.
        toolBar.revalidate();
        revalidate();
        repaint();
    }

    /**
     * The old model's listeners are cleared before the swap, so its events stop reaching this
     * frame. The view is refreshed before the handler is re-registered on the new model.
     */
    private void setModel(CommuRoomModel newModel) {
        //移除模型监听
        model.clearChangeListener();
        //设置新model
        model = newModel;
        // Set directly rather than through setPreventDoubleEnter, so editPane.setEnabledEx is not
        // called here.
        preventDoubleEnter = false;
        // The message pane is pointed at the new model before refreshView reads from it.
        dispPane.setModel(model);
        refreshView();

        //重新注册模型监听
        model.addChangeListener(handler);
    }

    public CommuRoomModel getModel() {
        return model;
    }

    /**
     * Queries messages and members synchronously, so whichever thread calls it waits for both.
     */
    private CommuRoomModel createAndInitModel(CommuRoom room, InfoSnippet info) {
        // The new model has no listeners yet, so loading its data here does not reach the frame's
        // handler.
        CommuRoomModel newModel = new CommuRoomModel(room, info);
        List<CommuMessage> messageList = CommuService.getInstance().queryMessageByRoomId(newModel.getRoomId());
        List<CommuMember> memberList = CommuService.getInstance().queryMemberByRoomId(newModel.getRoomId());
        newModel.loadData(messageList, memberList);
        return newModel;
    }

    /**
     * Skipped in the create state. The stored draft is restored only on the first load. If the
     * service no longer has the room, no data is loaded but the read state is still handled. The
     * finally block hides the waiting indicator even when loading throws.
     */
    public void refleshData(boolean bInit) {
        if (!isCreate()) {
            // Shown before the task starts; the finally block below hides it when the task ends.
            showWaiting(true);
            FixedThreadPool.getInstance().execute(() -> {
                try {
                    if (bInit) {
                        // The draft is fetched on the pool thread and applied to the editor on the
                        // EDT.
                        CommuDraftMessage draftMessage = CommuService.getInstance().getDraftMessageByRoomId(model.getRoomId());
                        if (draftMessage != null) {
                            SwingUtilities.invokeLater(() -> {
                                editPane.setText(draftMessage.getContent());
                            });
                        }
                    }
                    //拿一份最新的数据
                    CommuRoom room = CommuService.getInstance().getRoom(model.getRoomId());
                    if (room != null) {
                        List<CommuMessage> messageList = CommuService.getInstance().queryMessageByRoomId(model.getRoomId());
                        List<CommuMember> memberList = CommuService.getInstance().queryMemberByRoomId(model.getRoomId());
                        // The data is queried on the pool thread, and the model is filled on the
                        // EDT so its change events refresh Swing components on the right thread.
                        SwingUtilities.invokeLater(() -> {
                            //初始化model
                            model.loadData(messageList, memberList);
                            revalidate();
                            repaint();
                            if (showSwitchCommuRooms) {
                                if (model.getInfoId() != null) {
                                    // Queried only when switching is allowed and the model has an
                                    // info id.
                                    List<CommuRoom> rooms = CommuService.getInstance().getRoomsByInfoId(model.getInfoId());
                                    boolean showRoomsFrame = false;
                                    // The popup appears if any room for this info, other than the
                                    // one just loaded, is unread. An already visible
                                    // CheckRoomsFrame is refreshed instead of opening a second
                                    // one.
                                    for (CommuRoom rm : rooms) {
                                        // The loaded room itself is skipped, so its own unread
                                        // messages never trigger the popup.
                                        if (rm.getRoomId() != room.getRoomId() && !isRead(rm)) {
                                            showRoomsFrame = true;
                                        }
                                    }
                                    if (showRoomsFrame) {
                                        // Opening or refreshing the chooser is posted as a further
                                        // EDT task, after the model load above.
                                        SwingUtilities.invokeLater(() -> {
                                            if (checkRoomsFrame != null && checkRoomsFrame.isVisible()) {
                                                checkRoomsFrame.refreshPane(rooms, room.getRoomId());
                                                checkRoomsFrame.active();
                                            } else {
                                                checkRoomsFrame = new CheckRoomsFrame(rooms, room.getRoomId());
                                                checkRoomsFrame.setFrameClass(getFrameClass());
                                                checkRoomsFrame.setFrameIcon(getFrameIcon());
                                                checkRoomsFrame.open();
                                                // The chooser is locked to this frame while open.
                                                checkRoomsFrame.lockFrame(this);
                                                // The yes handler closes the chooser and switches to
                                                // the selected room; switchRoom ignores null or the
                                                // room already shown.
                                                checkRoomsFrame.getBtnYes().addActionListener(e -> {
                                                    checkRoomsFrame.close();
                                                    CommuRoom cr = checkRoomsFrame.getSelectRoom();
                                                    switchRoom(cr);
                                                });
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                    // Runs on the pool thread even when the room was not found, as described
                    // above.
                    handleReadState();
                } finally {
                    showWaiting(false);
                }
            });
        }
    }

    /**
     * The change is applied on the EDT so the model's events reach the views there.
     */
    public void updateMemberInfo(CommuMember member) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                model.updateMemberInfo(member);
            }
        });
    }

    /**
     * Only members already in the model are refreshed. The fresh record is fetched inside the EDT
     * runnable.
     */
    public void updateMemberPropertyChange(String userId){
        // Checked against the current model before posting, so updates for unknown users do
        // nothing.
        CommuMember member = model.getMemberByUserId(userId);
        if(member != null){
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The current record for this room is fetched inside the runnable and merged
                    // into the model.
                    CommuMember newMember =  CommuService.getInstance().getMemberByUserId(model.getRoomId(), userId);
                    model.updateMemberInfo(newMember);
                    // Open member and room windows are refreshed so they show the new member
                    // details.
                    if (membersFrame != null && membersFrame.isVisible()) {
                        membersFrame.getPane().refleshData();
                    }
                    if (checkRoomsFrame != null && checkRoomsFrame.isVisible()) {
                        checkRoomsFrame.refreshData(model.getRoomId());
                    }
                }
            });
        }
    }


    /**
     * Unlike the member updates, this calls the model directly on the caller's thread without
     * invokeLater.
     */
    public void addMessages(List<CommuMessage> messages) {
        model.addMessages(messages);
    }

    /**
     * 清除未读状态
     */
    public void handleReadState() {
        // A room the service no longer knows is skipped entirely.
        if (CommuService.getInstance().getRoom(model.getRoomId()) != null) {
            // Nothing is cleared unless this frame is selected and the room is still unread. In
            // every other case the method returns before touching MessageCenter.
            if (!CommuService.getInstance().isRoomAlRead(model.getRoomId()) && isSelected()) {
                // Marks the room read in the service and clears its unread mark in the read-state
                // manager, before the message center is updated.
                CommuService.getInstance().setRoomAlRead(model.getRoomId());
                CommuRoomReadStateManager.getInstance().clearCommuRoomUnReadState(model.getRoomId());
            } else {
                return;
            }

            // Messages stored with this room id as their data are each set to zero unread and
            // marked read.
            List<Message> list = MessageCenter.getInstance().queryMessageByData(model.getRoomId() + "", 10);
            if (list != null && !list.isEmpty()) {
                for (Message msg : list) {
                    msg.setUnReadCount(0);
                    MessageCenter.getInstance().setReadByMessageId(msg.getId(), true);
                }
            } else {
                //兼容老数据
                List<Message> msgList = MessageCenter.getInstance().queryMessage("command like '%" + model.getRoomId() + "%'");
                //旧的按commuroomid为维度的方式
                if (msgList != null && !msgList.isEmpty()) {
                    Message msg = null;
                    for (Message m : msgList) {
                        // Blank commands cannot be parsed, so they are skipped.
                        if (m.getCommand() == null || m.getCommand().trim().isEmpty()) {
                            continue;
                        }
                        try {
                            JSONObject cmd = new JSONObject(m.getCommand());
                            JSONArray params = cmd.optJSONArray("params");
                            // Only commands with at least two params can hold a room id at index
                            // 1.
                            if (params == null || params.length() < 2) {
                                continue;
                            }
                            // The parsed check removes false LIKE matches. With room 12, params
                            // [x, 123] is skipped and [x, 12] is taken.
                            if (params.optInt(1) == model.getRoomId()) {
                                msg = m;
                                // Only the first matching legacy message is marked read.
                                break;
                            }
                        } catch (JSONException e) {
                            // Commands that are not valid JSON are skipped rather than ending the
                            // search.
                            continue;
                        }
                    }
                    if (msg != null) { //旧消息
                        msg.setUnReadCount(0);
                        MessageCenter.getInstance().setReadByMessageId(msg.getId(), true);
                    }
                }
            }
        }
    }

    /**
     * Null or blank text deletes the room's draft. Otherwise the existing draft is overwritten, or
     * a new one is created for this room.
     */
    public void handleDraftMessage(String text) {
        if (text != null && !text.trim().isEmpty()) {
            // Looked up by the current model's room id, so the draft follows whichever room the
            // model names at call time.
            CommuDraftMessage draft = CommuService.getInstance().getDraftMessageByRoomId(model.getRoomId());
            if (draft != null) {
                draft.setContent(text);
            } else {
                draft = new CommuDraftMessage();
                draft.setContent(text);
                draft.setRoomId(model.getRoomId());
            }
            // Used for both the update and the insert case.
            CommuService.getInstance().replaceDraftMessageByRoomId(draft);
        } else {
            CommuService.getInstance().deleteDraftMessageByRoomId(model.getRoomId());
        }
    }

    public CommuRoomController getController() {
        return controller;
    }

    /**
     * Only the field changes. The buttons, panes and frame listener registered in init keep the
     * controller they were given.
     */
    public void setController(CommuRoomController controller) {
        this.controller = controller;
    }

    public CommuInfoDownloadListener getCommuInfoDownloadListener() {
        return commuInfoDownloadListener;
    }

    public void setCommuInfoDownloadListener(CommuInfoDownloadListener commuInfoDownloadListener) {
        this.commuInfoDownloadListener = commuInfoDownloadListener;
    }

    /**
     * Calls the listener on the caller's thread; with no listener set, nothing happens.
     */
    public void fireCommuInfoDownload() {
        if (commuInfoDownloadListener != null) {
            commuInfoDownloadListener.commuInfoDownload();
        }
    }

    /**
     * The title, message data and editor area are refreshed together on the EDT, and the cursor is
     * reset to the default.
     */
    public void updateMessage(CommuMessage message) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setTitle(model.getRoomName());
                model.updateMessageInfo(message);
                dispPane.refleshEditorComp();
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                revalidate();
                repaint();
            }
        });
    }

    /**
     * Runs in two stages. On a pool thread it loads the new room's model and saves the draft typed
     * so far. At that point model still points at the old room, so the draft is stored under the
     * old room id. The swap itself happens later on the EDT. A null room or the room already shown
     * is ignored.
     */
    public void switchRoom(CommuRoom room) {
        if (room != null && room.getRoomId() != model.getRoomId()) {
            FixedThreadPool.getInstance().execute(() -> {
                // The old model's info snippet is reused, so the new room keeps the same info.
                // createAndInitModel blocks this pool thread while it queries.
                CommuRoomModel newModel = createAndInitModel(room, model.getInfoSnippet());
                handleDraftMessage(editPane.getText());
                SwingUtilities.invokeLater(() -> {
                    // Captured before setModel so the old room's cache key can still be removed
                    // afterwards.
                    int oldRoomId = model.getRoomId();
                    setModel(newModel);
                    toFront();
                    // Another frame may already be open for the target room. It is dropped from
                    // the cache and closed first, and this frame is registered under the target
                    // key only afterwards. That frame's close hook removes the cache entry by room
                    // id, so registering earlier would let that hook remove this frame's entry.
                    CommuRoomFrame oldFrame = CommuCache.removeCommuFrame(room.getRoomId() + "");
                    if (oldFrame != null) {
                        oldFrame.close();
                    }
                    // The entry under the previous room id, which points at this frame, is
                    // dropped.
                    CommuCache.removeCommuFrame(oldRoomId + "");
                    CommuCache.addCommuFrame(model.getRoomId() + "", this);
                    // Builds a fresh DispPane for the new model. The listener is attached on this
                    // pass; refreshView runs on the next EDT turn, after the viewport holds the
                    // new pane.
                    DispPane oldDispPane = dispPane;
                    dispPane = new DispPane(model);
                    // The scroll pane shows the new pane at once; its contents are built on the
                    // next EDT pass.
                    jsp.setViewportView(dispPane);
                    SwingUtilities.invokeLater(() -> {
                        dispPane.refreshView();
                        toFront();
                        try {
                            setSelected(true);
                        } catch (java.beans.PropertyVetoException ex) {
                            OriLog.getLogger(CommuRoomFrame.class).error(OriLog.logStack(ex));
                        }
                    });
                    dispPane.addCommuListener(controller);
                    // Read on the EDT after the swap, so the draft is the new room's.
                    CommuDraftMessage draftMessage = CommuService.getInstance().getDraftMessageByRoomId(model.getRoomId());
                    // A missing draft or null content clears the editor, so no text carries over
                    // from the previous room.
                    if (draftMessage != null && draftMessage.getContent() != null) {
                        editPane.setText(draftMessage.getContent());
                    } else {
                        editPane.setText("");
                    }
                    // The new room's unread state is cleared if this frame is selected.
                    handleReadState();
                });
            });
        }
    }

    //createRoom成功后调用callBack
    //如果当前是创建页面调用createRoom,如果当前不是创建页面直接调用callBack
    boolean createRoom(CommuCallBack callBack) {
        // An existing room needs no creation. The callback runs at once on the caller's thread,
        // and true is returned.
        if (!isCreate()) {
            if (callBack != null) {
                callBack.execute();
            }
            return true;
        }
        // Returns the info file path to use; null or empty stops creation and returns false
        // without a retry prompt.
        String infoFilepath = CommuTool.checkBeforeCreateCommuRoom(model.getInfoSnippet(), this);
        if (infoFilepath != null && !infoFilepath.isEmpty()) {
            InfoSnippet info = model.getInfoSnippet();
            // A null room means creation failed and leads to the retry prompt below.
            CommuRoom room = CommuTool.createCommuRoom(info, infoFilepath);
            if (room != null) {
                // The model swap and the callback run later on the EDT, while this method has
                // already returned true.
                SwingUtilities.invokeLater(() -> {
                    CommuRoomModel newModel = createAndInitModel(room, info);
                    setModel(newModel);
                    // The cache key moves from "<infoId>-createCommu" to the new room id. The
                    // close hook picks its key from isCreate(), so after this switch it removes
                    // the room-id key.
                    CommuCache.removeCommuFrame(model.getInfoId() + "-createCommu");
                    CommuCache.addCommuFrame(model.getRoomId() + "", this);
                    if (callBack != null) {
                        callBack.execute();
                    }
                });
                // True here means a room was created and the callback is scheduled, not that it
                // has run.
                return true;
            } else {
                //再试一次或者取消
                String content = adapter.getLocalString("Commu_Tip_WaitTip_CreateRoomFail");
                // Failure prompt with yes and close buttons; yes is relabelled as retry.
                OConfirmFrame confirmFrame = showConfirmFrame(content, OConfirmFrame.ConfirmType.WARN, new boolean[]{true, false, true});
                confirmFrame.getBtnYes().setText(adapter.getLocalString("Commu_Btn_Retry"));
                confirmFrame.getBtnYes().addActionListener(e -> {
                    confirmFrame.close();
                    showCenterTip(true, WaitTipPane.WaitState.CreateRoomWait, false);
                    FixedThreadPool.getInstance().execute(() -> {
                        // The retry runs createRoom again on a pool thread. A second failure hides
                        // the wait tip shown just above.
                        boolean result = createRoom(callBack);
                        if (!result) {
                            showCenterTip(false, WaitTipPane.WaitState.CreateRoomWait, false);
                        }
                    });
                });
            }
        }
        // Reached after a failed path check or a failed creation; the caller hides its own wait
        // tip on false.
        return false;
    }

    /**
     * 发送文本消息并处理UI组件状态
     *
     * @param content 消息内容
     */
    void sendMessage(String content) {
        // Blank text shows a tip that hides itself after one second and releases the send guard.
        if (content == null || content.trim().isEmpty()) {
            showSendTip(true, WaitTipPane.WaitState.SendNothing, true);
            setPreventDoubleEnter(false);
            return;
        }
        // Untimed, so the wait tip stays until the success or failure tip replaces it.
        showSendTip(true, WaitTipPane.WaitState.SendWait, false);
        FixedThreadPool.getInstance().execute(() -> {
            // The draft is cleared before sending and written back if sending fails, so failed
            // text is kept for the next open.
            handleDraftMessage(null);
            CommuMessage message = new CommuMessage();
            // The message type and visit type are fixed values set for every text message from
            // this frame.
            message.setBsnType(1);
            CommuMessageContent msgContent = new CommuMessageContent();
            // The message body is a JSON object whose "data" field holds the text. A JSONException
            // is only logged, and sending goes on with whatever data holds.
            JSONObject data = new JSONObject();
            try {
                data.put("data", content);
            } catch (JSONException ex) {
                OriLog.getLogger(CommuRoomFrame.class).error(OriLog.logStack(ex));
            }
            msgContent.setBody(data);
            message.setContent(msgContent);
            message.setDataType("text/plain");
            message.setVisitType(1);
            // Addressed to the room the model names when the task runs.
            message.setRoomId(model.getRoomId());
            // The send is synchronous on this pool thread; its result decides between the two
            // branches below.
            boolean ret = CommuService.getInstance().sendMessage(message);
            if (!ret) {
                // On failure the text is written back as the draft, so it survives closing the
                // frame.
                handleDraftMessage(content);
                showSendTip(true, WaitTipPane.WaitState.SendFail, true);
                setPreventDoubleEnter(false);
            } else {
                // On success the editor is cleared on the EDT, and only then is the guard
                // released, so a second Enter cannot resend the same text.
                SwingUtilities.invokeLater(() -> {
                    editPane.setText("");
                    showSendTip(true, WaitTipPane.WaitState.SendSucceed, true);
                    setPreventDoubleEnter(false);
                });
            }
        });
    }

    /**
     * The last argument is !onlyUpload. A retry prompt is offered only for Fail_Execute during an
     * upload-only call. The retry runs the whole method again, including its wait tip.
     */
    void uploadSubjectInfo(Integer roomId, String infoId, OBaseFrame parentFrame, boolean onlyUpload, boolean needSendMsg) {
        // Shown before the pool task; the call at the end of the task hides it.
        showCenterTip(true, WaitTipPane.WaitState.UploadWait, false);
        FixedThreadPool.getInstance().execute(() -> {
            // The last argument is derived, so an upload-only call passes false and a full update
            // passes true.
            CommuTool.ResultType type = CommuTool.updateLocalInfoToCommuRoom(roomId, infoId, parentFrame, onlyUpload, needSendMsg, !onlyUpload);
            // Failure during a full update gets no prompt here; only the wait tip is hidden.
            if (type == CommuTool.ResultType.Fail_Execute && onlyUpload) {
                String content = adapter.getLocalString("Commu_Tip_WaitTip_UploadFail");
                OConfirmFrame confirmFrame = showConfirmFrame(content, OConfirmFrame.ConfirmType.WARN, new boolean[]{true, false, true});
                confirmFrame.getBtnYes().setText(adapter.getLocalString("Commu_Btn_Retry"));
                confirmFrame.getBtnYes().addActionListener(e -> {
                    confirmFrame.close();
                    uploadSubjectInfo(roomId, infoId, parentFrame, onlyUpload, needSendMsg);
                });
            }
            // Runs whether or not a retry prompt was shown, so the prompt stays while the wait tip
            // goes.
            showCenterTip(false, WaitTipPane.WaitState.UploadWait, false);
        });
    }

    void updSubjectInfo(Integer roomId, String infoId, OBaseFrame parentFrame) {
        // Shown before the pool task; hidden by the last call of the task.
        showCenterTip(true, WaitTipPane.WaitState.UpdInfoWait, false);
        FixedThreadPool.getInstance().execute(() -> {
            // True when the cloud holds no usable subject info: no entries, or a first entry with
            // a blank file name. Only the first entry is checked. The flag is passed inverted.
            boolean oldDataOrClear = false;
            List<CommuSubjectInfo> subjectInfos = CommuService.getInstance().querySubjectInfoFromCloud(roomId);
            if (subjectInfos == null || subjectInfos.isEmpty() || subjectInfos.get(0).getFileName() == null || subjectInfos.get(0).getFileName().trim().isEmpty()) {
                oldDataOrClear = true;
            }
            // For example, an empty cloud list sets the flag to true, so false is passed; an entry
            // with a file name passes true.
            CommuTool.ResultType type = CommuTool.updateLocalInfoToCommuRoom(roomId, infoId, parentFrame, false, true, !oldDataOrClear);
            // Any execution failure offers a retry, which runs the whole method again, including
            // the cloud query.
            if (type == CommuTool.ResultType.Fail_Execute) {
                String content = adapter.getLocalString("Commu_Tip_WaitTip_UpdInfoFail2");
                OConfirmFrame confirmFrame = showConfirmFrame(content, OConfirmFrame.ConfirmType.WARN, new boolean[]{true, false, true});
                confirmFrame.getBtnYes().setText(adapter.getLocalString("Commu_Btn_Retry"));
                confirmFrame.getBtnYes().addActionListener(e -> {
                    confirmFrame.close();
                    updSubjectInfo(roomId, infoId, parentFrame);
                });
            }
            // Hidden whether or not the update succeeded.
            showCenterTip(false, WaitTipPane.WaitState.UpdInfoWait, false);
        });
    }

    /**
     * 执行邀请操作
     */
    void doInvite() {
        // When the user check fails, no dialog is opened.
        if (!CommuTool.checkUser(this)) {
            return;
        }
        ChooseInviteTypeFrame chooseFrame = new ChooseInviteTypeFrame(UIAdapterUtil.getInstance().getLocalString("Pips_Tip_ChooseInviteType"));
        // Existing listeners are stripped, so the yes button only runs the handler below, which
        // closes the frame itself.
        ActionListener[] ls = chooseFrame.getBtnYes().getActionListeners();
        for (ActionListener l : ls) {
            chooseFrame.getBtnYes().removeActionListener(l);
        }
        chooseFrame.getBtnYes().addActionListener(e -> {
            // The network is checked against the chooser, so a failed check leaves the chooser
            // open.
            if (CommuTool.checkNetwork(chooseFrame)) {
                // The choice is read before close, while the chooser still holds it.
                boolean dordeniaCloud = chooseFrame.isDordeniaCloudType();
                chooseFrame.close();
                OBaseFrame inviteframe = null;
                if (dordeniaCloud) {
                    doInviteDordenia();
                } else {
                    doInviteWechat();
                }
            }
        });
        // Shown as a dialog on top of this frame.
        OISEditorTool.showDialogInDialog(CommuRoomFrame.this, chooseFrame);
    }

    void doInviteDordenia() {
        // The tip is shown at once; createRoom's callback or its failure path hides it.
        showCenterTip(true, WaitTipPane.WaitState.CreateRoomWait, false);
        FixedThreadPool.getInstance().execute(() -> {
            // Captured before createRoom runs, so InviteFrame learns whether the room was just
            // created by this call.
            boolean createRoom = isCreate();
            // For an existing room, the callback runs on this pool thread at once. After a
            // creation, it runs on the EDT.
            boolean result = createRoom(() -> {
                showCenterTip(false, WaitTipPane.WaitState.CreateRoomWait, false);
                InviteFrame frame = new InviteFrame(model.getRoomId(), model.getInfoSnippet(), createRoom);
                OISEditorTool.showDialogInDialog(CommuRoomFrame.this, frame);
            });
            // False covers both a failed path check and a failed creation; either way the wait tip
            // is hidden here.
            if (!result) {
                showCenterTip(false, WaitTipPane.WaitState.CreateRoomWait, false);
            }
        });
    }

    void doInviteWechat() {
        showCenterTip(true, WaitTipPane.WaitState.CreateRoomWait, false);
        FixedThreadPool.getInstance().execute(() -> {
            // Captured before createRoom, as in doInviteDordenia, so the invite frame knows
            // whether the room is new.
            boolean createRoom = isCreate();
            boolean result = createRoom(() -> {
                showCenterTip(false, WaitTipPane.WaitState.CreateRoomWait, false);
                InviteByWxFrame frame = new InviteByWxFrame(model.getRoomId(), model.getInfoSnippet(), createRoom);
                OISEditorTool.showDialogInDialog(CommuRoomFrame.this, frame);
            });
            if (!result) {
                showCenterTip(false, WaitTipPane.WaitState.CreateRoomWait, false);
            }
        });
    }

    /**
     * 执行邀请关闭当前Card
     */
    void doInviteClose() {
        // Only hides the card. Once hidden it stays hidden, since refreshView re-adds the same
        // instance.
        SwingUtilities.invokeLater(() -> {
            if (inviteCard.isVisible()) {
                inviteCard.setVisible(false);
                revalidate();
                repaint();
            }
        });
    }

    void doMembers() {
        FixedThreadPool.getInstance().execute(() -> {
            // Read on the pool thread; the window is then opened or refreshed on the EDT.
            Integer roomId = model.getRoomId();
            // A room id of 0 means no room exists yet; nothing is shown then.
            if (roomId.intValue() != 0) {
                SwingUtilities.invokeLater(() -> {
                    // A visible members window is refreshed and brought forward instead of opening
                    // a second one.
                    if (membersFrame != null && membersFrame.isVisible()) {
                        membersFrame.getPane().refleshData();
                        membersFrame.active();
                    } else {
                        membersFrame = new MembersFrame(roomId);
                        membersFrame.setFrameClass(getFrameClass());
                        membersFrame.setFrameIcon(getFrameIcon());
                        membersFrame.open();
                        // The members window is locked to this frame while open.
                        membersFrame.lockFrame(this);
                    }
                });
            }
        });
    }

    /**
     * Disband is checked before quit, so a disbanded room always gets the disband message.
     * Offline, the local copy is used; online, the cloud list. Only the first entry is considered,
     * and only with a non-blank file name. When nothing is uploaded and the current user is the
     * creator, a single local info is uploaded directly; otherwise a prompt leads to
     * doUpdAndNotify. Other members only get a notice.
     */
    void doInfoCheck() {
        // The two checks run on the caller's thread and show a single OK prompt before any pool
        // work.
        if (isDisband()) {
            String quitedContent = UIAdapterUtil.getInstance().getLocalString("Commu_Tip_SubjectInfoUpload_ContentForRoomDisband");
            OConfirmFrame alertFrame = showConfirmFrame(quitedContent, OConfirmFrame.ConfirmType.WARN, new boolean[]{false, false, true});
            alertFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
            return;
        }
        if (isQuit()) {
            String quitedContent = UIAdapterUtil.getInstance().getLocalString("Commu_Tip_Quited_Content");
            OConfirmFrame alertFrame = showConfirmFrame(quitedContent, OConfirmFrame.ConfirmType.WARN, new boolean[]{false, false, true});
            alertFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
            return;
        }
        // The wait tip is shown from inside the pool task, which also does the queries and opens
        // the file.
        FixedThreadPool.getInstance().execute(() -> {
            showCenterTip(true, WaitTipPane.WaitState.LoadWait, false);
            CommuSubjectInfo latestSubjectInfo = null;
            // The offline path reads the local copy of the subject info list.
            if (!NetWorkManager.isInternetReachable()) {
                List<CommuSubjectInfo> subjectInfos = CommuService.getInstance().querySubjectInfoFromLocal(model.getRoomId());
                if (subjectInfos == null || subjectInfos.isEmpty() || subjectInfos.get(0).getFileName() == null || subjectInfos.get(0).getFileName().trim().isEmpty()) {
                    // No usable local entry while offline gives the no-network alert.
                    OISEditorTool.showAlertFrame(this, adapter.getGlobalString("Global_Tip_NoNetwork"), OConfirmFrame.ConfirmType.WARN);
                    showCenterTip(false, WaitTipPane.WaitState.LoadWait, false);
                    return;
                } else {
                    latestSubjectInfo = subjectInfos.get(0);
                    CommuTool.openSubjectInfo(latestSubjectInfo, model.getInfoId(), this);
                    showCenterTip(false, WaitTipPane.WaitState.LoadWait, false);
                }
            } else {
                //根据roomId 读取其子信息 获取信息文件路径和文件名称
                List<CommuSubjectInfo> subjectInfos = CommuService.getInstance().querySubjectInfoFromCloud(model.getRoomId());
                if (subjectInfos != null && !subjectInfos.isEmpty() && subjectInfos.get(0).getFileName() != null && !subjectInfos.get(0).getFileName().trim().isEmpty()) {
                    latestSubjectInfo = subjectInfos.get(0);
                    //打开文件
                    CommuTool.openSubjectInfo(latestSubjectInfo, model.getInfoId(), this);
                    showCenterTip(false, WaitTipPane.WaitState.LoadWait, false);
                } else {
                    showCenterTip(false, WaitTipPane.WaitState.LoadWait, false);
                    if (isCreator()) {
                        List<IsView> infoSnippets = CommuTool.getLocalInfoByRoomId(model.getRoomId());
                        // With exactly one local info, it is uploaded as upload-only without a
                        // message; zero or several lead to the prompt instead.
                        if (infoSnippets.size() == 1) {
                            uploadSubjectInfo(model.getRoomId(), infoSnippets.get(0).getId(), this, true, false);
                        } else {
                            String contentTip = adapter.getLocalString("Commu_Tip_UploadContent_Creator");
                            OConfirmFrame confirmFrame = showConfirmFrame(contentTip, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, false, true});
                            confirmFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
                            confirmFrame.getBtnYes().setText(adapter.getLocalString("Commu_Btn_Upload"));
                            // Yes closes the prompt and opens the info chooser through
                            // doUpdAndNotify.
                            confirmFrame.getBtnYes().addActionListener(e -> {
                                confirmFrame.close();
                                doUpdAndNotify();
                            });
                        }
                    } else {
                        // Non-creators cannot upload, so they only get an informational notice.
                        String contentTip = adapter.getLocalString("Commu_Tip_UploadContent_Member");
                        OConfirmFrame confirmFrame = showConfirmFrame(contentTip, OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{false, false, true});
                        confirmFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
                    }
                }
            }
        });
    }

    /**
     * Same flow as doInfoCheck(), but it opens the entry whose info id equals subjectInfoId
     * instead of the first one. With no match, it reports no network when offline and a notice
     * when online.
     */
    void doInfoCheck(int subjectInfoId) {
        if (isDisband()) {
            String quitedContent = UIAdapterUtil.getInstance().getLocalString("Commu_Tip_SubjectInfoUpload_ContentForRoomDisband");
            OConfirmFrame alertFrame = showConfirmFrame(quitedContent, OConfirmFrame.ConfirmType.WARN, new boolean[]{false, false, true});
            alertFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
            return;
        }
        if (isQuit()) {
            String quitedContent = UIAdapterUtil.getInstance().getLocalString("Commu_Tip_Quited_Content");
            OConfirmFrame alertFrame = showConfirmFrame(quitedContent, OConfirmFrame.ConfirmType.WARN, new boolean[]{false, false, true});
            alertFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
            return;
        }
        FixedThreadPool.getInstance().execute(() -> {
            showCenterTip(true, WaitTipPane.WaitState.LoadWait, false);
            CommuSubjectInfo latestSubjectInfo = null;
            if (!NetWorkManager.isInternetReachable()) {
                List<CommuSubjectInfo> subjectInfos = CommuService.getInstance().querySubjectInfoFromLocal(model.getRoomId());
                if (subjectInfos != null && !subjectInfos.isEmpty()) {
                    for (CommuSubjectInfo csi : subjectInfos) {
                        // The int id is compared as text with each entry's info id; for example,
                        // 42 matches "42". The first match wins.
                        if (String.valueOf(subjectInfoId).equals(csi.getInfoId())) {
                            latestSubjectInfo = csi;
                            break;
                        }
                    }
                }
                // A missing match, a blank file name or an empty list all give the no-network
                // alert offline.
                if (subjectInfos == null || subjectInfos.isEmpty() || latestSubjectInfo == null || latestSubjectInfo.getFileName() == null || latestSubjectInfo.getFileName().trim().isEmpty()) {
                    OISEditorTool.showAlertFrame(this, adapter.getGlobalString("Global_Tip_NoNetwork"), OConfirmFrame.ConfirmType.WARN);
                    showCenterTip(false, WaitTipPane.WaitState.LoadWait, false);
                    return;
                } else {
                    CommuTool.openSubjectInfo(latestSubjectInfo, model.getInfoId(), this);
                    showCenterTip(false, WaitTipPane.WaitState.LoadWait, false);
                }
            } else {
                //根据roomId 读取其子信息 获取信息文件路径和文件名称
                List<CommuSubjectInfo> subjectInfos = CommuService.getInstance().querySubjectInfoFromCloud(model.getRoomId());
                if (subjectInfos != null && !subjectInfos.isEmpty()) {
                    for (CommuSubjectInfo csi : subjectInfos) {
                        if (String.valueOf(subjectInfoId).equals(csi.getInfoId())) {
                            latestSubjectInfo = csi;
                            break;
                        }
                    }
                }
                // Online, the matched entry is opened only when it has a non-blank file name.
                if (subjectInfos != null && !subjectInfos.isEmpty() && latestSubjectInfo != null && latestSubjectInfo.getFileName() != null && !latestSubjectInfo.getFileName().trim().isEmpty()) {
                    //打开文件
                    CommuTool.openSubjectInfo(latestSubjectInfo, model.getInfoId(), this);
                    showCenterTip(false, WaitTipPane.WaitState.LoadWait, false);
                } else {
                    showCenterTip(false, WaitTipPane.WaitState.LoadWait, false);
                    // Without a usable match, every user gets the same update notice; there is no
                    // upload path here.
                    String contentTip = adapter.getLocalString("Commu_Tip_UpdAndNotifyContent");
                    OConfirmFrame confirmFrame = showConfirmFrame(contentTip, OConfirmFrame.ConfirmType.WARN, new boolean[]{false, false, true});
                    confirmFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
                }
            }
        });
    }

    /**
     * Downloading is allowed to the creator or with function access "004002001". Offline, missing
     * access gives the same no-network alert as missing data. Online, it opens the VIP rights view
     * instead. An absent info snippet passes "" as the id.
     */
    void doInfoLoad() {
        if (isDisband()) {
            String quitedContent = UIAdapterUtil.getInstance().getLocalString("Commu_Tip_SubjectInfoUpload_ContentForRoomDisband");
            OConfirmFrame alertFrame = showConfirmFrame(quitedContent, OConfirmFrame.ConfirmType.WARN, new boolean[]{false, false, true});
            alertFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
            return;
        }
        if (isQuit()) {
            String quitedContent = UIAdapterUtil.getInstance().getLocalString("Commu_Tip_Quited_Content");
            OConfirmFrame alertFrame = showConfirmFrame(quitedContent, OConfirmFrame.ConfirmType.WARN, new boolean[]{false, false, true});
            alertFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
            return;
        }
        FixedThreadPool.getInstance().execute(() -> {
            // The download wait tip is shown inside the pool task and hidden on every path through
            // it.
            showCenterTip(true, WaitTipPane.WaitState.DownloadWait, false);
            CommuSubjectInfo latestSubjectInfo = null;
            if (!NetWorkManager.isInternetReachable()) {
                List<CommuSubjectInfo> subjectInfos = CommuService.getInstance().querySubjectInfoFromLocal(model.getRoomId());
                // && binds tighter than ||, so the last term reads "not creator and no access". It
                // is one more reason to refuse the offline download, alongside an empty list or a
                // blank file name.
                if (subjectInfos == null || subjectInfos.isEmpty() || subjectInfos.get(0).getFileName() == null || subjectInfos.get(0).getFileName().trim().isEmpty() || !isCreator() && !ExplorerVipUtils.hasFuncAccess("004002001")) {
                    OISEditorTool.showAlertFrame(this, adapter.getGlobalString("Global_Tip_NoNetwork"), OConfirmFrame.ConfirmType.WARN);
                    showCenterTip(false, WaitTipPane.WaitState.DownloadWait, false);
                    return;
                } else {
                    // Shown again before the save starts, then hidden once startSaveCommuInfo
                    // returns.
                    showCenterTip(true, WaitTipPane.WaitState.DownloadWait, false);
                    latestSubjectInfo = subjectInfos.get(0);
                    // An absent info snippet passes "" as the id.
                    CommuTool.startSaveCommuInfo(this, latestSubjectInfo,model.getInfoSnippet() == null ? "" : model.getInfoSnippet().getId());
                    showCenterTip(false, WaitTipPane.WaitState.DownloadWait, false);
                }
            } else {
                //根据roomId 读取其子信息 获取信息文件路径和文件名称
                List<CommuSubjectInfo> subjectInfos = CommuService.getInstance().querySubjectInfoFromCloud(model.getRoomId());
                if (subjectInfos != null && !subjectInfos.isEmpty() && subjectInfos.get(0).getFileName() != null && !subjectInfos.get(0).getFileName().trim().isEmpty()) {
                    // With a usable cloud entry, the creator or a user with the access code
                    // downloads it; others are sent to the VIP rights view.
                    if (isCreator() || ExplorerVipUtils.hasFuncAccess("004002001")) {
                        latestSubjectInfo = subjectInfos.get(0);
                        CommuTool.startSaveCommuInfo(this, latestSubjectInfo,model.getInfoSnippet() == null ? "" : model.getInfoSnippet().getId());
                        showCenterTip(false, WaitTipPane.WaitState.DownloadWait, false);
                    } else {
                        ExplorerVipUtils.lookVipRights("004002001");
                        showCenterTip(false, WaitTipPane.WaitState.DownloadWait, false);
                    }
                } else {
                    showCenterTip(false, WaitTipPane.WaitState.DownloadWait, false);
                    // No usable cloud entry leads to the same creator upload and member notice
                    // flow as doInfoCheck.
                    if (isCreator()) {
                        List<IsView> infoSnippets = CommuTool.getLocalInfoByRoomId(model.getRoomId());
                        if (infoSnippets.size() == 1) {
                            uploadSubjectInfo(model.getRoomId(), infoSnippets.get(0).getId(), this, true, false);
                        } else {
                            String contentTip = adapter.getLocalString("Commu_Tip_UploadContent_Creator");
                            OConfirmFrame confirmFrame = showConfirmFrame(contentTip, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, false, true});
                            confirmFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
                            confirmFrame.getBtnYes().setText(adapter.getLocalString("Commu_Btn_Upload"));
                            confirmFrame.getBtnYes().addActionListener(e -> {
                                confirmFrame.close();
                                doUpdAndNotify();
                            });
                        }
                    } else {
                        String contentTip = adapter.getLocalString("Commu_Tip_UploadContent_Member");
                        OConfirmFrame confirmFrame = showConfirmFrame(contentTip, OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{false, false, true});
                        confirmFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
                    }
                }
            }
        });
    }

    /**
     * Like doInfoLoad(), but for the entry whose info id equals subjectInfoId.
     */
    void doInfoLoad(int subjectInfoId) {
        if (isDisband()) {
            String quitedContent = UIAdapterUtil.getInstance().getLocalString("Commu_Tip_SubjectInfoUpload_ContentForRoomDisband");
            OConfirmFrame alertFrame = showConfirmFrame(quitedContent, OConfirmFrame.ConfirmType.WARN, new boolean[]{false, false, true});
            alertFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
            return;
        }
        if (isQuit()) {
            String quitedContent = UIAdapterUtil.getInstance().getLocalString("Commu_Tip_Quited_Content");
            OConfirmFrame alertFrame = showConfirmFrame(quitedContent, OConfirmFrame.ConfirmType.WARN, new boolean[]{false, false, true});
            alertFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
            return;
        }
        FixedThreadPool.getInstance().execute(() -> {
            showCenterTip(true, WaitTipPane.WaitState.DownloadWait, false);
            CommuSubjectInfo latestSubjectInfo = null;
            if (!NetWorkManager.isInternetReachable()) {
                List<CommuSubjectInfo> subjectInfos = CommuService.getInstance().querySubjectInfoFromLocal(model.getRoomId());
                if (subjectInfos != null && !subjectInfos.isEmpty()) {
                    for (CommuSubjectInfo csi : subjectInfos) {
                        // Matching is by text equality of the id, as in doInfoCheck(int); the
                        // first match wins.
                        if (String.valueOf(subjectInfoId).equals(csi.getInfoId())) {
                            latestSubjectInfo = csi;
                            break;
                        }
                    }
                }
                // Offline, an unmatched id, a blank file name or a missing right all give the
                // no-network alert.
                if (subjectInfos == null || subjectInfos.isEmpty() || latestSubjectInfo == null || latestSubjectInfo.getFileName() == null || latestSubjectInfo.getFileName().trim().isEmpty() || !isCreator() && !ExplorerVipUtils.hasFuncAccess("004002001")) {
                    OISEditorTool.showAlertFrame(this, adapter.getGlobalString("Global_Tip_NoNetwork"), OConfirmFrame.ConfirmType.WARN);
                    showCenterTip(false, WaitTipPane.WaitState.DownloadWait, false);
                    return;
                } else {
                    CommuTool.startSaveCommuInfo(this, latestSubjectInfo,model.getInfoSnippet() == null ? "" : model.getInfoSnippet().getId());
                    showCenterTip(false, WaitTipPane.WaitState.DownloadWait, false);
                }
            } else {
                //根据roomId 读取其子信息 获取信息文件路径和文件名称
                List<CommuSubjectInfo> subjectInfos = CommuService.getInstance().querySubjectInfoFromCloud(model.getRoomId());
                if (subjectInfos != null && !subjectInfos.isEmpty()) {
                    for (CommuSubjectInfo csi : subjectInfos) {
                        if (String.valueOf(subjectInfoId).equals(csi.getInfoId())) {
                            latestSubjectInfo = csi;
                            break;
                        }
                    }
                }
                if (subjectInfos != null && !subjectInfos.isEmpty() && latestSubjectInfo != null && latestSubjectInfo.getFileName() != null && !latestSubjectInfo.getFileName().trim().isEmpty()) {
                    // Online, the matched entry is downloaded for the creator or with the access
                    // code; otherwise the VIP rights view opens.
                    if (isCreator() || ExplorerVipUtils.hasFuncAccess("004002001")) {
                        CommuTool.startSaveCommuInfo(this, latestSubjectInfo,model.getInfoSnippet() == null ? "" : model.getInfoSnippet().getId());
                        showCenterTip(false, WaitTipPane.WaitState.DownloadWait, false);
                    } else {
                        ExplorerVipUtils.lookVipRights("004002001");
                        showCenterTip(false, WaitTipPane.WaitState.DownloadWait, false);
                    }
                } else {
                    showCenterTip(false, WaitTipPane.WaitState.DownloadWait, false);
                    // No usable match shows the update notice to every user.
                    String contentTip = adapter.getLocalString("Commu_Tip_UpdAndNotifyContent");
                    OConfirmFrame confirmFrame = showConfirmFrame(contentTip, OConfirmFrame.ConfirmType.WARN, new boolean[]{false, false, true});
                    confirmFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
                }
            }
        });
    }


    void doUpdAndNotify() {
        // The chosen info's id is passed to updSubjectInfo for the current room, with this frame
        // as parent.
        CommuTool.startUpdateCommuInfo(model.getRoomId(), this, model.getInfoSnippet(), new ChooseUpdateInfoCallBack() {
            @Override
            public void chooseInfo(InfoSnippet info) {
                updSubjectInfo(model.getRoomId(), info.getId(), CommuRoomFrame.this);
            }
        });
    }

    /**
     * The popup is rebuilt on every call. The quit block runs last and overrides the state
     * branches.
     */
    void doMore() {
        // A fresh popup is built on every call, so item states always match the current room
        // status.
        OPopupMenu morePopup = new OPopupMenu();

        ImageIcon icon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/record.png"));
        ImageIcon hoverIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/record_hovered.png"));
        ImageIcon disabledIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/record_disabled.png"));
        String name = adapter.getLocalString("Commu_Menu_History");
        // Each item sends its command string to the controller; the states are set further down.
        OMenuItem historyInfo = CommuUtils.createMenuItem(name, "versons", controller, icon, hoverIcon, disabledIcon);
        morePopup.add(historyInfo);

        icon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/others.png"));
        hoverIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/others_hovered.png"));
        disabledIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/others_disabled.png"));
        name = adapter.getLocalString("Commu_Menu_Others");
        OMenuItem otherRooms = CommuUtils.createMenuItem(name, "others", controller, icon, hoverIcon, disabledIcon);
        morePopup.add(otherRooms);

        icon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/modify_name.png"));
        hoverIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/modify_name_hovered.png"));
        disabledIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/modify_name_disabled.png"));
        name = adapter.getLocalString("Commu_Menu_ModifyRoomName");
        OMenuItem modifyRoomName = CommuUtils.createMenuItem(name, "modify_name", controller, icon, hoverIcon, disabledIcon);
        morePopup.add(modifyRoomName);

        icon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/suspend.png"));
        hoverIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/suspend_hovered.png"));
        disabledIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/suspend_disabled.png"));
        name = adapter.getLocalString("Commu_Menu_SuspendRoom");
        OMenuItem suspendRoom = CommuUtils.createMenuItem(name, "suspend", controller, icon, hoverIcon, disabledIcon);
        morePopup.add(suspendRoom);

        icon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/recover.png"));
        hoverIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/recover_hovered.png"));
        disabledIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/recover_disabled.png"));
        name = adapter.getLocalString("Commu_Menu_RecoverRoom");
        OMenuItem recoverRoom = CommuUtils.createMenuItem(name, "recovery", controller, icon, hoverIcon, disabledIcon);
        morePopup.add(recoverRoom);

        icon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/disband.png"));
        hoverIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/disband_hovered.png"));
        disabledIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/disband_disabled.png"));
        name = adapter.getLocalString("Commu_Menu_disbandRoom");
        OMenuItem disbandRoom = CommuUtils.createMenuItem(name, "disband", controller, icon, hoverIcon, disabledIcon);
        morePopup.add(disbandRoom);

        icon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/quit.png"));
        hoverIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/quit_hovered.png"));
        disabledIcon = new ImageIcon(adapter.getLocalImage("isEditor/content/commu/quit_disabled.png"));
        name = adapter.getLocalString("Commu_Menu_QuitRoom");
        OMenuItem quitRoom = CommuUtils.createMenuItem(name, "quit", controller, icon, hoverIcon, disabledIcon);
        morePopup.add(quitRoom);

        //vip控制
        boolean showVip = !ExplorerVipUtils.isVip();
        disbandRoom.setShowVip(showVip);
        recoverRoom.setShowVip(showVip);
        suspendRoom.setShowVip(showVip);
        disbandRoom.setShowVip(showVip);

        boolean create = isCreate();
        // Before a room exists, history, rename, suspend and disband are disabled, and recover and
        // quit are hidden.
        if (create) {
            historyInfo.setEnabled(false);
            modifyRoomName.setEnabled(false);
            suspendRoom.setEnabled(false);
            recoverRoom.setVisible(false);
            disbandRoom.setEnabled(false);
            quitRoom.setVisible(false);
        } else {
            boolean suspend = isSuspend();
            boolean disband = isDisband();
            boolean creator = isCreator();
            // Suspended: history is usable and rename is disabled. The creator sees disband and
            // recover, and a member sees a disabled quit.
            if (suspend) {
                historyInfo.setVisible(true);
                historyInfo.setEnabled(true);
                modifyRoomName.setVisible(true);
                modifyRoomName.setEnabled(false);
                suspendRoom.setVisible(false);
                if (creator) {
                    quitRoom.setVisible(false);
                    disbandRoom.setVisible(true);
                    recoverRoom.setVisible(true);
                    recoverRoom.setEnabled(true);
                } else {
                    recoverRoom.setVisible(false);
                    disbandRoom.setVisible(false);
                    quitRoom.setVisible(true);
                    quitRoom.setEnabled(false);
                }
            } else if (disband) {
                historyInfo.setVisible(true);
                historyInfo.setEnabled(false);
                modifyRoomName.setVisible(true);
                modifyRoomName.setEnabled(false);
                if (creator) {
                    quitRoom.setVisible(false);
                    recoverRoom.setVisible(false);
                    disbandRoom.setVisible(true);
                    disbandRoom.setEnabled(false);
                    suspendRoom.setEnabled(false);
                    recoverRoom.setEnabled(false);
                } else {
                    suspendRoom.setVisible(false);
                    recoverRoom.setVisible(false);
                    disbandRoom.setVisible(false);
                    quitRoom.setVisible(true);
                    quitRoom.setEnabled(false);
                }
            } else {
                recoverRoom.setVisible(false);
                if (creator) {
                    quitRoom.setVisible(false);
                    suspendRoom.setVisible(true);
                    suspendRoom.setEnabled(true);
                    disbandRoom.setVisible(true);
                    disbandRoom.setEnabled(true);
                } else {
                    quitRoom.setVisible(true);
                    quitRoom.setEnabled(true);
                    suspendRoom.setVisible(false);
                    disbandRoom.setVisible(false);
                }
            }

            // After quitting, history and rename are disabled. A member sees only a disabled quit,
            // while for the creator quit is hidden and suspend and recover are disabled.
            if (isQuit()) {
                historyInfo.setVisible(true);
                historyInfo.setEnabled(false);
                modifyRoomName.setVisible(true);
                modifyRoomName.setEnabled(false);
                if (creator) {
                    quitRoom.setVisible(false);
                    suspendRoom.setEnabled(false);
                    recoverRoom.setEnabled(false);
                } else {
                    suspendRoom.setVisible(false);
                    recoverRoom.setVisible(false);
                    disbandRoom.setVisible(false);
                    quitRoom.setVisible(true);
                    quitRoom.setEnabled(false);
                }
            }
        }

        // The red dot appears when any room for this info is unread, this one included. The label
        // shows the room count, for example "(3)" for three rooms.
        if (model.getInfoSnippet() != null) {
            // Counts every room for this info, the current room included.
            List<CommuRoom> rooms = CommuService.getInstance().getRoomsByInfoId(model.getInfoSnippet().getId());
            if (rooms != null && !rooms.isEmpty()) {
                for (CommuRoom room : rooms) {
                    if (!isRead(room)) {
                        otherRooms.setShowRedDot(true);
                        break;
                    }
                }
                otherRooms.setText(adapter.getLocalString("Commu_Menu_Others") + "(" + rooms.size() + ")");
                otherRooms.setEnabled(true);
            } else {
                otherRooms.setEnabled(false);
            }
        } else {
            otherRooms.setEnabled(false);
        }

        // The width is 40 spacing units, for example 200 pixels when space is 5.
        morePopup.setPopupSize(space * 40, morePopup.getPreferredSize().height);
        // Opened under the more button, aligned to its left edge.
        morePopup.show(moreBtn, 0, moreBtn.getHeight());
    }

    void doHistoryVersion() {
        // A failed network check stops here, before any wait tip appears.
        if (!CommuTool.checkNetwork(this)) {
            return;
        }
        FixedThreadPool.getInstance().execute(() -> {
            // The tip is shown and hidden around the blocking history lookup on this pool thread.
            showCenterTip(true, WaitTipPane.WaitState.LoadWait, false);
            CommuTool.lookHistoryInfos(model.getRoomId(), model.getInfoId(), this);
            showCenterTip(false, WaitTipPane.WaitState.LoadWait, false);
        });
    }

    void doChangeRoomName() {
        ModifyRoomNameFrame modifyframe = showModifyRoomNameFrame(model.getRoomName());
        // The new name is read before close, while the frame still holds it.
        modifyframe.getBtnYes().addActionListener(e -> {
            String newRoomName = modifyframe.getNewRoomName();
            modifyframe.close();
            if (!CommuTool.checkNetwork(this)) {
                return;
            }
            FixedThreadPool.getInstance().execute(() -> {
                // The rename goes to the service first. The model is updated on the EDT only on
                // success, and a failure shows a notice.
                boolean result = CommuService.getInstance().updateRoom(model.getRoomId(), newRoomName);
                if (result) {
                    SwingUtilities.invokeLater(() -> {
                        model.setRoomName(newRoomName);
                    });
                } else {
                    String failContent = UIAdapterUtil.getInstance().getLocalString("Commu_Tip_ChangeRoomName_FailContent");
                    OConfirmFrame alertFrame = showConfirmFrame(failContent, OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{false, false, true});
                    alertFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
                }
            });
        });
    }

    void doOthers() {
        FixedThreadPool.getInstance().execute(() -> {
            // Both ids are read on the pool thread before the query.
            String infoId = model.getInfoId();
            Integer roomId = model.getRoomId();
            List<CommuRoom> rooms = CommuService.getInstance().getRoomsByInfoId(infoId);
            // With no rooms for this info, nothing is shown.
            if (rooms != null && !rooms.isEmpty()) {
                SwingUtilities.invokeLater(() -> {
                    // A visible chooser is refreshed and brought forward instead of opening a
                    // second one.
                    if (checkRoomsFrame != null && checkRoomsFrame.isVisible()) {
                        checkRoomsFrame.refreshPane(rooms, roomId);
                        checkRoomsFrame.active();
                    } else {
                        checkRoomsFrame = new CheckRoomsFrame(rooms, roomId);
                        checkRoomsFrame.setFrameClass(getFrameClass());
                        checkRoomsFrame.setFrameIcon(getFrameIcon());
                        checkRoomsFrame.open();
                        checkRoomsFrame.lockFrame(this);
                        checkRoomsFrame.getBtnYes().addActionListener(e -> {
                            checkRoomsFrame.close();
                            CommuRoom room = checkRoomsFrame.getSelectRoom();
                            switchRoom(room);
                        });
                    }
                });
            }
        });
    }

    void doSend(String content) {
        // Blank input shows a short tip and returns before taking the double-send guard, so the
        // guard is never left set.
        if (content == null || content.trim().isEmpty()) {
            showSendTip(true, WaitTipPane.WaitState.SendNothing, true);
            return;
        }
        //防止快速连击导致的多次提交
        synchronized (this) {
            //如果是快速连击就直接return不发送了
            if (isPreventDoubleEnter()) {
                return;
            }
            //如果不是连击，正常走流程
            setPreventDoubleEnter(true);
        }
        // In the create state, the room is created first and the message is sent from the
        // callback; a failed creation releases the guard.
        if (isCreate()) {
            showCenterTip(true, WaitTipPane.WaitState.CreateRoomWait, false);
            FixedThreadPool.getInstance().execute(() -> {
                boolean result = createRoom(() -> {
                    showCenterTip(false, WaitTipPane.WaitState.CreateRoomWait, false);
                    sendMessage(content);
                });
                if (!result) {
                    showCenterTip(false, WaitTipPane.WaitState.CreateRoomWait, false);
                    setPreventDoubleEnter(false);
                }
            });
        } else {
            //发起人尚未上传信息时先提示上传，再发送消息
            FixedThreadPool.getInstance().execute(() -> {
                // Online, the cloud subject info is checked first. A creator without uploaded info
                // is asked to upload, but the message is sent in every case.
                if (NetWorkManager.isInternetReachable()) {
                    List<CommuSubjectInfo> subjectInfos = CommuService.getInstance().querySubjectInfoFromCloud(model.getRoomId());
                    if (subjectInfos == null || subjectInfos.isEmpty() || subjectInfos.get(0).getFileName() == null || subjectInfos.get(0).getFileName().trim().isEmpty()) {
                        if (isCreator()) {
                            List<IsView> infoSnippets = CommuTool.getLocalInfoByRoomId(model.getRoomId());
                            // A single local info is uploaded directly as upload-only; otherwise
                            // the creator gets a prompt to choose.
                            if (infoSnippets.size() == 1) {
                                uploadSubjectInfo(model.getRoomId(), infoSnippets.get(0).getId(), this, true, false);
                            } else {
                                String contentTip = adapter.getLocalString("Commu_Tip_UploadContent_Creator");
                                OConfirmFrame confirmFrame = showConfirmFrame(contentTip, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, false, true});
                                confirmFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
                                confirmFrame.getBtnYes().setText(adapter.getLocalString("Commu_Btn_Upload"));
                                confirmFrame.getBtnYes().addActionListener(e -> {
                                    confirmFrame.close();
                                    doUpdAndNotify();
                                });
                            }
                        }
                    }
                }
                // Runs on this pool thread. sendMessage releases the guard when it finishes.
                sendMessage(content);
            });
        }
    }

    void doMemberInfo(MessageView message, Point location) {
        // Member cards are not shown in a disbanded room (status 3) or after the user has quit.
        if (model.getStatus() != 3 && !isQuit()) {
            SwingUtilities.invokeLater(() -> {
                popupMenu = new OPopupMenu();
                popupMenu.setPopupSize(menuWidth, menuHeight);

                // The sender is looked up among the model's members by the message's sender id.
                CommuMember sender = model.getMemberByUserId(message.getCommuMessage().getSender());
                // The member who brought the sender in, found through the sender's join way.
                String joinMemId = sender.getJoinWay().getUserId();
                CommuMember joinMem = model.getMemberByUserId(joinMemId);

                // The card gets the popup that holds it, along with the sender and the inviting
                // member.
                MemberCard card = new MemberCard(sender, joinMem, joinMemId, this, popupMenu, true);
                popupMenu.add(card);
                // The popup is shown at the given point relative to this frame.
                popupMenu.show(this, location.x, location.y);
            });
        }
    }

    /**
     * On success the local status becomes 2, which isSuspend checks. This is set on the EDT.
     */
    void doSuspendRoom() {
        // Without the access code, the VIP rights view opens and no confirmation is shown.
        if (!ExplorerVipUtils.hasFuncAccess("004002005")) {
            ExplorerVipUtils.lookVipRights("004002005");
            return;
        }
        String tipContent = adapter.getLocalString("Commu_Tip_SuspendRoom_Content");
        OConfirmFrame confirmFrame = showConfirmFrame(tipContent, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, false, true});
        confirmFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
        confirmFrame.getBtnYes().addActionListener(e -> {
            confirmFrame.close();
            //下面是业务代码
            if (!CommuTool.checkNetwork(this)) {
                return;
            }
            FixedThreadPool.getInstance().execute(() -> {
                // The service call runs on a pool thread; only its success changes local state.
                boolean result = CommuService.getInstance().suspendRoom(model.getRoomId());
                if (result) {
                    SwingUtilities.invokeLater(() -> {
                        model.setStatus(2);
                    });
                } else {
                    String failContent = UIAdapterUtil.getInstance().getLocalString("Commu_Tip_SuspendRoom_FailContent");
                    OConfirmFrame alertFrame = showConfirmFrame(failContent, OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{false, false, true});
                    alertFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
                }
            });
        });
    }

    /**
     * Status 1 is none of create, suspended or disbanded, so refreshView treats the room as
     * active.
     */
    void doRecoveryRoom() {
        // Uses the same access code as suspending.
        if (!ExplorerVipUtils.hasFuncAccess("004002005")) {
            ExplorerVipUtils.lookVipRights("004002005");
            return;
        }
        String tipContent = adapter.getLocalString("Commu_Tip_RecoverRoom_Content");
        OConfirmFrame confirmFrame = showConfirmFrame(tipContent, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, false, true});
        confirmFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
        confirmFrame.getBtnYes().addActionListener(e -> {
            confirmFrame.close();
            if (!CommuTool.checkNetwork(this)) {
                return;
            }
            FixedThreadPool.getInstance().execute(() -> {
                // The cloud recovery runs first; the status is set locally only when it succeeds.
                boolean result = CommuService.getInstance().recoverRoom(model.getRoomId());
                if (result) {
                    SwingUtilities.invokeLater(() -> {
                        model.setStatus(1);
                    });
                } else {
                    String failContent = UIAdapterUtil.getInstance().getLocalString("Commu_Tip_RecoverRoom_FailContent");
                    OConfirmFrame alertFrame = showConfirmFrame(failContent, OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{false, false, true});
                    alertFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
                }
            });
        });
    }

    /**
     * On success the local status becomes 3, which isDisband checks.
     */
    void doDisbandRoom() {
        // Disbanding has its own access code, checked before the confirmation.
        if (!ExplorerVipUtils.hasFuncAccess("004002006")) {
            ExplorerVipUtils.lookVipRights("004002006");
            return;
        }
        String tipContent = adapter.getLocalString("Commu_Tip_DisbandRoom_Content");
        OConfirmFrame confirmFrame = showConfirmFrame(tipContent, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, false, true});
        confirmFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
        confirmFrame.getBtnYes().addActionListener(e -> {
            confirmFrame.close();
            if (!CommuTool.checkNetwork(this)) {
                return;
            }
            FixedThreadPool.getInstance().execute(() -> {
                // The cloud disband runs first; a failure shows a notice and leaves the status
                // unchanged.
                boolean result = CommuService.getInstance().disbandRoom(model.getRoomId());
                if (result) {
                    SwingUtilities.invokeLater(() -> {
                        model.setStatus(3);
                    });
                } else {
                    String failContent = UIAdapterUtil.getInstance().getLocalString("Commu_Tip_DisbandRoom_FailContent");
                    OConfirmFrame alertFrame = showConfirmFrame(failContent, OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{false, false, true});
                    alertFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
                }
            });
        });
    }

    void doQuitRoom() {
        String tipContent = adapter.getLocalString("Commu_Tip_QuitRoom_Content");
        OConfirmFrame confirmFrame = showConfirmFrame(tipContent, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, false, true});
        confirmFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
        confirmFrame.getBtnYes().addActionListener(e -> {
            confirmFrame.close();
            if (!CommuTool.checkNetwork(this)) {
                return;
            }
            FixedThreadPool.getInstance().execute(() -> {
                // The current user's id is sent with the quit request.
                String userId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                boolean result = CommuService.getInstance().quitRoom(model.getRoomId(), 1, userId);
                if (result) {
                    SwingUtilities.invokeLater(() -> {
                        // Member status 2 makes isQuit true, which disables the editor and most
                        // actions on the next refresh.
                        model.setCurrMemStatus(2);
                    });
                } else {
                    // The failure notice is shown on the EDT.
                    SwingUtilities.invokeLater(() -> {
                        String failContent = UIAdapterUtil.getInstance().getLocalString("Commu_Tip_QuitRoom_FailContent");
                        OConfirmFrame alertFrame = showConfirmFrame(failContent, OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{false, false, true});
                        alertFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
                    });
                }
            });
        });
    }

    /**
     * For an existing room, a confirmation is shown before the invite is sent. In the create
     * state, the room is created first and the invite is sent from the createRoom callback. A
     * failed creation shows the invite-failed tip.
     */
    public void doInviteAfterShareInfo(List<OContactItem> listContact) {
        //如果是创建态先创建群聊再把任务分配出去
        // 如果不是创建态直接分配出去  分享信息与邀请信息的二合一方法
        FixedThreadPool.getInstance().execute(() -> {
            // The branch is chosen on the pool thread from the state at that moment.
            if (!isCreate()) {
                OConfirmFrame confirm = new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                        getFrameClass(),
                        UIAdapterUtil.getInstance().getLocalString("Commu_Tip_Invite_Confirm_AfterShareOneInfo"),
                        OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
                confirm.getBtnYes().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"));
                confirm.getBtnNo().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Cancel"));
                // The invite is sent inside the yes handler. A timed tip then reports done or
                // failed and hides after one second.
                confirm.getBtnYes().addActionListener(e -> {
                    showCenterTip(true, WaitTipPane.WaitState.SendInviteWait, false);
                    // The last argument is false for an existing room and true for a room created
                    // just before.
                    boolean send = CommuTool.sendInviteMessage(model.getRoomId(), model.getInfoSnippet(), listContact, false);
                    if (send) {
                        showCenterTip(true, WaitTipPane.WaitState.SendInviteDone, true);
                    } else { //发送失败 提示发送失败
                        showCenterTip(true, WaitTipPane.WaitState.SendInviteFail, true);
                    }
                });
                OISEditorTool.showDialogInDialog(CommuRoomFrame.this, confirm);
            } else {
                //先创建群聊
                showCenterTip(true, WaitTipPane.WaitState.CreateRoomWait, false);
                // The invite runs in the createRoom callback, which after a creation runs on the
                // EDT.
                boolean result = createRoom(() -> {
                    //分配后续任务
                    showCenterTip(true, WaitTipPane.WaitState.SendInviteWait, false);
                    boolean send = CommuTool.sendInviteMessage(model.getRoomId(), model.getInfoSnippet(), listContact, true);
                    if (send) {
                        showCenterTip(true, WaitTipPane.WaitState.SendInviteDone, true);
                    } else {
                        showCenterTip(true, WaitTipPane.WaitState.SendInviteFail, true);
                    }
                });
                // A failed creation is reported with the same timed failure tip as a failed
                // invite.
                if (!result) {
                    showCenterTip(true, WaitTipPane.WaitState.SendInviteFail, true);
                }
            }
        });
    }


    public int getRoomId() {
        return model.getRoomId();
    }

    public void updateSubjectInfo(List<CommuSubjectInfo> subjectInfos) {
        // Passed straight to the model, whose events drive the refresh.
        model.updateSubject(subjectInfos);
    }

    public void updateRoomStatus(CommuRoom room) {
        // The room status change goes through the model, so refreshView reacts through
        // EventHandler.
        model.updateRoom(room);
    }

    /**
     * Members are merged first, then the current user's status is copied from the entry keyed by
     * their user id. If that entry is absent, the status becomes 0. Nothing happens while no room
     * exists.
     */
    public void updateMemberChange(List<CommuMember> list) {
        if (model.getRoom() != null) {
            // Merged first, so the status lookup below sees the new member list.
            model.mergeMembers(list);
            Map<String, CommuMember> memMap = model.getMembers();
            int currMemStatus = 0;
            //循环map，找出自己的userid 的值状态
            String currUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
            CommuMember currMember = null;
            // Members are keyed by user id, so the entry whose key equals the current user is that
            // user's record.
            for (Map.Entry<String, CommuMember> entry : memMap.entrySet()) {
                if (entry.getKey().equals(currUserId)) {
                    currMember = entry.getValue();
                    break;
                }
            }
            if (currMember != null) {
                currMemStatus = currMember.getStatus();
            } else {
                currMemStatus = 0;
            }
            // Setting the status lets the model report the change, for example a status of 2 after
            // being removed.
            model.setCurrMemStatus(currMemStatus);
        }
    }

    /**
     * Synchronized so that doSend's check and the resets from pool threads see one value.
     */
    public synchronized boolean isPreventDoubleEnter() {
        return preventDoubleEnter;
    }

    /**
     * The editor's extra enabled state is the inverse of the guard: true disables it, false
     * enables it.
     */
    public synchronized void setPreventDoubleEnter(boolean preventDoubleEnter) {
        this.preventDoubleEnter = preventDoubleEnter;
        editPane.setEnabledEx(!preventDoubleEnter);
    }

    /**
     * Every model change first updates the read state. Types 1 and 2 rebuild the message pane,
     * toolbar and any open member or room frames. Type 3 refreshes only the editor part of the
     * message pane, plus the toolbar and the open frames. Type 4 refreshes the message pane and
     * toolbar. Type 5 refreshes only the toolbar. Other types do nothing more.
     */
    class EventHandler implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            if (e instanceof ModelChangeEvent) {
                // Runs on every model event, before the event type is checked.
                handleReadState();
                ModelChangeEvent event = (ModelChangeEvent) e;
                switch (event.getEventType()) {
                    case 1:
                    case 2:
                        dispPane.refreshView();
                        refreshView();
                        if (membersFrame != null && membersFrame.isVisible()) {
                            membersFrame.getPane().refleshData();
                            membersFrame.active();
                        }
                        if (checkRoomsFrame != null && checkRoomsFrame.isVisible()) {
                            // The room list is refreshed only when the model has a non-empty info
                            // id.
                            String infoId = model.getInfoId();
                            int roomId = model.getRoomId();
                            if (infoId != null && !infoId.isEmpty()) {
                                List<CommuRoom> rooms = CommuService.getInstance().getRoomsByInfoId(infoId);
                                checkRoomsFrame.refreshPane(rooms, roomId);
                                checkRoomsFrame.active();
                            }
                        }
                        break;
                    case 3:
                        dispPane.refleshEditorComp();
                        refreshView();
                        if (membersFrame != null && membersFrame.isVisible()) {
                            membersFrame.getPane().refleshData();
                            membersFrame.active();
                        }
                        if (checkRoomsFrame != null && checkRoomsFrame.isVisible()) {
                            String infoId = model.getInfoId();
                            int roomId = model.getRoomId();
                            if (infoId != null && !infoId.isEmpty()) {
                                List<CommuRoom> rooms = CommuService.getInstance().getRoomsByInfoId(infoId);
                                checkRoomsFrame.refreshPane(rooms, roomId);
                                checkRoomsFrame.active();
                            }
                        }
                        break;
                    case 4:
                        dispPane.refreshView();
                        refreshView();
                        break;
                    case 5:
                        refreshView();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Status checks used throughout. A member status of 2 means quit. A room status of 2 means
     * suspended, 3 disbanded, and 0 the create state with no room yet.
     */
    public boolean isQuit() {
        return model.getCurrMemStatus() == 2;
    }

    public boolean isSuspend() {
        return model.getStatus() == 2;
    }

    public boolean isDisband() {
        return model.getStatus() == 3;
    }

    public boolean isCreate() {
        return model.getStatus() == 0;
    }

    /**
     * A room counts as read when the id of the last message from others is not above the last read
     * id. For example, 105 against 105 is read, while 106 against 105 is unread.
     */
    public boolean isRead(CommuRoom room) {
        // Both ids are compared as long values read from the given room.
        long otherLastMsgId = room.getOtherLastMsgid();
        long alReadMsgId = room.getAlReadMsgid();
        return otherLastMsgId <= alReadMsgId;
    }

    /**
     * Always false while there is no room, which includes the create state.
     */
    public boolean isCreator() {
        // The current user is looked up before the room check, so a current user is needed even in
        // the create state.
        String currUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
        if (model.getRoom() != null) {
            return currUserId.equals(model.getRoom().getOrganizer());
        } else {
            return false;
        }
    }

    /**
     * The glass pane is rebuilt each time because showSendTip and showCenterTip replace its
     * contents with waitTipPane. All three helpers run on the EDT via invokeLater, so pool threads
     * may call them.
     */
    public void showWaiting(boolean show) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The waiting indicator is re-added because the tip helpers may have replaced it.
                glassPane.removeAll();
                glassPane.setLayout(new MigLayout("", "[40%][30%,center][40%]", "[40%][30%,center][40%]"));
                glassPane.add(waiting, "cell 1 1");
                // show toggles the whole glass pane; while visible it blocks mouse input to the
                // frame.
                getGlassPane().setVisible(show);
                waiting.setVisible(show);
                glassPane.revalidate();
                glassPane.repaint();
            }
        });
    }

    public void showSendTip(boolean show, WaitTipPane.WaitState state, boolean timing) {
        SwingUtilities.invokeLater(() -> {
            glassPane.removeAll();
            waitTipPane.showState(state);
            // Three fixed columns of 30%, 40% and 30%; the tip fills the middle one.
            glassPane.setLayout(new MigLayout("inset 0", "0[30%!]0[40%!]0[30%!]0", "[]"));
            // The gap above the tip is compHeight plus space, for example 35 pixels for 30 and 5.
            glassPane.add(waitTipPane, "cell 1 0, w 40%, gaptop" + (compHeight + space));
            getGlassPane().setVisible(show);
            waitTipPane.setVisible(show);
            glassPane.revalidate();
            glassPane.repaint();
            // The timer fires once after one second, is stopped in its own handler, and hides the
            // tip with timing false so no further timer starts.
            if (timing) {
                new Timer(1000, e -> {
                    showSendTip(false, state, false);
                    ((Timer) e.getSource()).stop();
                }).start();
            }
        });
    }

    public void showCenterTip(boolean show, WaitTipPane.WaitState state, boolean timing) {
        SwingUtilities.invokeLater(() -> {
            waitTipPane.showState(state);
            glassPane.removeAll();
            // The rows split 20/40/40, putting the tip slightly above the centre.
            glassPane.setLayout(new MigLayout("inset 0", "[30%][40%,center][30%]", "[20%][40%,center][40%]"));
            // The tip is 35 by 10 spacing units, for example 175 by 50 pixels when space is 5.
            glassPane.add(waitTipPane, "cell 1 1, w " + (35 * space) + ",h " + (10 * space));
            getGlassPane().setVisible(show);
            waitTipPane.setVisible(show);
            glassPane.revalidate();
            glassPane.repaint();
            if (timing) {
                new Timer(1000, e -> {
                    showCenterTip(false, state, false);
                    ((Timer) e.getSource()).stop();
                }).start();
            }
        });
    }


    public OWaiting getWaiting() {
        return waiting;
    }

    /**
     * Opened and locked to this frame. The caller attaches its own yes listener to the returned
     * frame.
     */
    public ModifyRoomNameFrame showModifyRoomNameFrame(String oldRoomName) {
        ModifyRoomNameFrame frame = new ModifyRoomNameFrame(oldRoomName);
        frame.setFrameIcon(getFrameIcon());
        frame.setFrameClass(getFrameClass());
        frame.open();
        frame.lockFrame(this);
        return frame;
    }

    /**
     * The btnState entries line up with yes, no and close. Callers label the yes and close buttons
     * after passing {true, false, true}, and only close after {false, false, true}.
     */
    public OConfirmFrame showConfirmFrame(String content, OConfirmFrame.ConfirmType confirmType, boolean[] btnState) {
        String title = UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert");
        // Always titled with the global alert title and given this frame's frame class.
        OConfirmFrame frame = new OConfirmFrame(title, getFrameClass(), content, confirmType, btnState);
        frame.setMaximizable(false);
        frame.setIconifiable(false);
        frame.open();
        // The prompt is locked to this frame while open; callers attach their listeners to the
        // returned frame.
        frame.lockFrame(this);
        return frame;
    }

    /**
     * Forwards the flag to the message pane and info bar, then repaints the frame.
     */
    public void setShowVip(boolean showVip) {
        dispPane.setShowVip(showVip);
        infoBar.setShowVip(showVip);
        revalidate();
        repaint();
    }

    /**
     * Run by createRoom once a room exists. It runs on the caller's thread when the room already
     * existed, and on the EDT after a creation.
     */
    interface CommuCallBack {
        void execute();
    }

    /**
     * Bar above the messages. The tip and info labels share the first cell. Clicking the info
     * label sends "info_check" to the controller, and the download button sends "info_load".
     */
    class InfoBar extends JPanel {
        private JLabel tipLabel;
        private JLabel infoLabel;
        private OToolBarButton loadBtn;

        public InfoBar() {
            setBackground(Color.WHITE);
            // Margins of two spacing units and a five-unit gap between the 70% and 30% columns;
            // for example, 10, 25 and 10 pixels when space is 5.
            setLayout(new MigLayout("inset 0", (2 * space) + "[grow,70%]" + (5 * space) + "[30%]" + (2 * space), "[grow]"));

            tipLabel = new JLabel();
            tipLabel.setText(adapter.getLocalString("Commu_Tip_InfoBar_TipContent"));
            tipLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

            infoLabel = new JLabel();
            infoLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
            infoLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // The click is passed to the controller as an ActionEvent with the label as
                    // its source.
                    ActionEvent ae = new ActionEvent(infoLabel, 0, "info_check");
                    controller.actionPerformed(ae);
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    // The cursor is set on the whole bar, since the adapter has no setCursor of
                    // its own.
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });

            loadBtn = new OToolBarButton();
            Image[] images = new Image[3];
            images[0] = adapter.getLocalImage("isEditor/content/commu/download.png");
            images[1] = adapter.getLocalImage("isEditor/content/commu/download.png");
            // All three states use the same image, so the disabled button looks like the enabled
            // one.
            images[2] = adapter.getLocalImage("isEditor/content/commu/download.png");
            loadBtn.setButtonIcons(images);
            loadBtn.setText(adapter.getLocalString("Commu_Label_Download"));
            loadBtn.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
            loadBtn.setTextColor(adapter.getGlobalColor("SYSTEM_BLUE"));
            loadBtn.setActionCommand("info_load");
            loadBtn.addActionListener(controller);
            // Widened by two spacing units, and kept from shrinking below that width.
            loadBtn.setPreferredSize(new Dimension(loadBtn.getPreferredSize().width + (space * 2), loadBtn.getPreferredSize().height));
            loadBtn.setMinimumSize(loadBtn.getPreferredSize());
            add(tipLabel, "cell 0 0,growy");
            // Both labels share cell 0 0, so the tip text comes first and the info label fills the
            // rest of that cell.
            add(infoLabel, "cell 0 0, grow");
            add(loadBtn, "cell 1 0, right");
        }

        public void setInfo(CommuRoom room, CommuSubjectInfo subjectInfo) {
            String sText = "";
            BufferedImage image = null;
            // Text is cut to three fifths of the frame width, for example 480 pixels for an
            // 800-pixel frame.
            int length = CommuRoomFrame.this.getSize().width * 3 / 5;
            // Without subject info, the room's subject name and the default html icon are used.
            // The download button is enabled only when subject info exists, and is never disabled
            // here.
            if (subjectInfo == null) {
                sText = OPaintTool.cutTextForWidth(room.getSubjectName(), length, infoLabel.getFontMetrics(infoLabel.getFont()));
                String defaultInfocat = null;
                String defaultFormat = "html";
                // The icon is looked up with no category and the html format.
                image = CommuTool.getCommuInfoFileIcon(defaultInfocat, defaultFormat);
            } else {
                sText = OPaintTool.cutTextForWidth(subjectInfo.getInfoName(), length, infoLabel.getFontMetrics(infoLabel.getFont()));
                // The icon is taken from the model's subject info, which refreshView passes in as
                // subjectInfo.
                image = CommuTool.getCommuInfoFileIcon(model.getSubjectInfo());
                loadBtn.setEnabled(true);
            }
            // The creator or a VIP user sees no VIP marker; anyone else does.
            if (isCreator() || (ExplorerVipUtils.isVip())) {
                loadBtn.setShowVip(false);
            } else {
                loadBtn.setShowVip(true);
            }
            infoLabel.setText(sText);
            infoLabel.setIcon(new ImageIcon(image));
            this.revalidate();
            this.repaint();
        }

        /**
         * The creator never sees the VIP marker on the download button.
         */
        public void setShowVip(boolean showVip) {
            if (!isCreator() && showVip) {
                loadBtn.setShowVip(true);
            } else {
                loadBtn.setShowVip(false);
            }
        }

        public JLabel getInfoLabel() {
            return infoLabel;
        }

        public OToolBarButton getLoadBtn() {
            return loadBtn;
        }
    }

    /**
     * Card shown in the create state. Clicks on its labels reach the controller as ActionEvents
     * with the commands "invite_close", "invite_dordenia" and "invite_wechat".
     */
    class InviteCard extends JPanel {
        private JLabel tipContentLabel;
        private JLabel closeBtn;
        private JLabel inviteByDordenia;
        private JLabel inviteByWeChat;

        public InviteCard() {
            setBackground(Color.WHITE);
            tipContentLabel = new JLabel(adapter.getLocalString("Commu_Tip_InviteContent"));
            tipContentLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

            closeBtn = new JLabel();
            closeBtn.setIcon(new ImageIcon(adapter.getLocalImage("isEditor/content/commu/close.png")));
            // Pinned to its minimum size so the icon label does not grow.
            closeBtn.setPreferredSize(closeBtn.getMinimumSize());
            closeBtn.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    ActionEvent ae = new ActionEvent(closeBtn, 0, "invite_close");
                    controller.actionPerformed(ae);
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    // As in InfoBar, the cursor is set on the whole card.
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });

            inviteByDordenia = new JLabel(adapter.getLocalString("Commu_Tip_InviteContent_Dordenia"));
            inviteByDordenia.setIcon(new ImageIcon(adapter.getLocalImage("isEditor/content/commu/arrow.png")));
            inviteByDordenia.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
            inviteByDordenia.setForeground(adapter.getGlobalColor("SYSTEM_BLUE"));
            inviteByDordenia.setHorizontalTextPosition(JLabel.LEFT);
            // Pinned to the minimum size so only the text and arrow icon are clickable.
            inviteByDordenia.setPreferredSize(inviteByDordenia.getMinimumSize());
            inviteByDordenia.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    ActionEvent ae = new ActionEvent(inviteByDordenia, 0, "invite_dordenia");
                    controller.actionPerformed(ae);
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });

            inviteByWeChat = new JLabel(adapter.getLocalString("Commu_Tip_InviteContent_WeChat"));
            inviteByWeChat.setIcon(new ImageIcon(adapter.getLocalImage("isEditor/content/commu/arrow.png")));
            inviteByWeChat.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
            inviteByWeChat.setForeground(adapter.getGlobalColor("SYSTEM_BLUE"));
            inviteByWeChat.setHorizontalTextPosition(JLabel.LEFT);
            inviteByWeChat.setPreferredSize(inviteByWeChat.getMinimumSize());
            inviteByWeChat.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    ActionEvent ae = new ActionEvent(inviteByWeChat, 0, "invite_wechat");
                    controller.actionPerformed(ae);
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });

            // Two columns split 60/40 with a margin of two spacing units. The rows split 55/45,
            // separated by one spacing unit.
            setLayout(new MigLayout("inset 0", (2 * space) + "[60%][40%]" + (2 * space), "[55%]" + "" + space + "[45%]"));
            add(tipContentLabel, "cell 0 0,left");
            // The close icon sits top right in the first row, two spacing units down.
            add(closeBtn, "cell 1 0,right,top,gaptop " + (2 * space));
            add(inviteByDordenia, "cell 0 1,left");
            add(inviteByWeChat, "cell 1 1, left");
        }

        /**
         * Paints only the rounded white background; the child labels are painted afterwards.
         */
        @Override
        protected void paintComponent(Graphics g) {
            // super.paintComponent is not called, so the only background is a white rounded
            // rectangle with 30-pixel corner arcs. The child labels are still painted afterwards.
            RoundRectangle2D roundRect = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 30, 30);
            OriPainter.fillAreaWithSingleColor(g, new Area(roundRect), Color.WHITE);
        }
    }
}
