/*
 * Shows the push notification settings in a PreferenceFragment inflated from R.xml.preferences.
 * The fragment wires the night-time preference to its activity. It also keeps the timeout list's
 * summary showing the readable label for the stored value. The ringtone preference is kept in a
 * static field so the activity's onActivityResult, which receives the ringtone picker result, can
 * update its summary and save the chosen URI to the settings. onDestroy releases that reference.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.preference.PreferenceFragment;
import android.view.Menu;

import java.util.Arrays;
import java.util.List;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.widget.preference.PushTimePreference;

@ShowActionBar(homeAction = ActionBarHomeAction.GO_BACK)
public class PushPreferenceActivity extends MambaActivity {

    public static class PushPreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before any findPreference call, because the preferences exist only after
            // the XML is inflated.
            addPreferencesFromResource(R.xml.preferences);

            final PushTimePreference pushTimePreference =
                    (PushTimePreference) findPreference(getString(R.string.preference_common_nighttime_key));
            pushTimePreference.setTitle(R.string.preference_common_nighttime);
            pushTimePreference.setActivity(getActivity());

            final ListPreference timeoutPreference =
                    (ListPreference) findPreference(getString(R.string.preference_common_timeout_key));
            // Returning true lets the new value be stored, and the summary is updated first so it
            // already shows the label of the value being saved.
            timeoutPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    /** Установим значение как summary */
                    timeoutPreference.setSummary(getTimeoutSummary((String) newValue));
                    return true;
                }
            });
            // Sets the summary from the value already stored, since the listener fires only on
            // later changes.
            timeoutPreference.setSummary(getTimeoutSummary(timeoutPreference.getValue()));

            // Written to the static field that the activity reads in onActivityResult and clears
            // in onDestroy.
            ringtonePreference = (RingtonePreference) findPreference(getString(R.string.preference_advanced_ringtone_key));
        }

        /**
         * Maps a stored timeout value to its display label by position: the value's index in
         * preference_common_timeout_entry_values selects the same index in
         * preference_common_timeout_entries, so a value at index 2 yields the third label. A value
         * not in the list, including null, gives -1 and a null summary. Both arrays must therefore
         * keep the same length and order.
         */
        private String getTimeoutSummary(final String value) {
            final List<String> entryValues = Arrays
                    .asList(getResources()
                            .getStringArray(R.array.preference_common_timeout_entry_values));
            final int valueIndex = entryValues.indexOf(value);
            if (valueIndex == -1) {
                return null;
            } else {
                return getResources().getStringArray(R.array.preference_common_timeout_entries)[valueIndex];
            }
        }
    }

    /**
     * Static so the fragment can set it and the activity can read it without either holding a
     * reference to the other.
     */
    private static RingtonePreference ringtonePreference;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_preferences);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final PushPreferencesFragment pushPreferencesFragment = new PushPreferencesFragment();
        transaction.replace(R.id.frame_content, pushPreferencesFragment);
        transaction.commit();
    }

    @Override
    public void onResponseReceive(Intent intent) {
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request and result codes are not checked: any result carrying a picked-ringtone URI is
        // applied, and nothing happens until the fragment has set the preference.
        if(data != null && data.hasExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) && ringtonePreference != null) {
            Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if(ringtoneUri != null) {

                // The Ringtone is built only to get a title for the summary, and the URI is saved
                // even when no Ringtone can be built from it.
                Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
                if (ringtone != null) {
                    ringtonePreference.setSummary(ringtone.getTitle(this));
                }
                MambaApplication.getSettings().setNotificationRingtone(ringtoneUri.toString());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Cleared only when the preference belongs to this instance, so a preference set up by
        // another instance of the activity is left in place.
        if (ringtonePreference != null && ringtonePreference.getContext() == this) {
            ringtonePreference = null;
        }
        super.onDestroy();
    }

}
