// Stand-in for the navigation ktx extension functions: navigation-*-ktx 2.3.5 is not served
// here, so each extension hands on to the Java API of navigation 2.3.5.
package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavController

fun Fragment.findNavController(): NavController = NavHostFragment.findNavController(this)
