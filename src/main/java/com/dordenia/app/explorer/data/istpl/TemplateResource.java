/*
 * Plain holder for a resource's id, comment and type, plus a flag that starts false.
 */
package com.dordenia.app.explorer.data.istpl;

/**
 * SDR语义资源上下文信息
 */
public class TemplateResource {
	private String resourceID;
	private String comment;
	private String resorceType;
	/**
	 * Starts false, so a new instance reports no preceding resource until setHasPreResource(true)
	 * is called.
	 */
	private boolean hasPreResource = false;
	
	/**
	 * Leaves the three strings null until their setters run.
	 */
	public TemplateResource(){
		
	}
	
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getResorceType() {
		return resorceType;
	}

	public void setResorceType(String resorceType) {
		this.resorceType = resorceType;
	}

	public String getResourceID() {
		return resourceID;
	}

	public void setResourceID(String resourceID) {
		this.resourceID = resourceID;
	}

	public boolean isHasPreResource() {
		return hasPreResource;
	}

	public void setHasPreResource(boolean hasPreResource) {
		this.hasPreResource = hasPreResource;
	}

}
