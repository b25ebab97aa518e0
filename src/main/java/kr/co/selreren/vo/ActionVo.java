package kr.co.selreren.vo;

import java.util.HashMap;

/**
 * A call from a fragment to its host activity: an action name with named values.
 */
public class ActionVo extends BaseVo {
    private String action;
    private HashMap<String, String> values = new HashMap<String, String>();

    public ActionVo(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * "" when the key was not set.
     */
    public String getValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }
}
