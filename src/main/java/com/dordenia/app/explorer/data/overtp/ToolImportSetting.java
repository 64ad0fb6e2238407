/*
 * Mutable settings record with four independent boolean switches, a String id and an int sno;
 * setters store values as given and nothing checks them together.
 */
package com.dordenia.app.explorer.data.overtp;

public class ToolImportSetting {
	/**
	 * All four switches start false, so an unset record means every option is off.
	 */
	private boolean autostart;
	private boolean swautostart;
	private boolean swalwaysontop;
	private boolean swautohide;
	private String id;
	/**
	 * sno starts at zero until set.
	 */
	private int sno;
	public boolean isAutostart() {
		return autostart;
	}
	public void setAutostart(boolean autostart) {
		this.autostart = autostart;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getSno() {
		return sno;
	}
	public void setSno(int sno) {
		this.sno = sno;
	}
	public boolean isSwalwaysontop() {
		return swalwaysontop;
	}
	public void setSwalwaysontop(boolean swalwaysontop) {
		this.swalwaysontop = swalwaysontop;
	}
	public boolean isSwautohide() {
		return swautohide;
	}
	public void setSwautohide(boolean swautohide) {
		this.swautohide = swautohide;
	}
	public boolean isSwautostart() {
		return swautostart;
	}
	public void setSwautostart(boolean swautostart) {
		this.swautostart = swautostart;
	}
	
}
