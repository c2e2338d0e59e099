/*
 * Settings are reached by name through reflection on public instance fields, so a new public field
 * becomes settable and readable with no other change. Values arrive as objects and are parsed from
 * their text.
 */
package org.egret.launcher.king4399;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The launcher's settings, each a public field the game may read and set by name.
 */
public class GameCfg {

    public static GameCfg ins = new GameCfg();

    public String gameUrl = "http://game.example/king4399/index.html";
    public boolean showFPS = false;
    public int logLevel = 2;
    public boolean autoRotate = true;

    private Field field(String key) {
        try {
            Field f = GameCfg.class.getField(key);
            // Static fields such as ins count as unknown keys, so the instance cannot be read or
            // replaced by name.
            return Modifier.isStatic(f.getModifiers()) ? null : f;
        } catch (Exception e) {
            return null;
        }
    }

    /** Sets a setting from the game's value; false for an unknown key or a value of another kind. */
    public boolean setFieldValue(String key, Object value) {
        Field f = key == null ? null : field(key);
        if (f == null || value == null) {
            return false;
        }
        try {
            Class<?> type = f.getType();
            if (type == boolean.class) {
                // Anything but "true", in any letter case, parses as false, so "yes" stores false
                // and the method still returns true.
                f.setBoolean(this, Boolean.parseBoolean(value.toString()));
            } else if (type == int.class) {
                // Non-integer text such as "2.5" throws, so the method returns false and the old
                // value stays.
                f.setInt(this, Integer.parseInt(value.toString()));
            } else {
                f.set(this, value.toString());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public Object getFieldValue(String key) {
        Field f = key == null ? null : field(key);
        try {
            return f == null ? null : f.get(this);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public Map<String, Object> getFieldValueMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Collects the current value of each public instance field: gameUrl, showFPS, logLevel and
        // autoRotate.
        for (Field f : GameCfg.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                map.put(f.getName(), getFieldValue(f.getName()));
            }
        }
        return map;
    }
}
