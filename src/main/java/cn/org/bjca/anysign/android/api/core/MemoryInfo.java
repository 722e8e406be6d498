/*
 * Static readouts of the Java heap from Runtime: its current size, the part in use (total minus
 * free) and its ceiling.
 */
package cn.org.bjca.anysign.android.api.core;

/**
 * Java 堆内存信息，单位为字节
 */
public final class MemoryInfo {

	private MemoryInfo() {
	}

	public static long getHeapSize() {
		return Runtime.getRuntime().totalMemory();
	}

	public static long getAllocatedSize() {
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	public static long getMaxSize() {
		return Runtime.getRuntime().maxMemory();
	}
}
