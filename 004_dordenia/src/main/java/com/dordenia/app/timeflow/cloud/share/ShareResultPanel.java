/*
 * Panel that shows the outcome of a share: an icon with a result line, a link to failure details
 * when only part of the share failed, and, when nothing failed, the recipients who lack a cloud
 * account. The constructor builds the icon, text and link once and loads the localized texts. Each
 * setResult call clears the panel and lays it out again, so it can be called repeatedly.
 * getLookFailInfo exposes the link so the caller can attach its action.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.view.share.NoDordeniaAccountPanel;
import com.dordenia.app.timeflow.data.entity.TimeCard;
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
     * Small-dialog height, used to center the content vertically when the failure link is shown.
     */
    private int parentH;
    /**
     * Top gap for the icon and text in the failure-link layout.
     */
    private int offssety;
    private OHref lookFailInfo;

    public ShareResultPanel() {
        this.setOpaque(true);
        adapter = UIAdapterUtil.getInstance();
        this.setBackground(adapter.getGlobalColor("WHITE"));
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

    public void setResult(List<TimeCard> sucList,
                          List<TimeCard> failList,
                          List<OContactItem> noCloudAccountContacts) {
        // The components are re-added below under a new layout, so a second call does not stack
        // duplicates.
        this.removeAll();
        // Starts from the success icon and text; both are replaced when failList is non-empty.
        // sucList and failList must be non-null, while noCloudAccountContacts may be null.
        icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/ok.png")));
        String realText = sucTip;
        boolean showHref = false;
        if (!failList.isEmpty()) {
            //有失败的情况
            icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")));
            // Every card failed gives the fail text; a mix gives the partial text plus the link.
            if (sucList.isEmpty()) {
                //全失败的情况
                realText = failTip;
            } else {
                //失败一部分
                realText = adapter.getLocalString("Share_Result_FailPart");
                showHref = true;
            }
        }

        boolean showAccountCheckResult = false;
        if (failList.isEmpty() && noCloudAccountContacts != null && !noCloudAccountContacts.isEmpty()) {
            //没有任何失败,但是有属于NoCloudAccount人的情况
            offssety = compH;
            showAccountCheckResult = true;
        } else {
            // Centers four component heights inside the dialog; for example, parentH 300 and compH
            // 30 give (300 - 120) / 2 = 90.
            offssety = (parentH - compH * 4) / 2;
        }
        sucContent.setText(realText);
        lookFailInfo.setVisible(showHref);

        if (showHref) {
            // Columns are an 8*space lead gap, the icon, a 2*space gap, the growing text, then a
            // 4*space trailing gap; with space 5 the spec is "40[left]10[left,grow]20".
            this.setLayout(new MigLayout("insets 0",
                    8 * space + "[left]"
                    + 2 * space + "[left,grow]"
                    + 4 * space, "[center]"));

            this.add(icon, "cell 0 0,gaptop " + offssety);
            this.add(sucContent, "cell 1 0,growx,gaptop " + offssety);
            // The link goes in row 1 under the text, 4*space lower.
            this.add(lookFailInfo, "cell 1 1,growx,gaptop " + space * 4);
        } else if (showAccountCheckResult) {
            //没有任何失败,但是有属于NoCloudAccount人的情况
            this.setLayout(new MigLayout("insets 0",
                    8 * space + "[left]"
                    + 2 * space + "[left,grow]"
                    + 4 * space, "[40%]" + 8 * space + "[60%]"));

            this.add(icon, "cell 0 0,bottom");
            this.add(sucContent, "cell 1 0,growx,bottom");
        } else {
            // A single growing row with the icon and text centered, used for full success or total
            // failure.
            this.setLayout(new MigLayout("insets 0",
                    8 * space + "[left]"
                    + 2 * space + "[left,grow]"
                    + 4 * space, "[grow]"));

            this.add(icon, "cell 0 0,center");
            this.add(sucContent, "cell 1 0,grow,center");
        }

        //扩充记录
        if (failList.isEmpty() && noCloudAccountContacts != null && !noCloudAccountContacts.isEmpty()) {
            //没有任何失败,但是有属于NoCloudAccount人的情况
            NoDordeniaAccountPanel panel = new NoDordeniaAccountPanel(true);
            panel.showContactItems(noCloudAccountContacts);
            panel.setPreferredSize(new Dimension(100, panel.getNeedHeight()));
            this.add(panel, "cell 0 1,span,grow,center");
        }
    }

    public OHref getLookFailInfo() {
        return lookFailInfo;
    }
}
