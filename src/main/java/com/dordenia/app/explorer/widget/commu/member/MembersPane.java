/*
 * Lays out a room's members as a wrapping grid of cards, followed by round add and remove buttons,
 * and keeps the view in sync with the service data. refleshData queries the members and the room
 * on a pool thread, then on the Swing thread rebuilds memberViews, sets button visibility and
 * enablement, and lays the grid out again. Members are not Swing children: one shared renderer
 * component paints every cell, and a single editor component is moved over whichever cell the
 * mouse hovers so that it alone receives clicks. A click on that editor opens a member card popup,
 * the add button starts an invite, and the remove button opens a selection frame whose
 * confirmation feeds batchRemove.
 */
package com.dordenia.app.explorer.widget.commu.member;

import com.dordenia.app.explorer.widget.commu.comp.MemberCard;
import com.dordenia.app.explorer.widget.commu.comp.MemberComp;
import com.dordenia.app.explorer.widget.commu.remove.MemberRemoveFrame;
import com.dordenia.app.explorer.widget.commu.util.AvatarCache;
import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.app.explorer.widget.commu.view.MemberView;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * @Description 花名册主面板
 */
public class MembersPane extends JComponent implements MouseMotionListener, MouseListener {

    /**
     * Picks the glyph a FuncButton draws (plus or minus) and which of the two button fields
     * layoutComp positions it with.
     */
    enum Function {
        Add, Remove;
    }

    private UIAdapterUtil adapter;
    private List<MemberView> memberViews;
    /**
     * Scratch list rebuilt by every layoutComp call: all member views first, then the visible
     * buttons, in that order.
     */
    private List<Object> elements;
    private Map<String, Rectangle> areaMap;
    private int imgSize, compWidth, compHeight, space;
    private int margin = 10;
    private FuncButton addButton, removeButton;
    /**
     * renderComp only paints cells and is never added as a child; editorComp is the one real child
     * placed over the hovered cell to take mouse events.
     */
    private MemberComp renderComp, editorComp;
    /**
     * The member under the mouse, or null; mouseMoved and refleshData keep editorComp bounds and
     * value in step with it.
     */
    private MemberView selectedView;
    private int menuWidth, menuHeight;
    private int roomId;
    private MembersFrame frame;
    private OPopupMenu popupMenu;
    private MemberRemoveFrame removeFrame;

    public MembersPane(MembersFrame frame, int roomId) {
        setBorder(null);

        this.frame = frame;
        this.roomId = roomId;
        adapter = UIAdapterUtil.getInstance();

        space = adapter.getGlobalBaseSize("SPACING");
        imgSize = adapter.getLocalBaseSize("COMMU_AVATAR_BASE_SIZE");

        compWidth = adapter.getLocalBaseSize("COMMU_CONTACTS_WIDTH");
        compHeight = adapter.getLocalBaseSize("COMMU_CONTACTS_HEIGHT");

        menuWidth = adapter.getLocalBaseSize("COMMU_CONTACTSCARD_WIDTH");
        menuHeight = adapter.getLocalBaseSize("COMMU_CONTACTSCARD_HEIGHT");

        memberViews = new ArrayList<>();
        elements = new ArrayList<>();
        areaMap = new HashMap<>();
        renderComp = new MemberComp();
        renderComp.setBorder(null);
        editorComp = new MemberComp();
        editorComp.setVisible(false);
        this.add(editorComp);


        // The layout reports the last computed size as preferred and minimum so the enclosing
        // scroll pane knows how tall the content is.
        this.setLayout(new LayoutAdapter() {
            private int w, h;

            @Override
            public Dimension preferredLayoutSize(Container parent) {
                return new Dimension(w, h);
            }

            @Override
            public Dimension minimumLayoutSize(Container parent) {
                return new Dimension(w, h);
            }

            @Override
            public void layoutContainer(Container parent) {
                int width = parent.getWidth();
                // Here parent is this pane, so layoutComp both positions the cells and returns the
                // content height for the current width.
                int he = layoutComp(parent);
                // Resizes only when the width changed or the content height differs from the
                // current height, which avoids resizing on every layout pass.
                if(width != w || he != parent.getHeight()) {
                    w = width;
                    // The height never drops below the current height, so a short list still fills
                    // the visible area instead of leaving the pane smaller than it is now.
                    h = he < parent.getHeight() ? parent.getHeight() : he;
                    MembersPane.this.setSize(width, h);
                }
            }
        });


        // Only the editor gets this pane as mouse listener; the buttons are added later in
        // refleshData, and renderComp never receives events.
        this.editorComp.addMouseListener(this);

        this.addMouseMotionListener(this);

        // Loading starts right away from the constructor, so the grid is empty until the
        // background query finishes.
        refleshData();

    }

    /**
     * Each call runs the queries on a pool thread and applies the result on the Swing thread; if
     * the query returns null or an empty list, the UI is left untouched.
     */
    public void refleshData() {
        //查询出来的成员信息： 过滤掉退出时间不为null的数据
        FixedThreadPool.getInstance().execute(() -> {
            List<CommuMember> mems = CommuService.getInstance().queryMemberByRoomId(roomId);
            CommuRoom room = CommuService.getInstance().getRoom(roomId);
            // A room status of 2 later disables both buttons.
            boolean suspend = room.getStatus() == 2;      // 是否暂停

            String currUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();

            if(mems != null && !mems.isEmpty()) {
                Iterator<CommuMember> it = mems.iterator();
                while(it.hasNext()) {
                    if(it.next().getQuitTime() != null) {
                        it.remove();
                    }
                }

                boolean bCreator = false;

                for(CommuMember mb : mems) {
                    // The current user counts as the creator when their own member record has
                    // join-way type 1; only then is the remove button shown.
                    if(mb.getUserId().equals(currUserId) && mb.getJoinWay().getType() == 1) {
                        bCreator = true;
                    }
                }
                //lambda 中只能使用 effectively final 的变量
                boolean isCreator = bCreator;

                SwingUtilities.invokeLater(() -> {
                    // Buttons are created lazily on the first successful refresh and reused
                    // afterwards, so repeated refreshes never add duplicate children or listeners.
                    if(addButton == null) {
                        addButton = new FuncButton(Function.Add);
                        this.add(addButton);
                        addButton.addMouseListener(this);
                    }
                    if(removeButton == null) {
                        removeButton = new FuncButton(Function.Remove);
                        this.add(removeButton);
                        removeButton.addMouseListener(this);
                    }
                    if(isCreator) {
                        this.removeButton.setVisible(true);
                    } else {
                        this.removeButton.setVisible(false);
                    }
                    if(suspend) {
                        this.addButton.setEnabled(false);
                        this.removeButton.setEnabled(false);
                    } else {
                        this.addButton.setEnabled(true);
                        // Remove stays disabled while only one active member is left, for example
                        // when only the current user remains.
                        if(mems.size() > 1) {
                            this.removeButton.setEnabled(true);
                        } else {
                            this.removeButton.setEnabled(false);
                        }
                    }
                    // Rebuilding from scratch drops every old MemberView; their areas are
                    // recomputed by layoutComp below.
                    memberViews.clear();
                    areaMap.clear();
                    AvatarCache cache = AvatarCache.getInstance();
                    BufferedImage img;

                    for(CommuMember mem : mems) {
                        memberViews.add(new MemberView(mem));
                        // The avatar cache is checked first, so a member's image bytes are decoded
                        // at most once while the cache holds it; a decode failure is logged and
                        // leaves the member without a cached image.
                        img = cache.getMemb(mem.getUserId());
                        if(img == null && mem.getAvatar() != null) {
                            try {
                                img = ImageIO.read(new ByteArrayInputStream(mem.getAvatar()));
                            } catch(Exception ex) {
                                OriLog.getLogger(MembersPane.class).error(OriLog.logStack(ex));
                            }
                            if(img != null) {
                                cache.putMemb(mem.getUserId(), img);
                            }
                        }
                    }
                    // 根据加入时间升序排序
                    Collections.sort(memberViews, new Comparator<MemberView>() { //排序
                        @Override
                        public int compare(MemberView o1, MemberView o2) {
                            return o1.getMember().getJoinTime().compareTo(o2.getMember().getJoinTime());
                        }
                    });

                    // The old selection points at a discarded view object, so it is looked up
                    // again by user id; if that member is gone, it becomes null and the editor is
                    // hidden below.
                    if(selectedView != null) {
                        selectedView = getSelectedView(selectedView.getMember().getUserId());
                    }
                    // Layout runs before the editor is repositioned so that selectedView.getArea()
                    // already holds the new bounds.
                    layoutComp(this);
                    if(editorComp != null) {
                        if(selectedView != null) {
                            editorComp.setValue(selectedView.getMember());
                            editorComp.setBounds(selectedView.getArea());
                            editorComp.setVisible(true);
                        } else {
                            editorComp.setVisible(false);
                        }
                    }
                    revalidate();
                    repaint();
                });
            }

        });


    }


    /**
     * Returns the member's full name, or the user id when the full name is null, or null when no
     * loaded member has this id.
     */
    public String getMemberNameById(String userId) {
        if(memberViews != null) {
            for(MemberView mem : memberViews) {
                if(mem.getMember().getUserId().equals(userId)) {
                    String fullName = mem.getMember().getFullName();
                    return fullName != null ? fullName : mem.getMember().getUserId();
                }
            }
        }
        return null;
    }

    /**
     * Linear search over the loaded members; returns null when the id is not among them, for
     * example an inviter who is not in the current list.
     */
    public CommuMember getMemberById(String userId) {
        if(memberViews != null) {
            for(MemberView mem : memberViews) {
                if(mem.getMember().getUserId().equals(userId)) {
                    return mem.getMember();
                }
            }
        }
        return null;
    }

    /**
     * Returns the first cell whose area contains the point in pane coordinates; layoutComp gives
     * each cell its own slot, so at most one matches.
     */
    private MemberView getSelectedView(Point p) {
        for(MemberView view : memberViews) {
            if(view.getArea().contains(p)) {
                return view;
            }
        }
        return null;
    }

    private MemberView getSelectedView(String userId) {
        for(MemberView view : memberViews) {
            if(view.getMember().getUserId().equals(userId)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Assigns each member view its cell rectangle and sets the button bounds in row-major order,
     * then returns the total content height. Example with parent width 400, margin 10 and
     * compWidth 80: width is 390, lineCount is (390-10)/90 = 4, gap is (390-320)/5 = 14, and x
     * runs 14, 108, 202, 296 before wrapping to a new row.
     */
    private int layoutComp(Container parent) {
        int width = parent.getWidth() - margin;
        elements.clear();
        elements.addAll(memberViews);
        // Buttons are appended after all members, so they always fill the next free slots after
        // the last card.
        if(addButton != null && addButton.isVisible()) {
            elements.add(addButton);
        }
        if(removeButton != null && removeButton.isVisible()) {
            elements.add(removeButton);
        }
        int lineCount = (width - margin) / (compWidth + margin);//每行数量
        int gap = (width - lineCount * compWidth) / (lineCount + 1);

        int x = gap, row = 0;

        for(int i = 0; i < elements.size(); i++) {
            if(elements.get(i) instanceof MemberView) {
                // Using index i in memberViews is valid because elements begins with every
                // memberViews entry in the same order.
                memberViews.get(i).setArea(new Rectangle(x, row * (compHeight + gap) + gap, compWidth, compHeight));
            } else if(elements.get(i) instanceof FuncButton) {
                FuncButton btn = (FuncButton)elements.get(i);
                if(btn.getFunction() == Function.Add) {
                    addButton.setBounds(x, row * (compHeight + gap) + gap, compWidth, compHeight);
                } else {
                    removeButton.setBounds(x, row * (compHeight + gap) + gap, compWidth, compHeight);
                }
            }
            // x is not advanced after the last element, so a full final row does not add an empty
            // row to the height.
            if(i != elements.size() - 1) {
                x += compWidth + gap;
                // Wraps when the space left is smaller than one cell plus gap; in the example,
                // after the fourth cell x is 390, leaving 0 < 94, so the next cell goes to row 1.
                if((width - x) < (compWidth + gap)) {
                    x = gap;
                    row++;
                }
            }
        }
        // Height is rows times (cell height plus gap) plus one trailing gap; for example, two rows
        // with compHeight 100 and gap 14 give 2 * 114 + 14 = 242.
        return (row + 1) * (compHeight + gap) + gap;
    }

    @Override
    protected void paintComponent(Graphics g) {
        for(MemberView mb : memberViews) {
            renderComp.setValue(mb.getMember());
            renderComp.setBounds(mb.getArea());
            g.translate(mb.getArea().x, mb.getArea().y);
            renderComp.paint(g);
            g.translate(-mb.getArea().x, -mb.getArea().y);
        }
        super.paintComponent(g);
    }

    /**
     * Opens an alert-titled confirm dialog with the member frame's frame class and locks the
     * member frame to it; the caller gets the dialog back to set button text and listeners.
     */
    public OConfirmFrame showConfirmFrame(String content, OConfirmFrame.ConfirmType confirmType, boolean[] btnState) {
        String title = UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert");
        OConfirmFrame confirmFrame =
                new OConfirmFrame(title, frame.getFrameClass(), content, confirmType, btnState);
        confirmFrame.setMaximizable(false);
        confirmFrame.setIconifiable(false);
        confirmFrame.open();
        confirmFrame.lockFrame(frame);
        return confirmFrame;
    }

    @Override
    public void mouseDragged(MouseEvent e) {

    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();
        MemberView selected = getSelectedView(p);

        if(selected == null && selectedView != null) {
            selectedView = null;
            editorComp.setVisible(false);
            this.revalidate();
            this.repaint();
        } else if(selected != null && selectedView == null) {
            selectedView = selected;
            editorComp.setValue(selectedView.getMember());
            editorComp.setBounds(selectedView.getArea());
            editorComp.setVisible(true);
            this.revalidate();
            this.repaint();
        } else if(selected != null && selectedView != null
                && !selected.getMember().getUserId().equals(selectedView.getMember().getUserId())) {
            selectedView = selected;
            editorComp.setValue(selectedView.getMember());
            editorComp.setBounds(selectedView.getArea());
            editorComp.setVisible(true);
            this.revalidate();
            this.repaint();
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if(e.getSource() instanceof MemberComp) {
            if(selectedView != null) {
                popupMenu = new OPopupMenu();
                popupMenu.setPopupSize(menuWidth, menuHeight);

                //得到本人以及邀请人的信息
                CommuMember currMem = selectedView.getMember();
                // The join way carries the inviting user's id; the inviter's record is looked up
                // among loaded members and may be null, so the id is also passed to the card.
                String joinMemId = selectedView.getMember().getJoinWay().getUserId();
                CommuMember joinMem = getMemberById(joinMemId);

                MemberCard card = new MemberCard(currMem, joinMem, joinMemId, FrameUtil.getParentFrame(this), popupMenu, true);
                popupMenu.add(card);
                // The click point is in editor coordinates, so the cell's x and y are added to
                // place the popup in pane coordinates.
                popupMenu.show(this, e.getPoint().x + selectedView.getArea().x, e.getPoint().y + selectedView.getArea().y);
            }
        } else if(e.getSource() == addButton && addButton.isEnabled()) {
            //群聊分组里邀请
            CommuTool.startInvite(frame, roomId, null, false);
        } else if(e.getSource() == removeButton && removeButton.isEnabled()) {
            // A new remove frame is created only when none exists or the previous one is hidden;
            // otherwise the open one is refreshed and brought forward instead of opening a second
            // one.
            if(removeFrame == null || !removeFrame.isVisible()) {
                removeFrame = new MemberRemoveFrame(roomId);
                removeFrame.setFrameClass(frame.getFrameClass());
                removeFrame.setFrameIcon(frame.getFrameIcon());
                removeFrame.open();
                removeFrame.lockFrame(frame);
                // The selection is read before close, then the confirmation flow in batchRemove
                // takes over and the member frame gets focus back.
                removeFrame.getBtnYes().addActionListener(ex -> {
                    List<CommuMember> members = removeFrame.getSelections();
                    removeFrame.close();
                    batchRemove(members);
                    frame.active();
                });
            } else {
                removeFrame.refreshData();
                removeFrame.active();
            }
        }
    }

    /**
     * 批量删除群成员
     *
     * @param members 要删除的成员
     */
    public void batchRemove(List<CommuMember> members) {
        String tipContent = adapter.getLocalString("Commu_Tip_RemoveMember_Content");
        OConfirmFrame confirmFrame = showConfirmFrame(tipContent, OConfirmFrame.ConfirmType.CONFIRM,
                new boolean[] {true, false, true});
        confirmFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
        confirmFrame.getBtnYes().addActionListener(e -> {
            confirmFrame.close();//关闭确认删除界面
            if(CommuTool.checkNetwork(frame)) {
                FixedThreadPool.getInstance().execute(() -> {
                    String userId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                    boolean result = CommuService.getInstance().quitRoom(roomId, 1, userId);//删除成员
                    if(result) {
                            //发送删除信息
                            if(members != null && !members.isEmpty()) {
                                StringBuilder quitUserIds = new StringBuilder();
                                // This local roomId comes from the first selected member and
                                // shadows the field for the second call.
                                Integer roomId = members.get(0).getRoomId();
                                for(int i = 0; i < members.size(); i++) {
                                    if(i == 0)
                                        quitUserIds.append(members.get(i).getUserId());
                                    else
                                        quitUserIds.append(",").append(members.get(i).getUserId());
                                }
                                // This second service call runs on the pool thread.
                                result = CommuService.getInstance().quitRoom(roomId, 2, quitUserIds.toString());

                            }
                    }
                    if(!result) {
                        SwingUtilities.invokeLater(() -> {
                            String failContent = UIAdapterUtil.getInstance().getLocalString("Commu_Tip_RemoveMember_FailContent");
                            OConfirmFrame alertFrame =
                                    showConfirmFrame(failContent, OConfirmFrame.ConfirmType.INFORMATION, new boolean[] {false, false, true});
                            alertFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
                        });
                    }
                });
            }
        });
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Only the editor, never a button, switches the pane cursor here; buttons set their own
        // cursor in their own listener.
        if(e.getSource() instanceof MemberComp) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if(e.getSource() instanceof MemberComp) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    /**
     * Round button drawn as a coloured ring with a plus or minus inside; it turns gray when
     * disabled, and only the drawn circle responds to the mouse.
     */
    class FuncButton extends JPanel {

        private Color clr = UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE");//深蓝色
        /**
         * Sized with the same avatar base size as member cards so the ring lines up with member
         * avatars in the grid.
         */
        private int avatarH = adapter.getLocalBaseSize("COMMU_AVATAR_BASE_SIZE");
        private Font originFont = adapter.getLocalFont("COMMU_SMALL_FONT");//原始的标题字体
        private Font userNameFont = adapter.getLocalFont("COMMU_BIG_FONT");//用户字体
        private int nameH;
        private int originH;
        private Rectangle area = new Rectangle();
        private Function function;

        public FuncButton(Function function) {
            setOpaque(false);
            setBorder(null);
            this.function = function;

            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    if(e.getSource() instanceof FuncButton) {
                        FuncButton.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    }
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    if(e.getSource() instanceof FuncButton) {
                        FuncButton.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            });

            calculateSize();
        }

        private void calculateSize() {
            int gap = 2;
            // The two font heights only reserve vertical space so the circle sits at the same
            // height as a member card's avatar; no text is drawn.
            originH = getFontMetrics(originFont).getHeight() + gap * 2;
            nameH = getFontMetrics(userNameFont).getHeight() + gap;
        }

        public Function getFunction() {
            return function;
        }

        @Override
        public void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D)g;

            Color color = g.getColor();
            int width = this.getWidth();
            int height = this.getHeight();
            //计算间隔的高度
            int interval = (height - originH - nameH - avatarH) / 6;
            int imgX = (width - avatarH) / 2, imgY = 2 * interval;
            int radius = avatarH / 2;

            Color drawColor = clr;
            if(!this.isEnabled()) {
                drawColor = Color.GRAY;
            }

            Point center = new Point(imgX + radius, imgY + radius);
            // A circle of radius+2 in the draw colour covered by a white circle of radius leaves a
            // 2-pixel ring.
            OriPainter.fillCircleWithSingleColor(g2d, center, radius + 2, drawColor);
            OriPainter.fillCircleWithSingleColor(g2d, center, radius, Color.WHITE);

            // The circle bounds are saved on every paint because contains uses them for
            // hit-testing.
            area = new Rectangle(center.x - radius, center.y - radius, 2 * radius, 2 * radius);

            //画加号或者减号
            if(Function.Add == function) {
                // The plus arms reach two thirds of the radius; the minus bar is slightly longer
                // at three quarters.
                OriPainter.drawLine(g2d, new Point(center.x - radius * 2 / 3, center.y),
                        new Point(center.x + radius * 2 / 3, center.y), drawColor, 1.0F);
                OriPainter.drawLine(g2d, new Point(center.x, center.y - radius * 2 / 3),
                        new Point(center.x, center.y + radius * 2 / 3), drawColor, 1.0F);
            } else {
                OriPainter.drawLine(g2d, new Point(center.x - radius * 3 / 4, center.y),
                        new Point(center.x + radius * 3 / 4, center.y), drawColor, 1.0F);
            }
            g.setColor(color);
        }

        /**
         * 可以用于鼠标事件判定，所以需要重写，保证逻辑在你的控制中
         */
        @Override
        public boolean contains(int x, int y) {
            // Tests against an ellipse built from the last painted area; before the first paint
            // the area is an empty rectangle, so no point is inside.
            Shape shape = null;
            if(shape == null) {
                shape = new Ellipse2D.Float(area.x, area.y, area.width, area.height);
            }
            return shape.contains(x, y);
        }

    }

    /**
     * Base layout manager that does nothing and reports the container's current size; the pane
     * overrides its sizing and layout methods.
     */
    public static class LayoutAdapter implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return parent.getSize();
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return parent.getSize();
        }

        @Override
        public void layoutContainer(Container parent) {

        }

    }

}
