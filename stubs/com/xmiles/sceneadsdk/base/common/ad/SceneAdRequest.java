// Stand-in for the xmiles scene ad SDK (com.xmiles.sceneadsdk): its obfuscated AAR is not served by any registry; ad services are not rebuilt.
package com.xmiles.sceneadsdk.base.common.ad;

public class SceneAdRequest {
    private final String position;

    public SceneAdRequest(String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;
    }
}
