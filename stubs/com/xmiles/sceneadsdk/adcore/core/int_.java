// Stand-in for the xmiles scene ad SDK (com.xmiles.sceneadsdk): its obfuscated AAR is not served by any registry; ad services are not rebuilt.
package com.xmiles.sceneadsdk.adcore.core;

import org.json.JSONObject;

/** Supplies the JSON the SDK would upload with a uuid. */
public interface int_ {
    JSONObject get();
}
