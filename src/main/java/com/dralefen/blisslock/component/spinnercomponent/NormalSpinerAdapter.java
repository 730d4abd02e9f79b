/*
 * Binds AbstractSpinerAdapter to plain String items and passes the context to the superclass,
 * which supplies all behaviour.
 */
package com.dralefen.blisslock.component.spinnercomponent;

import android.content.Context;

/**
 * 简单数组的Adapter
 * 
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {
	public NormalSpinerAdapter(Context context) {
		super(context);
	}
}
