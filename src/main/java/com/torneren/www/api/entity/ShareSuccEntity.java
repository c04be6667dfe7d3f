/*
 * Gson-mapped share-result reply with flat error, result and success fields; the data object's
 * contents are dropped.
 */
package com.torneren.www.api.entity;

import com.google.gson.annotations.SerializedName;

public class ShareSuccEntity {

    @SerializedName("error")
    public boolean error;

    @SerializedName("data")
    public Data data;

    @SerializedName("result")
    public String result;

    @SerializedName("success")
    public boolean success;

    public class Data {

    }

}
