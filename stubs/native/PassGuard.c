/*
 * Stand-in for the secure keyboard library's native part (libPassGuard), which can't be had:
 * an empty library, so that PGKeyboard's System.loadLibrary("PassGuard") finds it. The work is
 * done in Java by the stand-in cn.passguard.PassGuardEdit.
 */
