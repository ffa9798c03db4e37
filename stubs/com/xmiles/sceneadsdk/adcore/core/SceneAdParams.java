// Stand-in for the xmiles scene ad SDK (com.xmiles.sceneadsdk): its obfuscated AAR is not served by any registry; ad services are not rebuilt.
package com.xmiles.sceneadsdk.adcore.core;

import com.xmiles.sceneadsdk.keeplive.int_;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Holds what the builder recorded, keyed by builder method name; nothing is interpreted. */
public class SceneAdParams {
    /** (int, String) callback taken by the builder's do__4. */
    public interface UuidListener {
        void onUuid(int uploadType, String uuid);
    }

    private final Map<String, Object> values;

    private SceneAdParams(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder do__17(boolean v) { return put("do__17", v); }
        public Builder do__3(int v) { return put("do__3", v); }
        public Builder this__2(String v) { return put("this__2", v); }
        public Builder catch__2(String v) { return put("catch__2", v); }
        public Builder final__2(String v) { return put("final__2", v); }
        public Builder short__2(String v) { return put("short__2", v); }
        public Builder if__3(int v) { return put("if__3", v); }
        public Builder const__2(String v) { return put("const__2", v); }
        public Builder do__8(SceneAdSdk.do_ v) { return put("do__8", v); }
        public Builder else__3(boolean v) { return put("else__3", v); }
        public Builder do__11(com.xmiles.sceneadsdk.adcore.core.int_ v) { return put("do__11", v); }
        public Builder this__3(boolean v) { return put("this__3", v); }
        public Builder super__2(String v) { return put("super__2", v); }
        public Builder for__5(String v) { return put("for__5", v); }
        public Builder if__5(String v) { return put("if__5", v); }
        public Builder throws__2(String v) { return put("throws__2", v); }
        public Builder strictfp__2(String v) { return put("strictfp__2", v); }
        public Builder return__2(String v) { return put("return__2", v); }
        public Builder implements__2(String v) { return put("implements__2", v); }
        public Builder interface__2(String v) { return put("interface__2", v); }
        public Builder protected__2(String v) { return put("protected__2", v); }
        public Builder float__2(String v) { return put("float__2", v); }
        public Builder native__2(String v) { return put("native__2", v); }
        public Builder public__2(String v) { return put("public__2", v); }
        public Builder f(String v) { return put("f", v); }
        public Builder j(String v) { return put("j", v); }
        public Builder try__3(String v) { return put("try__3", v); }
        public Builder catch__3(boolean v) { return put("catch__3", v); }
        public Builder import__2(String v) { return put("import__2", v); }
        public Builder do__14(Class<?> v) { return put("do__14", v); }
        public Builder if__4(Class<?> v) { return put("if__4", v); }
        public Builder new__4(boolean v) { return put("new__4", v); }
        public Builder new__2(int v) { return put("new__2", v); }
        public Builder case__3(boolean v) { return put("case__3", v); }
        public Builder if__6(boolean v) { return put("if__6", v); }
        public Builder long__3(boolean v) { return put("long__3", v); }
        public Builder break__3(boolean v) { return put("break__3", v); }
        public Builder do__4(UuidListener v) { return put("do__4", v); }
        public Builder do__13(int_.do_ v) { return put("do__13", v); }

        public SceneAdParams do__18() {
            return new SceneAdParams(values);
        }
    }
}
