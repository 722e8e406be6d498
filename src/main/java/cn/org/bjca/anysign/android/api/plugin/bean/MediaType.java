/*
 * Two constants that tell photo data from audio data.
 */
package cn.org.bjca.anysign.android.api.plugin.bean;

/**
 * 回调数据的类型
 */
public enum MediaType {
	MEDIA_TYPE_PHOTO, MEDIA_TYPE_AUDIO
}
