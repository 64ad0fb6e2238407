/*
 * Shows a recommended template of life-domain nodes as two rows of icon check boxes, with buttons
 * to step back or finish. doInit clears the pane, looks up a template whose name joins the cached
 * life and child states, turns its enabled and disabled node id lists into PercNodeParam objects
 * through two storage queries, and builds one check box per node. init then creates the label and
 * buttons, computes absolute bounds in calParameters and applies them in addComponents, so those
 * three must run in that order. The chosen template and, on completion, the disabled-node boxes
 * are passed to other steps through InitUICache.
 */
package com.dordenia.framework.init.widget.view;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.init.base.view.OInitBasePane;
import com.dordenia.framework.init.event.NavigationChangeEvent;
import com.dordenia.framework.init.widget.model.InitUICache;
import com.dordenia.framework.init.widget.model.PercNodeParam;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.validation.Cardinality;
import com.dordenia.sysplat.common.tool.validation.Reporter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class OInitPipsSetPane extends OInitBasePane implements Reporter {
    private Logger logger= OriLog.getLogger(this.getClass());
    /**
     * Heading placed between the two rows of boxes; it is hidden when the template has no disabled
     * nodes.
     */
    private JLabel lblFourthTitle;
    private int lblFourthTitleWidth;
    private int lblFourthTitleHeight;
    private int ckbWidth;
    private int ckbHeight;
    private JPanel panelContent;
    private int scrollBarWidth = 0;
    /**
     * Base spacing unit from "SPACING"; calParameters multiplies it to set gaps between boxes,
     * rows and buttons.
     */
    int space = 0;
    int compHeight = 0;
    // 功能按钮的宽和高
    private int btnWidth = 0;
    private int btnHeight = 0;
    private Rectangle panelRect;
    /**
     * Boxes for nodes the template marks enabled, laid out in the first row.
     */
    private List<PercNodeIconCheckBox> defaultItems;
    /**
     * Boxes for nodes the template marks disabled, laid out in the second row and handed on when
     * the user completes.
     */
    private List<PercNodeIconCheckBox> otherItems;

    private UIAdapterUtil uIAdapterUtil;

    private Map<JComponent, Object> map;

    private int titleHeight = 0;

    private OButtonEx btnLast;
    private OButtonEx btnComplete;

    /**
     * The null layout means every child needs explicit bounds, which calParameters computes and
     * addComponents applies.
     */
    public OInitPipsSetPane() {
        this.setLayout(null);
        setOpaque(false);
        map = new HashMap<JComponent, Object>();
        uIAdapterUtil = UIAdapterUtil.getInstance();

    }

    public void doInit() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Drops children from any earlier run so a repeated doInit does not stack old boxes under
        // new ones.
        this.removeAll();
        this.revalidate();
        this.repaint();
        defaultItems = new ArrayList<PercNodeIconCheckBox>();
        otherItems = new ArrayList<PercNodeIconCheckBox>();
        setLifeDomains();
        init();
        this.setCursor(null);
    }

    /**
     * 设置生活领域信息
     */
    private void setLifeDomains() {
        defaultItems.clear();
        otherItems.clear();
        JSONObject selectPt = this.getRecommendTpl();
        // With no template both lists stay empty, so calParameters lays out only the heading and
        // buttons, using a first-row height of 0.
        if (selectPt == null) {
            return;
        }
        // The chosen template is cached so that other steps can read it.
        InitUICache.putDataToCache("PIPS_TEMPLATE_SELECT", selectPt);
        JSONArray enabledList = selectPt.optJSONArray("enablenodelist");
        JSONArray disabledList = selectPt.optJSONArray("disablenodelist");
        try {
            for (int i = 0; i < enabledList.length(); i++) {
                // The elements are PercNodeParam objects stored by getRecommendTpl rather than
                // parsed JSON, hence the cast.
                this.createIconCheckBox((PercNodeParam) enabledList.get(i));
            }
            for (int i = 0; i < disabledList.length(); i++) {
                this.createIconCheckBox((PercNodeParam) disabledList.get(i));
            }
        } catch (JSONException ex) {
            // A JSONException ends the loops early, but boxes already created stay in their lists.
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 生成单个生活领域的checkbox
     */
    private void createIconCheckBox(PercNodeParam param) {
        PercNodeIconCheckBox item = null;
        // The node's enabled flag alone decides which list and row it joins and which flags its
        // box is built with.
        if (param.isEnabled()) {
            item = new PercNodeIconCheckBox(param, true, false, false);
            defaultItems.add(item);
        } else {
            item = new PercNodeIconCheckBox(param, false, true, true);
            otherItems.add(item);
        }
        item.setOpaque(false);
        item.getActive().setBorderColor(uIAdapterUtil.getGlobalColor("WHITE"));
        item.getActive().setForeground(
            uIAdapterUtil.getGlobalColor("WHITE"));
        if(item.getShowItemName()!=null){
            item.getShowItemName().setForeground(
                uIAdapterUtil.getGlobalColor("WHITE"));
        }
        item.setBackground(
            uIAdapterUtil.getGlobalColor("DEEP_BLUE"));
    }

    /**
     * 获取推荐模版
     */
    public JSONObject getRecommendTpl() {
        // 获取生命状态信息
        String life = InitUICache.getLifeState();
        // 获取婚姻状态信息
        InitUICache.getMaritalState();
        // 获取孩子状态信息
        String child = InitUICache.getChildState();
        // Localized combo texts map to fixed keys, and a text that matches none passes through
        // unchanged; for example, work plus has-children gives the template name "workwithchild".
        if (life.equals(uIAdapterUtil.getGlobalString("Init_Regist_Combox_Work"))) {
            life = "work";
        } else if (life.equals(uIAdapterUtil.getGlobalString("Init_Regist_Combox_School"))) {
            life = "student";
        } else if (life.equals(uIAdapterUtil.getGlobalString("Init_Regist_Combox_Other"))) {
            life = "other";
        }
        if (child.equals(uIAdapterUtil.getGlobalString("Init_Regist_Combox_NoChildren"))) {
            child = "withoutchild";
        } else if (child.equals(uIAdapterUtil.getGlobalString("Init_Regist_Combox_HasChildren"))) {
            child = "withchild";
        }
        // 根据信息生成模版名称
        String tempPtName = life + child;
        try {
            // 获取模版数据，单引号转义后再拼入条件
            JSONObject queryRet = SQLStorageService.getInstance().query("user.baseTemplate",
                    "templateName,enableNodeList,disableNodeList", "templateName='"
                    + tempPtName.replace("'", "''") + "'", "");
            // Any return code other than 1 counts as no template.
            if (queryRet.getInt("returncode") != 1) {
                return null;
            }
            JSONArray array = queryRet.optJSONArray("result");
            // Only the first matching row is used, and an empty result yields null.
            if (array.length() > 0) {
                JSONObject tplObj = array.optJSONObject(0);
                // Keys are read in lower case, the form in which the result rows carry the
                // selected columns.
                String enableNodes = tplObj.optString("enablenodelist");
                String disableNodes = tplObj.optString("disablenodelist");
                // 获取启用的分区列表
                List<PercNodeParam> list = this.convertToPercNodeParams(enableNodes, true);
                // 获取非启用的分区列表
                List<PercNodeParam> list1 = this.convertToPercNodeParams(disableNodes, false);
                // Replaces the raw id strings with parameter lists, which setLifeDomains later
                // reads back under the same keys.
                tplObj.put("enablenodelist", list);
                tplObj.put("disablenodelist", list1);
                return array.optJSONObject(0);
            } else {
                return null;
            }
        } catch (Exception ex) {
            // Any failure, including a malformed id string in convertToPercNodeParams, is logged
            // and gives null, so the pane shows no boxes.
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * 将分区id列表分割成分区名称列表
     */
    private List<PercNodeParam> convertToPercNodeParams(String nodes, boolean enabled)
            throws Exception {
        List<PercNodeParam> list = new ArrayList<PercNodeParam>();
        // Turns a bracketed id string into a comma list: "[3][7][9]" becomes "3,7,9," and then
        // "3,7,9" after the cut at the last comma. A string with no closing bracket has no comma,
        // so substring(0, -1) throws.
        String tempNodes = nodes.replace("[", "");
        tempNodes = tempNodes.replace("]", ",");
        tempNodes = tempNodes.substring(0, tempNodes.lastIndexOf(","));
        // Rows come back in the query's order, not necessarily in the order of the id string.
        JSONObject queryRet = SQLStorageService.getInstance().query("user.sensestru",
                "nodeId,nodeName", "nodeId in(" + tempNodes + ")", "");
        // A return code other than 1 gives an empty list rather than an error.
        if (queryRet.getInt("returncode") == 1) {
            JSONArray array = queryRet.optJSONArray("result");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    PercNodeParam param = new PercNodeParam();
                    param.setNodeId(array.optJSONObject(i).optString("nodeid"));
                    param.setNodeName(array.optJSONObject(i).optString("nodename"));
                    param.setEnabled(enabled);
                    list.add(param);
                }
            }

        }
        return list;
    }

    /**
     * Components must exist before calParameters reads their sizes and records their bounds, and
     * addComponents only applies what calParameters recorded.
     */
    private void init() {
        this.initComponents();
        this.calParameters();
        this.addComponents();
    }

    public void initComponents() {
        // 内容面板
        panelContent = new JPanel();
        panelContent.setLayout(null);
        panelContent.setOpaque(false);
        // Labels come first because initLifeDomainComponents may hide lblFourthTitle.
        this.initLabels();
        this.initLifeDomainComponents();
    }

    /**
     * 初始化LifeDomain信息
     */
    private void initLifeDomainComponents() {
        uIAdapterUtil.getGlobalFont("SUBJECT_FONT");
        uIAdapterUtil.getGlobalColor("WHITE");

        for (PercNodeIconCheckBox item : this.defaultItems) {
            add(item);
        }
        if (otherItems == null || otherItems.isEmpty()) {
            // Hiding the heading keeps an empty second row from getting a title, though
            // calParameters still reserves its space.
            lblFourthTitle.setVisible(false);
        } else {
            for (PercNodeIconCheckBox item : this.otherItems) {
                add(item);
            }
        }
        btnLast = new OButtonEx(uIAdapterUtil.getGlobalString(
                "Init_Regist_Button_Last"), OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btnLast.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A step of -1 asks the navigation listener to move back one page.
                fireNavigationChanged(new NavigationChangeEvent(OInitPipsSetPane.this, -1));
            }
        });

        btnComplete = new OButtonEx(uIAdapterUtil.getGlobalString(
                "Init_Regist_Button_Complete"), OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btnComplete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the second-row boxes are cached, and they are stored before the event so
                // the next step can read them when it handles the +1 move.
                List<PercNodeIconCheckBox> items = getLifeDomainItems();
                InitUICache.putDataToCache("PIPS_LIFEDOMAIN", items);
                fireNavigationChanged(new NavigationChangeEvent(OInitPipsSetPane.this, 1));
            }
        });
    }

    // 初始化标签
    private void initLabels() {
        Font textFont = uIAdapterUtil.getGlobalFont("SUBJECT_FONT");
        Color textColor = uIAdapterUtil.getGlobalColor("WHITE");

        String title = uIAdapterUtil.getGlobalString("Init_Regist_Memo_PipsSetting1");
        lblFourthTitle = new JLabel(title);
        lblFourthTitle.setForeground(textColor);
        lblFourthTitle.setFont(textFont);
        // The measured text size sets the label's bounds in calParameters.
        lblFourthTitleWidth = uIAdapterUtil.getStringW(textFont, title);
        lblFourthTitleHeight = uIAdapterUtil.getStringH(textFont);
    }

    /**
     * 获取其他生活领域复选框
     */
    public List<PercNodeIconCheckBox> getLifeDomainItems() {
        // Returns the live list, so callers see and share any changes to it.
        return otherItems;
    }

    public int getBtnWidth() {
        return btnWidth;
    }

    public int getBtnHeight() {
        return btnHeight;
    }

    public void calParameters() {
        panelRect = uIAdapterUtil.getGlobalBlockParams("REGIST_INFO.CENTER");
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        compHeight = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        btnWidth = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
        btnHeight = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
        ckbWidth = uIAdapterUtil.getGlobalBaseSize("RDO_WIDTH");
        ckbHeight = uIAdapterUtil.getGlobalBaseSize("RDO_HEIGHT");
        int buttonWidth = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
        int buttonHeight = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
        // Clearing the map stops bounds from a previous run from being applied to components that
        // are no longer shown.
        getCompMap().clear();
        // When defaultItems is not empty, its first entry seeds the width maximum, and its height
        // anchors every row below it.
        int maxItemWidth = defaultItems.isEmpty() ? 0 : defaultItems.get(0).getItemWidth();
        // Both rows and the button offset are spaced using this first-row height, so taller boxes
        // in the second row are not allowed for.
        int firstRowHeight = defaultItems.isEmpty() ? 0 : defaultItems.get(0).getItemHeight();
        // 找出最大的组件宽度
        for (PercNodeIconCheckBox item : defaultItems) {
            // The widest box across both rows sets one shared width.
            if (item.getItemWidth() > maxItemWidth) {
                maxItemWidth = item.getItemWidth();
            }
        }
        for (PercNodeIconCheckBox item : otherItems) {
            if (item.getItemWidth() > maxItemWidth) {
                maxItemWidth = item.getItemWidth();
            }
        }
        // 将所有组件的宽度设定为最大宽度
        for (PercNodeIconCheckBox item : defaultItems) {
            // With a shared width, x = i * (width + space) gives an even grid; each row is one
            // line with no wrapping.
            item.setItemWidth(maxItemWidth);
        }
        for (PercNodeIconCheckBox item : otherItems) {
            item.setItemWidth(maxItemWidth);
        }
        for (int i = 0; i < defaultItems.size(); i++) {
            PercNodeIconCheckBox item = defaultItems.get(i);
            // With width 80 and space 5, boxes sit at x = 0, 85, 170 on y = 0.
            Rectangle lblLifeDomainItemRect = new Rectangle(i * (item.getItemWidth() + space), 0,
                    item.getItemWidth(), item.getItemHeight());
            this.setCompParams(item, lblLifeDomainItemRect);
        }

        // 标签
        Rectangle lblFourthTitleRect = new Rectangle(0, firstRowHeight + 8
                * space, lblFourthTitleWidth, lblFourthTitleHeight);
        this.setCompParams(lblFourthTitle, lblFourthTitleRect);

        // Continuing that example with a heading height of 20, the second row sits at y = 40 + 20
        // + 60 = 120.
        int otherLifeDomainItemY = firstRowHeight + lblFourthTitleHeight + 12
                * space;
        for (int i = 0; i < otherItems.size(); i++) {
            PercNodeIconCheckBox item = otherItems.get(i);
            Rectangle lblLifeDomainItemRect = new Rectangle(i * (item.getItemWidth() + space),
                    otherLifeDomainItemY, item.getItemWidth(), item.getItemHeight());
            this.setCompParams(item, lblLifeDomainItemRect);
        }

        // Buttons go two first-row heights plus one check-box height below the second row; with
        // ckbHeight 20 that is y = 120 + 80 + 20 = 220, at x = 30.
        Rectangle rectBtnLast = new Rectangle(space * 6, otherLifeDomainItemY
                + 2 * firstRowHeight + ckbHeight, buttonWidth, buttonHeight);
        this.setCompParams(btnLast, rectBtnLast);

        // The complete button sits one button width plus 8 spaces from the left, so the gap
        // between the two buttons is 2 spaces.
        Rectangle rectBtnComplete = new Rectangle(space * 8 + buttonWidth, otherLifeDomainItemY
                + 2 * firstRowHeight + ckbHeight, buttonWidth, buttonHeight);
        this.setCompParams(btnComplete, rectBtnComplete);

        // The bottom edge of the buttons becomes the pane's minimum height.
        this.minHeight = rectBtnComplete.y + buttonHeight;
    }

    @Override
    public void addComponents() {
        // Each component in the map gets the Rectangle stored for it and is added to this pane; a
        // value that is not a Rectangle would fail the cast.
        Map<JComponent, Object> map = this.getCompMap();
        Set<JComponent> set = map.keySet();
        for (JComponent jc : set) {
            jc.setBounds((Rectangle) map.get(jc));
            add(jc);
        }
    }

    /**
     * Validation reports are ignored on this pane, since the body is empty.
     */
    @Override
    public void invalidate(Cardinality cardinality, String errormsg) {
    }

    @Override
    public String getNaviTitle() {
        // The navigation bar shows this localized title and the tip below for this step.
        return uIAdapterUtil.getGlobalString("Init_Regist_Topic_PipsSetting");
    }

    @Override
    public String getNaviTip() {
        return uIAdapterUtil.getGlobalString("Init_Regist_Memo_PipsSetting");
    }
}
