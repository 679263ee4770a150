package com.com.isc.model;

import android.os.Bundle;

/**
 * One entry of a service menu: a label and an icon, and either a screen to open or a one-word
 * request to send.
 */
public class MenuItem2 {
	private int labelResId;
	private int iconResId;
	private Class<?> target;
	private String command;
	private Bundle extras;

	public MenuItem2(int labelResId, int iconResId, Class<?> target, String command, Bundle extras) {
		this.labelResId = labelResId;
		this.iconResId = iconResId;
		this.target = target;
		this.command = command;
		this.extras = extras;
	}

	public int getLabelResId() {
		return labelResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public Class<?> getTarget() {
		return target;
	}

	public String getCommand() {
		return command;
	}

	public Bundle getExtras() {
		return extras;
	}
}
