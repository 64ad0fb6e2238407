/*
 * A deprecated text component that keeps its content as OInnerBlock entries in
 * OSearchDropdownModel rather than in a text document. It takes its caret position and view
 * geometry from the model. The controller created at setup listens for focus, deletes blocks and
 * handles menu picks. Input reaches the inner SearchDocumentHandler through fireDocumentChanged.
 * The handler queries the data loader and, when any result contains the keyword, goes on to menu
 * creation and requests focus. A picked item is passed to the controller, and updateCompStatus
 * later turns the block with that address into a contact block.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.controller.DefaultDataLoader;
import com.dordenia.app.explorer.widget.basic.controller.OSearchDropdownController;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickEvent;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickListener;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OSearchDropdownModel;
import com.dordenia.app.explorer.widget.basic.plaf.OSearchDropdownUI;
import com.dordenia.framework.widget.basic.controller.DataLoader;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.event.ObjDocumentEvent;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactItem;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JToolTip;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

@SuppressWarnings("deprecation")
@Deprecated
public class OSearchDropdown extends JTextComponent {
	private static final String uiClassID = "OSearchDropdownUI";
	private static final long serialVersionUID = -6497888280847098839L;

	private OSearchDropdownModel model;

	private List<DocumentListener> listeners;

	private OSearchDropdownController osdc;

	private SearchDocumentHandler sdhandler;

	private ChannelType filterChannelType;

	private OItemsShowMenu listMenu;

	private DataLoader<ContactItem> dataLoader;

	private List<SearchDropdownClickListener> clickListeners;

	public OSearchDropdown() {

		initCom();
	}

	private void initCom() {
		// The model is assigned first because setFont on the next lines reads its font.
		this.setModel(new OSearchDropdownModel());

		this.setOpaque(false);
		this.setFont(model.getFont());

		this.setOsdc(new OSearchDropdownController(this));

		// The listener list must exist before addDocumentListener runs two lines below.
		listeners = new ArrayList<DocumentListener>();
		sdhandler = new SearchDocumentHandler(this);
		this.addDocumentListener(sdhandler);
		this.addFocusListener(getOsdc());

		// With no filter type, a picked item that has no channel type of its own reaches the
		// controller with a null channel type.
		filterChannelType = null;
		clickListeners = new ArrayList<SearchDropdownClickListener>();
		this.setBorder(null);
	}

	/**
	 * 
	 * add a listener.
	 */
	public void addSearchDropdownClickListener(SearchDropdownClickListener listener) {
		clickListeners.add(listener);
	}

	/**
	 * 
	 * fire a event.
	 */
	public void fireSearchDropdownClick(SearchDropdownClickEvent e) {
		for (SearchDropdownClickListener l : clickListeners) {
			l.searchDropdownClick(e);
		}
	}

	/**
	 * 
	 * update the isIscontact of innerObj.
	 */
	public void updateCompStatus(OInnerBlock obj) {
		// Works in two passes over the blocks. First, when the model is used in pips, it removes
		// the first block whose text equals obj's but whose address differs. Then the first block
		// with obj's address takes obj's text and becomes a contact. Its width is recalculated as
		// image plus text plus 8, with no add-icon room, and positions, caret and painting are
		// refreshed.
		Iterator<OInnerBlock> iter = model.iterBlock();
		while (iter.hasNext()) {
			OInnerBlock innerObj = iter.next();
			if (model.isISUsedInPips() && innerObj.getText().equals(obj.getText())
					&& !innerObj.getInnerText().equals(obj.getInnerText())) {
				this.getOsdc().deleteInnerBlock(innerObj);
				break;
			}
		}
		// A fresh iterator is taken so the second pass sees the blocks as they stand after any
		// deletion.
		Iterator<OInnerBlock> it = model.iterBlock();
		while (it.hasNext()) {
			OInnerBlock innerObj = it.next();
			if (innerObj.getInnerText().equals(obj.getInnerText())) {
				innerObj.setText(obj.getText());
				innerObj.setIsISContact(true);
				innerObj.setBlockWidth(model.getImgWidth(this) + model.getFm().stringWidth(innerObj.getText()) + 8);
				model.updatePositions();
				model.setMcpos(0);
				this.repaint();
				break;
			}
		}
	}

	/**
	 * get inner value.
	 */
	public String getInValue() {
		return model.getValue();
	}

	/**
	 * set inner value.
	 */
	public void setInValue(List<OInnerBlock> data) {
		// After the content is replaced, positions are recalculated and the caret goes back to the
		// start; setInContactItems follows the same order.
		model.setValue(data);
		model.updatePositions();
		model.setMcpos(0);

	}

	/**
	 * get all inner contacts.
	 */
	public List<ContactItem> getInContactItems() {
		return model.getContactItems();
	}

	/**
	 * get all inner values.
	 */
	public List<OInnerBlock> getAllBlocks() {
		return model.getAllBlocks();
	}

	/**
	 * set inner contacts.
	 */
	public void setInContactItems(List<ContactItem> data) {
		model.setContactItems(data);
		model.updatePositions();
		model.setMcpos(0);

	}

	/**
	 * set edit available.
	 */
	public void setEnableEdit(boolean enableEdit) {
		model.setEnableEdit(enableEdit);
		this.repaint();
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.Component#isFocusable()
	 */
	@Override
	public boolean isFocusable() {
		// Always reports focusable, whatever setFocusable was given.
		return true;
	}

	/**
	 * set caption.
	 */
	public void setCaption(String caption) {
		this.getModel().setCaption(caption);
	}

	/**
	 * set text font.
	 */
	public void setTextFont(Font font) {
		this.getModel().setFont(font);
	}

	/**
	 * set model.
	 */
	public void setModel(OSearchDropdownModel model) {
		this.model = model;
	}

	/**
	 * get model.
	 * 
	 * @return OSearchDropdownModel
	 */
	public OSearchDropdownModel getModel() {
		return this.model;
	}

	/**
	 * custom ui.
	 */
	public void setUI(OSearchDropdownUI ui) {
		super.setUI(ui);
	}

	/**
	 * get ui.
	 * 
	 * @see javax.swing.JComponent#getUI()
	 */
	@Override
	public OSearchDropdownUI getUI() {
		return (OSearchDropdownUI) this.ui;
	}

	/**
	 * get uiclassid.
	 * 
	 * @see javax.swing.JComponent#getUIClassID()
	 */
	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * tool class for document handler.
	 * 
	 */
	class SearchDocumentHandler implements DocumentListener, KeyListener, ItemSelectionListener {
		private OSearchDropdown osd;

		public SearchDocumentHandler(OSearchDropdown osd) {
			this.osd = osd;
		}

		/**
		 * Each insert hides the previous menu and replaces it with a new one, even when the query
		 * then returns nothing. Text made only of spaces passes the empty check and is queried as
		 * an empty string after trimming.
		 */
		public void insertUpdate(DocumentEvent e) {
			if (listMenu != null) {
				listMenu.setVisible(false);
			}
			listMenu = new OItemsShowMenu();
			// The cast relies on events coming from fireDocumentChanged, which always builds an
			// ObjDocumentEvent.
			ObjDocumentEvent ode = (ObjDocumentEvent) e;
			String text = ode.getChgInput();

			if ((text == null) || "".equals(text)) {
				return;
			} else {
				text = text.trim();
			}

			// A default loader is installed on first input and kept for later queries.
			if (dataLoader == null) {
				setDataLoader(new DefaultDataLoader());
			}
			List<ContactItem> contactItemss = dataLoader.queryDatas(text);

			if ((contactItemss == null) || contactItemss.isEmpty()) {
				return;
			}
			// Stops unless some item's anchor or name contains the trimmed text. String.contains
			// is case-sensitive, so "ann" does not match "Anna".
			if (!isMatchKeyword(contactItemss, text)) {
				return;
			}
			createMenu(contactItemss, text);
			this.osd.requestFocus();
		}

		/**
		 * check whether contactItemss contains keyword
		 */
		private boolean isMatchKeyword(List<ContactItem> contactItemss, String text) {
			for (Iterator<ContactItem> it = contactItemss.iterator(); it.hasNext();) {
				ContactItem contactItem = it.next();
				String chlanchor = contactItem.getChlanchor();
				String name = contactItem.getName();
				if (((chlanchor != null) && !chlanchor.equals("") && chlanchor.contains(text))
						|| ((name != null) && !name.equals("") && name.contains(text))) {
					return true;
				}
			}
			return false;
		}

		public void removeUpdate(DocumentEvent e) {
		}

		public void changedUpdate(DocumentEvent e) {
		}

		/**
		 * create menu for filter.
		 */
		private void createMenu(List<ContactItem> contactItemss, String keyword) {
		}

		/**
		 * pass the selected contact item to the controller.
		 */
		public void itemValueChanged(ItemSelectionEvent e) {

			ContactItem item = (ContactItem) e.getData();
			// An item without its own channel type falls back to the filter type; otherwise its
			// type name is resolved through the model.
			OSearchDropdown.this.getOsdc().procMenuClick(item.getId(), item.getName(), item.getChlanchor(),
					item.getChltype() == null ? filterChannelType : model.getChannelTypeByName(item.getChltype()));

		}

		public void keyTyped(KeyEvent e) {
		}

		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
		}
	}

	/**
	 * These methods keep their own list, separate from any Document listeners, and are
	 * synchronized on this component.
	 */
	public synchronized void addDocumentListener(DocumentListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeDocumentListener(DocumentListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A null block produces an event with empty text, which the handler ignores. Each listener
	 * gets its own event object.
	 */
	public void fireDocumentChanged(OInnerBlock obj, int type) {
		for (DocumentListener lis : listeners) {
			if (obj != null) {
				lis.insertUpdate(new ObjDocumentEvent(obj.getText(), type));
			} else {
				lis.insertUpdate(new ObjDocumentEvent("", type));
			}
		}
	}

	/**
	 * @return the filterChannelType
	 */
	public ChannelType getFilterChannelType() {
		return filterChannelType;
	}

	/**
	 * @param filterChannelType
	 *            the filterChannelType to set
	 */
	public void setFilterChannelType(ChannelType filterChannelType) {
		this.filterChannelType = filterChannelType;
	}

	@Override
	public JToolTip createToolTip() {
		return LocalResCache.getInstance().getTip();
	}

	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		return new Point(mpt.x, mpt.y + 22);
	}

	/**
	 * @return the sdhandler
	 */
	public SearchDocumentHandler getSdhandler() {
		return sdhandler;
	}

	/**
	 * @return the listMenu
	 */
	public OItemsShowMenu getListMenu() {
		return listMenu;
	}

	/**
	 * set listMenu invisible.
	 */
	public void setListMenuInvisible() {
		if (listMenu != null) {
			listMenu.setVisible(false);
		}
	}

	/**
	 * @return the dataLoader
	 */
	public DataLoader<ContactItem> getDataLoader() {
		return dataLoader;
	}

	/**
	 * @param dataLoader
	 *            the dataLoader to set
	 */
	public void setDataLoader(DataLoader<ContactItem> dataLoader) {
		this.dataLoader = dataLoader;
	}

	/**
	 * @return the osdc
	 */
	public OSearchDropdownController getOsdc() {
		return osdc;
	}

	/**
	 * @param osdc
	 *            the osdc to set
	 */
	public void setOsdc(OSearchDropdownController osdc) {
		this.osdc = osdc;
	}

	/**
	 * overwrite modelToView method , adapt mcpos control.
	 */
	@Override
	public Rectangle modelToView(int pos) throws BadLocationException {
		// Uses the position directly as the x pixel offset, with y at 0, zero width and the
		// model's height.
		return new Rectangle(pos, 0, 0, this.model.getHeight());
	}

	/** getCaretPosition. */
	@Override
	public int getCaretPosition() {
		// The caret position comes from the model, so the methods that reset mcpos to 0 move the
		// caret to the start.
		return this.model.getMcpos();
	}

}
