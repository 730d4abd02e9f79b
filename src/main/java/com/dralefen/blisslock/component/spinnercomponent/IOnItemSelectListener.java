/*
 * Single callback that reports a chosen list item by its position index.
 */
package com.dralefen.blisslock.component.spinnercomponent;

/**
 * 点击下拉列表中选中项的事件处理接口
 * 
 */
public interface IOnItemSelectListener {
	public void onItemClick(int pos);
}
