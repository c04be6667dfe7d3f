/*
 * Gson-mapped reply to the login calls: ext.success selects the presenters' success path, userid
 * goes to the push alias call, and URL goes to the view.
 */
package com.torneren.www.api.entity;

import com.google.gson.annotations.SerializedName;

public class BaseEntity {



    @SerializedName("userid")
    public String userId ;


    @SerializedName("ext")
    public Ext ext;

    @SerializedName("URL")
    public String URL;

    @SerializedName("reUserId")
    public String reUserId;


    public class Ext {
        @SerializedName("success")
        public boolean success;

        @SerializedName("msg")
        public String msg;


    }
}
