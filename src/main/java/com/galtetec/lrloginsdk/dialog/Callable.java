/*
 * A generic one-method callback, used with Boolean by CommonViewUtil.setAgreement.
 */
package com.galtetec.lrloginsdk.dialog;

/**
 * 对话框把用户的操作结果交回给调用方
 */
public interface Callable<T> {
    void call(T param);
}
