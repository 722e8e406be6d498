/*
 * Stand-in for the secure keyboard library's action (cn.passguard), which can't be had: run when
 * the keyboard panel shows or hides.
 */
package cn.passguard;

public interface doAction {
    void doActionFunction();
}
