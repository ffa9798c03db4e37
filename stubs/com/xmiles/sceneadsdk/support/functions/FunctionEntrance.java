// Stand-in for the xmiles scene ad SDK (com.xmiles.sceneadsdk): its obfuscated AAR is not served by any registry; ad services are not rebuilt.
package com.xmiles.sceneadsdk.support.functions;

import android.content.Context;
import android.content.Intent;

import com.xmiles.sceneadsdk.adcore.web.CommonWebViewActivity;

public class FunctionEntrance {
    public static final String AGREEMENT_URL = "https://commerce.adpartner.example/scenead-frontend/qa/agreement";
    public static final String POLICY_URL = "https://commerce.adpartner.example/scenead-frontend/qa/policy";

    public static void launchAgreementPage(Context context) {
        open(context, AGREEMENT_URL);
    }

    public static void launchPolicyPage(Context context) {
        open(context, POLICY_URL);
    }

    private static void open(Context context, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(CommonWebViewActivity.EXTRA_HTML_URL, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
