package ru.lorrevio.client.ui.widget.rating;

import java.util.ArrayList;

import ru.lorrevio.client.model.RatingParticipant;
import ru.lorrevio.client.ui.adapter.MambaBaseAdapter;

/**
 * Shows the rating's participants in some list view and asks for the next page when the user
 * gets near the end. The participant list and the paging rules live here; subclasses only bind
 * them to their view (see RatingViewPagerFactory).
 */
public abstract class AbsRatingListHelper {

    /**
     * The shown participants in rating order; the place of a participant is its index plus one.
     */
    protected final ArrayList<RatingParticipant> participants = new ArrayList<RatingParticipant>();

    /**
     * Place code of the rating response, passed on when a participant's profile is opened.
     */
    protected int placeCode = -1;

    /**
     * How close to the last participant, in items, the next page is requested.
     */
    private static final int LOAD_MORE_THRESHOLD = 3;

    private MambaBaseAdapter.OnMoreLoadListener onMoreLoadListener;

    /**
     * False once a page came back empty: the rating has no more participants.
     */
    private boolean canLoadMore = false;

    /**
     * True from a page request until the page is shown, so one request is sent per page.
     */
    private boolean loadingMore = false;

    /**
     * The list itself, not a copy; it is what the caller saves in the instance state.
     */
    public ArrayList<RatingParticipant> getParticipants() {
        return participants;
    }

    /**
     * Replaces the shown participants with the first page, e.g. after a reload or a restore.
     */
    public void showInitialList(ArrayList<RatingParticipant> firstPage) {
        participants.clear();
        if (firstPage != null) {
            participants.addAll(firstPage);
        }
        canLoadMore = !participants.isEmpty();
        loadingMore = false;
        onParticipantsReplaced();
    }

    /**
     * Appends a further page. An empty page ends the paging.
     */
    public void showMoreList(ArrayList<RatingParticipant> nextPage) {
        loadingMore = false;
        if (nextPage == null || nextPage.isEmpty()) {
            canLoadMore = false;
            return;
        }
        participants.addAll(nextPage);
        onParticipantsAdded();
    }

    public boolean ratingIsEmpty() {
        return participants.isEmpty();
    }

    public void setOnLoadMoreListener(MambaBaseAdapter.OnMoreLoadListener listener) {
        onMoreLoadListener = listener;
    }

    public void setPlaceCode(int placeCode) {
        this.placeCode = placeCode;
    }

    /**
     * Subclasses call this when the participant at the position is shown; the next page is
     * requested once the position is within LOAD_MORE_THRESHOLD of the end.
     */
    protected void onParticipantShown(int position) {
        if (canLoadMore && !loadingMore && onMoreLoadListener != null
                && position >= participants.size() - LOAD_MORE_THRESHOLD) {
            loadingMore = true;
            onMoreLoadListener.onMoreLoad();
        }
    }

    public abstract void setListVisible(boolean visible);

    public abstract int getCurrentPosition();

    public abstract void setCurrentPosition(int position);

    /**
     * The whole list changed; the view starts again from the first participant.
     */
    protected abstract void onParticipantsReplaced();

    /**
     * Participants were added at the end; the current position stays.
     */
    protected abstract void onParticipantsAdded();
}
