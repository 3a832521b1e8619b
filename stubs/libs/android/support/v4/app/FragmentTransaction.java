// Stand-in for android.support.v4.app.FragmentTransaction of the Android support library, whose AAR set
// stays out of the build (the app uses androidx; Glide 3.7.0 only needs these four classes to link).
// Only the members Glide 3.7.0 references.
package android.support.v4.app;

public abstract class FragmentTransaction {
    public abstract FragmentTransaction add(Fragment fragment, String tag);

    public abstract int commitAllowingStateLoss();
}
