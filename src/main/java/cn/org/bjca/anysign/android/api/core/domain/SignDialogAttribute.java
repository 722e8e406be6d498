/*
 * Carries the settings for the signing and multi-line handwriting input dialogs as public mutable
 * fields; each new instance starts from the defaults below and callers overwrite fields before
 * use.
 */
package cn.org.bjca.anysign.android.api.core.domain;

import android.graphics.Color;

public class SignDialogAttribute {
	/**
	 * 签字界面的长度
	 */
	public int single_dialog_width = DEFAULT_DIALOG_WIDTH ;
	
	/**
	 * 签字界面的高度
	 */
	public int single_dialog_height = DEFAULT_DIALOG_HEIGHT;
	
	/**
	 * 默认签名宽度
	 */
	public float single_width = DEFAULT_SINGLE_WIDTH;
	
	/**
	 * 默认签名高度
	 */
	public float  single_height = DEFAULT_SINGLE_HEIGHT;
	
	/**
	 * 默认是否抗锯齿
	 */
	public boolean antialias = false;
	
	/**
	 * 默认颜色
	 */
	public int penColor = Color.BLACK;
	
	
	/**
	 * These word cell defaults are static but not final, so a change to them affects only
	 * instances created afterwards.
	 */
	private static int DEFAULT_MASS_WORD_HEIGHT = 75;
	private static int DEFAULT_MASS_WORD_WIDTH = 50;
	
	/**
	 * 默认多行手写输入文字宽度
	 */
	public int mass_word_width = DEFAULT_MASS_WORD_WIDTH;
	
	/**
	 * 默认多行手写输入文字高度
	 */
	public int mass_word_height = DEFAULT_MASS_WORD_HEIGHT;
	
	/**
	 * 多行手写输入弹框的横线
	 */
	public  int lines = 2;
	
	/**
	 * 多行手写输入弹框的每一行的字数
	 */
	public int mass_words_in_single_line = 25;
	
	/**
	 * 多行手写输入弹框的类型,非OCR模式
	 */
	public CommentInputType mass_dlg_type = CommentInputType.WhiteBoard;
	
	/**
	 * 是否显示背景字
	 */
	public boolean isShowBgText=true;
	
	/**
	 * 是否开启打字功能
	 */
	public boolean isdistinguish;
	
	public int Cid;
	
	/**
	 * 出字的内容
	 */
	public String title;
	
	/**
	 * 出字光标的开始，默认从0开始
	 */
	public int titleSpanFromOffset;
	
	/**
	 * 出字光标结束的位置
	 */
	public int titleSpanToOffset;

	public String commitment;
	
	/**
	 * These int defaults widen to float in single_width and single_height, so those fields start
	 * at 150.0 and 120.0.
	 */
	private final static int DEFAULT_SINGLE_WIDTH = 150;
	private final static int DEFAULT_SINGLE_HEIGHT = 120;
	
	private final static int DEFAULT_DIALOG_WIDTH = 800;
	private final static int DEFAULT_DIALOG_HEIGHT = 600;
}
