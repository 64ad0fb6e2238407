/*
 * Chooses the mouse cursor for each DigestAction. Move, the eight resize directions and CONTROL (a
 * hand) get predefined system cursors. NOTHING, the zoom, pencil and brush actions, and any other
 * value get the default cursor. CUT gets a custom cursor made from a bundled image; it is built on
 * first use and then reused from a static field.
 */
package com.dordenia.app.webbrowser.view;

import com.dordenia.app.webbrowser.model.DigestAction;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

public class CursorFactory {

	private static final String CURSOR_CUT = "/webbrowser/content/clip.png";
	private static Cursor custCursor = null;

	/**
	 * The private constructor blocks outside instantiation, so callers only use the static
	 * methods.
	 */
	private CursorFactory() {
		custCursor = null;
	}

	public static Cursor getCursor(DigestAction action) {
		switch (action) {
		case NOTHING:
			return Cursor.getDefaultCursor();
		case CUT:
			return createCursor(CURSOR_CUT, new Point(0, 0), "cut");
		case MOVE:
			return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		case N_RESIZE:
			return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
		case E_RESIZE:
			return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
		case S_RESIZE:
			return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
		case W_RESIZE:
			return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
		case NW_RESIZE:
			return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
		case NE_RESIZE:
			return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
		case SE_RESIZE:
			return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
		case SW_RESIZE:
			return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
		case ZOOMIN:
		case ZOOMOUT:
		case PENCIL:
		case BRUSH:
			return Cursor.getDefaultCursor();
		case CONTROL:
			return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		default:
			return Cursor.getDefaultCursor();
		}
	}

	/**
	 * The result is cached, so only the first call's path, hot spot and name take effect; every
	 * later call returns that same cursor.
	 */
	public static Cursor createCursor(String cursorIconPath, Point hotSpot, String name) {
		if (custCursor == null) {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			custCursor = toolkit.createCustomCursor(UIAdapterUtil.getInstance().getLocalImage(cursorIconPath), hotSpot, name);
		}
		return custCursor;
	}

	/**
	 * Builds a new cursor on every call from encoded image bytes and does not touch the cache.
	 */
	public static Cursor createCursor(byte[] imagePixel, Point hotSpot, String name) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		return toolkit.createCustomCursor(toolkit.createImage(imagePixel), hotSpot, name);
	}
}
