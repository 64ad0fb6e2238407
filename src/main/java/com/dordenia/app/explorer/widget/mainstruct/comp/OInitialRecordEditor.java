/*
 * Shows a read-only summary of a single record whose id is held in initialRecordId. setValue takes
 * the id, looks the record up through OISEditorProcessor and displays its event time and address,
 * while getValue returns the id. Clicking the field or its icon button fires the action command,
 * and createOrEditInitialRecord opens either a new-record or an open-record flow through
 * ToolImportUtil. The save callback then shows the saved record and adopts its id. init registers
 * the editor as an explorer listener so events naming its id can clear or restore the text;
 * destory removes that registration.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.event.BussinessEditor;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JButton;

import org.apache.commons.lang.StringUtils;

public class OInitialRecordEditor extends TextFieldEditor implements ExplorerListener, BussinessEditor {
	/**
	 * Does nothing while no id is set. Type 23 with a matching "isid" clears the shown text, and
	 * type 25 with a matching "isid" redraws it from the event's "info" snippet.
	 */
	public void explorerStateChanged(ExplorerEvent event) {
		if (StringUtils.isEmpty(this.initialRecordId)) {
			return;
		}
		int eventType = event.getEventType();
		if (eventType == 23) {
			HashMap<String, Object> params = event.getParams();
			String delInfoid = (String) params.get("isid");
			if ((!StringUtils.isEmpty(delInfoid)) && (this.initialRecordId.equals(delInfoid))) {
				// super.setValue changes only the text, so initialRecordId is kept and getValue
				// still returns it.
				super.setValue("");
			}
		} else if (eventType == 25) {
			HashMap<String, Object> params = event.getParams();
			String restoreInfoid = (String) params.get("isid");
			InfoSnippet info = (InfoSnippet) params.get("info");
			if ((!StringUtils.isEmpty(restoreInfoid)) && (this.initialRecordId.equals(restoreInfoid)))
				showText(info);
		}
	}

	public void destory() {
		OISEditorProcessor.removeExplorerListener(this);
	}

	private String initialRecordId = null;
	private String contactId;

	public OInitialRecordEditor(String contactId) {
		this.contactId = contactId;
		init();
	}

	/**
	 * Null keeps the previous id. An id missing from the cache, or whose snippet is null or
	 * deleted, leaves the shown text unchanged.
	 */
	public void setValue(Object data) {
		if (data != null) {
			this.initialRecordId = data.toString();
		}
		if ((this.initialRecordId == null) || (this.initialRecordId.isEmpty())) {
			return;
		}
		InfoSelect infoSelect = OISEditorProcessor.selectInfoFromCache(this.initialRecordId);
		if (infoSelect == null) {
			return;
		}
		InfoSnippet info = OISEditorProcessor.getInfoSnippet(this.initialRecordId, "", false);
		if ((info == null) || (info.isDelete())) {
			return;
		}
		showText(info);
	}

	private void showText(InfoSnippet info) {
		String showText = getShowText(info);
		super.setValue(showText);
	}

	public Object getValue() {
		return this.initialRecordId;
	}

	/**
	 * Builds the formatted event time, then a space and the address when it is not blank. An
	 * address with no time gives text starting with a space, and a snippet without mainstruct
	 * gives "".
	 */
	private String getShowText(InfoSnippet info) {
		String ret = "";
		if ((info == null) || (info.getMainstruct() == null)) {
			return ret;
		}
		Date eventtime = (Date) info.getMainstruct().get("eventtime");
		if (eventtime != null) {
			ret = OriDate.formatDate(eventtime,
					UIAdapterUtil.getInstance().getGlobalString("DateTime_View_Festival_FullFormat"));
		}
		String location = (String) info.getMainstruct().get("labeladdress");
		if ((location != null) && (!location.trim().isEmpty())) {
			ret = ret + " " + location;
		}
		return ret;
	}

	public void createOrEditInitialRecord() {
		OInitialRecordEditor.OInitialRecordEditorCallBack callback = new OInitialRecordEditor.OInitialRecordEditorCallBack() {
			public void doAfterSaveRecord(InfoSnippet info) {
				OInitialRecordEditor.this.showText(info);
				// The id is replaced when none is held or the saved record has a different one, so
				// getValue follows the saved record.
				if ((OInitialRecordEditor.this.initialRecordId == null)
						|| (OInitialRecordEditor.this.initialRecordId.isEmpty())
						|| (!OInitialRecordEditor.this.initialRecordId.equals(info.getId())))
					OInitialRecordEditor.this.initialRecordId = info.getId();
			}
		};
		// The new-record flow is used when no id is held or the id is not in the cache; otherwise
		// the existing record is opened.
		if ((this.initialRecordId == null) || (this.initialRecordId.isEmpty())) {
			ContactsContact contact = OISEditorProcessor.getContactById(this.contactId);
			ToolImportUtil.callContactNewFirstRecord(contact, callback);
			return;
		}
		InfoSelect info = OISEditorProcessor.selectInfoFromCache(this.initialRecordId);
		if (info == null) {
			ContactsContact contact = OISEditorProcessor.getContactById(this.contactId);
			ToolImportUtil.callContactNewFirstRecord(contact, callback);
		} else {
			ToolImportUtil.callContactOpenFirstRecord(this.initialRecordId, callback);
		}
	}

	public String getContactId() {
		return this.contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public boolean isDirty() {
		return super.isDirty();
	}

	private void init() {
		setActionCommand("SAVE_AND_ADD_INITIALRECORD");
		setEditable(false);
		// Paired with destory, which must be called to drop this registration.
		OISEditorProcessor.addExplorerListener(this);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				OInitialRecordEditor.this.fireActionPerformed();
			}
		});
		OInitialRecordEditor.GroupsBtn groupsBtn = new OInitialRecordEditor.GroupsBtn();
		groupsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OInitialRecordEditor.this.fireActionPerformed();
			}
		});
		add(groupsBtn);
		// Only the GroupsBtn is placed. It is a square whose side is the editor's height minus the
		// model spacing, inset by half the spacing from the top and right: height 30 and spacing 6
		// give side 24 at x = width − 27, y = 3.
		setLayout(new LayoutManager() {
			public void addLayoutComponent(String name, Component comp) {
			}

			public void removeLayoutComponent(Component comp) {
			}

			public Dimension preferredLayoutSize(Container parent) {
				return minimumLayoutSize(parent);
			}

			public Dimension minimumLayoutSize(Container parent) {
				return null;
			}

			public void layoutContainer(Container parent) {
				Component[] components = parent.getComponents();
				for (Component component : components) {
					if (!(component instanceof OInitialRecordEditor.GroupsBtn)) {
						continue;
					}
					OInitialRecordEditor groupsEditor = OInitialRecordEditor.this;
					Rectangle rect = groupsEditor.getBounds();
					int size = rect.height - groupsEditor.getModel().getSpace();
					int x = rect.width - size - groupsEditor.getModel().getSpace() / 2;
					int y = groupsEditor.getModel().getSpace() / 2;
					component.setBounds(x, y, size, size);
				}
			}
		});
	}

	private class GroupsBtn extends JButton {
		private BufferedImage image = (BufferedImage) UIAdapterUtil.getInstance()
				.getLocalImage("/isEditor/content/initialrecord.png");

		public GroupsBtn() {
			setContentAreaFilled(false);
			setOpaque(false);
			addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent e) {
					OInitialRecordEditor.GroupsBtn.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}

				public void mouseExited(MouseEvent e) {
					OInitialRecordEditor.GroupsBtn.this.setCursor(Cursor.getDefaultCursor());
				}
			});
		}

		/**
		 * Fills the whole button white and draws the icon fitted to it, instead of the standard
		 * button painting.
		 */
		@Override
		public void paint(Graphics g) {
			Area area = new Area(new Rectangle(0, 0, getWidth(), getHeight()));
			OriPainter.fillAreaWithSingleColor(g, area, Color.WHITE);
			OriPainter.drawFitImageEx(g, this.image, area);
		}
	}

	/**
	 * Called by the record flow after a save, with the saved snippet.
	 */
	public static abstract interface OInitialRecordEditorCallBack {
		public abstract void doAfterSaveRecord(InfoSnippet info);
	}
}
