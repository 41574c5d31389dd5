/*
 * Turns each incoming HMS push message into a system notification, an activity launch, or both.
 * onMessageReceived checks the guard and the foreground state, makes sure the notification channel
 * exists, and lets Braze take messages it recognizes. It then resets the per-message fields,
 * copies the data map into dataBundle and calls handleAppNotification, which parses the "payload"
 * JSON and routes on its "action" to sendNotification, handleChatNotification,
 * launchReplacementEndsActivity or updateAllOrders3. Handlers pass their choice through the shared
 * intent, title and soundUriString fields, which sendNotification reads, so a handler must set
 * intent before calling sendNotification. onNewToken stores a refreshed token and hands it to
 * Braze and Adjust.
 */
package com.norlaria.nanamarket.cloudMessaging;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import com.braze.Braze;
import com.braze.push.BrazeHuaweiPushHandler;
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
import utils.AppStateUtils;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import orders.OrderUtils;

import java.util.List;
import java.util.Map;
import java.util.Random;

import events.UpdateCountEvent;
import events.LoadOrderDataEvent;
import events.UpdateOrderListsEvent;

import logging.Logger;

import push.PushGuard;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiCloudMessagingService extends HmsMessageService {
  /**
   * Message currently being handled, set in onMessageReceived before any handler runs; each
   * handler reads the data map through it.
   */
  RemoteMessage remoteMessage;
  /**
   * Activity opened when the notification is tapped; reset to null for each message, and
   * sendNotification falls back to SplashActivity when no handler set it.
   */
  Intent intent;
  NotificationManager notificationManager;
  Map dataMap;
  /**
   * String copy of the message's data map; handleAppNotification reads "key1" and "title" from it.
   */
  Bundle dataBundle;
  /**
   * Name of the requested sound taken from a "sound" field; reset per message so one message's
   * sound does not carry into the next.
   */
  String soundUriString;
  Uri soundUri;
  PendingIntent pendingIntent;
  public String notificationText;
  /**
   * Static and defaulting to true, so once updateAllOrders3 reads a "NotifyUser" of false, later
   * order messages without that key stay silent until one sets it back.
   */
  public static boolean notifyUser = true;
  /**
   * Notification title; a data "mp_title" overrides it, and when it is null the app name is shown
   * instead.
   */
  public String title;
  /**
   * Static and recomputed at the start of every onMessageReceived, so handlers see the state at
   * the moment the message arrived.
   */
  public static boolean appInForeground;

  private NotificationManager getNotificationManager() {
    // Looked up once and cached for later calls on the same service instance.
    if (notificationManager == null)
      notificationManager = (NotificationManager) getBaseContext()
          .getSystemService(Context.NOTIFICATION_SERVICE);
    return notificationManager;
  }

  private int getRandomNotificationId() {
    // Id in the range 0 to 999 inclusive, also used as the PendingIntent request code.
    return new Random().nextInt(1000);
  }

  /**
   * Chooses the chat target from payload.result: in the foreground, customerSupportId wins over
   * order_id when both are present, and order_id opens ChatActivity with ORDER_ID; in the
   * background both go through SplashActivity. If result holds neither key, no notification is
   * shown; a missing result throws and is only logged.
   */
  private void handleChatNotification(JSONObject data_order) {
    Logger.log("handelChatNotification() called with: data_order = ["
        + data_order + "]");

    JSONObject result = null;
    try {
      result = data_order.getJSONObject("result");

      String order_id = "";
      boolean haveOrderId = result.has("order_id");
      boolean haveCustomerSupportId = result.has("customerSupportId");
      if (haveOrderId || haveCustomerSupportId) {
        if (appInForeground && haveCustomerSupportId) {
          intent = new Intent(this,
              CustomerSupportActivity.class);
        } else if (appInForeground && haveOrderId) {
          intent = new Intent(this, ChatActivity.class);
          order_id = result.getString("order_id");
          intent.putExtra("ORDER_ID", order_id);
        } else {
          intent = new Intent(this, SplashActivity.class);
        }
        // The raw payload string is forwarded as the "payload" extra so the opened screen can read
        // the whole message.
        Bundle bundle = new Bundle();
        bundle.putString("payload", (String) remoteMessage.getDataOfMap()
            .get("payload"));
        intent.putExtras(bundle);
        sendNotification();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Routes on the payload's "action". A missing payload, or one parsing to an empty object, gives
   * a plain notification; a payload that fails to parse is logged and shows nothing.
   */
  private void handleAppNotification() {
    JSONObject data = null;
    notificationText = dataBundle.getString("key1");
    title = dataBundle.getString("title");
    Logger.log("onResponse: NotificationTxt 1 > " + notificationText);
    try {
      String playloadString = (String) remoteMessage.getDataOfMap()
          .get("payload");
      if (playloadString != null) {
        Logger.log("handlLumoNotification: playloadString != null ");
        Logger.log("handlLumoNotification: playloadString  > "
            + playloadString);

        data = new JSONObject(playloadString);
        if (data.length() > 0) {
          Logger.log("handlLumoNotification: data.length()  >  0 : TRUE");
          // No action at all gives a plain notification opening SplashActivity.
          if (!data.has("action")) {
            // generate notification
            sendNotification();
          } else if (data.get("action").equals("force_update")) {
            // A force update is shown only while the app-wide flag is on; otherwise the message is
            // dropped.
            if (AppController.forceUpdateEnabled == true) {
              sendNotification();
            } else {
              return;
            }
          } else if (data.getString("action").equalsIgnoreCase("deeplink")) {
            JSONObject jsonObj = data.getJSONObject("result");
            // In the background the URL is stored in DeepLinkManager and the notification opens
            // SplashActivity; in the foreground the notification opens ForgroundDeepLinkActivity
            // with the URL as DEEP_LINK.
            if (!appInForeground) {
              if ((jsonObj != null) && (jsonObj.getString("url") != null)) {
                DeepLinkManager.Companion.getInstance().setDeepLinkUrl(jsonObj.getString("url"));
              }
              sendNotification();
            } else {
              Intent intent1 = new Intent(this,
                  ForgroundDeepLinkActivity.class);
              intent1.putExtra("DEEP_LINK", jsonObj.getString("url"));
              intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              intent = intent1;
              sendNotification();

            }

          } else if (data.getString("action").equalsIgnoreCase("notify_client_chat")) {
            if (!appInForeground) {
              handleChatNotification(data);
            } else if (!AppStateUtils.isActivityRunning(CustomerSupportActivity.class.getName(), HuaweiCloudMessagingService.this) && !AppStateUtils.isActivityRunning(ChatActivity.class.getName(), HuaweiCloudMessagingService.this)) {
              handleChatNotification(data);
            }
          } else if (data.getString("action").equalsIgnoreCase("order_product_replacement")
              || data.getString("action").equalsIgnoreCase("order_product_replacement_expired")) {

            // In the background this goes through handleChatNotification, which needs an order_id
            // or customerSupportId in result; in the foreground the alert screen is started at
            // once with no notification.
            if (!appInForeground) {
              handleChatNotification(data);
            } else {

              launchReplacementEndsActivity(data);

            }
          } else {

            // Any other action without a result holding order_id gives a plain notification. A
            // result whose order_id is JSON null passes this test, because has() counts null
            // values, but then fails the isNull check below, so it shows nothing and updates
            // nothing.
            if (!data.has("result") || data.getJSONObject("result") == null || !data.getJSONObject("result").has("order_id")) {
              sendNotification();
            } else {
              try {
                JSONObject jsonObj = data.getJSONObject("result");
                if (jsonObj.has("order_id") && !jsonObj.isNull("order_id")) {
                  updateAllOrders3(data);
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }

        } else {
          Logger.log("handlLumoNotification: data.length()  >  0 : FALSE");
          // generate notification
          sendNotification();
        }
      } else {
        Logger.log("handlLumoNotification: playloadString == null ");
        // generate notification
        sendNotification();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds and posts the notification for the current message. The body falls back from "key1" to
   * the message text ("mp_message" if that key exists, else "message") to "body" to an empty
   * string; for example, data holding only body "Hi" gives message "Hi" and then body text "Hi". A
   * non-empty notification body from the message replaces all of these.
   */
  private void sendNotification() {
    if (intent == null) {
      intent = new Intent(this, SplashActivity.class);
    }

    String playloadString = (String) remoteMessage.getDataOfMap()
        .get("payload");
    JSONObject data = null, result = null;
    if (playloadString != null) {
      Logger.log("sendNotification: playloadString != null ");
      Logger.log("sendNotification: playloadString  > " + playloadString);

      try {
        // Sound is first taken from payload.result.sound; a parse failure only skips the sound.
        data = new JSONObject(playloadString);
        if (data.length() > 0) {
          if (data.has("result")) {
            result = data.getJSONObject("result");
            Logger.log("sendNotification: result > " + result);
            if (result.has("sound") && !result.isNull("sound")) {
              soundUriString = result.getString("sound");
              Logger.log("sendNotification: soundUriString > " + soundUriString);
            }
          }
        }
        Logger.log("sendNotification: soundUriString > " + soundUriString);

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // The top-level "result" entry is read second, so a sound it names replaces one found in the
    // payload.
    String resultString = (String) remoteMessage.getDataOfMap()
        .get("result");
    if (resultString != null) {
      Logger.log("sendNotification: resultString != null ");
      Logger.log("sendNotification: resultString  > " + resultString);

      try {

        result = new JSONObject(resultString);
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

    Logger.log("sendNotification: resultString  mRemoteMessage.getDataOfMap() > " + (String) remoteMessage.getDataOfMap()
        .get("result"));
    // NEW_TASK is needed because the activity is started from a service context; CLEAR_TOP removes
    // any activities above an existing instance of the target.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // The notification's id is its PendingIntent's request code, so each notification opens its
    // own intent.
    int notificationId = getRandomNotificationId();
    // On Android 12 and later a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
    // added there; UPDATE_CURRENT replaces the extras of a pending intent with the same request
    // code.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      pendingIntent = PendingIntent
          .getActivity(
              this,
              notificationId,
              intent,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } else {
      pendingIntent = PendingIntent
          .getActivity(
              this,
              notificationId,
              intent,
              PendingIntent.FLAG_UPDATE_CURRENT);
    }

    String messageBody = "";

    // An empty data map leaves messageBody empty unless the notification part supplies a body.
    if (remoteMessage.getDataOfMap().size() > 0) {

      String title = (String) remoteMessage.getDataOfMap().get("title");
      String body = (String) remoteMessage.getDataOfMap().get("body");
      String message = "";


      if (remoteMessage.getDataOfMap().containsKey("mp_message")) {
        message = (String) remoteMessage.getDataOfMap().get("mp_message");
      } else {
        message = (String) remoteMessage.getDataOfMap().get("message");
      }

      if (remoteMessage.getDataOfMap().containsKey("mp_title")) {
        this.title = (String) remoteMessage.getDataOfMap().get("mp_title");
      }

      messageBody = (String) remoteMessage.getDataOfMap().get("key1");

      if (body == null) {
        body = "";
      }
      if (message == null) {
        message = body;
      }
      if (messageBody == null) {
        messageBody = message;
      }
    }

    if (remoteMessage.getNotification() != null) {
      remoteMessage.getNotification().getTitle();
      String navigateToBody = remoteMessage.getNotification().getBody();
      if (navigateToBody != null && !navigateToBody.isEmpty()) {
        messageBody = navigateToBody;
      }
    }
    // Only the sound name "alert_reaching_customer" picks the bundled resource; null or any other
    // name uses the device's default notification sound.
    if (soundUriString != null && !soundUriString.equalsIgnoreCase("")
        && soundUriString.equalsIgnoreCase("alert_reaching_customer")) {
      Logger.log("sendNotification: soundUriString > " + soundUriString);

      soundUri = Uri.parse("android.resource://" + getPackageName()
          + "/2131820544");
    } else {
      Logger.log("sendNotification: soundUriString > NULL");

      soundUri = RingtoneManager
          .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    }
    Logger.log("sendNotification: soundUri > " + soundUri);

    // With an empty body nothing is posted, even though the PendingIntent was already created.
    if (!messageBody.isEmpty()) {
      NotificationCompat.BigTextStyle bigTextStyleManga = new NotificationCompat.BigTextStyle();

      bigTextStyleManga.bigText(messageBody).setBigContentTitle(this.title == null ? getBaseContext().getString(R.string.app_name) : this.title);

      // The channel id here must match the channel created in onMessageReceived, or Android 8 and
      // later drops the notification.
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
          this, "Lumo").setSmallIcon(R.mipmap.ic_launcher_nana)
          .setContentTitle(this.title == null ? getBaseContext().getString(R.string.app_name) : this.title)
          .setContentText(messageBody).setStyle(bigTextStyleManga).setAutoCancel(true)
          .setColor(ContextCompat.getColor(this, R.color.green_light))
          .setSound(soundUri).setContentIntent(pendingIntent);

      getNotificationManager().notify(notificationId,
          notificationBuilder.build());
    }
  }

  /**
   * Starts the replacement alert screen directly with the order id, the action, extra minutes and
   * the start and end times. Strings default to empty and numbers to 0.
   */
  private void launchReplacementEndsActivity(JSONObject data) {


    Long endTime = Long.valueOf(0), startTime = Long.valueOf(0);
    int setExtraMin = 0;
    String notificationPayload = "", orderid = "";

    // without an order id every other value keeps its default
    try {
      orderid = data.getJSONObject("result").getString("order_id");
      // A failure in this inner block keeps the order id and any values read before it; for
      // example, a non-numeric end_time makes getLong throw, so start_time is never read and stays
      // 0.
      try {
        notificationPayload = data.getString("action");
        if (data.getJSONObject("result").has("set_extra_min")) {
          setExtraMin = data.getJSONObject("result").getInt("set_extra_min");
        }

        if (data.getJSONObject("result").has("end_time")) {
          endTime = data.getJSONObject("result").getLong("end_time");
        }
        if (data.getJSONObject("result").has("start_time")) {
          startTime = data.getJSONObject("result").getLong("start_time");
        }

      } catch (Exception e) {

      }
    } catch (Exception e) {

    }

    // A local intent that shadows the field, so the target that sendNotification would use is left
    // untouched.
    Intent intent = new Intent(this, AlertReplacementsEndsActivity.class);
    intent.putExtra("ORDER_ID", orderid);
    intent.putExtra("NOTIFICATION_PAYLOAD", notificationPayload);
    intent.putExtra("extra_mins", setExtraMin);
    intent.putExtra("NOIFICATION_END_TIME", endTime);
    intent.putExtra("NOIFICATION_START_TIME", startTime);
    // Required because startActivity is called from a service rather than an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);

  }

  /**
   * True only when a running process with this package's name has foreground importance. A null
   * process list gives false, and a failed package lookup leaves an empty name that matches no
   * process, so it also gives false.
   */
  public boolean isAppOnForeground(Context context) {
    ActivityManager activityManager = (ActivityManager) context
        .getSystemService(ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
    if (appProcesses == null) {
      return false;
    }
    String packageName;
    try {
      PackageInfo packageInfo = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0);
      packageName = packageInfo.packageName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      packageName = "";
    }

    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
          && appProcess.processName.equals(packageName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Notifies about an order update and tells open screens to refresh. A missing "action" or
   * "result" throws before anything happens; callers in this class always pass a payload with an
   * action.
   */
  public void updateAllOrders3(final JSONObject response) {
    Logger.log("updateAllOrders() called with: response = [" + response
        + "]");
    JSONObject jsonObj;
    try {
      response.getString("action");
      jsonObj = response.getJSONObject("result");

      if (jsonObj.has("order_id") && !jsonObj.isNull("order_id")) {
        Logger.log("updateAllOrders() has order_id > "
            + jsonObj.getString("order_id"));

        Intent in;
        // If the order has no local data, the notification opens the order list; otherwise it
        // opens the order detail screen with the message text and order id.
        if (OrderUtils
            .getOrderById(jsonObj.getString("order_id"))
            .getOrderData() == null) {
          in = new Intent(getBaseContext(),
              OrdersActivityTwo.class);
        } else {
          in = new Intent(getBaseContext(), OrderFullDetailActivity.class);
          in.putExtra("edit_order", false);
          // "NotifyUser" is read from the top level of the payload, not from result, and only on
          // the detail branch.
          if (response.has("NotifyUser") && !response.isNull("NotifyUser")) {
            notifyUser = response.getBoolean("NotifyUser");
          }
          notificationText = (String) remoteMessage.getDataOfMap()
              .get("key1");
          in.putExtra("NotificationTxt", notificationText);
          in.putExtra("isFromNotification", true);
          in.putExtra("isFromBar", false);
          in.putExtra("order_id", jsonObj.getString("order_id"));
        }
        intent = in;
        // The refresh events below are posted whether or not the user is notified.
        if (notifyUser) {
          sendNotification();
        }
        final JSONObject finalJsonObj = jsonObj;
        // Posting through the main looper runs the three events on the main thread, after
        // sendNotification has returned and in list, data, count order.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                    try {
                                                      EventBus.getDefault().post(
                                                          new UpdateOrderListsEvent(
                                                              "update_order_lists"));
                                                      EventBus.getDefault().post(
                                                          new LoadOrderDataEvent(
                                                              finalJsonObj
                                                                  .getString("order_id"),
                                                              "MyFirebaseMsgService"));
                                                      EventBus.getDefault().post(
                                                          new UpdateCountEvent(
                                                              finalJsonObj
                                                                  .getString("order_id")));
                                                    } catch (JSONException e) {
                                                      e.printStackTrace();
                                                    }
                                                  }
                                                }
        );
      } else {
        Logger.log("updateAllOrders() don't has any order_id > ");

        sendNotification();
      }
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // Every message is ignored while the guard says to skip.
    if (PushGuard.shouldSkip(this)) {
      return;
    }
    Logger.log("onMessageReceived() called with: remoteMessage = ["
        + remoteMessage + "]");

    appInForeground = isAppOnForeground(this);
    Logger.log("!AppController.isAppOnForeground(this)()  = ["
        + appInForeground + "]");

    // The channel must exist before any notify call on Android 8 and later; creating it again with
    // the same id does not make a second channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(
          "Lumo", getString(R.string.notification_channel_nana),
          NotificationManager.IMPORTANCE_HIGH);
      channel.setShowBadge(false);
      getNotificationManager().createNotificationChannel(channel);
    }

    // Braze returns true for messages it recognizes and displays itself, so they go no further.
    if (BrazeHuaweiPushHandler.handleHmsRemoteMessageData(this, remoteMessage.getDataOfMap())) {
      return;
    }

    Logger.log("onMessageReceived: " + remoteMessage);
    this.remoteMessage = remoteMessage;
    Logger.log("From: " + remoteMessage.getFrom());
    // The service instance can handle many messages, so per-message state is cleared before
    // routing.
    dataBundle = new Bundle();
    intent = null;
    soundUriString = null;

    // Check if message contains a data payload.
    if (remoteMessage.getDataOfMap().size() > 0) {
      Logger.log("Message data payload: "
          + remoteMessage.getData());
      dataMap = remoteMessage.getDataOfMap();

      for (int i = 0; i < remoteMessage.getDataOfMap().size(); i++) {
        for (Object key : remoteMessage.getDataOfMap().keySet()) {
          dataBundle
              .putString((String) key, (String) remoteMessage
                  .getDataOfMap().get(key));

        }
      }
    }

    // Check if message contains a notification payload.

    Logger.log("Message Notification MessageFrom: "
        + remoteMessage.getFrom());
    Logger.log("Message Notification MessageId: "
        + remoteMessage.getMessageId());
    Logger.log("Message Notification MessageType: "
        + remoteMessage.getMessageType());
    Logger.log("Message Notification MessageData: "
        + remoteMessage.getData());

    // The notification part is only logged here; sendNotification reads its body later.
    if (remoteMessage.getNotification() != null) {
      Logger.log("Message Notification : "
          + remoteMessage.getNotification());
      Logger.log("Message Notification Title: "
          + remoteMessage.getNotification().getTitle());
      Logger.log("Message Notification Body: "
          + remoteMessage.getNotification().getBody());

    }

    // Must run last, after remoteMessage and dataBundle are set, since every handler reads them.
    handleAppNotification();

  }


  @Override
  public void onNewToken(String token) {
    // The superclass call comes before the guard, so it runs even when the rest is skipped.
    super.onNewToken(token);
    if (PushGuard.shouldSkip(this)) {
      return;
    }
    // Stores the token, registers it with Braze, sets the needUpdateFcmToken preference to true
    // and passes the token to Adjust.
    AppController.preferences.edit()
        .putString("CLOUD_MESSAGING_TOKEN", token).apply();
    Braze.getInstance(this)
        .setRegisteredPushToken(token);
    Logger.log("Refreshed token received");
    AppController.preferences.edit()
        .putBoolean("needUpdateFcmToken", true).apply();
    Adjust.setPushToken(token, this);
  }
}
