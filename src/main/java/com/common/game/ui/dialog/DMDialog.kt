package com.common.game.ui.dialog

import android.app.Activity
import android.view.View

/**
 * The debug dialog with Kotlin callbacks: onChangeState for the debug-page button, onClose after
 * a new device id was saved.
 */
class DMDialog(activity: Activity, onChangeState: () -> Unit, onClose: () -> Unit) :
    com.tordarel.pyp.ui.dialog.DMDialog(activity, View.OnClickListener { onChangeState() }, View.OnClickListener { onClose() })
