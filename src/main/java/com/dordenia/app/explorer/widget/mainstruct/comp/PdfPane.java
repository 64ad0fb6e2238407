/*
 * Builds a PDF reading panel with a toolbar above an EBookViewer, laid out by MigLayout in one
 * column; the toolbar holds a best-size button, a zoom label and a zoom combo box. The constructor
 * reads sizes from the UI adapter, then creates, sizes and adds the widgets in that fixed order,
 * because each step uses fields set by the one before. Zoom changes flow straight to the viewer
 * from either the combo box or the button. paintComponent draws a rounded white background with a
 * light-blue border before the children.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.tool.pdf.EBookViewer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class PdfPane extends BasePanel {
    /**
     ***********************************************************************
     * \ingroup mainstruct.pdfeditor.view
     * \brief PDF阅读面板
     ***********************************************************************
     */

    /**
     * 缩放的尺寸
     */
    private String[] zoomLevels =
    {
        "75%", "100%", "125%", "150%", "200%", "250%", "300%", "350%", "400%", "450%", "500%"
    };

    /**
     * 滚动面板
     */
    public JScrollPane scrollPane;

    /**
     * 按钮工具条-用于最佳视图及缩放控件的显示
     */
    private OToolBar toolBar;

    /**
     * 最佳视图按钮（缺省）
     */
    private OToolBarButton bestSize;

    /**
     * 缩放标签
     */
    private JLabel zoomLabel;

    /**
     * 缩放选择窗口
     */
    private OComboBox comboZoom;

    /**
     * pdf阅读器
     */
    private EBookViewer pdfViewer;
    /**
     * pdf文件
     */
    private File file;



    /**
     * Height of the toolbar row, set to the TITLEBAR_HEIGHT base size plus 10; calParameters
     * derives the button size from it.
     */
    private int toolBarHeight;
    /**
     * Read once from the adapter's base sizes: space is also the toolbar's horizontal gap, border
     * is the outline thickness and corner is the arc size used in paintComponent.
     */
    private int space, border, corner;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();


    /**
     * Title:PdfPane.java
     */
    public PdfPane()
    {
        space = adapter.getGlobalBaseSize("SPACING");
        border = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
        corner = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
        toolBarHeight = adapter.getGlobalBaseSize("TITLEBAR_HEIGHT") + 10;
        //设置布局
MigLayout ml = new MigLayout("insets 0,wrap","[grow,center]","[1%,grow,center]0[99%,grow,center]");
        // One column with two rows: the toolbar row gets the fixed height set in addComponents,
        // and the viewer fills the rest.
        this.setLayout(ml);
        this.setBackground(adapter.getGlobalColor("WHITE"));
        //初始化界面组件
        initComponents();
        //计算参数
        calParameters();
        //添加组件
        addComponents();
    }

    /**
     * Creates the widgets but does not add them; addComponents does that after calParameters has
     * sized them.
     */
    public void initComponents()
    {
        toolBar = new OToolBar();

        bestSize = new OToolBarButton()
        {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Resets the viewer to a factor of 1 and syncs the combo box to the matching
                // "100%" entry.
                pdfViewer.zoom(1f);
                comboZoom.setSelectedItem("100%");
            }
        };
        bestSize.setButtonIcons(new Image[]
                {
                    adapter.getGlobalImage("/basic/editor/bestsize_enabled.png"),
                    adapter.getGlobalImage("/basic/editor/bestsize_enabled.png"),
                    adapter.getGlobalImage("/basic/editor/bestsize_enabled.png")
                });

        zoomLabel = new JLabel(com.dordenia.framework.utils.UIAdapterUtil.getInstance().getLocalString("ISEditor_PdfPane_Label_PageSize"));
        zoomLabel.setFont(adapter.getGlobalFont("SMALL_FONT"));

        comboZoom = new OComboBox(zoomLevels);
        // The initial selection is set before the listener is attached, so no zoom call is made
        // while pdfViewer is still null. The viewer is created below and is only used once the
        // selection changes.
        comboZoom.setSelectedItem("100%");
        comboZoom.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Converts the selected entry to a factor, e.g. "150%" to 1.5, and applies it.
                pdfViewer.zoom(getZoomLevel());
            }
        });

        pdfViewer = new EBookViewer();


    }

    public void calParameters()
    {
        // Buttons are square and fill the toolbar height minus one space on each side. With
        // TITLEBAR_HEIGHT 30 and SPACING 5, toolBarHeight is 40, btnWidth 30, the combo box 120
        // wide and vOffset 5, which centres the 30-pixel controls vertically.
        int btnWidth = toolBarHeight - 2 * space;
        bestSize.setPreferredSize(new Dimension(btnWidth, btnWidth));
        // The label width is measured from its own text and font, so the label fits its text.
        zoomLabel.setPreferredSize(new Dimension(adapter.getStringW(zoomLabel.getFont(), zoomLabel.getText()), btnWidth));
        comboZoom.setPreferredSize(new Dimension(4 * btnWidth, btnWidth));

        int vOffset = (toolBarHeight - btnWidth) / 2;
        FlowLayout toolLayout = new FlowLayout(FlowLayout.LEFT, space, vOffset);
        toolBar.setLayout(toolLayout);    
    }

    /**
     * @Title addComponents
     * @Description 添加组件
     */
    public void addComponents()
    {
        //按钮工具条
        toolBar.add(bestSize);
        toolBar.add(zoomLabel);
        toolBar.add(comboZoom);
        // The "!" fixes the row at toolBarHeight in cell 0 0; the viewer goes into cell 0 1 with a
        // gap of 1 on each side.
        add(toolBar, "growx,cell 0 0,h " + toolBarHeight + "!");
        //PDF面板
        add(pdfViewer, "growx,growy,cell 0 1,gap 1 1 1 1");
    }

    /**
     * @Title loadPdf
     * @Description 加载Pdf文件
     * @param filePath String
     * @return boolean
     */
    public boolean loadPdf(String filePath)
    {
        try {
            // Any exception from the viewer becomes false, so callers only need to check the
            // returned flag.
            return pdfViewer.loadDocument(filePath, null);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * @Title getPdf
     * @Description 获取Pdf文件路径（始终返回null）
     * @return String
     */
    public String getPdf()
    {
        return null;
    }



    @Override
    public void paintComponent(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();

        // The rectangle is one pixel smaller than the component so the border stays inside its
        // bounds.
        RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, corner, corner);
        Area bgArea = new Area(r2d);

        OriPainter.fillAreaWithSingleColor(g, bgArea, adapter.getGlobalColor("WHITE"));
        OriPainter.drawAreaBorderWithSingleColor(g, bgArea, adapter.getGlobalColor("LIGHT_BLUE"), border);

        //释放
        r2d = null;
        bgArea = null;

        // super.paintComponent is not called, so only this rounded background is drawn behind the
        // children.
        super.paintChildren(g);
    }


    /**
     * @Title getZoomLevel
     * @Description 根据缩放比例获得对应的缩放系数
     */
    private float getZoomLevel()
    {
        // Each entry must be a number followed by "%": "250%" becomes "250", then 250.0, then 2.5.
        String s = (String) comboZoom.getSelectedItem();
        s = s.replace("%", "");
        float f = Float.valueOf(s.trim());
        f = f / 100.0f;

        return f;
    }
    public void close(){
        // Releases the viewer; PdfEditor calls this from closeEditor.
        pdfViewer.close();
    }
}
