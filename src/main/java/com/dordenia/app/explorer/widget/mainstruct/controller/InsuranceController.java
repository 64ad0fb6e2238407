/*
 * Keeps the date and period fields of an insurance form consistent. Block-selection, input-clear
 * and combo item events are forwarded, with their source and tdMap, to ReflectUtil.invokeMethod,
 * and the public check methods take those event types. The shared state is the name-keyed
 * component map from setView plus the model from setModel; setView must come first because every
 * handler reads compMap. Payment length decides whether frequency, next payment time and notify
 * lead time can be edited. Protection length plus effect time yields the expiry time, and an
 * expiry whose dateDiff from the start is below 24 is replaced.
 */
package com.dordenia.app.explorer.widget.mainstruct.controller;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboxRemindEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.sysplat.common.tablelayout.Cell;
import com.dordenia.sysplat.common.tablelayout.Table;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * 保险布局控制器
 *
 */
public class InsuranceController implements ILayoutTplListener, BlockSelectionListener, InputClearListener,ItemListener {

	/**
	 * Handlers look up fields here such as "effecttime", "expiretime", "payment_length",
	 * "protection_length" and "payment_beforetimelen". Several handlers use the result directly,
	 * so those components must exist.
	 */
	private HashMap<String, JComponent> compMap;
	private HashMap<String, Cell> cellMap;
	private HashMap<String, Td> tdMap;
	private Table table;
	private Tabletpl tabletpl;
	/**
	 * Supplies the mainstruct map read by initCompProperties; setModel must have run before that
	 * deferred task executes.
	 */
	private MainContentModel model;
	
	/**
	 * 设置控件属性
	 */
	@Override
	public void initCompProperties() {
		// The body runs later on the event dispatch thread, after events already queued. compMap
		// and model are read at that point, not at the time of this call.
		SwingUtilities.invokeLater(() -> {

			//下次交费要于该方法内进行处理
	        //根据缴费期限判断缴费频次、下次交费时间、交费提前时间是否可点
			JComponent paymentLengthComp = compMap.get("payment_length");
			if(paymentLengthComp != null) {
				// Applies the payment length's current value to the frequency, next payment and
				// notify lead fields, the same as when the user picks a length.
				checkPaymentLength((ComboxRemindEditor) paymentLengthComp);
			}
			
			//交费提前时间
			JComponent paymentNotifyTimelenComp = compMap.get("payment_beforetimelen");
			//保险生效时间
			JComponent effecttimeComp = compMap.get("effecttime");
			CommonEditor nextPaymentTimeComp = (CommonEditor) compMap.get("next_payment_time");
			// The computed time is stored in the mainstruct under "next_payment_time_sys" even
			// when it is null. It is shown in the editor only when it is non-null.
			Date latestNextPaymentTimeSys = OISEditorProcessor.getLatestNextPaymentTime(model.getInfo().getMainstruct());
			//要比较这里的缓存
			model.getInfo().getMainstruct().put("next_payment_time_sys", latestNextPaymentTimeSys);
			if(latestNextPaymentTimeSys != null && nextPaymentTimeComp != null) {
				nextPaymentTimeComp.setValue(latestNextPaymentTimeSys);
			}
			
			if (paymentNotifyTimelenComp != null
					 && effecttimeComp != null 
					 && nextPaymentTimeComp != null) {
				
				// These values come from the mainstruct map, not from the editors. The notify lead
				// field is disabled only when both dates are absent; if either is present, its
				// state stays as checkPaymentLength left it.
				Object objExpiretime = model.getInfo().getMainstruct().get("effecttime");
				Object objNextPaymentTime = model.getInfo().getMainstruct().get("next_payment_time");
				
				//保险生效时间和下次交费时间都为空
				if(objExpiretime == null && objNextPaymentTime == null) {
					paymentNotifyTimelenComp.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * 设置初始化控件
	 * @param tabletpl           表格布局配置对象
	 * @param table              表格布局对象
	 * @param tdMap              布局单元信息数组
	 * @param cellMap            布局单元控件信息数组
	 * @param compMap            控件map
	 */
	@Override
	public void setView(Tabletpl tabletpl, Table table, HashMap<String, Td> tdMap,HashMap<String, Cell> cellMap, HashMap<String, JComponent> compMap) {
		this.tabletpl = tabletpl;
		this.table = table;
		this.tdMap = tdMap;
		this.cellMap = cellMap;
		this.compMap = compMap;
	}
	
	
    /**
     * 设置Model数据对象
     * @param model m
     */
    @Override
    public void setModel(MainContentModel model){
       this.model = model;
    }


	/**
	 * 表头信息切换事件
	 * @param bse
	 */
	public void blockSelectChange(BlockSelectionEvent bse) {
		// inputCleared and itemStateChanged below forward in the same way, each passing its own
		// method name.
		ReflectUtil.invokeMethod(this, BlockSelectionEvent.class, bse, (JComponent)bse.getSource(), tdMap, "blockSelectChange");
	}
	
	/**
	 * 清除输入内容时触发
	 * @param ice
	 */
	@Override
	public void inputCleared(InputClearEvent ice) {
		ReflectUtil.invokeMethod(this, InputClearEvent.class, ice, (JComponent)ice.getSource(), tdMap, "inputCleared");
	}
	
	/**
	 * ComboBox事件监听
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		ReflectUtil.invokeMethod(this, ItemEvent.class, e, (JComponent)e.getSource(), tdMap, "itemStateChanged");
	}
	
	/**
	 * 验证保险生效时间和保险结束时间（校验 保险结束时间与启用结束时间label）
	 * @param bse
	 */
	public void checkEffectAndExpireTime(BlockSelectionEvent bse) {
		// The source's name decides each branch, so it must be non-null; it is compared against
		// the same keys used in compMap.
		JComponent source = (JComponent)bse.getSource();
		
		if (source.getName().equals("expiretime")) {
			//保险结束时间
			JComponent aftertimelenComp = compMap.get("aftertimelen");
			JComponent expiretimeComp = compMap.get("expiretime");
			
			// Selecting an expiry time re-enables the aftertimelen field, which checkClearTime
			// disables when the expiry is cleared.
			if (aftertimelenComp != null && expiretimeComp != null && !aftertimelenComp.isEnabled()) {
				aftertimelenComp.setEnabled(true);
			}
		}
		
		JComponent startComp = compMap.get("effecttime");
		JComponent endComp = compMap.get("expiretime");
		
		// Without both the effect and expiry editors, nothing further is checked.
		if (startComp == null || endComp == null) {
			return;
		}
		
		if (source.getName().equals("effecttime") && compMap.get("payment_length") != null) {
			ComboxRemindEditor paymentLengthComp = (ComboxRemindEditor) compMap.get("payment_length");
			Object value = paymentLengthComp.getValue();
			boolean enable = true;
			
			// A length counts only if it is a non-empty string that parses to 1 or more. "0" or ""
			// fails, and a non-numeric string throws NumberFormatException. Every length test in
			// this class uses this same rule.
			if(value == null || value.toString().isEmpty()
					 || Integer.valueOf(value.toString()) < 1) {
				enable = false;
			}
			
			//有缴费期限时交费提前时间可用
			if(enable) {
				JComponent paymentNotifyTimelenComp = compMap.get("payment_beforetimelen");
				// This only enables the field; when no length is set, the notify lead field is
				// left as it was.
				paymentNotifyTimelenComp.setEnabled(true);
			}
			
			// On this path a ComboxRemindEditor must exist under "protection_length".
			ComboxRemindEditor protectionLengthComp = (ComboxRemindEditor) compMap.get("protection_length");
			value = protectionLengthComp.getValue();
			
			
			//有选择保障期限
			if(!(value == null || value.toString().isEmpty()
					 || Integer.valueOf(value.toString()) < 1)) {
				//保险生效时间
				DateTimeEditor stimeEditor = (DateTimeEditor)(Object)startComp;
				Object startDate = stimeEditor.getValue();
				
				if (startDate != null) {
					Date etime = (Date) startDate;
					// Uses the same derivation as the private checkProtectionLength, so picking a
					// new effect time recomputes the expiry from the current protection length.
					etime = OriDate.dateAdd(etime, 1, Integer.valueOf(value.toString()));
					((DateTimeEditor)(Object)endComp).setValue(etime);
				}
				
				//保险结束时间
				JComponent aftertimelenComp = compMap.get("aftertimelen");
				// aftertimelen is enabled whenever a protection length is set, even if no start
				// date exists yet.
				aftertimelenComp.setEnabled(true);
			}
		}
		
		// This ordering check runs for every source and reads the editors again after any expiry
		// written above.
		DateTimeEditor stimeEditor = (DateTimeEditor)(Object)startComp;
		DateTimeEditor etimeEditor = (DateTimeEditor)(Object)endComp;
		Object startDate = stimeEditor.getValue();
		Object endDate = etimeEditor.getValue();
		
		if (startDate != null && endDate != null) {
			Date stime = (Date)startDate;
			Date etime = (Date)endDate;
			
			// If dateDiff in mode 10 is below 24, the expiry is replaced by dateAdd(start, 10,
			// 8760). For example, a reported difference of 5 triggers the reset, while 24 or more
			// keeps the user's value.
			long diff = OriDate.dateDiff(stime, etime, 10);
			//开始时间晚于结束时间
			if (diff < 24) {
				etime = OriDate.dateAdd(stime, 10, 8760);
				etimeEditor.setValue(etime);
			}
		}
	}
	
	/**
	 * 清除控件内容时触发
	 * @param ice
	 */
	public void checkClearTime(InputClearEvent ice) {
		JComponent source = (JComponent)ice.getSource();
		
		// Clearing the expiry resets aftertimelen to its first entry and disables it; the
		// component under that key must be an OComboBox.
		if (source.getName().equals("expiretime")) {
			JComponent aftertimelenComp = compMap.get("aftertimelen");
			JComponent expiretimeComp = compMap.get("expiretime");
			
			if (aftertimelenComp == null || expiretimeComp == null) {
				return;
			}
			
			((OComboBox)(Object)aftertimelenComp).setSelectedIndex(0);
			aftertimelenComp.setEnabled(false);
		}
		
		//有保险生效时间
		if (source.getName().equals("effecttime")) {
			//需要在保险生效时间之后
			CommonEditor nextPaymentTimeComp = (CommonEditor) compMap.get("next_payment_time");
			
			//下次缴费时间为空
			if(nextPaymentTimeComp.getValue() == null) {
				JComponent paymentNotifyTimelenComp = compMap.get("payment_beforetimelen");
				paymentNotifyTimelenComp.setEnabled(false);
			}
		}
		
		//下次交费时间
		if (source.getName().equals("next_payment_time")) {
			//保险生效时间
			CommonEditor effecttimeComp = (CommonEditor) compMap.get("effecttime");
			
			//保险生效时间为空
			if(effecttimeComp.getValue() == null) {
				JComponent paymentNotifyTimelenComp = compMap.get("payment_beforetimelen");
				paymentNotifyTimelenComp.setEnabled(false);
			}
		}
	}
	
	/**
	 * 验证下次交费时间
	 * @param bse
	 */
	public void checkNextPaymentTime(BlockSelectionEvent bse) {
		JComponent source = (JComponent)bse.getSource();
		
		//下次交费时间
		if (source.getName().equals("next_payment_time")) {
			// Picking a next payment time enables the notify lead field when a payment length is
			// set; this path never disables it.
			ComboxRemindEditor paymentLengthComp = (ComboxRemindEditor) compMap.get("payment_length");
			Object value = paymentLengthComp.getValue();
			boolean enable = true;
			
			if(value == null || value.toString().isEmpty()
					 || Integer.valueOf(value.toString()) < 1) {
				enable = false;
			}
			
			//有缴费期限时交费提前时间可用
			if(enable) {
				JComponent paymentNotifyTimelenComp = compMap.get("payment_beforetimelen");
				paymentNotifyTimelenComp.setEnabled(true);
			}
		}
	}
	
	/**
	 * 保障期限
	 * @param e
	 */
	public void checkProtectionLength(ItemEvent e) {
		//状态是否改变
		if(e.getStateChange() != ItemEvent.SELECTED) {
			// Only SELECTED events go on, so a deselect/select pair runs the check once.
			return;
		}
		
		JComponent source = (JComponent)e.getSource();
		
		// The source is cast before its name is checked, so any SELECTED event reaching here must
		// come from a ComboxRemindEditor. Events are also ignored while isFinish() returns false.
		if (!((ComboxRemindEditor) source).isFinish()) {
			return;
		}
		
		if (source.getName().equals("protection_length")) {
			ComboxRemindEditor editorCombo = (ComboxRemindEditor) source;
			checkProtectionLength(editorCombo);
		}
	}
	
	/**
	 * 保障期限处理
	 * @param editorCombo
	 */
	private void checkProtectionLength(ComboxRemindEditor editorCombo) {
		//保障期限
		Object value = editorCombo.getValue();
		JComponent expiretimeComp = compMap.get("expiretime");
		JComponent aftertimelenComp = compMap.get("aftertimelen");
		boolean enable = true;

		// 无保障期限时清空保险结束时间
		if (value == null || value.toString().isEmpty()
				|| Integer.valueOf(value.toString()) < 1) {
			// With no protection length, the expiry is cleared and aftertimelen is disabled.
			enable = false;
			((DateTimeEditor)(Object) expiretimeComp).setValue(null);
			aftertimelenComp.setEnabled(enable);
		} else {
			//有保险生效时间
			JComponent startComp = compMap.get("effecttime");

			// 保险生效时间
			DateTimeEditor stimeEditor = (DateTimeEditor)(Object) startComp;
			Object startDate = stimeEditor.getValue();

			// With a length but no effect time, nothing changes; checkEffectAndExpireTime computes
			// the expiry once an effect time is picked.
			if (startDate != null) {
				//保险结束时间可编辑
				aftertimelenComp.setEnabled(enable);
				Date etime = (Date) startDate;
				etime = OriDate.dateAdd(etime, 1, Integer.valueOf(value.toString()));
				((DateTimeEditor)(Object) expiretimeComp).setValue(etime);
			}
		}
	}
	
	/**
	 * 缴费期限
	 * @param e
	 */
	public void checkPaymentLength(ItemEvent e) {
		JComponent source = (JComponent)e.getSource();
		
		//状态是否改变
		if(e.getStateChange() != ItemEvent.SELECTED) {
			return;
		}
		
		// Uses the same SELECTED and isFinish guards as checkProtectionLength(ItemEvent).
		if (!((ComboxRemindEditor) source).isFinish()) {
			return;
		}

		if (source.getName().equals("payment_length")) {
			ComboxRemindEditor editorCombo = (ComboxRemindEditor) source;
			checkPaymentLength(editorCombo);
		}
	}
	
	/**
	 * 缴费期限处理
	 * @param editorCombo
	 */
	private void checkPaymentLength(ComboxRemindEditor editorCombo) {
		Object value = editorCombo.getValue();
		JComponent paymentFrequencyComp = compMap.get("payment_frequency");
		JComponent nextPaymentTimeComp = compMap.get("next_payment_time");
		JComponent paymentNotifyTimelenComp = compMap.get("payment_beforetimelen");
		boolean enable = true;

		// 无缴费期限时缴费频次、下次交费时间、交费提前时间不可编辑
		if (value == null || value.toString().isEmpty()
				|| Integer.valueOf(value.toString()) < 1) {
			enable = false;
		}

		// All three fields follow one flag, and each must exist under its key. A length of "0" or
		// "" disables frequency and notify lead time and makes next payment time non-editable
		// through setIsEdit; a length of "12" opens all three.
		paymentFrequencyComp.setEnabled(enable);
		((DateTimeEditor)(Object) nextPaymentTimeComp).setIsEdit(enable);
		paymentNotifyTimelenComp.setEnabled(enable);
	}
}
