/*
 * Describes one node of a tree. It holds ids, names, a display number, flags, an attached NodeInfo
 * map and template, and links to other nodes. The links appear both as id lists (parents,
 * children, tp ids, full path) and as a list of child Percnode objects. The constructor creates
 * every list empty, and addChild appends only to the object list. deepClone copies the whole
 * reachable graph, children and NodeInfo included, by writing it with Java serialization and
 * reading it back. Every reachable object, including any Istemplate set on the node, must
 * therefore be serializable.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.istpl.Istemplate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 树型结构节点基本定义
 *
 */
public class Percnode implements Serializable {

    private String sno;
    //节点自身ID
    private String id;
    //属于那个树型结构
    private String rootId;
    // 节点名称
    private String name;
    //节点显示名称，取名称的最后部分
    private String dispName;
    //节点显示号码，用来和parentId一起约束排序目的
    private String dispNo;
    //是否根节点，是的话，父节点必须为空，如果不是，父节点必须有值
    private boolean isRootNode;
    //父节点ID
    private CopyOnWriteArrayList<String> parentIdList;
    //当前节点所在层次结构
    private CopyOnWriteArrayList<String> tpIdList;
    //该节点全路径
    private CopyOnWriteArrayList<String> fullPathList;
    //祖先节点名称，默认继承根节点的同名属性，其他状况为其父节点的sNode同名属性
    private String inhertitleName;
    //对应员工档案子类信息名称
    private String infocatName;
    /**
     * Stored and returned as given. No code in this class derives it from the default names or the
     * other way round.
     */
    private String semanticName;
    //辅助属性，根节点未来默认复制给子类用
    private String defaultInhertitleName;
    /**
     * Like defaultInhertitleName, this is only stored here. This class has no code that copies it
     * to child nodes.
     */
    private String defaultInfocatName;
    private String defaultSemanticName;
    //注释
    private String comment;
    //深度
    private int height;
    //子节点索引列表
    private CopyOnWriteArrayList<String> childrenIdList;

    //节点动态关联业务对象信息，以HashHap给出
    private NodeInfo nodeInfo = new NodeInfo();
    //记录结构节点模板信息ID
    private String templateId;
    //绑定节点模板
    private Istemplate istemplate;
    //删除标志，false是正常，true是已标识为预删除
    private boolean deleteFlag;
    //是否添加访问控制接口
    private boolean addAccessControl;
    //节点默认密码
    private String addAccessControlPass;
    /**
     * 被禁用节点不会同步到档案库，只有管理员可以来编辑
     */
    private boolean isDisabled;

    /**
     * 区别是否是用户自己定义的树型结构，
     * true:代表是用户自己定义的
     * false:代表的系统自动生成的
     */
    private boolean isUserDefined;

    //额外信息，仅在那些个动态属性排序节点样式的树型中使用
    private String additionalInfo;
    //同名节点个数
    private int iscount;
    /**
     * Separate from updatedTime below. Each has its own accessors, and nothing here keeps the two
     * equal.
     */
    private Date updatetime;

    //子节点
    private CopyOnWriteArrayList<Percnode> children;


    /**
     * 调节人员档案是否回写信息
     * true 回写档案
     * false 不回写档案
     */
    private boolean enableSync;

    //创建时间
    private Date createdTime;

    //修改时间
    private Date updatedTime;

    /**
     * Gives a new node five empty lists, so the list getters do not return null unless a setter
     * later stores null. nodeInfo comes from its initializer. Every other field starts at null,
     * false or 0.
     */
    public Percnode() {
        // Copy-on-write lists: each change copies the backing array, and an iterator walks the
        // snapshot taken when it was created. Iterating while another thread adds therefore does
        // not throw ConcurrentModificationException.
        parentIdList = new CopyOnWriteArrayList<String>();
        tpIdList = new CopyOnWriteArrayList<String>();
        fullPathList = new CopyOnWriteArrayList<String>();
        childrenIdList = new CopyOnWriteArrayList<String>();
        children = new CopyOnWriteArrayList<Percnode>();
    }

    /**
     * Touches only children. childrenIdList, the child's parentIdList and height stay as they
     * were, so callers relying on those must update them too. Adding the same node twice lists it
     * twice.
     */
    public void addChild(Percnode node) {
        this.children.add(node);
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDispName() {
        return dispName;
    }

    public void setDispName(String dispName) {
        this.dispName = dispName;
    }

    public String getDispNo() {
        return dispNo;
    }

    public void setDispNo(String dispNo) {
        this.dispNo = dispNo;
    }

    public boolean isIsRootNode() {
        return isRootNode;
    }

    public void setIsRootNode(boolean isRootNode) {
        this.isRootNode = isRootNode;
    }

    /**
     * Returns the live list typed as List, so changes made through it change this node.
     */
    public List<String> getParentIdList() {
        return parentIdList;
    }

    /**
     * Replaces the list object itself without copying it. Passing null makes the getter return
     * null.
     */
    public void setParentIdList(CopyOnWriteArrayList<String> parentIdList) {
        this.parentIdList = parentIdList;
    }

    public List<String> getTpIdList() {
        return tpIdList;
    }

    public void setTpIdList(CopyOnWriteArrayList<String> tpIdList) {
        this.tpIdList = tpIdList;
    }

    public List<String> getFullPathList() {
        return fullPathList;
    }

    public void setFullPathList(CopyOnWriteArrayList<String> fullPathList) {
        this.fullPathList = fullPathList;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Stored as given. addChild and the other methods here do not compute it.
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<String> getChildrenIdList() {
        return childrenIdList;
    }

    public void setChildrenIdList(CopyOnWriteArrayList<String> childrenIdList) {
        this.childrenIdList = childrenIdList;
    }

    /**
     * Returns the live map, so entries put into it change this node and are included in deepClone.
     */
    public NodeInfo getNodeInfo() {
        return nodeInfo;
    }

    public void setNodeInfo(NodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /**
     * Must be serializable or deepClone fails, because serialization reaches it through this
     * field.
     */
    public Istemplate getIstemplate() {
        return istemplate;
    }

    public void setIstemplate(Istemplate istemplate) {
        this.istemplate = istemplate;
    }

    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public boolean isAddAccessControl() {
        return addAccessControl;
    }

    public void setAddAccessControl(boolean addAccessControl) {
        this.addAccessControl = addAccessControl;
    }

    /**
     * Plain string field. deepClone writes it into the byte stream along with every other
     * non-transient field.
     */
    public String getAddAccessControlPass() {
        return addAccessControlPass;
    }

    public void setAddAccessControlPass(String addAccessControlPass) {
        this.addAccessControlPass = addAccessControlPass;
    }

    public boolean isIsDisabled() {
        return isDisabled;
    }

    public void setIsDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    public boolean isIsUserDefined() {
        return isUserDefined;
    }

    public void setIsUserDefined(boolean isUserDefined) {
        this.isUserDefined = isUserDefined;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public int getIscount() {
        return iscount;
    }

    public void setIscount(int iscount) {
        this.iscount = iscount;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * Live list of child objects. Changes through it change this node.
     */
    public List<Percnode> getChildren() {
        return children;
    }

    /**
     * Stores the given list as is. The caller and this node then share one list.
     */
    public void setChildren(CopyOnWriteArrayList<Percnode> children) {
        this.children = children;
    }

    /**
     * Throws IOException, including NotSerializableException, when a reachable object cannot be
     * serialized. OptionalDataException and ClassNotFoundException can come from readObject.
     */
    public Percnode deepClone() throws IOException, OptionalDataException, ClassNotFoundException {
        //将对象写入流中
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // The whole graph is written before anything is read. The byte array holds every
        // descendant through the children lists, so a deep tree gives a large buffer.
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        // Within one stream, an object reached twice is written once, so objects shared inside the
        // original graph stay shared in the copy.
        oo.writeObject(this);

        //从流中取出
        ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
        ObjectInputStream oi = new ObjectInputStream(bi);
        // readObject builds new objects for the whole graph. The cast holds because the first
        // object written was this Percnode.
        return (Percnode) oi.readObject();
    }

    public String getInhertitleName() {
        return inhertitleName;
    }

    public void setInhertitleName(String inhertitleName) {
        this.inhertitleName = inhertitleName;
    }

    public String getInfocatName() {
        return infocatName;
    }

    public void setInfocatName(String infocatName) {
        this.infocatName = infocatName;
    }

    public String getSemanticName() {
        return semanticName;
    }

    public void setSemanticName(String semanticName) {
        this.semanticName = semanticName;
    }

    public String getDefaultInhertitleName() {
        return defaultInhertitleName;
    }

    public void setDefaultInhertitleName(String defaultInhertitleName) {
        this.defaultInhertitleName = defaultInhertitleName;
    }

    public String getDefaultInfocatName() {
        return defaultInfocatName;
    }

    public void setDefaultInfocatName(String defaultInfocatName) {
        this.defaultInfocatName = defaultInfocatName;
    }

    public String getDefaultSemanticName() {
        return defaultSemanticName;
    }

    public void setDefaultSemanticName(String defaultSemanticName) {
        this.defaultSemanticName = defaultSemanticName;
    }

    public boolean isEnableSync() {
        return enableSync;
    }

    public void setEnableSync(boolean enableSync) {
        this.enableSync = enableSync;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public Date getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(Date updatedTime) {
        this.updatedTime = updatedTime;
    }
}
