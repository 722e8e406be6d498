/*
 * Public mutable fields whose defaults are empty text, size 16, white, and margins of 10, 0 and 0.
 */
package cn.org.bjca.anysign.android.api.plugin.bean;

import android.graphics.Color;

/**
 * 拍照界面提示文字的设置，边距单位为 dip
 */
public class TipsConfig {

	public String msg = "";

	public float msgSize = 16;

	public int color = Color.WHITE;

	public int top = 10;

	public int left = 0;

	public int right = 0;
}
