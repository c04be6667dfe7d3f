/*
 * Gson-mapped reply for a notification lookup, adding the notice object to the inherited ext
 * status; NotificationPresenter reads only its context text.
 */
package com.torneren.www.api.entity;

import com.google.gson.annotations.SerializedName;

public class JPushNotificationEntity extends BaseEntity{

    /**
     * Mapped from the key notice; the presenter reports a failure when it is missing even though
     * ext.success is true.
     */
    @SerializedName("notice")
    public JPushNotificationInfo pushNotificationInfo;

    public class JPushNotificationInfo{
        @SerializedName("publishTime")
        public long publishTime;

        @SerializedName("outTime")
        public long outTime;

        @SerializedName("state")
        public Short state;

        @SerializedName("context")
        public String context;

        @SerializedName("publisher")
        public String publisher;

        @SerializedName("url")
        public String url;

        @SerializedName("title")
        public String title;

    }
}
