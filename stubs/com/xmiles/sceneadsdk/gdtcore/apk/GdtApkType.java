// Stand-in for the xmiles scene ad SDK (com.xmiles.sceneadsdk): its obfuscated AAR is not served by any registry; ad services are not rebuilt.
package com.xmiles.sceneadsdk.gdtcore.apk;

public class GdtApkType {
    public enum Type {
        NO_APP, INSTALL, ACTIVATE
    }
}
