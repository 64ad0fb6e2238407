/*
 * An abstract modal dialog that asks for a node name plus an annotation type and suggests names of
 * existing nodes while the user types. Each edit of the text field runs isBtnOkEnable, which
 * validates the trimmed text with the subclass's checkString and toggles the error label and OK
 * button. When the text is valid, it restarts a 200 ms timer that queries matching nodes on a
 * worker thread and lists them in a popup. Picking a suggestion by click or Enter goes through
 * setNodeName, which fills the field and the combo. The init flag makes the listeners ignore text
 * that the code sets itself. setNodeid and setNodes supply the edited node and the names to keep
 * out of the suggestions.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.basic.nodeanno.NodeAnnoData;
import com.dordenia.app.explorer.widget.basic.nodeanno.ONodeAnnoComboCellRender;
import com.dordenia.app.explorer.widget.basic.nodeanno.ONodeAnnoComboUI;
import com.dordenia.app.explorer.widget.basic.nodeanno.ONodeAnnoTipPopupMenu;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.tool.frame.HtmlViewerPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.event.ChoiceSelectionEvent;
import com.dordenia.framework.widget.basic.event.ChoiceSelectionListener;
import com.dordenia.platform.json.JSONObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Registers itself as listener for its own text document, buttons, help link, combo, key presses
 * and suggestion popup, and each callback below dispatches to the matching handler.
 */
public abstract class ONodeNameAnnoDialog
        extends ONormalFrame
        implements DocumentListener, ActionListener, ItemListener, KeyListener, ChoiceSelectionListener {


  /**
   * Set as the help link's action command and compared in actionPerformed to tell a help-link
   * click apart from the two buttons.
   */
  private final String ACTION_ANNO_HELP = "show_annohelp";//标注帮助动作

  private String tipString;//标签
  private String checkString;//检测提示

  private JLabel textLabel;//标签
  private JLabel checkLabel;//检测提示
  private OTextField textField;//输入框

  private JLabel otherTipLabel;//其他提示:可以为空

  private String textBtnOk;//ok按钮
  private String textBtnNo;//cancel按钮
  private static UIAdapterUtil adapter = UIAdapterUtil
          .getInstance();//UI客户端的工具类，用于得到UI规范定义的常量
  /**
   * Row height shared by every control in OAlertPanelLayout, read once in initComp before any
   * layout runs.
   */
  private int compH;//输入框高
  private OWaiting waiting;//等待组件

  private JLabel labelAnno;//标注类型标签
  private OHref hrefAnno;//标注帮助链接
  private OComboBoxNoBorder comboAnno;//标注类型下拉框
  private ONodeAnnoTipPopupMenu tipPopupMenu;//提示列表对话框

  private List<AnnotationType> annoOptions;//标注类型
  private List<NodeAnnoData> annoOptionList;//标注类型
  private List<NodeAnnoData> tipDataList;//提示的数据列表

  private String nodeid;//结点id
  private Percnode percNode;//结点
  /**
   * Kept false while the code itself changes the text or combo, so isBtnOkEnable and
   * itemStateChanged ignore the events that change fires; it also starts false so events raised
   * while initComp builds the controls are ignored.
   */
  private boolean init = false;//初始化结束
  private List<Percnode> nodes;//所有结点列表
  /**
   * Display names taken from setNodes; any suggestion with one of these names is dropped in
   * queryNodeName.
   */
  private Set<String> setExistNames = new HashSet<>();

  /**
   * initComp runs before init turns true, so no listener reacts to the construction itself.
   */
  public ONodeNameAnnoDialog(String title, String frameClass, String tipString, String checkString) {
    super(title, frameClass, true, new boolean[]{true, true, false});
    this.tipString = tipString;
    this.checkString = checkString;
    this.setMaximizable(false);
    this.setIconifiable(false);
    initComp();
    init = true;
  }

  Timer timer;

  @Override
  public void lockFrame(OBaseFrame lockFrame) {
    super.lockFrame(lockFrame);
    timer = new Timer(100, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        textField.requestFocusInWindow();
        timer.stop();
      }
    });
    timer.start();
  }

  /**
   * Uses the frame class "OISEditor" and sizes the dialog from adapter constants after the full
   * setup in the other constructor.
   */
  public ONodeNameAnnoDialog(String title, String tipString, String checkString) {
    this(title, "OISEditor", tipString, checkString);
    this.setSize(adapter.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"), adapter
            .getLocalBaseSize("DIALOG_NEWLABEL_ANNO_HEIGHT"));
  }

  /**
   * Subclass validation of the trimmed input: true hides the error label and enables OK, false
   * shows the error label and disables OK.
   */
  public abstract boolean checkString(String text);

  private void initComp() {
    compH = adapter.getGlobalBaseSize("COMP_HEIGHT");

    //标签
    textLabel = new JLabel(tipString);
    textLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
    //输入框
    textField = new OTextField();
    textField.getDocument().addDocumentListener(this);
    textField.addKeyListener(this);
    //检测标签
    checkLabel = new JLabel();
    BufferedImage img = (BufferedImage) adapter
            .getGlobalImage("/basic/widget/input_error.png");
    checkLabel.setIcon(new ImageIcon(img));
    checkLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
    checkLabel.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
    checkLabel.setText(checkString);

    //其他提示标签
    otherTipLabel = new JLabel();
    otherTipLabel.setVisible(false);

    tipDataList = new ArrayList<>();

    //选择标注类型标签
    labelAnno = new JLabel(adapter.getLocalString("Pips_NewLabel_SelectAnno"));
    labelAnno.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
    //链接
    hrefAnno = new OHref(adapter.getLocalString("Pips_NewLabel_WhatIsAnno"));
    hrefAnno.setHorizontalAlignment(SwingConstants.RIGHT);
    hrefAnno.setIcon(new ImageIcon(adapter
            .getLocalImage("/explorer/toolbar/group/help.png")));
    hrefAnno.getHrefModel().setTextFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
    hrefAnno.getHrefModel().setNormalColor(adapter.getGlobalColor("BLACK"));
    hrefAnno.getHrefModel().setShowLine(false);//无下划线
    hrefAnno.setActionCommand(ACTION_ANNO_HELP);
    hrefAnno.addActionListener(this);

    //标注类型数据
    annoOptions = new ArrayList<>();
    annoOptions.add(AnnotationType.NONE);
    annoOptions.add(AnnotationType.PERSON);
    annoOptions.add(AnnotationType.ORGANIZATION);
    annoOptions.add(AnnotationType.EVENT);
    annoOptions.add(AnnotationType.PROCESS);
    annoOptionList = new ArrayList<>();
    // Each combo item carries the current node name so the renderer can show it, and
    // refreshAnnoSelectList later overwrites it.
    for (int i = 0; i < annoOptions.size(); i++) {
      NodeAnnoData itemData = new NodeAnnoData(annoOptions.get(i), this
              .getInput());
      annoOptionList.add(itemData);
    }
    //标注类型下拉框
    comboAnno = new OComboBoxNoBorder();
    comboAnno.setHasBorder(true);
    comboAnno.setUI(new ONodeAnnoComboUI(comboAnno));
    comboAnno.setRenderer(new ONodeAnnoComboCellRender());
    comboAnno.setModel(new DefaultComboBoxModel(annoOptionList.toArray()));
    comboAnno.addItemListener(this);


    //主面板
    JPanel pane = new JPanel();
    pane.setOpaque(false);
    // The custom layout places every child at absolute bounds derived from the work pane size.
    pane.setLayout(new OAlertPanelLayout());
    pane.add(textLabel);
    pane.add(textField);
    pane.add(checkLabel);
    pane.add(otherTipLabel);
    pane.add(labelAnno);
    pane.add(hrefAnno);
    pane.add(comboAnno);
    checkLabel.setVisible(false);
    this.setWorkPane(pane);
    //底部
    initBottom();

    //等待组件
    waiting = new OWaiting("");
    int frameWidth = adapter.getFrameWidth();
    int frameHeight = adapter.getFrameHeight();
    int width = frameWidth / 3;
    int height = frameHeight / 5;
    waiting.setBounds((frameWidth - width) / 2, (frameHeight - height) / 3, width, height);
    waiting.setVisible(false);
    this.setGlassPane(waiting);

  }

  /**
   * Button texts fall back to localized defaults only when still null; OK stays disabled until
   * valid text is entered.
   */
  private void initBottom() {
    if (textBtnOk == null) {
      textBtnOk = adapter.getLocalString("Pips_Warn_Go");
    }
    if (textBtnNo == null) {
      textBtnNo = adapter.getLocalString("Pips_Warn_Cancel");
    }
    this.getBtnYes().setText(textBtnOk);
    this.getBtnNo().setText(textBtnNo);
    this.getBtnYes().setEnabled(false);
    this.getBtnYes().addActionListener(this);
    this.getBtnNo().addActionListener(this);
  }


  public void showWaiting(String waitTip, boolean show) {
    waiting.getModel().setTips(waitTip);
    waiting.setVisible(show);
  }

  /**
   * 显示提示菜单
   */
  private void showTextTipPopupMenu() {

    if (tipPopupMenu == null) {
      tipPopupMenu = new ONodeAnnoTipPopupMenu();
      tipPopupMenu.addSelectionListener(this);
    }
    tipPopupMenu.setDataList(tipDataList);
    tipPopupMenu.show(textField, 0, textField.getHeight());

  }

  private void hideTextTipPopupMenu() {

    if (tipPopupMenu != null && tipPopupMenu.isVisible()) {
      tipPopupMenu.setVisible(false);
    }

  }

  /**
   * 根据 节点名称 查询节点，用于名称输入的自动完成.
   */
  private void queryNodeName(final String keyword) {
    FixedThreadPool.getInstance().execute(() -> {
      SwingUtilities.invokeLater(() -> tipDataList.clear());
      String excludeParentNodeid = null;
      if (percNode != null) {
        excludeParentNodeid = percNode.getParentIdList().get(0);
      }
      List<Percnode> list = OISEditorProcessor.queryPercnodeByNameLike(keyword, excludeParentNodeid);
      // A null or empty result hides the popup and leaves the list cleared by the earlier queued
      // task.
      if (null == list || list.isEmpty()) {
        SwingUtilities.invokeLater(() -> hideTextTipPopupMenu());
        return;
      }

      SwingUtilities.invokeLater(() -> {
        // The list is cleared again here, so it holds only this query's results even if another
        // update ran after the first clear.
        tipDataList.clear();
        Set<String> set = new HashSet<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
          AnnotationType annotationType = getAnnotationType(list.get(i));
          String uniqueKey = getUniqueKey(list.get(i).getDispName(), annotationType);
          // Keeps one entry per name and type pair. For example, results Alice/PERSON,
          // Alice/PERSON and Alice/NONE leave two suggestions, and names already in setExistNames
          // are skipped.
          if (!set.contains(uniqueKey) && !setExistNames.contains(list.get(i).getDispName())) {
            set.add(uniqueKey);
            NodeAnnoData data = new NodeAnnoData(annotationType, list.get(i).getDispName());
            data.setKeyword(keyword);
            tipDataList.add(data);
          }
        }
        // If every result was filtered out, the popup is hidden instead of being shown empty.
        if (tipDataList.isEmpty()) {
          hideTextTipPopupMenu();
          return;
        }

        showTextTipPopupMenu();
      });

    });


  }

  private String getUniqueKey(Percnode node) {
    return getUniqueKey(node.getDispName(), getAnnotationType(node));
  }

  /**
   * A null type maps to "none", so ("Alice", null) gives "Alice_none".
   */
  private String getUniqueKey(String nodename, AnnotationType annotationType) {
    String annotype = "none";
    if (annotationType != null) {
      annotype = annotationType.getName();
    }
    return nodename + "_" + annotype;
  }

  /**
   * Returns null only for a null node. Missing or empty additional info, an empty "annotation"
   * value, or a JSON parse failure all yield NONE; otherwise the type is looked up by its name.
   */
  private AnnotationType getAnnotationType(Percnode node) {
    if (node == null) {
      return null;
    }
    String additionalInfo = node.getAdditionalInfo();
    if (additionalInfo == null || additionalInfo.isEmpty()) {
      return AnnotationType.NONE;
    }
    try {
      JSONObject json = new JSONObject(additionalInfo);
      String annotation = json.optString("annotation");
      if (!annotation.isEmpty()) {
        return AnnotationType.getTypeByName(annotation);
      }
    } catch (Exception e) {
      log.error("getAnnotationType error");
    }
    return AnnotationType.NONE;


  }


  /**
   * Opens a separate modal help frame showing the localized HTML document, reusing this dialog's
   * frame class and icon, and locks it to this dialog.
   */
  private void showAnnoHelp() {
    int width = adapter.getLocalBaseSize("HELP_ANNO_HTML_WIDTH");
    int height = adapter.getLocalBaseSize("HELP_ANNO_HTML_HEIGHT");
    ONormalFrame helpFrame = new ONormalFrame("", "", true,
            new boolean[]{false, false, true});
    helpFrame
            .setTitle(adapter.getLocalString("Pips_AnnoHelp_Title"));
    helpFrame.setIconifiable(false);
    helpFrame.setMaximizable(false);
    helpFrame.setSize(width, height);
    HtmlViewerPane viewHelpPane = new HtmlViewerPane(adapter
            .getLocalDocument("AnnoHelp.htmlx"));
    helpFrame.setWorkPane(viewHelpPane.getScrollPane());
    helpFrame.setFrameClass(this.getFrameClass());
    helpFrame.setFrameIcon(this.getFrameIcon());
    helpFrame.open();
    helpFrame.lockFrame(this);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source.equals(this
            .getBtnYes())) {
      this.btnOkClick();
    } else if (source.equals(this
            .getBtnNo())) {
      this.btnNoClick();
    } else if (e.getActionCommand().equals(ACTION_ANNO_HELP)) {
      showAnnoHelp();
    }
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    if (!init) {
      return;
    }
    String str = textField.getText().trim();
    if (str == null || str.isEmpty()) {
      return;
    }
    if (checkLabel.isVisible()) {
      return;
    }
    this.getBtnYes().setEnabled(true);
  }

  @Override
  public void choiceSelectChange(ChoiceSelectionEvent e) {
    Object data = e.getData();
    if (data == null) {
      return;
    }
    NodeAnnoData nodedata = (NodeAnnoData) data;
    setNodeName(nodedata);
  }

  /**
   * init is cleared before the update is queued, so the text change and combo selection below do
   * not re-enter isBtnOkEnable or start a new query. Validation is then repeated inline, and init
   * is restored at the end of the queued task.
   */
  private void setNodeName(NodeAnnoData nodedata) {
    init = false;
    SwingUtilities.invokeLater(() -> {
      textField.setText(nodedata.getNodename());
      refreshAnnoSelectList(nodedata.getNodename());
      // A suggestion without a type leaves the current combo selection unchanged.
      if (nodedata.getAnnotationType() != null) {
        comboAnno.setSelectedIndex(annoOptions
                .indexOf(nodedata
                        .getAnnotationType()));
      }
      String str = textField.getText().trim();
      if (str == null || str.isEmpty()) {
        this.getBtnYes().setEnabled(false);
        checkLabel.setVisible(false);
        otherTipLabel.setVisible(true);
      } else {
        boolean flag = checkString(str);
        if (flag) {
          checkLabel.setVisible(false);
          otherTipLabel.setVisible(true);
          this.getBtnYes().setEnabled(true);
        } else if (!flag) {
          checkLabel.setVisible(true);
          otherTipLabel.setVisible(false);
          this.getBtnYes().setEnabled(false);
          this.getFuncpane().repaint();
          this.repaint();
        }
      }
      init = true;
    });
  }

  /**
   * 确定按钮点击
   */
  public void btnOkClick() {
    this.close();
  }

  /**
   * 取消按钮点击
   */
  public void btnNoClick() {
    this.close();
  }

  @Override
  public void keyTyped(KeyEvent e) {

  }

  @Override
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ENTER && tipPopupMenu != null && tipPopupMenu
            .isVisible() && tipPopupMenu
            .getList()
            .getSelectedValue() != null) {
      setNodeName((NodeAnnoData) tipPopupMenu
              .getList()
              .getSelectedValue());
      this.hideTextTipPopupMenu();
      return;
    } else if (tipPopupMenu != null && tipPopupMenu
            .isVisible() && !tipPopupMenu
            .isFocusTraversable()) {
      switch (e.getKeyCode()) {
        case KeyEvent.VK_UP:
          tipPopupMenu.selectPrevious();
          break;
        case KeyEvent.VK_DOWN:
          tipPopupMenu.selectNext();
          break;
      }
    }
  }

  @Override
  public void keyReleased(KeyEvent e) {
  }

  /**
   * 重置弹窗
   */
  public void resetDialog() {
    this.setInput("");
    checkLabel.setText(checkString);
    checkLabel.setVisible(false);
    this.getBtnYes().setEnabled(false);
  }

  /**
   * 刷新标注类型列表中的结点名称
   */
  private void refreshAnnoSelectList(String name) {

    for (int i = 0; i < annoOptionList.size(); i++) {
      annoOptionList.get(i).setNodename(name);
    }
    comboAnno.repaint();
  }

  /**
   * 输入框文本的改变监听
   */
  @Override
  public void changedUpdate(DocumentEvent e) {
    isBtnOkEnable();
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    isBtnOkEnable();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    if (!isFromInputMethod()) {
      isBtnOkEnable();
    }
  }


  /**
   * Walks the current thread's stack and returns true if any frame is a method named
   * processInputMethodEvent, meaning this change comes from input-method event handling.
   */
  private boolean isFromInputMethod() {
    for (StackTraceElement stackTraceElement : Thread.currentThread()
            .getStackTrace()) {
      if (stackTraceElement.getMethodName()
              .equals("processInputMethodEvent")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Debounce timer for suggestion queries, created on first use and reused afterwards.
   */
  private Timer matchTimer;

  /**
   * The first call creates and starts a 200 ms timer; later calls restart it, so a query fires
   * only 200 ms after the last valid edit. The listener stops the timer after each firing and
   * reads the field text at that moment, so blank text by then hides the popup instead of
   * querying.
   */
  private synchronized void doQueryNodeName() {
    if (matchTimer != null) {
      matchTimer.stop();
    }
    if (matchTimer == null) {
      matchTimer = new Timer(200, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          String str = textField.getText().trim();
          if (str != null && !str.isEmpty()) {
            queryNodeName(str);
          } else {
            hideTextTipPopupMenu();
          }
          matchTimer.stop();
        }
      });
      matchTimer.start();

    } else {
      matchTimer.restart();
    }
  }

  /**
   * Skipped while init is false. It also returns early while the committed text length differs
   * from the full text length, meaning input-method composition text is still uncommitted.
   */
  public void isBtnOkEnable() {
    if (!init) {
      return;
    }
    if (textField.getInputMethodRequests().getCommittedTextLength() != textField
            .getText().length()) {
      return;
    }
    String str = textField.getText().trim();
    // Blank text disables OK without showing an error, shows the other tip, clears the names in
    // the combo and hides suggestions.
    if (str == null || str.isEmpty()) {
      this.getBtnYes().setEnabled(false);
      checkLabel.setVisible(false);
      otherTipLabel.setVisible(true);
      refreshAnnoSelectList(str);
      hideTextTipPopupMenu();
    } else {
      // Valid text enables OK and schedules a suggestion query; invalid text shows the error
      // label, disables OK and hides suggestions.
      boolean flag = checkString(str);
      if (flag) {
        checkLabel.setVisible(false);
        otherTipLabel.setVisible(true);
        this.getBtnYes().setEnabled(true);
        refreshAnnoSelectList(str);
        doQueryNodeName();
      } else if (!flag) {
        checkLabel.setVisible(true);
        otherTipLabel.setVisible(false);
        this.getBtnYes().setEnabled(false);
        this.getFuncpane().repaint();
        this.repaint();
        hideTextTipPopupMenu();
      }
    }
  }

  /**
   * 获取输入
   *
   * @return 输入信息
   */
  public String getInput() {
    return textField.getText();
  }

  /**
   * 获取选中的标注类型
   *
   * @return 标注类型名称
   */
  public String getAnnoType() {
    // Maps the combo's selected index back through annoOptions, which holds the same types in the
    // same order as the combo items.
    int selectedIndex = comboAnno.getSelectedIndex();
    return annoOptions.get(selectedIndex).getName();
  }

  /**
   * 设置输入
   */
  public void setInput(String text) {
    init = false;
    textField.setText(text);
    refreshAnnoSelectList(text);
    init = true;

  }

  public JLabel getCheckLabel() {
    return checkLabel;
  }

  public JLabel getOtherTipLabel() {
    return otherTipLabel;
  }

  public void clearCompState() {
    this.getBtnYes().setEnabled(false);
  }

  /**
   * A null id forgets the edited node and selects NONE. Otherwise the node is loaded and, if
   * found, its stored annotation type is selected; the loaded node also decides which parent
   * queryNodeName excludes.
   */
  public void setNodeid(String nodeid) {
    this.nodeid = nodeid;
    if (nodeid == null) {
      percNode = null;
      comboAnno.setSelectedIndex(0);
      return;
    }
    percNode = OISEditorProcessor.getPercNode("", nodeid, false, false, true);
    if (percNode != null) {
      AnnotationType annotationType = getAnnotationType(percNode);
      if (annotationType != null) {
        comboAnno.setSelectedIndex(annoOptions
                .indexOf(annotationType));
      }

    }
  }


  /**
   * Rebuilds the excluded-name set from the given nodes, so duplicate names collapse into one
   * entry. The list itself is also kept in nodes.
   */
  public void setNodes(List<Percnode> nodes) {
    this.nodes = nodes;
    setExistNames.clear();
    for (Percnode node : nodes) {
      setExistNames.add(node.getDispName());
    }
  }


  /**
   * 自定义的提示面板的布局组件
   */
  public class OAlertPanelLayout implements LayoutManager {

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
      return new Dimension(1000, 1000);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
      return preferredLayoutSize(parent);
    }

    /**
     * The content spans the middle 80 percent of the width, with rows spaced height/9 apart
     * starting one row down. For example, a 500x360 pane gives x=50, width 400 and rows at y=40,
     * 80, 125 (the error label is shifted 5 pixels), 160, 200 (label and link side by side, 200
     * wide each) and 240 for the combo.
     */
    @Override
    public void layoutContainer(Container parent) {
      Dimension d = getWorkpane().getSize();
      int offsetx = d.width / 10;
      int lineH = d.height / 9;
      int offsety = lineH;
      int contentW = d.width * 8 / 10;
      int contentH = compH;
      int textW = d.width * 6 / 10;

      //标签
      ONodeNameAnnoDialog.this.textLabel.setBounds(offsetx, offsety, contentW, contentH);
      offsety += lineH;
      //输入框
      ONodeNameAnnoDialog.this.textField.setBounds(offsetx, offsety, contentW, contentH);
      offsety += lineH;
      //标签检测
      ONodeNameAnnoDialog.this.checkLabel.setBounds(offsetx, offsety + 5, contentW, contentH);
      offsety += lineH;
      //其他提示标签
      ONodeNameAnnoDialog.this.otherTipLabel.setBounds(offsetx, offsety, contentW, contentH);
      offsety += lineH;
      //标注类型标签
      ONodeNameAnnoDialog.this.labelAnno.setBounds(offsetx, offsety, contentW / 2, contentH);
      //标注类型链接
      ONodeNameAnnoDialog.this.hrefAnno.setBounds(offsetx + contentW / 2,
              offsety, contentW / 2, contentH);
      offsety += lineH;
      //标注类型下拉框
      ONodeNameAnnoDialog.this.comboAnno.setBounds(offsetx, offsety, contentW, contentH);
    }
  }
}
