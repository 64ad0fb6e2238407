/*
 * Lays out a window of PerceptElement items on a tilted ring, projects them to screen positions,
 * sizes and fades each one by depth, and paints them from back to front. allEles is the full list.
 * lindex and rindex pick a window of at most MIN_COUNT elements, which may wrap past the end, and
 * getDrawEles copies that window into showEles. initLocation then places each slot, initShowEles
 * sizes, fades and enables it, and resetSorEles orders sortEles by depth for painting and hit
 * testing. Mouse drags and the wheel feed doRotate, which gathers angle in dragAngle and shifts
 * the window by whole element steps. radius, tiltAngle, center and the normal element sizes must
 * be set before resetSize or initDragRect run, and setAllEles must run before reGetShowEles.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * As a Comparator it orders elements by z in ascending order, so the element farthest back comes
 * first; resetSorEles uses this order.
 */
public class Circle extends JPanel implements Comparator<PerceptElement> {

    /**
     * dragToLeft compares against the literal 16, which is the same value as this constant.
     */
    public static final int MIN_COUNT = 16;
    /**
     * setAllEles replaces this list by reference, so the caller's list is the one read from then
     * on.
     */
    private List<PerceptElement> allEles;
    /*绘制的节点Elements*/
    private List<PerceptElement> showEles;
    /*按照z轴深度进行从大到小对showEles进行排序*/
    private List<PerceptElement> sortEles;
    /**
     * 拖动区域*
     */
    private Rectangle dragRect;
    /**
     * 拖动后所偏移的角度
     */
    private Double dragAngle;
    /**
     * 倾角
     */
    private Double tiltAngle;
    /**
     * 初始点的角度
     */
    private Double startAngle;
    /**
     * 索引 左索引，右索引*
     */
    private Integer lindex;
    private Integer rindex;
    /**
     * Slot in showEles that holds allEles[lindex]. dragToLeft and dragToRight keep it pointing
     * there as the window moves, and only that slot is overwritten.
     */
    private Integer cursor;
    /**
     * Multiplies the radius, the element sizes and the base alpha.
     */
    private float scale;
    private Double radius;
    private float alph;
    private boolean showTopic;
    /**
     * Angle between neighbouring slots. With the default PI/8, sixteen slots span exactly 2π, so
     * slot 15 and slot 0 sit next to each other on the ring. That is why overwriting a single slot
     * is enough to shift the window.
     */
    private Double spanAng;
    private int normalEleWidth;
    private int normalEleHeight;
    /**
     * When true, drag, wheel and press are ignored, the selected element is enlarged, and alpha
     * follows depth.
     */
    private Boolean narrow;
    /**
     * paintComponent and the mouse handlers read this flag in place of the component's own
     * visibility.
     */
    private boolean visible;
    private Point center;
    /**
     * Reference point for the next drag delta. procMousePressed and procMouseClicked set it, and
     * procMouseDragged moves it forward on every event.
     */
    private Point dragStartPoint;
    private Integer nodes;
    private boolean showNum;
    private boolean animationRunning; // 当前是否正在播放动画

    /**
     * When set, this component gets the cursor changes instead of this panel.
     */
    private JComponent cursorCom;
    private List<ActionListener> actionListeners;
    public Circle() {
        // The layout is null and the panel is not opaque, because elements are painted straight
        // onto it rather than added as children.
        setOpaque(false);
        setLayout(null);
        allEles = new ArrayList<PerceptElement>();
        showEles = new ArrayList<PerceptElement>();
        sortEles = new ArrayList<PerceptElement>();
        actionListeners=new ArrayList<ActionListener>();
        spanAng = 1.0 * Math.PI / 8;
        narrow = false;
        scale = 1f;
        alph = 1f;
        dragRect = new Rectangle();
        dragAngle = 0.0;
        cursor = 0;
        // proMouseComs is declared further down without an initializer, so it must be created
        // here.
        this.proMouseComs = new ArrayList<JComponent>();
        this.visible = true;
        animationRunning = false;
    }

    public void reInit() {
        // Resets zoom, alpha, the drag remainder and cursor, but keeps allEles, showEles and the
        // indices.
        narrow = false;
        scale = 1f;
        alph = 1f;
        dragAngle = 0.0;
        cursor = 0;
    }

    /**
     * 初始化索引，元素个数大于16两端索引分别为lindex和rindex<br>
     * 若节点数小于16则令 lindex＝0，rindex＝allEles.size()-1
     */
    private void initIndex() {
        cursor = 0;
        int size = allEles.size();
        // The window is centred in the list. For example, 20 elements give lindex (20-16)/2 = 2
        // and rindex 17. An empty list gives lindex 0 and rindex -1.
        if (allEles.size() > MIN_COUNT) {
            lindex = (size - MIN_COUNT) / 2;
            rindex = lindex + MIN_COUNT - 1;
        } else if (allEles.size() == MIN_COUNT) {
            lindex = 0;
            rindex = MIN_COUNT - 1;
        } else if (allEles.size() < MIN_COUNT) {
            lindex = 0;
            rindex = size - 1;
        }
    }

    public void initDragRect() {
        // The band spans the whole frame width. Vertically it covers the ring's projected
        // half-height, radius*scale*sin|tilt|, plus two element heights on each side. For example,
        // radius 200, scale 1, tilt π/6 and element height 40 give a top of center.y-180 and a
        // height of 360.
        Double x = center.x - (radius * scale) - normalEleWidth;
        Double y = center.y - (radius * scale) * Math.sin(Math.abs(tiltAngle)) - normalEleHeight * 2;
        int w = UIAdapterUtil.getInstance().getFrameWidth();
        Double h = (radius * scale) * Math.sin(Math.abs(tiltAngle)) * 2 + normalEleHeight * 4;
        dragRect = new Rectangle(0, y.intValue(), w, h.intValue());
    }

    /**
     * 获得圆形显示的节点showEles
     */
    private void getDrawEles() {
        showEles.clear();
        // When lindex > rindex the window wraps. For example, 20 elements with lindex 12 and
        // rindex 7 copy 12..19 and then 0..7, which is 16 in all. Shorter lists are shown whole.
        if (allEles.size() >= MIN_COUNT) {
            if (lindex < rindex) {
                for (int i = lindex; i <= rindex; i++) {
                    showEles.add(allEles.get(i));
                }
            } else if (lindex > rindex) {
                for (int i = lindex; i < allEles.size(); i++) {
                    showEles.add(allEles.get(i));
                }
                for (int i = 0; i <= rindex; i++) {
                    showEles.add(allEles.get(i));
                }
            }
        } else {
            showEles.addAll(allEles);
        }
    }

    /**
     * 初始化图标<br>
     * 在调用前 需首先初始化 半径<br>
     * 图标大小根据  选中或未选中来确定<br>
     */
    public void initShowEles() {
        // z runs over ±max, so (z+max)/(2*max) maps depth to 0..1. For example, with max 100, z of
        // -100, 0 and 100 give wids of 0.5, 0.75 and 1.0, so an 80-pixel-wide icon becomes 40, 60
        // or 80.
        Double max = radius * scale * Math.cos(tiltAngle);
        for (PerceptElement element : showEles) {
            //透明度 0~1
            float inScale = scale;
            float eleAlph = alph * scale;
            if (narrow) {
                // Growth by 1.6 is capped at 1, so it only shows when scale is below 1. For
                // example, scale 0.5 gives 0.8.
                if (element.isSelected()) {
                    inScale = (float) (inScale * 1.6);
                    if (Float.compare(inScale, 1f) > 0) {
                        inScale = 1f;
                    }
                }
                eleAlph = (float) ((element.getZ() + max) / (max * 2) * alph * inScale);
            } else {
                if (Double.compare(element.getZ(), 0) < 0) {
                    // Only the back half fades. At z = -max alpha drops to 0.1*alph, and the front
                    // half keeps alph*scale.
                    eleAlph = (float) ((max + element.getZ() * 0.9) / max * alph);
                }
            }
            Double wids = (element.getZ() + max) / (max * 2) * 0.5 + 0.5;

            element.setAlph(eleAlph);
            element.setWidth((int) (normalEleWidth * wids * inScale));
            element.setHeight((int) (normalEleHeight * wids * inScale));
            // Fake elements and those behind the centre plane (where PerceptElement draws no topic)
            // are disabled, so fakeChooseEle skips them. One on the plane, at either end of a ring
            // of nine, keeps its click.
            if (element.isFakeEle() || element.getZ() < -0.2) {
                element.setEnable(false);
            } else {
                element.setEnable(true);
            }
        }
    }

    /**
     * Works like initShowEles() except that the selected element's growth is capped at
     * selectedScale instead of 1. For example, scale 0.8 and selectedScale 1.2 give 1.28, capped
     * to 1.2.
     */
    public void initShowEles(float selectedScale) {
        Double max = radius * scale * Math.cos(tiltAngle);
        for (PerceptElement element : showEles) {
            //透明度 0~1
            float inScale = scale;
            float eleAlph = alph * scale;
            if (narrow) {
                if (element.isSelected()) {
                    inScale = (float) (inScale * 1.6);
                    if (Float.compare(inScale, selectedScale) > 0) {
                        inScale = selectedScale;
                    }
                }
                eleAlph = (float) ((element.getZ() + max) / (max * 2) * alph * inScale);
            } else {
                if (Double.compare(element.getZ(), 0) < 0) {
                    eleAlph = (float) ((max + element.getZ() * 0.9) / max * alph);
                }
            }
            Double wids = (element.getZ() + max) / (max * 2) * 0.5 + 0.5;

            element.setAlph(eleAlph);
            element.setWidth((int) (normalEleWidth * wids * inScale));
            element.setHeight((int) (normalEleHeight * wids * inScale));
            if (element.isFakeEle() || element.getZ() < -0.2) {
                element.setEnable(false);
            } else {
                element.setEnable(true);
            }
        }
    }

    /**
     * 设置各节点位置信息<br>
     * 需要在初始化 showEles和 spanAngle后使用<br>
     *
     * @param startAng 初始角度
     */
    public void initLocation(Double startAng) {
        for (int i = 0; i < showEles.size(); i++) {
            PerceptElement element = showEles.get(i);
            // Angle a goes round a circle that is tipped by tiltAngle: x = -r·cos a, and r·sin a
            // is split into screen y by sin(tilt) and depth z by cos(tilt). At a = π/2 this gives
            // x 0, y = r·sin tilt and z = r·cos tilt, which is the front centre, lowest on screen.
            Double y = (radius * scale) * Math.sin(startAng) * Math.sin(tiltAngle);
            Double x = -(radius * scale) * Math.cos(startAng);
            Double z = (radius * scale) * Math.sin(startAng) * Math.cos(tiltAngle);
            element.setX(x);
            element.setY(y);
            element.setZ(z);
            // Alpha is reset here and worked out again by initShowEles, which reads the new z.
            // That is why resetSize and doRotate call initShowEles after this method.
            element.setAlph(1f);
            //移动到下一个位置
            startAng += spanAng;
        }
    }

    /**
     * 向左旋转,左索引，右索引各右移一个位置，右边出现节点
     */
    public void dragToLeft(int step) {
        for (int i = 1; i <= step; i++) {
            // Trace with cursor 0: slot 0 holds the old allEles[lindex]. Both indices move up,
            // slot 0 is given the new allEles[rindex], and cursor moves to slot 1, which holds the
            // new allEles[lindex].
            lindex = moveRight(lindex, 1);
            rindex = moveRight(rindex, 1);
            // With 16 or fewer elements showEles already holds them all, so only the indices and
            // cursor move.
            if (allEles.size() > 16)
                showEles.set(cursor, allEles.get(rindex));
            cursor = cursorMoveLeft(cursor, 1);
        }
    }

    /**
     * 向右旋转,左索引，右索引各左移一个位置，左边出现节点
     */
    public void dragToRight(int step) {
        // This mirrors dragToLeft: the indices and cursor move first, then the slot is filled
        // from the new lindex. dragToLeft moves the indices first and then fills from rindex.
        for (int i = 1; i <= step; i++) {
            lindex = moveLeft(lindex, 1);
            rindex = moveLeft(rindex, 1);
            // For example, cursor 0 becomes 15. Slot 15 held the old allEles[rindex], which has
            // just left the window, and it now receives the new allEles[lindex].
            cursor = cursorMoveRight(cursor, 1);
            if (allEles.size() > 16)
                showEles.set(cursor, allEles.get(lindex));
        }
    }

    /**
     * 重新调整所有图标<br>
     * 用于初始化
     */
    public void resetSize() {
        getDrawEles();
        // Puts the middle slot at π/2, the front centre. For example, 16 slots give -π/2 + 8·π/8 =
        // π/2 for slot 8. The division is integer division, so 5 slots put slot 2 at the front.
        startAngle = Math.PI / 2 - (showEles.size() / 2) * getSpanAng();
        //首先初始化位置信息，
        initLocation(startAngle);
        //其次 再初始化图标的大小信息
        initShowEles();
        // Must run after initLocation, because the sort reads the new z values.
        resetSorEles();
    }

    /**
     * 重新调整所有图标<br>
     * 用于初始化
     */
    public void resetSize(float selectedScale) {
        getDrawEles();
        // Same pipeline as resetSize(), but the selected element's size is capped at
        // selectedScale.
        startAngle = Math.PI / 2 - (showEles.size() / 2) * getSpanAng();
        //首先初始化位置信息，
        initLocation(startAngle);
        //其次 再初始化图标的大小信息
        initShowEles(selectedScale);
        resetSorEles();
    }

    /**
     * 旋转圆 ,变化设置所有elements的<br>
     * 旋转角度 = 旋转初始放置角度  + angle<br>
     *
     * @param angle 旋转角度
     */
    public void rotate(Double angle) {
        doRotate(angle);
    }
    public void rotate(Double x1,Double x2) {
        //把鼠标移动的位移变化转化成角度变化
        double angle = calcRotateAngle(x1 - center.x, x2 - center.x);
        rotate(angle);
    }

    /**
     * startAngle is recovered from where showEles.get(0) sits now, so showEles must be already
     * laid out; an empty ring is left as it is. dragAngle accumulates until it covers at least
     * one spanAng. The whole steps then shift the window, and the signed remainder is kept.
     * Example: spanAng PI/8 (about 0.393) and dragAngle 0.9 give step 2 and a remainder of about
     * 0.115.
     */
    private synchronized void doRotate(Double angle) {
        if (showEles.isEmpty()) {
            return;
        }
        PerceptElement staEd = showEles.get(0);
        // startAngle is read back from slot 0's current position, so each call rotates on from
        // where the ring actually stands.
        startAngle = getElementAngle(staEd);
        //累积拖动旋转角度
        dragAngle += angle;
        if (Math.abs(dragAngle) >= spanAng) {
            int step = (int) (Math.abs(dragAngle) / spanAng);
            // The direction comes from the sign of this call's angle, not from the accumulated
            // one. Java's % keeps the dividend's sign, so a left remainder stays in (-spanAng, 0].
            if (angle < 0) {
                //向左旋转
                dragAngle = (-Math.abs(dragAngle)) % spanAng;
                //施加新的角度偏移后，旋转拖动范围的图标都要偏移一个位置
                dragToLeft(step);
            } else {
                //施加新的角度偏移后，旋转拖动范围的图标都要偏移一个位置
                dragAngle = Math.abs(dragAngle) % spanAng;
                dragToRight(step);
            }
            resetSorEles();
        }
        // Every slot is placed again from the recovered start plus this call's angle, even when no
        // window step happened.
        initLocation(startAngle + angle);
        initShowEles();
    }

    /**
     * This variant sizes elements with initShowEles(selectedScale). It steps only when |dragAngle|
     * strictly exceeds spanAng, and it reads element 0 directly, so showEles must not be empty.
     */
    public synchronized void doRotate(Double angle, float selectedScale) {
        PerceptElement staEd = showEles.get(0);
        startAngle = getElementAngle(staEd);
        //累积拖动旋转角度
        dragAngle += angle;
        if (Math.abs(dragAngle) > spanAng) {
            int step = (int) (Math.abs(dragAngle) / spanAng);
            if (angle < 0) {
                //向左旋转
                dragAngle = (-Math.abs(dragAngle)) % spanAng;
                //施加新的角度偏移后，旋转拖动范围的图标都要偏移一个位置
                dragToLeft(step);
            } else {
                //施加新的角度偏移后，旋转拖动范围的图标都要偏移一个位置
                dragAngle = Math.abs(dragAngle) % spanAng;
                dragToRight(step);
            }
            resetSorEles();
        }
        initLocation(startAngle + angle);
        initShowEles(selectedScale);
    }

    public void resetSorEles() {
        // The copy is sorted by ascending z. paintComponent therefore draws the back first, and
        // fakeChooseEle scans from the end so the front element wins.
        sortEles.clear();
        sortEles.addAll(showEles);
        Collections.sort(sortEles, this);
    }

    public Integer moveLeft(int index, int step) {
        for (int i = 1; i <= step; i++) {
            // Wraps within allEles. For example, with 20 elements moveLeft(0, 1) gives 19.
            if (index == 0) {
                index = allEles.size() - 1;
            } else {
                index--;
            }
        }
        return index;
    }

    public Integer cursorMoveLeft(int cursor, int step) {
        for (int i = 1; i <= step; i++) {
            // Moves one slot up per step and wraps from showEles.size()-1 to 0, within showEles
            // rather than allEles.
            if (cursor == showEles.size() - 1) {
                cursor = 0;
            } else {
                cursor++;
            }
        }
        return cursor;
    }

    public Integer cursorMoveRight(int cursor, int step) {
        for (int i = 1; i <= step; i++) {
            // Moves one slot down per step and wraps from 0 to showEles.size()-1.
            if (cursor == 0) {
                cursor = showEles.size() - 1;
            } else {
                cursor--;
            }
        }
        return cursor;
    }

    public Integer moveRight(int index, int step) {
        for (int i = 1; i <= step; i++) {
            // Wraps within allEles. For example, with 20 elements moveRight(19, 1) gives 0.
            if (index == allEles.size() - 1) {
                index = 0;
            } else {
                index++;
            }
        }
        return index;
    }

    /**
     * 获得指定图标的角度值 [0,2Pi]
     * 最小为0 最大为2Pi
     *
     * @param element 指定的图标
     * @return 角度值
     */
    public Double getElementAngle(PerceptElement element) {
        Double x = element.getX(),
                z = element.getZ();
        // Double.compare treats NaN as equal to itself, so this is true only when x is NaN.
        if (Double.compare(x, Double.NaN) == 0) {
            x = 0D;
        }
        /*
         * 对于x小于零时，元素在左半区域,范围为pi--3Pi/2;
         * 对于x大于等于零时，范围为pi/2 - 0;
         * 对于z小于等于零时，在圆上半部分，范围为第一，二象限，故角度要加pi;
         */
        Double firstAng = Math.acos(Math.abs(x) / (radius * scale));
        if (Double.compare(x, 0.0) >= 0) {
            //在右半部分 反方向
            firstAng = Math.PI - firstAng;
        }
        if (Double.compare(z, 0.0) <= 0) {
            //在上半部分 范围从0至pi
            firstAng = 2 * Math.PI - firstAng;
        }
        return firstAng;
    }

    /**
     * 当移动点位于指定Ele的区域内时返回该ele
     *
     * @param e 鼠标移动事件
     * @return 若不在任何图标的区域则返回null
     */
    public PerceptElement fakeChooseEle(MouseEvent e) {
        Point p = (Point) e.getPoint().clone();
        // Moves the point into ring coordinates, whose origin is center, the same origin
        // paintComponent translates to.
        p.translate(-center.x, -center.y);
        if (sortEles == null || sortEles.isEmpty()) {
            return null;
        }
        PerceptElement element;
        //图标是从小到大排序的，又因为图标是重叠的，所以从大的找起，才能找到最大包含的节点
        for (int i = sortEles.size() - 1; i >= 0; i--) {
            element = sortEles.get(i);
            /*
             * 若是fak元素那么忽略该点
             * 且元素可用
             */
            if (null != element && !element.isFakeEle() && element.getEnable()) {
                if (element.contains(p)) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * 取得激活的圆心角区间最短角度
     *
     * @param element 元素Element
     */
    public Double getMinAngleBetwCenter(PerceptElement element) {
        // Distance of the element's angle from the front centre at π/2. For example, 0 and π both
        // give π/2, and 7π/4 gives 2π - 7π/4 + π/2 = 3π/4. Angles outside [0, 2π] give 0.
        Double eleang = getElementAngle(element);
        if (Double.compare(eleang, 0.0) >= 0 && //eleang>=0
                Double.compare(eleang, Math.PI / 2) <= 0)//&&eleang<=Math.PI/2
        {
            return Math.PI / 2 - eleang;
        } else if (Double.compare(Math.PI / 2, eleang) < 0 //eleang>Math.PI/2
                && Double.compare(3 * Math.PI / 2, eleang) >= 0)//&&eleang<=3*Math.PI/2
        {
            return eleang - Math.PI / 2;
        } else if (Double.compare(eleang, 3 * Math.PI / 2) > 0 //eleang>3*Math.PI/2
                && Double.compare(eleang, 2 * Math.PI) <= 0)//&&eleang<=2*Math.PI
        {
            return 2 * Math.PI - eleang + Math.PI / 2;
        }
        return 0d;
    }

    public void resEleMouseState() {
        // Clears both the selection and the mouse state, but only on the shown elements.
        for (PerceptElement element : showEles) {
            element.setSelected(false);
            element.setMouseState(PerceptElement.NORMAL);
        }

        resetSorEles();
    }

    /*保留选中的状态，其余的全部设为normal状态*/
    private void resUnSelectedElesState() {
        for (PerceptElement element : showEles) {
            // A selected element that is disabled also drops back to NORMAL.
            if (!element.isSelected() || !element.getEnable()) {
                element.setMouseState(PerceptElement.NORMAL);
            }
        }
    }

    /**
     * 计算 拖动的角度
     */
    public double calcRotateAngle(Double x1, Double x2) {

        // acos(x/r) finds the ring angle whose horizontal offset is x. For example, with r 200, an
        // offset of 0 gives π/2 and 100 gives π/3. An offset beyond the radius makes acos NaN, and
        // the result is then 0.
        Double angle1 = Math.acos(x1 / (radius * scale));
        Double angle2 = Math.acos(x2 / (radius * scale));
        Double ret = angle2 - angle1;
        if (ret.isNaN()) {
            return 0;
        }
        return ret;
    }

    public boolean procMouseDragged(MouseEvent e) {
        if (narrow) {
            return false;
        }
        if (!visible) {
            return false;
        }
        if (!dragRect.contains(e.getPoint())) {
            return false;
        }
        if (dragStartPoint == null) {
            return false;
        }

        // x1 is the current point and x2 the previous one. Dragging right by 100 pixels from the
        // centre with r 200 gives π/2 - π/3 = π/6, which is positive and so steps through
        // dragToRight.
        rotate(e.getX() * 1.0, dragStartPoint.getX());
        // Moving the reference point each time makes every event rotate only by the motion since
        // the last one.
        dragStartPoint = e.getPoint();

        return true;
    }

    public boolean procMouseMoved(MouseEvent e) {
        // Hover only works inside the drag band. Elements that are selected and enabled keep their
        // state, while the rest return to NORMAL before the new hover is applied.
        if (!dragRect.contains(e.getPoint())) {
            return false;
        }

        PerceptElement ele = fakeChooseEle(e);
        resUnSelectedElesState(); //保留选中状态，其余元素恢复normal状态
        if (ele == null) {
            if (cursorCom == null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            } else {
                cursorCom.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            repaint();
            return false;
        }
        ele.setMouseState(PerceptElement.HOVER);
        if (cursorCom == null) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            cursorCom.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        repaint();
        return true;
    }

    public boolean procMouseClicked(MouseEvent e) {
        // Unlike procMousePressed, this does not check narrow or visible.
        if (ExplorerUIModel.isRunning()) {
            return false;
        }
        dragStartPoint = e.getPoint();
        PerceptElement ele = fakeChooseEle(e);
        if (ele == null) {
            return false;
        }

        // Only one element is selected at a time.
        resEleMouseState(); //重置所有元素状态
        ele.setSelected(true);

        return true;
    }

    public boolean procMousePressed(MouseEvent e) {
        if (ExplorerUIModel.isRunning()) {
            return false;
        }
        if (narrow) {
            return false;
        }
        if (!visible) {
            return false;
        }
        dragStartPoint = e.getPoint();
        PerceptElement ele = fakeChooseEle(e);
        if (ele == null) {
            return false;
        }

        resEleMouseState(); //重置所有元素状态
        ele.setMouseState(PerceptElement.PRESS);

        return true;
    }

    public boolean procMouseReleased(MouseEvent e) {
        // Clearing the selection here is undone in practice, because AWT delivers a click after
        // the release, so the selection from procMouseClicked survives.
        resEleMouseState(); //放开时恢复其它元素状态

        PerceptElement ele = fakeChooseEle(e);
        if (ele == null) {
            return false;
        }
        ele.setMouseState(PerceptElement.HOVER);
        return true;
    }

    public boolean procMouseEntered(MouseEvent e) {
        return true;
    }

    public boolean procMouseExited(MouseEvent e) {
        return false;
    }

    public boolean procMouseWheelMoved(MouseWheelEvent e) {
        if (narrow) {
            return false;
        }
        if (!visible) {
            return false;
        }
        if (!dragRect.contains(e.getPoint())) {
            return false;
        }
        // Only rotations of exactly one notch turn the ring. Each notch is a quarter span, so
        // about four notches shift the window by one element.
        if (e.getWheelRotation() == 1) {
            //正为向后滚动
            rotate(spanAng * 0.25);
        } else if (e.getWheelRotation() == -1) {
            //负为向前滚动
            rotate(-spanAng * 0.25);
        }

        return true;
    }

    /**
     * 比较z的大小，z越大，表明图标越接近于观察者，所以图标应该清晰可见，<br>
     * 越是靠近后方时图标应越模糊<br>
     */
    @Override
    public int compare(PerceptElement element1, PerceptElement element2) {
        return Double.compare(element1.getZ(), element2.getZ());
    }

    public List<PerceptElement> getAllEles() {
        return allEles;
    }

    public void setAllEles(List<PerceptElement> allEles) {
        // The previous list object is emptied before being replaced, so anyone still holding it
        // sees it empty. showEles is not rebuilt until resetSize runs.
        this.allEles.clear();
        this.allEles = allEles;
        initIndex();
    }

    public void reGetShowEles() {
        initIndex();
        // Full rebuild: the window is centred again and then laid out.
        resetSize();
    }

    public void reGetShowEles(PerceptElement selected) {
        // A ring of MIN_COUNT or fewer shows all its elements; its switch animation turns the
        // selected one to the front, and going back turns it back.
        if (allEles == null || allEles.size() <= MIN_COUNT) {
            return;
        }
        int index = allEles.indexOf(selected);
        cursor = 0;
        // Starting eight before the selected element puts it in slot 8, which resetSize places at
        // π/2. For example, 20 elements with index 3 give lindex 15 and rindex 10. Only the
        // indices change, so resetSize must follow.
        lindex = index - 8;
        if (lindex < 0) {
            lindex = lindex + allEles.size();
        }
        rindex = lindex + MIN_COUNT - 1;
        if (rindex >= allEles.size()) {
            rindex = rindex - allEles.size();
        }
    }

    public List<PerceptElement> getShowEles() {
        return showEles;
    }

    public void setShowEles(List<PerceptElement> showEles) {
        this.showEles = showEles;
    }

    public Rectangle getDragRect() {
        return dragRect;
    }

    public void setDragRect(Rectangle dragRect) {
        this.dragRect = dragRect;
    }

    public Double getTiltAngle() {
        return tiltAngle;
    }

    public void setTiltAngle(Double tiltAngle) {
        this.tiltAngle = tiltAngle;
    }

    public Integer getLindex() {
        return lindex;
    }

    public void setLindex(Integer lindex) {
        this.lindex = lindex;
    }

    public Integer getRindex() {
        return rindex;
    }

    public void setRindex(Integer rindex) {
        this.rindex = rindex;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getAlph() {
        return alph;
    }

    public void setAlph(float alph) {
        this.alph = alph;
    }

    public boolean isShowTopic() {
        return showTopic;
    }

    public void setShowTopic(boolean showTopic) {
        this.showTopic = showTopic;
    }

    public Double getSpanAng() {
        return spanAng;
    }

    public void setSpanAng(Double spanAng) {
        this.spanAng = spanAng;
    }

    public int getNormalEleWidth() {
        return normalEleWidth;
    }

    public void setNormalEleWidth(int normalEleWidth) {
        this.normalEleWidth = normalEleWidth;
    }

    public int getNormalEleHeight() {
        return normalEleHeight;
    }

    public void setNormalEleHeight(int normalEleHeight) {
        this.normalEleHeight = normalEleHeight;
    }

    public Boolean getNarrow() {
        return narrow;
    }

    public void setNarrow(Boolean narrow) {
        this.narrow = narrow;
    }

    public Point getCenter() {
        return center;
    }

    public void setCenter(Point center) {
        this.center = center;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (visible) {
            Graphics2D gd = (Graphics2D) g;
            // The graphics origin moves to the ring centre for painting and is moved back
            // afterwards, so the Graphics is handed on unchanged.
            gd.translate(center.x, center.y);

            if (sortEles != null && !sortEles.isEmpty()) {
                for (int i = 0; i < sortEles.size(); i++) {
                    sortEles.get(i).paint(gd, true);
                }
            }
            gd.translate(-center.x, -center.y);

        }
    }

    public Double getRadius() {
        return radius;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }

    public Double getDragAngle() {
        return dragAngle;
    }

    public void setDragAngle(Double dragAngle) {
        this.dragAngle = dragAngle;
    }

    public PerceptElement getSelectedEle() {
        // Returns the first selected element among the shown ones only.
        for (PerceptElement ele : showEles) {
            if (ele.isSelected()) {
                return ele;
            }
        }
        return null;
    }

    private List<JComponent> proMouseComs;

    public void addProMouseComponent(JComponent component) {
        proMouseComs.add(component);
    }

    public void removeProMouseComponent(JComponent component) {
        proMouseComs.remove(component);
    }

    public void transEvent(MouseEvent event) {
        for (JComponent com : proMouseComs) {
            // Each registered component gets its own copy of the event, converted into that
            // component's coordinates.
            MouseEvent me = SwingUtilities.convertMouseEvent(this, event, com);
            com.dispatchEvent(me);
        }
    }

    public Double getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(Double startAngle) {
        this.startAngle = startAngle;
    }


    public List<PerceptElement> getSortEles() {
        return sortEles;
    }

    public JComponent getCursorCom() {
        return cursorCom;
    }

    public void setCursorCom(JComponent cursorCom) {
        this.cursorCom = cursorCom;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDragStartPoint(Point dragStartPoint) {
        this.dragStartPoint = dragStartPoint;
    }

    public Integer getNodes() {
        return nodes;
    }

    public void setNodes(Integer nodes) {
        this.nodes = nodes;
    }

    public boolean isShowNum() {
        return showNum;
    }

    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
    }

    public boolean isAnimationRunning() {
        return animationRunning;
    }

    public void setAnimationRunning(boolean animationRunning) {
        this.animationRunning = animationRunning;
    }
}
