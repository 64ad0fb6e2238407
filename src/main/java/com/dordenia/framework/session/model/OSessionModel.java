/*
 * Holds the login panel's state: session mode (LOCKED or LOGOUT), error code and message, the
 * canLogin flag, and the widgets and captions the controller updates. Only setError, setState,
 * setUser and setCanLogin call fireStateChanged. The other setters just store values. The display
 * name and head image use the set user first and fall back to PipsUserManageService's current
 * user. updateLastLoginDeviceId saves the device id on a pool thread.
 */
package com.dordenia.framework.session.model;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OPasswordField;

import javax.swing.Icon;

public class OSessionModel extends DordeniaBasePanelModel {

    /**
     * These codes are mutable statics, not constants. The controller resets errorNo to 0 when it
     * hides the error indicator.
     */
    public static int LOGIN_PASSWORDERROR_CODE = 101;

    public static int LOGIN_USER_UNREGISTERED_CODE = 102;

    /**
     * Starts as LOGOUT, so the controller's first stateChanged applies the login button text.
     */
    private SessionState state = SessionState.LOGOUT;

    private int errorNo = 0;

    private String errorMessage;

    private Boolean canLogin = false;

    private OButtonEx btnOk;

    /**
     * Written only by the controller to record which state it last applied. Stays null until the
     * first stateChanged.
     */
    private SessionState curstate;

    private OPasswordField password;

    private String inputPasswordUnlock;

    private String inputPasswordLogin;

    private OHref labelUserName;

    private String login;

    private String unLock;

    private Icon errIcon;

    public DordeniaCloudUser getUser() {
        return user;
    }

    public enum SessionState {
        LOCKED, LOGOUT
    }

    private DordeniaCloudUser user;

    public OSessionModel() {
        errorMessage = null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getErrorNo() {
        return errorNo;
    }

    /**
     * Unlike setError, this fires no change, so the controller can reset the code from inside
     * stateChanged without re-entering it.
     */
    public void setErrorNo(int errorNo) {
        this.errorNo = errorNo;
    }

    /**
     * Sets code and message together and notifies listeners once, after both are in place.
     */
    public void setError(int errorNo, String errorMessage) {
        this.errorNo = errorNo;
        this.errorMessage = errorMessage;
        fireStateChanged();
    }

    public SessionState getState() {
        return state;
    }

    public void setState(SessionState state) {
        this.state = state;
        fireStateChanged();
    }

    public void setUser(DordeniaCloudUser user) {
        this.user = user;
        fireStateChanged();
    }

    /**
     * A set user with fullName "" falls through to the current PipsUser's name, which may itself
     * be null. If there is no current user, the result is "".
     */
    public String getShowUserName() {
        if (user != null && user.getFullName() != null && !user.getFullName().isEmpty()) {
            return user.getFullName();
        }
        if (PipsUserManageService.getInstance().getCurrentUser() != null) {
            return PipsUserManageService.getInstance().getCurrentUser().getFullName();
        }
        return "";
    }

    /**
     * An empty head array counts as missing, like an empty name. Returns null when neither source
     * has a user.
     */
    public byte[] getShowUserHead() {
        if (user != null && user.getUserhead() != null && user.getUserhead().length > 0) {
            return user.getUserhead();
        }
        if (PipsUserManageService.getInstance().getCurrentUser() != null) {
            return PipsUserManageService.getInstance().getCurrentUser().getUserhead();
        }
        return null;
    }

    /**
     * True only for a set user with a non-empty userId. No set user, or a null or "" id, gives
     * false.
     */
    public boolean needPassword() {
        return user != null && user.getUserId() != null && !user.getUserId().isEmpty();
    }

    public Boolean getCanLogin() {
        return canLogin;
    }

    /**
     * Fires on every call, even when the value is unchanged. keyReleased calls it on each key
     * release.
     */
    public void setCanLogin(Boolean canLogin) {
        this.canLogin = canLogin;
        fireStateChanged();
    }

    public OButtonEx getBtnOk() {
        return btnOk;
    }

    public void setBtnOk(OButtonEx btnOk) {
        this.btnOk = btnOk;
    }

    public SessionState getCurstate() {
        return curstate;
    }

    public void setCurstate(SessionState curstate) {
        this.curstate = curstate;
    }

    public OPasswordField getPassword() {
        return password;
    }

    public void setPassword(OPasswordField password) {
        this.password = password;
    }

    public String getInputPasswordUnlock() {
        return inputPasswordUnlock;
    }

    public void setInputPasswordUnlock(String inputPasswordUnlock) {
        this.inputPasswordUnlock = inputPasswordUnlock;
    }

    public String getInputPasswordLogin() {
        return inputPasswordLogin;
    }

    public void setInputPasswordLogin(String inputPasswordLogin) {
        this.inputPasswordLogin = inputPasswordLogin;
    }

    public OHref getLabelUserName() {
        return labelUserName;
    }

    public void setLabelUserName(OHref labelUserName) {
        this.labelUserName = labelUserName;
    }

    public Icon getErrIcon() {
        return errIcon;
    }

    public void setErrIcon(Icon errIcon) {
        this.errIcon = errIcon;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getUnLock() {
        return unLock;
    }

    public void setUnLock(String unLock) {
        this.unLock = unLock;
    }

    /**
     * Returns at once. The update runs later on the shared fixed pool.
     */
    public void updateLastLoginDeviceId() {
        FixedThreadPool.getInstance().execute(new UpdateLastLoginDeviceIdJob());
    }

    class UpdateLastLoginDeviceIdJob implements Runnable {

        public UpdateLastLoginDeviceIdJob() {
        }

        @Override
        public void run() {
            // Looks up the current user when the job runs, not when it is queued, then stores this
            // device's id and saves the user through the service.
            PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
            pipsUser.setLastLoginDeviceId(DeviceUtils.getDeviceId());
            PipsUserManageService.getInstance().updateUser(pipsUser);
        }
    }
}
