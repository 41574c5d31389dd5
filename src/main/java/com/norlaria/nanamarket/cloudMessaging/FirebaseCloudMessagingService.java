/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for the app. onMessageReceived
 * records whether the app is in the foreground, ensures the "Nana" channel exists, drops filtered
 * messages, copies the data map into payloadBundle and resets the intent and sound fields.
 * handleNanaNotification then parses the JSON "payload" string and routes on its action. Each
 * route either sets the intent field and calls sendNotification, starts a screen directly, or
 * hands the order to updateAllOrders2. Instance fields carry state between these steps, so they
 * hold values only for the message being handled.
 */
package com.norlaria.nanamarket.cloudMessaging;

import events.LoadOrderDataEvent;
import events.UpdateCountEvent;
import events.UpdateOrderListsEvent;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.norlaria.nanamarket.AppController;
import com.norlaria.nanamarket.R;
import com.norlaria.nanamarket.chat.ChatActivity;
import com.norlaria.nanamarket.chat.CustomerSupportActivity;
import com.norlaria.nanamarket.dynamicdeeplink.ForgroundDeepLinkActivity;
import com.norlaria.nanamarket.dynamicdeeplink.view.DeepLinkManager;
import com.norlaria.nanamarket.login.SplashActivity;
import com.norlaria.nanamarket.order.OrderFullDetailActivity;
import com.norlaria.nanamarket.order.OrdersActivityTwo;
import com.norlaria.nanamarket.replacements.view.AlertReplacementsEndsActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import logging.Logger;

import repository.TokenRepository;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import sync.TokenSync;
import orders.OrderUtils;
import notifications.NotificationFilter;
import utils.AppStateUtils;

public class FirebaseCloudMessagingService extends FirebaseMessagingService {
    /**
     * Created lazily by getNotificationManager. It is used both to create the channel and to post
     * notifications.
     */
    NotificationManager notificationManager;
    String soundUriString;

    /**
     * The intent, sound and PendingIntent fields are set while one message is handled and read by
     * sendNotification. If intent is still null there, SplashActivity is used.
     */
    RemoteMessage remoteMessage;
    Uri soundUri;
    PendingIntent pendingIntent;
    Intent intent;
    // נתוני פיילואד
    Bundle payloadBundle;
    Map messageData;
    public String notificationTitle;
    public String notificationText;
    /**
     * Static, so the foreground state seen by the latest message stays readable elsewhere in the
     * process.
     */
    public static boolean appOnForeground = false;
    /**
     * Static and changed only by updateAllOrders2. Once a message carries NotifyUser false,
     * updates for known orders stay silent for later messages in this process until one carries
     * NotifyUser true.
     */
    public static boolean notifyUser = true;

    private NotificationManager getNotificationManager() {
        // Looked up on first use and cached for later calls.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return this.notificationManager;
    }

    /**
     * Updates the order lists and notifies the user about an order update.
     */
    public void updateAllOrders2(JSONObject remoteMessageData) {
        Logger.log("updateAllOrders() called with: response = [" + remoteMessageData + "]");
        try {
            // The value is unused. getString still throws JSONException when action is missing or
            // null, which skips the whole update, including the notification and the events.
            remoteMessageData.getString("action");

            // Throws when result is missing, with the same effect as a missing action.
            final JSONObject result = remoteMessageData.getJSONObject("result");

            if (result.has("order_id") && !result.isNull("order_id")) {
                Logger.log("updateAllOrders() has order_id > " + result.getString("order_id"));

                // If the local order store has no data for the id, the notification opens the
                // order list. A known order opens its detail screen, and only then can NotifyUser
                // change notifyUser.
                if (OrderUtils.getOrderById(result.getString("order_id")).getOrderData() == null) {
                    intent = new Intent(getBaseContext(), OrdersActivityTwo.class);
                } else {
                    intent = OrderFullDetailActivity.createIntent(getBaseContext(), result.getString("order_id"), false, false, "DeepLink");

                    if (remoteMessageData.has("NotifyUser") && !remoteMessageData.isNull("NotifyUser")) {
                        notifyUser = remoteMessageData.getBoolean("NotifyUser");
                    }
                    notificationText = (String) remoteMessage.getData().get("key1");

                }

                if (notifyUser) {
//                    Make push notification
                    sendNotification();
                }

                // The three events are posted from the main thread, while message handling runs
                // off it. order_id is read again inside the runnable, so a JSONException there is
                // only printed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
//                            Update orders lists
                            EventBus.getDefault().post(new UpdateOrderListsEvent("update_order_lists"));
//                            Load order data by id
                            EventBus.getDefault().post(new LoadOrderDataEvent(result.getString("order_id"), "MyFirebaseMsgService"));
//                            Update orders count
                            EventBus.getDefault().post(new UpdateCountEvent(result.getString("order_id")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                Logger.log("updateAllOrders() don't has any order_id > ");
                sendNotification();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.log("onMessageReceived() called with: remoteMessage = [" + remoteMessage + "]");

        // Computed once at the start, so every route below sees the same foreground state.
        appOnForeground = isAppInForeground(this);
        Logger.log("!AppController.isAppOnForeground(this)()  = [" + appOnForeground + "]");

        // Creating a channel that already exists with the id "Nana" keeps its existing importance.
        // The channel id must match the one used in sendNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Nana", getString(R.string.notification_channel_nana), NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(false);
            getNotificationManager().createNotificationChannel(channel);
        }

        // A suppressed message produces no notification, no screen launch and no order events.
        if (NotificationFilter.isSuppressed(this, remoteMessage)) {
            return; // ⛔ Suppress the FCM push entirely
        }

        Logger.log("onMessageReceived: " + remoteMessage);
        this.remoteMessage = remoteMessage;
        Logger.log("From: " + remoteMessage.getFrom());
//        Empty Bundle
        payloadBundle = new Bundle();
        // Cleared so that an intent or sound chosen for an earlier message is never reused. A
        // route that sets neither gets SplashActivity and the default sound.
        intent = null;
        soundUriString = null;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.log("Message data payload: " + remoteMessage.getData());
            messageData = remoteMessage.getData();

            for (int i = 0; i < remoteMessage.getData().size(); i++) {
                for (Object keyObject : remoteMessage.getData().keySet()) {
                    String key = (String) keyObject;
                    payloadBundle.putString(key, (String) remoteMessage.getData().get(key));
                }
            }

        }

        Logger.log("Message Notification MessageFrom: " + remoteMessage.getFrom());
        Logger.log("Message Notification MessageId: " + remoteMessage.getMessageId());
        Logger.log("Message Notification MessageType: " + remoteMessage.getMessageType());
        Logger.log("Message Notification MessageData: " + remoteMessage.getData());


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.log("Message Notification : " + remoteMessage.getNotification());
            Logger.log("Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Logger.log("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        handleNanaNotification();
    }

    /**
     * Dispatches the Nana push payload by its action.
     */
    private void handleNanaNotification() {
        // A missing title leaves null, which sendNotification replaces with the app name unless an
        // mp_title key is present.
        notificationText = payloadBundle.getString("key1");
        notificationTitle = payloadBundle.getString("title");
        Logger.log("onResponse: NotificationTxt 1 > " + notificationText);

        try {
            // payload holds a JSON object as a string. If it is absent or parses to an empty
            // object, a plain notification is shown. Malformed JSON throws, and then nothing is
            // shown.
            String playloadString = (String) remoteMessage.getData().get("payload");
            if (playloadString != null) {
                Logger.log("handlNanaNotification: playloadString != null ");
                Logger.log("handlNanaNotification: playloadString  > " + playloadString);

                JSONObject data = new JSONObject(playloadString);

                if (data.length() > 0) {
                    Logger.log("handlNanaNotification: data.length()  >  0 : TRUE");


                    // Actions are tested in this order and the first match wins. A payload without
                    // an action gets a plain notification.
                    if (!data.has("action")) {


                        sendNotification();
                    } else if (data.get("action").equals("force_update")) {
                        if (AppController.forceUpdateEnabled) {
                            sendNotification();
                        }
                    } else if (data.getString("action").equalsIgnoreCase("deeplink")) {
                        // Handle DeepLink Service
                        JSONObject result = data.getJSONObject("result");

                        // In the background, the URL is stored in DeepLinkManager and the
                        // notification opens SplashActivity. In the foreground, the notification
                        // opens ForgroundDeepLinkActivity with the URL in DEEP_LINK.
                        if (!appOnForeground) {
                            if (result != null && result.getString("url") != null) {
                                String deepLink = result.getString("url");
                                DeepLinkManager.Companion.getInstance().setDeepLinkUrl(deepLink);
                            }

                            sendNotification();
                        } else {
                            intent = new Intent(this, ForgroundDeepLinkActivity.class);
                            String deepLink = result.getString("url");
                            intent.putExtra("DEEP_LINK", deepLink);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sendNotification();
                        }

                    } else if (data.getString("action").equalsIgnoreCase("notify_client_chat")) {
                             // A chat push is shown in the background. In the foreground it is
                             // shown only when neither CustomerSupportActivity nor ChatActivity is
                             // running, so an open chat screen gets no notification from here.
                             if (!appOnForeground) {
                                 handleChatNotification(data);
                             } else if (!AppStateUtils.isActivityRunning(
                                     CustomerSupportActivity.class.getName(), this) && !AppStateUtils.isActivityRunning(
                                     ChatActivity.class.getName(), this)) {
                                 handleChatNotification(data);
                             }
                    } else if (data.getString("action")
                            .equalsIgnoreCase("order_product_replacement")
                            || data.getString("action").equalsIgnoreCase("order_product_replacement_expired")) {
                            // In the background, a replacement push goes through
                            // handleChatNotification, which needs order_id or customerSupportId
                            // and opens SplashActivity. In the foreground, the replacement screen
                            // starts at once and no notification is shown.
                            if (!appOnForeground) {
                                handleChatNotification(data);
                            } else {
                                handleReplacementNotification(data);
                            }
                    } else {
                        // For any other action, a result containing order_id goes to
                        // updateAllOrders2, but an order_id whose value is null shows nothing.
                        // Without a result, or without order_id in it, a plain notification is
                        // shown.
                        if (data.has("result")) {
                            if (data.getJSONObject("result") != null && data.getJSONObject("result").has("order_id")) {
                                try {
                                    JSONObject jsonObject = data.getJSONObject("result");
                                    if (jsonObject.has("order_id") && !jsonObject.isNull("order_id")) {
                                        updateAllOrders2(data);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                sendNotification();
                            }
                        } else {
                            sendNotification();
                        }

                    }

                } else {
                    Logger.log("handlNanaNotification: data.length()  >  0 : FALSE");
                    sendNotification();
                }

            } else {
                Logger.log("handlNanaNotification: playloadString == null ");
                sendNotification();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void handleChatNotification(JSONObject nanaData) {
        Logger.log("handelChatNotification() called with: data_order = [" + nanaData + "]");
        try {
            JSONObject result = nanaData.getJSONObject("result");
            boolean hasOrder = result.has("order_id");
            boolean hasCustomerSupport = result.has("customerSupportId");

            // Nothing is shown unless result has order_id or customerSupportId. In the foreground,
            // customer support takes priority when both are present. In the background, both open
            // SplashActivity.
            if (hasOrder || hasCustomerSupport) {
                if (appOnForeground && hasCustomerSupport) {
                    intent = new Intent(this, CustomerSupportActivity.class);
                } else if (appOnForeground && hasOrder) {
                    intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("ORDER_ID", result.getString("order_id"));
                } else {
                    intent = new Intent(this, SplashActivity.class);
                }

                // The raw payload string travels as the "payload" extra of whichever screen the
                // notification opens.
                Bundle bundle = new Bundle();
                bundle.putString("payload", remoteMessage.getData().get("payload"));
                intent.putExtras(bundle);
                sendNotification();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleReplacementNotification(JSONObject nanaData) {
        // Fields keep these defaults when they are absent. An exception stops parsing at that
        // point, so the fields after it also keep their defaults. For example, a missing result
        // leaves order_id as "" and extra_mins as 0.
        int extra_mins = 0;
        String order_id = "";
        String action = "";
        Long end_time = 0L;
        Long start_time = 0L;
        try {
            order_id = nanaData.getJSONObject("result").getString("order_id");
            action = nanaData.getString("action");
            if (nanaData.getJSONObject("result").has("set_extra_min")) {
                extra_mins = nanaData.getJSONObject("result").getInt("set_extra_min");
            }
            if (nanaData.getJSONObject("result").has("end_time")) {
                end_time = nanaData.getJSONObject("result").getLong("end_time");
            }
            if (nanaData.getJSONObject("result").has("start_time")) {
                start_time = nanaData.getJSONObject("result").getLong("start_time");
            }
        } catch (Exception ignored) {

        }

        Intent addReplacementIntent = new Intent(this, AlertReplacementsEndsActivity.class);
        addReplacementIntent.putExtra("ORDER_ID", order_id);
        addReplacementIntent.putExtra("NOTIFICATION_PAYLOAD", action);
        addReplacementIntent.putExtra("extra_mins", extra_mins);
        addReplacementIntent.putExtra("NOIFICATION_END_TIME", end_time);
        addReplacementIntent.putExtra("NOIFICATION_START_TIME", start_time);
        // NEW_TASK is required because a service, not an activity, starts this screen.
        addReplacementIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(addReplacementIntent);
    }


    /**
     * Builds and shows the notification for the current message.
     */
    private void sendNotification() {
        // Routes that set no intent open SplashActivity.
        if (intent == null) {
            intent = new Intent(this, SplashActivity.class);
        }

//        Sound from the "payload" data
        String playloadString = (String) remoteMessage.getData().get("payload");
        if(playloadString != null){
            try {
                Logger.log("sendNotification: playloadString != null ");
                Logger.log("sendNotification: playloadString  > " + playloadString);

                JSONObject data = new JSONObject(playloadString);

                if(data.length() > 0 && data.has("result")){
                    JSONObject result = data.getJSONObject("result");
                    Logger.log("sendNotification: result > " + result);
                    if (result.has("sound") && !result.isNull("sound")) {
                        soundUriString = result.getString("sound");
                        Logger.log("sendNotification: soundUriString > " + soundUriString);

                    }
                }
                Logger.log("sendNotification: soundUriString > " + soundUriString);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


//        Sound from the "result" data
        String resultString = (String) remoteMessage.getData().get("result");
        if (resultString != null) {
            try {
                Logger.log("sendNotification: resultString != null ");
                Logger.log("sendNotification: resultString  > " + resultString);

                JSONObject result = new JSONObject(resultString);

                Logger.log("sendNotification: result > " + result);
                if (result.has("sound") && !result.isNull("sound")) {
                    soundUriString = result.getString("sound");
                    Logger.log("sendNotification:resultString soundUriString > " + soundUriString);

                }
                Logger.log("sendNotification: resultString soundUriString > " + soundUriString);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Logger.log("sendNotification: resultString  mRemoteMessage.getData() > " + remoteMessage.getData().get("result"));

        // These flags are added to every intent, including those the routes built with flags of
        // their own.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Each notification's id is its PendingIntent's request code, so each opens its own intent.
        // On S+ FLAG_IMMUTABLE is required.
        int notificationId = generateNotificationId();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The text is chosen step by step. For data {title: "Hi", body: "B"} with no key1,
        // mp_message or message, message becomes "B" and lock_data becomes "B". A non-empty body
        // in a notification payload then replaces it.
        String lock_data;
        if (remoteMessage.getData().size() > 0) {
            String heading = (String) remoteMessage.getData().get("title");
            String body = (String) remoteMessage.getData().get("body");
            String message;
            if(remoteMessage.getData().containsKey("mp_message")) {
                message = (String) remoteMessage.getData().get("mp_message");
            } else {
                message = (String) remoteMessage.getData().get("message");
            }
            // mp_title overrides the title that handleNanaNotification took from the bundle.
            if(remoteMessage.getData().containsKey("mp_title")) {
                notificationTitle = (String) remoteMessage.getData().get("mp_title");
            }

            lock_data = (String) remoteMessage.getData().get("key1");

            if (body == null) {
                body = "";
            }
            if (message == null) {
                message = body;
            }


            if (lock_data == null) {
                lock_data = message;
            }
        } else {
            // With no data entries, the text can come only from the notification payload.
            lock_data = "";
        }

        if (remoteMessage.getNotification() != null) {
            remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            if (body != null && !body.isEmpty()) {
                lock_data = body;
            }
        }

        // Only the value alert_reaching_customer, in any letter case, selects the bundled sound.
        // Any other or missing value uses the default notification sound.
        if (soundUriString != null && !soundUriString.equalsIgnoreCase("") && soundUriString.equalsIgnoreCase("alert_reaching_customer")) {
            Logger.log("sendNotification: soundUriString > " + soundUriString);

            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.alert_reaching_customer);

        } else {
            Logger.log("sendNotification: soundUriString > NULL");
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        Logger.log("sendNotification: soundUri > " + soundUri);

        // Empty text means no notification is posted at all.
        if (!lock_data.isEmpty()) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(lock_data);

            // A null title is shown as the app name both in the summary and in the content title.
            if (notificationTitle == null) {
                bigTextStyle.setSummaryText(getBaseContext().getString(R.string.app_name));
            } else {
                bigTextStyle.setSummaryText(notificationTitle);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Nana")
                    .setSmallIcon(R.drawable.ic_notification_nana)
                    .setContentTitle(notificationTitle == null ? getBaseContext().getString(R.string.app_name) : notificationTitle)
                    .setContentText(lock_data)
                    .setStyle(bigTextStyle)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(this, R.color.green_light))
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent);

            getNotificationManager().notify(notificationId, notificationBuilder.build());

        }

    }

    /**
     * Random notification id.
     */
    private int generateNotificationId() {
        // Returns a value from 0 to 999 and doubles as the request code. Two notifications that
        // draw the same number replace each other. For intents to the same screen,
        // FLAG_UPDATE_CURRENT also overwrites the earlier extras.
        return new Random().nextInt(1000);
    }

    /**
     * Returns true only when a running process whose name equals the package name has foreground
     * importance. A process with a different name, any lower importance or a null process list
     * gives false.
     */
    public boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses == null) {
            return false;
        }
        String packageName2 = "";
        try {
            // If the lookup fails, packageName2 stays empty, so no process matches and the result
            // is false.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName2 = pinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (processInfo.processName.equals(packageName2)) {
                    return true;
                }
            }
        }

        return false;
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The token is stored under CLOUD_MESSAGING_TOKEN and passed to TokenRepository. Then
        // needUpdateFcmToken is raised, so the flag is already set before TokenSync.sync is
        // called.
        AppController.preferences
                .edit()
                .putString("CLOUD_MESSAGING_TOKEN", token)
                .apply();

        TokenRepository.getInstance(this).saveToken(token);

        // Log the token refresh
        Logger.log("Refreshed token");

        // Set the flag to indicate the need to update the FCM token
        AppController.preferences
                .edit()
                .putBoolean("needUpdateFcmToken", true)
                .apply();

        // Sync the new token
        TokenSync.sync(this, token);

        // The same token is also registered with the Adjust SDK.
        Adjust.setPushToken(token, this);
    }

}
