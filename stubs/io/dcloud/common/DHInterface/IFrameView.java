/*
 * Stand-in for the host runtime's frame view (io.dcloud): the page's frame, which leads to its app.
 */
package io.dcloud.common.DHInterface;

public interface IFrameView {
    IApp obtainApp();
}
