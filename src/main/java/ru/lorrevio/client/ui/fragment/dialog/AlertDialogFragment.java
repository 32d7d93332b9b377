/*
 * An alert or confirm dialog. Its title, message and button labels live in the arguments bundle,
 * while the click listeners, a Spanned message and the mode live in fields. newInstance creates
 * the bundle with the cancelable flag, the setters add or replace keys, and onCreateView reads
 * them in a fixed order of preference to fill the dialog_alert_view layout. The positive button is
 * always shown, and the negative button and its separator appear only in CONFIRM_DIALOG mode. Each
 * button dismisses the dialog before calling its listener, and cancelling the dialog also calls
 * the negative listener.
 */
package ru.lorrevio.client.ui.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.DialogsManager;

public final class AlertDialogFragment extends MambaDialogFragment {

    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private Spanned message;

    /**
     * The default mode shows only the OK button. setDialogMode must be called before onCreateView
     * for the cancel button to appear.
     */
    private DialogsManager.DialogMode dialogMode = DialogsManager.DialogMode.ALERT_DIALOG;

    public static AlertDialogFragment newInstance(boolean cancelable) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        // Every bundle setter relies on this bundle and throws when the arguments are null, so an
        // instance made with new instead of newInstance rejects them all.
        args.putBoolean("arg_cancelable", cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    public void setTitle(String title) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }
        // Clearing the other key keeps only the title set last. Otherwise onCreateView would
        // always prefer the resource id.
        if (args.containsKey("arg_title_id")) {
            args.remove("arg_title_id");
        }
        args.putString("arg_title_string", title);
        setArguments(args);
    }

    public void setTitle(int title) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }
        if (args.containsKey("arg_title_string")) {
            args.remove("arg_title_string");
        }
        args.putInt("arg_title_id", title);
        setArguments(args);
    }

    public void setMessage(String message) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }
        if (args.containsKey("arg_message_id")) {
            args.remove("arg_message_id");
        }
        args.putString("arg_message_string", message);
        setArguments(args);
    }

    /**
     * Kept in a field, not in the bundle, and used only when neither message key is present. A
     * string or resource message therefore takes precedence over it whatever the order of the
     * calls.
     */
    public void setMessage(Spanned message) {
        this.message = message;
    }

    public void setMessage(int message) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }
        if (args.containsKey("arg_message_string")) {
            args.remove("arg_message_string");
        }
        args.putInt("arg_message_id", message);
        setArguments(args);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        this.positiveListener = listener;
    }

    /**
     * Clears only the string key, not arb_positive_id. onCreateView checks the id first, so a
     * label set earlier by resource id is still shown. Example: calling the resource overload with
     * listener a and then this one with "Send" and listener b gives a button with the resource
     * text and listener b.
     */
    public void setPositiveListener(String txt, View.OnClickListener listener) {

        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }
        if (args.containsKey("arb_positive_string")) {
            args.remove("arb_positive_string");
        }
        args.putString("arb_positive_string",
                txt);
        setArguments(args);


        this.positiveListener = listener;
    }

    /**
     * Clears only the id key. The listener replaces any previous one, whichever overload set it.
     */
    public void setPositiveListener(int resId, View.OnClickListener listener) {

        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }
        if (args.containsKey("arb_positive_id")) {
            args.remove("arb_positive_id");
        }
        args.putInt("arb_positive_id",
                resId);
        setArguments(args);


        this.positiveListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        this.negativeListener = listener;
    }

    /**
     * Works like the positive setter: only the string key is cleared, so a label set earlier by
     * resource id keeps priority.
     */
    public void setNegativeListener(String txt, View.OnClickListener listener) {

        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }
        if (args.containsKey("arb_negative_string")) {
            args.remove("arb_negative_string");
        }
        args.putString("arb_negative_string",
                txt);
        setArguments(args);


        this.negativeListener = listener;
    }

    /**
     * Clears only the id key, and replaces the negative listener whichever overload set it before.
     */
    public void setNegativeListener(int resId, View.OnClickListener listener) {

        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }
        if (args.containsKey("arb_negative_id")) {
            args.remove("arb_negative_id");
        }
        args.putInt("arb_negative_id",
                resId);
        setArguments(args);


        this.negativeListener = listener;
    }

    public void setDialogMode(DialogsManager.DialogMode mode) {
        this.dialogMode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }

        // Cancelable
        if (args.containsKey("arg_cancelable")) {
            // Always present when the bundle came from newInstance, which puts it there first.
            setCancelable(args.getBoolean("arg_cancelable"));
        }

        View view = inflater.inflate(R.layout.dialog_alert_view, container, false);

        // Title
        TextView titleView = (TextView) view.findViewById(R.id.txt_title);

        if (args.containsKey("arg_title_id")) {
            titleView.setText(args.getInt("arg_title_id"));
        } else if (args.containsKey("arg_title_string")) {
            titleView.setText(args.getString("arg_title_string"));
        } else {
            // Fallback title when neither title key is set.
            titleView.setText(R.string.attention_label);
        }

        // Message
        TextView messageView = (TextView) view.findViewById(R.id.txt_message);
        // The order of preference is resource id, then string, then the Spanned field. If none is
        // set, the message keeps the text from the layout.
        if (args.containsKey("arg_message_id")) {
            messageView.setText(args.getInt("arg_message_id"));
        } else if (args.containsKey("arg_message_string")) {
            messageView.setText(args.getString("arg_message_string"));
        } else if (message != null) {
            // BufferType.SPANNABLE keeps the spans of the Spanned message in the shown text.
            messageView.setText(message, TextView.BufferType.SPANNABLE);
        }
        // Lets a message longer than the view scroll inside the TextView.
        messageView.setMovementMethod(new ScrollingMovementMethod());

        // Buttons, listeners
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        if (args.containsKey("arb_positive_id")) {
            btnOk.setText(args.getInt("arb_positive_id"));
        } else if (args.containsKey("arb_positive_string")) {
            btnOk.setText(args.getString("arb_positive_string"));
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first. The listener is then skipped when the fragment no
                // longer has an activity.
                dismiss();
                if (positiveListener != null && getActivity() != null)
                    positiveListener.onClick(v);
            }
        });

        View separatorView = view.findViewById(R.id.buttons_separator_view);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        // In alert mode the cancel button stays hidden, so the negative listener can only be
        // reached through onCancel, which needs a cancelable dialog.
        if (dialogMode == DialogsManager.DialogMode.CONFIRM_DIALOG) {
            if (args.containsKey("arb_negative_id")) {
                btnCancel.setText(args.getInt("arb_negative_id"));
            } else if (args.containsKey("arb_negative_string")) {
                btnCancel.setText(args.getString("arb_negative_string"));
            }
            separatorView.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (negativeListener != null && getActivity() != null)
                        negativeListener.onClick(v);

                }
            });
        } else {
            separatorView.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is called with a null view, so it must not depend on its argument, and only
        // while the fragment is added. The cancel button dismisses the dialog rather than
        // cancelling it, so one tap does not call the listener twice.
        if (isAdded() && negativeListener != null)
            negativeListener.onClick(null);

        super.onCancel(dialog);
    }

}
