/*
 * Binds a Firebase-backed chat message list to a RecyclerView, choosing one of seven row layouts
 * for each message from whether it carries a location, a file (audio or other) or markdown text,
 * and whether its sender id equals the current user's id. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it in.
 * Text rows get a tappable phone number and web link, image rows load a map or file image and open
 * a gallery on tap, and audio rows show a play state and post a play event. Rows whose layout has
 * an avatar view fetch sender details asynchronously from AgentRepository and write them into the
 * holder when they arrive. Audio playback state lives in four fields that outside code sets
 * through the accessors, and the binding code only reads them, so icons change only when rows are
 * rebound.
 */
package com.norlaria.nanamarket.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.util.PatternsCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.norlaria.nanamarket.AppController;
import com.norlaria.nanamarket.R;
import com.norlaria.nanamarket.chat.firebase.model.ChatAgent;
import com.norlaria.nanamarket.chat.firebase.model.ChatModel;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;

import custom.ui.components.CustomMarkdownView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import gallery.ImageGalleryFragment;

import logging.Logger;

import events.AudioPlayEvent;
import org.greenrobot.eventbus.EventBus;
import locale.LocaleProvider;
import utils.AppStateUtils;
import utils.ImageUtils;
import utils.TokenValidator;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * FirebaseRecyclerAdapter supplies each ChatModel through getItem and passes it to
 * onBindViewHolder, so this class only decides row types and fills views. Every holder it creates
 * extends MessageViewHolder.
 */
public class ChatAdapter extends FirebaseRecyclerAdapter<ChatModel, ChatAdapter.MessageViewHolder> {
    private static final String TAG = "ChatAdapter";
    /**
     * The seven view-type ids are shared by getItemViewType, onCreateViewHolder and the switch in
     * onBindViewHolder. They must stay final with literal initializers so they remain constant
     * expressions usable as case labels, and must stay distinct. "Right" types are chosen for the
     * current user's own messages, "Left" types for everyone else's.
     */
    private final int ChatMessageTextRight = 0;
    private final int ChatMessageTextLeft = 1;
    private final int ChatMessageImageRight = 2;
    private final int ChatMessageImageLeft = 3;
    private final int ChatMessageAudioRight = 4;
    private final int ChatMessageAudioLeft = 5;
    private final int ChatMessageMarkDownLeft = 6;
    String memberImage = "";
    Context mContext;
    /**
     * Adapter position of the audio row that playback state refers to. -1 never equals a real
     * position, so until it is set every audio row binds with the plain play icon.
     */
    private int lastAudioPlayPosition = -1;
    private MediaPlayer player = new MediaPlayer();
    /**
     * Together with the next two flags, picks the icon and spinner shown on the row at
     * lastAudioPlayPosition; see the audio case in onBindViewHolder.
     */
    private boolean isAudioPlay = false;
    private boolean isAudioPrepare = false;
    private boolean isAudioFinish = false;
    /**
     * Passed to every AgentRepository lookup made while binding rows.
     */
    private FirebaseDatabase firebaseDatabase;

    /**
     * The context is later cast to Activity when loading avatars and to AppCompatActivity when an
     * image is tapped, so callers must pass an activity of that kind or those casts throw
     * ClassCastException.
     */
    public ChatAdapter(FirebaseRecyclerOptions<ChatModel> options, Context context, FirebaseDatabase databaseReference) {
        super(options);
        this.mContext = context;
        this.firebaseDatabase = databaseReference;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call. If no
     * app can handle the intent, the exception is caught and the tap does nothing.
     */
    private void callMobileNumber(String phoneNumber) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        try {
            mContext.startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
        }
    }

    /**
     * Removes every '.' from the sender id, so "agent.7" becomes "agent7", and returns null when
     * the model has no sender id. The result is the id used for AgentRepository lookups.
     */
    private String getSenderIdFromModel(ChatModel chatModel) {
        String sender_id = null;
        if (chatModel.getSender_id() != null) {
            sender_id = chatModel.getSender_id().replace(".", "");
        }

        return sender_id;
    }

    private void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        if (webpage.getScheme() == null) {
            webpage = Uri.parse("http://" + url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }

    }

    /**
     * Builds a static map image URL centred on the given point at the given zoom, with a fixed
     * 800x400 size. The result is used as the image source for location messages.
     */
    public String getAddressMapUrl(double latitude, double longitude, int zoom) {

        final String URL_IMAGE_SIZE = "800x400";
        // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale, so 24.5 is
        // written as "24.500000" rather than "24,500000". %f always writes six decimals.
        String address = String.format(Locale.ENGLISH, "https://maps.googleapis.com/maps/api/staticmap?center=%f,%f&zoom=%d&size=" + URL_IMAGE_SIZE + "&key=YOUR_MAPS_API_KEY", latitude, longitude, zoom);
        String decodeUrl = "";
        try {
            // If decoding throws, the catch leaves decodeUrl as the empty string and that empty
            // string is returned.
            decodeUrl = URLDecoder.decode(address, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The API key is masked before logging
        Logger.debug("onCreate: addressMapUrl > " + decodeUrl.replaceAll("key=[^&]*", "key=***"));
        return decodeUrl;
    }

    /**
     * Precedence, traced per message: a location wins even if a file is also set (map shown as an
     * image row). Otherwise a file whose type contains "audio", such as "audio/mpeg", gives an
     * audio row. Any other file, including one with a null type, gives an image row. Messages with
     * neither location nor file are text rows, or markdown rows when sent by someone else.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            ChatModel item = getItem(position);
            if (item.getLocation() != null || item.getFile() != null) {
                if (item.getLocation() != null) {
                    if (item.getSender_id() != null) {
                        // The raw sender id is compared here, dots included, while agent lookups
                        // use the dot-stripped id from getSenderIdFromModel.
                        if (item.getSender_id().equals(LocaleProvider.getUserModel().getUserId())) {
                            return ChatMessageImageRight;
                        }
                    }
                    return ChatMessageImageLeft;
                }
                if (item.getFile() != null) {
                    if (item.getFile().getFile_type() != null && item.getFile().getFile_type().contains("audio")) {
                        if (item.getSender_id() != null && item.getSender_id().equals(LocaleProvider.getUserModel().getUserId())) {
                            return ChatMessageAudioRight;
                        } else {
                            return ChatMessageAudioLeft;
                        }
                    }
                }
                // Reached for files that are not audio, including those whose type is null.
                if (item.getSender_id() != null && item.getSender_id().equals(LocaleProvider.getUserModel().getUserId())) {
                    return ChatMessageImageRight;
                } else {
                    return ChatMessageImageLeft;
                }
            } else {
                // Own messages become right-aligned text even when their markdown flag is set,
                // because this check runs before the markdown check.
                if (item.getSender_id() != null) {
                    if (item.getSender_id().equals(LocaleProvider.getUserModel().getUserId())) {
                        return ChatMessageTextRight;
                    }
                }
                // Only the value 1 selects the markdown layout; any other value renders as plain
                // left text.
                if (item.getIs_markdown() == 1) {
                    return ChatMessageMarkDownLeft;
                }
                return ChatMessageTextLeft;
            }
        } catch (DatabaseException e) {
            e.printStackTrace();
            return ChatMessageTextRight;
        }
    }

    @Override
    protected void onBindViewHolder(MessageViewHolder holder, int position, ChatModel model) {
        // The holder's view type is the one it was created with in onCreateViewHolder, so each
        // cast below matches the holder class inflated for that type.
        switch (holder.getItemViewType()) {
            case ChatMessageImageRight:
            case ChatMessageImageLeft: {
                final ImageViewHolder imageHolder = (ImageViewHolder) holder;

                // Every step below is skipped for a null model, so the recycled views keep
                // whatever they showed before.
                if (model != null) {
                    if (model.getTimestampLong() != null) {
                        imageHolder.mDateTextView.setText(TokenValidator.formatDate(model.getTimestampLong(), mContext));
                    }

                    // For image rows without a location, getItemViewType only picked this type
                    // because getFile() was non-null, so getFile().getUrl() is reached only in
                    // that case.
                    try {
                        String imageUri;
                        if (model.getLocation() != null) {
                            // Location messages show a map image at zoom 15 instead of a file.
                            imageUri = getAddressMapUrl(model.getLocation().getLatitude(), model.getLocation().getLongitude(), 15);
                        } else {
                            // toASCIIString percent-encodes non-ASCII characters, for example
                            // letters outside ASCII in a file name. A malformed URL throws
                            // URISyntaxException, which is handled by the catch below.
                            imageUri = new URI(model.getFile().getUrl()).toASCIIString();
                        }

                        // The avatar view is present only when the inflated layout contains it.
                        // Otherwise the agent lookup is skipped entirely.
                        if (imageHolder.agentImage != null) {
                            AgentRepository.getAgentDataFromFireBase(getSenderIdFromModel(model), "", new AgentCallback() {
                                @Override
                                public void onSuccess(ChatAgent agent) {

                                    mContext.getString(R.string.chat_role_customr_support);
                                    String role;
                                    int roleColor;
                                    // equalsIgnoreCase returns false for a null role, so a missing
                                    // or unknown role falls through to the customer-support label
                                    // in black.
                                    if ("deliveryman".equalsIgnoreCase(agent.getRole())) {
                                        role = mContext.getString(R.string.chat_role_deliveryman);
                                        roleColor = R.color.vibrantPurple;
                                    } else if ("shopper".equalsIgnoreCase(agent.getRole())) {
                                        role = mContext.getString(R.string.chat_role_shopper);
                                        roleColor = R.color.cerulean;
                                    } else {
                                        role = mContext.getString(R.string.customer_support);
                                        roleColor = R.color.black_87;
                                    }

                                    String agentName;
                                    if (agent.getFull_name() != null && !agent.getFull_name().isEmpty()) {
                                        agentName = agent.getFull_name();
                                    } else {
                                        agentName = mContext.getString(R.string.nana_emp);
                                    }

                                    // Here the role label is appended without brackets, giving
                                    // "<name> <role>". The text and audio rows wrap the support
                                    // label as "( <label> ) ".
                                    agentName = agentName + " " + role;
                                    imageHolder.agentNameTextView.setText(agentName);
                                    imageHolder.agentNameTextView.setTextColor(ContextCompat.getColor(mContext, roleColor));

                                    // With no avatar URL the avatar view is left untouched.
                                    if (agent.image != null && !agent.image.isEmpty()) {
                                        ImageUtils.loadImage((Activity) mContext, Uri.parse(agent.image), imageHolder.agentImage);
                                    }
                                }

                                @Override
                                public void onFailed(String errorMessage) {
                                    Logger.debug("onFailed: errorMessage > " + errorMessage);
                                }
                            }, firebaseDatabase);
                        }

                        // The placeholder shows while loading. onResourceReady hides the progress
                        // bar and then lets the base target set the bitmap on the ImageView. If
                        // the load fails, onResourceReady is not called and the bar stays visible.
                        Glide.with(imageHolder.messageImage.getContext()).asBitmap().load(imageUri).placeholder(R.drawable.itemdef)
                                .into(new BitmapImageViewTarget(imageHolder.messageImage) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        imageHolder.imageBar.setVisibility(View.GONE);
                                        super.onResourceReady(resource, transition);
                                    }
                                });

                        final String finalImageUri = imageUri;
                        // Tapping opens ImageGalleryFragment with a one-item list starting at
                        // index 0. The fragment is added over android.R.id.content and put on the
                        // back stack, so Back removes it.
                        imageHolder.messageImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> imgLi = new ArrayList<String>();
                                imgLi.add(finalImageUri);
                                ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction()
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                        .add(android.R.id.content, ImageGalleryFragment.newInstance(imgLi, 0, false, false))
                                        .addToBackStack(null).commit();
                            }
                        });
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        Glide.with(imageHolder.messageImage.getContext()).clear(imageHolder.messageImage);
                        imageHolder.messageImage.setOnClickListener(null);
                    }
                }

                break;
            }
            // The left-text case below repeats this logic with its own copy of the agent callback,
            // so any change here has to be made in both places.
            case ChatMessageTextRight: {

                TextViewHolder textViewHolder = (TextViewHolder) holder;
                AppStateUtils.applyState(textViewHolder.bodyTextView, AppController.componentManagerHolder.getComponentManager().getAppState());
                if (model != null) {
                    String messageText = model.getMessage_text();

                    textViewHolder.bodyTextView.setText(messageText);

                    if (model.getTimestampLong() != null) {
                        textViewHolder.dateTextView.setText(TokenValidator.formatDate(model.getTimestampLong(), mContext));
                    }

                    // find() is called once on each matcher, so only the first phone number and
                    // the first web link in the message get spans. Later matches stay plain text.
                    Matcher phoneMatcher = Patterns.PHONE.matcher(messageText);
                    Matcher httpMatcher = PatternsCompat.WEB_URL.matcher(messageText);

                    SpannableString ss = new SpannableString(messageText);

                    if (phoneMatcher.find()) {
                        // Each match gets two spans over the same offsets: a ClickableSpan that
                        // acts on tap and a blue ForegroundColorSpan. The click handler reads
                        // group(0) from the same matcher at tap time, which still holds this first
                        // match.
                        ss.setSpan(getClick_callMobileNumber(phoneMatcher), phoneMatcher.start(), phoneMatcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ForegroundColorSpan fcsBlue = new ForegroundColorSpan(Color.parseColor("#0000FF"));
                        ss.setSpan(fcsBlue, phoneMatcher.start(), phoneMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }

                    if (httpMatcher.find()) {
                        ss.setSpan(getClick_openWebPage(httpMatcher), httpMatcher.start(), httpMatcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ForegroundColorSpan fcsBlue = new ForegroundColorSpan(Color.parseColor("#0000FF"));
                        ss.setSpan(fcsBlue, httpMatcher.start(), httpMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }

                    // #FF33B4D4 is the color of a link while it is pressed.
                    textViewHolder.bodyTextView.setHighlightColor(Color.parseColor("#FF33B4D4"));
                    // Without LinkMovementMethod a TextView does not pass taps to ClickableSpans,
                    // so the links would be coloured but inert. setText(ss) then replaces the
                    // plain text set above with the spanned copy.
                    textViewHolder.bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    textViewHolder.bodyTextView.setText(ss);

                    // Unlike the image and audio rows, text rows also skip the lookup when the
                    // sender id is null.
                    if (textViewHolder.agentImage != null && model.getSender_id() != null) {
                        AgentRepository.getAgentDataFromFireBase(getSenderIdFromModel(model), "", new AgentCallback() {
                            @Override
                            public void onSuccess(ChatAgent agent) {

                                mContext.getString(R.string.chat_role_customr_support);
                                String role;
                                int roleColor;
                                if ("deliveryman".equalsIgnoreCase(agent.getRole())) {
                                    role = mContext.getString(R.string.chat_role_deliveryman);
                                    roleColor = R.color.vibrantPurple;
                                } else if ("shopper".equalsIgnoreCase(agent.getRole())) {
                                    role = mContext.getString(R.string.chat_role_shopper);
                                    roleColor = R.color.cerulean;
                                } else {
                                    role = "( "+mContext.getString(R.string.customer_support)+" ) ";
                                    roleColor = R.color.black_87;
                                }

                                String agentName;
                                if (agent.getFull_name() != null && !agent.getFull_name().isEmpty()) {
                                    agentName = agent.getFull_name();
                                } else {
                                    agentName = mContext.getString(R.string.nana_emp);
                                }

                                agentName = agentName + " " + role;
                                textViewHolder.agentNameTextView.setText(agentName);
                                textViewHolder.agentNameTextView.setTextColor(ContextCompat.getColor(mContext, roleColor));

                                if (agent.image != null && !agent.image.isEmpty()) {
                                    ImageUtils.loadImage((Activity) mContext, Uri.parse(agent.image), textViewHolder.agentImage);
                                }
                            }

                            @Override
                            public void onFailed(String errorMessage) {
                                // On failure the avatar is loaded from a null Uri through
                                // ImageUtils, whereas the image and audio rows only log the error.
                                ImageUtils.loadImage((Activity) mContext, null, textViewHolder.agentImage);
                                Logger.debug("onFailed: errorMessage > " + errorMessage);
                            }
                        }, firebaseDatabase);
                    }
                }

                break;
            }

            // Same steps as the right-text case: plain text, date, first phone and link spans,
            // then the agent lookup.
            case ChatMessageTextLeft: {

                TextViewHolder textViewHolder = (TextViewHolder) holder;
                AppStateUtils.applyState(textViewHolder.bodyTextView, AppController.componentManagerHolder.getComponentManager().getAppState());
                if (model != null) {
                    String messageText = model.getMessage_text();

                    textViewHolder.bodyTextView.setText(messageText);

                    if (model.getTimestampLong() != null) {
                        textViewHolder.dateTextView.setText(TokenValidator.formatDate(model.getTimestampLong(), mContext));
                    }

                    Matcher phoneMatcher = Patterns.PHONE.matcher(messageText);
                    Matcher httpMatcher = PatternsCompat.WEB_URL.matcher(messageText);

                    SpannableString ss = new SpannableString(messageText);

                    if (phoneMatcher.find()) {
                        ss.setSpan(getClick_callMobileNumber(phoneMatcher), phoneMatcher.start(), phoneMatcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ForegroundColorSpan fcsBlue = new ForegroundColorSpan(Color.parseColor("#0000FF"));
                        ss.setSpan(fcsBlue, phoneMatcher.start(), phoneMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }

                    if (httpMatcher.find()) {
                        ss.setSpan(getClick_openWebPage(httpMatcher), httpMatcher.start(), httpMatcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ForegroundColorSpan fcsBlue = new ForegroundColorSpan(Color.parseColor("#0000FF"));
                        ss.setSpan(fcsBlue, httpMatcher.start(), httpMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }

                    textViewHolder.bodyTextView.setHighlightColor(Color.parseColor("#FF33B4D4"));
                    textViewHolder.bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    textViewHolder.bodyTextView.setText(ss);

                    if (textViewHolder.agentImage != null && model.getSender_id() != null) {
                        AgentRepository.getAgentDataFromFireBase(getSenderIdFromModel(model), "", new AgentCallback() {
                            @Override
                            public void onSuccess(ChatAgent agent) {
                                mContext.getString(R.string.chat_role_customr_support);
                                String role;
                                int roleColor;
                                if ("deliveryman".equalsIgnoreCase(agent.getRole())) {
                                    role = mContext.getString(R.string.chat_role_deliveryman);
                                    roleColor = R.color.vibrantPurple;
                                } else if ("shopper".equalsIgnoreCase(agent.getRole())) {
                                    role = mContext.getString(R.string.chat_role_shopper);
                                    roleColor = R.color.cerulean;
                                } else {
                                    role = "( "+mContext.getString(R.string.customer_support)+" ) ";
                                    roleColor = R.color.black_87;
                                }

                                String agentName;
                                if (agent.getFull_name() != null && !agent.getFull_name().isEmpty()) {
                                    agentName = agent.getFull_name();
                                } else {
                                    agentName = mContext.getString(R.string.nana_emp);
                                }

                                agentName = agentName + " " + role;
                                textViewHolder.agentNameTextView.setText(agentName);
                                textViewHolder.agentNameTextView.setTextColor(ContextCompat.getColor(mContext, roleColor));

                                if (agent.image != null && !agent.image.isEmpty()) {
                                    ImageUtils.loadImage((Activity) mContext, Uri.parse(agent.image), textViewHolder.agentImage);
                                }
                            }

                            @Override
                            public void onFailed(String errorMessage) {
                                ImageUtils.loadImage((Activity) mContext, null, textViewHolder.agentImage);
                                Logger.debug("onFailed: errorMessage > " + errorMessage);
                            }
                        }, firebaseDatabase);
                    }

                }

                break;
            }
            // Only right-side audio rows get the app-state styling on their card. The separate
            // braces let both cases declare their own audioHolder.
            case ChatMessageAudioRight: {
                final AudioViewHolder audioHolder = (AudioViewHolder) holder;
                AppStateUtils.applyState(audioHolder.cardView, AppController.componentManagerHolder.getComponentManager().getAppState());
                // falls through to bind the views shared with left-side audio messages
            }
            case ChatMessageAudioLeft: {

                final AudioViewHolder audioHolder = (AudioViewHolder) holder;
                if (model != null) {

                    // The spinner, progress text and length text are reset on every bind because
                    // holders are reused across rows, and only the state checks below may turn the
                    // spinner back on.
                    audioHolder.progressBar.setVisibility(View.GONE);
                    if (model.getTimestampLong() != null) {
                        audioHolder.mDateTextView.setText(TokenValidator.formatDate(model.getTimestampLong(), mContext));
                    }

                    audioHolder.playProgress.setVisibility(View.INVISIBLE);
                    audioHolder.vLength.setVisibility(View.INVISIBLE);

                    Logger.debug("onBindViewHolder: position > " + position);
                    Logger.debug("onBindViewHolder: lastAudioPlayPosition > " + lastAudioPlayPosition);
                    Logger.debug("onBindViewHolder: isAudioPlay > " + isAudioPlay);
                    Logger.debug("onBindViewHolder: isAudioPrepare > " + isAudioPrepare);

                    // Only the row at lastAudioPlayPosition can differ from the default play icon.
                    // The order of checks matters. If playing, show pause. If prepared but not
                    // playing, show play. If neither and not finished, show pause with the spinner
                    // as loading. Otherwise show play. Example: position 3 with play, prepare and
                    // finish all false shows pause plus spinner on row 3.
                    if (lastAudioPlayPosition == position && isAudioPlay) {
                        audioHolder.playStateImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pause_grey));
                    } else if (lastAudioPlayPosition == position && isAudioPrepare) {
                        audioHolder.playStateImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_play_arrow_grey));
                    } else if (lastAudioPlayPosition == position && !isAudioFinish) {
                        audioHolder.playStateImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pause_grey));
                        audioHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        audioHolder.playStateImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_play_arrow_grey));
                    }

                    // The tap does not play audio here. It posts an AudioPlayEvent carrying the
                    // file URL and the position captured at bind time on the default EventBus, and
                    // a registered subscriber is expected to drive playback and update the state
                    // fields.
                    audioHolder.playStateImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post(new AudioPlayEvent(model.getFile().getUrl(), position));
                        }
                    });

                    if (audioHolder.agentImage != null) {
                        // Agent lookup for audio rows runs whenever the avatar view exists, even
                        // if the sender id is null, in which case a null id is passed.
                        AgentRepository.getAgentDataFromFireBase(getSenderIdFromModel(model), "", new AgentCallback() {
                            @Override
                            public void onSuccess(ChatAgent agent) {

                                mContext.getString(R.string.customer_support);
                                String role;
                                int roleColor;
                                if ("deliveryman".equalsIgnoreCase(agent.getRole())) {
                                    role = mContext.getString(R.string.chat_role_deliveryman);
                                    roleColor = R.color.vibrantPurple;
                                } else if ("shopper".equalsIgnoreCase(agent.getRole())) {
                                    role = mContext.getString(R.string.chat_role_shopper);
                                    roleColor = R.color.cerulean;
                                } else {
                                    role = "( "+mContext.getString(R.string.customer_support)+" ) ";
                                    roleColor = R.color.black_87;
                                }

                                String agentName;
                                if (agent.getFull_name() != null && !agent.getFull_name().isEmpty()) {
                                    agentName = agent.getFull_name();
                                } else {
                                    agentName = mContext.getString(R.string.nana_emp);
                                }

                                agentName = agentName + " " + role;
                                audioHolder.agentNameTextView.setText(agentName);
                                audioHolder.agentNameTextView.setTextColor(ContextCompat.getColor(mContext, roleColor));

                                if (agent.image != null && !agent.image.isEmpty()) {
                                    ImageUtils.loadImage((Activity) mContext, Uri.parse(agent.image), audioHolder.agentImage);
                                }
                            }

                            @Override
                            public void onFailed(String errorMessage) {
                                Logger.debug("onFailed: errorMessage > " + errorMessage);
                            }
                        }, firebaseDatabase);
                    }

                }

                break;
            }
            // Markdown rows bind only the message text, with no date or agent lookup. A null or
            // empty text leaves the view showing whatever it rendered before.
            case ChatMessageMarkDownLeft: {
                MarkdownViewHolder markdownHolder = (MarkdownViewHolder) holder;
                if (model.getMessage_text() != null && !model.getMessage_text().isEmpty()) {
                    markdownHolder.markdownView.setMarkdown(model.getMessage_text());
                }
                break;
            }
        }

    }

    /**
     * Each view-type id maps to one layout and holder class. Any id not listed falls back to the
     * right-aligned text layout with a TextViewHolder.
     */
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup group, int i) {
        if (i == ChatMessageTextRight) { // messages_me
            return new TextViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.chat_item_msg_text_right, group, false));
        } else if (i == ChatMessageTextLeft) { //messages_other
            return new TextViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.chat_item_msg_text_left, group, false));
        } else if (i == ChatMessageImageRight) { // messages_me
            return new ImageViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.chat_item_msg_image_right, group, false));
        } else if (i == ChatMessageImageLeft) { //messages_other
            return new ImageViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.chat_item_msg_image_left, group, false));
        } else if (i == ChatMessageAudioRight) { // messages_me
            return new AudioViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.chat_item_msg_audio_right, group, false));
        } else if (i == ChatMessageAudioLeft) { //messages_other
            return new AudioViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.chat_item_msg_audio_left, group, false));
        } else if (i == ChatMessageMarkDownLeft) { //messages_other
            return new MarkdownViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.chat_item_msg_markdown_left, group, false));
        } else {
            return new TextViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.chat_item_msg_text_right, group, false));
        }
    }

    /**
     * Common base type so the generic adapter can hold every row kind. The subclasses only look up
     * their views.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public MessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * findViewById returns null for ids missing from the inflated layout. Of these fields, only
     * agentImage is null-checked before use in onBindViewHolder.
     */
    public class TextViewHolder extends MessageViewHolder {
        TextView bodyTextView, dateTextView, agentNameTextView;
        ImageView agentImage;

        public TextViewHolder(View v) {
            super(v);
            bodyTextView = (TextView) v.findViewById(R.id.textView_chat_msg_text);
            dateTextView = (TextView) v.findViewById(R.id.textView_chat_msg_date);
            agentNameTextView = (TextView) v.findViewById(R.id.textView_chat_agent_name);
            agentImage = (ImageView) v.findViewById(R.id.simpleDraweeView_agent);
        }
    }

    /**
     * Shared by image rows on both sides. messageImage shows either the file image or the location
     * map, and imageBar is hidden once the bitmap arrives.
     */
    public class ImageViewHolder extends MessageViewHolder {
        TextView mDateTextView, agentNameTextView;

        ImageView messageImage, agentImage;
        ProgressBar imageBar;

        public ImageViewHolder(View v) {
            super(v);
            mDateTextView = (TextView) v.findViewById(R.id.textView_chat_msg_date);
            imageBar = (ProgressBar) v.findViewById(R.id.progressBar_chat_msg_image_progress);
            agentImage = (ImageView) v.findViewById(R.id.simpleDraweeView_agent);
            messageImage = (ImageView) v.findViewById(R.id.simpleDraweeView_chat_msg_image);
            agentNameTextView = (TextView) v.findViewById(R.id.textView_chat_agent_name);
        }
    }

    /**
     * Shared by audio rows on both sides. cardView is styled only for right-side rows, and
     * playStateImage both shows the play state icon and receives the tap that posts the play
     * event.
     */
    class AudioViewHolder extends MessageViewHolder {

        final View cardView;
        final ImageView playStateImage;
        final TextView playProgress;
        final TextView vLength;
        final ProgressBar progressBar;
        TextView mDateTextView, agentNameTextView;

        ImageView agentImage;

        AudioViewHolder(View itemView) {
            super(itemView);
            playStateImage = (ImageView) itemView.findViewById(R.id.record_list_image);
            playProgress = (TextView) itemView.findViewById(R.id.play_progress_text);
            vLength = (TextView) itemView.findViewById(R.id.file_length_text);
            cardView = itemView.findViewById(R.id.cardView_chat_msg_audio);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar_chat_msg_audio_progress);

            mDateTextView = (TextView) itemView.findViewById(R.id.textView_chat_msg_date);
            agentImage = (ImageView) itemView.findViewById(R.id.simpleDraweeView_agent);
            agentNameTextView = (TextView) itemView.findViewById(R.id.textView_chat_agent_name);
        }
    }

    /**
     * Holds the markdown view that onBindViewHolder renders into. The card is looked up with the
     * same id as the audio card.
     */
    public class MarkdownViewHolder extends MessageViewHolder {
        CustomMarkdownView markdownView;
        final View cardView;
        ImageView agentImage;

        TextView mDateTextView;

        MarkdownViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView_chat_msg_audio);
            mDateTextView = (TextView) itemView.findViewById(R.id.textView_chat_msg_date);
            markdownView = (CustomMarkdownView) itemView.findViewById(R.id.markdown_view);
            agentImage = (ImageView) itemView.findViewById(R.id.simpleDraweeView_agent);
        }
    }

    /**
     * The returned span keeps the matcher rather than a copied string, so the number is read from
     * group(0) when the span is tapped. A short toast is shown before the dialer opens.
     */
    private ClickableSpan getClick_callMobileNumber(final Matcher mobileMatcher) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Toast.makeText(mContext, "Click callMobileNumber" , Toast.LENGTH_SHORT).show();
                callMobileNumber(mobileMatcher.group(0));
            }
        };
    }

    /**
     * Same pattern as getClick_callMobileNumber. The link text is taken from group(0) at tap time
     * and shown in a toast before openWebPage adds a scheme if needed.
     */
    private ClickableSpan getClick_openWebPage(final Matcher webMatcher) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Toast.makeText(mContext, "Click open web page " + webMatcher.group(0) , Toast.LENGTH_SHORT).show();
                openWebPage(webMatcher.group(0));
            }
        };
    }

    /**
     * The getters and setters below only read and write the playback fields. Setting them does not
     * refresh any row; the new state appears only when affected positions are rebound, for example
     * after notifying the adapter for the old and new positions.
     */
    public int getLastAudioPlayPosition() {
        return lastAudioPlayPosition;
    }

    public boolean isAudioFinish() {
        return isAudioFinish;
    }

    public boolean isAudioPlay() {
        return isAudioPlay;
    }

    public boolean isAudioPrepare() {
        return isAudioPrepare;
    }

    public void setAudioFinish(boolean audioFinish) {
        isAudioFinish = audioFinish;
    }

    public void setAudioPlay(boolean audioPlay) {
        isAudioPlay = audioPlay;
    }

    public void setAudioPrepare(boolean audioPrepare) {
        isAudioPrepare = audioPrepare;
    }

    /**
     * Use -1 to clear the playing row, since no adapter position equals -1.
     */
    public void setLastAudioPlayPosition(int lastAudioPlayPosition) {
        this.lastAudioPlayPosition = lastAudioPlayPosition;
    }

}
