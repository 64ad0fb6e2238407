/*
 * Shows an information confirm dialog that carries an alert message and adds a help button to its
 * function pane. Clicking the button builds a help viewer for the localized CSV help document and
 * gives it the class and icon of the frame that holds the button. The viewer is then opened and
 * locks that frame. layoutComponents places the button at the left of the bottom strip, then lets
 * the superclass lay out the rest.
 */
package com.dordenia.app.explorer.percept.importcontact.comp;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.tool.frame.HtmlViewerFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CsvMatchAlertFrame extends OConfirmFrame {
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private OButtonEx showHelp;

    /**
     * Null until the help button is first clicked. Each click replaces it with a new viewer, so
     * getShowHelpFrame returns the latest one.
     */
    private HtmlViewerFrame showHelpFrame;

    public CsvMatchAlertFrame( String title, String frameClass,
                               String alertMsg) {
        super(title, frameClass,alertMsg, ConfirmType.INFORMATION, new boolean[] { true, false, false});
        init();
    }

    private void init(){
        showHelp = new OButtonEx(adapter.getLocalString("Pips_ImportContact_ShowHelp"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        showHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int width = adapter.getLocalBaseSize("DIALOG_SHOWHELP_WIDTH");
                int height = adapter.getLocalBaseSize("DIALOG_SHOWHELP_HEIGHT");
                showHelpFrame = new HtmlViewerFrame(adapter.getLocalString("Pips_ImportContact_ShowHelp"), width, height, adapter.getLocalDocument("csvhelp.htmlx"));

                // The hosting frame is looked up from the button at click time. The viewer copies
                // its class and icon, is opened, and only then locks it.
                OBaseFrame parent = com.dordenia.framework.internalframe.util.FrameUtil.getParentFrame(showHelp);
                showHelpFrame.setFrameClass(parent.getFrameClass());
                showHelpFrame.setFrameIcon(parent.getFrameIcon());

                showHelpFrame.open();
                showHelpFrame.lockFrame(parent);
            }
        });
        getFuncpane().add(showHelp);
    }

    protected void layoutComponents() {
        int showHelpW = adapter.getButtonW("FUNCTION", showHelp.getFont(), showHelp.getText());
        // Centres the button vertically in the bottom strip. For example, a strip of 50 and a
        // button of 30 give an offset of 10.
        int btnoffsety = (getBottomh() - getButtonh()) / 2;
        showHelp.setBounds(getSpace() * 2, btnoffsety, showHelpW, getButtonh());

        super.layoutComponents();
    }

    public HtmlViewerFrame getShowHelpFrame() {
        return showHelpFrame;
    }
}
