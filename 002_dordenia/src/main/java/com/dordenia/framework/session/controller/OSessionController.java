/*
 * Drives the login and unlock panel from button commands, key releases, input clearing and model
 * change events. Both the OK command and the Enter key unlock when the model state is LOCKED and
 * log in otherwise. Key releases set the model's canLogin flag from whether the password is blank.
 * stateChanged copies the model back onto the widgets: on a state change it resets the caption,
 * the button text and the password field, then it shows or hides the error label and enables OK
 * only when login is allowed.
 */
package com.dordenia.framework.session.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.session.model.OSessionModel;
import com.dordenia.framework.session.model.OSessionModel.SessionState;
import com.dordenia.framework.session.view.OSessionPanel;
import com.dordenia.framework.widget.basic.event.InputClearEvent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.event.ChangeEvent;

public class OSessionController extends DordeniaBasePanelController {
	private OSessionModel model;
	private OSessionPanel view;

	public OSessionController(OSessionPanel view, OSessionModel model) {
		this.model = model;
		this.view=view;
	}

	
	public void actionPerformed(ActionEvent e) {
		if ("LOGOING".equals(e.getActionCommand())) {
			if (model.getState().equals(SessionState.LOCKED)) {
				view.unlock();
			} else {
				view.login();
			}
		} else if ("findpwd".equals(e.getActionCommand())) {
			view.showFindAnswer();
		} else if ("CANCLE".equals(e.getActionCommand())) {
			view.exitDordenia();
		}
	}

	
	public void keyReleased(KeyEvent e) {
		String password= view.getPassword();
		//实现按钮的显示
		if (!password.trim().isEmpty()) {
			model.setCanLogin(true);
			view.getLabelPassowrd().setVisible(false);
			if (e.getKeyCode() == KeyEvent.VK_ENTER) { // 回车键
				if (this.model.getState().equals(SessionState.LOCKED)) { // 如果是打开屏幕的验证
					view.unlock();
				} else{
					view.login();
				}
			}
		} else {
			model.setCanLogin(false);
		}
	}

	
	public void keyTyped(KeyEvent e) {
	
	}

	
	public void keyPressed(KeyEvent e) {
		
	}

	
	/**
	 * Clearing the input disables OK and resets the error number, so no old error is shown.
	 */
	public void inputCleared(InputClearEvent ice) {
		view.getLabelPassowrd().setVisible(false);
		model.getBtnOk().setEnabled(false);
		model.setErrorNo(0);
	}
	
	
	public void stateChanged(ChangeEvent e) {
		// curstate keeps the last state handled, so the field reset runs once per state change;
		// null means this is the first call.
		if (model.getCurstate() == null || !model.getCurstate().equals(model.getState())) {//锁屏，退出时会出现以下代码
			model.setCurstate(model.getState());
			if (model.getState().equals(SessionState.LOCKED)) {
				model.getPassword().setCaption(model.getInputPasswordUnlock());
				model.getPassword().setEnabled(true);
				model.getBtnOk().setText(model.getUnLock());
				model.setCanLogin(false);
				model.getPassword().setText("");
			} else {
				// Unlike the LOCKED branch, this branch does not change whether the password field
				// is enabled.
				model.getPassword().setCaption(model.getInputPasswordUnlock());
				model.getBtnOk().setText(model.getLogin());
				model.setCanLogin(false);
				model.getPassword().setText("");
			}
			model.getPassword().requestFocus();
		}

		if (model.getErrorNo() != 0) {
			view.getLabelPassowrd().setIcon(model.getErrIcon());
			view.getLabelPassowrd().setText(model.getErrorMessage());
			view.getLabelPassowrd().setVisible(true);
		} else {
			view.getLabelPassowrd().setVisible(false);
		}

		// When login is not allowed, the error label shown just above is hidden again and errorNo
		// is reset. Errors therefore stay visible only while canLogin is true.
		if (model.getCanLogin()) {
			model.getBtnOk().setEnabled(true);
		} else {
			model.getBtnOk().setEnabled(false);
			view.getLabelPassowrd().setVisible(false);
			model.setErrorNo(0);
		}
	}
}
