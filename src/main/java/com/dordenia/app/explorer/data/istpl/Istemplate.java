/*
 * Holds one information template: its id, name, node-id list string and version, the
 * main-structure and property templates, lists of annotation templates, relation templates and
 * enabled types, three record templates and a resource context. Only the annotation list is built
 * in the constructor. Every other reference stays null until its setter runs.
 */
package com.dordenia.app.explorer.data.istpl;

import com.dordenia.app.explorer.data.constant.EnableType;

import java.util.ArrayList;
import java.util.List;

public class Istemplate {

	private String id;
	private String name;
	private String nodeidlist;
	private String ver;

	private Mainstructtpl mainstructtpl;
	private Propertytpl propertytpl;
	
	private List<Annotationtpl> annotationtples;
	private List<Relationtpl> relationtples;
	private List<EnableType> enableTypes;//启用设置
	
	private Sharerecordtpl sharerecordtpl;
	private Travelrecordtpl travelrecordtpl;
	private Userecordtpl userecordtpl;
	
	private TemplateResource templateResource;

	public Istemplate() {
		super();
		// Because only this list is pre-built, callers can add to getAnnotationtples() at once,
		// while getRelationtples() and getEnableTypes() return null until set.
		annotationtples = new ArrayList<Annotationtpl>();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getNodeidlist() {
		return nodeidlist;
	}

	public void setNodeidlist(String nodeidlist) {
		this.nodeidlist = nodeidlist;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public Mainstructtpl getMainstructtpl() {
		return mainstructtpl;
	}

	public void setMainstructtpl(Mainstructtpl mainstructtpl) {
		this.mainstructtpl = mainstructtpl;
	}

	public Propertytpl getPropertytpl() {
		return propertytpl;
	}

	public void setPropertytpl(Propertytpl propertytpl) {
		this.propertytpl = propertytpl;
	}

	/**
	 * Returns the stored list itself, so a caller's changes alter this template.
	 */
	public List<Annotationtpl> getAnnotationtples() {
		return annotationtples;
	}

	/**
	 * Replaces the reference outright; passing null drops the empty list made by the constructor.
	 */
	public void setAnnotationtples(List<Annotationtpl> annotationtples) {
		this.annotationtples = annotationtples;
	}

	public List<Relationtpl> getRelationtples() {
		return relationtples;
	}

	public void setRelationtples(List<Relationtpl> relationtples) {
		this.relationtples = relationtples;
	}

	public Sharerecordtpl getSharerecordtpl() {
		return sharerecordtpl;
	}

	public void setSharerecordtpl(Sharerecordtpl sharerecordtpl) {
		this.sharerecordtpl = sharerecordtpl;
	}

	public Travelrecordtpl getTravelrecordtpl() {
		return travelrecordtpl;
	}

	public void setTravelrecordtpl(Travelrecordtpl travelrecordtpl) {
		this.travelrecordtpl = travelrecordtpl;
	}

	public Userecordtpl getUserecordtpl() {
		return userecordtpl;
	}

	public void setUserecordtpl(Userecordtpl userecordtpl) {
		this.userecordtpl = userecordtpl;
	}
	
	public TemplateResource getTemplateResource() {
		return templateResource;
	}

	public void setTemplateResource(TemplateResource templateResource) {
		this.templateResource = templateResource;
	}
	
	public List<EnableType> getEnableTypes() {
		return enableTypes;
	}

	public void setEnableTypes(List<EnableType> enableTypes) {
		this.enableTypes = enableTypes;
	}
}
