/*
 * Wraps an OHtmlEditorPanel in a transparent, padded panel, with the panel's toolbar above it when
 * requested, and paints a white rounded background behind them. Edits reported by the panel's
 * document feed a dirty flag, and that flag turns true only after the text pane has gained focus
 * at least once, so changes made before then leave it false. The constructor registers the editor
 * with the ToolManager for auto-save. autoSave then writes an htmlx file through the panel
 * whenever the flag is set, and deleteTempFile unregisters the editor before removing the panel's
 * temporary file.
 */
package com.dordenia.tool.html;

import com.dordenia.framework.tool.toolmanager.AutoSaveSupport;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class OHtmlEditor extends JPanel implements AutoSaveSupport, DocumentListener, FocusListener {

    protected static Logger logger = OriLog.getLogger(OHtmlEditor.class);

    /**
     * Arc width and height of the painted background; at zero or below, neither the background nor
     * its border is drawn.
     */
    int cornersize;

    UIAdapterUtil adapter;

    private OHtmlEditorPanel htmlEditorPane;

    private boolean dirty;

    /**
     * Set by focusGained and never cleared in this class, so once the text pane has had focus
     * every later edit marks the editor dirty.
     */
    private boolean focus;

    public OHtmlEditor(boolean includeToolBar, String fontFamily, int fontsizeInPoint, OHtmlEditorPanel.EditorMode mode) {
        adapter = UIAdapterUtil.getInstance();
        cornersize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
        setOpaque(false);
        setLayout(new BorderLayout());
        setName("OHtmlEditor");
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The point size handed to the panel comes from the global DEFAULT_BODY_FONT size,
        // whatever fontsizeInPoint was passed in.
        fontsizeInPoint = adapter.getGlobalFont("DEFAULT_BODY_FONT").getSize();
        htmlEditorPane = new OHtmlEditorPanel(fontFamily, fontsizeInPoint, mode);
        if (includeToolBar) {
            add(htmlEditorPane.getToolBar(includeToolBar), BorderLayout.NORTH);
        }
        add(htmlEditorPane, BorderLayout.CENTER);
        // Document changes and focus on the inner text pane are the two inputs to the dirty flag.
        // Registering for auto-save last means the ToolManager can only call autoSave once the
        // panel exists.
        getHtmlEditorPane().addDocumentListener(this);
        getHtmlEditorPane().getTextPane().addFocusListener(this);
        ToolManager.getToolManager().addAutoSave(this);
    }

    private int fontSizeConvert(int size) {
        int screenRes = Toolkit.getDefaultToolkit().getScreenResolution();
        return (int) Math.round((((double) size) * 72 / screenRes));
    }

    public OHtmlEditor() {
        this(true, "\u5b8b\u4f53", 11, null);
    }

    public OHtmlEditor(OHtmlEditorPanel.EditorMode mode) {
        this(true, "\u5b8b\u4f53", 11, mode);
    }

    public OHtmlEditorPanel getHtmlEditorPane() {
        return htmlEditorPane;
    }

    public String getText() {
        return htmlEditorPane.getDocumentText();
    }

    /**
     * A null argument is ignored and the current text stays.
     */
    public void setText(String text) {
        if (text != null) {
            htmlEditorPane.setDocumentText(text);
        }
    }

    /**
     * The font's size is handed to the panel as a pixel size, not in points; a null font is
     * ignored.
     */
    public void setEditorPaneFont(Font font) {
        if (font != null) {
            int size = font.getSize();
            htmlEditorPane.setFontFamily(font.getFamily());
            htmlEditorPane.setFontsizeInPixel(size);
        }
    }

    public void setCaretPosition(int position) {
        htmlEditorPane.setCaretPosition(position);
    }

    public void requestEditorFocus() {
        htmlEditorPane.requestEditorFocus();
    }

    public void setCornerSize(int cornersize) {
        this.cornersize = cornersize;
    }

    public String createHtmlxFile() {
        return htmlEditorPane.createHtmlxFile();
    }

    public String loadHtmlxFile(String path) {
        logger.info("loadHtmlxFile path : " + path);
        return htmlEditorPane.loadHtmlxFile(path);
    }

    public void deleteTempFile() {
        // Unregistering first keeps the ToolManager from calling autoSave on an editor whose
        // temporary file is being deleted.
        ToolManager.getToolManager().removeAutoSave(this);
        htmlEditorPane.deleteTempFile();
    }



    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        RenderingHints hints = new RenderingHints(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        Graphics2D g2d = (Graphics2D) g.create();
        int width = getWidth();
        int height = getHeight();
        // The shape is inset by one pixel on each side so the 1.2-wide border stays inside the
        // component: at 200 by 100 it spans 198 by 98 from (1,1). Painting on a copy of g keeps
        // the painter's changes off the caller's Graphics.
        RoundRectangle2D r2d = new RoundRectangle2D.Double(1, 1, width - 2, height - 2, cornersize, cornersize);
        if (cornersize > 0) {
            OriPainter.fillAreaWithSingleColor(g2d, new Area(r2d), Color.WHITE);
            OriPainter.drawAreaBorderWithSingleColor(g2d, new Area(r2d), adapter.getGlobalColor("DEEP_BLUE"), 1.2f);
        }
        g2d.dispose();
        super.printChildren(g);
    }

    private boolean isAutoSaveSupport = false;

    public void setAutoSaveSupport(boolean autoSaveSupport) {
        isAutoSaveSupport = autoSaveSupport;
    }

    public boolean isAutoSaveSupport() {
        return isAutoSaveSupport;
    }

    /**
     * Writes only when dirty and does not clear the flag itself, so each later call saves again
     * until cleanDirty is called.
     */
    public void autoSave() {
        if (isDirty()) {
            logger.log(Priority.INFO, "-------- " + this.getClass() + "   auto save completed----------");
            htmlEditorPane.createHtmlxFile();
        } else {
            logger.log(Priority.INFO, "-------- " + this.getClass() + "   not modified and no need to saved----------");
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void cleanDirty() {
        this.dirty = false;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        // Assigned rather than combined: before the first focus gain every edit leaves dirty
        // false, and afterwards every edit sets it true.
        dirty = focus;
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        dirty = focus;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        dirty = focus;
    }

    @Override
    public void focusGained(FocusEvent e) {
        focus = true;
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

}
