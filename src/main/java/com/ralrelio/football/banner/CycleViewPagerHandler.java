/*
 * Handler that only stores a Context; it adds no message handling.
 */
package com.ralrelio.football.banner;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {
	Context context;
	public CycleViewPagerHandler(Context ctx) {
		this.context=ctx;
	}
}
