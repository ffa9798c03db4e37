// Stand-in for the xmiles scene ad SDK (com.xmiles.sceneadsdk): its obfuscated AAR is not served by any registry; ad services are not rebuilt.
package com.xmiles.sceneadsdk.adcore.ad.listener;

/** Plain-name twin of if_. */
public class SimpleAdListener extends if_ {
}
