/*
 * Shows a five-star rating prompt as an AlertDialog and routes the result by score. Star clicks
 * set selectedRating from the starValues map and repaint every star; the positive button stays
 * disabled until a star is picked. Ratings below 4 postpone the prompt and open a complaint screen
 * that receives the rating. Ratings of 4 or 5 show a confirming alert whose OK opens Google Play
 * and records the rating. The "later" button and cancelling both store the LATER state.
 */
package ru.lorrevio.client.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.DialogsManager;
import ru.lorrevio.client.ui.activity.MambaActivity;
import ru.lorrevio.client.ui.activity.RateComplaintActivity;
import ru.lorrevio.client.util.MambaUiUtils;
import ru.lorrevio.client.util.VoteUtils;

/**
 * Dialog with stars to rate in application.
 */
public class InviteVoteDialog extends MambaDialogFragment{

    /**
     * Stays 0 until a star is clicked, then holds a value from 1 to 5.
     */
    private int selectedRating;
    /**
     * Kept so the star listener and the show listener can reach the positive button. It is
     * assigned in onCreateDialog, before any star can be clicked.
     */
    private AlertDialog voteDialog;
    /**
     * Maps each star view to its rank. bindStarViews clears it first, so a rebuilt dialog does not
     * keep views from an earlier layout.
     */
    private final Map<View, Integer> starValues = new HashMap<View, Integer>();
    private final View.OnClickListener starClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Example: clicking the third star sets the rating to 3. Stars ranked 1 to 3 then get
            // the selected drawable, and stars 4 and 5 get the plain one.
            selectedRating = starValues.get(v);
            for(Map.Entry<View, Integer> entry : starValues.entrySet()) {
                ((ImageView)entry.getKey()).setImageResource(selectedRating >= entry.getValue() ?
                        R.drawable.ic_star_selected : R.drawable.ic_star);
            }
            // Ranks run from 1 to 5, so this holds after any star click. It re-enables the button
            // that onShow disabled.
            if (selectedRating > 0){
                voteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }
    };

    public static InviteVoteDialog newInstance(){
        return new InviteVoteDialog();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MambaDialogSingleSelectStyle);
        builder.setPositiveButton(R.string.assess, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Ratings 1 to 3 take this branch; 4 and 5 go to the store branch below.
                if (selectedRating < 4){
                    // postpone prompt
                    VoteUtils.updateVoteState(getActivity(), VoteUtils.VoteState.LATER);
                    // if we have suggest for improvement in application
                    final Intent intent = new Intent(getActivity(), RateComplaintActivity.class);
                    // The complaint screen receives the chosen rating under the "app_rating"
                    // extra.
                    intent.putExtra("app_rating", selectedRating);
                    startActivity(intent);
                    dismiss();
                }
                else {
                    // rate in play market
                    final Context context = MambaApplication.getContext();
                    // The application context is captured above so that this later callback does
                    // not rely on this fragment's activity after the vote dialog has closed.
                    DialogsManager.showAlertDialog((MambaActivity) getActivity(), R.string.dialog_vote_title, R.string.success_vote_assess
                            , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            MambaUiUtils.openGooglePlay(context);
                            VoteUtils.updateVoteState(context, VoteUtils.VoteState.RATE);
                            // The rating is stored only after the user confirms the follow-up
                            // alert.
                            VoteUtils.saveRating(selectedRating);
                        }
                    });
                }
            }
        });
        builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // There is no explicit dismiss here; AlertDialog closes itself after a button
                // click.
                VoteUtils.updateVoteState(getActivity(), VoteUtils.VoteState.LATER);
            }
        });
        builder.setTitle(R.string.dialog_vote_title);
        final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_vote_stars, null);
        bindStarViews(view);
        builder.setView(view);
        voteDialog = builder.create();
        // disable button because rating not chosen
        voteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // getButton returns the button only once the dialog has been shown. That is why
                // the disabling happens here and not right after create().
                voteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        return voteDialog;
    }

    /**
     * Links the five star views in the layout to ranks 1 to 5 and gives each one the shared click
     * listener. The map's iteration order does not matter, because each star is repainted from its
     * own rank.
     */
    private void bindStarViews(final View parent) {
        starValues.clear();
        starValues.put(parent.findViewById(R.id.dialog_vote_star_1), 1);
        starValues.put(parent.findViewById(R.id.dialog_vote_star_2), 2);
        starValues.put(parent.findViewById(R.id.dialog_vote_star_3), 3);
        starValues.put(parent.findViewById(R.id.dialog_vote_star_4), 4);
        starValues.put(parent.findViewById(R.id.dialog_vote_star_5), 5);

        for (View starView : starValues.keySet()){
            starView.setOnClickListener(starClickListener);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // isAdded guards getActivity, which returns null once the fragment is detached. In that
        // case the state update is skipped, but the cancel is still passed on.
        if (isAdded()) {
            VoteUtils.updateVoteState(getActivity(), VoteUtils.VoteState.LATER);
        }
        super.onCancel(dialog);
    }
}
