// Stand-in for Umeng share's platform list: the platforms the app names, each with the label the share board shows.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信好友"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ好友"), QZONE("QQ空间"), SINA("新浪微博");

    public final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }
}
