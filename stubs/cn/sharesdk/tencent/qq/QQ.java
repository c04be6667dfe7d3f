package cn.sharesdk.tencent.qq;

/**
 * Stand-in for ShareSDK (not served by any registry reachable here): the called members only.
 */
public class QQ {

    public static final String NAME = "QQ";
}
