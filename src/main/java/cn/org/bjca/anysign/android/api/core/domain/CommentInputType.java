/*
 * Single-constant enum, so a switch over it has only WhiteBoard to handle.
 */
package cn.org.bjca.anysign.android.api.core.domain;

/**
 * How a comment is written.
 */
public enum CommentInputType {
	WhiteBoard
}
