/*
 * Stand-in for a support-library PreferenceFragment (android.support.v4.preference, a
 * third-party add-on, not part of the support library and not served). Written from the app's
 * callers only: a small working support Fragment that shows a PreferenceScreen in a ListView,
 * using android.preference.PreferenceManager. Its constructor and inflateFromResource are hidden
 * from the SDK but public in the platform classes the app is built against; the package-private
 * dispatchActivityStop/dispatchActivityDestroy are reached by reflection.
 */
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Method;

/**
 * Shows the preferences added with addPreferencesFromResource as a list.
 */
public abstract class PreferenceFragment extends Fragment {

    /** Request codes of preferences that start activities (e.g. a ringtone picker) start here. */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatch("dispatchActivityStop");
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes dialogs the preferences still show.
        dispatch("dispatchActivityDestroy");
    }

    /** Inflates the preferences of an XML resource and adds them to the screen. */
    public void addPreferencesFromResource(int preferencesResId) {
        preferenceScreen = preferenceManager.inflateFromResource(getActivity(), preferencesResId,
                preferenceScreen);
        bindPreferences();
    }

    /** @return the preference with this key, or null */
    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    private void bindPreferences() {
        if (listView != null && preferenceScreen != null) {
            preferenceScreen.bind(listView);
        }
    }

    private void dispatch(String methodName) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(methodName);
            method.setAccessible(true);
            method.invoke(preferenceManager);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("PreferenceManager." + methodName + " not reachable", e);
        }
    }
}
