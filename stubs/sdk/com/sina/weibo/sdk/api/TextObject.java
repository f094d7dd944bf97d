// Stand-in for the Weibo 4.x SDK's TextObject.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
