/*
 * Unlike the library, which marks getRoot @NonNull, this declares it unannotated, so Kotlin
 * callers get a platform type.
 */
package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.viewbinding.ViewBinding: the real interface ships with the Android Gradle
 * plugin's view binding (Google's repository only, not Maven Central). The one member it has.
 */
public interface ViewBinding {
    View getRoot();
}
