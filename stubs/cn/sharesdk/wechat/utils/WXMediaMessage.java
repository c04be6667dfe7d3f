package cn.sharesdk.wechat.utils;

/**
 * Stand-in for ShareSDK (not served by any registry reachable here): the called members only.
 */
public class WXMediaMessage {

    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
