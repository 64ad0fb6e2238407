/*
 * Holds one menu entry record: a show name, its node, an operation type, an app to open, a file
 * type, a menu type, usage data and two sort numbers. Three nested enums turn stored integer codes
 * into constants, and each falls back to a default constant for any code it does not know.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.Date;

public class GlobalNewInfoMenu {
	private int id;
	private String nodeid;
	private int defaultsortno;
	private String showname;	
	private OperType opertype;
	private OpenApp openapp;
	private String filetype;
	private MenuType menutype;
	private boolean regular;
	/**
	 * latestusetime and usagecount are only stored here; nothing in this class updates them.
	 */
	private Date latestusetime;
	private int usagecount;
	private int sortno;
	
	
	public int getDefaultsortno() {
		return defaultsortno;
	}
	public void setDefaultsortno(int defaultsortno) {
		this.defaultsortno = defaultsortno;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Date getLatestusetime() {
		return latestusetime;
	}
	public void setLatestusetime(Date latestusetime) {
		this.latestusetime = latestusetime;
	}
	public MenuType getMenutype() {
		return menutype;
	}
	public void setMenutype(MenuType menutype) {
		this.menutype = menutype;
	}
	public String getNodeid() {
		return nodeid;
	}
	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}
	public OpenApp getOpenapp() {
		return openapp;
	}
	public void setOpenapp(OpenApp openapp) {
		this.openapp = openapp;
	}
	public OperType getOpertype() {
		return opertype;
	}
	public void setOpertype(OperType opertype) {
		this.opertype = opertype;
	}
	public boolean isRegular() {
		return regular;
	}
	public void setRegular(boolean regular) {
		this.regular = regular;
	}
	public String getShowname() {
		return showname;
	}
	public void setShowname(String showname) {
		this.showname = showname;
	}
	public int getSortno() {
		return sortno;
	}
	public void setSortno(int sortno) {
		this.sortno = sortno;
	}
	public int getUsagecount() {
		return usagecount;
	}
	public void setUsagecount(int usagecount) {
		this.usagecount = usagecount;
	}
	public enum OperType {
		NEW(1), IMPORT(2);
		int code;

		private OperType(int type) {
			code = type;
		}

		/**
		 * Any code other than 1 or 2 falls back to NEW, so getTypeByCode(7) gives NEW, the same as
		 * getTypeByCode(1).
		 */
		public static OperType getTypeByCode(int code) {
			if (code == 1)
				return NEW;
			else if (code == 2)
				return IMPORT;
			else
				return NEW;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}
	}
	
	public enum OpenApp {
		EXPLORER(1), TIMEFLOW(2), CONTACT(3);
		int code;

		private OpenApp(int type) {
			code = type;
		}

		/**
		 * Unknown codes fall back to EXPLORER; for example 0 and 4 both give EXPLORER, the same as
		 * 1.
		 */
		public static OpenApp getTypeByCode(int code) {
			if (code == 1)
				return EXPLORER;
			else if (code == 2)
				return TIMEFLOW;
			else if (code == 3)
				return CONTACT;
			else
				return EXPLORER;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}
	}
	
	public enum MenuType {
		PERMANENT(1), REGULAR(2), IMMEDIATE(3), OTHER(0);
		int code;

		private MenuType(int code) {
			this.code = code;
		}

		/**
		 * Unknown codes map to OTHER, whose own code is 0, so 0, -1 and 9 all give OTHER.
		 */
		public static MenuType getTypeByCode(int code) {
			if (code == 1)
				return PERMANENT;
			else if (code == 2)
				return REGULAR;
			else if (code == 3)
				return IMMEDIATE;
			else
				return OTHER;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

	}
}
