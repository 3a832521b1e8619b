// Stand-in for android.support.v4.app.Fragment of the Android support library, whose AAR set
// stays out of the build (the app uses androidx; Glide 3.7.0 only needs these four classes to link).
// Only the members Glide 3.7.0 references (its SupportRequestManagerFragment extends it).
package android.support.v4.app;

public class Fragment {
    public Fragment() {
    }

    public FragmentActivity getActivity() {
        // Null even when attached, unlike the library.
        return null;
    }

    public FragmentManager getChildFragmentManager() {
        return null;
    }

    public Fragment getParentFragment() {
        return null;
    }

    public void onAttach(android.app.Activity activity) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }
}
