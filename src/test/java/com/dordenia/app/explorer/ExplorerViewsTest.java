package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.plaf.PanelUI;
import javax.swing.plaf.TextUI;

import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.percept.animation.RotationAnimation;
import com.dordenia.app.explorer.percept.comp.FirstCircle;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.OTextFieldEx;
import com.dordenia.app.explorer.widget.basic.plaf.OTextFieldExUI;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorEditType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorScrollType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ONodeNameAnnoDialog;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPercPathSwitchButton;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPercPathSwitchPane;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OShareRecordPanelEx;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OPercPathSwitchPaneUI;
import com.dordenia.app.explorer.widget.islist.model.IsViewDataHandler;
import com.dordenia.app.explorer.widget.mainstruct.comp.AnotherNameEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OLinePlusPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.RadioGroupEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextAreaEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.app.explorer.widget.toolimport.comp.OPercnodeListPane;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconView;

/** The explorer's ring and its tag dialog as the program lays them out. */
class ExplorerViewsTest {

	/** at the size the layout gives it, the 新建标签 dialog's rows lie one under another, the annotation type last */
	@Test
	void theTagDialogsRowsDoNotOverlap() {
		ONodeNameAnnoDialog dialog = new ONodeNameAnnoDialog("新建标签", "请输入标签名称", "重名") {
			@Override
			public boolean checkString(String text) {
				return true;
			}
		};
		layout(dialog);
		Container rows = (Container) dialog.getWorkpane().getComponent(0);
		// the label, the name field, the annotation type's label and its combo box
		int[] shown = { 0, 1, 4, 6 };
		for (int i = 1; i < shown.length; i++) {
			Component above = rows.getComponent(shown[i - 1]);
			Component below = rows.getComponent(shown[i]);
			assertTrue(below.getY() >= above.getY() + above.getHeight(), above.getBounds() + " over " + below.getBounds());
		}
		Component combo = rows.getComponent(6);
		assertTrue(combo.getY() + combo.getHeight() <= rows.getHeight(), "the combo box inside the dialog");
	}

	private static void layout(Component c) {
		c.doLayout();
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				layout(child);
			}
		}
	}

	/** a ring of nine (padded to sixteen as AnimationPane pads it), opened on a folder three places left of the front one, switched to another and gone back from, has all nine in front, each taking a click */
	@Test
	void backFromASideFolderEveryFolderOfARingOfNineTakesAClick() {
		FirstCircle ring = new FirstCircle();
		ring.setTiltAngle(14 * Math.PI / 180);
		ring.setRadius(480d);
		ring.setCenter(new Point(800, 400));
		ring.setNormalEleWidth(40);
		ring.setNormalEleHeight(40);
		List<PerceptElement> elements = new ArrayList<PerceptElement>();
		for (int i = 0; i < 16; i++) {
			PerceptElement element = new PerceptElement();
			element.setFakeEle(i < 4 || i > 12);
			elements.add(element);
		}
		PerceptElement side = elements.get(5);
		side.setSelected(true);
		// as AnimationPane.buildFirstLevelCircle builds it with a folder chosen, then to the second level and back
		ring.setAllEles(elements);
		ring.reGetShowEles(side);
		ring.resetSize();
		ring.changeForSecond();
		// a switch to another folder on the second level turns it further
		ring.rotate(-2 * ring.getSpanAng());
		ring.getfCsAnim().backNoAnimation();
		for (PerceptElement element : elements.subList(4, 13)) {
			assertTrue(element.getEnable() && element.getZ() >= -0.2, "folder " + elements.indexOf(element) + " at z " + element.getZ());
		}
	}

	/** a ring of twenty folders turned right by one place shows the folder that comes in on the left, not the one that went out on the right */
	@Test
	void aRingOfTwentyTurnedRightShowsTheFolderComingIn() {
		FirstCircle ring = new FirstCircle();
		ring.setTiltAngle(14 * Math.PI / 180);
		ring.setRadius(480d);
		ring.setCenter(new Point(800, 400));
		ring.setNormalEleWidth(40);
		ring.setNormalEleHeight(40);
		List<PerceptElement> elements = new ArrayList<PerceptElement>();
		for (int i = 0; i < 20; i++) {
			elements.add(new PerceptElement());
		}
		ring.setAllEles(elements);
		ring.resetSize();
		// folders 2 to 17 shown; one place to the right brings in folder 1 and takes out folder 17
		ring.rotate(ring.getSpanAng());
		List<Integer> shown = new ArrayList<Integer>();
		for (int i = 0; i < elements.size(); i++) {
			if (ring.getShowEles().contains(elements.get(i)))
				shown.add(i);
		}
		assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16), shown, "the folders shown");
	}

	/** a ring turning on its own thread, started again on the event thread while a step waits for that thread, leaves the event thread free */
	@Test
	void aTurningRingStartedAgainOnTheEventThreadDoesNotHang() throws Exception {
		FirstCircle ring = new FirstCircle();
		ring.setTiltAngle(14 * Math.PI / 180);
		ring.setRadius(480d);
		ring.setCenter(new Point(800, 400));
		ring.setNormalEleWidth(40);
		ring.setNormalEleHeight(40);
		List<PerceptElement> elements = new ArrayList<PerceptElement>();
		for (int i = 0; i < 20; i++) {
			elements.add(new PerceptElement());
		}
		ring.setAllEles(elements);
		ring.resetSize();
		RotationAnimation turn = new RotationAnimation();
		turn.setAnimationObject(ring);
		turn.setRepaintView(new JPanel());
		turn.setRotationAngle(90);
		CountDownLatch free = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			turn.goAlong();
			try {
				// the turn's first step now waits for this thread
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			turn.setRunning(true);
			free.countDown();
		});
		assertTrue(free.await(5, TimeUnit.SECONDS), "the event thread went on");
	}

	/** an empty folder's list goes from middle to big icons, which offer the new-item cell, and back */
	@Test
	void anEmptyFoldersIconsChangeSize() {
		IconView view = new IconView(11, new ArrayList<Map<String, String>>());
		view.setViewDataHandler(new IsViewDataHandler());
		view.changeView(12);
		assertEquals(1, view.getModel().getTableDatas().size());
		view.changeView(11);
		assertTrue(view.getModel().getTableDatas().isEmpty());
	}

	/** select all in a folder's big icons, where the new-item cell comes first, selects the two items and not that cell */
	@Test
	void selectAllInBigIconsLeavesTheNewItemCellOut() throws Exception {
		// on the event thread, where the table's own resize handler rebuilds its columns too
		SwingUtilities.invokeAndWait(() -> {
			IconView view = new IconView(12, new ArrayList<Map<String, String>>());
			view.setViewDataHandler(new IsViewDataHandler());
			view.getTable().setSize(1000, 600);
			view.getTable().refreshIconTable();
			List<IconTableData> items = new ArrayList<IconTableData>();
			for (String id : new String[] { "a", "b" }) {
				IconTableData item = new IconTableData();
				item.setId(id);
				items.add(item);
			}
			view.addViewData(items);
			view.getTable().selectAll();
			assertEquals(items, view.getSelectedItems());
		});
	}

	/** a received mail's read-only address field keeps its address when Delete is pressed in it */
	@Test
	void aReadOnlyAddressFieldKeepsItsAddressOnDelete() {
		OContactEditor to = new OContactEditor(OContactEditorEditType.DISPLAY_ONLY, OContactEditorMode.ACCOUNT_EMAIL, OContactEditorScrollType.SCROLL_Y);
		to.setBounds(0, 0, 400, 60);
		to.setContactItems(List.of(new OContactItem("1", OContactType.SINGLE, "An", OContactChannelType.MAIL, "an@example.com")));
		to.getController().keyPressed(new KeyEvent(to, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		assertEquals(1, to.getAllContactItems().size());
	}

	/** an item field of lines, given one more line by its add button, reports the height that line adds once */
	@Test
	void anAddedLineOfALinesFieldIsReportedOnce() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			OLinePlusPane lines = new OLinePlusPane();
			lines.setName("alias");
			JPanel table = new JPanel(new BorderLayout());
			table.add(lines);
			table.setSize(400, 200);
			layout(table);
			int before = lines.getHeight();
			int[] reported = { 0 };
			lines.addPropertyChangeListener(e -> {
				if (e.getPropertyName().equals("alias_height"))
					reported[0] += (Integer) e.getNewValue();
			});
			((JButton) lines.getComponent(1)).doClick();
			layout(table);
			assertEquals(lines.getHeight() - before, reported[0]);
		});
	}

	/** a read-only field that cuts its text, painted narrower than its text, keeps the whole text */
	@Test
	void aCutFieldKeepsItsWholeTextWhenPainted() {
		OTextFieldEx field = new OTextFieldEx();
		field.setUI((TextUI) OTextFieldExUI.createUI(field));
		field.setEditable(false);
		field.setCut(true);
		String text = "星期一 08:00-09:00 第一节 语文 教学楼 301 教室";
		field.setText(text);
		field.setSize(80, 30);
		field.paint(new BufferedImage(80, 30, BufferedImage.TYPE_INT_ARGB).createGraphics());
		assertEquals(text, field.getText());
	}

	/** a read-only field, clicked where an editable one shows its clear button, keeps its text */
	@Test
	void aReadOnlyFieldKeepsItsTextWhenClickedAtTheClearButton() {
		OTextFieldEx field = new OTextFieldEx();
		field.setUI((TextUI) OTextFieldExUI.createUI(field));
		field.setReadOnly(true);
		field.setText("第1周");
		field.setSize(200, 30);
		Rectangle button = field.getModel().getClrButtonArea();
		field.mouseClicked(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, 0, 0, (int) button.getCenterX(), (int) button.getCenterY(), 1, false));
		assertEquals("第1周", field.getText());
	}

	/** the path-switch pane of an item with a life path only paints its row */
	@Test
	void thePathSwitchPaneOfALifePathPaints() {
		OPercPathSwitchButton button = new OPercPathSwitchButton();
		button.setSize(600, 40);
		OPercPathSwitchPane pane = button.getSwitchPane();
		pane.setUI((PanelUI) OPercPathSwitchPaneUI.createUI(pane));
		pane.setSize(pane.getPreferredSize());
		pane.getDataModel().setTitle("周报");
		pane.getDataModel().getShowName().put(OPercPathSwitchButtonModel.LIFE, new ArrayList<String>(List.of("工作", "项目")));
		BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_ARGB);
		pane.paint(image.createGraphics());
		assertTrue(pane.getDataModel().getRects().containsKey(OPercPathSwitchButtonModel.LIFE.toString()), "the life row's area");
	}

	/** the import window's folder columns, refreshed with the folder tree anew, leave the list they were opened with as it was */
	@Test
	void refreshingTheImportFolderColumnsKeepsTheirFirstList() {
		Percnode first = node("a", 2);
		first.addChild(node("b", 3));
		first.getChildren().get(0).addChild(node("c", 4));
		List<Percnode> opened = new ArrayList<Percnode>(List.of(first));
		OPercnodeListPane pane = new OPercnodeListPane(OPercnodeListPane.PercnodeType.INHERTITLE, opened, "[r][a][b][c]");
		pane.refreshAllList(List.of(node("a", 2)));
		assertSame(first, opened.get(0));
	}

	/** the import window opens on a default folder path whose last folder is gone */
	@Test
	void theImportFolderColumnsOpenOnAPathWhoseLastFolderIsGone() {
		Percnode first = node("a", 2);
		first.addChild(node("b", 3));
		OPercnodeListPane pane = new OPercnodeListPane(OPercnodeListPane.PercnodeType.INHERTITLE, List.of(first), "[r][a][b][c]");
		assertEquals(null, pane.getPercnodeSelected());
	}

	/** an item's share record keeps the height of its details when only its time cell is painted again */
	@Test
	void aShareRecordsRowKeepsItsHeightWhenItsTimeIsRepainted() {
		ShareRecord record = new ShareRecord();
		record.setLabeltime(new Date());
		record.setPersonname("ann@example.com");
		record.setSharechannel("邮件");
		record.setShareFormat(1);
		InfoSnippet info = new InfoSnippet();
		info.setSharerecords(new ArrayList<ShareRecord>(List.of(record)));
		JTable table = new OShareRecordPanelEx(info).getTable();
		table.setSize(600, 400);
		BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_ARGB);
		table.paint(image.createGraphics());
		int height = table.getRowHeight(0);
		Graphics time = image.createGraphics();
		time.setClip(table.getCellRect(0, 0, true));
		table.paint(time);
		assertEquals(height, table.getRowHeight(0));
	}

	/** aliases changed in the alias dialog and then cancelled with No stay as they were */
	@Test
	void aliasesChangedAndCancelledStayAsTheyWere() throws Exception {
		AnotherNameEditor aliases = new AnotherNameEditor();
		SwingUtilities.invokeAndWait(() -> {
			FrameManager.getInstance().addDesktopPane("launch", new JDesktopPane());
			ONormalFrame item = new ONormalFrame("item", "OISEditor", false, null);
			item.setWorkPane(aliases);
			item.open();
			aliases.setValue(new ArrayList<String>(List.of("Ann")));
			((JButton) aliases.getComponent(0)).doClick();
			ONormalFrame dialog = (ONormalFrame) item.getAntiSelectFrame();
			OTextField name = (OTextField) ((Container) ((JScrollPane) dialog.getWorkpane().getComponent(0)).getViewport().getView()).getComponent(0);
			name.selectAll();
			name.replaceSelection("Bob");
			dialog.getBtnNo().doClick();
		});
		assertEquals(List.of("Ann"), aliases.getValue());
	}

	/** a choice field given three options and then one shows only that one */
	@Test
	void aChoiceFieldGivenFewerOptionsShowsOnlyThose() {
		RadioGroupEditor choice = new RadioGroupEditor();
		choice.setSize(300, 30);
		HashMap<String, Object> value = new HashMap<String, Object>();
		value.put("option", new ArrayList<String>(List.of("甲", "乙", "丙")));
		choice.setValue(value);
		value.put("option", new ArrayList<String>(List.of("丁")));
		choice.setValue(value);
		assertEquals(1, choice.getComponentCount());
	}

	/** a field typed on in after its item was saved, still holding the focus, reports the new typing */
	@Test
	void aFieldTypedOnInAfterASaveReportsTheTyping() throws Exception {
		TextFieldEditor field = new TextFieldEditor();
		int[] heard = { 0 };
		field.addOInputChangeListener(e -> heard[0]++);
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.add(field);
			frame.pack();
			frame.setVisible(true);
			field.requestFocus();
		});
		for (int i = 0; i < 50 && !field.isFocusOwner(); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> {
			field.clearDirty();
			field.replaceSelection("a");
		});
		frame.dispose();
		assertTrue(field.isDirty() && heard[0] == 1, "dirty " + field.isDirty() + ", heard " + heard[0]);
	}

	/** a text area typed on in after its item was saved, still holding the focus, stays to be saved */
	@Test
	void anAreaTypedOnInAfterASaveIsStillDirty() throws Exception {
		TextAreaEditor area = new TextAreaEditor();
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.add(area);
			frame.pack();
			frame.setVisible(true);
			area.getTextArea().requestFocus();
		});
		for (int i = 0; i < 50 && !area.getTextArea().isFocusOwner(); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> {
			area.clearDirty();
			area.getTextArea().replaceSelection("a");
		});
		frame.dispose();
		assertTrue(area.isDirty());
	}

	private static Percnode node(String id, int height) {
		Percnode node = new Percnode();
		node.setId(id);
		node.setName(id);
		node.setHeight(height);
		return node;
	}
}
