// Stand-in for the navigation ktx extension functions: navigation-*-ktx 2.3.5 is not served
// here, so each extension hands on to the Java API of navigation 2.3.5.
package androidx.navigation

import android.app.Activity
import androidx.annotation.IdRes

fun Activity.findNavController(@IdRes viewId: Int): NavController = Navigation.findNavController(this, viewId)
