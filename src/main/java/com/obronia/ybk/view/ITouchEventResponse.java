/*
 * A callback contract for reporting touch movement and changes to landscape orientation.
 */
package com.obronia.ybk.view;

public interface ITouchEventResponse {
	
	/**
	 * 触摸移动
     */
	public void onTouchMove();
	
	/**
	 * 横屏状态改变
     */
	public void landscapeChange(boolean isLandScape);
	

}
