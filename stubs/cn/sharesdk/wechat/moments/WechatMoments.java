package cn.sharesdk.wechat.moments;

/**
 * Stand-in for ShareSDK (not served by any registry reachable here): the called members only.
 */
public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
