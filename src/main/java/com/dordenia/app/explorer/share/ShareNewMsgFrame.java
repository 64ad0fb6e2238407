/*
 * Shows one incoming share message in a non-resizable internal frame: a scrollable ShareNewMsgPane
 * in the middle and a custom-laid-out row of buttons at the bottom. showMessage stores the message
 * and notice id and picks the buttons: save and give up when the message has no business data,
 * view details otherwise. actionPerformed handles all three buttons, and each path except a save
 * or a failed lookup ends by closing the frame. A glass-pane overlay with a centered waiting
 * indicator blocks input while showWaiting(true) is in effect, and close always hides it again.
 */
package com.dordenia.app.explorer.share;

import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.transmit.ExplorerTransmitUtils;
import com.dordenia.app.explorer.transmit.NewMsgFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class ShareNewMsgFrame extends NewMsgFrame implements ActionListener {

    private Logger logger = OriLog.getLogger(ShareNewMsgFrame.class);

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * 主面板
     */
    private ShareNewMsgPane detailPane;

    private JScrollPane scrollPane;

    /**
     * 保存到本地按钮
     */
    private OButtonEx saveToLocalBtn;
    /**
     * Visible together with saveToLocalBtn, only when the message has no business data.
     */
    private OButtonEx giveUpBtn;

    /**
     * 查看详情按钮
     */
    private OButtonEx lookDetailBtn;

    /**
     * 下部的操作面板
     */
    private JPanel buttonPane;

    /**
     * 安全距离,供layout使用
     */
    private int space;

    /**
     * 收到的分享消息
     */
    private TransMessage message;

    /**
     * 通知id
     */
    private String noticeId;

    /**
     * 被分享到的信息id
     */
    private String isid;

    /**
     * 生成一个蒙版,放在glasspane上面,遮蔽掉所有事件,然后放一个waiting组件和容器一起显示,等待的时候组件可以一起转圈
     */
    private OWaiting waiting;
    /**
     * 原本的content面板
     */
    private Container messageContentPane;

    /**
     * 正文上面的提示
     */
    private JLabel tipPane;

    /**
     * 分享消息窗口<br>
     * 中间内容区显示消息<br>
     * 底部为功能按钮:保存到本地、放弃、查看详情<br>
     */
    public ShareNewMsgFrame() {
        //1.传入boolean数组调用父类构造
        super( new boolean[3]);
        // The title and every visible string come from UIAdapterUtil keys, so text follows the
        // localized resources.
        ImageIcon frameIcon = new ImageIcon(adapterUtil.getLocalImage("/explorer/logo/pips.png"));
        this.setFrameIcon(frameIcon);
        this.setTitle(adapterUtil.getLocalString("Share_NewMsgFrame_Title"));

        // 2.动态调节窗口尺寸
        this.setSize(
                adapterUtil.getLocalBaseSize("SHARE_NEWMSG_FRAME_WIDTH")
                , adapterUtil.getLocalBaseSize("SHARE_NEWMSG_FRAME_HEIGHT"));

        //3.主面板
        detailPane = new ShareNewMsgPane();

        //4.将主面板添加到滚动条组件上
        scrollPane = new JScrollPane(detailPane);
        scrollPane.setOpaque(true);
        scrollPane.setBorder(null);
        // 不允许横向滚动,垂直轴向允许自动隐藏滚动条
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        // 要使用自己的滚动条
        OScrollBar scrollBar = new OScrollBar(JScrollBar.VERTICAL);
        // The custom bar replaces the default one after the policies are set, so the as-needed
        // vertical policy applies to the OScrollBar.
        scrollPane.setVerticalScrollBar(scrollBar);

        //5.滚动条组件,装入框架
        this.setWorkPane(scrollPane);

        // 5.1.禁止最大化
        this.setMaximizable(false);
        // 5.2.不可最小化
        this.setIconifiable(false);

        // 间距,供按钮布局使用
        space = adapterUtil.getGlobalBaseSize("SPACING");
        //4.获取底部面板
        buttonPane = this.getFuncpane();

        // The inherited function pane's children are cleared first, so only these three buttons
        // are laid out by ButtonPaneLayout.
        buttonPane.removeAll();
        buttonPane.setLayout(new ButtonPaneLayout());
        //5.1.创建保存到本地按钮
        saveToLocalBtn = new OButtonEx(adapterUtil.getLocalString("Share_NewMsgFrame_Btn_Save")
                , OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        saveToLocalBtn.setActionCommand("SaveToLocal");
        saveToLocalBtn.addActionListener(this);
        //5.2.创建放弃按钮
        giveUpBtn = new OButtonEx( adapterUtil.getLocalString("Share_NewMsgFrame_Btn_Giveup")
                ,OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND );
        giveUpBtn.setActionCommand("Giveup");
        giveUpBtn.addActionListener(this);
        //5.2.1.创建查看详情按钮
        lookDetailBtn = new OButtonEx( adapterUtil.getLocalString("Share_NewMsgFrame_Btn_LookDetail")
                ,OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND );
        lookDetailBtn.setActionCommand("LookDetail");
        lookDetailBtn.addActionListener(this);
        //6.将按钮放置在制定位置上
        buttonPane.add(saveToLocalBtn);
        buttonPane.add(giveUpBtn);
        buttonPane.add(lookDetailBtn);

        waiting = new OWaiting(adapterUtil.getLocalString("Share_NewMsgFrame_Waiting"));
        waiting.setVisible(false);

        //生成一个蒙版,放在glasspane上面,遮蔽掉所有事件,然后放一个waiting组件和容器一起显示,等待的时候组件可以一起转圈
        final JPanel glassPane = new JPanel();
        glassPane.setOpaque(false);
        // Three rows and three columns at 30/40/30 percent put cell 1 1 in the middle of the
        // frame, where the waiting indicator sits.
        glassPane.setLayout(new MigLayout("","[30%][40%,center][30%]","[30%][40%,center][30%]"));

        //等待图,放到正中央
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting,"cell 1 1");

        // These empty listeners consume mouse, motion and key events on the visible glass pane, so
        // nothing underneath reacts while waiting.
        glassPane.addMouseListener(new MouseAdapter() {});
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {});
        glassPane.addKeyListener(new KeyAdapter() {});
        // With traversal keys disabled, Tab is delivered to the glass pane instead of moving focus
        // to a component below it.
        glassPane.setFocusTraversalKeysEnabled(false);
        glassPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                // When the overlay appears, focus moves to the glass pane so key presses are not
                // delivered to a field underneath.
                glassPane.requestFocusInWindow();
            }
        });
        this.setGlassPane(glassPane);

        // 工作面板
        this.messageContentPane = this.getContentPane();

    }

    /**
     * Shows a wait cursor on the clicked button and resets it on every return path except an
     * exception thrown by the save path. Save and a failed detail lookup return early and leave
     * the frame open. Give up, a successful lookup, or a logged exception fall through to close().
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        OButtonEx btn = (OButtonEx)e.getSource() ;
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The saver gets this frame and the notice id, so saving does not close the frame here;
        // the return skips the shared close() below.
        if (e.getActionCommand().equals("SaveToLocal")) {
            ExplorerNewMsgSaver saver = new ExplorerNewMsgSaver(this.message, this, this.noticeId, true);
            saver.saveMessage();
            btn.setCursor(null);
            return;
        } else if(e.getActionCommand().equals("Giveup")) {
            // Uses the pane's current message, which showNewMessage sets from the same message,
            // and then falls through to close the frame.
            this.giveupCurMsg(this.detailPane.getCurMessage());
        } else if(e.getActionCommand().equals("LookDetail")){
            try {
                JSONObject bizData = this.message.getBizData();
                String[] infoidArray = null;
                // A missing infoids key leaves infoidArray null, which the loop below treats like
                // no match and shows the deleted-info warning.
                if(bizData.has("infoids")){
                    String infoIds = bizData.getString("infoids");
                    infoidArray = infoIds.split(",");
                }

                boolean exist = false;
                if(infoidArray != null && infoidArray.length > 0){
                    // Takes the first id the cache resolves. For example, with "a,b,c" where only
                    // b is cached, isid becomes b's info id and c is never checked.
                    for (int i = 0; i < infoidArray.length; i++) {
                        InfoSelect infoSelect = OISEditorProcessor.selectInfoFromCache(infoidArray[i]);
                        if(infoSelect != null){
                            this.isid = infoSelect.getInfoid();
                            exist = true;
                            break;
                        }
                    }
                }

                // 信息被删除
                if( !exist ){
                    // The alert is opened with closeParentFrame false, so the share frame stays
                    // open after the user dismisses the warning.
                    String alertMessage = adapterUtil.getLocalString("Share_Cloud_NewMsg_SharedInfo_Deleted");
                    OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.WARN;
                    showAlertFrame(alertMessage, confirmType , false);
                    btn.setCursor(null);
                    return;
                }

                //执行命令,打开信息
                SwingUtilities.invokeLater(
                    () ->  ToolImportUtil.callExplorerOpenInfo( this.isid )
                );

            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
        this.close();
        btn.setCursor(null) ;
    }

    /**
     * Opens a warning or alert dialog locked to this frame. When closeParentFrame is true,
     * pressing OK also closes this frame after the dialog's own OK handling.
     */
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type, final boolean closeParentFrame){
        final OAlertFrame alertdialog = new OAlertFrame( adapterUtil.getGlobalString("Global_Title_Alert"), getFrameClass(), msg, type){
            @Override
            public void btnOkClick(){
                super.btnOkClick();
                if(closeParentFrame){
                    ShareNewMsgFrame.this.close();
                }
            }
        };
        alertdialog.open();
        alertdialog.lockFrame(ShareNewMsgFrame.this);
    }

    /**
     * 消息是否正在展现
     * @param msgId
     * @return
     */
    @Override
    public boolean isShowingMsg( String msgId ){
        // Null-safe on the frame side: false until the first showMessage call.
        return  this.message != null && this.message.getMsgid().equals( msgId );
    }

    /**
     * 展现新消息
     */
    @Override
    public void showMessage( TransMessage transMessage, String noticeId ){
        // noticeId is kept for giveupCurMsg, which deletes the notification by this id rather than
        // by anything taken from the message.
        this.message = transMessage;
        this.noticeId = noticeId;

        // 当不存在业务数据时显示保存和放弃按钮,否则显示查看详情按钮
        boolean isBizDataNull = transMessage.getBizData() ==null;
        // Visibility is set before revalidate, because ButtonPaneLayout decides the layout branch
        // from giveUpBtn's visibility.
        this.saveToLocalBtn.setVisible( isBizDataNull );
        this.giveUpBtn.setVisible( isBizDataNull );
        this.lookDetailBtn.setVisible( !isBizDataNull );

        // Restores the content pane saved in the constructor, so the frame always shows the
        // message view again.
        this.setContentPane(this.messageContentPane);
        // 滚动到顶端
        this.scrollPane.getViewport().setViewPosition(new Point(0, 0));
        this.detailPane.showNewMessage(this.message);
        // A new message always clears any waiting overlay left from earlier work.
        this.showWaiting(false);
        // 重新验证内容
        this.revalidate();
    }


    /**
     * 放弃当前消息
     */
    public  void giveupCurMsg(TransMessage curMessage) {
        //将消息状态修改为：无用
        ExplorerTransmitUtils.changeTransMessageStatus( curMessage.getMsgid() , 2 );
        // 删除消息
        MessageCenter.getInstance().deleteMessageById(noticeId, true);
    }

    @Override
    public void close() {
        // The overlay is hidden after the parent closes, so the frame is not reused with input
        // still blocked.
        super.close();
        if(this.waiting.isVisible()){
            showWaiting(false);
        }
    }

    /**
     * The glass pane and the indicator are toggled together: the glass pane blocks input and the
     * indicator shows progress.
     */
    public void showWaiting(boolean show){
        this.getGlassPane().setVisible(show);
        this.waiting.setVisible(show);
    }

    /**
     * 按钮布局
     */
    public class ButtonPaneLayout implements LayoutManager{

        @Override
        public void addLayoutComponent(String name, Component comp) {

        }

        @Override
        public void removeLayoutComponent(Component comp) {

        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0 , 0);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0 , 0);
        }

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int btnSaveToLocalW = 0;
            int lookDetailBtnW = 0;
            int btnSaveToCloudW = 0;
            int btnGiveupW = 0;

            // index counts buttons already placed from the right. Each button adds 2*space to its
            // distance from the right edge.
            int index = 1;

            int btnoffsety = ShareNewMsgFrame.this.space * 2;

            // This check picks the branch: when give up is hidden, only the view-details button is
            // placed.
            if(ShareNewMsgFrame.this.giveUpBtn.isVisible()) {
                if(ShareNewMsgFrame.this.giveUpBtn != null && ShareNewMsgFrame.this.giveUpBtn.isVisible()) {
                    btnGiveupW = ShareNewMsgFrame.this.adapterUtil.getButtonW( "FUNCTION" , ShareNewMsgFrame.this.giveUpBtn.getFont() , ShareNewMsgFrame.this.giveUpBtn.getText() );
                    // For example, with width 400, space 5 and a give-up width of 80, x = 400 - 10
                    // - 80 = 310.
                    ShareNewMsgFrame.this.giveUpBtn.setBounds(width - 2 * ShareNewMsgFrame.this.space * index - btnGiveupW ,
                            btnoffsety,
                            btnGiveupW,
                            ShareNewMsgFrame.this.getButtonh());
                    index += 1 ;
                }

                if( ShareNewMsgFrame.this.saveToLocalBtn != null && ShareNewMsgFrame.this.saveToLocalBtn.isVisible() ){
                    btnSaveToLocalW  = ShareNewMsgFrame.this.adapterUtil.getButtonW( "FUNCTION" , ShareNewMsgFrame.this.saveToLocalBtn.getFont() , ShareNewMsgFrame.this.saveToLocalBtn.getText() );
                    // btnSaveToCloudW is always 0 here. With width 400, space 5, save width 100
                    // and give-up width 80, x = 400 - 20 - 100 - 80 = 200. The save button ends at
                    // 300, which leaves a 10-pixel gap before give up.
                    ShareNewMsgFrame.this.saveToLocalBtn.setBounds(width - 2 * ShareNewMsgFrame.this.space * index - btnSaveToLocalW - btnSaveToCloudW - btnGiveupW ,
                            btnoffsety,
                            btnSaveToLocalW,
                            ShareNewMsgFrame.this.getButtonh());
                }

            }else {
                if(ShareNewMsgFrame.this.lookDetailBtn.isVisible()) {
                    // The measured width is widened by 35 percent and then truncated. A measured
                    // 80 becomes 108, and with width 400 and space 5 the button starts at x = 400
                    // - 10 - 108 = 282.
                    lookDetailBtnW = (int)( ShareNewMsgFrame.this.adapterUtil.getButtonW( "FUNCTION" , ShareNewMsgFrame.this.lookDetailBtn.getFont() , ShareNewMsgFrame.this.lookDetailBtn.getText() ) * 1.35);
                    ShareNewMsgFrame.this.lookDetailBtn.setBounds(width - 2 * ShareNewMsgFrame.this.space * index - lookDetailBtnW ,
                        btnoffsety,
                        lookDetailBtnW,
                        ShareNewMsgFrame.this.getButtonh());
                }
            }

        }

    }
}
