package net;

import app.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Container for HTTP form parameters.
 *
 * <p>Stores both:</p>
 * <ul>
 *   <li>Simple string parameters ({@link #putString(String, String)})</li>
 *   <li>Multi-value parameters (sent as a multipart request)</li>
 * </ul>
 *
 * <p>This object is passed into {@code ApiClient.postJson/postFormWithProgress}.</p>
 */
public class RequestParams {

    private final Map<String, String> stringParams = new HashMap<>();
    private final Map<String, List<String>> listParams = new HashMap<>();

    /**
     * Returns multi-value parameters.
     */
    public Map<String, List<String>> getListParams() {
        // Returns the live map, so changes made by callers alter what this object sends.
        return this.listParams;
    }

    /**
     * Returns string parameters.
     */
    public Map<String, String> getStringParams() {
        return this.stringParams;
    }

    /**
     * Gets a string parameter by key.
     */
    public String getParam(String key) {
        return this.stringParams.get(key);
    }

    /**
     * Puts an integer value as string.
     */
    public void putInt(String key, int value) {
        // A key that StringUtils.isEmpty rejects is dropped without any error.
        if (StringUtils.isEmpty(key)) return;
        this.stringParams.put(key, String.valueOf(value));
    }

    /**
     * Puts a long value as string.
     */
    public void putLong(String key, long value) {
        if (StringUtils.isEmpty(key)) return;
        this.stringParams.put(key, String.valueOf(value));
    }

    /**
     * Puts a string value.
     *
     * <p>If value is empty/null, it will be stored as empty string.</p>
     */
    public void putString(String key, String value) {
        if (StringUtils.isEmpty(key)) return;
        // A null or empty value is stored as "", so the form body always gets a non-null value for
        // every stored key.
        value = StringUtils.isEmpty(value) ? "" : value;
        this.stringParams.put(key, value);
    }

    /**
     * Puts a list parameter; null or empty lists are ignored.
     */
    public void putList(String key, List<String> value) {
        if (StringUtils.isEmpty(key)) return;
        if (value == null || value.isEmpty()) return;
        // The list is stored by reference, so later edits to it change the request.
        this.listParams.put(key, value);
    }
}
