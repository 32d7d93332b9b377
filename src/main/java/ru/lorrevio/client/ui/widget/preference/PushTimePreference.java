/*
 * Preference row for a nighttime notification window, with a checkbox that turns the window on and
 * two time fields for its start and end. The five storage keys come from XML attributes. A
 * Preference persists under its current key, so each write first calls setKey for that value, and
 * one object ends up writing five settings. onBindView fills the views from SettingsManager and
 * wires the handlers. setActivity must be called before a time field is tapped, because the picker
 * is shown through that activity's support fragment manager.
 */
package ru.lorrevio.client.ui.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.fragment.dialog.TimePickerDialogFragment;
import ru.lorrevio.client.util.SettingsManager;

public class PushTimePreference extends Preference {

    private final Context context;
    private FragmentActivity activity;

    /**
     * The title is kept here because the custom layout's title view exists only after onBindView.
     */
    private CharSequence title;
    private TextView titleView;
    private View timeContainer;
    private CheckBox enabledCheckBox;
    private TextView fromView;
    private TextView toView;

    private String enabledKey;
    private String fromHourKey;
    private String toHourKey;
    private String fromMinuteKey;
    private String toMinuteKey;
    /**
     * Mirrors the checkbox state so the time fields know whether to switch the window on first.
     */
    private boolean enabled;

    public PushTimePreference(Context context) {
        this(context, null);
    }

    public PushTimePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PushTimePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // The styleable indices map to keys out of field order: 0 enabled, 1 from-minute, 2
        // from-hour, 3 to-minute, 4 to-hour. A missing attribute leaves its key null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PushTimePreference, defStyle, 0);
        enabledKey = a.getString(0);
        fromHourKey = a.getString(2);
        fromMinuteKey = a.getString(1);
        toHourKey = a.getString(4);
        toMinuteKey = a.getString(3);
        a.recycle();
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        this.title = title;
        // Before the first bind titleView is null, so only the stored copy is updated.
        if (titleView != null) titleView.setText(title);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is not attached here; the preference framework places the returned view in its
        // list.
        return inflater.inflate(R.layout.preference_push_time, parent, false);
    }

    @Override
    protected void onBindView(View view) {
        final SettingsManager settingsManager = MambaApplication.getSettings();

        titleView = (TextView) view.findViewById(R.id.preference_push_time_title);
        titleView.setText(title);
        timeContainer = view.findViewById(R.id.preference_push_time_container);

        enabledCheckBox = (CheckBox) view.findViewById(R.id.preference_push_time_enabled);
        enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The key is switched before the write because persistBoolean stores under the
                // preference's current key. The time container's enabled state then follows the
                // checkbox.
                setKey(enabledKey);
                persistBoolean(isChecked);
                timeContainer.setEnabled(isChecked);
                enabled = isChecked;
            }
        });
        // The listener is attached before this call. If the stored value differs from the
        // checkbox's inflated state, the listener runs and writes the same value back.
        enabledCheckBox.setChecked(settingsManager.isNotificationNighttimeEnabled());
        enabled = enabledCheckBox.isChecked();
        timeContainer.setEnabled(enabled);

        view.findViewById(R.id.preference_push_time_container_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //toggle the checkbox when the main container is clicked
                enabledCheckBox.performClick();
            }
        });

        fromView = (TextView) view.findViewById(R.id.preference_push_time_from);
        fromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a time while the window is off checks the box first, and the listener
                // above persists the enabled flag.
                if (!enabled) {
                    enabledCheckBox.setChecked(true);
                }

                final TimePickerDialogFragment dialog = new TimePickerDialogFragment();
                dialog.setTimeSelectionListener(new TimePickerDialogFragment.TimeSelectionListener() {
                    @Override
                    public void onTimeSelected(int hours, int minutes) {
                        // Hours and minutes go under separate keys, hour first, each after its own
                        // setKey. The label shows the chosen time straight away.
                        setKey(fromHourKey);
                        persistInt(hours);
                        setKey(fromMinuteKey);
                        persistInt(minutes);
                        fromView.setText(formatTime(hours, minutes));
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), "TAG_TIME_PICKER");
            }
        });
        // The initial labels come from SettingsManager, not from this preference's persisted
        // values.
        fromView.setText(formatTime(
                settingsManager.getNotificationNighttimeStartHours(),
                settingsManager.getNotificationNighttimeStartMinutes()));

        toView = (TextView) view.findViewById(R.id.preference_push_time_to);
        toView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enabled) {
                    enabledCheckBox.setChecked(true);
                }
                final TimePickerDialogFragment dialog = new TimePickerDialogFragment();
                dialog.setTimeSelectionListener(new TimePickerDialogFragment.TimeSelectionListener() {
                    @Override
                    public void onTimeSelected(int hours, int minutes) {
                        setKey(toHourKey);
                        persistInt(hours);
                        setKey(toMinuteKey);
                        persistInt(minutes);
                        toView.setText(formatTime(hours, minutes));
                    }
                });
                // Both time fields show their picker under the same fragment tag and need the
                // activity from setActivity.
                dialog.show(activity.getSupportFragmentManager(), "TAG_TIME_PICKER");
            }
        });
        toView.setText(formatTime(settingsManager.getNotificationNighttimeEndHours(),
                settingsManager.getNotificationNighttimeEndMinutes()));
    }

    /**
     * Zero-pads both parts to two digits: 7 hours and 5 minutes gives "07:05".
     */
    private static String formatTime(int hours, int minutes) {
        return String.format("%02d:%02d", hours, minutes);
    }
}
