package cn.sharesdk.tencent.qzone;

/**
 * Stand-in for ShareSDK (not served by any registry reachable here): the called members only.
 */
public class QZone {

    public static final String NAME = "QZone";
}
