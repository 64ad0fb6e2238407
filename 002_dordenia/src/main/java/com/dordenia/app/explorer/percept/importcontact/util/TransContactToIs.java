/*
 * Turns imported contact entities into InfoSnippet records for the path they are imported to.
 * contactToIS builds one template snippet for the path and passes each entity to transContact,
 * which clones the template, fills the clone's MainStruct from the entity and returns it, or
 * returns null to drop the entity. Markers in the path decide which MainStruct keys are filled and
 * which entity fields decide whether a contact counts as empty. Only non-null snippets are kept,
 * in input order.
 */
package com.dordenia.app.explorer.percept.importcontact.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.percept.importcontact.comp.model.EmailCsvEntity;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * @Description: 将邮箱联系人转换为信息片段
 */
public class TransContactToIs {
    public static Logger log = OriLog.getLogger(TransContactToIs.class);

    /**
     * Returns a filled clone of newInfo, or null when the translated path lacks the required
     * prefix or none of the fields checked in the matching branch is filled. If an exception is
     * thrown after cloning, the partly filled clone is still returned.
     */
    public static InfoSnippet transContact(InfoSnippet newInfo, String path, EmailCsvEntity emailCsvEntity) {
        InfoSnippet info = null;
        try {

            // Each contact is written into the clone returned by clone, not into newInfo itself,
            // and newInfo is used as the template for every contact.
            info = (InfoSnippet) newInfo.clone();
            MainStruct mainStruct = info.getMainstruct();

            // Only the prefix test uses the translated path; the branch tests below look for
            // markers in the raw path.
            String infoPath = OISEditorTool.translatePath(path);
            // 不在人脉路径下的信息直接跳过
            if (!infoPath.startsWith("[2][2002]")) {
                return null;
            }
            //判断联系人息是否为空
            if (path.contains("[1151]")) {

                // In this branch a contact is empty when name, pinyin, birthday, gender, company,
                // remark, home address and home phone are all null or empty. Position, mobile and
                // the work fields are neither checked nor copied.
                if ((emailCsvEntity.getName() == null || emailCsvEntity.getName().equals("")) &&
                        (emailCsvEntity.getPinyin() == null || emailCsvEntity.getPinyin().equals("")) &&
                        (emailCsvEntity.getBirthday() == null) &&
                        (emailCsvEntity.getGender() == null || emailCsvEntity.getGender().equals("")) &&
                        (emailCsvEntity.getCompany() == null || emailCsvEntity.getCompany().equals("")) &&
                        (emailCsvEntity.getRemark() == null || emailCsvEntity.getRemark().equals("")) &&
                        (emailCsvEntity.getHomeAddress() == null || emailCsvEntity.getHomeAddress().equals("")) &&
                        (emailCsvEntity.getHomePhone() == null || emailCsvEntity.getHomePhone().equals(""))) {
                    return null;
                }
                mainStruct.put("protagonist", emailCsvEntity.getName());
                mainStruct.put("pinyin", emailCsvEntity.getPinyin());
                mainStruct.put("birthday", emailCsvEntity.getBirthday());
                // calendartype is set to the constant 0 whenever birthday is written, even when
                // birthday is null.
                mainStruct.put("calendartype", 0);
                mainStruct.put("gender", emailCsvEntity.getGender());
                mainStruct.put("affiorganization", emailCsvEntity.getCompany());
                mainStruct.put("note", emailCsvEntity.getRemark());
                // Here physiaddress and telephoneno get plain strings from the home fields,
                // whereas the last branch stores work and family values in nested maps under the
                // same keys.
                mainStruct.put("physiaddress", emailCsvEntity.getHomeAddress());
                mainStruct.put("telephoneno", emailCsvEntity.getHomePhone());
                return info;
            } else if (path.contains("[1025]")) {
                // This branch checks only name, pinyin, gender, company, position, mobile phone,
                // remark and the work email, address and phone; birthday and the home fields are
                // ignored.
                if ((emailCsvEntity.getName() == null || emailCsvEntity.getName().equals("")) &&
                        (emailCsvEntity.getPinyin() == null || emailCsvEntity.getPinyin().equals("")) &&
                        (emailCsvEntity.getGender() == null || emailCsvEntity.getGender().equals("")) &&
                        (emailCsvEntity.getCompany() == null || emailCsvEntity.getCompany().equals("")) &&
                        (emailCsvEntity.getPosition() == null || emailCsvEntity.getPosition().equals("")) &&
                        (emailCsvEntity.getMobilePhone() == null || emailCsvEntity.getMobilePhone().equals("")) &&
                        (emailCsvEntity.getRemark() == null || emailCsvEntity.getRemark().equals("")) &&
                        (emailCsvEntity.getWorkEmail() == null || emailCsvEntity.getWorkEmail().equals("")) &&
                        (emailCsvEntity.getWorkAddress() == null || emailCsvEntity.getWorkAddress().equals("")) &&
                        (emailCsvEntity.getWorkPhone() == null || emailCsvEntity.getWorkPhone().equals(""))) {
                    return null;
                }
                mainStruct.put("protagonist", emailCsvEntity.getName());
                mainStruct.put("pinyin", emailCsvEntity.getPinyin());
                mainStruct.put("gender", emailCsvEntity.getGender());
                mainStruct.put("affiorganization", emailCsvEntity.getCompany());
                mainStruct.put("position", emailCsvEntity.getPosition());
                mainStruct.put("mobilephoneno", emailCsvEntity.getMobilePhone());
                mainStruct.put("note", emailCsvEntity.getRemark());
                // emailbox receives only the work email, as a plain string; personal email is not
                // used in this branch.
                mainStruct.put("emailbox", emailCsvEntity.getWorkEmail());
                mainStruct.put("physiaddress", emailCsvEntity.getWorkAddress());
                mainStruct.put("telephoneno", emailCsvEntity.getWorkPhone());

                return info;

            } else {

                // A path matching neither marker keeps the contact if at least one of the fourteen
                // entity fields is filled, and then writes all fourteen.
                if ((emailCsvEntity.getName() != null && !emailCsvEntity.getName().equals("")) ||
                        (emailCsvEntity.getPinyin() != null && !emailCsvEntity.getPinyin().equals("")) ||
                        (emailCsvEntity.getBirthday() != null) ||
                        (emailCsvEntity.getGender() != null && !emailCsvEntity.getGender().equals("")) ||
                        (emailCsvEntity.getCompany() != null && !emailCsvEntity.getCompany().equals("")) ||
                        (emailCsvEntity.getPosition() != null && !emailCsvEntity.getPosition().equals("")) ||
                        (emailCsvEntity.getMobilePhone() != null && !emailCsvEntity.getMobilePhone().equals("")) ||
                        (emailCsvEntity.getRemark() != null && !emailCsvEntity.getRemark().equals("")) ||
                        (emailCsvEntity.getWorkEmail() != null && !emailCsvEntity.getWorkEmail().equals("")) ||
                        (emailCsvEntity.getPersonalEmail() != null && !emailCsvEntity.getPersonalEmail().equals("")) ||
                        (emailCsvEntity.getWorkAddress() != null && !emailCsvEntity.getWorkAddress().equals("")) ||
                        (emailCsvEntity.getHomeAddress() != null && !emailCsvEntity.getHomeAddress().equals("")) ||
                        (emailCsvEntity.getWorkPhone() != null && !emailCsvEntity.getWorkPhone().equals("")) ||
                        (emailCsvEntity.getHomePhone() != null && !emailCsvEntity.getHomePhone().equals(""))) {
                    mainStruct.put("protagonist", emailCsvEntity.getName());
                    mainStruct.put("pinyin", emailCsvEntity.getPinyin());
                    mainStruct.put("birthday", emailCsvEntity.getBirthday());
                    mainStruct.put("calendartype", 0);
                    mainStruct.put("gender", emailCsvEntity.getGender());
                    mainStruct.put("affiorganization", emailCsvEntity.getCompany());
                    mainStruct.put("position", emailCsvEntity.getPosition());
                    mainStruct.put("mobilephoneno", emailCsvEntity.getMobilePhone());
                    mainStruct.put("note", emailCsvEntity.getRemark());
                    // emailbox, physiaddress and telephoneno must already hold HashMap values in
                    // the template's MainStruct. If an entry is missing, put throws, the exception
                    // is caught and logged, and the clone is returned with only the keys written
                    // before it.
                    @SuppressWarnings("unchecked")
                    //邮箱
                            HashMap<String, String> email = (HashMap<String, String>) mainStruct.get("emailbox");
                    // Both emails share one map under the keys work and personal, and the address
                    // and phone maps below use the keys work and family.
                    email.put("work", emailCsvEntity.getWorkEmail());
                    email.put("personal", emailCsvEntity.getPersonalEmail());
                    mainStruct.put("emailbox", email);

                    @SuppressWarnings("unchecked")
                    //地址
                            HashMap<String, String> physiaddress = (HashMap<String, String>) mainStruct.get("physiaddress");
                    physiaddress.put("work", emailCsvEntity.getWorkAddress());
                    physiaddress.put("family", emailCsvEntity.getHomeAddress());
                    mainStruct.put("physiaddress", physiaddress);

                    @SuppressWarnings("unchecked")
                    //电话号码
                            HashMap<String, String> telephoneno = (HashMap<String, String>) mainStruct.get("telephoneno");
                    telephoneno.put("work", emailCsvEntity.getWorkPhone());
                    telephoneno.put("family", emailCsvEntity.getHomePhone());
                    mainStruct.put("telephoneno", telephoneno);
                    return info;
                } else {
                    return null;
                }
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return info;
    }


    /**
     * 从邮箱联系人文件转换成IS格式
     *
     * @param path     导入IS的路径
     * @param label    标签
     * @param entitys  联系人列表
     * @return List<InfoSnippet>
     */
    public static List<InfoSnippet> contactToIS(String path, String label, List<EmailCsvEntity> entitys) {
        List<InfoSnippet> infoSnippets = new ArrayList<InfoSnippet>();
        EmailCsvEntity emailCsvEntity = null;
        // The template is built once for the path, so every contact starts from the same initial
        // snippet.
        InfoSnippet newInfo = OISEditorProcessor.initInfoSnippet(path);
        InfoSnippet info = null;
        // entitys must not be null; an empty list gives an empty result.
        for (Iterator<EmailCsvEntity> it = entitys.iterator(); it.hasNext(); ) {

            emailCsvEntity = it.next();

            info = transContact(newInfo, path, emailCsvEntity);

            // A null from transContact means the contact was outside the path prefix or had no
            // usable fields, so the output can be shorter than the input.
            if (info != null) {
                infoSnippets.add(info);
            }

        }
        return infoSnippets;
    }
}
