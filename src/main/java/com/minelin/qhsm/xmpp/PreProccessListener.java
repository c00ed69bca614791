/*
 * Callback handed to NotificationService.preProccess. Set requestType before passing it in;
 * exactly one of the two methods is then called on the main thread.
 */
package com.minelin.qhsm.xmpp;

/**
 * 服务器请求前的准备回调。NotificationService.preProccess 准备好 XMPP 连接后在主线程调用
 * preProccessDone()，失败时调用 preProccessFailed(101 无网络 / 102 XMPP 登录失败)。
 * requestType: 0 普通请求, 1 登录后以会员重新登录, 4 注册, 5 注册后以新账号重新登录, 6 已连接时再次通知登录成功。
 */
public abstract class PreProccessListener {

	public int requestType = 0;

	public abstract void preProccessDone();

	public abstract void preProccessFailed(int failType);
}
