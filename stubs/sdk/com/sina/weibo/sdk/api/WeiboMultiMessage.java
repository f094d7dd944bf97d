// Stand-in for the Weibo 4.x SDK's WeiboMultiMessage: text, image and media of one share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
