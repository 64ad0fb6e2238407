/*
 * Shows a loaded PDF as pages stacked vertically inside a panel with null layout, with its own
 * horizontal and vertical scrollbars and handling for drag, wheel and zoom. Page sizes, zoom and
 * the current scroll offsets live in EBookViewerModel. The panel copies each scrollbar value into
 * the model's x or y position and repaints. loadDocument, zoom, fitScreen and resizes recompute
 * which bars show and what ranges they cover. The panel listens to its own component, mouse and
 * scrollbar events, and it returns "EBookViewerUI" as the class ID for its look-and-feel delegate.
 * Loading the class first loads the default UI resources.
 */
package com.dordenia.tool.pdf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.tool.pdf.model.EBookViewerModel;
import com.dordenia.tool.pdf.plaf.EBookViewerUI;
import com.jmupdf.exceptions.DocException;
import com.jmupdf.exceptions.DocSecurityException;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

public class EBookViewer extends JPanel implements ComponentListener, AdjustmentListener, MouseWheelListener,
        MouseMotionListener, MouseListener {

    private static final String uiClassID = "EBookViewerUI";

    static {
        // 初始化资源
        UIAdapterUtil.getInstance().loadDefaultResource();
    }

    /**
     * 页面信息模型
     */
    private EBookViewerModel model;

    /**
     * 垂直滚动条
     */
    OScrollBar vscroller;

    /**
     * 水平滚动条
     */
    OScrollBar hscroller;

    /**
     * 可视区域
     */
    Rectangle clipArea;

    /**
     * 打开文件路径
     */
    String docfilpath;

    /**
     * 鼠标旧位置
     */
    Point oldP;

    /**
     * 构造函数
     *
     */
    public EBookViewer() {
        initComps();
    }

    /**
     * 初始化控件
     */
    private void initComps() {
        // With a null layout, the scrollbars get their position and size only from the setBounds
        // calls in relayoutScrollbars.
        setLayout(null);
        setOpaque(false);
        // 可视区域
        clipArea = new Rectangle(0, 0, 0, 0);
        // 创建EBookViewerModel
        model = new EBookViewerModel();
        // 加载垂直滚动条
        vscroller = createScrollBar(JScrollBar.VERTICAL);
        add(vscroller);
        // 加载水平滚动条
        hscroller = createScrollBar(JScrollBar.HORIZONTAL);
        add(hscroller);
        // The panel is its own listener for resize, wheel, drag and press events; createScrollBar
        // registers it with each scrollbar as well.
        addComponentListener(this);
        addMouseWheelListener(this);
        addMouseMotionListener(this);
        addMouseListener(this);
    }

    /**
     * 创建滚动条
     *
     * @param orientation 方向
     * @return ret
     */
    private OScrollBar createScrollBar(int orientation) {
        OScrollBar ret = new OScrollBar(orientation);
        ret.addAdjustmentListener(this);
        return ret;
    }

    /**
     * Relayout Srollbars
     */
    private void relayoutScrollbars() {
        // pdf页面宽高
        int pageWidth = model.getPageWidth();
        int pageHeight = model.getPageHeight();
        int tpages = model.getTpages();
        // Both bars start hidden so each branch below decides visibility afresh. The horizontal
        // bar is needed once the panel is no wider than the page, and the vertical one once it is
        // no taller than all pages stacked with a spacing before, between and after them.
        hscroller.setVisible(false);
        vscroller.setVisible(false);
        // 宽 滚动条可见性
        if (getWidth() > pageWidth) {
            hscroller.setVisible(false);
        } else {
            hscroller.setVisible(true);
            calcScrollModel(hscroller, 0, pageWidth, JScrollBar.HORIZONTAL);
        }
        // 高 滚动条可见性
        if (getHeight() > (pageHeight * tpages + ((tpages + 1) * EBookViewerModel.PAGE_SPACING))) {
            vscroller.setVisible(false);
        } else {
            vscroller.setVisible(true);
            // The content height is pageHeight * tpages plus tpages + 1 spacings; for example, 3
            // pages of height 800 give 2400 plus four spacings.
            calcScrollModel(vscroller, 0, pageHeight * tpages + ((tpages + 1) * EBookViewerModel.PAGE_SPACING), JScrollBar.VERTICAL);
        }
        // 重定位滚动条
        if (vscroller.isVisible() && hscroller.isVisible()) {
            // When both bars are shown, each is shortened by the other's thickness so they meet at
            // the bottom-right corner without overlapping.
            vscroller.setBounds(getWidth() - EBookViewerModel.VSCROLLBAR_WIDTH, 0,
                    EBookViewerModel.VSCROLLBAR_WIDTH, getHeight() - EBookViewerModel.HSCROLLBAR_HEIGHT);
            hscroller.setBounds(0, getHeight() - EBookViewerModel.HSCROLLBAR_HEIGHT,
                    getWidth() - EBookViewerModel.VSCROLLBAR_WIDTH, EBookViewerModel.HSCROLLBAR_HEIGHT);
            hscroller.getModel().setExtent(getWidth() - EBookViewerModel.VSCROLLBAR_WIDTH);
            vscroller.getModel().setExtent(getHeight() - EBookViewerModel.HSCROLLBAR_HEIGHT);
        }
        if (vscroller.isVisible() && !hscroller.isVisible()) {
            vscroller.setBounds(getWidth() - EBookViewerModel.VSCROLLBAR_WIDTH, 0,
                    EBookViewerModel.VSCROLLBAR_WIDTH, getHeight());
            // A hidden bar is set back to 0 so it keeps no stale offset along an axis that no
            // longer scrolls.
            hscroller.setValue(0);
        }
        if (hscroller.isVisible() && !vscroller.isVisible()) {
            hscroller.setBounds(0, getHeight() - EBookViewerModel.HSCROLLBAR_HEIGHT, getWidth(),
                    EBookViewerModel.HSCROLLBAR_HEIGHT);
            vscroller.setValue(0);
        }
        if (!vscroller.isVisible() && !hscroller.isVisible()) {
            hscroller.setValue(0);
            vscroller.setValue(0);
        }
    }

    /**
     * Re configure scrollbar model's values
     *
     * @param bar         滚动条
     * @param min         最小值
     * @param max         最大值
     * @param orientation 滚动条类型
     */
    private void calcScrollModel(OScrollBar bar, int min, int max, int orientation) {
        // Skips the update while the panel has no size yet, leaving the bar's previous range
        // unchanged.
        if (!(getWidth() > 0 && getHeight() > 0))
            return;
        DefaultBoundedRangeModel smodel = bar.getModel();
        // 原始值
        int oldval = smodel.getValue();
        // 原始最大值
        int oldmax = smodel.getMaximum();
        // Keeps the same relative position under the new maximum: a value of 500 out of 2000
        // becomes 1000 when the maximum grows to 4000. With an old maximum of 0 the ratio is NaN,
        // which intValue turns into 0.
        Double val = oldval * 1.0 / oldmax * max;
        int nval = val.intValue();
        int next = 0;
        if (orientation == JScrollBar.HORIZONTAL) {
            // Extent starts as the full panel size along that axis; relayoutScrollbars reduces it
            // when both scrollbars are shown.
            next = getWidth();
        } else {
            next = getHeight();
        }
        // Value, extent, minimum and maximum are applied in one change, and
        // DefaultBoundedRangeModel trims the extent so that value plus extent never exceeds the
        // maximum.
        smodel.setRangeProperties(nval, next, min, max, true);
    }

    @Override
    public boolean isFocusTraversable() {
        // Returning true lets the panel receive keyboard focus through focus traversal.
        return true;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * 设置界面ui
     *
     * @param ui 界面ui
     */
    public void setUI(EBookViewerUI ui) {
        super.setUI(ui);
    }

    /**
     * 获取界面ui
     *
     * @return 界面ui
     */
    public EBookViewerUI getUI() {
        return (EBookViewerUI) this.ui;
    }

    /**
     * 获取pdf页面模型
     *
     * @return pdf页面模型
     */
    public EBookViewerModel getModel() {
        return model;
    }

    public void setModel(EBookViewerModel model) {
        this.model = model;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // In fit-screen mode a resize recomputes the zoom for the new width; otherwise only the
        // scrollbars are laid out again at the current zoom.
        if (model.getFitScreen()) {
            fitScreen();
        } else {
            reLayoutAfterZoom();
        }
    }

    @Override
    public void componentMoved(ComponentEvent e) {

    }

    @Override
    public void componentShown(ComponentEvent e) {

    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // The bar value becomes the model's offset along that axis, and the repaint then draws the
        // pages at the new position.
        if (e.getSource().equals(hscroller)) {
            model.setXpos(e.getValue());
        } else if (e.getSource().equals(vscroller)) {
            model.setYpos(e.getValue());
        }
        repaint();
    }

    /**
     * 计算可视区域
     *
     * @return 可视区域
     */
    public Rectangle calClipArea() {
        // Fills the shared clipArea field and returns that same instance, so a caller holding it
        // sees it change on the next call. The area is the panel minus whichever scrollbars are
        // visible, and fitScreen reads the field directly, using the size from the last call here.
        if (vscroller.isVisible()) {
            if (hscroller.isVisible()) {
                clipArea.setBounds(0, 0, getWidth() - EBookViewerModel.VSCROLLBAR_WIDTH,
                        getHeight() - EBookViewerModel.HSCROLLBAR_HEIGHT);
            } else {
                clipArea.setBounds(0, 0, getWidth() - EBookViewerModel.VSCROLLBAR_WIDTH, getHeight());
            }
        } else {
            if (hscroller.isVisible()) {
                clipArea.setBounds(0, 0, getWidth(), getHeight() - EBookViewerModel.HSCROLLBAR_HEIGHT);
            } else {
                clipArea.setBounds(0, 0, getWidth(), getHeight());
            }
        }
        return clipArea;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        if (!model.getLoadSuc()) {
            return;
        }
        // Only the sign of the rotation counts. A negative value (wheel turned away from the user)
        // zooms in with Ctrl held and scrolls up without it; zero or positive does the opposite.
        double notches = e.getPreciseWheelRotation();
        // Ctrl + 滚轮
        if (e.isControlDown()) {
            if (notches < 0) {
                model.zoomIn();
            } else {
                model.zoomOut();
            }
            reLayoutAfterZoom();
        } else {
            // Each wheel event scrolls a tenth of the visible height, for example 60 for a visible
            // amount of 600, however many notches were turned.
            int val = vscroller.getValue();
            if (notches < 0) {
                val -= (vscroller.getVisibleAmount() / 10);
            } else {
                val += (vscroller.getVisibleAmount() / 10);
            }
            vscroller.setValue(val);
        }
    }

    /**
     * 缩放页面后重新布局
     */
    protected void reLayoutAfterZoom() {
        // The relayout is queued on the event dispatch thread and runs after the current event has
        // been handled, using the size and zoom values as they stand then; invalidate marks the
        // panel's layout as stale.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                relayoutScrollbars();
                EBookViewer.this.invalidate();
            }
        });
    }

    /**
     * 打开pdf
     *
     * @param sFile    文件地址
     * @param password password
     * @return 是否加载成功
     */
    public Boolean loadDocument(String sFile, String password) throws DocException, DocSecurityException {
        // The if unboxes the result, so a null from the model would throw. The path and layout
        // change only on success, so the previous path stays after a failed load.
        Boolean ret = model.loadDocument(sFile,password);
        if (ret) {
            docfilpath = sFile;
            // 重新布局滚动条
            relayoutScrollbars();
            // 触发绘制
            repaint();
        }
        return ret;
    }

    /**
     * 缩放
     *
     * @param zoom 值
     */
    public void zoom(Float zoom) {
        if (!model.getLoadSuc()) {
            return;
        }
        // 缩放到 zoom
        model.zoom(zoom);
        reLayoutAfterZoom();
    }

    /**
     * 适应窗口缩放
     */
    public void fitScreen() {
        // The zoom is the visible width minus 10 divided by getPageDWidth: a clip width of 810 and
        // a page width of 400 give 800 / 400 = 2.0. Setting the fit-screen flag makes later
        // resizes refit through componentResized.
        if (!model.getLoadSuc()) {
            return;
        }
        // 窗口可视宽度（减去10）
        Double screenWidth = clipArea.getWidth() - 10;
        // 计算缩放比例
        Double zoom = screenWidth / model.getPageDWidth();
        // 缩放
        model.zoom(zoom.floatValue());
        // 标识适应窗口缩放
        model.setFitScreen(true);
        // 重新布局滚动条
        reLayoutAfterZoom();
    }

    /**
     * 跳转到页面pageno
     *
     * @param pageno 页面
     */
    public void gotoPage(int pageno) {
        if (!model.getLoadSuc()) {
            return;
        }
        int tpages = model.getTpages();
        // Pages count from 1; numbers past the last page go to the last page, while smaller
        // numbers are not clamped here.
        if (pageno >= tpages) {
            pageno = tpages;
        }
        // Page n starts n - 1 page heights and spacings down, so page 3 with a height of 800 gives
        // 2 * (800 + PAGE_SPACING).
        int vpos = (pageno - 1) * (model.getPageHeight() + EBookViewerModel.PAGE_SPACING);
        vscroller.setValue(vpos);
    }

    /**
     * 获取打开文件路径
     *
     * @return 打开文件路径
     */
    public String getDocFilePath() {
        return docfilpath;
    }

    /**
     * 关闭pdf
     */
    public void close() {
        // Acts only when a document is open, closing the document before the model.
        if (model.getDocument() != null) {
            model.getDocument().close();
            model.close();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!model.getLoadSuc()) {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        // 转换坐标
        Point newP = SwingUtilities.convertPoint(null, e.getPoint(), this);
        // Both this method and mousePressed convert with a null source, so any fixed offset from
        // that conversion cancels in the difference between the two points.
        int x = newP.x - oldP.x;
        int y = newP.y - oldP.y;
        // 垂直滚动条 原始值
        int vval = vscroller.getValue();
        // 水平滚动条 原始值
        int hval = hscroller.getValue();

        // Moving the pointer down by 30 lowers the vertical value by 30, so the page follows the
        // pointer; a result below 0 is not applied, leaving the bar at its previous value.
        vval -= y;
        if (vval >= 0) vscroller.setValue(vval);
        hval -= x;
        if (hval >= 0) hscroller.setValue(hval);

        // The reference point moves with each event, so the next drag step is measured from here.
        oldP = newP;
    }

    @Override
    public void mouseMoved(MouseEvent e) {

    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {
        setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        // Records the drag start that mouseDragged measures from; mouseReleased clears it again.
        oldP = SwingUtilities.convertPoint(null, e.getPoint(), this);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        oldP = null;
    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }
}
