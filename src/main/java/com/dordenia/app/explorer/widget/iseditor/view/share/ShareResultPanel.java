/*
 * Rebuilds its content on each setResult call to show an outcome icon and message for a share
 * operation. The icon and message follow from which of the success and failure lists are empty.
 * One of three layouts is then chosen: a partial-failure layout with a link to failure details, a
 * layout with a lower panel listing contacts without an account, or a plain centered layout. The
 * link is created once and exposed through getLookFailInfo.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHref;

import java.awt.Dimension;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ShareResultPanel extends JPanel {

    private JLabel icon;
    private JLabel sucContent;
    private String sucTip;
    private String failTip;
    private int space;
    private UIAdapterUtil adapter;
    private int compH;
    /**
     * Dialog height, used to vertically center the partial-failure layout.
     */
    private int parentH;
    private int offsetY;
    private OHref lookFailInfo;

    public ShareResultPanel() {
        setOpaque(true);
        adapter = UIAdapterUtil.getInstance();
        setBackground(adapter.getGlobalColor("WHITE"));
        space = adapter.getGlobalBaseSize("SPACING");
        compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
        parentH = adapter.getGlobalBaseSize("DIALOG_SMALL_HEIGHT");
        icon = new JLabel();
        sucContent = new JLabel();
        sucContent.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
        sucContent.setPreferredSize(new Dimension(100, compH));
        sucTip = adapter.getLocalString("Share_Result_Success");
        failTip = adapter.getLocalString("Share_Result_Fail");
        lookFailInfo = new OHref(adapter.getLocalString("Share_Result_LookFailInfo"));
        lookFailInfo.setPreferredSize(new Dimension(100, compH));
    }

    /**
     * sucList and failList must not be null since isEmpty is called on them;
     * noCloudAccountContacts may be null. Any failure shows the warning icon: with no successes
     * the text is the failure tip, otherwise it is the partial-failure text and the link is shown.
     */
    public void setResult(List<IsView> sucList, List<IsView> failList, List<OContactItem> noCloudAccountContacts) {
        // Clears earlier content so repeated calls don't stack components.
        removeAll();
        icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/ok.png")));
        String realText = sucTip;
        boolean showHref = false;
        if (!failList.isEmpty()) {
            icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")));
            if (sucList.isEmpty()) {
                realText = failTip;
            } else {
                realText = adapter.getLocalString("Share_Result_FailPart");
                showHref = true;
            }
        }
        boolean showAccountCheckResult = false;
        if (failList.isEmpty() && noCloudAccountContacts != null && !noCloudAccountContacts.isEmpty()) {
            offsetY = compH;
            showAccountCheckResult = true;
        } else {
            // For example, parentH 200 and compH 30 give (200-120)/2 = 40 pixels of top gap.
            offsetY = (parentH - compH * 4) / 2;
        }
        sucContent.setText(realText);
        lookFailInfo.setVisible(showHref);
        // The link branch needs failures and the account branch needs none, so at most one of the
        // first two branches applies.
        if (showHref) {
            setLayout(new MigLayout("insets 0", 8 * space + "[left]" + 2 * space + "[left,grow]" + 4 * space, "[center]"));
            add(icon, "cell 0 0,gaptop " + offsetY);
            add(sucContent, "cell 1 0,growx,gaptop " + offsetY);
            add(lookFailInfo, "cell 1 1,growx,gaptop " + space * 4);
        } else if (showAccountCheckResult) {
            setLayout(new MigLayout("insets 0", 8 * space + "[left]" + 2 * space + "[left,grow]" + 4 * space, "[40%]" + 8 * space + "[60%]"));
            add(icon, "cell 0 0,bottom");
            add(sucContent, "cell 1 0,growx,bottom");
        } else {
            setLayout(new MigLayout("insets 0", 8 * space + "[left]" + 2 * space + "[left,grow]" + 4 * space, "[grow]"));
            add(icon, "cell 0 0,center");
            add(sucContent, "cell 1 0,grow,center");
        }
        if (failList.isEmpty() && noCloudAccountContacts != null && !noCloudAccountContacts.isEmpty()) {
            NoDordeniaAccountPanel panel = new NoDordeniaAccountPanel(true, true);
            panel.showContactItems(noCloudAccountContacts);
            // Height comes from getNeedHeight, which is only set once showContactItems has run, so
            // that call must come first; the width of 100 is a nominal value.
            panel.setPreferredSize(new Dimension(100, panel.getNeedHeight()));
            add(panel, "cell 0 1,span,grow,center");
        }
    }

    public OHref getLookFailInfo() {
        return lookFailInfo;
    }
}
