/*
 * Stand-in for afinal's AjaxCallBack (afinal is not served by any registry): the progress and
 * result callbacks of a request; both do nothing unless overridden.
 */
package net.tsz.afinal.http;

/**
 * afinal's class also has onStart and onFailure.
 */
public abstract class AjaxCallBack<T> {

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}
}
