/*
 * Gson-mapped share reply: image, share link, title and goods name at top level, with status flags
 * and message nested under ext.
 */
package com.torneren.www.api.entity;

import com.google.gson.annotations.SerializedName;

public class ShareEntity {

    @SerializedName("ext")
    public Ext ext;
    @SerializedName("imgurl")
    public String imgurl ;
    @SerializedName("shareurl")
    public String shareurl ;
    @SerializedName("title")
    public String title ;
    @SerializedName("goodsname")
    public String goodsname ;



    public class Ext {

        @SerializedName("error")
        public boolean error;
        @SerializedName("data")
        public Data data;
        @SerializedName("msg")
        public String msg;
        @SerializedName("success")
        public boolean success;


    }

    /**
     * Declares no fields, so any contents of the data object are dropped during mapping.
     */
    public class Data {

    }

}
