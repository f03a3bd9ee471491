package com.oblerel.stucloud.presenters.contract;

/**
 * View callbacks for a login attempt: success, or failure with a message.
 */
public interface LoginView {
    void loginSucc();

    void loginFailed(String msg);
}
