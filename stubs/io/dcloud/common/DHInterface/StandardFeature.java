/*
 * Stand-in for the host runtime's plug-in base (io.dcloud): the host makes one instance per feature
 * named in assets/data/dcloud_properties.xml and calls its actions as action(IWebview, JSONArray).
 */
package io.dcloud.common.DHInterface;

public class StandardFeature {
}
