/*
 * Paints a Swing panel of time-area nodes laid over a horizontal timeline, and turns mouse input
 * into scrolling, hover highlighting, clicks and popup menus. update reads the model from the
 * component once, recomputes viewStart from it on every paint, then paints the nodes shifted left
 * by viewStart, the timeline mask and, when needed, a boundary hint. One Handler acts as both the
 * mouse and the motion listener. It passes presses and drags to ScrollHandler, which hands drag
 * distances to the panel's scrollView, and passes moves, clicks and drags to CopyNodePanel.
 * CopyNodePanel is a transparent topmost child that holds the hovered node, repaints it above the
 * rest using viewStart, and reports its actions through notifyEvent.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.event.MouseEventRef;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComponent;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 置于横线时间区域之上的组件绘制UI类
 *
 */
public class OTimeAreaContentPanelUI extends BasicPanelUI {

    /**
     * Panel this delegate is bound to; it is set only in the constructor, so the component passed
     * to installUI later is not re-read.
     */
    private OTimeAreaContentPanel comp;
    /**
     * Stays null until the first update call reads it from the component; procMouseClicked checks
     * for null, while forceUpdate and updateCurrentNode use it directly.
     */
    private OTimeAreaContentPanelModel model;
    private BufferedImage bgImage;
    /**
     * Horizontal pixel offset of the visible area. update recomputes it from the model on every
     * paint, scrollView and forceUpdate also set it, and CopyNodePanel reads it to place the
     * hovered node.
     */
    private Integer viewStart;

    private UIAdapterUtil adapter;
    /**
     * Single listener object shared by both mouse registrations; getHandler creates it on demand
     * and uninstallUI drops it.
     */
    private Handler handler;

    private MouseListener mouseListener;
    private MouseMotionListener mouseMotionListener;
    private ScrollHandler scrollHandler;
    private CopyNodePanel copyNodePanel;

    /**
     * The helpers are built eagerly, and CopyNodePanel adds itself to the panel as a child here,
     * so constructing the delegate already changes the component tree.
     */
    public OTimeAreaContentPanelUI(JComponent c) {
        this.comp = (OTimeAreaContentPanel) c;
        adapter = UIAdapterUtil.getInstance();
        copyNodePanel = new CopyNodePanel(comp);
        scrollHandler = new ScrollHandler(comp);
    }

    /**
     * Swing factory hook; each call returns a new delegate for the given component.
     */
    public static ComponentUI createUI(JComponent c) {
        return new OTimeAreaContentPanelUI(c);
    }

    /**
     * Overrides update without calling super, so no background fill or paint call happens here.
     * The order matters: nodes first, then the timeline mask over them, then the boundary text on
     * top.
     */
    @Override
    public void update(Graphics g, JComponent component) {
        // 获取模型
        if (model == null) {
            // Cached after the first paint; a model set on the component later is not picked up by
            // this field.
            model = comp.getModel();
        }

        // 计算视图开始点
        viewStart = model.calcViewStart();

        // 进行指定缩放比例下的组件绘制
        Graphics2D gtd = (Graphics2D) g;
        drawElements(gtd);
        drawTimeDivArea(gtd);

        // 时间视图已到边界提示
        if (isBoundary()) {
            drawBoundaryTips(gtd);
        }
    }

    /**
     * 画着时间区域的背景
     * @param gtd
     */
    private void drawTimeDivArea(Graphics2D gtd) {

        // Only view type 0 gets the timeline marker and its masks; other view types draw nothing
        // in this method.
        if(comp.getViewType() == 0){
            // Called with the current width before the position is read, so the line follows the
            // panel's present size.
            model.calc4Timeline(comp.getWidth());
            int pos = model.getTimeLinePos();

            // setColor below restores this color and also replaces the gradient paint, so later
            // drawing is not tinted by the masks.
            Color clr = gtd.getColor();

            // The left mask spans 80 px and ends at pos, fading from almost clear white to
            // translucent blue at the line; for example, pos 300 fills x 220 to 299.
            GradientPaint maskL = new GradientPaint(
                    pos - 80, 0, new Color(1.0F, 1.0F, 1.0F, 0.01F),
                    pos, 0, new Color(0.0F, 0.2F, 0.7F, 0.18F));
            gtd.setPaint(maskL);
            gtd.fillRect(pos-80, 0, 80, comp.getHeight());

            // The right mask covers 100 px starting at pos, fading from translucent white to
            // almost clear grey; for example, pos 300 fills x 300 to 399.
            GradientPaint maskR = new GradientPaint(
                    pos, 0, new Color(1.0F, 1.0F, 1.0F, 0.2F),
                    pos+100, 0, new Color(0.9F, 0.9F, 0.9F, 0.01F));
            gtd.setPaint(maskR);
            gtd.fillRect(pos, 0, 100, comp.getHeight());

            gtd.setColor(clr);

            // Stroke and paint are saved and restored around the 2 px rounded line so that neither
            // leaks into later drawing on the same Graphics.
            Stroke stoke = gtd.getStroke();
            gtd.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

            Paint paint = gtd.getPaint();
            gtd.setPaint(OTimeAreaContentPanelModel.TIMELINE_COLOR);
            // Drawn in untranslated panel coordinates, because drawElements has already undone its
            // shift by viewStart before this runs.
            gtd.drawLine(pos, 0, pos, comp.getHeight());
            gtd.setPaint(paint);

            gtd.setStroke(stoke);
        }
    }

    /**
     * 绘制所需绘制的元素对象
     *
     * @param gtd
     */
    private void drawElements(Graphics2D gtd) {

        // Without data, nothing is drawn and the Graphics is left untranslated.
        if (!model.hasData()) {
            return;
        }

        // Shifts the origin left by viewStart so each node's location lands at its on-screen
        // place. Every exit below must undo this, since the same Graphics goes on to
        // drawTimeDivArea.
        gtd.translate(-viewStart, 0);

        // 按照视图开始点-坐标平移后，如果有数据则进行绘制
        List<OTimeAreaINode> subnodes = new ArrayList<OTimeAreaINode>();

        // This exit restores the translate before returning, for the reason above.
        if (model.getNodes() == null) {
            gtd.translate(viewStart, 0);
            return;
        }

        // Copies the references into a local list so sorting leaves the model's list in its order.
        // The nodes' natural order is then reversed, so nodes that sort first are drawn last and
        // end up on top.
        subnodes.addAll(model.getNodes());
        Collections.sort(subnodes);
        Collections.reverse(subnodes);

        // Two passes: drawEx runs for every visible node before any draw call, so whatever drawEx
        // paints stays beneath all of the node bodies.
        for (OTimeAreaINode node : subnodes) {
            if (node.isVisible()) {
                node.getRender().drawEx(node, gtd, false);
            }
        }
        for (OTimeAreaINode node : subnodes) {
            if (node.isVisible()) {
                node.getRender().draw(node, gtd, false);
            }
        }

        // Undoes the shift above so callers get the Graphics back as they passed it.
        gtd.translate(viewStart, 0);
    }

    /**
     * 判断是否看到时间范围的起始边界
     * 视图开始与时间范围开始相差不超过1分钟即可
     * @return
     */
    private boolean isBoundary() {

        //判断其之间是否相差不超过1分钟（12：分钟间隔）
        if (Math.abs(OriDate.dateDiff(model.getDtTimeViewStart(), model.getDtTimePeriodStart(), 12)) <= 1) {
            // Compares the absolute dateDiff in unit 12 between view start and period start, so a
            // difference of -1, 0 or 1 counts as being at the boundary.
            return true;
        }

        return false;
    }

    /**
     * 绘制时间范围边界提示
     *
     * @param gtd
     */
    private void drawBoundaryTips(Graphics gtd) {
        // Localized hint in red, placed at x 10 and half the panel height, in untranslated
        // coordinates.
        gtd.setFont(adapter.getGlobalFont("SMALL_FONT"));
        gtd.setColor(Color.red);
        gtd.drawString(adapter.getLocalString("TimeFlow_View_Label_Border"),
                10, comp.getHeight() / 2);
    }

    //////////////listener//////////////////////////////////

    protected void installListeners() {
        // The assignment inside the test keeps the instance, so uninstallListeners removes the
        // same object it added.
        if ((mouseListener = createMouseListener()) != null) {
            comp.addMouseListener(mouseListener);
        }
        // Both factory methods return the same Handler, so one object receives both the mouse and
        // the motion event streams.
        if ((mouseMotionListener = createMouseMotionListener()) != null) {
            comp.addMouseMotionListener(mouseMotionListener);
        }
    }

    protected void uninstallListeners() {
        if (mouseListener != null) {
            comp.removeMouseListener(mouseListener);
        }
        if (mouseMotionListener != null) {
            comp.removeMouseMotionListener(mouseMotionListener);
        }

    }

    /**
     * Uninstalls the UI for the component.
     */
    @Override
    public void uninstallUI(JComponent c) {
        // Listeners come off after super; clearing handler makes the next installUI build a fresh
        // Handler.
        super.uninstallUI(c);
        uninstallListeners();
        handler = null;
    }

    /**
     * Installs the UI for the component.
     */
    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        installListeners();
    }

    /**
     * Lazily creates the one Handler; getHandler is reached through the two create methods during
     * installListeners.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    public MouseListener createMouseListener() {
        return getHandler();
    }

    public MouseMotionListener createMouseMotionListener() {
        return getHandler();
    }

    private class Handler extends MouseAdapter {
        /**
         * Set on every press. Any button other than the left one counts, the middle button
         * included, and while it is set, drags are ignored.
         */
        private boolean isRightPress;

        public Handler() {
        }

        public void mousePressed(MouseEvent e) {

            // Every press reaches ScrollHandler first, whatever the button, so its start point is
            // reset; the button check below only decides whether later drags act.
            scrollHandler.procMousePress(e);

            if (e.getButton() == MouseEvent.BUTTON1) {
                isRightPress = false;
            } else {
                isRightPress = true;
            }
        }

        public void mouseMoved(MouseEvent e) {
            copyNodePanel.procMouseMoved(e);
        }

        public void mouseClicked(MouseEvent e) {
            copyNodePanel.procMouseClicked(e);
        }

        public void mouseDragged(MouseEvent e) {

            // A drag begun with a non-left button neither scrolls nor clears hover.
            if (isRightPress) {
                return;
            }

            // Scrolling is applied before hover is cleared for the same drag event.
            scrollHandler.procMouseDrag(e);
            copyNodePanel.procMouseDrag(e);
        }
    }

    /**
     * 强制更新
     */
    public void forceUpdate() {
        // Recomputes the offset from the model and asks for a repaint; update will recompute it
        // again when it paints.
        viewStart = model.calcViewStart();
        comp.repaint();
    }

    /**
     * 滚动视图
     *
     * @param space : positive is right
     */
    public void scrollView(Double space) {

        // Adds the integer part of space, which intValue truncates toward zero; viewStart 120 with
        // 25.9 gives 145, and with -25.9 gives 95.
        viewStart = viewStart + space.intValue();
        comp.repaint();
    }

    /**
     * Re-binds hover after the model's nodes change: finds the node with the same tfId and hands
     * it to setNode, or clears hover when none matches. It does nothing when nothing is hovered or
     * the hovered node is not a TimeFlowISNode.
     */
    public void updateCurrentNode(){
        if(copyNodePanel!=null && copyNodePanel.getNode()!=null && copyNodePanel.getNode() instanceof TimeFlowISNode){
            String id = ((TimeFlowISNode)copyNodePanel.getNode()).getTfId();
            for(OTimeAreaINode _node:model.getNodes()){
                if(_node instanceof TimeFlowISNode && ((TimeFlowISNode)_node).getTfId().equals(id)){
                    copyNodePanel.setNode(_node);
                    return;
                }
            }
            copyNodePanel.setNode(null);
        }
    }

    /**
     * 处理组件自身的滚动
     */
    public class ScrollHandler {

        private OTimeAreaContentPanel panel;
        /**
         * Point of the previous press or drag event; it advances on each drag, so every delta
         * covers one event step.
         */
        private Point dragStartPoint;
        /**
         * Becomes true on the first press and is never reset in this class, so drags act only
         * after at least one press.
         */
        private boolean isScroll = false;

        public ScrollHandler(OTimeAreaContentPanel panel) {
            this.panel = panel;
        }

        public void procMousePress(MouseEvent e) {
            isScroll = true;
            dragStartPoint = e.getPoint();
        }

        public void procMouseDrag(MouseEvent e) {

            if (!isScroll) {
                return;
            }

            //数据加载中
            if (panel.getModel().isLoadingData()) {
                return;
            }

            //求取滚动距离
            Double dragDelta = 0D; //水平滚动的位移像素值

            // The delta is the negated move since the last event: dragging from x 200 to 170 gives
            // +30. The start point then advances, so the next event measures only its own step.
            dragDelta = -(e.getX() - dragStartPoint.getX());
            dragStartPoint = e.getPoint();

            int width = panel.getWidth();

            //按照时间粒度换算出分钟数（不剪切）
            Long totalMinutes = panel.getModel().getTimeAreaGap();
            // Converts pixels into the model's gap over the full width: with width 600 and gap
            // 1440, a 30 px delta gives 30*1440/600 = 72.
            Double minutes = (dragDelta * totalMinutes * 1D / width);

            //边界控制：不超过起始和截止时间（12：分钟间隔）
                String periodEndTime_ = "2049-01-01 23:59:00";
                // Fixed upper limit, parsed from a literal, that the view end may not pass.
                Date periodEndTime_temp = OriDate.getDate(periodEndTime_, "yyyy-MM-dd HH:mm:ss");

                // If moving the view start by minutes would cross the period start, minutes
                // becomes the dateDiff between the two and is converted back to pixels. For
                // example, 10 left at 600 px over 1440 gives a dragDelta of 10*600/1440 ≈ 4.17.
                if (OriDate.dateAdd(panel.getModel().getDtTimeViewStart(), 12,
                        minutes.intValue()).compareTo(panel.getModel().getDtTimePeriodStart()) < 0) {
                    minutes = OriDate.dateDiff(panel.getModel().getDtTimeViewStart(),
                            panel.getModel().getDtTimePeriodStart(), 12) * 1D;
                    dragDelta = minutes * width / totalMinutes;
                }
                // Same clamp at the far end, against the view end and the fixed limit. Both checks
                // compare using intValue, so fractions are dropped only in the test.
                if (OriDate.dateAdd(panel.getModel().getDtTimeViewEnd(), 12,
                        minutes.intValue()).compareTo(periodEndTime_temp) > 0) {
                    minutes = OriDate.dateDiff(panel.getModel().getDtTimeViewEnd(), periodEndTime_temp, 12) * 1D;
                    dragDelta = minutes * width / totalMinutes;
                }

            //提交数据加载及视图滚动的请求
            if (Math.abs(minutes) >= 1) {
                // Steps under one unit after clamping are dropped, and because dragStartPoint has
                // already advanced, they do not add up. With width 1440 and gap 600, a 1 px move
                // gives about 0.42 and is skipped.
                panel.scrollView(dragDelta, minutes);
            }
        }
    }

    /**
     * 拖动对象处理面板封装类
     */
    public class CopyNodePanel extends OComponent implements ActionListener{

        /**
         * Currently hovered node; setNode keeps its hover flag in step, so only one node at a time
         * is flagged through this panel.
         */
        private OTimeAreaINode node;
        private OTimeAreaContentPanel panel;

        /**
         * Copy of the outer viewStart, taken at each paint.
         */
        private int scrollPos;
        /**
         * Half the global SPACING size; it is used as the left offset at coarse granularity in
         * paintComponent.
         */
        private int borderSize;
        private UIAdapterUtil adapter;

        /**
         * Last menu shown, which popupShowing checks to freeze hover while it is open. popupMenu1
         * to popupMenu4 cache one menu per popup type and are built on first use.
         */
        private OPopupMenu popupMenu;
        private OPopupMenu popupMenu1;
        private OPopupMenu popupMenu2;
        private OPopupMenu popupMenu3;
        private OPopupMenu popupMenu4;

        public CopyNodePanel(OTimeAreaContentPanel panel) {
            this.panel = panel;
            adapter = UIAdapterUtil.getInstance();
            borderSize = adapter.getGlobalBaseSize("SPACING") / 2;
            // Transparent overlay with no layout manager; its bounds are reset to the panel's
            // bounds on each mouse move.
            setOpaque(false);
            setBackground(adapter.getGlobalColor("WHITE"));
            setResizable(false);
            setLayout(null);
            setVisible(true);
            // Adds itself to the panel, and z-order 0 puts it above its siblings, so its drawing
            // of the hovered node lands on top.
            this.panel.add(this);

            this.getParent().setComponentZOrder(this, 0); //to set as the top Component
        }

        /**
         * Clears hover on the old node before flagging the new one. Passing the same node sets
         * hover false and then true, and the owning component is repainted every time, null
         * included.
         */
        public void setNode(OTimeAreaINode node) {
            //去除之前鼠标已经hover的效果
            if(this.node != null){
                this.node.setHover(false);
            }

            this.node = node;

            //鼠标hover在该元素上
            if(this.node != null){
                this.node.setHover(true);
            }

            comp.repaint();
            comp.revalidate();

        }

        public OTimeAreaINode getNode() {
            return node;
        }

        /**
         * 用于处理组件锚点高亮及对应事件处理的派发（如弹出、详细视图等）
         * @param e
         */
        public void procMouseMoved(MouseEvent e) {
            // While data loads or a menu is open, hover stays where it is, which keeps the node
            // that menu actions refer to.
            if(panel.getModel().isLoadingData() || popupShowing()){
                return;
            }
            MouseEventRef type = new MouseEventRef();
            type.setType(MouseEventRef.EventActionType.MOUSEOVER);

            // The overlay is resized to the panel's bounds before the hit test.
            setBounds(panel.getBounds());
            OTimeAreaINode curNode = panel.fakeChooseElement(e.getPoint());
            // A hit that is not a festival node becomes the hover node only when nothing is
            // hovered or the point has left the current node's area, so overlapping nodes do not
            // swap while the pointer stays inside. Tag "26" is sent either way with the current
            // node.
            if (curNode != null && !(curNode instanceof TFFestivalNode)) {
                if(node == null || !panel.getModel().isNodeAreaContainsPoint((TimeFlowISNode)node, e.getPoint())){
                    setNode(curNode);
                }
                comp.notifyEvent(type, node, "26");
            } else {
                // With no hit, or with a festival node, hover is cleared and tag "27" is sent;
                // node is already null by then.
                if (node != null) {
                    setNode(null);
                }
                comp.notifyEvent(type, node, "27");
            }

        }

        /**
         * 用于鼠标点击事件的分配（点击icon呼出详细卡片，点击空白处取消）
         * @param e
         */
        public void procMouseClicked(MouseEvent e) {
            // Only left clicks on a hovered node are handled; the model check covers clicks that
            // come before the first paint.
            if (e.getButton() != MouseEvent.BUTTON1 || node == null) {
                return;
            }
            if (OTimeAreaContentPanelUI.this.model == null) {
                return;
            }

            MouseEventRef type = new MouseEventRef();
            type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);

            // Nodes of other classes skip straight to the plain "none" notice at the end.
            if(node instanceof TimeFlowISNode){
                TimeFlowISNode node_temp = (TimeFlowISNode)node;

                //处理事件标记icon的点击事件
                if(node_temp.getTfisType()==3 || node_temp.getTfisType()==5){
                    // Types 3 and 5 have a mark icon. Its rectangle, derived from the node's
                    // location and size, is tested first, and its corner is reported as the
                    // anchor's screen point.
                    Point rectStart = new Point(node.getLocation().x,node.getLocation().y);

                    Rectangle rect = OTimeAreaContentPanelUI.this.model.getMarkIconArea(rectStart,node.getWidth(),node.getHeight());
                    if(rect!=null && rect.contains(e.getPoint())){

                        // Screen point is the rect corner plus the component's screen origin; a
                        // rect at (40,12) on a component at (200,300) gives (240,312).
                        Point pOnScreen = comp.getLocationOnScreen();
                        Point startOnScreen = new Point(rect.getLocation().x+pOnScreen.x, rect.y+pOnScreen.y);

                        comp.notifyEvent(type, node, "anchor", startOnScreen);
                        return;
                    }

                    //匹配到icon图标进行点击
                    if(OTimeAreaContentPanelUI.this.model.isMarckIconContainsPoint(rectStart,node.getWidth(),node.getHeight(),e.getPoint())){
                        // Second mark-icon test, which reports the mouse's own screen point
                        // instead of the rectangle's corner.
                        comp.notifyEvent(type, node, "anchor", e.getLocationOnScreen());
                        return;
                    }

                }

                //处理更多里面的功能按钮
                Point rectStart = new Point(node.getLocation().x,node.getLocation().y);
                // The More icon opens the cached menu for the node's type at the click point.
                // There is no return, so a double click there still goes on to the checks below.
                if(OTimeAreaContentPanelUI.this.model.isMoreIconContainsPoint(rectStart,node.getWidth(),node.getHeight(),e.getPoint())){
                    popupMenu = getPopupMenu(node_temp);
                    popupMenu.show(this, e.getPoint().x, e.getPoint().y);
                }

                //处理是否为双击打开特定内容页的事件
                if (e.getClickCount() > 1) {
                    //construct Mouse Event
                    type.setType(MouseEventRef.EventActionType.MOUSEDBLCLICK);
                    // After the open notification, the node is cleared through setNode, and a
                    // second notification is sent with a null node.
                    comp.notifyEvent(type, node, "open");

                    // Hover is cleared after the "open" notice, so the next mouse move picks a
                    // node afresh.
                    setNode(null);
                    comp.notifyEvent(type, node, "27");
                    return;
                }
            }

            //普通点击
            comp.notifyEvent(type, node, "none");
        }

        /**
         * 处理当鼠标拖拽到该元素上时，将其上的卡片临时取消
         * @param e
         */
        public void procMouseDrag(MouseEvent e) {
            // Any left drag clears hover, which also removes the overlay drawing until the next
            // move picks a node.
            setNode(null);
        }

        /**
         * 判断弹出菜单当前是否显示
         * @return
         */
        private boolean popupShowing(){
            // Only the last menu shown is checked; before any menu is shown, this reports false.
            if(popupMenu != null){
                return popupMenu.isVisible();
            }
            return false;
        }

        /**
         * 按节点类型选取弹出菜单
         * @param node
         * @return
         */
        private OPopupMenu getPopupMenu(TimeFlowISNode node){

            // Starts at 4, so unlisted types, and categories that fail their check, fall back to
            // the delete-only menu. Types 3 and 5 with a matching category choose 1 or 2 by
            // completion, and a passing type 1 chooses 3.
            int popupType = 4; //1.todo undone 2.todo done 3.MemorialDay 4.others
            if(node.getTfisType()==3){
                if(TimeFlowUtil.checkTodo(node.getCategories())){
                    if(node.isCompleted()){
                        popupType = 2;
                    } else {
                        popupType = 1;
                    }
                }else{
                    popupType = 4;
                }
            }
            //处理lesson
            else if(node.getTfisType()== 5){
                if(TimeFlowUtil.checkLesson(node.getCategories())){
                    if(node.isCompleted()){
                        popupType = 2;
                    } else {
                        popupType = 1;
                    }
                }else{
                    popupType = 4;
                }
            }
            //处理纪念日
            else if(node.getTfisType() == 1){
                if(TimeFlowUtil.checkMemorialDay(node.getCategories())){
                    popupType = 3;
                }else{
                    popupType = 4;
                }
            } else if(node.getTfisType() == 2){
                popupType = 4;
            }

            // popupType is always 1 to 4 here, so a cached or newly built menu comes back.
            return createPopupMenu(popupType);
        }

        private OPopupMenu createPopupMenu(int popupType){
            // Width is 31 times SPACING, shared by all four menus. Height comes from each menu's
            // preferred size, so setPopupSize has to follow the adds.
            int width = (int)(adapter.getGlobalBaseSize("SPACING") * 31);//分享\/完成\/删除 大合集
            switch(popupType){
                case 1: //todo
                    // Each menu is built once and reused. Its items call back into this panel, so
                    // actions apply to the field node, which stays fixed while the menu is open.
                    if(popupMenu1==null){
                        popupMenu1 = new OPopupMenu();

                        OMenuItem shareItem = createMenuItem("SHARE");
                        OMenuItem completedItem = createMenuItem("COMPLETED");
                        OMenuItem deleteItem = createMenuItem("DELETE");

                        popupMenu1.add(shareItem);
                        popupMenu1.add(completedItem);
                        popupMenu1.add(deleteItem);
                        popupMenu1.setPopupSize(width, (int)popupMenu1.getPreferredSize().getHeight());
                    }
                    return popupMenu1;
                case 2: // todo done
                    if(popupMenu2==null){
                        popupMenu2 = new OPopupMenu();

                        OMenuItem shareItem = createMenuItem("SHARE");
                        OMenuItem completedItem = createMenuItem("UNCOMPLETED");
                        OMenuItem deleteItem = createMenuItem("DELETE");

                        popupMenu2.add(shareItem);
                        popupMenu2.add(completedItem);
                        popupMenu2.add(deleteItem);
                        popupMenu2.setPopupSize(width, (int)popupMenu2.getPreferredSize().getHeight());
                    }
                    return popupMenu2;
                case 3: //纪念日
                    if(popupMenu3==null){
                        popupMenu3 = new OPopupMenu();

                        OMenuItem shareItem = createMenuItem("SHARE");
                        OMenuItem deleteItem = createMenuItem("DELETE");

                        popupMenu3.add(shareItem);
                        popupMenu3.add(deleteItem);
                        popupMenu3.setPopupSize(width, (int)popupMenu3.getPreferredSize().getHeight());
                    }
                    return popupMenu3;
                case 4: //其他
                    if(popupMenu4==null){
                        popupMenu4 = new OPopupMenu();

                        OMenuItem deleteItem = createMenuItem("DELETE");

                        popupMenu4.add(deleteItem);
                        popupMenu4.setPopupSize(width, (int)popupMenu4.getPreferredSize().getHeight());
                    }
                    return popupMenu4;
                default: return null;
            }

        }

        /**
         * 按菜单类型创建菜单项
         * @param menuType
         * @return
         */
        private OMenuItem createMenuItem(String menuType){
            // Each branch sets the action command to menuType, so actionPerformed matches the same
            // four strings; an unknown type returns null.
            if("SHARE".equals(menuType)){
                OMenuItem menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_Share"));
                menuItem.setActionCommand(menuType);
                menuItem.addActionListener(this);
                menuItem.setIcon(new ImageIcon(adapter.getLocalImage("timeflow/content/block/func_share.png")));
                ((OMenuItemModel)menuItem.getModel()).setHoverIcon(new ImageIcon(adapter.getLocalImage("timeflow/content/block/func_share_hover.png")));
                return menuItem;
            }else if("COMPLETED".equals(menuType)){
                OMenuItem menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_Completed"));
                menuItem.setActionCommand(menuType);
                menuItem.addActionListener(this);
                menuItem.setIcon(new ImageIcon(adapter.getLocalImage("timeflow/content/block/func_completed.png")));
                ((OMenuItemModel)menuItem.getModel()).setHoverIcon(new ImageIcon(adapter.getLocalImage("timeflow/content/block/func_completed_hover.png")));
                return menuItem;
            }else if("UNCOMPLETED".equals(menuType)) {
                OMenuItem menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_UnCompleted"));
                menuItem.setActionCommand(menuType);
                menuItem.addActionListener(this);
                menuItem.setIcon(new ImageIcon(adapter.getLocalImage("timeflow/content/block/func_uncompleted.png")));
                ((OMenuItemModel)menuItem.getModel()).setHoverIcon(new ImageIcon(adapter.getLocalImage("timeflow/content/block/func_uncompleted_hover.png")));
                return menuItem;
            }else if("DELETE".equals(menuType)){
                OMenuItem menuItem = new OMenuItem(adapter.getLocalString("TimeFlow_CardFunc_Delete"));
                menuItem.setActionCommand(menuType);
                menuItem.addActionListener(this);
                menuItem.setIcon(new ImageIcon(adapter.getLocalImage("timeflow/content/block/func_delete.png")));
                ((OMenuItemModel)menuItem.getModel()).setHoverIcon(new ImageIcon(adapter.getLocalImage("timeflow/content/block/func_delete_hover.png")));
                return menuItem;
            }
            return null;
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Nothing is drawn over the panel unless a node with a renderer is hovered.
            if (node == null || node.getRender() == null) {
                return;
            }

            // Uses the outer viewStart so the overlay lines up with the scrolled main drawing,
            // pulled left by a fifth of the node's width. Location x 500, viewStart 120 and width
            // 100 give 500-120-20 = 360.
            this.scrollPos = viewStart;
            int translateX = node.getLocation().x - this.scrollPos - node.getWidth()/5;
            int translateY = node.getLocation().y;

            // At a granularity of 50400 or more, viewStart is ignored and borderSize is subtracted
            // instead; x 500 with borderSize 5 gives 495.
            if (this.panel.getTimeGranular() >= 50400L) {
                translateX = node.getLocation().x - this.borderSize;
                translateY = node.getLocation().y;
            }

            Graphics2D gtd = (Graphics2D) g;
            // The translate is undone after drawing so the Graphics goes back as received; draw is
            // passed true here, while drawElements passes false.
            gtd.translate(translateX, translateY);
            node.getRender().draw(node, gtd, true);
            gtd.translate(-translateX, -translateY);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Each known command sends its own tag with the current node and then clears hover; an
            // unknown command does nothing.
            String cmd = e.getActionCommand();

            //分享
            if("SHARE".equals(cmd)) {
                //构造事件
                MouseEventRef type = new MouseEventRef();
                type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);

                comp.notifyEvent(type, node, "share");

                //清除当前节点
                setNode(null);
            }
            //完成
            else if("COMPLETED".equals(cmd)) {
                //构造事件
                MouseEventRef type = new MouseEventRef();
                type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);

                comp.notifyEvent(type, node, "completed");

                //清除当前节点
                setNode(null);

            }
            //待完成
            else if("UNCOMPLETED".equals(cmd)) {
                //构造事件
                MouseEventRef type = new MouseEventRef();
                type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);

                comp.notifyEvent(type, node, "uncompleted");

                //清除当前节点
                setNode(null);

            }
            //删除
            else if("DELETE".equals(cmd)){
                //构造事件
                MouseEventRef type = new MouseEventRef();
                type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);

                comp.notifyEvent(type, node, "delete");

                //清除当前节点
                setNode(null);

            }
        }
    }
}
