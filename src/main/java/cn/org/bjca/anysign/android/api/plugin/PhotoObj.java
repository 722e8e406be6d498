/*
 * Holds the capture settings a caller passes to takePicture, as public fields with defaults, plus
 * a soft-referenced bitmap buffer.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.plugin.bean.AnalysisMessages;
import cn.org.bjca.anysign.android.api.plugin.bean.TipsConfig;

import java.lang.ref.SoftReference;

/**
 *  拍照参数
 *
 */
public  class PhotoObj {
	
	/**
	 * Bitmap缓冲
	 */
	protected SoftReference<Bitmap> bitmapBuffer;

	/**
	 * 图像输出宽度，默认640px
	 */
	public int widthPx = 640;
	/**
	 * 图像输出高度，默认480px
	 */
    public int heightPx = 480;
    /**
     * 预览区域宽度，默认未用
     */
    public int previewWidthPx = 0;
    /**
     * 预览区域高度，默认未用
     */
    public int previewHeightPx = 0;
    /**
     * 输出图片质量（0-100）
     */
    public int quality = 100; 
    /**
     * 是否使用前置摄像头，默认后置
     */
    public boolean useFrontCam = false;

    /**
     * 是否启用人脸识别算法，默认禁用
     */
	public boolean openFaceDetection = false;
	/**
	 * 未检测到人脸时提示的文本
	 */
	public String rejectMsg = AnalysisMessages.noFaceText;

	/**
	 * 是否可用取消按钮，true=可用 false=不可用
	 */
    public boolean cancelable = false;

	/**
	 * 是否黑白拍摄
	 */
    public boolean monoPic = false;

	/**
	 * 提示设置
	 */
    public TipsConfig tipsConfig = new TipsConfig();

	/**
	 * 未检测到人脸时是否强制重拍
	 */
	public boolean forceRejectWhenNoFaces = true;

	/**
	 * Replaces the buffered bitmap: the old one, if the reference still holds it, is recycled
	 * first; a null argument only releases the old one and clears the buffer. A bitmap must not be
	 * drawn after it has been replaced here, since recycle frees its pixels.
	 */
	private void replaceBitmapBuffer(Bitmap bmp) {
		if(bmp != null) {
			if(this.bitmapBuffer != null) {
				// get returns null once the collector has cleared the soft reference, hence the
				// check.
				Bitmap oldBmp = bitmapBuffer.get();
				if(oldBmp != null) {
					oldBmp.recycle();
				}
			}
			this.bitmapBuffer = new SoftReference<Bitmap>(bmp);
		} else {
			// 释放原有bitmap
			if(this.bitmapBuffer != null) {
				Bitmap oldBmp = bitmapBuffer.get();
				if(oldBmp != null) {
					oldBmp.recycle();
				}
			}
			this.bitmapBuffer = null;
		}
	}

}
