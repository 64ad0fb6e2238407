package com.dordenia.app.channel.setting.editor;

import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 公用的编辑数据模型，编辑渠道配置时在此处进行编辑的操作
 */
public class CommomEditModel {

    /** 日志对象 */
    private Logger        logger = OriLog.getLogger(CommomEditModel.class);

    /** 编辑的渠道对象 */
    private UserAccount account;

    /** 现有的值对象 */
    private JSONObject    srcValues;

    /** 编辑之后的值对象 */
    private JSONObject    editValues;

    /**
     * 构造
     * @param account 用来编辑的渠道
     */
    public CommomEditModel(UserAccount account) {

        this.account = account;

        // editValues starts with the same entries as srcValues. Edits go only to editValues, and
        // save compares the two maps.
        this.srcValues = new JSONObject(account.getConfig());
        this.editValues = new JSONObject();
        this.editValues.getMap().putAll(this.srcValues.getMap());
    }

    /**
     * 取参数
     * @param code 代码
     * @return 值，不存在时为空字符串
     */
    public String getValue(String code) {
        // A missing key reads as "", never null.
        return this.editValues.optString(code, "");
    }

    /**
     * 设置参数
     * @param code 代码
     * @param value 值
     */
    public void setValue(String code, String value) {
        try {
            // An unchanged value is not stored, so reading a missing key and writing back "" does
            // not count as a change.
            if (this.getValue(code).equals(value)) {
                return;
            }
            this.editValues.put(code, value);
        } catch (JSONException ex) {
            logger.error(ex);
        }
    }

    /**
     * 有改动时将值写回渠道并更新
     */
    public void save() {

        // 默认未变
        boolean isChanged = false;
        // Keys are only ever added to editValues, so every edited key is checked here.
        for (String key : this.editValues.getMap().keySet()) {
            if (!this.editValues.opt(key).equals(this.srcValues.opt(key))) {
                // 某项变了
                isChanged = true;
                break;
            }
        }

        if (!isChanged) {
            // 不变
            return;
        }

        // The changed entries are written into the account as stored now, so what the account
        // tab saved meanwhile (its name, servers) is kept. The account is updated only when at
        // least one value differs.
        for (UserAccount stored : ChannelProcessor.getAccounts()) {
            if (stored.getId().equals(this.account.getId())) {
                this.account = stored.clone();
            }
        }
        for (String key : this.editValues.getMap().keySet()) {
            if (!this.editValues.opt(key).equals(this.srcValues.opt(key))) {
                this.account.getConfig().put(key, this.editValues.opt(key));
            }
        }
        // 更新渠道
        ChannelProcessor.updateAccount(this.account);
        this.srcValues.getMap().putAll(this.editValues.getMap());
    }
}
