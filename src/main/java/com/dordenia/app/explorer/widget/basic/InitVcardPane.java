/*
 * Paints a rounded, bordered card that shows a contact's name between a card icon and an edit
 * icon. setData fills the fields from a map with string keys, and getData builds the same map
 * again. A click anywhere opens an external editor through OAppManager when an id is set and the
 * user is a VIP or has access to ID_INITVCARD; otherwise the rights view is shown. The editor gets
 * the Handler as its action listener, and a "save" event whose source is a map replaces the data
 * here and is then passed on to this pane's listeners.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.iseditor.util.ExplorerVipUtils;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.sys.util.ProvinceCityUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

/**
 * [文件描述：名片面板]<br>
 */
public class InitVcardPane extends JPanel {

    /**
     * Passed both to the function-access check and to the rights lookup in openInitVcardEditor.
     */
    public static final String ID_INITVCARD = "005001003"; //初始化名片功能ID
    public static final int PHONE_MAX_LENGTH = 18;

    private UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();
    private Font basicFont;
    private Font basicBoldFont;
    private Font smallFont;
    protected int compHeight = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
    protected int space = uiAdapter.getGlobalBaseSize("SPACING");
    protected Color fgColor;
    protected int defaultImgSize;

    /**
     * Only name is painted; the other fields just pass through setData and getData, and id
     * controls both editing and whether getData returns anything.
     */
    private String id; //ID
    private BufferedImage avatar; //头像
    private String name; //姓名
    private String phone; //手机号码
    private String dordeniaId; //账号ID
    private String company; //公司
    private String city; //所在城市
    private String district; //所在地区

    private Handler handler;
    private List<ActionListener> listeners;

    //边框+圆角
    int border = uiAdapter.getGlobalBaseSize("COMP_BORDER_SIZE");
    int corner = uiAdapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
    Color borderColor = uiAdapter.getGlobalColor("DEEP_BLUE");
    //白色
    Color bgColor = uiAdapter.getGlobalColor("WHITE");

    private BufferedImage vcardImage; //名片图标
    private BufferedImage editImage; //编辑图标

    /**
     * 构造函数
     */
    public InitVcardPane() {
        fgColor = uiAdapter.getGlobalColor("BLACK");
        basicFont = uiAdapter.getGlobalFont("DESCRIPTION_FONT");
        basicBoldFont = uiAdapter.getGlobalFont("FOLDLIST_FONT_NORMAL").deriveFont(Font.BOLD);
        smallFont = uiAdapter.getGlobalFont("FOLDLIST_FONT_SMALL");
        // Twice the text height of the basic font.
        defaultImgSize = uiAdapter.getStringH(basicFont) * 2;
        vcardImage = (BufferedImage) uiAdapter.getGlobalImage("/basic/widget/vcard.png");
        editImage = (BufferedImage) uiAdapter.getLocalImage("/isEditor/content/commu/modify_name.png");
        // A small preferred size; the parent layout decides the real size.
        setPreferredSize(new Dimension(10, 10));
        listeners = new ArrayList<ActionListener>();
        handler = new Handler();
        addMouseListener(handler);
    }

    /**
     * 设置面板数据
     * @param data
     */
    public void setData(HashMap<String, Object> data) {
        // A null or empty map clears every field; otherwise every field is overwritten, and a
        // missing key becomes null.
        if (data == null || data.isEmpty()) {
            this.clearData();
        } else {
            // The values must be Strings, except avatar, which must be a BufferedImage, or the
            // casts throw.
            id = (String) data.get("id");
            avatar = (BufferedImage) data.get("avatar");
            name = (String) data.get("name");
            phone = (String) data.get("phone");
            // The "cydowid" key maps to dordeniaId, and getData writes it back under the same key.
            dordeniaId = (String) data.get("cydowid");
            company = (String) data.get("company");
            city = (String) data.get("city");
            district = (String) data.get("district");
        }
        this.repaint();
    }

    /**
     * 获取面板数据
     * @return
     */
    public HashMap getData() {
        // Returns null, not an empty map, when id is null or empty.
        HashMap map = null;
        if (!StringUtils.isEmpty(id)) {
            map = new HashMap();
            map.put("id", id);
            map.put("avatar", avatar);
            map.put("name", name);
            map.put("phone", phone);
            map.put("cydowid", dordeniaId);
            map.put("company", company);
            map.put("city", city);
            map.put("district", district);
        }
        return map;
    }

    /**
     * 清除数据
     */
    public void clearData() {
        // Does not repaint by itself; setData repaints after calling it.
        id = null;
        avatar = null;
        name = null;
        phone = null;
        dordeniaId = null;
        company = null;
        city = null;
        district = null;
    }

    /**
     * 绘制组件
     * @param g
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int width = this.getWidth();
        int height = this.getHeight();
        //绘制边界
        RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, corner, corner);
        Area bgArea = new Area(r2d);
        OriPainter.fillAreaWithSingleColor(g, bgArea, bgColor);
        OriPainter.drawAreaBorderWithSingleColor(g, bgArea, borderColor, border);

        //绘制名片图标
        int vcardImgX = space * 2;
        int vcardImgY = (height - vcardImage.getHeight()) / 2;
        int vcardImgWidth = vcardImage.getWidth();
        g.drawImage(vcardImage, vcardImgX, vcardImgY, null);

        g.setFont(basicFont);
        g.setColor(fgColor);
        //绘制文本
        int textX = vcardImgX + vcardImgWidth + space * 2;
        // The baseline centres the font's height and then adds the ascent; for example, height 40,
        // font height 16 and ascent 12 give (40-16)/2+12 = 24.
        int textY = (height - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent();
        // Subtracts the card icon's left margin (2 spaces), the card icon, the gap after it (2
        // spaces), the edit icon and its right margin (1 space); width 300, space 8, card 24 and
        // edit 16 leave 300-16-24-16-40 = 204.
        int maxShowTextWidth = width - vcardImgX - vcardImgWidth - editImage.getWidth() - space * 5;
        String showText = OPaintTool.cutTextForWidth(name, maxShowTextWidth, g.getFontMetrics());
        OriPainter.drawString((Graphics2D) g, showText, textX, textY);

        //绘制编辑图标
        int editImgX = width - editImage.getWidth() - space;
        int editImgY = (height - editImage.getHeight()) / 2;
        g.drawImage(editImage, editImgX, editImgY, null);
    }

    /**
     * 添加监听器
     * @param l
     */
    public void addActionListener(ActionListener l) {
        // A listener is added at most once.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    /**
     * 触发事件
     * @param e
     */
    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    /**
     * 获取地市地区
     * @return
     */
    private String getCity() {
        return ProvinceCityUtils.getShowCityDistrict(city, district, "");
    }


    /**
     * 打开编辑对话框
     */
    private void openInitVcardEditor() {
        // Without an id a click does nothing.
        if (!StringUtils.isEmpty(id)) {
            if (ExplorerVipUtils.isVip() || ExplorerVipUtils.hasFuncAccess(ID_INITVCARD)) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("id", id);
                // Passes the parent frame as "lockframe" and the Handler as "actionlistener", so
                // the editor's save events come back to this pane.
                params.put("lockframe", FrameUtil.getParentFrame(this));
                params.put("actionlistener", handler);
                OAppManager.getInstance().execAction("OriContacts", "openInitVcardEditor", new Object[]{params}, false);
            } else {
                ExplorerVipUtils.lookVipRights(ID_INITVCARD);
            }
        }
    }

    /**
     * 处理器
     */
    class Handler extends MouseAdapter implements ActionListener {

        /**
         * Any click on the pane opens the editor, not only a click on the edit icon.
         */
        public void mouseClicked(MouseEvent e) {
            openInitVcardEditor();
        }

        public void mouseEntered(MouseEvent e) {
            InitVcardPane.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        public void mouseExited(MouseEvent e) {
            InitVcardPane.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        public void actionPerformed(ActionEvent e) {
            // The editor reports a save by sending the new data map as the event source; only the
            // "save" command is handled, and the same event is then forwarded.
            if ("save".equals(e.getActionCommand()) && e.getSource() != null && e.getSource() instanceof Map) {
                setData((HashMap) e.getSource());
                fireActionEvent(e);
            }
        }
    }
}
