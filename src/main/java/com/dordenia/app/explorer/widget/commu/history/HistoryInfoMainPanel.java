/*
 * Builds a panel with a count tip above a table of history rows. The constructor converts each
 * CommuSubjectInfo into a HistoryInfoShowData in list order and hands the list to the table. A
 * private LayoutManager positions both children from the panel's current size.
 */
package com.dordenia.app.explorer.widget.commu.history;

import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.framework.commu.entity.CommuSubjectInfo;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 稿件历史版本主面板
 */
public class HistoryInfoMainPanel extends JPanel {

    private JLabel labelCountTip;
    private HistoryInfoTablePane tablePane;
    private UIAdapterUtil adapter;
    private int space;
    private int compH;
    private List<CommuSubjectInfo> listCommuSubject;

    /**
     * HistoryInfoMainPanel 构造函数
     *
     * @param listCommuSubject
     */
    public HistoryInfoMainPanel(List<CommuSubjectInfo> listCommuSubject, String srcInfoid) {
        this.listCommuSubject = listCommuSubject;
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
        Font fontTip = adapter.getGlobalFont("DESCRIPTION_FONT");
        setLayout(new MainPaneLayout());
        setOpaque(false);
        //tip
        labelCountTip = new JLabel(String.format(adapter.getLocalString("Commu_Tip_HistoryInfoCount"), listCommuSubject.size()));
        labelCountTip.setFont(fontTip);
        labelCountTip.setHorizontalAlignment(SwingConstants.LEFT);
        //table edit
        tablePane = new HistoryInfoTablePane(1, srcInfoid);
        List<HistoryInfoShowData> listShowData = new ArrayList<HistoryInfoShowData>();
        // Rows keep the input order, and the cell renderer badges row 0 as newest, so the caller's
        // ordering decides which entry gets that label.
        for (int i = 0; i < listCommuSubject.size(); i++) {
            listShowData.add(createHistoryInfoShowData(listCommuSubject.get(i)));
        }
        tablePane.getTable().setDataList(listShowData);

        add(labelCountTip);
        add(tablePane);
    }

    /**
     * Only title, size, format, updator, update time, subject and infocat are filled. Version and
     * serial number stay null, so the renderer appends no suffix to these titles. The title is a
     * String, so the renderer uses it as is.
     */
    private HistoryInfoShowData createHistoryInfoShowData(CommuSubjectInfo commuSubjectInfo) {
        HistoryInfoShowData data = new HistoryInfoShowData();
        //title
        data.setLocaltitle(commuSubjectInfo.getInfoName());
        //datasize
        data.setDsize(commuSubjectInfo.getInfoSize());
        //format
        data.setDformat(commuSubjectInfo.getDformat());
        //updator
        String creator = commuSubjectInfo.getCreator();
        // The creator id is resolved to a display name before it is stored as the updator.
        String creatorName = CommuTool.getUserNameByUserId(creator);
        data.setUpdator(creatorName);
        //updatetime
        data.setUpdatetime(commuSubjectInfo.getCreateTime());
        //subject
        data.setSubjectInfo(commuSubjectInfo);

        //infocat
        try {
            // Any failure while reading the extensions JSON, including null or malformed text, is
            // swallowed. Infocat then stays null, and the renderer chooses the icon from the data
            // format.
            String extensions = commuSubjectInfo.getExtensions();
            JSONObject json = new JSONObject(extensions);

            data.setInfocat(json.optString("infocat"));
        } catch (Exception e) {
        }

        return data;
    }

    /**
     * 重新布局
     *
     * @param parent the parent
     */
    private void relayout(Container parent) {
        int width = parent.getWidth();
        int height = parent.getHeight();
        int offsetx = 0;
        int offsety = 0;

        /*
        content
         */
        offsetx = space * 2;
        offsety = space * 2;
        // Both children span the width minus a 2*space margin on each side. For example, width 800
        // and space 5 give 780.
        int contentW = width - offsetx * 2;
        labelCountTip.setBounds(offsetx, offsety, contentW, compH);

        offsety += compH;
        // The table starts below the tip at 2*space + compH, and its height leaves a bottom margin
        // of 2*space.
        tablePane.setBounds(offsetx, offsety, contentW, height - compH - space * 4);
    }

    class MainPaneLayout implements LayoutManager {

        /**
         * Adding and removing are no-ops because relayout reaches the two children through fields
         * rather than tracking them.
         */
        @Override
        public void addLayoutComponent(String name, Component comp) {
            //do nothing
        }

        @Override
        public void removeLayoutComponent(Component comp) {
            //do nothing
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // The preferred and minimum sizes are fixed at 800x600 whatever the content.
            return new Dimension(800, 600);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            relayout(parent);
        }
    }
}
