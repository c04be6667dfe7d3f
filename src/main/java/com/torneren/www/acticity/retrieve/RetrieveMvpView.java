/*
 * Callbacks the password-reset presenter uses to report messages and success.
 */
package com.torneren.www.acticity.retrieve;

public interface RetrieveMvpView {
    void showToast(String s);

    void modifySuccess(String msg);

}
