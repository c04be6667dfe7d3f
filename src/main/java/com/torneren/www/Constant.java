/*
 * Message codes that the push handler uses, also passed to JPush as sequence numbers.
 */
package com.torneren.www;

public interface Constant {

    int MSG_SET_ALIAS = 1001;
    int MSG_SET_TAG = 1002;
    int MSG_DELETE_ALIAS = 1003;
}
