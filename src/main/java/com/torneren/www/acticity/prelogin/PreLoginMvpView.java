/*
 * Login result callbacks, implemented by PreLoginActivity: a URL on success, a message on failure.
 */
package com.torneren.www.acticity.prelogin;

public interface PreLoginMvpView {

    void loginSucceed(String mallUrl);
    void loginFailed(String msg);
}
