/*
 * Builds the content view of a dialog about a hidden profile visit. It inflates a layout, fills a
 * fixed title plus a message and a settings-button label from resource ids given to the
 * constructor, and wires two buttons. The settings button closes the dialog and then forwards the
 * click to the caller's listener, if one was given; the OK button only closes it.
 */
package ru.lorrevio.client.ui.fragment.dialog;

import android.view.View;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.widget.holo.ButtonHolo;
import ru.lorrevio.client.ui.widget.holo.TextViewHolo;

/**
 * Диалог для визитора профиля, который ему организован скрытно
 *
 */
public class InvisibleVisitorDialogFragment extends MambaDialogFragment {

    /**
     * String resource id for the message body. Only the three-argument constructor sets it; the
     * no-argument constructor leaves it 0.
     */
    private int messageResId;
    private int settingsButtonTextResId;
    /**
     * Optional callback for the settings button. When it is null, that button only closes the
     * dialog.
     */
    private View.OnClickListener settingsButtonListener;

    public InvisibleVisitorDialogFragment() {
    }

    public InvisibleVisitorDialogFragment(int messageResId, int settingsButtonTextResId, View.OnClickListener showSettingsButtonListener) {
        this.messageResId = messageResId;
        this.settingsButtonTextResId = settingsButtonTextResId;
        this.settingsButtonListener = showSettingsButtonListener;
    }

    @Override
    public View getView() {
        // Inflated with a null parent, so no parent layout parameters are applied to the root
        // view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_invisible_visitor_view, null);

        TextViewHolo dialogTitle = (TextViewHolo) view.findViewById(R.id.txt_title);
        TextViewHolo dialogMessage = (TextViewHolo) view.findViewById(R.id.txt_message);
        ButtonHolo settingsButton = (ButtonHolo) view.findViewById(R.id.btn_settings);
        ButtonHolo okButton = (ButtonHolo) view.findViewById(R.id.btn_ok);

        dialogTitle.setText(getText(R.string.invisible));
        dialogMessage.setText(getText(messageResId));
        settingsButton.setText(getText(settingsButtonTextResId));

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the caller's listener, so the listener acts with the dialog
                // already closing. The view passed on is the settings button.
                dismiss();
                if (settingsButtonListener != null) {
                    settingsButtonListener.onClick(v);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
