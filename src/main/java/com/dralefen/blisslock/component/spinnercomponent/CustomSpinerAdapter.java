/*
 * Binds AbstractSpinerAdapter to CustomObject items and passes the context to the superclass,
 * which supplies all behaviour.
 */
package com.dralefen.blisslock.component.spinnercomponent;

import android.content.Context;

/**
 * 自定义对象集合
 * 
 */
public class CustomSpinerAdapter extends AbstractSpinerAdapter<CustomObject> {
	public CustomSpinerAdapter(Context context) {
		super(context);
	}

}
