/*
 * Plain data holder for a concept tied to a node, with main and sub parts and a free comment. It
 * has no logic beyond getters and setters.
 */
package com.dordenia.app.explorer.data.entity;

/** 概念 */
public class Concept {

	private String id;
	/**
	 * This node id is kept apart from the concept's own id in the id field.
	 */
	private String nodeid;
	private String main;
	private String sub;
	private String comment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getMain() {
		return main;
	}

	public void setMain(String main) {
		this.main = main;
	}

	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
