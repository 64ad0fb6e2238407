/*
 * Shows cloud storage figures in a frame: labels for total size, used size and used ratio above an
 * HTML viewer loaded from the given URL. reflesh rebuilds each label as its localized prefix
 * followed by the value passed in, then revalidates and repaints. The frame listens to the
 * viewer's hyperlinks, but an activated link only has its description printed to standard output.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.tool.frame.HtmlViewerPane;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

public class CloudSpaceViewFrame extends ONormalFrame implements
        HyperlinkListener {
    private UIAdapterUtil adapter;
    private JLabel totalSize;
    private JLabel usedSize;
    private JLabel usedRatio;
    private JPanel line;

    private HtmlViewerPane htmlViewer;

    private int space;

    public CloudSpaceViewFrame(String title, int with, int height,
            URL initStringUrl) {
        super(title, "", false, new boolean[] { false, false, false });
        // The frame size comes directly from the with and height arguments.
        setSize(with, height);
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        init(initStringUrl);
        // Until reflesh gets real values, each label shows only its prefix.
        reflesh("", "", "");
    }

    private void init(URL initStringUrl) {
        JPanel pnl = new JPanel();
        pnl.setBackground(Color.WHITE);
        // Each "wrap" puts a label on its own row, and the viewer takes the last row, growing both
        // ways.
        MigLayout layout = new MigLayout();
        pnl.setLayout(layout);
        totalSize = new JLabel(
                adapter.getLocalString("Setting_Account_Label_TotalSize"));
        totalSize.setFont(adapter.getGlobalFont("BODY_FONT"));
        usedSize = new JLabel(
                adapter.getLocalString("Setting_Account_Label_UsedSize"));
        usedSize.setFont(adapter.getGlobalFont("BODY_FONT"));
        usedRatio = new JLabel(
                adapter.getLocalString("Setting_Account_Label_UsedRatio"));
        usedRatio.setFont(adapter.getGlobalFont("BODY_FONT"));
        htmlViewer = new HtmlViewerPane(initStringUrl);
        htmlViewer.addHyperlinkListener(this);

        pnl.add(totalSize, "wrap");
        pnl.add(usedSize, "wrap");
        pnl.add(usedRatio, "wrap");
        pnl.add(htmlViewer, "growx,growy");
        setWorkPane(pnl);
    }

    /**
     * Each argument is appended to its prefix, so a totalSize of "5GB" shows the total-size prefix
     * followed by "5GB"; the labels are rebuilt from their prefixes on every call rather than
     * appended to.
     */
    public void reflesh(String totalSize, String usedSize, String usedRatio) {
        this.totalSize.setText(adapter
                .getLocalString("Setting_Account_Label_TotalSize") + totalSize);
        this.usedSize.setText(adapter
                .getLocalString("Setting_Account_Label_UsedSize") + usedSize);
        this.usedRatio.setText(adapter
                .getLocalString("Setting_Account_Label_UsedRatio") + usedRatio);
        this.revalidate();
        this.repaint();

    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only click activations pass; hover enter and exit events are ignored.
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        String desc = e.getDescription();
        System.out.println(desc);
    }
}
