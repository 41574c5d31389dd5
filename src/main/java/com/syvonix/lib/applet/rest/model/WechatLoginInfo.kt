package com.syvonix.lib.applet.rest.model

/** The applet's WeChat login links, as its info from the store carries them. */
class WechatLoginInfo(val phoneUrl: String?, val profileUrl: String?, val wechatOriginId: String?)
