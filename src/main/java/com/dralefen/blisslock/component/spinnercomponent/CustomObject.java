/*
 * Spinner item holding two strings; toString shows only the data string.
 */
package com.dralefen.blisslock.component.spinnercomponent;

/**
 * 自定义对象
 * 
 */
public class CustomObject {
	public String data = "";  // 内容
        public String bz = "";
	
	@Override
	public String toString() {
		return data ;
	}
}
