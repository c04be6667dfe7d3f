/*
 * Gson-mapped reply of which only ext is read, and ext declares no fields.
 */
package com.torneren.www.api.entity;

import com.google.gson.annotations.SerializedName;

public class UserEntity {


    @SerializedName("ext")
    public Ext ext;


    public class Ext {

    }

}
