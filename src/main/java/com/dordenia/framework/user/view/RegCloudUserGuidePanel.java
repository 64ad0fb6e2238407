/*
 * Builds a guide panel with an introductory text, an electronic card built from the supplied data,
 * and several buttons, and passes every button click on to listeners registered on the panel. The
 * panel listens to each button, and actionPerformed hands the unchanged event to every registered
 * listener; listeners tell the buttons apart by the ACTIONCOMMAND constants. Sizes, fonts, colors
 * and texts come from the framework resources. An inner layout manager stacks the children in a
 * fixed-width column centered in the panel.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class RegCloudUserGuidePanel extends JPanel implements ActionListener {
    /**
     * Action commands set on the buttons. Listeners compare getActionCommand against these.
     */
    public static final String ACTIONCOMMAND_LOOKELECARD="lookelecard";
    public static final String ACTIONCOMMAND_REG="reg";
    public static final String ACTIONCOMMAND_LOGIN="login";
    public static final String ACTIONCOMMAND_IGNORE="ignore";
    /**
     * Listeners are called in the order they were added. A listener added twice is called twice.
     */
    private List<ActionListener> listeners=null;
    private JTextArea textEcecCard;
    private JPanel panelElecCard;
    private OButtonEx btnLookElecard;
    private JTextArea textReg;
    private JTextArea textRegTip1;
    private JTextArea textRegTip4;
    private OButtonEx btnReg;
    private OButtonEx btnLogin;
    private OButtonEx btnIgnore;
    private UIAdapterUtil adapter=UIAdapterUtil.getInstance();
    private  int compHeight;
    private  int space;
    private Font descFont;
    private Font bodyFont;
    /**
     * The data map goes only to the electronic card panel. Fonts and spacing are read here because
     * layoutContainer uses them.
     */
    public RegCloudUserGuidePanel(Map<String,Object> data){
        listeners=new ArrayList<ActionListener>();
        compHeight=adapter.getGlobalBaseSize("COMP_HEIGHT");
        space=adapter.getGlobalBaseSize("SPACING");
        descFont=adapter.getGlobalFont("DESCRIPTION_FONT");
        bodyFont=adapter.getGlobalFont("BODY_FONT");
        setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        setLayout(new RegCloudUserGuidePanelLayout());
        textEcecCard=new JTextArea(adapter.getGlobalString("CloudUser_Guide_Tip_Elecard"));
        textEcecCard.setFont(descFont);
        textEcecCard.setOpaque(false);
        textEcecCard.setLineWrap(true);
        textEcecCard.setEditable(false);
        panelElecCard=new ElectronicCardPanel(data);
        btnLookElecard=new OButtonEx(adapter.getGlobalString("CloudUser_Guide_Button_Elecard"),OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnLookElecard.setActionCommand(ACTIONCOMMAND_LOOKELECARD);
        btnLookElecard.addActionListener(this);



        textReg=new JTextArea(adapter.getGlobalString("CloudUser_Guide_Tip_AskHaveDordeniaID"));
        textReg.setLineWrap(true);
        textReg.setEditable(false);
        textReg.setOpaque(false);
        textReg.setFont(descFont);

        textRegTip1=new JTextArea(adapter.getGlobalString("CloudUser_Guide_Tip_DordeniaIDShare"));
        textRegTip1.setFont(descFont);
        textRegTip1.setLineWrap(true);
        textRegTip1.setEditable(false);
        textRegTip1.setOpaque(false);

        textRegTip4=new JTextArea(adapter.getGlobalString("CloudUser_Guide_Tip_DordeniaIDSetting"));
        textRegTip4.setForeground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        textRegTip4.setFont(descFont);
        textRegTip4.setLineWrap(true);
        textRegTip4.setEditable(false);
        textRegTip4.setOpaque(false);

        btnReg=new OButtonEx(adapter.getGlobalString("CloudUser_Guide_Button_DordeniaIDReg"),OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnReg.setActionCommand(ACTIONCOMMAND_REG);
        btnReg.addActionListener(this);

        btnLogin=new OButtonEx(adapter.getGlobalString("CloudUser_Guide_Button_DordeniaIDLogin"),OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnLogin.setActionCommand(ACTIONCOMMAND_LOGIN);
        btnLogin.addActionListener(this);

        btnIgnore=new OButtonEx(adapter.getGlobalString("CloudUser_Guide_Button_DordeniaIDIgnore"),OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnIgnore.setActionCommand(ACTIONCOMMAND_IGNORE);
        btnIgnore.addActionListener(this);

        add(textEcecCard);
        add(panelElecCard);
        add(btnLookElecard);
        add(textReg);
        add(textRegTip1);
        add(textRegTip4);
        add(btnReg);
        add(btnLogin);
        add(btnIgnore);

    }

    public void addActionListener(ActionListener listener){
        listeners.add(listener);
    }
    /**
     * The size is read on each pass of the loop, so a listener added during dispatch is also
     * called in the same round.
     */
    public void fireActionPerformed(ActionEvent e){
        for(int i=0;i<listeners.size();i++){
            listeners.get(i).actionPerformed(e);
        }
    }

    public void actionPerformed(ActionEvent e) {
        fireActionPerformed(e);
    }

    /**
     * Places the children by absolute bounds, so add order does not matter. On screen, Ignore sits
     * above Login.
     */
    class RegCloudUserGuidePanelLayout implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {

        }

        public void removeLayoutComponent(Component comp) {
        }

        /**
         * Reports a fixed 1000 by 1000 whatever the children are. The minimum size is the same.
         */
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(1000,1000);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            int offset;
            int contentW=443;
            // The column is 443 wide and centered. For a panel 1000 wide, offsetx is (1000-443)/2
            // = 278. A panel narrower than 443 gives a negative offset, so the column is clipped
            // on the left.
            int offsetx=(parent.getWidth()-contentW)/2;
            int offsety=20;
            //textEcecCard
            int stringH=adapter.getStringH(descFont);
            textEcecCard.setBounds(offsetx, offsety, contentW, stringH);
            offsety+=stringH;
            offsety+=space*2;

            //panelElecCard
            panelElecCard.setBounds(offsetx, offsety, contentW, 180);
            offsety+=panelElecCard.getBounds().height;
            offsety+=space*3;

            //btnLookElecard
            offset=(contentW-btnLookElecard.getDefaultSize().width)/2;
            btnLookElecard.setBounds(offsetx+offset, offsety,btnLookElecard.getDefaultSize().width, btnReg.getDefaultSize().height);
            offsety+=btnLookElecard.getBounds().height;
            offsety+=60;

            //textReg
            textReg.setBounds(offsetx, offsety, contentW, stringH);
            offsety+=textReg.getBounds().height;
            offsety+=space*4;

            //textRegTip1
            textRegTip1.setBounds(offsetx, offsety, contentW, stringH*4);
            offsety+=textRegTip1.getBounds().height;
            offsety+=space*4;

            //btnReg
            btnReg.setBounds(offsetx, offsety, contentW, btnReg.getDefaultSize().height);
            offsety+=btnReg.getBounds().height;
            offsety+=space*2;

            //btnIgnore
            btnIgnore.setBounds(offsetx, offsety, contentW, btnReg.getDefaultSize().height);
            offsety+=btnIgnore.getBounds().height;
            offsety+=space*2;

            //btnLogin
            btnLogin.setBounds(offsetx, offsety, contentW, btnReg.getDefaultSize().height);
            offsety+=btnLogin.getBounds().height;
            offsety+=space*4;

            //textRegTip4
            textRegTip4.setBounds(offsetx, offsety, contentW, stringH*2);

        }
    }
}
