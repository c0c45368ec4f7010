package me.calrolix.tools;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

public class CalrolixContextWrapper extends ContextWrapper {

	public CalrolixContextWrapper(Context base) {
		super(base);
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// Each call builds a new CalrolixResources from the base assets, metrics and
		// configuration; nothing is cached.
		return new CalrolixResources(
				res.getAssets(),
				res.getDisplayMetrics(),
				res.getConfiguration());
	}
}
