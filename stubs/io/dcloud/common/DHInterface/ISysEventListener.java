/*
 * Stand-in for the host runtime's event listener (io.dcloud). onActivityResult hands
 * [requestCode, resultCode, Intent]; onKeyUp hands [keyCode, KeyEvent].
 */
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    enum SysEventType {
        onActivityResult, onKeyUp
    }

    boolean onExecute(SysEventType type, Object args);
}
