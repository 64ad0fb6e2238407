/*
 * Hosts the time-area view as a Swing component whose painting is handled by an
 * OTimeAreaContentPanelUI delegate, while an OTimeAreaContentPanelModel holds the time range and
 * answers hit tests and pixel-to-time questions. The panel listens to its own model: every model
 * change either asks the owning TimeFlowView to show a waiting tip while a forced load runs, or
 * hides it, refreshes the UI's current node and tells long-press listeners that loading finished,
 * then repaints. Scrolling flows the other way, since scrollView passes a minute offset to the
 * panel's own change listeners. Hit tests are passed straight to the model.
 */
package com.dordenia.app.timeflow.client.comp.timeview;

import com.dordenia.app.timeflow.client.comp.event.LongPressEvent;
import com.dordenia.app.timeflow.client.comp.event.LongPressListener;
import com.dordenia.app.timeflow.client.comp.event.MouseEventRef;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComponent;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OTimeAreaContentPanel extends OComponent implements ChangeListener {

    /**
     * UI类名称
     */
    private static final String uiClassID = "OTimeAreaContentPanelUI";

    /**
     * Created in init and registered with this panel as a listener, so model changes come back
     * through stateChanged.
     */
    private OTimeAreaContentPanelModel model;
    private TimeFlowView frame;

    /**
     * 长按事件监听列表
     */
    private List<LongPressListener> listeners = new ArrayList<LongPressListener>();

    private OWaiting waiting = null;

    /**
     * Listeners told about scrolling through fireChangedEvent, separate from the long-press
     * listeners.
     */
    protected List<ChangeListener> listenerList = new ArrayList();

    private UIAdapterUtil adapter;

    public OTimeAreaContentPanel(TimeFlowView frame) {
        super();
        this.frame = frame;
        init();
    }

    private void init() {
        this.setOpaque(false);
        adapter = UIAdapterUtil.getInstance();
        int space = adapter.getGlobalBaseSize("SPACING");
        model = new OTimeAreaContentPanelModel();
        model.addChangeListener(this);
        this.setFocusable(true);

        // With no layout manager the waiting overlay keeps the bounds set below, 100 by 18 global
        // spacing units, and stays hidden until showWaiting runs.
        setLayout(null);// 不使用布局，加载waiting
        waiting = new OWaiting(adapter.getLocalString("TimeFlow_View_Label_Tip"));
        waiting.setBounds(0, 0, space * 100, space * 18);
        waiting.setVisible(false);
        add(waiting);
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(l);
    }

    /**
     * A fresh TimeAreaContentPanelChangeEvent carrying the minute offset is built for each
     * listener, in the order they were added.
     */
    protected void fireChangedEvent(Double time) {
        for (ChangeListener listener : listenerList) {
            TimeAreaContentPanelChangeEvent e = new TimeAreaContentPanelChangeEvent(this, time);
            listener.stateChanged(e);
        }
    }

    @Override
    public OTimeAreaContentPanelUI getUI() {
        return (OTimeAreaContentPanelUI) ui;
    }

    public void setUI(OTimeAreaContentPanelUI ui) {
        super.setUI(ui);
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public OTimeAreaContentPanelModel getModel() {
        return model;
    }

    public void setViewWholeSize(int width, int height) {
        this.model.setWholeViewSize(width, height);
    }

    public long getTimeGranular() {
        return this.model.getTimeGranular();
    }

    @Override
    public boolean isFocusTraversable() {
        return true;
    }

    /**
     * Only the minute offset is passed on, through fireChangedEvent.
     */
    public void scrollView(Double space, Double time) {
        fireChangedEvent(time);
    }

    public void setTimeArea(Date dtTimePeriodStart, Date dtTimePeriodEnd, Date dtTimeWindowStart, Date dtTimeWindowEnd,
                            Long lTimeGranular, Boolean forceUpdated) {
        model.setTimeArea(dtTimePeriodStart, dtTimePeriodEnd, dtTimeWindowStart, dtTimeWindowEnd, lTimeGranular,
                forceUpdated);
    }

    /**
     * Hit test done by the model; the marker and delete variants below work the same way for their
     * icons.
     */
    public OTimeAreaINode fakeChooseElement(Point pt) {
        return model.fakeChooseElement(pt);
    }

    public OTimeAreaINode fakeClickMarkerIcon(Point pt) {
        return model.fakeClickMarkerIcon(pt);// 点击标记

    }

    public OTimeAreaINode fakeClickDelIcon(Point pt) {
        return model.fakeClickDelIcon(pt);// 点击删除
    }

    /**
     * The model maps the pixel x onto the current view range using the panel's present width, so
     * the answer changes when the panel is resized.
     */
    public Date getDateByPoint(int x) {
        return model.calcTime(x, getWidth());
    }

    /**
     * Runs later on the event thread. The tip is centred on the frame with 70 pixels kept back in
     * height: for a 1000 by 800 frame and a 200 by 100 tip, the location is (400, 315).
     */
    public void showWaiting(final String msg) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Dimension size = waiting.getMinimumSize();
                int offsetx = (adapter.getFrameWidth() - size.width) / 2;
                int height = 70;
                int offsety = (adapter.getFrameHeight() - height - size.height) / 2;
                waiting.setLocation(offsetx, offsety);
                waiting.getModel().setTips(msg);
                waiting.setVisible(true);
            }
        });
    }

    public void hideWaiting() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                waiting.setVisible(false);
            }
        });
    }

    /**
     * The same listener added twice is kept only once.
     */
    public synchronized void addLongPressListener(LongPressListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public synchronized void rmvLongPressListener(LongPressListener listener) {
        listeners.remove(listener);

    }

    /**
     * Delivered on the calling thread to every long-press listener; stateChanged uses this with a
     * null type and block for the dataloadcompleted command.
     */
    public void notifyEvent(MouseEventRef type, Object block, String command) {
        LongPressEvent event = new LongPressEvent(type, block, command);
        for (LongPressListener listener : listeners) {
            listener.onLongPressEvent(event);
        }
    }

    public void notifyEvent(MouseEventRef type, Object block, String command, Point p) {
        LongPressEvent event = new LongPressEvent(type, block, command, p);
        for (LongPressListener listener : listeners) {
            listener.onLongPressEvent(event);
        }
    }

    public void forceRedraw() {
        getUI().forceUpdate();
    }

    public TimeFlowView getFrame() {
        return frame;
    }

    /**
     * 统计不同pipsid的数量
     */
    private int calculateAnchorCount(List<TimeFlowISNode> list) {
        // A null list gives 0; duplicates collapse, so pipsids a, a, b give 2.
        if (list != null) {
            Set<String> pipsList = new HashSet();
            for (TimeFlowISNode node : list) {
                pipsList.add(node.getPipsid());
            }

            return pipsList.size();
        }
        return 0;
    }

    private int calculateFutureCount(List<TimeFlowISNode> list) {
        if (list != null) {
            int count = 0;
            Set<String> pipsList = new HashSet();
            for (TimeFlowISNode node : list) {
                String type = node.getCategories();
                if (TimeFlowUtil.checkLesson(type) || TimeFlowUtil.checkTodo(type))
                    pipsList.add(node.getPipsid());
                else
                    count++;
            }
            return pipsList.size() + count;
        }
        return 0;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        Object source = e.getSource();
        // Events from any other source are ignored. The tip is shown only for a forced load while
        // the frame is neither syncing nor already waiting and the panel is visible; in every
        // other case the tip is hidden and the view refreshed.
        if (source instanceof OTimeAreaContentPanelModel) {
            if (this.model.isLoadingData() && this.model.isForce() && !this.getFrame().isSync()
                    && !this.getFrame().isWaiting() && this.isVisible()) {
                this.getFrame().showWaiting(true, adapter.getLocalString("TimeFlow_View_Label_Tip"));
            } else {
                this.getFrame().showWaiting(false, adapter.getLocalString("TimeFlow_View_Label_Tip"));
                this.getUI().updateCurrentNode();
                // Completion is announced only once the model has a view end time.
                if (model.getDtTimeViewEnd() != null) {
                    notifyEvent(null, null, "dataloadcompleted");
                }
            }
            this.repaint();
        }
    }
}
