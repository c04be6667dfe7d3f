/*
 * Wraps ShareSDK to send an owner's link, avatar, text or a bitmap to Sina Weibo, WeChat friends,
 * WeChat Moments, QQ and QZone. The constructor stores the URL, avatar, nicknames and signature,
 * initializes ShareSDK and builds the share-text list. Every share method then fetches its
 * platform object, fills a fresh ShareParams, attaches a listener and calls share. Each platform
 * listener forwards completion, error and cancel to the one OnSharedListener set through
 * setOnSharedListener, and drops the platform, action code and payload. Construct the object
 * before calling any share method, because the constructor is what initializes the SDK.
 */
package com.torneren.www.acticity.appshare;

import android.content.Context;
import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torneren.www.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Holds no static state, so each instance carries its own context, texts and listener, and
 * different owners need separate instances.
 */
public class MyShareSDk
{
    /**
     * Context passed to initSDK and to each getPlatform call, held for the instance's lifetime.
     */
    private Context context;
    /**
     * Link used by every webpage-type share; the constructor replaces the empty default with
     * shareUrl.
     */
    private String Url = "";
    /**
     * Single receiver for all share outcomes; it may stay null, and each callback checks it before
     * forwarding.
     */
    private OnSharedListener sharedListener;//回调监听
    /**
     * Each instance keeps its own list, so its texts name its own owner.
     */
    private List<String> ShareTextList;
    /**
     * Network image URL sent with the Weibo, WeChat, Moments, QQ and QZone link shares; the
     * red-packet shares pass their own image URL instead.
     */
    private String MyAvatar = "";
    /**
     * Index into ShareTextList, chosen once per instance, so repeated shares from one instance
     * reuse the same text.
     */
    private int selectShareText;
    /**
     * The nick is stored before the list is built because the list's text embeds fromUserNick;
     * anchor_name is kept in anchorName.
     */
    public MyShareSDk(Context context ,String shareUrl,String myAvatar,String anchor_name,String mysignature,String ownerNick)
    {
        this.context = context;
        this.Url = shareUrl;
        signature = mysignature;
        fromUserNick = ownerNick;
        anchorName = anchor_name;
        MyAvatar = myAvatar;
        LogUtils.LogD("tag","ShareSdk Url:"+shareUrl+"|fromUserNick:"+ownerNick);
        ShareTextList = new ArrayList<>();
        ShareSDK.initSDK(context);
        Random random = new Random();
        // Example: owner nick "abc" gives the text "来自abc的分享"; a null nick yields "来自null的分享"
        // through string concatenation.
        ShareTextList.add("来自"+fromUserNick+"的分享");
        // With one entry, nextInt(1) returns 0, so selectShareText is 0; adding texts above
        // spreads the random pick over all of them.
        selectShareText = random.nextInt(ShareTextList.size());
    }

    /**
     * 设置回调方法
     * @param sharedListener
     */
    public void setOnSharedListener(OnSharedListener sharedListener) {
        // Replaces any earlier listener; the platform callbacks read this field when they fire, so
        // a listener set after a share call still receives that share's result.
        this.sharedListener = sharedListener;
    }

    /**
     * 回调结果
     */
    public static abstract class OnSharedListener {
        //成功
        public abstract void onComplete();

        //失败
        public abstract void onError();

        //取消分享
        public abstract void onCancel();
    }
    /**
     * Shares text, avatar image and link to Sina Weibo; the link goes in the title URL field,
     * whereas WeChat uses setUrl.
     */
    public void SinaShare()
    {
        // The params object is built fresh on each call, so nothing from an earlier share carries
        // over.
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        //分享的是文字
        sp.setText(ShareTextList.get(selectShareText));
        //分享的图片
        sp.setImageUrl(MyAvatar);
        //分享的网址
        sp.setTitleUrl(Url);

        //3、非常重要：获取平台对象
        Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
        // Forwards each platform outcome to sharedListener and discards the platform, action code,
        // result map and throwable; the other share methods repeat this forwarding.
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                //成功
                if(sharedListener != null) {
                    sharedListener.onComplete();
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                //失败
                if(sharedListener != null) {
                    sharedListener.onError();
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                //取消分享
                if(sharedListener != null) {
                    sharedListener.onCancel();
                }
            }
        });

        // 执行图文分享
        weibo.share(sp);
    }
    /**
     * Sends a webpage card to a WeChat friend; it reads text index 0 directly, which equals
     * selectShareText while the list holds one entry.
     */
    public void WeChat()
    {
        //3、非常重要：获取平台对象
        Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);

        //4、设置分享内容
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE); //非常重要：一定要设置分享属性
        sp.setText(ShareTextList.get(0));   //分享文本
        sp.setImageUrl(MyAvatar);//网络图片rul
        sp.setUrl(Url);   //网友点进链接后，可以看到分享的详细内容

        //5、监听分享的回调，并分享
        wechat.setPlatformActionListener(new PlatformActionListener()
        {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
            {
                //成功
                if(sharedListener != null) {
                    sharedListener.onComplete();
                }
            }
            @Override
            public void onError(Platform platform, int i, Throwable throwable)
            {
                //失败
                if(sharedListener != null) {
                    sharedListener.onError();
                }
            }
            @Override
            public void onCancel(Platform platform, int i)
            {
                //取消分享
                if(sharedListener != null) {
                    sharedListener.onCancel();
                }
            }
        });
        wechat.share(sp);
    }

    /**
     * Shares only the given bitmap as an image to a WeChat friend, with no text, link or avatar
     * attached; the outcome reaches the same sharedListener as the link shares.
     */
    public void QR_WeChat(Bitmap bitmap)
    {
        //3、非常重要：获取平台对象
        Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);

        //4、设置分享内容
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE); //非常重要：数据类型
        // The bitmap is passed as raw image data rather than a URL, matching the SHARE_IMAGE type.
        sp.setImageData(bitmap);

        //5、监听分享的回调，并分享
        wechat.setPlatformActionListener(new PlatformActionListener()
        {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
            {
                //成功
                if(sharedListener != null) {
                    sharedListener.onComplete();
                }
            }
            @Override
            public void onError(Platform platform, int i, Throwable throwable)
            {
                //失败
                if(sharedListener != null) {
                    sharedListener.onError();
                }
            }
            @Override
            public void onCancel(Platform platform, int i)
            {
                //取消分享
                if(sharedListener != null) {
                    sharedListener.onCancel();
                }
            }
        });
        wechat.share(sp);
    }
    /**
     * Set in the constructor: fromUserNick feeds the share text and the red-packet titles, and
     * signature becomes the red-packet body text.
     */
    private String signature,fromUserNick,anchorName;
    /**
     * Works like WeChat, but with a title built from the owner's nick and the caller's image URL
     * in place of the avatar; example: nick "abc" gives the title "abc发了个红包".
     */
    public void redPacket_web_WeChat(String redImgUrl)
    {
        //3、非常重要：获取平台对象
        Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);

        //4、设置分享内容
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE); //非常重要：数据类型
        sp.setTitle(fromUserNick+"发了个红包");  //分享标题
        sp.setImageUrl(redImgUrl);//网络图片rul
        // The signature becomes the card text instead of an entry from ShareTextList.
        sp.setText(signature);   //分享文本
        sp.setUrl(Url);   //网友点进链接后，可以看到分享的详细内容

        //5、监听分享的回调，并分享
        wechat.setPlatformActionListener(new PlatformActionListener()
        {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
            {
                //成功
                if(sharedListener != null) {
                    sharedListener.onComplete();
                }
            }
            @Override
            public void onError(Platform platform, int i, Throwable throwable)
            {
                //失败
                if(sharedListener != null) {
                    sharedListener.onError();
                }
            }
            @Override
            public void onCancel(Platform platform, int i)
            {
                //取消分享
                if(sharedListener != null) {
                    sharedListener.onCancel();
                }
            }
        });
        wechat.share(sp);
    }

    /**
     * Sends the same webpage card as WeChat, but to WeChat Moments through the WechatMoments
     * platform, while still filling a Wechat.ShareParams.
     */
    public void WeChatMa()
    {
        //3、非常重要：获取平台对象
        Platform wechatMa = ShareSDK.getPlatform(context, WechatMoments.NAME);

        //4、设置分享内容
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE); //非常重要：一定要设置分享属性
        sp.setUrl(Url);   //网友点进链接后，可以看到分享的详细内容
        sp.setText(ShareTextList.get(selectShareText));   //分享文本
        sp.setImageUrl(MyAvatar);//网络图片rul
        //5、监听分享的回调，并分享
        wechatMa.setPlatformActionListener(new PlatformActionListener()
        {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {//成功
                if(sharedListener != null) {
                    sharedListener.onComplete();
                }
            }
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                //失败
                if(sharedListener != null) {
                    sharedListener.onError();
                }
            }
            @Override
            public void onCancel(Platform platform, int i) {
                //取消分享
                if(sharedListener != null) {
                    sharedListener.onCancel();
                }
            }
        });
        wechatMa.share(sp);
    }

    /**
     * Moments counterpart of QR_WeChat: bitmap only, with the SHARE_IMAGE type.
     */
    public void QR_WeChatMa(Bitmap bitmap)
    {
        //3、非常重要：获取平台对象
        Platform wechatMa = ShareSDK.getPlatform(context, WechatMoments.NAME);
        // Only the type and the image data are set; the title, text and URL stay unset.
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE); //非常重要：一定要设置分享属性
        sp.setImageData(bitmap);   //本地二维码图片
        wechatMa.setPlatformActionListener(new PlatformActionListener()
        {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {//成功
                if(sharedListener != null) {
                    sharedListener.onComplete();
                }
            }
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                //失败
                if(sharedListener != null) {
                    sharedListener.onError();
                }
            }
            @Override
            public void onCancel(Platform platform, int i) {
                //取消分享
                if(sharedListener != null) {
                    sharedListener.onCancel();
                }
            }
        });
        wechatMa.share(sp);
    }

    /**
     * 分享红包链接到朋友圈
     */
    public void redPacket_web_WeChatMa(String redImgUrl)
    {
        //3、非常重要：获取平台对象
        Platform wechatMa = ShareSDK.getPlatform(context, WechatMoments.NAME);
        //4、设置分享内容
        Wechat.ShareParams sp = new Wechat.ShareParams();
        // Uses the same title, image and text as redPacket_web_WeChat; only the target platform
        // differs.
        sp.setShareType(Platform.SHARE_WEBPAGE); //非常重要：数据类型
        sp.setTitle(fromUserNick+"发了个红包");  //分享标题
        sp.setImageUrl(redImgUrl);//网络图片rul
        sp.setText(signature);   //分享文本
        sp.setUrl(Url);   //网友点进链接后，可以看到分享的详细内容
        //5、监听分享的回调，并分享
        wechatMa.setPlatformActionListener(new PlatformActionListener()
        {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
            {
                //成功
                if(sharedListener != null) {
                    sharedListener.onComplete();
                }
            }
            @Override
            public void onError(Platform platform, int i, Throwable throwable)
            {
                //失败
                if(sharedListener != null) {
                    sharedListener.onError();
                }
            }
            @Override
            public void onCancel(Platform platform, int i)
            {
                //取消分享
                if(sharedListener != null) {
                    sharedListener.onCancel();
                }
            }
        });
        wechatMa.share(sp);
    }

    /**
     * Shares to QQ with the link in the title URL field, as SinaShare does, filling a
     * Wechat.ShareParams for the QQ platform.
     */
    public void QQ()
    {
        //QQ分享
        //3、非常重要：获取平台对象
        Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
        //4、设置分享内容
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE); //非常重要：一定要设置分享属性
        sp.setTitleUrl(Url);   //网址
        sp.setText(ShareTextList.get(selectShareText));   //分享文本
        sp.setImageUrl(MyAvatar);//网络图片rul
        //5、监听分享的回调，并分享
        qq.setPlatformActionListener(new PlatformActionListener()
        {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
            {
                //成功
                if(sharedListener != null) {
                    sharedListener.onComplete();
                }
            }
            @Override
            public void onError(Platform platform, int i, Throwable throwable)
            {
                //失败
                if(sharedListener != null) {
                    sharedListener.onError();
                }
            }
            @Override
            public void onCancel(Platform platform, int i)
            {
                //取消分享
                if(sharedListener != null) {
                    sharedListener.onCancel();
                }
            }
        });
        qq.share(sp);
    }

    /**
     * QZone share: besides the title URL, the link is appended to the text and a fixed title is
     * set.
     */
    public void QZ()
    {
        //QZone分享
        //3、非常重要：获取平台对象
        Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
        //4、设置分享内容
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE); //非常重要：一定要设置分享属性
        sp.setTitleUrl(Url);   //网址
        // Example: text "来自abc的分享" and URL u give "来自abc的分享u", with no separator between them.
        sp.setText(ShareTextList.get(selectShareText)+Url);   //分享文本
        sp.setTitle("AI直播");
        sp.setImageUrl(MyAvatar);//网络图片rul
        //5、监听分享的回调，并分享
        qzone.setPlatformActionListener(new PlatformActionListener()
        {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
            {
                //成功
                if(sharedListener != null) {
                    sharedListener.onComplete();
                }
            }
            @Override
            public void onError(Platform platform, int i, Throwable throwable)
            {
                //失败
                if(sharedListener != null) {
                    sharedListener.onError();
                }
            }
            @Override
            public void onCancel(Platform platform, int i)
            {
                //取消分享
                if(sharedListener != null) {
                    sharedListener.onCancel();
                }
            }
        });
        qzone.share(sp);
    }


}
