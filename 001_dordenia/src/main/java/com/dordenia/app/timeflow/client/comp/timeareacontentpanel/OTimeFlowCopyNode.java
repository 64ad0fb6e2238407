/*
 * A transparent overlay that sits on the content panel and redraws the node under the mouse on top
 * of the canvas, with a margin around it. The panel's mouse listener forwards events to the proc
 * methods. A mouse move positions and sizes the overlay over the hovered node. Press and release
 * set pressed state on both the overlay and the node. A click on a type-3 node can toggle its
 * display type or hide the overlay. A drag or exit hides it. The node field is shared by
 * positioning, state and painting, and paintComponent draws nothing while it is null.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComponent;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

import org.apache.log4j.Logger;

/**
 * 时间拷贝节点
 */
public class OTimeFlowCopyNode extends OComponent {

    private static Logger logger = Logger.getLogger(OTimeFlowCopyNode.class);

    //当前画布上的节点
    private OTimeAreaINode node;

    /**
     * Owning content panel; init adds the overlay to it, and positioning reads its model, view
     * start and height.
     */
    private OTimeAreaContentPanel panel;
    /**
     * View start recorded at the last positioning; while it still equals the panel's view start,
     * staying inside the same node only re-sets the hand cursor.
     */
    private int    scrollPos;

    /**
     * Kept in step with the node through setHover and setPressed, so the node's render can show
     * the state.
     */
    private boolean isHover;
    private boolean isPressed;

    //边界偏移量（方便高亮和留出阴影位置）
    private int     borderSize;
    //圆头的大小
    private int     circleWidth;
    //三角区域
    private int     triangleHeight;

    private UIAdapterUtil adapter;

    /**
     * The panel must be non-null because init immediately adds this component to it as a child.
     */
    public OTimeFlowCopyNode(OTimeAreaContentPanel panel) {
        this.panel = panel;
        this.init();
    }

    private void init() {
        //初始化布局助手对象
        adapter = UIAdapterUtil.getInstance();
        //初始化内部对齐空白像素大小
        borderSize= adapter.getGlobalBaseSize("SPACING") / 2;

        //添加自身到父组件中
        panel.add(this);

        //设置空布局管理器
        setLayout(null);

        //默认情况为隐藏
        setVisible(false);

        //默认为透明背景
        setOpaque(false);

        setBackground(adapter.getGlobalColor("WHITE"));

        //不可拉动缩放
        setResizable(false);
    }

    public OTimeAreaINode getNode() {
        return node;
    }

    public void setNode(OTimeAreaINode node) {
        this.node=node;
    }

    /**
     * Component.getGraphics returns null while the component is not displayable, so callers get
     * null then.
     */
    public Graphics2D getGraphicsHandler() {
        return (Graphics2D)getGraphics();
    }

    /**
     * Called for every mouse move. It does nothing while the model is loading, and hides the
     * overlay with a default cursor when the pointer is over empty space or a festival node.
     */
    public void procMouseEnter(MouseEvent e) {

        //先判断是否在 TimeFlowContentPanel 的Model正在加载数据，是则什么都不处理
        if(panel.getModel().isLoadingData()) return;
        //取得当前鼠标点下的element
        OTimeAreaINode curNode=panel.fakeChooseElement(e.getPoint());

        // 如果当前点不是一个element或是元素为 TFFestivalNode
        if (curNode == null || curNode instanceof TFFestivalNode) {
            // Clearing the node means the next hover over a node goes through the null branch
            // below and adopts that node.
            node=null;
            setVisible(false);
            panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        }

        // On the first hover the node is adopted and positioned, but visibility is only switched
        // on from the else branch on a later move.
        if (node == null) {
            node = curNode;
        } else {
            //鼠标仍在当前节点区域内时保留当前节点
            if (panel.getModel().isNodeAreaContainsPoint((TimeFlowISNode) node, e.getPoint())) {
                // An unchanged view start means the overlay still matches the node's screen
                // position, so only the cursor needs refreshing.
                if (scrollPos == panel.getViewStart()) {
                    panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            } else {
                // The pointer left the remembered node, so the node now under it becomes the
                // target.
                node = curNode;
            }
            //确保这个面板为可见。
            setVisible(true);
        }

        //当前节点的y位置
        int curNodeY=node.getLocation().y;

        //面板的高度
        int height=panel.getHeight();

        //根据节点宽度、面板高度和节点y位置决定大小
        setSize(node.getWidth()+2*borderSize, height-curNodeY );

        //取得当前面板的滚动条位置。
        scrollPos=panel.getViewStart();

        //根据当前节点的x,y位置计算显示位置
        Point position= new Point(node.getLocation().x-scrollPos-node.getWidth()/5 - borderSize, node.getLocation().y-borderSize);
        // For type-3 IS nodes the position is recomputed from the node location with the same
        // offsets. For example, x=500, y=40, width=100, scroll 200 and border 4 give (276, 36).
        if(node instanceof TimeFlowISNode){
            if(((TimeFlowISNode) node).getTfisType()==3){
                int widthfix=0;
                if(((TimeFlowISNode)node).getLocations().size()>=2){
                    widthfix = (((TimeFlowISNode)node).getLocations().get(1).x - ((TimeFlowISNode)node).getLocations().get(0).x)/2;
                }
                Point rectStart= new Point(((TimeFlowISNode)node).getLocation().x, ((TimeFlowISNode)node).getLocation().y);
                position.setLocation(new Point( rectStart.x-scrollPos-node.getWidth()/5 - borderSize, rectStart.y-borderSize));
            }
        }

        //三角区域
        triangleHeight = 10;

        //圆头的区域（根据节点的优先级定）
        if("0".equals(node.getPriority()))
            circleWidth= adapter.getLocalBaseSize("TF_LAYOUT_HIGH_BLOCK_CIRCLE_WIDTH");

        // Priorities other than "0", "1" and "2" leave circleWidth at its previous value.
        if("1".equals(node.getPriority()))
            circleWidth=adapter.getLocalBaseSize("TF_LAYOUT_MIDDLE_BLOCK_CIRCLE_WIDTH");

        if("2".equals(node.getPriority()))
            circleWidth=adapter.getLocalBaseSize("TF_LAYOUT_LOW_BLOCK_CIRCLE_WIDTH");

        //时间粒度较大时，不再执行上面的定位，而是直接按照node的模型坐标定位
        if(panel.getTimeGranular()>=50400L){
            // At or above this granularity the overlay uses the model x without subtracting scroll
            // or a fifth of the width, and drops the circle and triangle sizes.
            position.setLocation(new Point( node.getLocation().x, node.getLocation().y-borderSize));
            circleWidth = 0;
            triangleHeight = 0;
        }

        if(position!=null) setLocation(position);

        // Z-order 0 puts the overlay in front of its siblings on the panel so it paints over the
        // canvas nodes.
        this.getParent().setComponentZOrder(this, 0);
        panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    }

    /**
     * Only the left button marks the overlay and node as pressed; hover is cleared at the same
     * time.
     */
    public void procMousePressed(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        this.setHover(false);
        this.setPressed(true);

        this.repaint();
    }

    public void procMouseClicked(MouseEvent e){

        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        // Picks the target node the same way procMouseEnter does, so a click can retarget the
        // overlay even without a prior move.
        OTimeAreaINode node_ = panel.fakeChooseElement(e.getPoint());

        // 如果当前点不是一个element或是元素为 TFFestivalNode
        if (node_ == null || node_ instanceof TFFestivalNode) {
            setVisible(false);
            panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        }

        if (node == null) {
            node = node_;
        } else {
            //鼠标仍在当前节点区域内时保留当前节点
            if (panel.getModel().isNodeAreaContainsPoint((TimeFlowISNode) node, e.getPoint())) {
                if (scrollPos == panel.getViewStart()) {
                    panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            } else {
                node = node_;
            }
        }
        if(node instanceof TimeFlowISNode){
            TimeFlowISNode node_temp = (TimeFlowISNode)node;

            if(node_temp.getTfisType() == 3){
                Point rectStart = new Point(node.getLocation().x, node.getLocation().y);

                //点击标记图标时切换显示类型
                if(panel.getModel().isMarckIconContainsPoint(rectStart, node.getWidth(), e.getPoint())){
                    // The display type toggles between NONE and PAST_ANCHOR_NODE only when the
                    // editor cache has no entry for this id; any other display type is left
                    // unchanged.
                    boolean openid = false;
                    //获取id
                    String id = node.getId();
                    //获取缓存中的值
                    Object obj = OISEditorCache.iseditorCache.get(id);
                    if (obj != null) {
                        openid = true;
                    }
                    //确认这个界面没有被打开
                    if(!openid){
                        if (node.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.NONE) {
                            node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE);
                        } else if (node.getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE) {
                            node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.NONE);
                        }
                    }
                }
            }
            Point rectStart = new Point(node.getLocation().x, node.getLocation().y);

            // Clicks outside the delete icon leave the overlay as it is; a click on the icon hides
            // it.
            if(!panel.getModel().isDelIconContainsPoint(rectStart, node.getWidth(), node.getHeight(), e.getPoint())){
                return;
            }
            setVisible(false);

        }

    }

    /**
     * Any button release clears both states, including on the node, and repaints.
     */
    public void procMouseReleased(MouseEvent e) {
        this.setHover(false);
        this.setPressed(false);

        this.repaint();
    }

    /**
     * Dragging forgets the node, so the next move starts a fresh target.
     */
    public void procMouseDrag(MouseEvent e) {
        node=null;
        setVisible(false);
    }

    /**
     * Hides the overlay but keeps the node, so a later move inside the same node reuses it.
     */
    public void procMouseExit(MouseEvent e) {
        this.setHover(false);
        this.setPressed(false);

        setVisible(false);
    }

    public boolean isHover() {
        return isHover;
    }

    public void setHover(boolean isHover) {
        // The node is updated first when present, so its render reflects the state the overlay
        // holds.
        if(node!=null) node.setHover(isHover);
        this.isHover = isHover;
    }

    public boolean isPressed() {
        return isPressed;
    }

    public void setPressed(boolean isPressed) {
        if(node!=null) node.setPressed(isPressed);
        this.isPressed = isPressed;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if(node==null) return;
        if(node.getRender()==null) return;

        // Drawing is shifted by borderSize so the node lands inside the margin, and the shift is
        // undone afterwards because g is used by the rest of the paint pass.
        Graphics2D gtd = (Graphics2D)g;

        //画圆角注意要平移画
        gtd.translate(borderSize, borderSize);
        node.getRender().draw(node, gtd, true);
        //恢复平移
        gtd.translate(-borderSize, -borderSize);

    }




}
