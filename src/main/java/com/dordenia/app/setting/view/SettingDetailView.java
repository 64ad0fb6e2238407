/*
 * Shows the page for whichever setting the model currently selects. On each change event it swaps
 * the page in the centre: the page is taken from SettingCache or built through OSettingManager,
 * then handed to the controller, cached and laid out. setModel and setController must be called
 * before the first event, because stateChanged uses both. doBeforeClosed reaches every cached
 * page, not only the visible one.
 */
package com.dordenia.app.setting.view;

import com.dordenia.app.setting.controller.SettingController;
import com.dordenia.app.setting.model.SettingModel;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.setting.settingmanager.OSettingManager;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 右侧设置详细内容面板
 */
public class SettingDetailView extends JPanel implements ChangeListener {

    private SettingModel model;
    private SettingController controller;
    //设置项内容
    private OSettingBasePane curpage;
    //当前选择的设置项id
    private String curSettingId;
    private UIAdapterUtil adapter;
    private JScrollPane scrollPane;

    public SettingDetailView() {
        init();
    }

    private void init() {
        this.setLayout(new BorderLayout());
        this.setOpaque(true);
        this.setBackground(Color.WHITE);

        adapter = UIAdapterUtil.getInstance();
    }

    public void setModel(SettingModel model) {
        this.model = model;
    }

    public SettingController getController() {
        return controller;
    }

    public void setController(SettingController controller) {
        this.controller = controller;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (curpage != null) {
            //移除非选中的设置项
            remove(curpage);
            validate();
            repaint();
        }

        //设置项id
        curSettingId = model.getCurSettingId();

        //从缓存读取已生成设置项 或 重新加载设置项
        JComponent compFromCache = SettingCache.getCompFromCache(curSettingId);
        // A cached page is reused as is, so its state carries over between selections; the cast
        // expects the cache to hold OSettingBasePane instances for setting ids.
        if (compFromCache != null) {
            curpage = (OSettingBasePane) compFromCache;
        } else {
            curpage = OSettingManager.getInstance().getAppSetting(curSettingId);
        }

        // Even a page that came from the cache is passed to the controller again and stored again
        // under the same id.
        if (curpage != null) {
            //初始化设置项
            controller.setView(curpage);
            //缓存新建的设置项
            SettingCache.putCompToCache(curSettingId, curpage);
            //刷新内容面板,显示选择的设置项
            updateCurpage();
        }
    }

    private void updateCurpage() {
        // validate is needed after add so the new child is laid out before repaint.
        this.add(curpage,BorderLayout.CENTER);
        //刷新面板
        this.validate();
        this.repaint();
    }

    /**
     * 停止所有设置项可能存在的后台操作
     */
    public void doBeforeClosed() {
        // Covers every page ever cached, including hidden ones; entries that are not
        // OSettingBasePane are skipped.
        for (Map.Entry<String, JComponent> entry : SettingCache.getCompCache().entrySet()) {
            if (entry.getValue() instanceof OSettingBasePane) {
                ((OSettingBasePane) entry.getValue()).doBeforeClosed();
            }
        }
    }

}
