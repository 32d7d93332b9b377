/*
 * Binds contacts into rows with a photo, name and age, online status, message counters and a
 * selection checkbox, and turns taps into opening a chat or profile or changing a multi-selection.
 * Selection lives in checkedContacts. Every change goes through toggleContactSelection, which
 * reports the new size to the notifier and repaints the row background. While nothing is selected,
 * a tap opens a chat or profile through the OpenChatSupplier; once any contact is selected, taps
 * toggle selection. Positions pass through toContactIndex, which would reserve position 4 for an
 * ad, but shouldShowAd returns false, so positions map straight to contacts.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.model.MambaProfile;
import ru.lorrevio.client.model.message.MambaContact;
import ru.lorrevio.client.ui.OpenChatSupplier;
import ru.lorrevio.client.ui.SelectedContactsCountNotifier;
import ru.lorrevio.client.ui.widget.NameWithAgeTextView;
import ru.lorrevio.client.ui.widget.ThumbnailImageView;

public class ContactsListAdapter extends MambaBaseAdapter<MambaContact> {
    private static final String TAG = ContactsListAdapter.class.getSimpleName();

    class ViewHolder {
        public View rootView;

        public View progressBar;
        public NameWithAgeTextView nameWithAge;
        public TextView statusView;
        public TextView allCounter;
        public TextView newCounter;
        public CheckBox selectCheckBox;
        public ThumbnailImageView photoView;
    }

    /**
     * A CheckBox toggles itself before its click listener runs, so isChecked is already the new
     * state. The contact comes from the tag set in generateCustomView, and the box's parent view
     * gets the background.
     */
    class CheckBoxClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            MambaContact contact = (MambaContact) view.getTag();
            boolean isChecked = ((CheckBox) view).isChecked();
            toggleContactSelection((View) view.getParent(), contact, isChecked);
        }
    }

    private CheckBoxClickListener checkBoxClickListener = new CheckBoxClickListener();
    private OpenChatSupplier openChatSupplier;
    /**
     * Colors are resolved once in the constructor rather than on every bind.
     */
    private final int mambaBlackColor;
    private final int greyLightColor;
    private final int onlineColor;
    private final int offlineColor;
    /**
     * Contacts are matched by MambaContact's equals and hashCode, so a duplicate add is ignored.
     */
    private HashSet<MambaContact> checkedContacts;
    private final SelectedContactsCountNotifier selectedContactsCountNotifier;
    private List<ImageView> photoViews = new ArrayList<ImageView>();
    private boolean adsEnabled = true;
    private final boolean isGeneralFolder;

    public ContactsListAdapter(Context context, List<MambaContact> data, boolean isGeneralFolder,
                               SelectedContactsCountNotifier selectedContactsCountNotifier) {
        super(context, data);
        mambaBlackColor = context.getResources().getColor(R.color.MambaBlack);
        greyLightColor = context.getResources().getColor(R.color.GreyLight);
        onlineColor = context.getResources().getColor(R.color.ProfileOnline);
        offlineColor = context.getResources().getColor(R.color.ProfileOffline);
        this.selectedContactsCountNotifier = selectedContactsCountNotifier;
        // The size only sets the initial capacity; the set starts empty.
        checkedContacts = new HashSet<MambaContact>(data.size());
        this.isGeneralFolder = isGeneralFolder;
        if (shouldShowAd(5)) {
            initAd();
        }
    }

    private void initAd() {}

    private View createAdView() {
        return null;
    }

    @Override
    public int getCount() {
        // super.getCount counts contacts, and one more is added only when the ad row is shown.
        int count = super.getCount();
        if (shouldShowAd(count)) {
            count++;
        }
        return count;
    }

    @Override
    public MambaContact getItem(int position) {
        // Maps a list position to a contact index before reading, so positions past the ad slot or
        // out of range still return a clamped contact.
        return super.getItem(toContactIndex(position, getContactsCount()));
    }

    public HashSet<MambaContact> getCheckedContacts() {
        return checkedContacts;
    }

    /**
     * Reports zero to the notifier but does not notify the adapter, so rows already drawn keep
     * their checked boxes and backgrounds until the list rebinds them.
     */
    public void clearCheckedContactsCount() {
        checkedContacts.clear();
        selectedContactsCountNotifier.onSelectedContactsChanged(0);
    }

    @Override
    protected View generateCustomView(final int position, View convertView, ViewGroup parent) {

        final View result;
        if (isAdPosition(position, getContactsCount())) {
            result = createAdView();
        } else {
            final MambaContact contact = getItem(position);
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_contact, parent, false);
                findViews(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled view with no holder in its tag is not reused; a fresh row is inflated
                // instead.
                if (holder == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.list_item_contact, parent, false);
                    findViews(convertView, holder);
                    convertView.setTag(holder);
                }

            }
            // Listeners are set again on every bind because rows are recycled. Each closure
            // captures this bind's position, contact and checkbox.
            final CheckBox selectCheckBox = holder.selectCheckBox;
            selectCheckBox.setTag(contact);
            selectCheckBox.setOnClickListener(checkBoxClickListener);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onContactClicked(view, position, selectCheckBox);
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onContactClicked(view, position, selectCheckBox);
                }
            });
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onContactLongClicked(view, contact, selectCheckBox);
                    return true;
                }
            });
            MambaProfile user = contact.user;

            // Deleted users are checked first, so a deleted bot shows as deleted.
            if (user.isDeleted) {
                bindDeletedContact(holder);
            } else if (user.isBot) {
                bindBotContact(user, holder);
            } else {
                bindContact(contact, holder);
            }
            // Counters, checkbox and background are set for every kind of contact, so a recycled
            // row never keeps another contact's state for these.
            bindMessageCounts(contact, holder);
            boolean selected = checkedContacts.contains(contact);
            holder.selectCheckBox.setChecked(selected);
            setRowBackground(holder.rootView, selected, contact);
            result = convertView;
        }

        return result;
    }

    private void bindMessageCounts(MambaContact contact, ViewHolder vh) {
        // Both counters are hidden first because the row may be recycled. When neither count is
        // positive they stay hidden.
        vh.newCounter.setVisibility(View.GONE);
        vh.allCounter.setVisibility(View.GONE);
        final int newMessagesCount = contact.newMessagesCount;
        int allMessagesCount = contact.totalMessagesCount;
        // New messages take precedence: 3 new and 10 total shows only +3, while 0 new and 10 total
        // shows only 10.
        if (newMessagesCount > 0) {
            vh.newCounter.setText("+" + newMessagesCount);
            vh.newCounter.setVisibility(View.VISIBLE);
            vh.allCounter.setVisibility(View.GONE);
        } else if (allMessagesCount > 0) {
            vh.allCounter.setText(String.valueOf(allMessagesCount));
            vh.allCounter.setVisibility(View.VISIBLE);
            vh.newCounter.setVisibility(View.GONE);
        }
    }

    private void bindContact(MambaContact contact, ViewHolder vh) {
        MambaProfile user = contact.user;
        vh.nameWithAge.setTextColor(mambaBlackColor);
        vh.nameWithAge.setName(user.name);
        if (user.age > 0) {
            vh.nameWithAge.setAge(String.valueOf(user.age));
        } else {
            vh.nameWithAge.setAge(null);
        }

        // The status is the online text when online, otherwise the last visit when there is one,
        // otherwise empty, which hides the view.
        String status = "";
        if (user.isOnline) {
            status = user.isOnlineString;
        } else if (user.hasLastVisit()) {
            status = user.lastVisit;
        }
        vh.statusView.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
        vh.statusView.setText(status);
        // The color follows isOnline even when the status text is hidden.
        vh.statusView.setTextColor(user.isOnline ? onlineColor : offlineColor);
        loadPhoto(user.squarePhotoUrl, vh.photoView, vh.progressBar);
    }

    private void bindBotContact(MambaProfile usr, ViewHolder vh) {
        // Bots show only the name as plain text, with no age and no status line.
        vh.nameWithAge.setText(usr.name);
        vh.nameWithAge.setTextColor(mambaBlackColor);
        vh.statusView.setVisibility(View.GONE);
        loadPhoto(usr.squarePhotoUrl, vh.photoView, vh.progressBar);
    }

    private void bindDeletedContact(ViewHolder vh) {
        vh.nameWithAge.setText(R.string.anketa_deleted);
        vh.nameWithAge.setTextColor(greyLightColor);
        vh.statusView.setVisibility(View.GONE);
        vh.progressBar.setVisibility(View.GONE);
        // Cancels any pending photo request on this recycled view so it cannot overwrite the
        // deleted-contact icon. The spinner is hidden because no load starts.
        Glide.clear(vh.photoView);
        vh.photoView.setImageResource(R.drawable.ic_contact_deleted);
    }

    private void loadPhoto(String url, ThumbnailImageView photoView, final View progress) {
        // The spinner shows until Glide reports success or failure. Both listener paths hide it
        // and return false, so Glide still sets the image or the no-photo drawable. An empty URL
        // is replaced so the request still runs and ends in that fallback. Both override sides use
        // contact_photo_size, which gives a square request.
        progress.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(TextUtils.isEmpty(url) ? "http://" : url)
                .override(mContext.getResources().getDimensionPixelSize(R.dimen.contact_photo_size), mContext.getResources().getDimensionPixelSize(R.dimen.contact_photo_size))
                .error(R.drawable.ic_contact_nophoto)
                .listener(new RequestListener<String, GlideDrawable>() {
                    public boolean hideLoaderOnException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }

                    public boolean hideLoaderOnResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return hideLoaderOnException(e, model, target, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return hideLoaderOnResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
                    }
                }).into(photoView);
    }

    private void setRowBackground(View root, boolean checked, MambaContact contact) {
        // A selected row always uses the selected background. Otherwise, rows with new messages
        // get the unread selector.
        if (checked) {
            root.setBackgroundResource(R.drawable.ContactRowSelected);
        } else {
            root.setBackgroundResource(contact.newMessagesCount > 0 ?
                    R.drawable.list_item_unread_bg_selector :
                    R.drawable.list_item_bg_selector);
        }
    }

    private void onContactClicked(View view, int position, CheckBox contactCheckBox) {
        int itemsCount = getContactsCount();
        // With no contacts the click is ignored, which also keeps clampPosition from yielding -1.
        if (itemsCount > 0) {
            int itemPosition = toContactIndex(position, itemsCount);
            MambaContact contact = mItems.get(itemPosition);
            boolean atLeastOneSelected = !checkedContacts.isEmpty();
            boolean inCheckedList = checkedContacts.contains(contact);
            // With an empty selection and a supplier set, a click opens the chat when the contact
            // is deleted or the clicked view is a LinearLayout, and opens the profile otherwise.
            // With any contact selected, or with no supplier, the click flips this contact's
            // selection and its checkbox.
            if (!atLeastOneSelected && openChatSupplier != null) {
                if (contact.user.isDeleted || view instanceof LinearLayout) {
                    openChatSupplier.openChatFor(itemPosition);
                } else {
                    openChatSupplier.openProfileFromMessage(itemPosition);
                }
            } else {
                toggleContactSelection((View) contactCheckBox.getParent(), contact, !inCheckedList);
                contactCheckBox.setChecked(inCheckedList ? false : true);
            }
        }
    }

    private void onContactLongClicked(View view, MambaContact contact, CheckBox contactCheckBox) {
        // A long press only starts a selection. Once anything is selected it does nothing, though
        // the listener still consumes the event by returning true.
        boolean selectionIsEmpty = checkedContacts.isEmpty();
        if (selectionIsEmpty) {
            toggleContactSelection(view, contact, true);
            contactCheckBox.setChecked(true);
        }
    }

    private void toggleContactSelection(View root, MambaContact contact, boolean checked) {
        // Adding a contact already present, or removing one that is absent, leaves the set
        // unchanged, but the notifier is still called with the current size.
        if (checked) {
            checkedContacts.add(contact);
        } else {
            checkedContacts.remove(contact);
        }
        selectedContactsCountNotifier.onSelectedContactsChanged(checkedContacts.size());
        // The background is repainted at once, without rebinding the list.
        setRowBackground(root, checked, contact);
    }

    public void setOpenContactListener(OpenChatSupplier openChatSupplier) {
        this.openChatSupplier = openChatSupplier;
    }

    private void findViews(View convertView, ViewHolder holder) {
        holder.rootView = convertView.findViewById(R.id.view_root);
        holder.progressBar = convertView.findViewById(R.id.progress);
        holder.nameWithAge = (NameWithAgeTextView) convertView.findViewById(R.id.tv_name_with_age);
        holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
        holder.allCounter = (TextView) convertView.findViewById(R.id.tv_all_counter);
        holder.newCounter = (TextView) convertView.findViewById(R.id.tv_new_counter);
        holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.cb_contact_select);
        holder.photoView = (ThumbnailImageView) convertView.findViewById(R.id.iv_photo);
    }

    public void freePicassoImages() {}

    @SuppressWarnings("UnnecessaryLocalVariable")
    private boolean shouldShowAd(int count) {
        // The conditions are still evaluated, but ads are always off
        boolean enabled = true;
        enabled = enabled && count > 4;
        enabled = enabled && isGeneralFolder;
        enabled = enabled && adsEnabled;
        enabled = enabled && !MambaApplication.getSettings().isVIPUser();
        return false;
    }

    private boolean isAdPosition(int position, int count) {
        // Position 4 is the ad slot only when shouldShowAd allows an ad for this count.
        return shouldShowAd(count) && position == 4;
    }

    /**
     * When the ad row is shown, positions 0 to 3 map straight through, position 4 is rejected, and
     * later positions shift down by one, so position 6 gives index 5. Every result is then
     * clamped.
     */
    private int toContactIndex(int position, int count) {
        int resultIndex;
        if (shouldShowAd(count)) {
            if (position < 4) {
                resultIndex = clampPosition(position, count);
            } else if (position > 4) {
                // after ad row
                resultIndex = clampPosition(position - 1, count);
            } else {
                throw new IllegalArgumentException("Adjusting position equal to ad position");
            }
        } else {
            resultIndex = clampPosition(position, count);
        }

        return resultIndex;
    }

    private int clampPosition(int position, int count) {
        // Clamps into the range 0 to count-1: with count 3, -1 gives 0 and 5 gives 2; with count 0
        // the result is -1.
        if (position < 0) {
            position = 0;
        } else if (position >= count) {
            position = count - 1;
        }
        return position;
    }

    private int getContactsCount() {
        // Counts contacts only, unlike getCount, which may include the ad row.
        return mItems.size();
    }

    public void adOnResume() {}

    public void adOnPause() {}

    public void adOnDestroy() {}

}
