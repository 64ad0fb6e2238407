/*
 * Builds the member list for the remove dialog and fills it from the room's current members.
 * refreshData queries members on a pool thread, keeps only active members, wraps each in a
 * one-element MemberRemoveData array, sorts them by display name and then swaps the rows in on the
 * Swing event thread. List action events from the list pane go to actionPerformed, which keeps the
 * parent frame's Yes button enabled only while something is selected.
 */
package com.dordenia.app.explorer.widget.commu.remove;

import com.dordenia.app.explorer.widget.commu.remove.list.MemberRemoveData;
import com.dordenia.app.explorer.widget.commu.remove.list.MemberRemoveListConfig;
import com.dordenia.app.explorer.widget.commu.remove.list.MemberRemoveListModel;
import com.dordenia.app.explorer.widget.commu.remove.list.MemberRemoveListPane;
import com.dordenia.app.explorer.widget.commu.remove.list.MemberRemoveListUtil;
import com.dordenia.app.explorer.widget.commu.remove.list.MemberRemoveRender;
import com.dordenia.app.explorer.widget.commu.util.CommuUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.user.service.CloudUserManageService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 移除成员页面
 *
 */
public class MemberRemovePane extends JPanel implements ActionListener {

    /**
     * 频道成员页面的父frame
     */
    private MemberRemoveFrame parentFrame;

    /**
     * 频道id
     */
    private int roomId;

    /**
     * 中间的自定义列表面板
     */
    private MemberRemoveListPane listPane;

    /**
     * 构造方法
     */
    public MemberRemovePane(MemberRemoveFrame parentFrame, int roomId) {
        this.parentFrame = parentFrame;
        this.roomId = roomId;

        createComps();
    }

    /**
     * 创建组件面板
     */
    private void createComps() {
        this.setBackground(Color.WHITE);
        this.setLayout(new BorderLayout());

        MemberRemoveListModel panemodel = new MemberRemoveListModel();
        // View type 12 is also the key under which MemberRemoveRender is registered below, so the
        // two values must stay the same.
        panemodel.setCurrentViewType(12);
        panemodel.setCellWidth(MemberRemoveListUtil.cellWidth);
        panemodel.setMultiChoose(true);

        // 列表设置
        MemberRemoveListConfig.FunctionEnum[] functions = new MemberRemoveListConfig.FunctionEnum[]{
                MemberRemoveListConfig.FunctionEnum.None, MemberRemoveListConfig.FunctionEnum.None,
                MemberRemoveListConfig.FunctionEnum.None};
        // The comparator reads only the first element of each row array. It sorts by full name, or
        // by user id when the full name is null or empty. Names containing Chinese are converted
        // to pinyin first, and every name is lower-cased, so "Bob" and "alice" compare as "bob"
        // against "alice" and alice comes first.
        MemberRemoveListConfig config = new MemberRemoveListConfig(functions, true,
                MemberRemoveListConfig.ApplyEnum.MemberRemove, (Comparator<MemberRemoveData[]>) (o1Arr, o2Arr) -> {
            MemberRemoveData o1 = o1Arr[0];
            MemberRemoveData o2 = o2Arr[0];

            String name1 = o1.getMember().getFullName() != null && !o1.getMember().getFullName().isEmpty() ?
                    o1.getMember().getFullName() : o1.getMember().getUserId();
            String name2 = o2.getMember().getFullName() != null && !o2.getMember().getFullName().isEmpty() ?
                    o2.getMember().getFullName() : o2.getMember().getUserId();

            if (CommuUtils.isContainChinese(name1)) {
                // name1 中包含中文 将 name1 转换为拼音然后再比较
                name1 = CommuUtils.getPinyin(name1).toLowerCase();
            } else {
                // name1 不包含中文直接比较
                name1 = name1.toLowerCase();
            }

            if (CommuUtils.isContainChinese(name2)) {
                // name2 中包含中文 将 name2 转换为拼音然后再比较
                name2 = CommuUtils.getPinyin(name2).toLowerCase();
            } else {
                // name2 不包含中文直接比较
                name2 = name2.toLowerCase();
            }

            return name1.compareTo(name2);
        });

        ((Map) panemodel.getCellRendererMap()).put(12, new MemberRemoveRender(config));
        panemodel.setViewGroupType(100);

        this.listPane = new MemberRemoveListPane(panemodel, config);
        this.listPane.setOpaque(false);
        this.listPane.setShowFunctionIcon(false);
        this.listPane.addActionListener(this);
        this.add(this.listPane, BorderLayout.CENTER);

        // The initial load runs last because refreshData reads listPane and its comparator, which
        // must already exist.
        this.refreshData();
    }

    /**
     * 刷新列表页面数据
     */
    public void refreshData() {
        // The member query runs off the event thread, and this.roomId is read when the task runs,
        // so a setRoomId call made before then affects which room is loaded.
        FixedThreadPool.getInstance().execute(() -> {
            String currUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
            List<CommuMember> members = CommuService.getInstance().queryMemberByRoomId(this.roomId);
            // When the query returns null or an empty list, nothing is posted and the list keeps
            // its previous rows.
            if (members != null && !members.isEmpty()) {
                List<MemberRemoveData[]> list = new ArrayList<>();
                boolean isPrivatePhone = false;
                for (CommuMember m : members) {
                    // Members with a quit time, and members whose join way type is 1, are left out
                    // of the list.
                    if (m.getQuitTime() == null && m.getJoinWay().getType() != 1) {
                        // The flag is computed per member, and the current user is never marked as
                        // a private phone.
                        isPrivatePhone = !currUserId.equals(m.getUserId()) && CommuUtils.isPrivateMobile(m.getUserId(), m.getMobile());
                        MemberRemoveData data = new MemberRemoveData(m, isPrivatePhone);
                        list.add(new MemberRemoveData[]{data});
                    }
                }
                Collections.sort(list, this.listPane.getConfig().getComparator());
                // The rows are replaced on the event thread. Clearing before adding means a
                // refresh replaces the rows rather than appending to them.
                SwingUtilities.invokeLater(() -> {
                    this.listPane.clearData();
                    this.listPane.addIsList(list);
                    this.revalidate();
                    this.repaint();
                });
            }
        });
    }

    /**
     * 返回频道id
     *
     * @return
     */
    public int getRoomId() {
        return roomId;
    }

    /**
     * 设置频道id
     */
    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public MemberRemoveListPane getListPane() {
        return listPane;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<MemberRemoveData[]> selects = this.listPane.getSelectedIsViews();
        if (selects != null && !selects.isEmpty() && !this.parentFrame.getBtnYes().isEnabled()) {
            this.parentFrame.getBtnYes().setEnabled(true);
            this.parentFrame.getBtnYes().repaint();
        } else if ((selects == null || selects.isEmpty()) && this.parentFrame.getBtnYes().isEnabled()) {
            this.parentFrame.getBtnYes().setEnabled(false);
            this.parentFrame.getBtnYes().repaint();
        }
    }
}
