/*
 * Paints the time area panel and turns mouse input into scrolling and node notifications. update
 * draws the background or the timeline shading, then the nodes shifted by the horizontal offset
 * viewStart, then a red boundary label. A single Handler is registered as both mouse listener and
 * motion listener. Presses and drags go to ScrollHandler, which converts pixels into time and asks
 * the panel to scroll. Moves, clicks and drags go to CopyNodePanel, a front overlay that redraws
 * the hovered node and reports enter, leave and click actions through notifyEvent.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.event.MouseEventRef;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComponent;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

import org.apache.log4j.Logger;

/**
 * 事件视图展示面板UI，负责绘制ui及事件监听，拖动事件展示范围 <br>
 */
public class OTimeAreaContentPanelUI extends BasicPanelUI {

    private static Logger logger = Logger.getLogger(OTimeAreaContentPanelUI.class);
    //当前控件实例
    private OTimeAreaContentPanel comp;
    /**
     * Fetched from the component on the first update call; forceUpdate and click handling read it,
     * so they rely on at least one paint having run.
     */
    private OTimeAreaContentPanelModel model;
    private BufferedImage bgImage;
    /**
     * Horizontal scroll offset in pixels, read by drawElements and by the overlay through the
     * panel. It starts null, so setViewStart or forceUpdate must run before nodes are painted.
     */
    private Integer viewStart;
    private UIAdapterUtil adapter;
    private ScrollHandler scrollHandler;
    private CopyNodePanel copyNodePanel;
    /**
     * Created lazily by getHandler; uninstallUI clears it so the next install builds a fresh one.
     */
    private Handler handler;
    private MouseListener mouseListener;
    private MouseMotionListener mouseMotionListener;

    public OTimeAreaContentPanelUI(JComponent c) {
        comp = (OTimeAreaContentPanel) c;
        adapter = UIAdapterUtil.getInstance();
        bgImage = (BufferedImage) adapter.getLocalImage("/timeflow/background/background.png");
        // The overlay adds itself to the component inside its own constructor, which is why
        // installUI only adds it when it has no parent.
        copyNodePanel = new CopyNodePanel(comp);
        scrollHandler = new ScrollHandler(comp);
    }

    public static ComponentUI createUI(JComponent c) {
        return new OTimeAreaContentPanelUI(c);
    }

    /**
     * Order matters: the background first, the nodes over it, the timeline shading and line over
     * the nodes, and the boundary label last so nothing covers it. BasicPanelUI's update is not
     * called, so the default opaque fill is skipped.
     */
    @Override
    public void update(Graphics g, JComponent c) {

        if (model == null)
            model = comp.getModel();

        Graphics2D gtd = (Graphics2D) g;

        //绘制背景
        drawBackground(gtd);
        //绘制标尺顶当前位置的事件(非当前时间时)
        drawElements(gtd);
        //绘制时间线，标尺（当前时间时）
        drawTimeDivArea(gtd);
        if (isBoundary()) {
            drawBoundaryTips(gtd);
        }
    }

    //绘制背景
    private void drawBackground(Graphics gtd) {
        if (comp.getViewType() == 1) {
            gtd.drawImage(bgImage, 0, 0, comp.getWidth(), comp.getHeight(),
                    null);
            // In view type 1 the image replaces the timeline, so the model is told not to draw
            // one.
            model.setNeedDrawTimeLine(false);
        }
    }

    //绘制时间线，标尺（当前时间时）
    private void drawTimeDivArea(Graphics2D gtd) {
        if (comp.getViewType() == 0) {
            // The model places the timeline for the current width before its x position is read.
            model.calc4Timeline(comp.getWidth());
            // 画灰色线条区域
            int pos = model.getTimeLinePos();

            //draw shadow
            Color clr = gtd.getColor();

            Paint paint;
            // 画灰色阴影区域
            GradientPaint maskL = new GradientPaint(pos - 80, 0.0F, new Color(1f, 1f, 1f, 0.01f), pos, 0.0F, new Color(0.0F, 0.2F, 0.7F, 0.18F));
            gtd.setPaint(maskL);
            gtd.fillRect(pos - 80, 0, 80, comp.getHeight());

            // 画白色阴影区域
            GradientPaint maskR = new GradientPaint(pos, 0.0F, new Color(1f, 1f, 1f, 0.2f), pos + 100, 0.0F, new Color(0.9F, 0.9F, 0.9F, 0.01f));
            gtd.setPaint(maskR);
            gtd.fillRect(pos, 0, 100, comp.getHeight());

            gtd.setColor(clr);

            // Stroke and paint are saved and restored around the 2-pixel line so that later
            // drawing keeps the caller's settings.
            Stroke stoke = gtd.getStroke();
            gtd.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            paint = gtd.getPaint();
            gtd.setPaint(OTimeAreaContentPanelModel.TIMELINE_COLOR);
            gtd.drawLine(pos, 0, pos, comp.getHeight());
            gtd.setPaint(paint);
            gtd.setStroke(stoke);
        }

    }

    /**
     * Node positions cover the whole scrollable area, so the canvas is shifted left by viewStart
     * while drawing. With viewStart 200, a node at x 250 lands at 50; the shift is undone
     * afterwards so the timeline draws in panel coordinates.
     */
    private void drawElements(Graphics2D gtd) {

        if (!model.hasData()) {
            return;
        }

        //平移取景窗口绘制节点
        gtd.translate(-viewStart.intValue(), 0);

        //按事件时间重新排列顺序
        List<OTimeAreaINode> subnodes = new ArrayList<OTimeAreaINode>();
        if (model.getNodes() == null) {
            return;
        }
        // Sorting a copy leaves the model's list order untouched. The order comes from each node's
        // compareTo, which for TFFestivalNode puts later start dates first before the reverse.
        subnodes.addAll(model.getNodes());
        Collections.sort(subnodes);
        Collections.reverse(subnodes);
        for (OTimeAreaINode node : subnodes) {
            // Hidden nodes are skipped; visible ones are drawn with false, while the overlay
            // passes true for its copy.
            if (node.isVisible())
                node.getRender().draw(node, gtd, false);
        }
        //复原画布
        gtd.translate(viewStart.intValue(), 0);

        return;
    }

    /**
     * True when the view start is within one unit (OriDate unit code 12) of the period start, on
     * either side.
     */
    private boolean isBoundary() {

        //取景起点与时间周期起点相差不超过1个单位时，认为处于边界
        if (Math.abs(OriDate.dateDiff(model.getDtTimeViewStart(), model.getDtTimePeriodStart(), 12)) <= 1) {
            return true;
        }

        return false;
    }

    private void drawBoundaryTips(Graphics gtd) {

        gtd.setFont(adapter.getGlobalFont("SMALL_FONT"));
        gtd.setColor(Color.red);
        gtd.drawString(adapter.getLocalString("TimeFlow_View_Label_Border"), 10,
                comp.getHeight() / 2);
    }

    /**
     * Both create methods return the same Handler, so one object receives clicks and motion alike.
     */
    protected void installListeners() {
        if ((mouseListener = createMouseListener()) != null) {
            comp.addMouseListener(mouseListener);
        }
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

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        uninstallListeners();
        comp.remove(copyNodePanel);
        handler = null;
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        installListeners();
        // z-order 0 keeps the overlay in front of the other children, so its copy paints over
        // them.
        if (copyNodePanel.getParent() == null) {
            comp.add(copyNodePanel);
            comp.setComponentZOrder(copyNodePanel, 0);
        }
    }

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
         * Set on each press: true for any button other than BUTTON1, so drags started with another
         * button neither scroll nor clear the hover.
         */
        private boolean isRightPress;

        @Override
        public void mousePressed(MouseEvent e) {
            // The scroll handler is armed on every press, whatever the button; only later drags
            // check the button.
            scrollHandler.procMousePress(e);
            if (e.getButton() == MouseEvent.BUTTON1) {
                isRightPress = false;
            } else {
                isRightPress = true;
            }
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            copyNodePanel.procMouseMoved(e);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            copyNodePanel.procMouseClicked(e);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (isRightPress) {
                return;
            }
            // Scrolls first, then the overlay drops its node, since the pointer is now moving the
            // view.
            scrollHandler.procMouseDrag(e);
            copyNodePanel.procMouseDrag(e);


        }

    }

    public void setViewStart(int start) {
        viewStart = start;
    }

    /**
     * Recomputes the offset from the model and repaints; model must already have been set by a
     * paint.
     */
    public void forceUpdate() {
        viewStart = model.calcViewStart();

        comp.repaint();

    }

    /**
     * The delta is truncated toward zero, so 12.7 moves the view by 12 pixels.
     */
    public void scrollView(Double space) {
        viewStart += space.intValue();
        comp.repaint();
    }

    public Integer getViewStart() {
        return viewStart;
    }


    /**
     * 刷新当前鼠标所在的事件
     */
    public void updateCurrentNode() {
        // After the model's nodes change, the hovered node is looked up by its tf id so the hover
        // moves to the new instance. Hovers of other node kinds are left as they are, and an id
        // that is no longer present clears the hover.
        if (copyNodePanel != null && copyNodePanel.getNode() != null) {
            String id = "";
            if (copyNodePanel.getNode() instanceof TimeFlowISNode) {
                id = ((TimeFlowISNode) (copyNodePanel.getNode())).getTfId();
            } else
                return;
            for (OTimeAreaINode _node : model.getNodes()) {
                if (_node instanceof TimeFlowISNode) {
                    if (((TimeFlowISNode) _node).getTfId().equals(id)) {
                        copyNodePanel.setNode(_node);
                        return;
                    }
                }
            }
            //没有找到的话，将当前的恢复为空
            copyNodePanel.setNode(null);
        }

    }

    /**
     * Transparent overlay placed in front of the panel; it redraws the hovered node on top and
     * reports pointer entry, exit and clicks for that node.
     */
    public class CopyNodePanel extends OComponent {
        private OTimeAreaINode node;
        private OTimeAreaContentPanel panel;
        private int scrollPos;
        private int borderSize;
        private UIAdapterUtil adapter;

        public CopyNodePanel(OTimeAreaContentPanel panel) {
            this.panel = panel;

            adapter = UIAdapterUtil.getInstance();

            // Half the global spacing, used as the left margin at coarse time granularity.
            borderSize = adapter.getGlobalBaseSize("SPACING") / 2;

            this.setOpaque(false);
            this.setBackground(adapter.getGlobalColor("WHITE"));

            this.setResizable(false);
            this.setLayout(null);

            this.setVisible(true);
            this.panel.add(this);

            getParent().setComponentZOrder(this, 0);
        }

        public OTimeAreaINode getNode() {
            return node;
        }

        /**
         * Clears hover on the old node before setting it on the new one, then repaints; null just
         * clears.
         */
        public void setNode(OTimeAreaINode node) {
            if (this.node != null) {
                this.node.setHover(false);
            }
            this.node = node;
            if (this.node != null) {
                this.node.setHover(true);
            }
            comp.repaint();
            comp.revalidate();
        }

        public void procMouseMoved(MouseEvent e) {
            //正在加载数据，返回
            if (panel.getModel().isLoadingData())
                return;
            MouseEventRef type = new MouseEventRef();
            type.setType(MouseEventRef.EventActionType.MOUSEOVER);
            //计算层大小，根据不同的窗体大小展现
            this.setBounds(panel.getBounds());
            OTimeAreaINode curNode = panel.fakeChooseElement(e.getPoint());
            // Festival nodes never become the hovered node; moving onto one counts as moving onto
            // empty space.
            if (curNode != null && !(curNode instanceof TFFestivalNode)) {
                //只有当事件不存在或者不是当前显示的事件才继续
                if (node == null
                        || !panel.getModel().isNodeAreaContainsPoint((TimeFlowISNode) node, e.getPoint())) {
                    setNode(curNode);
                    //通知
                    comp.notifyEvent(type, node, "26");
                }
            } else {
                // The node is saved before setNode clears it, so the tag 27 notification still
                // carries the node that was left.
                if (node != null) {
                    OTimeAreaINode leftNode = node;
                    setNode(null);
                    comp.notifyEvent(type, leftNode, "27");
                }
            }
        }

        public void procMouseClicked(MouseEvent e) {
            MouseEventRef type;
            // Only BUTTON1 clicks count, and only while a node is hovered.
            if (e.getButton() == MouseEvent.BUTTON1) {
                if (node == null || model == null)
                    return;

                //设置按键事件相关数据
                type = new MouseEventRef();
                type.setType(MouseEventRef.EventActionType.MOUSELEFTCLICK);

                // Icon hits are tested in a fixed order (anchor, share, delete), and each returns,
                // so an icon click never also counts as an open or a plain click. Other node kinds
                // go straight to the plain click.
                if (node instanceof TimeFlowISNode) {
                    TimeFlowISNode node_temp = (TimeFlowISNode) node;
                    //如果是任务，判断是否选中了标记按钮
                    if (node_temp.getTfisType() == 3) {
                        //任务时
                        Point rectStart = new Point(node.getLocation().x, node.getLocation().y);
                        if (model.isMarckIconContainsPoint(rectStart, node.getWidth(),
                                e.getPoint())) {
                            comp.notifyEvent(type, node, "anchor");
                            return;
                        }
                    }
                    // The share icon applies to type 3 nodes and to type 1 nodes whose categories
                    // contain "[2003]".
                    if (node_temp.getTfisType() == 3 ||
                            (node_temp.getTfisType() == 1 && node_temp.getCategories().contains("[2003]"))) {
                        //任务或会议时
                        Point rectStart = new Point(node.getLocation().x, node.getLocation().y);
                        if (model.isShareIconContainsPoint(rectStart, node.getWidth(),
                                node.getHeight(), e.getPoint())) {
                            //分享，按下分享按钮弹出分享窗体
                            comp.notifyEvent(type, node, "share");
                            return;
                        }
                    }
                    //查看是否选中了删除按钮
                    Point rectStart = new Point(node.getLocation().x, node.getLocation().y);
                    if (model.isDelIconContainsPoint(rectStart, node.getWidth(),
                            node.getHeight(), e.getPoint())) {
                        //删除，按下删除按钮弹出删除按钮删除节点
                        comp.notifyEvent(type, node, "delete");
                        return;
                    }
                    // A multi-click that missed every icon becomes a double-click open.
                    if (e.getClickCount() > 1) {
                        //双击
                        type.setType(MouseEventRef.EventActionType.MOUSEDBLCLICK);
                        comp.notifyEvent(type, node, "open");
                        return;
                    }
                }
                //单击
                comp.notifyEvent(type, node, "none");
            }

        }

        public void procMouseDrag(MouseEvent e) {

            //取景视图处于拖动中，说明鼠标指针不处于事件上
            setNode(null);

            return;

        }

        @Override
        protected void paintComponent(Graphics g) {
            // Nothing is painted without a hovered node that has a render.
            if (node == null || node.getRender() == null) {
                return;
            }
            scrollPos = panel.getViewStart();
            // The copy sits at the node's x minus the scroll offset and a fifth of its width: x
            // 300, scroll 100 and width 50 give 190.
            int translateX = (node.getLocation().x - scrollPos - node.getWidth() / 5);
            int translateY = node.getLocation().y;
            // At granularity 50400 or more, the scroll offset is not subtracted; only borderSize
            // is.
            if (panel.getTimeGranular() >= 50400L) {
                //时间粒度较大时，横坐标只减去边距，纵方向无偏移
                translateX = (node.getLocation().x - borderSize);
                translateY = node.getLocation().y;
            }
            Graphics2D gtd = (Graphics2D) g;
            //复用render，生成copy
            //绘制事件
            gtd.translate(translateX, translateY);
            node.getRender().draw(node, gtd, true);
            // Undoing the translation leaves the Graphics as it was received.
            gtd.translate(-translateX, -translateY);


        }

    }

    /**
     * Turns drags into view scrolls: each event converts the pixel movement since the previous
     * event into time, clamps it to the allowed range and asks the panel to scroll.
     */
    public class ScrollHandler {

        private OTimeAreaContentPanel panel;
        private Point dragStartPoint;
        /**
         * Set by the first press and never reset here, so every later drag is processed.
         */
        private boolean isScroll = false;

        public ScrollHandler(OTimeAreaContentPanel panel) {
            this.panel = panel;
        }

        public void procMousePress(MouseEvent e) {
            isScroll = true;
            dragStartPoint = e.getPoint();
        }

        /**
         * The pixel delta is negated, so dragging right moves the view toward earlier times. The
         * start point advances on each event, so each delta covers only the latest movement.
         */
        public void procMouseDrag(MouseEvent e) {
            Double dragDelta = 0.0;
            Double minutes;

            if (!isScroll) {
                return;
            }

            //正在加载数据时不处理拖动
            if (panel.getModel().isLoadingData()) {
                return;
            }

            //计算瞬时拖动距离
            dragDelta = -(e.getX() - dragStartPoint.getX());

            //调整起始位置
            dragStartPoint = e.getPoint();

            //获取面板宽度
            int width = panel.getWidth();

            //获取时间长度
            Long totalMinutes = panel.getModel().getTimeAreaGap();

            //算出分钟数
            minutes = dragDelta * totalMinutes * 1d / width;

            // 增加边界值判断，不允许越过尽头
            String periodEndTime_ = "2049-01-01 23:59:00";
            // Fixed right limit for the view end, parsed again on each drag event.
            Date periodEndTime_temp = OriDate.getDate(periodEndTime_,
                    "yyyy-MM-dd HH:mm:ss");
            // Time moved = delta × gap / width; dragging 10 pixels right on a 500-pixel panel with
            // a gap of 1000 gives -20. If the view start would pass the period start, the move is
            // cut to the exact distance back to it, and the pixel delta is recomputed from that.
            if (OriDate.dateAdd(panel.getModel().getDtTimeViewStart(), 12,
                    minutes.intValue()).compareTo(
                    panel.getModel().getDtTimePeriodStart()) < 0) {
                //越过了左边界，将起始时间置为起始边界
                minutes = OriDate
                        .dateDiff(panel.getModel().getDtTimeViewStart(), panel
                                .getModel().getDtTimePeriodStart(), 12) * 1d;
                //将以分钟表示的时间逆向转换成距离
                dragDelta = minutes * width / totalMinutes;
            }
            //判断当前视图拖动后，终点处于边界值内
            if (OriDate.dateAdd(panel.getModel().getDtTimeViewEnd(), 12,
                    minutes.intValue()).compareTo(periodEndTime_temp) > 0) {
                // Same clamp on the right: the move shrinks to the distance between the view end
                // and the fixed limit.
                minutes = OriDate.dateDiff(panel.getModel().getDtTimeViewEnd(),
                        periodEndTime_temp, 12) * 1d;
                dragDelta = minutes * width / totalMinutes;
            }

            //拖动量大于1分钟时，滚动
            if (Math.abs(minutes) >= 1) {
                panel.scrollView(dragDelta, minutes);
            }

            return;
        }

    }

}
