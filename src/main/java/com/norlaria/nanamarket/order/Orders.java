/*
 * Holds one customer order, filled by Gson from backend JSON under the @SerializedName keys, and
 * carries it between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * read and write the same fields in the same order, and only those fields survive a parcel.
 * Several setters take JSON strings and parse them into model objects, with getters that turn them
 * back into JSON. statusCodeOf turns a status name into the numeric status that getTrackingStep,
 * together with level, isConfirmed and isInstant, turns into a progress step from 0 to 4.
 */
package com.norlaria.nanamarket.order;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import com.norlaria.nanamarket.address.model.Address;
import com.norlaria.nanamarket.checkout.model.FeesResponse;
import com.norlaria.nanamarket.checkout.model.PreOrderResponse;
import com.norlaria.nanamarket.constructor.Staff;
import com.norlaria.nanamarket.order.model.LevelProgress;
import com.norlaria.nanamarket.product.model.Product;
import com.norlaria.nanamarket.store.model.PricePolicy;
import com.norlaria.nanamarket.store.model.ReplacementOptionConfig;
import com.norlaria.nanamarket.timeSlots.model.TimesItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.List;

import totals.TotalItem;

/**
 * Marked for the New Relic agent; the GsonInstrumentation calls below route Gson parsing and
 * writing through it.
 */
@Instrumented
public class Orders implements Parcelable {

    /**
     * Not carried through a parcel, unlike level; an unparcelled copy has null here.
     */
    @SerializedName("level_description")
    public
    String levelDescription;

    /**
     * Compared by getTrackingStep with "Reach Customer" and "Delivering"; it is dereferenced there
     * before status is checked, so it must be non-null when that method runs. Parcelled second to
     * last.
     */
    @SerializedName("level")
    public
    String level;

    /** The replacement window (OrderReplacement as JSON) while the order waits for replacements. */
    @SerializedName("replacement")
    public String replacementJson;

    /** The search for a driver of an instant order: when it started, how many there were, its state. */
    @SerializedName("search_start_time")
    public long searchStartTime;

    @SerializedName("search_attempts")
    public int searchAttempts;

    @SerializedName("search_status")
    public int searchStatus;

    /** 1: questions about the order go to customer support only, with no call to the staff. */
    @SerializedName("is_order_support_only")
    public int isOrderSupportOnly;

    /**
     * Not parcelled, and Gson leaves it null when the JSON has no chat_config key.
     */
    @SerializedName("chat_config")
    public ChatConfig chatConfig;

    /** The role of the staff member working on the order now (shopper or driver). */
    @SerializedName("staff_role")
    public String staffRole;

    /** 1: an instant order, delivered as soon as a driver takes it. */
    @SerializedName("delivery_type")
    public int deliveryType;

    /** How long an instant order looks for a driver. */
    @SerializedName("waiting_minutes")
    public int waitingMinutes;

    @SerializedName("sub_status")
    public String subStatus;

    /** 1: the order cannot be ordered again. */
    @SerializedName("reorder_flag")
    public int reorderFlag;

    /**
     * Starts as an empty Payment so an order without a payment key still has one; a JSON null
     * replaces it with null, which getPaymentMethod checks for.
     */
    @SerializedName("payment")
    public Payment payment = new Payment();

    @SerializedName("order_details_note")
    public String orderDetailsNote;

    @SerializedName("wait_title")
    public String waitTitle;

    /**
     * Like the other public fields above it, not written to a parcel.
     */
    @SerializedName("totals")
    public List<TotalItem> totals;

    @SerializedName("is_ratable")
    public boolean isRatable;

    @SerializedName("delivery_zone_id")
    public String deliveryZoneId;

    @SerializedName("delivery_area_id")
    public String deliveryAreaId;

    /** 1: the order can still move to another time slot. */
    @SerializedName("can_change_time")
    public int canChangeTime;

    /** Whether the customer can chat with the order's staff. */
    public static class ChatConfig {
        /**
         * Set by Gson through reflection; false when is_enabled is absent.
         */
        @SerializedName("is_enabled")
        boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** How the order is paid, and what the customer should know about it. */
    public static class Payment {
        @SerializedName("title")
        public String title;

        @SerializedName("message")
        public String message;
    }

    @SerializedName("delivery_title")
    public
    String deliveryTitle;

    /**
     * Read with timerFullValue and willShowTimer by isTimerActive; none of the three is parcelled,
     * so an unparcelled order never reports an active timer.
     */
    @SerializedName("timer_value")
    public
    int timerValue;

    @SerializedName("timer_full_value")
    public
    int timerFullValue;

    /**
     * Package-private flag; getTrackingStep treats 1 here like isConfirmed == 1 for statuses 0, 8
     * and 10. Written last to the parcel.
     */
    @SerializedName("is_instant")
    int isInstant;

    /**
     * No setter: only Gson fills it, and isTimerActive tests it first.
     */
    @SerializedName("will_show_timer")
    private
    boolean willShowTimer;

    /**
     * Stays "0000" when the JSON has no order_id; getOrderNumber then gives "#0000" and
     * getLocalOrderId looks up that id.
     */
    @SerializedName("order_id")
    private
    String orderId = "0000";

    private
    Long elapsedTime = 0L;

    @SerializedName("products")
    private List<Product> products;

    @SerializedName("delivery_address")
    private
    Address deliveryAddress;

    @SerializedName("location")
    private
    String location;

    @SerializedName("create_time")
    private
    long createTime;

    private
    int quantity;

    /**
     * toString prints this long under the label AddressId; it is separate from the String
     * addressId.
     */
    private
    long addressKey;

    @SerializedName("status")
    private
    int status;

    /**
     * writeToParcel's flags parameter shadows this field, so the method writes this.flags to store
     * it.
     */
    private
    int flags;

    /**
     * No accessor in this class; Gson can fill it by its Java name, and the parcel carries it
     * right after flags.
     */
    private
    int extraFlags;

    @SerializedName("original_order_products")
    private
    int originalOrderProducts;

    private
    String addressLine;

    private
    String startTime;

    /**
     * Public and also replaced by setTimeSlot from JSON; writeParcelable on it means TimesItem is
     * Parcelable.
     */
    @SerializedName("time_slot")
    public
    TimesItem timeSlot;

    /**
     * Kept together with replacementOptionsJson: setReplacementOptionsConfig fills both from one
     * string, and getReplacementOptionsJson rewrites the string from this object.
     */
    @SerializedName("replacements_options_config")
    private
    ReplacementOptionConfig replacementOptionsConfig;
    private
    String replacementOptionsJson;

    private
    String message;

    @SerializedName("store_name")
    private
    String storeName;

    private
    String storeAddress;

    @SerializedName("store_id")
    private
    String storeId;

    @SerializedName("type")
    private
    String type;

    private
    String note;

    @SerializedName("order_rate")
    private String orderRate;

    private
    int preparationTime;

    private
    int replacementCount;

    private
    int maxReplacements;

    private
    int estimatedTime;

    @SerializedName("total_price")
    private
    double totalPrice;

    @SerializedName("delivery_fees")
    private
    double deliveryFees;

    @SerializedName("remained")
    private
    double remained;

    @SerializedName("balance_discount")
    private
    double balanceDiscount;

    @SerializedName("order_total_price")
    private
    double orderTotalPrice;

    /**
     * No getter or setter here; only Gson, by the Java name, or the parcel fills it.
     */
    private
    String trackingUrl;

    private
    String cancelReason;

    @SerializedName("latitude")
    private
    double latitude;

    @SerializedName("longitude")
    private
    double longitude;

    @SerializedName("store_longitude")
    private
    double storeLongitude;

    @SerializedName("store_latitude")
    private
    double storeLatitude;

    /**
     * Public and also parsed from JSON by setStorePaymentMethod; getStorePaymentMethodJson writes
     * it back.
     */
    @SerializedName("store_payment_method")
    public
    PreOrderResponse.PaymentMethod storePaymentMethod;
    private
    String timeSlotId;

    @SerializedName("order_hash")
    private
    String orderHash;

    @SerializedName("delivered_date")
    private
    long deliveredDate;

    @SerializedName("order_actual_value")
    private
    double orderActualValue;

    @SerializedName("discount")
    private
    double discount;

    @SerializedName("instant_timeout")
    private
    int instantTimeout;

    @SerializedName("instant_order_flag")
    private
    int instantOrderFlag;

    @SerializedName("retry_count")
    private
    int retryCount;

    @SerializedName("instant_msg")
    private
    String instantMessage;

    @SerializedName("Instant_cost")
    private
    double instantCost;

    @SerializedName("instant_flag")
    private
    int instantFlag;

    @SerializedName("level_progress")
    private
    List<LevelProgress> levelProgress;

    @SerializedName("is_confirmed")
    private
    int isConfirmed;

    /**
     * Filled from the staff JSON array or, as a string, through setStaff; getStaffDetails returns
     * this same list.
     */
    @SerializedName("staff")
    private
    List<Staff> staff;

    @SerializedName("logo")
    private
    String logo;

    @SerializedName("address_name")
    private
    String addressName;

    @SerializedName("search_text")
    private
    String searchText;

    @SerializedName("timeout_text")
    private
    String timeoutText;

    @SerializedName("accepted_text")
    private
    String acceptedText;

    @SerializedName("delivering_text")
    private
    String deliveringText;

    @SerializedName("currency")
    private
    String currency;

    @SerializedName("shopping_text")
    private
    String shoppingText;

    @SerializedName("price_policy")
    private
    PricePolicy pricePolicy;

    private
    String priceNote;

    private
    String cancelNote;

    private
    String storeNote;

    @SerializedName("products_price_note")
    private
    String productsPriceNote;

    /**
     * Round-trips as JSON through setInvoiceImages and getInvoiceImagesJson, and goes into the
     * parcel with writeStringList.
     */
    @SerializedName("invoice_images")
    private
    List<String> invoiceImages;

    @SerializedName("current_staff_code")
    private
    int currentStaffCode;

    @SerializedName("counter_start_time")
    private
    long counterStartTime;

    @SerializedName("allow_scheduled_order")
    private
    int allowScheduledOrder;

    @SerializedName("is_lite_store")
    private
    int isLiteStore;

    @SerializedName("order_pricing_details")
    private
    List<FeesResponse.OrderPricingDetails> orderPricingDetails;

    @SerializedName("activate_replacement_in_shopping")
    private
    int activateReplacementInShopping;

    @SerializedName("default_replacement_option")
    private
    String defaultReplacementOption;

    @SerializedName("mixpanel_store_name")
    private
    String mixpanelStoreName;

    /**
     * Required by the Parcelable contract: Android calls createFromParcel to rebuild an order
     * through the Parcel constructor, and newArray for typed arrays, whose slots start null.
     */
    public static final Creator<Orders> CREATOR = new Creator<Orders>() {
        @Override
        public Orders createFromParcel(Parcel in) {
            return new Orders(in);
        }

        @Override
        public Orders[] newArray(int size) {
            return new Orders[size];
        }
    };

    /**
     * A String id, separate from the long addressKey that toString shows.
     */
    @SerializedName("address_id")
    private
    String addressId;

    private
    String addressNote;

    /**
     * Reads values in exactly the order writeToParcel writes them; adding, dropping or moving a
     * read or write on one side only shifts every later value and corrupts the rest or fails.
     * Field initializers run first, so unread fields keep them: payment is a fresh empty Payment,
     * elapsedTime is 0L, and every other unread field has its type's default.
     */
    protected Orders(Parcel in) {
        // createTypedArrayList pairs with writeTypedList and gives null back when a null list was
        // written.
        products = in.createTypedArrayList(Product.CREATOR);
        // First of two reads of deliveryAddress, matching the two writes; the second read, further
        // down, is the value that stays.
        deliveryAddress = in.readParcelable(Address.class.getClassLoader());
        location = in.readString();
        createTime = in.readLong();
        quantity = in.readInt();
        addressKey = in.readLong();
        orderId = in.readString();
        status = in.readInt();
        flags = in.readInt();
        extraFlags = in.readInt();
        originalOrderProducts = in.readInt();
        addressLine = in.readString();
        startTime = in.readString();
        timeSlot = in.readParcelable(TimesItem.class.getClassLoader());
        replacementOptionsConfig = in.readParcelable(ReplacementOptionConfig.class.getClassLoader());
        replacementOptionsJson = in.readString();
        message = in.readString();
        storeName = in.readString();
        storeAddress = in.readString();
        storeId = in.readString();
        type = in.readString();
        note = in.readString();
        orderRate = in.readString();
        preparationTime = in.readInt();
        replacementCount = in.readInt();
        maxReplacements = in.readInt();
        estimatedTime = in.readInt();
        totalPrice = in.readDouble();
        deliveryFees = in.readDouble();
        remained = in.readDouble();
        balanceDiscount = in.readDouble();
        orderTotalPrice = in.readDouble();
        trackingUrl = in.readString();
        cancelReason = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        storeLongitude = in.readDouble();
        storeLatitude = in.readDouble();
        storePaymentMethod = in.readParcelable(PreOrderResponse.PaymentMethod.class.getClassLoader());
        timeSlotId = in.readString();
        orderHash = in.readString();
        deliveredDate = in.readLong();
        orderActualValue = in.readDouble();
        discount = in.readDouble();
        instantTimeout = in.readInt();
        instantOrderFlag = in.readInt();
        retryCount = in.readInt();
        instantMessage = in.readString();
        instantCost = in.readDouble();
        instantFlag = in.readInt();
        levelProgress = in.createTypedArrayList(LevelProgress.CREATOR);
        isConfirmed = in.readInt();
        staff = in.createTypedArrayList(Staff.CREATOR);
        logo = in.readString();
        addressName = in.readString();
        searchText = in.readString();
        timeoutText = in.readString();
        acceptedText = in.readString();
        deliveringText = in.readString();
        currency = in.readString();
        shoppingText = in.readString();
        pricePolicy = in.readParcelable(PricePolicy.class.getClassLoader());
        priceNote = in.readString();
        cancelNote = in.readString();
        storeNote = in.readString();
        productsPriceNote = in.readString();
        // Pairs with writeStringList in writeToParcel.
        invoiceImages = in.createStringArrayList();
        currentStaffCode = in.readInt();
        counterStartTime = in.readLong();
        allowScheduledOrder = in.readInt();
        isLiteStore = in.readInt();
        // Needs FeesResponse.OrderPricingDetails.CREATOR, the same element type writeTypedList
        // wrote.
        orderPricingDetails = in.createTypedArrayList(FeesResponse.OrderPricingDetails.CREATOR);
        activateReplacementInShopping = in.readInt();
        defaultReplacementOption = in.readString();
        mixpanelStoreName = in.readString();
        addressId = in.readString();
        addressNote = in.readString();
        // Second read of deliveryAddress, matching its second write; it overwrites the value read
        // at the top.
        deliveryAddress = in.readParcelable(Address.class.getClassLoader());
        finalInvoiceLink = in.readString();
        paymentLink = in.readString();
        storeBranchId = in.readString();
        marketSegment = in.readString();
        // level and isInstant come last, mirroring the tail of writeToParcel.
        level = in.readString();
        isInstant = in.readInt();
    }

    /**
     * Declared after the Parcel constructor but still read and written there, near the end.
     */
    @SerializedName("final_invoice_link")
    private String finalInvoiceLink;

    @SerializedName("payment_link")
    private String paymentLink;

    @SerializedName("store_branch_id")
    private String storeBranchId;

    @SerializedName("market_segment")
    private String marketSegment;

    // Maps a status name to its numeric status code
    public static int statusCodeOf(String statusName) {
        // Builds the map anew on each call. Several names share a code: "Confirmed", "New Order"
        // and "Waiting for Shopping" give 0; "Delivering" and "Reach Customer" give 1; "Shopping",
        // "Packaged" and "Start Checkout" give 4.
        ArrayMap<String, Integer> statusMap = new ArrayMap<>();
        statusMap.put("Confirmed", 0);
        statusMap.put("New Order", 0);
        statusMap.put("Waiting for Shopping", 0);
        statusMap.put("Delivering", 1);
        statusMap.put("Delivered", 2);
        statusMap.put("Canceled", 3);
        statusMap.put("Shopping", 4);
        statusMap.put("Packaged", 4);
        statusMap.put("Start Checkout", 4);
        statusMap.put("Not Delivered Yet", 6);
        statusMap.put("Not Delivered", 7);
        statusMap.put("Pending Payment", 8);
        statusMap.put("Waiting for Delivering", 9);
        statusMap.put("Reach Customer", 1);

        // Lookup is exact and case-sensitive. A name missing from the map, or null, makes get
        // return null, and unboxing that to int throws NullPointerException. Example: "Packaged"
        // gives 4, which getTrackingStep turns into step 2.
        return statusMap.get(statusName);
    }

    /**
     * Gson creates orders through this public no-argument constructor, so field initializers such
     * as orderId and payment apply to parsed orders.
     */
    public Orders() {
    }

    public String getSearchText() {
        return searchText;
    }

    public int getIsLiteStore() {
        return isLiteStore;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getShoppingText() {
        return shoppingText;
    }

    /**
     * True only while a shown timer lies strictly between zero and its full value: with
     * willShowTimer true and timerFullValue 120, timerValue 30 gives true, while 0 or 120 gives
     * false, as does a full value of 0.
     */
    public boolean isTimerActive() {
        return willShowTimer && timerFullValue > 0 && timerValue > 0 && timerValue < timerFullValue;
    }

    public void setRemained(double remained) {
        this.remained = remained;
    }

    public String getTimeoutText() {
        return timeoutText;
    }

    public void setActivateReplacementInShopping(int activateReplacementInShopping) {
        this.activateReplacementInShopping = activateReplacementInShopping;
    }

    public void setReplacementOptionsConfig(String replacementOptionsConfig) {

        // A null string becomes "{}", which Gson parses into a ReplacementOptionConfig with
        // default fields, so this path sets an object rather than null.
        if (replacementOptionsConfig == null)
            replacementOptionsConfig = "{}";

        this.replacementOptionsConfig = GsonInstrumentation.fromJson(new Gson(), replacementOptionsConfig, ReplacementOptionConfig.class);
        // Keeps the string as passed (or "{}"); a later getReplacementOptionsJson call replaces it
        // with pretty-printed JSON built from the object.
        this.replacementOptionsJson = replacementOptionsConfig;
    }

    public String getInvoiceImagesJson() {
        return GsonInstrumentation.toJson(new Gson(), invoiceImages);
    }

    public void setPreparationTime(int preparationTime) {
        this.preparationTime = preparationTime;
    }

    public void setAddressNote(String addressNote) {
        this.addressNote = addressNote;
    }

    public int getIsConfirmed() {
        return isConfirmed;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getInstantOrderFlag() {
        return instantOrderFlag;
    }

    public void setAddressKey(long addressKey) {
        this.addressKey = addressKey;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type List<Staff>, so Gson builds Staff
     * elements instead of generic maps.
     */
    public void setStaff(String staff) {
        this.staff = GsonInstrumentation.fromJson(new Gson(), staff, new TypeToken<List<Staff>>() {
        }.getType());
    }

    public int getInstantFlag() {
        return instantFlag;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setAllowScheduledOrder(int allowScheduledOrder) {
        this.allowScheduledOrder = allowScheduledOrder;
    }

    public List<LevelProgress> getLevelProgress() {
        return levelProgress;
    }

    public void setBalanceDiscount(double balanceDiscount) {
        this.balanceDiscount = balanceDiscount;
    }

    public void setStoreBranchId(String storeBranchId) {
        this.storeBranchId = storeBranchId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setCounterStartTime(long counterStartTime) {
        this.counterStartTime = counterStartTime;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setCurrentStaffCode(int currentStaffCode) {
        this.currentStaffCode = currentStaffCode;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getMarketSegment() {
        return marketSegment;
    }

    public void setDefaultReplacementOption(String defaultReplacementOption) {
        this.defaultReplacementOption = defaultReplacementOption;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getMixpanelStoreName() {
        return mixpanelStoreName;
    }

    /**
     * Sets deliveredDate; createTime stays unchanged whatever the parameter is named.
     */
    public void setDeliveredDate(long createTime) {
        this.deliveredDate = createTime;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public double getOrderActualValue() {
        return orderActualValue;
    }

    public void setDeliveryFees(double deliveryFees) {
        this.deliveryFees = deliveryFees;
    }

    public void setStorePaymentMethod(String storePaymentMethod) {
        this.storePaymentMethod = GsonInstrumentation.fromJson(new Gson(), storePaymentMethod, PreOrderResponse.PaymentMethod.class);
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public void setStoreLatitude(double storeLatitude) {
        this.storeLatitude = storeLatitude;
    }

    public String getOrderHash() {
        return orderHash;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setStoreLongitude(double storeLongitude) {
        this.storeLongitude = storeLongitude;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOriginalOrderProducts() {
        return originalOrderProducts;
    }

    public void setOrderTotalPrice(double orderTotalPrice) {
        this.orderTotalPrice = orderTotalPrice;
    }

    /**
     * Replaces the public timeSlot with the TimesItem parsed from JSON; timeSlotId is a separate
     * field this does not touch.
     */
    public void setTimeSlot(String timeSlot) {
        this.timeSlot = GsonInstrumentation.fromJson(new Gson(), timeSlot, TimesItem.class);
    }

    public String getOrderPricingDetailsJson() {
        return GsonInstrumentation.toJson(new Gson(), orderPricingDetails);
    }

    public void setInstantTimeout(int instantTimeout) {
        this.instantTimeout = instantTimeout;
    }

    public void setReplacementCount(int replacementCount) {
        this.replacementCount = replacementCount;
    }

    public String getPaymentLink() {
        return paymentLink;
    }

    public void setInstantCost(double instantCost) {
        this.instantCost = instantCost;
    }

    public void setTimeSlotId(String timeSlotId) {
        this.timeSlotId = timeSlotId;
    }

    public String getPricePolicyJson() {
        return GsonInstrumentation.toJson(new Gson(), pricePolicy);
    }

    public void setInstantMessage(String instantMessage) {
        this.instantMessage = instantMessage;
    }

    public void setMaxReplacements(int maxReplacements) {
        this.maxReplacements = maxReplacements;
    }

    public String getStoreNote() {
        return storeNote;
    }

    public void setAcceptedText(String acceptedText) {
        this.acceptedText = acceptedText;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCancelNote() {
        return cancelNote;
    }

    public void setDeliveringText(String deliveringText) {
        this.deliveringText = deliveringText;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    /**
     * Unlike the other JSON getters, calls Gson directly rather than through GsonInstrumentation.
     */
    public String getProductsJson() {
        return new Gson().toJson(products);
    }

    /**
     * Returns the list held by this order, so the caller's changes to it show here too.
     */
    public List<Staff> getStaffDetails() {
        return staff;
    }

    public PricePolicy getPricePolicy() {
        return pricePolicy;
    }

    /**
     * Writes the public waitingMinutes field; there is no matching getter, so callers read the
     * field.
     */
    public void setWaitingTime(int waitingMinutes) {
        this.waitingMinutes = waitingMinutes;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getProductsPriceNote() {
        return productsPriceNote;
    }

    public void setShoppingText(String shoppingText) {
        this.shoppingText = shoppingText;
    }

    public int getActivateReplacementInShopping() {
        return activateReplacementInShopping;
    }

    public String getOrderRate() {
        return orderRate;
    }

    public void setTimeoutText(String timeoutText) {
        this.timeoutText = timeoutText;
    }

    public String getLocation() {
        return location;
    }

    public double getRemained() {
        return remained;
    }

    /**
     * Parses a JSON array of strings; the TypeToken keeps the element type as String.
     */
    public void setInvoiceImages(String invoiceImages) {
        this.invoiceImages = GsonInstrumentation.fromJson(new Gson(), invoiceImages, new TypeToken<List<String>>() {
        }.getType());
    }

    public String getAddressName() {
        return addressName;
    }

    public ReplacementOptionConfig getReplacementOptionsConfig() {
        return replacementOptionsConfig;
    }

    public void setIsConfirmed(int isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    public String getAddressId() {
        return addressId;
    }

    /**
     * Has a side effect: re-serializes replacementOptionsConfig with pretty printing and stores
     * the result in replacementOptionsJson before returning it, so the string kept by
     * setReplacementOptionsConfig gives way to this formatted form.
     */
    public String getReplacementOptionsJson() {
        return replacementOptionsJson = GsonInstrumentation.toJson(new GsonBuilder().setPrettyPrinting().create(), replacementOptionsConfig);
    }

    public void setInstantOrderFlag(int instantOrderFlag) {
        this.instantOrderFlag = instantOrderFlag;
    }

    public double getBalanceDiscount() {
        return balanceDiscount;
    }

    public String getAddressNote() {
        return addressNote;
    }

    public void setInstantFlag(int instantFlag) {
        this.instantFlag = instantFlag;
    }

    public long getCounterStartTime() {
        return counterStartTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setIsLiteStore(int isLiteStore) {
        this.isLiteStore = isLiteStore;
    }

    public int getCurrentStaffCode() {
        return currentStaffCode;
    }

    public String getStaffJson() {
        return GsonInstrumentation.toJson(new Gson(), staff);
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getDefaultReplacementOption() {
        return defaultReplacementOption;
    }

    public int getStatus() {
        return status;
    }

    public void setLevelProgress(List<LevelProgress> levelProgress) {
        this.levelProgress = levelProgress;
    }

    public long getDeliveredDate() {
        return deliveredDate;
    }

    public int getAllowScheduledOrder() {
        return allowScheduledOrder;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getStoreBranchId() {
        return storeBranchId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCurrency() {
        return currency;
    }

    public void setMarketSegment(String marketSegment) {
        this.marketSegment = marketSegment;
    }

    public double getDeliveryFees() {
        return deliveryFees;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setMixpanelStoreName(String mixpanelStoreName) {
        this.mixpanelStoreName = mixpanelStoreName;
    }

    public String getMessage() {
        return message;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setEstimatedTime(int estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public String getStorePaymentMethodJson() {
        return GsonInstrumentation.toJson(new Gson(), storePaymentMethod);
    }

    public void setOrderActualValue(double orderActualValue) {
        this.orderActualValue = orderActualValue;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public double getStoreLatitude() {
        return storeLatitude;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getLogo() {
        return logo;
    }

    public void setOrderHash(String orderHash) {
        this.orderHash = orderHash;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public double getStoreLongitude() {
        return storeLongitude;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getType() {
        return type;
    }

    public void setOriginalOrderProducts(int originalOrderProducts) {
        this.originalOrderProducts = originalOrderProducts;
    }

    public double getDiscount() {
        return discount;
    }

    public String getTimeSlotJson() {
        return GsonInstrumentation.toJson(new Gson(), timeSlot);
    }

    /**
     * The TypeToken carries List<FeesResponse.OrderPricingDetails> so each element is parsed as
     * that type; getOrderPricingDetailsJson is the reverse.
     */
    public void setOrderPricingDetails(String orderPricingDetails) {
        this.orderPricingDetails = GsonInstrumentation.fromJson(new Gson(), orderPricingDetails, new TypeToken<List<FeesResponse.OrderPricingDetails>>() {
        }.getType());
    }

    public String getFinalInvoiceLink() {
        return finalInvoiceLink;
    }

    public String getTimeSlotId() {
        return timeSlotId;
    }

    public void setPaymentLink(String paymentLink) {
        this.paymentLink = paymentLink;
    }

    // Step index of the order in the tracking progress (0..4)
    public int getTrackingStep() {
        // Checks run top-down and the first match wins: status 1 gives 4 when level is "Reach
        // Customer" or "Delivering" and 3 for any other level; status 9 gives 3; status 4 gives 2;
        // status 0, 8 or 10 gives 1 when isConfirmed or isInstant is 1. level is dereferenced in
        // the very first test, so it must be non-null whatever the status.
        if (
                (level.equals("Reach Customer") && status == 1)
                        ||
                        (level.equals("Delivering") && status == 1)
        )
            return 4;
        else if (
                status == 9
                        || (!level.equals("Reach Customer") && status == 1)
        )
            return 3;
        else if (
                status == 4
        )
            return 2;
        else if (
                (
                        (status == 0 && isConfirmed == 1) ||
                                (status == 0 && isInstant == 1) ||
                                (status == 8 && isConfirmed == 1) ||
                                (status == 8 && isInstant == 1) ||
                                (status == 10 && isConfirmed == 1) ||
                                (status == 10 && isInstant == 1)
                )
        )
            return 1;
        // Everything else is step 0, e.g. status 0 with isConfirmed and isInstant both 0, or
        // status 2 or 3. Traced example: statusCodeOf("Delivering") is 1, and with level
        // "Delivering" that gives 4.
        return 0;
    }

    public TimesItem getTimeSlot() {
        return timeSlot;
    }

    /**
     * Parses a JSON object into the PricePolicy that getPricePolicy returns and getPricePolicyJson
     * writes back.
     */
    public void setPricePolicy(String pricePolicy) {
        this.pricePolicy = GsonInstrumentation.fromJson(new Gson(), pricePolicy, PricePolicy.class);
    }

    public int getInstantTimeout() {
        return instantTimeout;
    }

    /**
     * Boxed Long, starting at 0L; no method here changes it.
     */
    public Long getElapsedTime() {
        return elapsedTime;
    }

    public void setStoreNote(String storeNote) {
        this.storeNote = storeNote;
    }

    public double getInstantCost() {
        return instantCost;
    }

    public int getReplacementCount() {
        return replacementCount;
    }

    public void setPriceNote(String priceNote) {
        this.priceNote = priceNote;
    }


    @Override
    public String toString() {
        // Builds a short debug summary of nine fields, one per line; AddressId shows addressKey,
        // and TimeSlot prints through TimesItem's toString, or "null" when unset.
        StringBuilder result = new StringBuilder();
        result.append("Order::");
        result.append("\norderId > ").append(orderId).append("\n");
        result.append("status > ").append(status).append("\n");
        result.append("StoreId > ").append(storeId).append("\n");
        result.append("Store_type > ").append(type).append("\n");
        result.append("AddressId > ").append(addressKey).append("\n");
        result.append("startTime > ").append(startTime).append("\n");
        result.append("TimeSlot > ").append(timeSlot).append("\n");
        result.append("timeSlotId > ").append(timeSlotId).append("\n");
        result.append("StoreName > ").append(storeName).append("\n");
        return result.toString();
    }

    public String getInstantMessage() {
        return instantMessage;
    }

    public double getOrderTotalPrice() {
        return orderTotalPrice;
    }

    public void setCancelNote(String cancelNote) {
        this.cancelNote = cancelNote;
    }

    public String getAcceptedText() {
        return acceptedText;
    }

    public int getMaxReplacements() {
        return maxReplacements;
    }

    public void setProductsPriceNote(String productsPriceNote) {
        this.productsPriceNote = productsPriceNote;
    }

    public String getDeliveringText() {
        return deliveringText;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setOrderRate(String orderRate) {
        this.orderRate = orderRate;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format the Parcel constructor reads back value by value, so
     * the two must change together. The flags parameter is passed on to each nested
     * writeParcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(products);
        dest.writeParcelable(deliveryAddress, flags);
        dest.writeString(location);
        dest.writeLong(createTime);
        dest.writeInt(quantity);
        dest.writeLong(addressKey);
        dest.writeString(orderId);
        dest.writeInt(status);
        dest.writeInt(this.flags);
        dest.writeInt(extraFlags);
        dest.writeInt(originalOrderProducts);
        dest.writeString(addressLine);
        dest.writeString(startTime);
        dest.writeParcelable(timeSlot, flags);
        dest.writeParcelable(replacementOptionsConfig, flags);
        dest.writeString(replacementOptionsJson);
        dest.writeString(message);
        dest.writeString(storeName);
        dest.writeString(storeAddress);
        dest.writeString(storeId);
        dest.writeString(type);
        dest.writeString(note);
        dest.writeString(orderRate);
        dest.writeInt(preparationTime);
        dest.writeInt(replacementCount);
        dest.writeInt(maxReplacements);
        dest.writeInt(estimatedTime);
        dest.writeDouble(totalPrice);
        dest.writeDouble(deliveryFees);
        dest.writeDouble(remained);
        dest.writeDouble(balanceDiscount);
        dest.writeDouble(orderTotalPrice);
        dest.writeString(trackingUrl);
        dest.writeString(cancelReason);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(storeLongitude);
        dest.writeDouble(storeLatitude);
        dest.writeParcelable(storePaymentMethod, flags);
        dest.writeString(timeSlotId);
        dest.writeString(orderHash);
        dest.writeLong(deliveredDate);
        dest.writeDouble(orderActualValue);
        dest.writeDouble(discount);
        dest.writeInt(instantTimeout);
        dest.writeInt(instantOrderFlag);
        dest.writeInt(retryCount);
        dest.writeString(instantMessage);
        dest.writeDouble(instantCost);
        dest.writeInt(instantFlag);
        dest.writeTypedList(levelProgress);
        dest.writeInt(isConfirmed);
        dest.writeTypedList(staff);
        dest.writeString(logo);
        dest.writeString(addressName);
        dest.writeString(searchText);
        dest.writeString(timeoutText);
        dest.writeString(acceptedText);
        dest.writeString(deliveringText);
        dest.writeString(currency);
        dest.writeString(shoppingText);
        dest.writeParcelable(pricePolicy, flags);
        dest.writeString(priceNote);
        dest.writeString(cancelNote);
        dest.writeString(storeNote);
        dest.writeString(productsPriceNote);
        dest.writeStringList(invoiceImages);
        dest.writeInt(currentStaffCode);
        dest.writeLong(counterStartTime);
        dest.writeInt(allowScheduledOrder);
        dest.writeInt(isLiteStore);
        dest.writeTypedList(orderPricingDetails);
        dest.writeInt(activateReplacementInShopping);
        dest.writeString(defaultReplacementOption);
        dest.writeString(mixpanelStoreName);
        dest.writeString(addressId);
        dest.writeString(addressNote);
        // deliveryAddress is written a second time here, matching the second read in the Parcel
        // constructor.
        dest.writeParcelable(deliveryAddress, flags);
        dest.writeString(finalInvoiceLink);
        dest.writeString(paymentLink);
        dest.writeString(storeBranchId);
        dest.writeString(marketSegment);
        dest.writeString(level);
        // Last value written; the constructor's final read must stay isInstant.
        dest.writeInt(isInstant);


    }

    // An order being edited: whether it can still be edited, the last change the backend told of.
    @SerializedName("can_edit")
    private int canEdit;

    /**
     * These edit fields sit outside both parcel methods, so an unparcelled copy has 0 for canEdit
     * and editLocked, null latestStatus and 0 latestUpdate.
     */
    @SerializedName("edit_locked")
    private int editLocked;

    @SerializedName("latest_status")
    private String latestStatus;

    @SerializedName("latest_update")
    private long latestUpdate;

    public int getCanEdit() {
        return canEdit;
    }

    public int getEditLocked() {
        return editLocked;
    }

    public String getLatestStatus() {
        return latestStatus;
    }

    public void setLatestStatus(String latestStatus) {
        this.latestStatus = latestStatus;
    }

    public long getLatestUpdate() {
        return latestUpdate;
    }

    public void setLatestUpdate(long latestUpdate) {
        this.latestUpdate = latestUpdate;
    }

    /** The device's list holding the order's products (orders.OrderUtils.saveOrderProducts). */
    public long getLocalOrderId() {
        // Delegates to OrderUtils.getOrderListId with the String orderId, so an order still
        // holding the default "0000" looks up that id.
        return orders.OrderUtils.INSTANCE.getOrderListId(orderId);
    }

    public String getOrderNumber() {
        // Prefixes the raw id: orderId "51234" gives "#51234"; a null orderId gives "#null", since
        // string concatenation prints null that way.
        return "#" + orderId;
    }

    public String getOrderStatus() {
        // The numeric status as text, e.g. 4 gives "4", not the status name that statusCodeOf
        // takes.
        return String.valueOf(status);
    }

    public String getPaymentMethod() {
        // Guards against a JSON null having replaced the initial empty Payment; an empty Payment
        // gives a null title too.
        return payment == null ? null : payment.title;
    }

    public com.norlaria.nanamarket.store.model.Store getStore() {
        // Builds a new Store on each call with only storeId and storeName set; changes made to it
        // do not reach this order.
        com.norlaria.nanamarket.store.model.Store store = new com.norlaria.nanamarket.store.model.Store();
        store.setStoreId(storeId);
        store.setName(storeName);
        return store;
    }
}
