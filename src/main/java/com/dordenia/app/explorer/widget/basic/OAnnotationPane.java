/*
 * Hosts an annotation editor built from panes stacked in a layered pane: a tag pane holding the
 * existing tags, an auto-scan result pane, a waiting pane and a no-result tip pane. Which panes
 * are visible depends on the current mode. The "autoscan" action command collapses the tag pane to
 * its toolbar and starts a daemon thread. That thread runs doScan, which notifies the registered
 * listener and calls the scanner, and then scanReturn shows the results or the tip. The result
 * pane's accept and discard commands restore the general mode, and Escape cancels a running scan
 * through stopScan. The type string, userCancel and mThread are shared between the event thread
 * and the scan thread.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.AnnoScanner;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.basic.model.OAnnotationPaneModel;
import com.dordenia.app.explorer.widget.basic.plaf.OAnnotationPaneUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 标注面板
 */
public class OAnnotationPane extends JPanel
        implements ActionListener, Runnable, KeyListener {

    private static final String uiClassID = "OAnnotationPaneUI";

    private static final long serialVersionUID = -6497888280857098839L;

    private OAnnotationPaneModel model;

    private JLayeredPane layeredPane;

    //已经标注的面板
    private OCatTagPane tagpane;

    //自动扫描结果标注面板
    private OAutoCatTagPane autotagpane;

    //等待自动扫描的界面
    private OWaiting waitingpane;

    //没有找到标签提示界面
    private TipPanel tippane;

    /**
     * Set to true by stop and reset to false by init.
     */
    private volatile boolean stopRequested;

    //手动取消
    private boolean userCancel;

    /**
     * The scan thread this pane owns, or null when none is running. startScan creates a thread
     * only while this is null, and run clears it after doScan returns normally.
     */
    private volatile Thread mThread;

    /**
     * Optional. Without a scanner, doScan only shows the waiting view and fires the listener
     * event, and never reaches scanReturn.
     */
    private AnnoScanner scanner;

    //全部标签
    List<String> permAnnoTypes;

    //状态
    private String type;

    //自动标注触发
    private ActionListener listener;

    private UIAdapterUtil adapter;

    /**
     * Passed to the model and to the result pane on every init, so setAnnotationType rebuilds with
     * the same setting.
     */
    private boolean hasTopic;

    public OAnnotationPane() {
        // Starts with no permanent types and with a topic area.
        this(null, true);
    }

    public OAnnotationPane(List<String> annotype, Boolean hasTopic) {
        this.hasTopic = hasTopic;

        // The given types are copied into a fresh list, so later changes to the caller's list do
        // not reach this pane; null gives an empty list.
        permAnnoTypes = new ArrayList<String>();
        if (annotype != null) {
            permAnnoTypes.addAll(annotype);
        }

        init(hasTopic);
    }

    public void setAutoScanner(AnnoScanner scanner) {
        this.scanner = scanner;
        // A non-null scanner turns on the tag pane's scan option; passing null leaves the option
        // as it was.
        if (this.scanner != null) {
            tagpane.enableScan(true);
        }
    }

    public void setAnnotationType(List<String> annotype) {
        // Keeps the list as given, without copying, then runs init again, which builds a new
        // layered pane, new child panes and a new model and resets the scan state.
        permAnnoTypes = annotype;
        init(hasTopic);
    }

    private void init(Boolean hasTopic) {
        adapter = UIAdapterUtil.getInstance();

        StringBuilder params = new StringBuilder();
        params.append("color:DEEP_BLUE,WHITE;");
        params.append("font:SMALL_FONT");

        setLayout(new BorderLayout());

        layeredPane = new JLayeredPane();
        add(layeredPane, BorderLayout.CENTER);

        // The model must exist before any layout, because setBounds reads its topic height.
        setModel(new OAnnotationPaneModel(hasTopic));

        tagpane = new OCatTagPane(this, permAnnoTypes);
        tagpane.enableScan(false);
        // Layer order from bottom to top: tag pane at 800, auto-scan result pane at 1200, then the
        // waiting and tip panes at 1600.
        layeredPane.add(tagpane, new Integer(800));

        autotagpane = new OAutoCatTagPane(this, permAnnoTypes, hasTopic);
        layeredPane.add(autotagpane, new Integer(1200));

        waitingpane = new OWaiting(adapter.getLocalString("ISEditor_OAnnotationPane_ScanWait"));
        layeredPane.add(waitingpane, new Integer(1600));

        tippane = new TipPanel(adapter.getLocalString("ISEditor_OAnnotationPane_NoScanResult"));
        layeredPane.add(tippane, new Integer(1600));

        // Only the tag pane starts visible; the scan steps show the other three.
        autotagpane.setVisible(false);
        waitingpane.setVisible(false);
        tippane.setVisible(false);

        stopRequested = false;
        userCancel = false;
        // Clearing the thread reference here lets startScan create a fresh thread after a rebuild.
        mThread = null;

        // Escape on any of these components reaches keyPressed. The mouse press asks for focus so
        // that this panel can receive those keys.
        layeredPane.addKeyListener(this);
        waitingpane.addKeyListener(this);
        addKeyListener(this);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                requestFocusInWindow();
            }
        });
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // Layout is recomputed on every resize; a zero width or height is skipped.
        if (w == 0 || h == 0) return;

        // In scan mode the tag pane is pushed down so that only its toolbar strip shows at the
        // bottom, leaving room for the result pane. Otherwise it fills the area below the topic.
        if ("AUTO_CONTEXT_SCAN".equals(type)) {
            tagpane.setBounds(0, getHeight() - tagpane.getModel().getToolbarHeight(), w, h - model.getTopicHeight());
        } else {
            tagpane.setBounds(0, model.getTopicHeight(), w, h - model.getTopicHeight());
        }

        // The result pane starts 2 pixels below the topic and ends above the tag pane's toolbar.
        autotagpane.setBounds(0,
                model.getTopicHeight() + 2,
                w,
                h - model.getTopicHeight() - 2 - tagpane.getModel().getToolbarHeight());

        // The waiting box is sized from the loading image's height.
        int waitingPaneHeight = adapter.getGlobalImage("/basic/widget/load_static.png").getHeight(null);

        // Centres the waiting box vertically. For example, h = 300 with an image 100 high gives
        // offsety 100. When the panel is not taller than the image, offsety stays 0.
        int offsety = 0;
        if (h > waitingPaneHeight) {
            offsety = (h - waitingPaneHeight) / 2;
        }

        waitingpane.setBounds(2, offsety, w - 4, waitingPaneHeight + 4);

        tippane.setBounds(2, model.getTopicHeight() + offsety, w - 4, waitingPaneHeight - tagpane.getModel().getToolbarHeight());

    }

    public void setModel(OAnnotationPaneModel model) {
        this.model = model;
    }

    public OAnnotationPaneModel getModel() {
        return model;
    }

    public OCatTagPane getTagpane() {
        return tagpane;
    }

    public void addActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void removeActionListener() {
        this.listener = null;
    }

    public void setEditableAll(boolean editable) {
        tagpane.setEditableAll(editable);
    }

    public void setEnableAutoScan(boolean editable) {
        tagpane.getBtnAutoScan().setEnabled(editable);
    }

    public void setEnable(boolean editable) {
        tagpane.setEnabled(editable);
    }

    public void setUI(OAnnotationPaneUI ui) {
        super.setUI(ui);
    }

    public OAnnotationPaneUI getUI() {
        return (OAnnotationPaneUI) ui;
    }

    public String getUIClassID() {
        return uiClassID;
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("autoscan")) {
            // Focus is requested later on the event queue so that Escape pressed during the scan
            // reaches keyPressed.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    OAnnotationPane.this.requestFocusInWindow();
                }
            });
            // The type value makes setBounds keep the tag pane collapsed to its toolbar, and
            // disabling the pane blocks edits while the scan runs.
            type = "AUTO_CONTEXT_SCAN";
            tagpane.setLocation(0, getHeight() - tagpane.getModel().getToolbarHeight());
            tagpane.setEnabled(false);

            userCancel = false;
            startScan();
        } else if (cmd.equals(OAutoCatTagPane.ACCEPT_COMMAND)) {
            type = "GENERAL";
            tagpane.setLocation(0, model.getTopicHeight() - 1);
            tagpane.setEnabled(true);

            // Tags whose category equals NONE, ignoring case, are removed from the returned list
            // before merging. The index steps back after each removal so that the element shifted
            // into the same slot is not skipped.
            List<AnnoTag> tags = autotagpane.getTags();
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).getCategory().equalsIgnoreCase("NONE")) {
                    tags.remove(i);
                    i--;
                }
            }
            tagpane.addTags(tags);

            autotagpane.setVisible(false);
        } else if (cmd.equals(OAutoCatTagPane.DISCARD_COMMAND)) {
            // Discard hides the results without adding any of them to the tag pane.
            type = "GENERAL";
            tagpane.setLocation(0, model.getTopicHeight() - 1);
            tagpane.setEnabled(true);

            autotagpane.setVisible(false);
        }
    }

    /**
     * Runs once per scan because the waiting pane's visibility acts as the guard: whichever of
     * stopScan or the finishing scan thread comes second returns at once. synchronized keeps the
     * two callers from interleaving.
     */
    protected synchronized void scanReturn() {
        if (!waitingpane.isVisible()) {
            return;
        }

        waitingpane.setVisible(false);
        tagpane.setVisible(true);

        List<AnnoTag> tags = scanner.getScanResult();

        // Results go into the result pane even after a cancel. The pane is shown only when at
        // least one tag came back and the user did not cancel; otherwise general mode returns and
        // the tip pane appears.
        autotagpane.addTags(tags);

        if (tags.size() > 0 && !userCancel) {
            autotagpane.setVisible(true);
        } else {
            type = "GENERAL";
            tagpane.setEnabled(true);
            tippane.setVisible(true);

            tagpane.setLocation(0, model.getTopicHeight() - 1);
        }
    }

    protected void startScan() {
        // With no thread set, a new daemon thread runs this pane's run method, and the daemon flag
        // keeps it from holding the JVM open. While a thread is still set, only the waiting view
        // is shown again and no new scan starts.
        if (mThread == null) {
            mThread = new Thread(this);
            mThread.setName("====CYDOW-CLIENT-ANNO-SCAN_THREAD====");
            mThread.setDaemon(true);
            mThread.start();
        } else {
            waitingpane.setVisible(true);
            tagpane.setVisible(true);
            autotagpane.setVisible(false);
            tippane.setVisible(false);
        }
    }

    protected void doScan() {
        // Runs on the scan thread. It switches to the waiting view, sends AUTO_FULL_CONTEXT_SCAN
        // to the listener, and then blocks in scanner.scan with the current tags before calling
        // scanReturn.
        waitingpane.setVisible(true);
        tagpane.setVisible(true);
        autotagpane.setVisible(false);
        tippane.setVisible(false);

        if (listener != null) {
            ActionEvent autoScanEvent = new ActionEvent(OAnnotationPane.this, 0, "AUTO_FULL_CONTEXT_SCAN");
            listener.actionPerformed(autoScanEvent);
        }

        if (scanner != null) {
            userCancel = false;
            scanner.scan(tagpane.getTags());
            scanReturn();
        }
    }

    protected synchronized void stop() {
        // Ends the scan thread at once and clears mThread so that the next startScan can start
        // another; any exception is logged.
        stopRequested = true;
        try {
            if (mThread != null) {
                //noinspection deprecation
                mThread.stop();
                mThread = null;
            }
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    public void run() {
        // Note: Always use a local var to refer to the current thread, rather than
        // using mThread directly. This is to prevent threading controlling a thread
        // it is not.
        Thread thisThread = Thread.currentThread();

        // If there for some reason are more than one thread running, then only allow
        // the real thread to run.
        if (mThread != thisThread) {
            return;
        }

        try {
            OriLog.getLogger(getClass()).info("do scan annotation...");
            doScan();
            // Cleared only when doScan returns normally. If doScan throws, mThread keeps the old
            // thread and startScan will not create a new one.
            mThread = null;
            OriLog.getLogger(getClass()).info("scan annotation over...");
        } catch (Throwable ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            stopScan();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void stopScan() {
        // Acts only while the waiting view is up. scanReturn runs before the thread is stopped, so
        // the cancelled state is shown and the waiting pane is hidden first.
        if (waitingpane.isVisible()) {
            userCancel = true;
            scanReturn();
            stop();
        }
    }

    public boolean addTag(AnnoTag tag) {
        // Passes the tag's category, value, auto-scan flag and create type to the tag pane; the
        // result reports whether it was added.
        return tagpane.addTag(tag.getCategory(), tag.getVal(), tag.isAutoScan(), tag.getCreatetype());
    }

    public void addTags(List<AnnoTag> tags) {
        tagpane.addTags(tags);
    }

    // remove all annotation
    public void removeAllTag() {
        tagpane.removeAllTag();
    }

    public void clearDirty() {
        tagpane.getModel().setDirty(false);
    }

    // get all annotation
    public List<AnnoTag> getTags() {
        return tagpane.getTags();
    }

    public AnnoTag getAnnoTag(String category, String val) {
        return tagpane.getModel().getAnnoTag(category, val);
    }

    // update tag catalog
    public void updateTagCat(AnnoTag tag, String category) {
        tagpane.getModel().updateTagCat(tag, category);
    }

    public boolean isDirty() {
        return tagpane.getModel().isDirty();
    }

    /**
     * Draws a centred message in white on a deep blue box with a white border. Because paint is
     * overridden whole, no default painting or child painting runs.
     */
    class TipPanel extends JPanel {

        String tip;

        TipPanel(String tip) {
            this.tip = tip;
        }

        public void paint(Graphics g) {
            drawBackground(g);

            Graphics2D g2d = (Graphics2D) g;
            Font ft = g2d.getFont();

            /*Drawing string*/
            g2d.setFont(adapter.getGlobalFont("SMALL_FONT"));
            Color clr = g2d.getColor();
            g2d.setColor(adapter.getGlobalColor("WHITE"));

            FontMetrics fmt = g2d.getFontMetrics();
            // Centres the text horizontally: width 200 and text width 80 give x = 60. The division
            // is done on integers before the result becomes a float.
            float offsetx = (getWidth() - fmt.stringWidth(tip)) / 2;
            // The baseline sits at half the height plus 0.48 of the font height, which puts the
            // text near the vertical middle.
            float offsety = (getHeight()) / 2 + fmt.getHeight() * 0.48f;

            OriPainter.drawString(g2d, tip, offsetx, offsety);

            // Restores the caller's colour and font so later painting is unaffected.
            g2d.setColor(clr);
            g2d.setFont(ft);
        }

        protected void drawBackground(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            Color clr = g2d.getColor();
            g2d.setColor(adapter.getGlobalColor("DEEP_BLUE"));
            g2d.fillRect(0, 0, getWidth(), getHeight());

            g2d.setColor(adapter.getGlobalColor("WHITE"));
            g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

            g2d.setColor(clr);
        }
    }

}
