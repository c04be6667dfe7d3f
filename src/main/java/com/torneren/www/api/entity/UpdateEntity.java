/*
 * Gson-mapped update reply carrying state, remark, androidVersionCode and androidAddr, with the
 * success flag and message nested under ext.
 */
package com.torneren.www.api.entity;

import com.google.gson.annotations.SerializedName;

public class UpdateEntity {

    @SerializedName("state")
    public int state;
    @SerializedName("ext")
    public Ext ext;
    @SerializedName("remark")
    public String remark;
    /**
     * Held as a String, so comparing versions numerically needs parsing first.
     */
    @SerializedName("androidVersionCode")
    public String androidVersionCode;
    @SerializedName("androidAddr")
    public String androidAddr;




    public class Ext {

        @SerializedName("msg")
        public String msg;
        @SerializedName("success")
        public boolean success;


    }
}
