/*
 * Holds one store as built by Gson from JSON, using the keys in the SerializedName annotations,
 * and passes it between Android components as a Parcelable. Payment methods, product menu, price
 * policy, first delivery time and replacement config each exist twice: as an object and as a
 * cached JSON string. The get...String-style getters serialize the object and overwrite the cache,
 * and the string setters parse into the object or store the text. writeToParcel sends the caches
 * as they stand, so refresh them first if the objects changed. A few getters also read from
 * StoreDatabase, keyed by storeId.
 */
package com.norlaria.nanamarket.store.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlaria.nanamarket.timeSlots.model.TimesItem;
import com.norlaria.nanamarket_v2.enities.AdUnit;
import com.norlaria.nanamarket_v2.enities.Category;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import cart.CartItem;
import logging.Logger;
import storage.StoreDatabase;

import sa.pellario.store.data.model.CategoryStyleModel;

@Instrumented
public class Store
	implements Parcelable
{
	private static final String TAG = Store.class.getSimpleName();
	/**
	 * No SerializedName, so Gson matches it to a JSON key spelled like the field; it still travels
	 * through the parcel as a double.
	 */
	public double itemSize;

	@SerializedName("type")
	public String	type;
	@SerializedName("is_open")
	public String	isOpenFlag;
	@SerializedName("allow_replacements")
	public int		allow_replacements;
	/**
	 * Boxed so it can be null. Gson creates the store through the no-arg constructor, so this 1
	 * stays when the key is absent, but an explicit JSON null clears it. That is why the parcel
	 * writes a presence byte before the float.
	 */
	@SerializedName("items_count_in_row")
	public Float	itemsCountInRow		= 1f;
	/**
	 * Starts null, so an unparcelled store without a ratio gets back null rather than 0 by way of
	 * the presence byte.
	 */
	@SerializedName("image_ratio")
	public Float	imageRatio			= null;
	@SerializedName("ad_units")
	public ArrayList<AdUnit>	adUnits	= new ArrayList<>();
	@SerializedName("priority")
	public int		priority			= 0;
	@SerializedName("is_slider")
	public int		isSlider			= 0;
	@SerializedName("market_group_name")
	public String	market_group_name;
	@SerializedName("extra_info")
	public String	extra_info;
	@SerializedName("web_page_link")
	public String	web_page_link;
	@SerializedName("replacement_threshold")
	public int		replacementThreshold= 0;
	@SerializedName("pending_order_id")		
	public String	pendingOrderId		= null;
	/**
	 * Package-private and unannotated, so Gson fills it only from a key named like the field.
	 * Otherwise it stays an empty list, and it is not parcelled.
	 */
	ArrayList<AdUnit>	storeBanner		= new ArrayList<AdUnit>();

	@SerializedName("not_available_small_txt")	private String	notAvailableSmallTxt;
	@SerializedName("not_available_large_txt")	private String	notAvailableLargeTxt;
	@SerializedName("location")					private String	location;
	@SerializedName("open_at")					private String	openAt;
	@SerializedName("close_at")					private String	closeAt;
	@SerializedName("rate")						private double	rate;
	@SerializedName("logo")						private String	logo;
	@SerializedName("img")						private String	img;
	@SerializedName("store_id")					private String	storeId;
	/**
	 * The JSON key is name; getName, setName and getShowStoreName all read or write this field.
	 */
	@SerializedName("name")						private String nameAr;
	@SerializedName("currency")					private String	currency;
	@SerializedName("mobile_code")				private String	mobileCode;
	@SerializedName("min_order_price")			private double	minimumOrder;
	@SerializedName("is_default")				private int		isDefault;
	@SerializedName("open_time")				private String	openTime;
	@SerializedName("notes")						private String	note;
	@SerializedName("instant_flag")				private int		isSupportInstant;
	@SerializedName("instant_msg")				private String	instantMsg;
	@SerializedName("instant_cost")				private double	instantCost;
	@SerializedName("instant_timeout")			private int		instantTimeout;
	@SerializedName("store_color")				private String	storeColor;
	@SerializedName("allow_instant_order")		private int		allow_instant_order;
	@SerializedName("allow_scheduled_order")	private int		allow_scheduled_order;
	@SerializedName("enable_replacment")		private int		enable_replacment;

	@SerializedName("reason")					private String						storeHintnote;
	@SerializedName("note_color")				private String						storeHintnoteColor;
	@SerializedName("allow_adding_custom_product")private int	allow_adding_custom_product;
	@SerializedName("allow_barcode_scanning")	private int		allow_barcode_scanning;
	@SerializedName("support_ticket")			private int		is_support_ticket;
	@SerializedName("gps_location")				private String	GPS_LOCATION;
	@SerializedName("is_lite_store")			private int		is_store_lite;
	@SerializedName("lite_store_notes")			private String						storeMarkDownView;
	@SerializedName("activate_replacement_in_shopping")private int	activate_replacement_in_shopping;
	@SerializedName("default_replacment_Option")private String						default_replacment_Option;
	/**
	 * Object half of the replacementsOptionsConfigString pair; the parcel carries both, the object
	 * via writeParcelable.
	 */
	@SerializedName("replacements_options_config")private ReplacementOptionConfig	replacementsOptionsConfig;
	@SerializedName("need_delivery_address") 	private int		isNeedDeliveryAddress;
	@SerializedName("default_payment_method") 	private String	default_payment_method;
	@SerializedName("free_delivery_from_amount")private double	free_delivery_from_amount;
	@SerializedName("business_sector") 			private String	BusinessSector;
	@SerializedName("retailer_id") 				private String	retailerId;
	/**
	 * Object half of firstDileveryTimeString; setFirstDileveryTime parses into it and
	 * getFirstDileveryTime serializes it.
	 */
	@SerializedName("first_delivery_time") 		private		    TimesItem firstStoreDileveryTime;
	/**
	 * Object half of PricePolicyString; setPricing_policy parses into it and getPricing_policy
	 * serializes it.
	 */
	@SerializedName("price_policy") 			private					PricePolicy storePricePlicy;
	/**
	 * Only the parcel constructor and Gson fill this list; setPaymentMethods changes the string
	 * alone.
	 */
	@SerializedName("payment_methods") private List<PaymentMethodsItem> paymentStoreMethods;
	/**
	 * Only the parcel constructor and Gson fill this list; setStoreMenu changes the string alone.
	 */
	@SerializedName("menu_of_products") private List<StoreMenu> StoreProductMenu;
	@SerializedName("enable_loyalty_rewards")	private			  	 int enable_loyalty_rewards;
	/**
	 * Holds either the raw text given to setFirstDileveryTime or the last pretty-printed output of
	 * getFirstDileveryTime, whichever ran last.
	 */
	String firstDileveryTimeString;
	private double total;

	/**
	 * PaymentMethodsString starts as an empty JSON array. A store parcelled before
	 * getPaymentMethods was ever called still sends valid JSON, which the parcel constructor
	 * parses into an empty list. The other three caches start null.
	 */
	String PaymentMethodsString = "[]",StoreMenuString,PricePolicyString,replacementsOptionsConfigString;

	/**
	 * Unannotated, so they are filled from JSON keys spelled like the fields or through the
	 * setters, and both are parcelled.
	 */
	private double	latitude, longitude;
	private String address_ID;
	private boolean isContainMesuredItems;
	private String pricing_policy_note;
	private String pricing_policy_title;
	private String pricing_policy_content;
	/**
	 * Overwritten from StoreDatabase on every getActive_list_id call, so this copy only matters
	 * for the parcel and for code reading the field directly.
	 */
	private long active_list_id;
	@SerializedName("mixpanel_store_name") private String mixpanel_store_name;
	@SerializedName("mixpanel_business_sector") private String mixpanel_business_sector;
	@SerializedName("max_cart_items") private int maxCartItems;
	@SerializedName("custom_search_placeholder") private String customSearchPlaceholder;
	@SerializedName("is_pre_order_payment_enabled") private int isPreOrderPaymentEnabled;
	/**
	 * Defaults to FALSE but becomes null if the JSON sends null, which is why the parcel encodes
	 * three states for it and for showBrands.
	 */
	@SerializedName("show_brands_titles") private Boolean showBrandsTitles = Boolean.FALSE;
	@SerializedName("show_brands") private Boolean showBrands = Boolean.FALSE;
	@SerializedName("subtitle") 	 	 private String subTitle;
	@SerializedName("store_kpi") 	 	 private StoreKpi storeKpi;
	@SerializedName("category_style") 	 CategoryStyleModel categoryStyle;
	@SerializedName("store_branch_id")	 private String storeBranchId;
	@SerializedName("market_segment")	 private String marketSegment;
	@SerializedName("coverage_id")	 	 private String coverageId;
	@SerializedName("attached_business_sector_id")	 private String attachedBusinessSectorId;


    /**
     * Kept in step with isOpenFlag only by setOpen, and parcelled. The isOpen() method does not
     * read it; it reads isOpenFlag.
     */
    int				isOpen;
	@SerializedName("categories")
	private ArrayList<Category>	categories;
	/**
	 * Lazy cache for getStorArrayListItems; not parcelled, so an unparcelled store loads it again
	 * from the database.
	 */
	private ArrayList<CartItem>	storArrayListItems;
	@SerializedName("store_style")
	StoreStyle storeStyle;
	@SerializedName("view_order") private int viewOrder;


	public String getFirstDileveryTime()
	{
		// A new pretty-printing Gson is built on each call, so the cached string has line breaks
		// and indentation.
		Gson		googleJson	= (new GsonBuilder()).setPrettyPrinting().create();
		// googleJson is declared as Gson, so the instanceof test is true and the call always goes
		// through GsonInstrumentation.toJson. The cache is overwritten each time, so calling this
		// before parcelling makes the parcel match the current object.
		firstDileveryTimeString=(!(googleJson instanceof Gson))?googleJson.toJson(firstStoreDileveryTime):GsonInstrumentation.toJson(googleJson,firstStoreDileveryTime);
		Logger.log("firstDileveryTimeString > " + firstDileveryTimeString);

		return firstDileveryTimeString;
	}	


	public String getPaymentMethods()
	{
		Gson		google			= (new GsonBuilder()).setPrettyPrinting().create();
		// The anonymous TypeToken subclass keeps the generic List<PaymentMethodsItem> type that
		// erasure would otherwise lose, so Gson serializes each element as a PaymentMethodsItem.
		Type		payment_methods	= (new TypeToken<List<PaymentMethodsItem>>()		{}).getType();
		// Overwrites whatever setPaymentMethods stored with the serialization of
		// paymentStoreMethods. A string set without a matching list is lost here.
		PaymentMethodsString		=(!(google instanceof Gson))?google.toJson(paymentStoreMethods, payment_methods):GsonInstrumentation.toJson(google, paymentStoreMethods, payment_methods);
		return PaymentMethodsString;
	}
	
	public String getPricing_policy(){
		// Uses a plain Gson, so this cache is compact JSON, unlike the pretty-printed output of
		// the other serializing getters.
		PricePolicyString=GsonInstrumentation.toJson(new Gson(), storePricePlicy);
		Logger.log("PricePolicyString > "+PricePolicyString);
		return PricePolicyString;		
	} 	
	
	public String getReplacementsOptionsConfigString(){
		Gson googleJson=(new GsonBuilder()).setPrettyPrinting().create();
		// Same pattern as getFirstDileveryTime: serialize the object and replace the cache that
		// writeToParcel will send.
		replacementsOptionsConfigString = (!(googleJson instanceof Gson))?googleJson.toJson(replacementsOptionsConfig):GsonInstrumentation.toJson(googleJson, replacementsOptionsConfig);
		return replacementsOptionsConfigString;		
	}

	public ArrayList<CartItem> getStorArrayListItems() {
		// The database is asked only while the cache is null. If the lookup itself returns null,
		// every later call queries again. The key comes from getActive_list_id, which makes its
		// own database call first.
		if(storArrayListItems==null) {
			storArrayListItems=StoreDatabase.getListItems(getActive_list_id(),storeId);
		}
		return storArrayListItems;
	}
	public String getStoreMenu(){
		Gson gson=(new GsonBuilder()).setPrettyPrinting().create();
		// Replaces any text stored by setStoreMenu with the serialization of StoreProductMenu.
		StoreMenuString= (!(gson instanceof Gson))?gson.toJson(StoreProductMenu):GsonInstrumentation.toJson(gson, StoreProductMenu);

		return StoreMenuString;
	}

	/**
	 * Works on the passed store rather than this. It serializes the store's menu to JSON and
	 * parses it back as a list. Any exception, or a null parse result, returns a new empty
	 * list. For example, a null menu serializes as "null", which parses back to null and yields
	 * the empty list. Each getStoreMenu call also refreshes that store's StoreMenuString.
	 */
	public List<StoreMenu> getStoreMenuList(Store store) {
		ArrayList<StoreMenu> storeMenuArrayList = new ArrayList<StoreMenu>();
		try {
			// Both the check and the parse call getStoreMenu, so the passed store's menu is
			// serialized twice, and its StoreMenuString ends up holding the second result.
			if(store.getStoreMenu()!=null)
			{
				Gson gson = new Gson();
				// A compact Gson parses the pretty-printed text the same way, because whitespace
				// between JSON tokens is ignored.
				List<StoreMenu> menus = GsonInstrumentation.fromJson(gson, store.getStoreMenu(), new TypeToken<List<StoreMenu>>(){}.getType());
				if(menus !=null)
					return menus;
			}
		}catch (Exception ignored){ }

		return storeMenuArrayList;
	}

	public String getaddress_ID()
	{
		// Lazy lookup keyed on storeId. A value set through setAddress_ID or read from the parcel
		// skips the database, and a null result means the next call looks again.
		if (this.address_ID == null) {
			this.address_ID = StoreDatabase.getAddressId(this.storeId);
		}
		return this.address_ID;
	}
	
	public void setFirstDileveryTime(String value){
		// A null argument becomes an empty JSON object. Gson parses that into a TimesItem with
		// default fields, so the object is never null after this call.
		if(value==null) value="{}";
		firstStoreDileveryTime = GsonInstrumentation.fromJson((new Gson()), value, TimesItem.class);
		// The raw input, or the empty object text, is cached as given rather than reformatted. It
		// is parcelled as is until getFirstDileveryTime rewrites it.
		firstDileveryTimeString = value;
	}
	
	public void setOpen(int flag)
	{
		// Keeps both open forms in step. For example, setOpen(1) gives the flag open and isOpen()
		// returns 1. setOpen(0), or any other value such as 2, gives closed and isOpen() returns
		// 0.
		isOpen = flag;
		if(isOpen==1)
			isOpenFlag = "open";
		else
			isOpenFlag = "closed";
	}

	public void setPricing_policy(String value){
		// Same null handling as setFirstDileveryTime. The text is cached as given, and a later
		// getPricing_policy replaces it with compact output.
		if(value==null) value="{}";
		storePricePlicy = GsonInstrumentation.fromJson((new Gson()), value, PricePolicy.class);
		PricePolicyString = value;
	}

	public void setReplacementsOptionsConfig(String value){
		if(value==null) value="{}";
		// Parses and caches the text together, so object and string agree until either is changed
		// alone.
		replacementsOptionsConfig = GsonInstrumentation.fromJson((new Gson()), value,ReplacementOptionConfig.class);
		replacementsOptionsConfigString = value;
	}

	public void setReplacementsOptionsConfig(ReplacementOptionConfig config){
		// Sets only the object. replacementsOptionsConfigString keeps its old text until
		// getReplacementsOptionsConfigString runs, and writeToParcel sends the object and that
		// string side by side.
		this.replacementsOptionsConfig = config;
	}

	@Override
	public String toString()
	{
		// Concatenation prints a null field as the text null, so this never throws on missing
		// values.
		String meg = "StoreId > "+getStoreId()+"\n";
			meg += "StoreName > "+getShowStoreName()+"\n";
			meg += "Note > "+getShowNote()+"\n";
			meg += "StoreHintnote"+getStoreHintnote()+"\n";
			meg += "StoreMarkDownView"+getStoreMarkDownView()+"\n";

			return meg;
	}

	/**
	 * ********************** ********************** ********************** START Parcelable
	 **/

	public Store() {}

	/**
	 * Zero tells Android the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {return 0;}

	/**
	 * The write order here is the wire format read back by Store(Parcel). Fields not written here
	 * (categories, adUnits, storeBanner, storeStyle, storArrayListItems) come back at their
	 * initial values after unparcelling: empty lists for adUnits and storeBanner, null for the
	 * rest. paymentStoreMethods and StoreProductMenu are rebuilt from their cached strings.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.isOpenFlag);
		dest.writeInt(this.allow_replacements);
		dest.writeString(this.type);
		// A presence byte comes first: 0 means null with no float after it, and 1 means a float
		// follows. Store(Parcel) must read the byte before deciding whether to read the float.
		if (itemsCountInRow == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeFloat(this.itemsCountInRow);
		}
		if (this.imageRatio == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeFloat(this.imageRatio);
		}
		dest.writeInt(this.priority);
		dest.writeInt(this.isSlider);
		dest.writeDouble(this.itemSize);
		dest.writeString(market_group_name);
		dest.writeString(this.extra_info);
		dest.writeString(this.web_page_link);
		dest.writeInt(this.replacementThreshold);
		dest.writeString(this.pendingOrderId);
		// The four cached strings are written as they stand. Nothing is serialized here, so call
		// the serializing getters first if the objects changed after the last cache update.
		dest.writeString(this.PaymentMethodsString);
		dest.writeString(this.StoreMenuString);
		dest.writeString(this.PricePolicyString);
		dest.writeString(this.firstDileveryTimeString);
		// The int open state travels separately from isOpenFlag and is restored as sent, even if
		// the two disagree.
		dest.writeInt(isOpen);
		dest.writeString(this.replacementsOptionsConfigString);
		dest.writeString(this.notAvailableSmallTxt);
		dest.writeString(this.notAvailableLargeTxt);
		dest.writeString(this.location);
		dest.writeString(this.openAt);
		dest.writeString(this.closeAt);
		dest.writeDouble(this.rate);
		dest.writeString(this.logo);
		dest.writeString(this.img);
		dest.writeString(this.storeId);
		dest.writeString(this.nameAr);
		dest.writeString(this.currency);
		dest.writeString(this.mobileCode);
		dest.writeDouble(this.minimumOrder);
		dest.writeInt(this.isDefault);
		dest.writeString(this.openTime);
		dest.writeString(this.note);
		dest.writeInt(this.isSupportInstant);
		dest.writeString(this.instantMsg);
		dest.writeDouble(this.instantCost);
		dest.writeInt(this.instantTimeout);
		dest.writeString(this.storeColor);
		dest.writeInt(this.allow_instant_order);
		dest.writeInt(this.allow_scheduled_order);
		dest.writeInt(this.enable_replacment);
		dest.writeString(this.storeHintnote);
		dest.writeString(this.storeHintnoteColor);
		dest.writeInt(this.allow_adding_custom_product);
		dest.writeInt(this.allow_barcode_scanning);
		dest.writeInt(this.is_support_ticket);
		dest.writeString(this.GPS_LOCATION);
		dest.writeInt(this.is_store_lite);
		dest.writeString(this.storeMarkDownView);
		dest.writeInt(this.activate_replacement_in_shopping);
		dest.writeString(this.default_replacment_Option);
		// writeParcelable accepts null and records it, so a missing config comes back as null
		// rather than failing.
		dest.writeParcelable(this.replacementsOptionsConfig, flags);
		dest.writeInt(this.isNeedDeliveryAddress);
		dest.writeString(this.default_payment_method);
		dest.writeDouble(this.free_delivery_from_amount);
		dest.writeString(this.BusinessSector);
		dest.writeString(this.retailerId);
		dest.writeParcelable(this.firstStoreDileveryTime, flags);
		dest.writeParcelable(this.storePricePlicy, flags);
		dest.writeInt(this.enable_loyalty_rewards);
		dest.writeDouble(this.total);
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeString(this.address_ID);
		// The boolean is written as a single byte, 1 or 0. The reader treats any nonzero byte as
		// true.
		dest.writeByte((byte)(this.isContainMesuredItems ? 1 : 0));
		dest.writeString(pricing_policy_note);
		dest.writeString(pricing_policy_title);
		dest.writeString(pricing_policy_content);
		// Sends the current field, not a fresh database value. Reading it back does not touch the
		// database, but the next getActive_list_id call replaces it.
		dest.writeLong(this.active_list_id);
		dest.writeString(this.mixpanel_store_name);
		dest.writeString(this.mixpanel_business_sector);
		dest.writeInt(this.maxCartItems);
		dest.writeString(this.customSearchPlaceholder);
		dest.writeInt(this.isPreOrderPaymentEnabled);
		// Three-state encoding: null is 0, TRUE is 1 and FALSE is 2. For example, FALSE writes 2,
		// and the reader maps 2, as anything other than 1, back to false.
		dest.writeByte((byte)(this.showBrandsTitles == null ? 0 : this.showBrandsTitles ? 1 : 2));
		dest.writeByte((byte)(this.showBrands == null ? 0 : this.showBrands ? 1 : 2));
		dest.writeString(this.subTitle);
		dest.writeParcelable(this.storeKpi, flags);
		dest.writeParcelable(this.categoryStyle, flags);
		dest.writeString(this.storeBranchId);
		dest.writeString(this.marketSegment);
		dest.writeString(this.coverageId);
		dest.writeString(this.attachedBusinessSectorId);
		// viewOrder is the last slot. A new field must go at the same position here and in
		// Store(Parcel), or every later read shifts.
		dest.writeInt(this.viewOrder);

	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them. The two JSON parses in the
	 * middle consume no parcel data, so they do not disturb that order.
	 */
	protected Store(Parcel in)
	{
		this.isOpenFlag = in.readString();
		this.allow_replacements = in.readInt();
		this.type = in.readString();
		if (in.readByte() == 0) {
			itemsCountInRow = null;
		} else {
			itemsCountInRow = in.readFloat();
		}
		if (in.readByte() == 0) {
			imageRatio = null;
		} else {
			imageRatio = in.readFloat();
		}
		this.priority = in.readInt();
		this.isSlider = in.readInt();
		this.itemSize = in.readDouble();
		this.market_group_name = in.readString();
		this.extra_info = in.readString();
		this.web_page_link = in.readString();
		this.replacementThreshold = in.readInt();
		this.pendingOrderId = in.readString();
		this.PaymentMethodsString = in.readString();
		this.StoreMenuString = in.readString();
		try {
			// Parse failures are swallowed and the list stays null. Every later field is still
			// read, so one bad string does not break unparcelling.
			this.paymentStoreMethods = GsonInstrumentation.fromJson(new Gson(), this.PaymentMethodsString, new TypeToken<List<PaymentMethodsItem>>(){}.getType());
		} catch (Exception ignored) { }
		try {
			this.StoreProductMenu = GsonInstrumentation.fromJson(new Gson(), this.StoreMenuString, new TypeToken<List<StoreMenu>>(){}.getType());
		} catch (Exception ignored) { }
		// These two strings and replacementsOptionsConfigString are only stored, not parsed. Their
		// objects are restored from their own parcelled copies further down.
		this.PricePolicyString = in.readString();
		this.firstDileveryTimeString = in.readString();
		this.isOpen = in.readInt();
		this.replacementsOptionsConfigString = in.readString();
		this.notAvailableSmallTxt = in.readString();
		this.notAvailableLargeTxt = in.readString();
		this.location = in.readString();
		this.openAt = in.readString();
		this.closeAt = in.readString();
		this.rate = in.readDouble();
		this.logo = in.readString();
		this.img = in.readString();
		this.storeId = in.readString();
		this.nameAr = in.readString();
		this.currency = in.readString();
		this.mobileCode = in.readString();
		this.minimumOrder = in.readDouble();
		this.isDefault = in.readInt();
		this.openTime = in.readString();
		this.note = in.readString();
		this.isSupportInstant = in.readInt();
		this.instantMsg = in.readString();
		this.instantCost = in.readDouble();
		this.instantTimeout = in.readInt();
		this.storeColor = in.readString();
		this.allow_instant_order = in.readInt();
		this.allow_scheduled_order = in.readInt();
		this.enable_replacment = in.readInt();
		this.storeHintnote = in.readString();
		this.storeHintnoteColor = in.readString();
		this.allow_adding_custom_product = in.readInt();
		this.allow_barcode_scanning = in.readInt();
		this.is_support_ticket = in.readInt();
		this.GPS_LOCATION = in.readString();
		this.is_store_lite = in.readInt();
		this.storeMarkDownView = in.readString();
		this.activate_replacement_in_shopping = in.readInt();
		this.default_replacment_Option = in.readString();
		// The class loader of the expected class is passed so Android can find and instantiate the
		// parcelled type; a written null returns null.
		this.replacementsOptionsConfig = in.readParcelable(ReplacementOptionConfig.class.getClassLoader());
		this.isNeedDeliveryAddress = in.readInt();
		this.default_payment_method = in.readString();
		this.free_delivery_from_amount = in.readDouble();
		this.BusinessSector = in.readString();
		this.retailerId = in.readString();
		this.firstStoreDileveryTime = in.readParcelable(TimesItem.class.getClassLoader());
		this.storePricePlicy = in.readParcelable(PricePolicy.class.getClassLoader());
		this.enable_loyalty_rewards = in.readInt();
		this.total = in.readDouble();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.address_ID = in.readString();
		this.isContainMesuredItems = in.readByte() != 0;
		this.pricing_policy_note = in.readString();
		this.pricing_policy_title = in.readString();
		this.pricing_policy_content = in.readString();
		this.active_list_id = in.readLong();
		this.mixpanel_store_name = in.readString();
		this.mixpanel_business_sector = in.readString();
		this.maxCartItems = in.readInt();
		this.customSearchPlaceholder = in.readString();
		this.isPreOrderPaymentEnabled = in.readInt();
		byte tmpShowBrandsTitles = in.readByte();
		// Reverses the three-state byte: 0 gives null, 1 gives true, and any other value gives
		// false.
		this.showBrandsTitles = tmpShowBrandsTitles == 0 ? null : tmpShowBrandsTitles == 1;
		byte tmpShowBrands = in.readByte();
		this.showBrands = tmpShowBrands == 0 ? null : tmpShowBrands == 1;
		this.subTitle = in.readString();
		this.storeKpi = in.readParcelable(StoreKpi.class.getClassLoader());
		this.categoryStyle = in.readParcelable(CategoryStyleModel.class.getClassLoader());
		this.storeBranchId = in.readString();
		this.marketSegment = in.readString();
		this.coverageId = in.readString();
		this.attachedBusinessSectorId = in.readString();
		this.viewOrder = in.readInt();

	}

	/**
	 * Android locates this static field by name to rebuild stores and arrays of stores from a
	 * parcel.
	 */
	public static final Creator<Store> CREATOR = new Creator<Store>()
	{
		@Override public Store createFromParcel(Parcel source) {return new Store(source);}

		@Override public Store[] newArray(int size) {return new Store[size];}
	};

	/** ********************** ********************** ********************** END Parcelable **********************
	 * ********************** **/

	public long getActive_list_id() {
		// Asks StoreDatabase on every call and stores the answer, so a value given to
		// setActive_list_id lasts only until the next read.
		this.active_list_id = StoreDatabase.getActiveListId(storeId);
		return active_list_id ;
	}

	public void setActive_list_id(long active_list_id) {
		this.active_list_id = active_list_id;
	}
	public int isOpen()
	{
		// Derived from the text flag, not the isOpen field, and case-insensitive. OPEN gives 1,
		// while closed, null or any other text gives 0.
		return (isOpenFlag != null && isOpenFlag.equalsIgnoreCase("open"))?1:0;
	}

	public int getAllow_replacements() {
		return allow_replacements;
	}

	public void setAllow_replacements(int allow_replacements) {
		this.allow_replacements = allow_replacements;
	}

	public boolean isContainMesuredItems() {
		return isContainMesuredItems;
	}

	public void setContainMesuredItems(boolean containMesuredItems) {
		isContainMesuredItems = containMesuredItems;
	}

	public void setnote(String note) {
		this.note = note;
	}

	public ReplacementOptionConfig getReplacementsOptionsConfig() {
		return replacementsOptionsConfig;
	}

	/**
	 * The getShow... methods only delegate, so they return null whenever the underlying field is
	 * null.
	 */
	public String getShowCurrency(){ return this.getCurrency(); }
	public String getShowLocation(){ return this.getLocation(); }
	public String getShowNote() {return this.getnote();}
	public String getShowStoreName() {return this.getName();}
	public void setTotal(double total) {this.total = total;}

	public String getMarket_group_name() {
		return market_group_name;
	}

	public void setMarket_group_name(String market_group_name) {
		this.market_group_name = market_group_name;
	}

	public String getExtra_info() {
		return extra_info;
	}

	public void setExtra_info(String extra_info) {
		this.extra_info = extra_info;
	}

	public String getWeb_page_link() {
		return web_page_link;
	}

	public void setWeb_page_link(String web_page_link) {
		this.web_page_link = web_page_link;
	}

	/**
	 * Returns the raw int from the JSON is_lite_store key, not a boolean.
	 */
	public int isLiteStore() {return is_store_lite;}
	public int isSupportInstant() {
		return isSupportInstant;
	}

	public void setSupportInstant(int isSupportInstant) {
		this.isSupportInstant = isSupportInstant;
	}

	public String getStoreColor() {
		return storeColor;
	}

	public void setStoreColor(String storeColor) {
		this.storeColor = storeColor;
	}

	public String getStoreHintnote() {
		return storeHintnote;
	}

	public void setStoreHintnote(String storeHintnote) {
		this.storeHintnote = storeHintnote;
	}

	public String getStoreHintnoteColor() {
		return storeHintnoteColor;
	}

	public void setStoreHintnoteColor(String storeHintnoteColor) {
		this.storeHintnoteColor = storeHintnoteColor;
	}

	public int is_support_ticket() {
		return is_support_ticket;
	}

	public void set_support_ticket(int is_support_ticket) {
		this.is_support_ticket = is_support_ticket;
	}

	public int isEnable_replacment()
	{
		return enable_replacment;
	}

	public void setEnable_replacment(int enable_replacment)
	{
		this.enable_replacment = enable_replacment;
	}

	public int isDefault() {
		return isDefault;
	}

	public void setDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getGPS_LOCATION() {
		return GPS_LOCATION;
	}

	public void setGPS_LOCATION(String gps_location) {
		this.GPS_LOCATION = gps_location;
	}

	public String getPricing_policy_note() {
		return pricing_policy_note;
	}

	public void setPricing_policy_note(String pricing_policy_note) {
		this.pricing_policy_note = pricing_policy_note;
	}

	public String getPricing_policy_title() {
		return pricing_policy_title;
	}

	public void setPricing_policy_title(String pricing_policy_title) {
		this.pricing_policy_title = pricing_policy_title;
	}

	public String getPricing_policy_content() {
		return pricing_policy_content;
	}

	public void setPricing_policy_content(String pricing_policy_content) {
		this.pricing_policy_content = pricing_policy_content;
	}

	public void setAddress_ID(String address_ID)
	{
		this.address_ID=address_ID;
	}

	public int isActivate_replacement_in_shopping() {
		return activate_replacement_in_shopping;
	}

	public void setActivate_replacement_in_shopping(int activate_replacement_in_shopping) {
		this.activate_replacement_in_shopping = activate_replacement_in_shopping;
	}

	public String getDefault_replacment_Option() {
		return default_replacment_Option;
	}

	public void setDefault_replacment_Option(String default_replacment_Option) {
		this.default_replacment_Option = default_replacment_Option;
	}

	public String getDefault_payment_method() {
		return default_payment_method;
	}

	public void setDefault_payment_method(String default_payment_method) {
		this.default_payment_method = default_payment_method;
	}

	public double getFree_delivery_from_amount() {
		return free_delivery_from_amount;
	}

	public void setFree_delivery_from_amount(double free_delivery_from_amount) {
		this.free_delivery_from_amount = free_delivery_from_amount;
	}

	public int getEnable_loyalty_rewards() {
		return enable_loyalty_rewards;
	}

	public void setEnable_loyalty_rewards(int enable_loyalty_rewards) {
		this.enable_loyalty_rewards = enable_loyalty_rewards;
	}

	public String getStoreId() {
		return storeId;
	}

	/**
	 * The database lookups for the active list, the address and the list items all key on this id.
	 * Values already cached in address_ID and storArrayListItems are kept when it changes.
	 */
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getName() {
		return nameAr;
	}

	public void setName(String nameAr) {
		this.nameAr = nameAr;
	}


	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getOpenAt() {
		return openAt;
	}

	public void setOpenAt(String openAt) {
		this.openAt = openAt;
	}

	public String getCloseAt() {
		return closeAt;
	}

	public void setCloseAt(String closeAt) {
		this.closeAt = closeAt;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getMinimumOrder() {
		return minimumOrder;
	}

	public void setMinimumOrder(double minimumOrder) {
		this.minimumOrder = minimumOrder;
	}

	public String getRetailerId() {
		return retailerId;
	}

	public void setRetailerId(String retailerId) {
		this.retailerId = retailerId;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getnote() {
		return note;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public double getInstantCost() {
		return instantCost;
	}

	public void setInstantCost(double instantCost) {
		this.instantCost = instantCost;
	}

	public String getInstantMsg() {
		return instantMsg;
	}

	public void setInstantMsg(String instantMsg) {
		this.instantMsg = instantMsg;
	}

	public int getInstantTimeout() {
		return instantTimeout;
	}

	public void setInstantTimeout(int instantTimeout) {
		this.instantTimeout = instantTimeout;
	}

	public int isAllow_instant_order() {
		return allow_instant_order;
	}

	public void setAllow_instant_order(int allow_instant_order) {
		this.allow_instant_order = allow_instant_order;
	}

	public int isAllow_scheduled_order() {
		return allow_scheduled_order;
	}

	public void setAllow_scheduled_order(int allow_scheduled_order) {
		this.allow_scheduled_order = allow_scheduled_order;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getTotal() {
		return total;
	}

	public void setMobileCode(String mobileCode) {
		this.mobileCode = mobileCode;
	}

	public String getMobileCode() {
		return mobileCode;
	}

	/**
	 * Stores only the text. paymentStoreMethods is unchanged, and the next getPaymentMethods call
	 * overwrites this string from that list.
	 */
	public void setPaymentMethods(final String value) {
		this.PaymentMethodsString=value;

	}

	public void setStoreMenu(String value) {
		// Stores only the text. getStoreMenu and getStoreMenuList work from StoreProductMenu, so
		// this value is used only by writeToParcel until the next getStoreMenu call replaces it.
		this.StoreMenuString = value;
	}

	public void setStorArrayListItems(ArrayList<CartItem> storArrayListItems) {
		// Replaces the lazy cache; passing null makes the next getStorArrayListItems call reload
		// from the database.
		this.storArrayListItems = storArrayListItems;
	}

	public void setStoreMarkDownView(String storeMarkDownView) {
		this.storeMarkDownView = storeMarkDownView;
	}

	public void setisNeedDeliveryAddress(int isNeedDeliveryAddress) {
		this.isNeedDeliveryAddress = isNeedDeliveryAddress;
	}

	public void setIs_store_lite(int is_store_lite) {
		this.is_store_lite = is_store_lite;
	}

	public int isAllow_adding_custom_product() {
		return allow_adding_custom_product;
	}

	public void setAllow_adding_custom_product(int allow_adding_custom_product) {
		this.allow_adding_custom_product = allow_adding_custom_product;
	}

	public int isAllow_barcode_scanning() {
		return allow_barcode_scanning;
	}

	public void setAllow_barcode_scanning(int allow_barcode_scanning) {
		this.allow_barcode_scanning = allow_barcode_scanning;
	}

	public String getStoreMarkDownView() {
		return storeMarkDownView;
	}

	/**
	 * Returns the raw int read from need_delivery_address.
	 */
	public int isisNeedDeliveryAddress() {
		return isNeedDeliveryAddress;
	}

	public ArrayList<AdUnit> getStoreBanner() {
		// Not filled from a SerializedName key and not parcelled, so after unparcelling it holds
		// the initial empty list.
		return storeBanner;
	}

	public void setStoreBanner(ArrayList<AdUnit> storeBanner) {
		this.storeBanner = storeBanner;
	}


	public String getNotAvailableLargeTxt() {
		return notAvailableLargeTxt;
	}

	public void setNotAvailableLargeTxt(String notAvailableLargeTxt) {
		this.notAvailableLargeTxt = notAvailableLargeTxt;
	}

	public String getNotAvailableSmallTxt() {
		return notAvailableSmallTxt;
	}

	public void setNotAvailableSmallTxt(String notAvailableSmallTxt) {
		this.notAvailableSmallTxt = notAvailableSmallTxt;
	}

	public String getBusinessSector() {
		return BusinessSector;
	}

	public void setBusinessSector(String businessSector) {
		BusinessSector = businessSector;
	}

	public void setMixpanel_business_sector(String mixpanel_business_sector) {
		this.mixpanel_business_sector = mixpanel_business_sector;
	}

	public String getMixpanel_business_sector() {
		return mixpanel_business_sector;
	}

	public String getMixpanel_store_name(){
		return mixpanel_store_name;
	}

	public void setMixpanel_store_name(String mixpanel_store_name) {
		this.mixpanel_store_name = mixpanel_store_name;
	}

	public int getMaxCartItems() {
		return maxCartItems;
	}

	public void setMaxCartItems(int maxCartItems) {
		this.maxCartItems = maxCartItems;
	}

	public String getCustomSearchPlaceholder() {
		return customSearchPlaceholder;
	}

	public void setCustomSearchPlaceholder(String customSearchPlaceholder) {
		this.customSearchPlaceholder = customSearchPlaceholder;
	}

	public void setIsPreOrderPaymentEnabled(int isPreOrderPaymentEnabled) {
		this.isPreOrderPaymentEnabled = isPreOrderPaymentEnabled;
	}

	public int getIsPreOrderPaymentEnabled() {
		return isPreOrderPaymentEnabled;
	}

	public Boolean getShowBrandsTitles() {
		return showBrandsTitles;
	}

	public void setShowBrandsTitles(Boolean showBrandsTitles) {
		this.showBrandsTitles = showBrandsTitles;
	}

	public Boolean getShowBrands() {
		return showBrands;
	}

	public void setShowBrands(Boolean showBrands) {
		this.showBrands = showBrands;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public StoreKpi getStoreKpi() {
		return storeKpi;
	}

	public ArrayList<Category> getCategories() {
		// Filled only by Gson from the categories key. It is not parcelled, so an unparcelled
		// store returns null here.
		return categories;
	}

	public CategoryStyleModel getCategoryStyle() {
		// Restored through readParcelable with its own class loader, so it survives the parcel
		// unlike categories and storeStyle.
		return categoryStyle;
	}

	public void setCategoryStyle(CategoryStyleModel categoryStyle) {
		this.categoryStyle = categoryStyle;
	}

	public String getStoreBranchId() {
		return storeBranchId;
	}

	public void setStoreBranchId(String storeBranchId) {
		this.storeBranchId = storeBranchId;
	}

	public String getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(String marketSegment) {
		this.marketSegment = marketSegment;
	}

	public String getCoverageId() {
		return coverageId;
	}

	public void setCoverageId(String coverageId) {
		this.coverageId = coverageId;
	}

	public String getAttachedBusinessSectorId() {
		return attachedBusinessSectorId;
	}

	public void setAttachedBusinessSectorId(String attachedBusinessSectorId) {
		this.attachedBusinessSectorId = attachedBusinessSectorId;
	}

	/**
	 * Filled only from the store_style key and not parcelled, so it is null after unparcelling
	 * unless set again.
	 */
	public StoreStyle getStoreStyle() {return storeStyle;}
	public void setStoreStyle(StoreStyle storeStyle) {this.storeStyle = storeStyle;}

	public int getViewOrder() {
		// Read from view_order and carried as the final int in the parcel.
		return viewOrder;
	}

	public void setViewOrder(int viewOrder) {
		this.viewOrder = viewOrder;
	}



}
