/*
 * Supplies the rows of a chat list. getItemViewType maps each Message to a numeric view type, and
 * generateCustomView, called by the base adapter, dispatches on that type to one create method,
 * which inflates or reuses a row and binds the message into it. Every create method keeps its
 * row's child views in a holder stored as the row's tag. Most of them share bindMessageLayout for
 * incoming or outgoing styling and formatDate for the timestamp. The adapter itself is the click
 * listener for the gift and settings buttons, while photo and incognito rows attach their own
 * listeners on each bind.
 */
package ru.lorrevio.client.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.message.Message;
import ru.lorrevio.client.model.message.MessageOptions;
import ru.lorrevio.client.ui.activity.NewGiftActivity;
import ru.lorrevio.client.ui.activity.PhotoViewChatActivity;
import ru.lorrevio.client.ui.activity.SettingsListActivity;
import ru.lorrevio.client.ui.fragment.chat.Stickers;
import ru.lorrevio.client.util.IncognitoUtils;
import ru.lorrevio.client.util.SmilesParser;

/**
 * mContext, mInflater, mCanListMore and getItem used below are inherited from MambaBaseAdapter.
 */
public class ChatAdapter extends MambaBaseAdapter<Message> implements  View.OnClickListener{

    /**
     * Id passed to every screen or incognito action started from a row; one value for the whole
     * adapter, never read from a message.
     */
    private int userId;

    public ChatAdapter(Context context, List<Message> items, int userId) {
        super(context, items);

        this.userId = userId;
    }

    /**
     * Android recycles a row only into positions of the same type, so each number here must match
     * one branch of generateCustomView and stay below getViewTypeCount, that is 0 to 13; 0 is
     * never returned. Example: a GIFT message at position 5 yields 4 and is then built by
     * createGiftView.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        // When the base adapter reports more history to load, position 0 is reserved and gets type
        // 2, which generateCustomView has no case for, so it falls to the hidden placeholder.
        if (mCanListMore && position == 0) {
            type = 2;
        } else {
            Message message = getItem(position);

            if (message != null) {
                // Several text-like kinds share type 3 and therefore the same layout and recycled
                // views; unknown kinds and null items get 1, an empty hidden row.
                switch (message.type) {
                    case MESSAGE:
                    case SMSKI:
                    case ICEBREAK:
                    case PLACECARD_INVITE:
                    case MAKE_TOP:
                    case MAKE_TOP_PRESENT:
                        type = 3; //Simple Text
                        break;
                    case GIFT:
                        type = 4;
                        break;
                    case VIP_PRESENT:
                    case VIP_PROLONG:
                        type = 5;
                        break;
                    case WINK:
                        type = 6;
                        break;
                    case STOP_CHAT:
                        type = 7;
                        break;
                    case LOCATION_MESSAGE:
                        type = 8;
                        break;
                    case PHOTO_COMMENT:
                        type = 9;
                        break;
                    case IMAGE_ATTACH:
                        type = 10;
                        break;
                    case INCOGNITO_REQUEST:
                        type = 11;
                        break;
                    case INCOGNITO_RESPONSE:
                        type = 12;
                        break;
                    case STICKER:
                        type = 13;
                        break;
                    default:
                        type = 1;
                }
            }
            else {
                type = 1;
            }
        }
        return type;
    }

    /**
     * Must be at least one more than the largest type returned above (13); adding a type number
     * without raising this count breaks recycling.
     */
    @Override
    public int getViewTypeCount() {
        return 14;
    }


    /**
     * The view passed in is the recycled one for this position; because recycling is per type,
     * each create method receives either null or a row it built itself, which keeps the holder
     * casts inside them valid.
     */
    @Override
    protected View generateCustomView(int position, View view, ViewGroup parent) {
        Message message = getItem(position);
        View result;

        switch (getItemViewType(position)) {
            case 3 :
                result = createMessageView(parent, view, message);
                break;
            case 4 :
                result = createGiftView(parent,view,message);
                break;
            case 5 :
                result = createVipView(parent,view,message);
                break;
            case 6 :
                result = createWinkView(parent,view,message);
                break;
            case 7 :
                result = createStopChatView(parent, view, message);
                break;
            case 8 :
                result = createLocationView(parent, view, message);
                break;
            case 9 :
                result = createSquareGiftView(parent, view, message);
                break;
            case 10 :
                result = createPhotoView(parent, view, message);
                break;
            case 11 :
                result = createIncognitoRequestView(parent, view, message);
                break;
            case 12 :
                // Incognito responses use the plain message layout through a separate method and
                // keep their own type 12, so their rows are pooled apart from type 3.
                result = createTextMessageView(parent, view, message);
                break;
            case 13 :
                result = createStickerView(parent, view, message);
                break;
            case 1 :
            default:
                // Placeholder rows: a fresh empty View set to GONE on every call, ignoring any
                // recycled view.
                result = new View(this.mContext);
                result.setVisibility(View.GONE);
                break;
        }
        return result;
    }



    /**
     * Inflates once per recycled row and caches the child views in a MessageViewHolder tag, so
     * later binds only reset content. A null message hides the row instead of failing, and the
     * next non-null bind makes it visible again.
     */
    private View createMessageView(ViewGroup parent, View v, Message message) {
        MessageViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_chat_message, parent, false);
            holder = new MessageViewHolder();
            holder.unreadView = (TextView) v.findViewById(R.id.tv_unread);
            holder.dateView = (TextView) v.findViewById(R.id.tv_date);
            holder.messageText = (TextView) v.findViewById(R.id.tv_price_text);
            holder.leftSpringView = v.findViewById(R.id.left_spring_view);
            holder.rightSpringView = v.findViewById(R.id.right_spring_view);
            holder.contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);

            v.setTag(holder);

        } else {
            holder = (MessageViewHolder) v.getTag();
        }

        if (message == null) {
            v.setVisibility(View.GONE);
        } else {
            bindMessageLayout(message, holder);

            holder.dateView.setText(formatDate(message));
            // Setting the text as SPANNABLE makes getText return a Spannable, which the cast on
            // the next line needs; SmilesParser then adds its smiley spans and the result replaces
            // the text.
            holder.messageText.setText(message.message, TextView.BufferType.SPANNABLE);

            Spannable spannable = (Spannable) holder.messageText.getText();
            holder.messageText.setText(SmilesParser.getInstance().addSmileySpans(spannable));

            // Set in both directions because a recycled row still carries the previous message's
            // unread state.
            holder.unreadView.setVisibility(message.isUnread ? View.VISIBLE : View.GONE);
            v.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Shared by every row type except stop-chat. Picks the incoming or outgoing bubble background
     * and shows exactly one of the two spring views, opposite for each direction. Both branches
     * set all three views, so a recycled row never keeps the other direction's state.
     */
    private void bindMessageLayout(Message message, MessageViewHolder holder) {
        if (message.isIncoming) {
            holder.contentLayout.setBackgroundResource(R.drawable.chat_in_msg_back);
            holder.leftSpringView.setVisibility(View.GONE);
            holder.rightSpringView.setVisibility(View.VISIBLE);
        } else {
            holder.contentLayout.setBackgroundResource(R.drawable.chat_out_msg_back);
            holder.leftSpringView.setVisibility(View.VISIBLE);
            holder.rightSpringView.setVisibility(View.GONE);
        }
    }

    /**
     * Gift rows do not check for a null message, so the item must exist. The send button's
     * listener is this adapter, attached once at inflation because it does not depend on the
     * message.
     */
    private View createGiftView(ViewGroup parent, View v, Message message) {
        GiftViewHolder holder;

        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_chat_gift, parent,false);
            holder = new GiftViewHolder();
            holder.giftImage= (ImageView) v.findViewById(R.id.iv_gift_image);
            holder.unreadView = (TextView) v.findViewById(R.id.tv_unread);
            holder.dateView = (TextView) v.findViewById(R.id.tv_date);
            holder.messageText = (TextView) v.findViewById(R.id.tv_price_text);
            holder.leftSpringView = v.findViewById(R.id.left_spring_view);
            holder.rightSpringView = v.findViewById(R.id.right_spring_view);
            holder.contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);
            holder.sendGiftButton = (Button) v.findViewById(R.id.btn_send_gift_button);
            holder.sendGiftButton.setOnClickListener(this);

            v.setTag(holder);

        } else {
            v.setVisibility(View.VISIBLE);
            holder = (GiftViewHolder) v.getTag();
        }
       bindMessageLayout(message, holder);

        // The image address is built by putting options.imageName into the template's %s slot; a
        // null imageName becomes the text null.
        String url = String.format("http://img.example/pda/gifts/%s.png", message.options.imageName);

        // Glide loads asynchronously; reusing the same ImageView for a new row replaces its
        // earlier request.
        Glide.with(mContext).load(TextUtils.isEmpty(url) ? "http://" : url).into(holder.giftImage);

        // Only received gifts offer the button that opens the gift screen for userId.
        holder.sendGiftButton.setVisibility(message.isIncoming ? View.VISIBLE : View.GONE);

        holder.dateView.setText(formatDate(message));
        String comment = message.options.comment;
        // A null or empty comment clears the text so a recycled row does not show the previous
        // gift's comment.
        if (!TextUtils.isEmpty(comment)) {
            holder.messageText.setText(comment, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) holder.messageText.getText();
            holder.messageText.setText(SmilesParser.getInstance().addSmileySpans(spannable));
        } else {
            holder.messageText.setText(null);
        }

        holder.unreadView.setVisibility(message.isUnread ? View.VISIBLE : View.GONE);

        return v;
    }

    /**
     * Wink rows use their own layout with the plain MessageViewHolder, and set the text without
     * smiley parsing or a null-message check.
     */
    private View createWinkView(ViewGroup parent, View v, Message message) {
        MessageViewHolder holder;

        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_chat_wink, parent, false);
            holder = new MessageViewHolder();
            holder.unreadView = (TextView) v.findViewById(R.id.tv_unread);
            holder.dateView = (TextView) v.findViewById(R.id.tv_date);
            holder.messageText = (TextView) v.findViewById(R.id.tv_price_text);
            holder.leftSpringView = v.findViewById(R.id.left_spring_view);
            holder.rightSpringView = v.findViewById(R.id.right_spring_view);
            holder.contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);

            v.setTag(holder);

        } else {
            v.setVisibility(View.VISIBLE);
            holder = (MessageViewHolder) v.getTag();
        }

        bindMessageLayout(message, holder);

        holder.dateView.setText(formatDate(message));
        holder.messageText.setText(message.message);

        holder.unreadView.setVisibility(message.isUnread ? View.VISIBLE : View.GONE);

        return v;
    }

    /**
     * Location rows: the title is optional and hidden when null or empty, and the map is a static
     * image fetched for the message's coordinates.
     */
    private View createLocationView(ViewGroup parent, View v, Message message) {
        LocationHolder holder;

        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_chat_location, parent, false);
            holder = new LocationHolder();
            holder.unreadView = (TextView) v.findViewById(R.id.tv_unread);
            holder.dateView = (TextView) v.findViewById(R.id.tv_date);
            holder.messageText = (TextView) v.findViewById(R.id.tv_title);
            holder.leftSpringView = v.findViewById(R.id.left_spring_view);
            holder.rightSpringView = v.findViewById(R.id.right_spring_view);
            holder.contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);
            holder.mapImage = (ImageView) v.findViewById(R.id.iv_map);
            v.setTag(holder);
        } else {
            v.setVisibility(View.VISIBLE);
            holder = (LocationHolder) v.getTag();
        }

        bindMessageLayout(message, holder);

        holder.dateView.setText(formatDate(message));
        String title = message.options.title;

        if(TextUtils.isEmpty(title)) {
            holder.messageText.setVisibility(View.GONE);
        } else {
            holder.messageText.setText(title);
            holder.messageText.setVisibility(View.VISIBLE);
        }

        // override decodes the image at the map width and height from resources, independent of
        // the size requested in the URL.
        Glide.with(mContext)
                .load(buildMapUrl(message.options))
                .override(mContext.getResources().getDimensionPixelSize(R.dimen.chat_map_width),
                          mContext.getResources().getDimensionPixelSize(R.dimen.chat_map_height))
                .into(holder.mapImage);

        holder.unreadView.setVisibility(message.isUnread ? View.VISIBLE : View.GONE);
        return v;
    }


    /**
     * Photo-comment rows (type 9) reuse the gift layout but never show the send button. It is
     * hidden once at inflation and sendGiftButton is left unset in the holder, which holds because
     * type 9 rows are recycled only into type 9 positions; code here must not touch that field.
     */
    private View createSquareGiftView(ViewGroup parent, View v, Message message) {
        GiftViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_chat_gift, parent, false);
            holder = new GiftViewHolder();
            holder.giftImage= (ImageView) v.findViewById(R.id.iv_gift_image);
            holder.unreadView = (TextView) v.findViewById(R.id.tv_unread);
            holder.dateView = (TextView) v.findViewById(R.id.tv_date);
            holder.messageText = (TextView) v.findViewById(R.id.tv_price_text);
            holder.leftSpringView = v.findViewById(R.id.left_spring_view);
            holder.rightSpringView = v.findViewById(R.id.right_spring_view);
            holder.contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);

            v.findViewById(R.id.btn_send_gift_button).setVisibility(View.GONE);

            v.setTag(holder);
        } else {
            v.setVisibility(View.VISIBLE);
            holder = (GiftViewHolder) v.getTag();
        }

        bindMessageLayout(message, holder);

        String squareUrl = message.options.squareUrl;

        // A null or empty squareUrl is replaced by a bare scheme string, so Glide still receives a
        // non-empty model; the image is sized as a square of chat_gift_size.
        Glide.with(mContext)
             .load(TextUtils.isEmpty(squareUrl) ? "http://" : squareUrl)
             .override(mContext.getResources().getDimensionPixelSize(R.dimen.chat_gift_size),
                       mContext.getResources().getDimensionPixelSize(R.dimen.chat_gift_size))
             .into(holder.giftImage);

        holder.dateView.setText(formatDate(message));
        String comment = message.options.comment;

        if (!TextUtils.isEmpty(comment)) {
            holder.messageText.setText(comment, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) holder.messageText.getText();
            holder.messageText.setText(SmilesParser.getInstance().addSmileySpans(spannable));
        } else {
            holder.messageText.setText(null);
        }

        holder.unreadView.setVisibility(message.isUnread ? View.VISIBLE : View.GONE);

        return v;
    }

    /**
     * Joins lat and lng with a comma and uses that string both as the map center and as the single
     * red marker. Example: lat 55.75 and lng 37.61 give center=55.75,37.61 and a marker at
     * 55.75,37.61, at zoom 13 and 380 by 150 pixels.
     */
    private String buildMapUrl(MessageOptions options) {
        String coordinates = options.lat + "," + options.lng;
        return "http://maps.googleapis.com/maps/api/staticmap?center=" + coordinates + "&zoom=13&size=380x150&sensor=false&markers=color:red%7C" + coordinates;
    }

    /**
     * VIP present and prolong rows: the settings button appears only on incoming messages, and its
     * clicks reach onClick through this adapter.
     */
    private View createVipView(ViewGroup parent, View v, Message message) {
        VipViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_chat_vip, parent, false);
            holder = new VipViewHolder();
            holder.unreadView = (TextView) v.findViewById(R.id.tv_unread);
            holder.messageText = (TextView) v.findViewById(R.id.tv_price_text);
            holder.dateView = (TextView) v.findViewById(R.id.tv_date);
            holder.leftSpringView = v.findViewById(R.id.left_spring_view);
            holder.rightSpringView = v.findViewById(R.id.right_spring_view);
            holder.contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);
            holder.settingsButton = (Button) v.findViewById(R.id.btn_goto_settings);
            holder.settingsButton.setOnClickListener(this);

            v.setTag(holder);

        } else {
            v.setVisibility(View.VISIBLE);
            holder = (VipViewHolder) v.getTag();
        }

        bindMessageLayout(message, holder);

        holder.messageText.setText(message.message);
        holder.dateView.setText(formatDate(message));
        holder.unreadView.setVisibility(message.isUnread ? View.VISIBLE : View.GONE);

        holder.settingsButton.setVisibility(message.isIncoming ? View.VISIBLE : View.GONE);

        return v;

    }

    /**
     * Stop-chat rows have no holder. The inflated layout's root must be a TextView, since the view
     * is cast directly and its text set to the message. No bubble styling, date or unread mark is
     * applied.
     */
    private View createStopChatView(ViewGroup parent, View v, Message message) {
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_chat_stop_chat, parent, false);
        }

        TextView text = (TextView)v;
        text.setText(message.message);

        return v;
    }

    /**
     * Image-attachment rows: a horizontal HListView shows options.photos through a new
     * ImageChatAdapter on every bind, and a tap opens the full-screen viewer at the tapped index.
     */
    private View createPhotoView(ViewGroup parent, View v, Message message) {
        PhotoHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_chat_image, parent, false);
            holder = new PhotoHolder();
            holder.unreadView = (TextView) v.findViewById(R.id.tv_unread);
            holder.dateView = (TextView) v.findViewById(R.id.tv_date);
            holder.messageText = (TextView) v.findViewById(R.id.tv_price_text);
            holder.leftSpringView = v.findViewById(R.id.left_spring_view);
            holder.rightSpringView = v.findViewById(R.id.right_spring_view);
            holder.photoList = (HListView) v.findViewById(R.id.list_image_message);
            holder.contentLayout = v.findViewById(R.id.ll_content);

            v.setTag(holder);
        } else {
            holder = (PhotoHolder) v.getTag();
        }
        if (message == null) {
            v.setVisibility(View.GONE);
        } else {
            bindMessageLayout(message, holder);

            holder.dateView.setText(formatDate(message));

            // message.message must be non-null here; empty text hides the caption line instead of
            // leaving a blank bubble.
            if (message.message.isEmpty()) {
                holder.messageText.setVisibility(View.GONE);
            } else {
                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageText.setText(message.message, TextView.BufferType.SPANNABLE);
                Spannable spannable = (Spannable) holder.messageText.getText();
                holder.messageText.setText(SmilesParser.getInstance().addSmileySpans(spannable));
            }

            holder.unreadView.setVisibility(message.isUnread ? View.VISIBLE : View.GONE);

            holder.photoList.setAdapter(new ImageChatAdapter(mContext, message.options.photos));
            // The listener is replaced on each bind and captures this message, so a reused row
            // opens the photos of the message it currently shows.
            holder.photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ChatAdapter.this.mContext, PhotoViewChatActivity.class);
                    // The cast requires options.photos to be an ArrayList of Parcelable items; any
                    // other List type throws ClassCastException when the photo is tapped.
                    intent.putParcelableArrayListExtra("EXTRA_PHOTOS", (ArrayList<? extends android.os.Parcelable>) message.options.photos);
                    intent.putExtra("position", position);
                    intent.putExtra("userId", userId);
                    ChatAdapter.this.mContext.startActivity(intent);
                }
            });

            v.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Incognito request rows: the accept and decline buttons show only when options.needApprove is
     * set. Both act on the adapter's userId through IncognitoUtils, not on any id from the
     * message.
     */
    private View createIncognitoRequestView(ViewGroup parent, View v, Message message) {
        IncognitoRequestHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_chat_incognito, parent, false);
            holder = new IncognitoRequestHolder();

            holder.unreadView = (TextView) v.findViewById(R.id.tv_unread);
            holder.dateView = (TextView) v.findViewById(R.id.tv_date);
            holder.messageText = (TextView) v.findViewById(R.id.tv_price_text);
            holder.leftSpringView = v.findViewById(R.id.left_spring_view);
            holder.rightSpringView = v.findViewById(R.id.right_spring_view);
            holder.contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);

            holder.buttonsContainer =  v.findViewById(R.id.view_btn_incognito);
            holder.declineButton = (Button) v.findViewById(R.id.btn_decline);
            holder.acceptButton = (Button) v.findViewById(R.id.btn_accept);

            v.setTag(holder);

        } else {
            holder = (IncognitoRequestHolder) v.getTag();
        }
        if (message == null) {
            v.setVisibility(View.GONE);
        } else {
            bindMessageLayout(message, holder);

            holder.dateView.setText(formatDate(message));


            holder.messageText.setText(message.message, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) holder.messageText.getText();
            holder.messageText.setText(SmilesParser.getInstance().addSmileySpans(spannable));

            holder.unreadView.setVisibility(message.isUnread ? View.VISIBLE : View.GONE);

            holder.buttonsContainer.setVisibility(message.options.needApprove ? View.VISIBLE : View.GONE);

            // Listeners are created anew on every bind; they do not read the message, so every
            // row's buttons do the same thing.
            holder.declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IncognitoUtils.decline(mContext, userId);
                }
            });

            holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IncognitoUtils.approve(mContext, userId);
                }
            });

            v.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Same steps as createMessageView, kept as a separate method so type 12 rows have their own
     * recycling pool.
     */
    private View createTextMessageView(ViewGroup parent, View v, Message message) {
        MessageViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_chat_message, parent, false);
            holder = new MessageViewHolder();
            holder.unreadView = (TextView) v.findViewById(R.id.tv_unread);
            holder.dateView = (TextView) v.findViewById(R.id.tv_date);
            holder.messageText = (TextView) v.findViewById(R.id.tv_price_text);
            holder.leftSpringView = v.findViewById(R.id.left_spring_view);
            holder.rightSpringView = v.findViewById(R.id.right_spring_view);
            holder.contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);

            v.setTag(holder);

        } else {
            holder = (MessageViewHolder) v.getTag();
        }

        if (message == null) {
            v.setVisibility(View.GONE);
        } else {
            bindMessageLayout(message, holder);

            holder.dateView.setText(formatDate(message));
            holder.messageText.setText(message.message, TextView.BufferType.SPANNABLE);

            Spannable spannable = (Spannable) holder.messageText.getText();
            holder.messageText.setText(SmilesParser.getInstance().addSmileySpans(spannable));

            holder.unreadView.setVisibility(message.isUnread ? View.VISIBLE : View.GONE);
            v.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Sticker rows set only stickerImage in the holder, and messageText stays null, so no text may
     * be bound here. Stickers.get must return an entry for options.sticker.id, and its
     * getDrawableResId must name a drawable.
     */
    private View createStickerView(ViewGroup parent, View v, Message message) {
        MessageViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_chat_sticker, parent, false);
            holder = new MessageViewHolder();
            holder.unreadView = (TextView) v.findViewById(R.id.tv_unread);
            holder.dateView = (TextView) v.findViewById(R.id.tv_date);
            holder.stickerImage = (ImageView) v.findViewById(R.id.list_item_chat_sticker_image);
            holder.leftSpringView = v.findViewById(R.id.left_spring_view);
            holder.rightSpringView = v.findViewById(R.id.right_spring_view);
            holder.contentLayout = v.findViewById(R.id.ll_content);

            v.setTag(holder);
        } else {
            holder = (MessageViewHolder) v.getTag();
        }

        if (message == null) {
            v.setVisibility(View.GONE);
        } else {
            bindMessageLayout(message, holder);

            holder.dateView.setText(formatDate(message));

            holder.stickerImage.setImageDrawable(mContext.getResources().getDrawable(
                                                      Stickers.get(message.options.sticker.id).getDrawableResId()));

            holder.unreadView.setVisibility(message.isUnread ? View.VISIBLE : View.GONE);
            v.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * message.created holds seconds since the epoch as text, and multiplying by 1000 gives the
     * milliseconds DateFormat expects. Example: "1" becomes 1000 ms. Non-numeric or null text
     * makes parseLong throw NumberFormatException, which is swallowed, so the date line shows an
     * empty string.
     */
    private String formatDate(Message message) {
        String result = "";

        try {
            long timeInMills = Long.parseLong(message.created) * 1000L;
            // The pattern gives day.month.year, a literal comma and space, then hour and minutes,
            // in the device's default time zone. The cast is needed because format returns a
            // CharSequence.
            result = (String) DateFormat.format("dd.MM.yyyy', 'k:mm", timeInMills);
        } catch (NumberFormatException e) {
            //do nothing
        }
        return  result;
    }

    /**
     * Shared handler for the gift and settings buttons wired at inflation, dispatched by view id;
     * any other id does nothing. The gift screen receives the adapter's userId, and the settings
     * screen gets no extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_gift_button :
                Intent giftIntent = new Intent(mContext, NewGiftActivity.class);
                giftIntent.putExtra("userId", userId);
                mContext.startActivity(giftIntent);
                break;
            case R.id.btn_goto_settings :
                Intent vipIntent = new Intent(mContext, SettingsListActivity.class);
                mContext.startActivity(vipIntent);
                break;
            default:
        }

    }

    /**
     * Base holder filled by each create method. contentLayout is typed View so photo and sticker
     * rows can store it without a cast, because bindMessageLayout only needs
     * setBackgroundResource. stickerImage is set only for sticker rows.
     */
    static class MessageViewHolder {
        TextView unreadView;
        TextView messageText;
        TextView dateView;
        View leftSpringView;
        View rightSpringView;
        View contentLayout;
        ImageView stickerImage;

        private MessageViewHolder() {}
    }

    /**
     * Used by both gift rows and photo-comment rows; sendGiftButton is assigned only for gift
     * rows.
     */
    static class GiftViewHolder extends MessageViewHolder {
        ImageView giftImage;
        Button sendGiftButton;

        private GiftViewHolder() {
            super();
        }
    }

    /**
     * Adds the settings button, whose visibility depends on message direction.
     */
    static class VipViewHolder extends MessageViewHolder {
        Button settingsButton;

        private VipViewHolder() {
            super();
        }
    }

    /**
     * Adds the static map image for location rows.
     */
    static class LocationHolder extends MessageViewHolder {
        ImageView mapImage;

        private LocationHolder() {
            super();
        }
    }

    /**
     * Adds the horizontal list whose adapter and click listener are replaced on every bind.
     */
    static class PhotoHolder extends MessageViewHolder {
        HListView photoList;

        private PhotoHolder() {
            super();
        }
    }

    /**
     * Adds the approval buttons and their container, which is shown only for requests that need
     * approval.
     */
    static class IncognitoRequestHolder extends MessageViewHolder {
        public View buttonsContainer;
        public Button declineButton;
        public Button acceptButton;

        private IncognitoRequestHolder() {
            super();
        }
    }

}
