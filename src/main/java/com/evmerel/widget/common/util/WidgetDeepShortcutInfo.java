/*
 * Describes one shortcut entry and turns it into a JSONObject. Callers create a Builder with the
 * required id and title, set the optional action, component, data uri and value, then call build,
 * which copies the builder's fields into a new instance. convertJson then writes that instance's
 * fields as JSON keys.
 */
package com.evmerel.widget.common.util;

import android.content.ComponentName;
import android.text.TextUtils;

import org.json.JSONObject;

public final class WidgetDeepShortcutInfo {
    public static final String TAG = "WidgetDeepShortcutInfo";
    public String mAction;
    public ComponentName mComponent;
    public int mId;
    public String mTitle;
    public String mUri;
    public String mValue;
    /**
     * Defaults to 1, and the builder has no setter for it, so it stays 1 unless the builder's
     * public field is assigned directly.
     */
    public int mType = 1;

    public WidgetDeepShortcutInfo(Builder builder) {
        mId = builder.mId;
        mTitle = builder.mTitle;
        mType = builder.mType;
        mAction = builder.mAction;
        mComponent = builder.mComponent;
        mUri = builder.mUri;
        mValue = builder.mValue;
    }

    /**
     * Returns null if building fails. A null component is written as an empty string, and a null
     * or empty uri leaves out the key. With JSONObject.put, a null title, action or value removes
     * that key rather than storing null.
     */
    public final JSONObject convertJson() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("id", mId);
            object.put("type", mType);
            object.put("title", mTitle);
            object.put("action", mAction);
            object.put("component", mComponent != null ? mComponent.flattenToString() : "");
            if (!TextUtils.isEmpty(mUri)) {
                object.put("uri", mUri);
            }
            object.put("value", mValue);
        } catch (Exception e) {
            VivoLog.d(TAG, "convert to Json error " + e.getMessage(), e);
            return null;
        }
        return object;
    }

    public static class Builder {
        public int mId;
        public String mTitle;
        public int mType = 1;
        public String mAction;
        public ComponentName mComponent;
        public String mUri;
        public String mValue;

        /**
         * The id and title are the only required values; each setter returns this so calls can be
         * chained before build.
         */
        public Builder(int id, String title) {
            mId = id;
            mTitle = title;
        }

        /**
         * Each call yields a new instance with the builder's current values, so later setter calls
         * don't change objects already built.
         */
        public WidgetDeepShortcutInfo build() {
            return new WidgetDeepShortcutInfo(this);
        }

        public Builder setAction(String action) {
            mAction = action;
            return this;
        }

        public Builder setComponentName(ComponentName component) {
            mComponent = component;
            return this;
        }

        public Builder setData(String uri) {
            mUri = uri;
            return this;
        }

        public Builder setValue(String value) {
            mValue = value;
            return this;
        }

    }
}
