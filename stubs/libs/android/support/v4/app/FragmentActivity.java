// Stand-in for android.support.v4.app.FragmentActivity of the Android support library, whose AAR set
// stays out of the build (the app uses androidx; Glide 3.7.0 only needs these four classes to link).
// Only the member Glide 3.7.0 references; no project class extends it, so Glide
// takes its with(Activity) path.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
    public FragmentManager getSupportFragmentManager() {
        // Null here; the library never returns null.
        return null;
    }
}
