/*
 * Shows one notification in a fixed 380 by 120 pixel panel and turns clicks on it into application
 * launches. A view model supplies the icon, title, content, date and message, and the message's
 * command string decides both the layout and what a click runs. setViewModel triggers
 * updateStatus, which refreshes the widgets later on the Swing event thread; until a non-empty
 * model arrives, the placeholder texts set in initComponents stay visible. Every child reports
 * mouse clicks back to this panel, and mouseClicked dispatches on the component name, then marks
 * the message checked in MessageCenter and notifies the registered ReadListeners.
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.msgcenter.event.ReadEvent;
import com.dordenia.framework.desktop.msgcenter.event.ReadListener;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPanel;
import com.dordenia.framework.widget.desktop.model.NoticePanelViewModel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * 通知提醒主界面板
 */
public class ONoticePanel extends OPanel implements MouseListener {

  /**
   * Null until setViewModel is called; isEmpty treats null and an empty model alike, and in both
   * cases updateStatus leaves the widgets untouched.
   */
  private NoticePanelViewModel viewModel;
  private OPanel infoPl;
  private JLabel iconLb, titleLb, dateLb;
  private JTextArea contentLb;
  private JButton closeBt, checkBt;
  /**
   * 面板的默认长宽
   */
  public static int N_WIDTH = 380;
  public static int N_HEIGTH = 120;
  private UIAdapterUtil adapterUtil;

  /**
   * 组件名称
   */
  private String N_ICON = "N_ICON", N_TITLE = "N_TITLE", INFO_CLOSE_BT = "INFO_CLOSE_BT"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  /**
   * Component names double as click identifiers: mouseClicked compares getName() against these
   * strings, so renaming a component changes what a click on it does.
   */
  private String INFO_CHECK_BT = "INFO_CHECK_BT"; //$NON-NLS-1$
  private String INFO_ONOTICE_PANEL = "INFO_ONOTICE_PANEL"; //$NON-NLS-1$
  private ImageIcon EMPTY_ICON;

  public static final int NAV_SEQUENCE = 0;
  public static final int NAV_CATEGORY = 1;

  /**
   * Called in insertion order by fireReadListener; duplicates are allowed, and each added copy is
   * called.
   */
  public List<ReadListener> listeners = new ArrayList<ReadListener>();

  /**
   * 构造函数
   */
  public ONoticePanel(){
    initComponents();
    initData();
  }

  /**
   * 设置界面显示模型
   *
   * @param viewModel 显示模型
   */
  public void setViewModel(NoticePanelViewModel viewModel) {
    this.viewModel = viewModel;
    updateStatus();
  }

  // 界面布局
  private void initComponents(){
    adapterUtil = UIAdapterUtil.getInstance();
    Image curIcon = adapterUtil.getGlobalImage("/desktop/taskbar/info/empty_notification.png");
    EMPTY_ICON = new ImageIcon(curIcon);
    // Absolute layout: every child is placed with setBounds, so nothing resizes with the panel.
    this.setLayout(null);
    this.setBackground(Color.WHITE);
    this.setSize(N_WIDTH, N_HEIGTH);
    this.setPreferredSize(new Dimension(N_WIDTH, N_HEIGTH));
    this.setBorder(new EmptyBorder(0, 0, 0, 0));
    this.setName(INFO_ONOTICE_PANEL);
    // The panel itself is named INFO_ONOTICE_PANEL, so a click on its bare area opens the message
    // the same way the check button does.
    addMouseListener(this);

    infoPl = new OPanel();
    infoPl.setLayout(null);
    add(infoPl);
    infoPl.setBorder(BorderFactory.createLineBorder(Color.red));
    infoPl.setBackground(Color.WHITE);
    infoPl.setBorder(new EmptyBorder(0,0,0,0));
    infoPl.setBorder(new EmptyBorder(0,0,0,0));
    // Inset by 2 pixels at top and bottom: y=2 and height 120-4=116.
    infoPl.setBounds(0, 2, N_WIDTH, N_HEIGTH-4);

    iconLb = createLabelIcon("/desktop/taskbar/info/email_notification", N_ICON);
    infoPl.add(iconLb);

    titleLb = createLabel(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_Meeting"), adapterUtil.getGlobalFont("SMALL_TIP_FONT"), N_TITLE); //$NON-NLS-1$
    infoPl.add(titleLb);

    // Date and content reuse the name N_TITLE, so clicks on them fall into mouseClicked's default
    // branch, which only refreshes the display.
    dateLb = createLabel("12:30", adapterUtil.getGlobalFont("SMALLER_TIP_FONT"), N_TITLE); //$NON-NLS-1$
    infoPl.add(dateLb);

    closeBt  = createButton("/desktop/taskbar/info/close_bt", INFO_CLOSE_BT); //$NON-NLS-1$
    infoPl.add(closeBt);

    contentLb = createTextArea(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_NotificationText"), adapterUtil.getGlobalFont("SMALLER_TIP_FONT"), N_TITLE); //$NON-NLS-1$
    infoPl.add(contentLb);

    // Centres the 70 pixel icon vertically in the 116 pixel inner panel: (120-4-70)/2 = 23.
    iconLb.setBounds(0, (N_HEIGTH-4-70)/2, 70, 70);
    titleLb.setBounds(71, 5, 230, 30);
    dateLb.setBounds(310, 5, 36, 30);
    closeBt.setBounds(358, 0, 22, 14);
    contentLb.setBounds(71, 40, 300, 36);

    // Unlike the icon buttons, this one shows text and is drawn with RoundBorder; updateStatus
    // shows it only for messages that have a command.
    checkBt = new JButton();
    checkBt.setText(UIAdapterUtil.getInstance().getGlobalString("Desktop_MessageCenter_Check")); //$NON-NLS-1$
    checkBt.setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TIP_FONT"));
    checkBt.setFocusPainted(false);
    checkBt.setBackground(Color.WHITE);
    checkBt.setForeground(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
    checkBt.setName(INFO_CHECK_BT);
    checkBt.setBorder(new RoundBorder());
    infoPl.add(checkBt);
    checkBt.setBounds(300, 80, 60, 30);

    checkBt.addMouseListener(this);
  }

  // 初始化数据
  public void initData() {
    setEmpty();
  }

  /**
   * Fits text into two lines of the given pixel width. If the text measures under twice the width,
   * wrapping is switched on and the text is returned whole; otherwise wrapping is turned off and
   * the method builds the two lines itself, ending the second with an ellipsis. A null FontMetrics
   * yields the loading string instead.
   */
  private String fetchReadStringInArea(String sText, int width, FontMetrics fmt)
  {
    if (fmt != null)
    {
      // Example: with width 300, text 500 pixels wide gives 200, which is below 300, so the area
      // wraps; text 700 pixels wide gives 400 and is cut.
      int needWidth = fmt.stringWidth(sText) - width;
      if (needWidth < width)
      {
        contentLb.setLineWrap(true);
        return sText;
      } else
      {
        contentLb.setLineWrap(false);
        String cutTextFirst = "";
        String cutTextSecond = "";
        int index = 0;
        boolean firstTrimmed = false;
        char[] texts = sText.toCharArray();
        // Collects characters until the first line reaches the width; index records where the
        // second line starts.
        for (int i = 0; i < texts.length; i++)
        {
          if (fmt.stringWidth(cutTextFirst) >= width)
          {
            index = i;
            break;
          }
          cutTextFirst += texts[i];
        }
        // If the last character pushed the line past the width, the line drops its last two
        // characters, and the second line's start moves back by two so that no characters are
        // skipped.
        if (fmt.stringWidth(cutTextFirst) > width)
        {
          cutTextFirst = cutTextFirst.substring(0, cutTextFirst.length() - 2);
          index--;
          firstTrimmed = true;
        }
        cutTextSecond = sText.substring(firstTrimmed ? index - 1 : index, sText.length() - 1);
        // The second line leaves room for the ellipsis, so its total width stays within that of
        // the first line.
        int leftWidth = fmt.stringWidth(cutTextFirst) - fmt.stringWidth("……");
        String sTmp = "";
        char[] contents = cutTextSecond.toCharArray();
        for (int i = 0; i < contents.length && fmt.stringWidth(sTmp) < leftWidth; i++)
        {
          sTmp += contents[i];
        }
        if (fmt.stringWidth(sTmp) > leftWidth)
        {
          sTmp = sTmp.substring(0, sTmp.length() - 2);
        }
        sTmp += "……";
        // The lines are joined with CRLF because wrapping is off in this branch, so the area
        // breaks only at that point.
        sText = cutTextFirst + "\r\n" + sTmp;
        return sText;
      }
    } else
    {
      return UIAdapterUtil.getInstance().getGlobalString("Widget_Wait_Loading");
    }
  }

  /**
   * Queued with invokeLater so it can be called from any thread; the font metrics and widths are
   * read when the task runs.
   */
  public void updateStatus() {
    SwingUtilities.invokeLater(new Runnable(){
      public void run() {
        FontMetrics fm = null;
        fm = contentLb.getFontMetrics(contentLb.getFont());

        if(!isEmpty()) {
          Image curIcon = adapterUtil.getGlobalImage(viewModel.getAppIconPath());
          iconLb.setIcon(new ImageIcon(curIcon));
          titleLb.setText(viewModel.getTitle());
          // contentLb.getWidth() is the current width, 300 after initComponents, read before the
          // bounds below are reapplied.
          contentLb.setText(fetchReadStringInArea(viewModel.getContent(), contentLb.getWidth(), fm));
          dateLb.setText(viewModel.getDate());

          String cmd = viewModel.getMessage().getCommand();
          // With a command, the block sits at the top and leaves room for the check button at
          // y=80; without one, the title moves down 15 pixels, the content moves down 20, and the
          // button is hidden.
          if(cmd != null && !cmd.equals("")) {
            iconLb.setBounds(0, (N_HEIGTH-4-70)/2, 70, 70);
            titleLb.setBounds(71, 5, 230, 30);
            dateLb.setBounds(310, 5, 36, 30);
            closeBt.setBounds(358, 0, 22, 14);
            contentLb.setBounds(71, 40, 300, 36);
            checkBt.setVisible(true);
          } else {
            iconLb.setBounds(0, (N_HEIGTH-4-70)/2, 70, 70);
            titleLb.setBounds(71, 20, 230, 30);
            dateLb.setBounds(310, 20, 36, 30);
            closeBt.setBounds(358, 0, 22, 14);
            contentLb.setBounds(71, 60, 300, 36);
            checkBt.setVisible(false);
          }
        }
      }
    });
  }

  /**
   * Only delegates to updateStatus, which changes nothing while no model is set.
   */
  private void setEmpty() {
    updateStatus();
  }

  // Callback
  private void callback() {
    // Refreshes only once a model has been set.
    if(viewModel != null) {
      updateStatus();
    }
  }

  private JLabel createLabelIcon(String iconPath, String id) {
    JLabel lb = new JLabel();
    lb.setFont(adapterUtil.getGlobalFont("SMALL_TIP_FONT"));

    if (iconPath != null) {
      Image curIcon = adapterUtil.getGlobalImage(iconPath+".png"); //$NON-NLS-1$
      lb.setIcon(new ImageIcon(curIcon));
    }
    lb.setHorizontalAlignment(JLabel.CENTER);
    lb.setVerticalAlignment(JLabel.CENTER);
    lb.setName(id);
    lb.addMouseListener(this);
    return lb;
  }

  private JTextArea createTextArea(String text, Font font, String id) {
    JTextArea textArea = new JTextArea();
    textArea.setMinimumSize(new Dimension(100, 36));
    textArea.setFont(font);
    if (text != null) {
      textArea.setText(text);
    }
    textArea.setName(id);
    textArea.addMouseListener(this);
    textArea.setEditable(false);
    return textArea;
  }

  private JLabel createLabel(String text, Font font, String id) {
    JLabel lb = new JLabel();
    lb.setFont(font);
    if (text != null) {
      lb.setText(text);
    }
    lb.setName(id);
    lb.addMouseListener(this);
    return lb;
  }

  /**
   * Loads normal, pressed, rollover and disabled icons from iconPath plus .png, _pressed.png,
   * _over.png and _disable.png. Loading errors are printed and the button is still returned,
   * transparent and borderless so that only its icons show.
   */
  private JButton createButton(String iconPath, String id) {
    JButton bt = new JButton();
    bt.addMouseListener(this);
    bt.setName(id);

    try {
      Image curIcon = adapterUtil.getGlobalImage(iconPath+".png"); //$NON-NLS-1$
      bt.setIcon(new ImageIcon(curIcon));
      curIcon = adapterUtil.getGlobalImage(iconPath+"_pressed.png"); //$NON-NLS-1$
      bt.setPressedIcon(new ImageIcon(curIcon));

      curIcon = adapterUtil.getGlobalImage(iconPath+"_over.png"); //$NON-NLS-1$
      bt.setRolloverIcon(new ImageIcon(curIcon));

      curIcon = adapterUtil.getGlobalImage(iconPath+"_disable.png"); //$NON-NLS-1$
      bt.setDisabledIcon(new ImageIcon(curIcon));
    } catch (Exception exp) {
      exp.printStackTrace();
    }
    bt.setOpaque(false);
    bt.setBorder(null);
    bt.setBorderPainted(false);
    bt.setFocusPainted(false);
    bt.setContentAreaFilled(false);
    return bt;
  }

  /**
   * 界面显示模型是否为空
   * @return    是否为空
   */
  private boolean isEmpty(){
    return (viewModel == null || viewModel.isEmpty());
  }

  public void mouseClicked(java.awt.event.MouseEvent e) {
    // Dispatches on the clicked component's name; the close button hides the parent container
    // rather than this panel.
    String name = e.getComponent().getName();
    if(INFO_CLOSE_BT.equals(name)){
      getParent().setVisible(false);
    }else if(INFO_ONOTICE_PANEL.equals(name) || INFO_CHECK_BT.equals(name)){
      try{
        // With a null model this line throws, and like any error below, the exception is only
        // logged.
        Message msg = viewModel.getMessage();
        MessageCenter mc = MessageCenter.getInstance();
        String json = msg.getCommand();
        if(json != null && !json.trim().equals("")){
          JSONObject obj = new JSONObject(msg.getCommand());

          Object[] params = obj.getJSONArray("params").getList().toArray();
          String appname = obj.getString("appname");
          String active = obj.getString("action");
          Boolean openflag = obj.getBoolean("openflag");
          
          // A blank action starts the application with params; otherwise the named action runs
          // with openflag.
          if (active != null && !active.trim().equals("")) {
            OAppManager.getInstance().execAction(appname, active, params, openflag);
          }
          else {
            OAppManager.getInstance().execApplication(appname, params);
          }
        }else{
          OriLog.getLogger(ONoticePanel.class).error("message command field is null!");
        }

        // Re-reads the message by id from MessageCenter so the checked flag comes from the queried
        // record; an empty result throws and is logged. Listeners fire only when the message turns
        // from unchecked to checked.
        msg = mc.queryMessage("id = '" + quoteLiteral(String.valueOf(msg.getId())) + "'").get(0);
        if(!msg.isChecked()){
          msg.setChecked(true);
          mc.updateMessage(msg);
          fireReadListener();
        }
      }catch (Exception ex){          
        OriLog.getLogger(ONoticePanel.class).error("open app failure！", ex);
      }
    }else{
      // Clicks on the labels and the text area only refresh the display.
      callback();
    }
  }

  /**
   * Doubles single quotes for the query literal: it'b becomes it''b.
   */
  private static String quoteLiteral(String value) {
    return value.replace("'", "''");
  }

  public void mousePressed(java.awt.event.MouseEvent e) {
  }

  public void mouseReleased(java.awt.event.MouseEvent e) {
  }

  public JButton getCheckBt() {
      return checkBt;
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  //绘制button的圆角边框
  class RoundBorder implements Border {
    public RoundBorder() {
    }
    public Insets getBorderInsets(Component c) {
      return new Insets(0, 0, 0,0);
    }
    public boolean isBorderOpaque() {
      return false;
    }
    /**
     * Draws from the component's own origin and size, ignoring x and y, with 5 pixel corner arcs;
     * the zero insets leave the button content unpadded.
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      g.setColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
      g.drawRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, 5, 5);
    }
  }
  
  public void addReadListener(ReadListener listener) {
      listeners.add(listener);
  }
  
  public void removeReadListener(ReadListener listener) {
      listeners.remove(listener);
  }
  
  public void fireReadListener() {
      // The event carries the model's current message, so a model must already be set.
      ReadEvent event = new ReadEvent(viewModel.getMessage());
      for (ReadListener listener : listeners) {
          listener.ReadChanged(event);
      }
  }
}
