// Stand-in for the Weibo 4.x SDK's WeiboMultiMessage: image and media of one share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
