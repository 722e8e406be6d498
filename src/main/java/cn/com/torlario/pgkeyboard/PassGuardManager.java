/*
 * Keeps one manager per activity, and in it PassGuardEdit objects by string id. Callers create an
 * edit with newPassGuard, then configure and read it through methods that look it up by id and
 * forward the call. destory and clearAllKeyboard take edits out of the map and destroy them.
 */
package cn.com.torlario.pgkeyboard;

import android.app.Activity;

import cn.passguard.PassGuardEdit;

import java.util.HashMap;

/**
 * The secure keyboards of a page, each a PassGuardEdit kept by its id.
 */
public class PassGuardManager {
    /**
     * Holds the manager of the last activity passed to getInstance.
     */
    private static PassGuardManager instance;
    private final Activity activity;
    public HashMap<String, PassGuardEdit> manager = new HashMap<String, PassGuardEdit>();

    private PassGuardManager(Activity activity) {
        this.activity = activity;
    }

    public static PassGuardManager getInstance(Activity activity) {
        // A different activity replaces the instance, so the new manager starts with an empty map.
        if (instance == null || instance.activity != activity) {
            instance = new PassGuardManager(activity);
        }
        return instance;
    }

    public boolean hasPassGuard(String id) {
        return manager.containsKey(id);
    }

    public void newPassGuard(String id) {
        // If the id is already in the map, its entry is replaced by the new edit.
        manager.put(id, new PassGuardEdit(activity, null));
    }

    public void setButtonPress(String id, boolean press) {
        // Every per-id method needs newPassGuard(id) first: an unknown id makes manager.get return
        // null, and the call throws NullPointerException.
        manager.get(id).setButtonPress(press);
    }

    public void setButtonPressAnim(String id, boolean anim) {
        manager.get(id).setButtonPressAnim(anim);
    }

    public void EditTextAlwaysShow(String id, boolean show) {
        manager.get(id).EditTextAlwaysShow(show);
    }

    public void setMaxLength(String id, int length) {
        manager.get(id).setMaxLength(length);
    }

    public void useNumberPad(String id, boolean number) {
        manager.get(id).useNumberPad(number);
    }

    public void setReorder(String id, int reorder) {
        manager.get(id).setReorder(reorder);
    }

    public void setWatchOutside(String id, boolean watch) {
        manager.get(id).setWatchOutside(watch);
    }

    public void setCipherKey(String id, String key) {
        manager.get(id).setCipherKey(key);
    }

    public void setPublicKey(String id, String key) {
        manager.get(id).setPublicKey(key);
    }

    public void setEccKey(String id, String key) {
        manager.get(id).setEccKey(key);
    }

    public void setMatchRegex(String id, String regex) {
        manager.get(id).setMatchRegex(regex);
    }

    public void setInputRegex(String id, String regex) {
        manager.get(id).setInputRegex(regex);
    }

    public void initPassGuardKeyBoard(String id) {
        manager.get(id).initPassGuardKeyBoard();
    }

    public void StartPassGuardKeyBoard(String id) {
        manager.get(id).StartPassGuardKeyBoard();
    }

    public void clear(String id) {
        manager.get(id).clear();
    }

    public boolean hasKeyBoardShowing() {
        for (PassGuardEdit edit : manager.values()) {
            // Stops at the first edit whose keyboard is showing; an empty map gives false.
            if (edit.isKeyBoardShowing()) {
                return true;
            }
        }
        return false;
    }

    public void StopPassGuardKeyBoardAll() {
        // Stops every keyboard but keeps the edits in the map.
        for (PassGuardEdit edit : manager.values()) {
            edit.StopPassGuardKeyBoard();
        }
    }

    public void destory(String id) {
        // The edit is removed before it is destroyed, and an unknown id is ignored.
        PassGuardEdit edit = manager.remove(id);
        if (edit != null) {
            edit.destory();
        }
    }

    public void clearAllKeyboard() {
        // Destroys each edit, then empties the map so that no id refers to a destroyed edit.
        for (PassGuardEdit edit : manager.values()) {
            edit.destory();
        }
        manager.clear();
    }

    public boolean checkMatch(String id) {
        return manager.get(id).checkMatch();
    }

    public String getText(String id) {
        return manager.get(id).getText().toString();
    }

    public int getLength(String id) {
        return manager.get(id).length();
    }

    public String getMD5(String id) {
        return manager.get(id).getMD5();
    }

    public String getAESCiphertext(String id) {
        return manager.get(id).getAESCiphertext();
    }

    public String getRSAAESCiphertext(String id) {
        return manager.get(id).getRSAAESCiphertext();
    }

    public String getSM2Ciphertext(String id) {
        return manager.get(id).getSM2Ciphertext();
    }

    public String getSM4Ciphertext(String id) {
        return manager.get(id).getSM4Ciphertext();
    }
}
