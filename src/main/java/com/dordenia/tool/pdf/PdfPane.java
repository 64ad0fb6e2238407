/*
 * Shows a document in a panel with a toolbar above an EBookViewer, and turns load outcomes into
 * integer status codes. The constructor reads sizes from UIAdapterUtil and then must call
 * initComponents, calParameters and addComponents in that order: sizing needs the created widgets
 * and the toolbar height, and adding needs both. The zoom combo and the best-size button both
 * drive pdfViewer.zoom with a factor where 1.0 means 100%. loadPdf checks the path and the free
 * heap before it hands the file to the viewer, and close passes straight through to the viewer.
 */
package com.dordenia.tool.pdf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.jmupdf.exceptions.DocException;
import com.jmupdf.exceptions.DocSecurityException;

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
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

//PDF 文件查阅面板
public class PdfPane  extends BasePanel {
	private static Logger logger = OriLog.getLogger(PdfPane.class);

	/**
	 * Each entry must be a number followed by a percent sign, because getZoomLevel strips the sign
	 * and parses the rest as a float.
	 */
	private String[] zoomLevels = new String[] { "75%", "100%", "125%", "150%", "200%", "250%", "300%", "350%", "400%",
			"450%", "500%" };

	public JScrollPane scrollPane;     //滚动面板
	private OToolBar toolBar;       //工具条
	private OToolBarButton bestSize;       //工具条上的最适应按钮
	private JLabel zoomLabel;
	private OComboBox comboZoom;           //缩放百分比显示内容
	private EBookViewer pdfViewer;
	private File file;
	/**
	 * Height of the toolbar row in pixels, which is the titlebar base size plus 10; the button and
	 * combo sizes are derived from it.
	 */
	private int toolBarHeight;
	private int space;
	private int border;
	private int corner;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private boolean encrypt;      //是否加密标识

	public PdfPane() {
		space = adapter.getGlobalBaseSize("SPACING");
		border = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");;
		corner = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
		toolBarHeight = adapter.getGlobalBaseSize("TITLEBAR_HEIGHT") + 10;
		// There is one centred column, with the toolbar in cell 0 0 and the viewer in cell 0 1 and
		// no gap between the two rows.
		setLayout(new MigLayout("insets 0,wrap", "[grow,center]", "[1%,grow,center]0[99%,grow,center]"));
		setBackground(adapter.getGlobalColor("WHITE"));
		initComponents();
		calParameters();
		addComponents();
	}

	public void initComponents() {
		toolBar = new OToolBar();

		// Resets the viewer to 100% and selects the same text in the combo, so the displayed level
		// matches the viewer.
		bestSize = new OToolBarButton() {
			@Override
			public void mouseClicked(MouseEvent e) {
				pdfViewer.zoom(1.0F);
				comboZoom.setSelectedItem("100%");
			}
		};
		bestSize.setButtonIcons(new Image[] { adapter.getGlobalImage("/basic/editor/bestsize_enabled.png"),
				adapter.getGlobalImage("/basic/editor/bestsize_enabled.png"),
				adapter.getGlobalImage("/basic/editor/bestsize_enabled.png"), });

		zoomLabel = new JLabel(UIAdapterUtil.getInstance().getLocalString("PdfPane_Label_PageSize"));
		zoomLabel.setFont(adapter.getGlobalFont("SMALL_FONT"));

		comboZoom = new OComboBox(zoomLevels);
		comboZoom.setSelectedItem("100%");
		comboZoom.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pdfViewer.zoom(getZoomLevel());
			}
		});

		pdfViewer = new EBookViewer();
	}

	public void calParameters() {
		// Buttons are square and leave space pixels above and below them; for example, a toolbar
		// height of 34 with space 4 gives 26-pixel buttons and a vertical offset of (34 - 26) / 2
		// = 4.
		int btnWidth = toolBarHeight - 2 * space;
		bestSize.setPreferredSize(new Dimension(btnWidth, btnWidth));

		zoomLabel.setPreferredSize(new Dimension(adapter.getStringW(zoomLabel.getFont(), zoomLabel.getText()), btnWidth));
		comboZoom.setPreferredSize(new Dimension(btnWidth * 4, btnWidth));

		int vOffset = (toolBarHeight - btnWidth) / 2;
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, space, vOffset));
	}

	public void addComponents() {
		toolBar.add(bestSize);
		toolBar.add(zoomLabel);
		toolBar.add(comboZoom);

		// The "h ...!" constraint fixes the toolbar row at exactly toolBarHeight pixels, so the
		// viewer row takes all remaining height.
		add(toolBar, "growx,cell 0 0,h " + toolBarHeight + "!");

		add(pdfViewer, "growx,growy,cell 0 1,gap 1 1 1 1");
	}

	 //根据指定的路径加载文件
	public int loadPdf(String filePath, String password, boolean firstPwd) {
		// Returns 0 on success, 1 when the viewer reports failure or an unexpected exception
		// occurs, 2 for a null or blank path, 3 for DocException, 4 when the heap is short and 5
		// for DocSecurityException.
		int ret = 0;
		if (null == filePath || filePath.trim().isEmpty()) {
			return 2;
		}
		encrypt = null != password && !password.isEmpty();
		// One garbage collection is requested before giving up, so that unreachable objects do not
		// by themselves block loading.
		if (!isMemoryEnough()) {
			System.gc();
			if (!isMemoryEnough()) {
				logger.error("memory is not enough");
				return 4;
			}
		}

		try {
			boolean result = pdfViewer.loadDocument(filePath, password);
			if (!result) {
				ret = 1;
			}
		} catch (DocException e1) {
			ret = 3;
		} catch (DocSecurityException e1) {
			ret = 5;
		} catch (Exception e1) {
			String log = OriLog.logStack(e1);
			logger.error(log);
			ret = 1;
		} catch (Throwable e2) {
			String log = OriLog.logStack(e2);
			logger.error(log);
			// Errors such as OutOfMemoryError reach only this branch; they are recognised by the
			// class name in the logged stack text and mapped to code 4.
			if (null != log && log.contains("java.lang.OutOfMemoryError")) {
				ret = 4;
			} else {
				ret = 1;
			}
		}
		return ret;
	}

	//加载指定路径的PDF文件
	public int loadPdf(String filePath) {
		// The empty password clears the encrypt flag.
		return loadPdf(filePath, "", true);
	}

	public String getPdf() {
		return null;
	}

	/**
	 * 绘制元素内容
	 */
	@Override
	public void paintComponent(Graphics g) {
		// 绘制整个组件
		int width = this.getWidth();
		int height = this.getHeight();
		// Width and height are reduced by one so that the right and bottom edges of the rounded
		// border are drawn inside the component.
		RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, corner, corner);
		Area bgArea = new Area(r2d);
		OriPainter.fillAreaWithSingleColor(g, bgArea, adapter.getGlobalColor("WHITE"));
		OriPainter.drawAreaBorderWithSingleColor(g, bgArea, adapter.getGlobalColor("LIGHT_BLUE"), border);

		r2d = null;
		bgArea = null;

		// Children are painted on top of the rounded background; super.paintComponent is not
		// called, so this fill is the whole background.
		super.paintChildren(g);
	}

	private float getZoomLevel() {
		// For example, "125%" becomes "125", which parses to 125.0 and is returned as 1.25.
		String zoomText = (String) comboZoom.getSelectedItem();
		zoomText = zoomText.replace("%", "");
		float zoom = Float.valueOf(zoomText.trim()).floatValue();
		zoom = zoom / 100;
		return zoom;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void close() {
		pdfViewer.close();
	}

	private static boolean isMemoryEnough() {
		MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
		MemoryUsage heap = mem.getHeapMemoryUsage();
		int bytesPerMb = 1024 * 1024;
		// Free heap is max minus used, measured in whole megabytes; for example, a 512 MB max with
		// 300 MB used gives 212, which passes the over-200 test.
		long freeMemSize = heap.getMax() - heap.getUsed();
		long freeSize = freeMemSize / bytesPerMb;
		return freeSize > 200;
	}
}
