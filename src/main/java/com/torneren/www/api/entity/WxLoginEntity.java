/*
 * Gson-mapped flat reply with error and result as strings and a success flag.
 */
package com.torneren.www.api.entity;

import com.google.gson.annotations.SerializedName;

public class WxLoginEntity {

    @SerializedName("error")
    public String error;
    @SerializedName("result")
    public String result;
    @SerializedName("success")
    public boolean success;
}
