/*
 * Maps each data-binding layout of this module to the binding class that wraps its inflated root
 * view, and checks the root's tag before building anything. A static table turns an R.layout
 * resource id into a dense local index from 1 to 182. getDataBinder looks that index up, reads the
 * root view's tag and hands off to one of four group methods chosen by (index - 1) / 50. Each
 * group method switches on the index and builds the binding only when the tag names the expected
 * layout. getLayoutId goes the other way, from a tag string back to a layout id, by reflection on
 * R.layout with the table as a filter; convertBrIdToString names a BR id by scanning BR's fields,
 * and collectDependencies hands out mappers from four other packages.
 */
package com.norlaria.nanamarket;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import java.util.ArrayList;
import java.util.List;

import r8.StoreContentBinding;
import r8.WeigtableLayoutMeuredLayoutBinding;
import r8.ActivityHelpCenterBinding;
import r8.ActivitySearchStoreBinding;
import r8.BlockOrderContactUsLayoutBinding;
import r8.CouponItemLayoutBinding;
import r8.FragmentCategoryProductsBinding;
import r8.FragmentStoreBinding;
import r8.ItemBannerViewBinding;
import r8.ItemHomeBusinessSectorBinding;
import r8.ItemSectionHeaderBinding2;
import r8.ItemTimeSlotsTimesBinding;
import r8.ActionbarLayoutCloseBinding;
import r8.PricesPromotionItemLayoutBinding;
import r8.ReplacementCurrentProductItemLayoutBinding;
import r8.StoreHeaderBinding;
import r8.ActivityHomeBinding;
import r8.ActivitySingleQuestionBinding2;
import r8.BlockOrderDetailsItemsProductLayoutBinding;
import r8.CurrentProductRepaceCheckoutBinding;
import r8.FragmentChooseActionDialogBinding;
import r8.FragmentStoreListDialogBinding;
import r8.ItemBundleLayoutBinding;
import r8.ItemHomeDarkStoreBinding;
import r8.ItemSortTypeBinding;
import r8.LayoutNoInternetRetryBinding;
import r8.ActionbarProductDetailsBinding;
import r8.ProductBundleLayoutBinding;
import r8.ReplacementProductQuantityBinding;
import r8.StoreIconViewBinding;
import r8.ActivityInviteFriendsBinding;
import r8.ActivityStoreBinding;
import r8.BlockOrderDetailsOrderStatusesLayoutBinding;
import r8.DialogFragmentReportProductStoreBinding;
import r8.FragmentFilterBusinessSectorDialogBinding;
import r8.GpsAccuracyAndPinLayoutBinding;
import r8.ItemBusinessSectorBinding;
import r8.ItemHomeHighlightedStoresListBinding;
import r8.ItemStoreBannerBinding;
import r8.LayoutOrderStatusBoxBinding;
import r8.ActivityActivationTwoBinding;
import r8.ProductItemMainLayoutBinding;
import r8.ReplacementsDetailsSectionLayoutBinding;
import r8.StoreListitemViewBinding;
import r8.ActivityLoaylityMarkLayoutBinding;
import r8.ActivityStoreLiteBinding;
import r8.BlockOrderOthersLayoutBinding;
import r8.DotsProgressLayoutBinding;
import r8.FragmentForceReplacemntCheckoutListDialogBinding;
import r8.HeaderHistoryItemBinding;
import r8.ItemCancelOptionBinding;
import r8.ItemHomeMultipleBannersBinding;
import r8.ItemStoreBannersBinding2;
import r8.LocationDisclosureViewBinding;
import r8.ActivityAddressMapsBinding;
import r8.ProductListHeaderBinding;
import r8.ReplacmentItemBinding;
import r8.StoreNewHeaderBinding;
import r8.ActivityMainCategoriesMasterScreenLayoutBinding;
import r8.ActivitySuccessOrderBinding;
import r8.BrandsHeaderBinding;
import r8.EditAddressBottomSheetContentViewBinding;
import r8.FragmentHomeBinding;
import r8.HelpCenterChatItemBinding;
import r8.ItemCardNotificationGroupBinding;
import r8.ItemHomeSectorStoresListBinding;
import r8.ItemStoreBrandBinding;
import r8.MapDetasilsFragmentLayoutBinding;
import r8.ActivityAlertReplacementsEndsBinding;
import r8.ProductListItemBinding;
import r8.SearchHeaderBinding;
import r8.StoresLocationViewstubBinding;
import r8.ActivityNotificationSettingsBinding;
import r8.ActivityTimeSlotsBinding;
import r8.CancelOrderFragmentBinding;
import r8.ExtraFeesItemBinding;
import r8.FragmentLanguageBinding;
import r8.HelpCenterQuestionItemBinding;
import r8.ItemCheckExchangeBinding;
import r8.ItemHomeSectorsListBinding;
import r8.ItemStoreBrandsBinding2;
import r8.MapEditAddressLayoutBinding;
import r8.ActivityAllUserAddressesBinding;
import r8.PromotionItemLayoutBinding;
import r8.SelectAddressTypeLayoutBinding;
import r8.StoresMainViewstubBinding;
import r8.ActivityOrderCheckoutActivityBinding;
import r8.ActivityUserProfileBinding;
import r8.CartEntryTotalLayoutBinding;
import r8.FavouriteListitemProductViewBinding;
import r8.FragmentLocationDisclosureBinding;
import r8.HighlightedBusinessSectorItemBinding;
import r8.ItemCheckoutPaymentAdapterBinding;
import r8.ItemHomeStoreBinding;
import r8.ItemStoreCategoriesBinding2;
import r8.MapToolbarSearchBinding;
import r8.ActivityBrazeNewsBinding;
import r8.QuantityLayoutBinding;
import r8.SizeTagItemCatBinding;
import r8.StoresVoteViewstubBinding;
import r8.ActivityOrderReplacemenBinding;
import r8.ActivityViewAllProductsOrderBinding;
import r8.CartItemDetailsLayoutBinding;
import r8.FragmentAboutAppBinding;
import r8.FragmentOrderDetailsBinding;
import r8.HighlightedBusinessSectorSingleItemBinding;
import r8.ItemCountryOptionBinding;
import r8.ItemHomeStoresListBinding;
import r8.ItemStoreCategoryBinding;
import r8.MasterBrandItemBinding;
import r8.ActivityChatBinding;
import r8.QuestionLayoutItemBinding;
import r8.SizeTagItemProductBinding;
import r8.SubCatTabItemBinding;
import r8.ActivityPricingPolicyLayoutBinding;
import r8.AddProductItemLayoutBinding;
import r8.CartTotalLayoutBinding;
import r8.FragmentAddCustomProductBinding;
import r8.FragmentProductListBinding;
import r8.HomeHeaderBinding;
import r8.ItemCustomProductBinding;
import r8.ItemKeywordSearchLayoutBinding;
import r8.ItemStoreCategoryCardBinding;
import r8.MenuItemStoreLiteLayoutBinding;
import r8.ActivityChatSupportBinding;
import r8.RateItemFacesLayoutBinding;
import r8.SlidingFavouriteDeleteSwipeArBinding;
import r8.SlidingFavouriteDeleteSwipeBinding;
import r8.SuggestionItemInDetailsBinding;
import r8.ActivityProductItemDetailsBinding;
import r8.AddressActiveCardviewItemBinding;
import r8.CategoriesHeaderBinding;
import r8.FragmentBottomSheetReferalBinding;
import r8.FragmentProfileUserSettingBinding;
import r8.IcCheckoutMultipleItemHeaderLayoutBinding;
import r8.ItemDateBinding;
import r8.ItemNotificationRecycleBinding;
import r8.ItemStoreFirstTimeSlotBinding;
import r8.MultipleCheckoutButtonLayoutBinding;
import r8.ActivityChooseStoreMainScrollingBinding;
import r8.RecommendedProductItemLayoutBinding;
import r8.SortTypesFragmentBinding;
import r8.SupportEmailAndCustomerQuestionBinding;
import r8.ActivityProductsFilterBinding;
import r8.BottomSheetAllUserAddressesBinding;
import r8.ChatItemMsgTextRightBinding;
import r8.FragmentBottomSheetReplacmentsBinding;
import r8.FragmentRateBottomSheetDialogBinding;
import r8.IncludeCartStatusRetryBinding;
import r8.ItemHistorySearchLayoutBinding;
import r8.ItemOfferProductsSectionBinding;
import r8.ItemStoreProductBinding;
import r8.OrderRateActivityBinding;
import r8.ActivityCreditCardsBinding;
import r8.ReferalCouponPackBinding;
import r8.SplashscreenBinding;
import r8.TimerProductItemLayoutBinding;
import r8.ActivityReplacementCheckoutBinding;
import r8.AnnouncementItemLayoutBinding;
import r8.ConnectionLayoutBinding;
import r8.FragmentBrandsBinding;
import r8.FragmentRecommendedProductsBinding;
import r8.ItemActiveOrderBinding;
import r8.ItemHomeBannerBinding;
import r8.ItemReasonRateLayoutBinding;
import r8.ItemStoreProductsBinding2;
import r8.PreviousOrderProductLayoutActivityBinding;
import r8.ActivityFavouriteProductsBinding;
import r8.RepacementItemCheckoutLayoutBinding;
import r8.StoreBannerViewBinding;
import r8.UserListsFragmentBinding;
import r8.ActivityScrollableTabsBinding;
import r8.AnnouncementsActivityBinding;
import r8.CountryOptionFragmentBinding;
import r8.FragmentCategoriesBinding;
import r8.FragmentSearchBinding;
import r8.ItemActiveOrderNewBinding;
import r8.ItemHomeBannersSectionBinding;
import r8.ItemReportProductBinding;
import r8.ItemSubcategoryBinding;
import r8.PricesProductItemLayoutBinding;
import r8.ActivityGroupQuestionBinding;
import r8.ReplacementCheckoutProductItemLayoutBinding;

/**
 * Has no instance fields, so all instances behave alike; every lookup reads the one static table
 * below, which the static initializer fills when the class is initialized, before any method can
 * run.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keys are R.layout resource ids and values are local indexes from 1 to 182, which must equal
     * the case labels in the four createBindingsGroup methods. SparseIntArray.get returns 0 for a
     * missing key, which is why numbering starts at 1: a 0 from the table means the layout is not
     * handled here, and every caller tests for a value above 0. The initial capacity of 182 equals
     * the number of put calls, so the backing arrays are not grown while the table is filled.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(182);

    static {
        // Index 1 is the lowest, and (1 - 1) / 50 = 0 sends it to createBindingsGroupOne. Indexes
        // rise by one per entry in the order listed, with no gaps. If an entry is renumbered
        // without moving its case label, the case that is reached tests another layout's tag and
        // throws IllegalArgumentException for a correctly tagged view.
        layoutIds.put(R.layout.actionbar_layout_close, 1);
        layoutIds.put(R.layout.actionbar_product_details, 2);
        layoutIds.put(R.layout.activity_activation_two, 3);
        layoutIds.put(R.layout.activity_address_maps, 4);
        layoutIds.put(R.layout.activity_alert_replacements_ends, 5);
        layoutIds.put(R.layout.activity_all_user_addresses, 6);
        layoutIds.put(R.layout.activity_braze_news, 7);
        layoutIds.put(R.layout.activity_chat, 8);
        layoutIds.put(R.layout.activity_chat_support, 9);
        layoutIds.put(R.layout.activity_choose_store_main_scrolling, 10);
        layoutIds.put(R.layout.activity_credit_cards, 11);
        layoutIds.put(R.layout.activity_favourite_products, 12);
        layoutIds.put(R.layout.activity_group_question, 13);
        layoutIds.put(R.layout.activity_help_center, 14);
        // Trace for one layout: activity_home stores 15, getDataBinder computes (15 - 1) / 50 = 0,
        // and case 15 of createBindingsGroupOne accepts only the tag "layout/activity_home_0".
        layoutIds.put(R.layout.activity_home, 15);
        layoutIds.put(R.layout.activity_invite_friends, 16);
        layoutIds.put(R.layout.activity_loaylity_mark_layout, 17);
        layoutIds.put(R.layout.activity_main_categories_master_screen_layout, 18);
        layoutIds.put(R.layout.activity_notification_settings, 19);
        layoutIds.put(R.layout.activity_order_checkout_activity, 20);
        layoutIds.put(R.layout.activity_order_replacemen, 21);
        layoutIds.put(R.layout.activity_pricing_policy_layout, 22);
        layoutIds.put(R.layout.activity_product_item_details, 23);
        layoutIds.put(R.layout.activity_products_filter, 24);
        layoutIds.put(R.layout.activity_replacement_checkout, 25);
        layoutIds.put(R.layout.activity_scrollable_tabs, 26);
        layoutIds.put(R.layout.activity_search_store, 27);
        layoutIds.put(R.layout.activity_single_question, 28);
        // activity_store and activity_store_lite have separate resource ids and therefore separate
        // indexes, 29 and 30; their tags are told apart by exact string equality.
        layoutIds.put(R.layout.activity_store, 29);
        layoutIds.put(R.layout.activity_store_lite, 30);
        layoutIds.put(R.layout.activity_success_order, 31);
        layoutIds.put(R.layout.activity_time_slots, 32);
        layoutIds.put(R.layout.activity_user_profile, 33);
        layoutIds.put(R.layout.activity_view_all_products_order, 34);
        layoutIds.put(R.layout.add_product_item_layout, 35);
        layoutIds.put(R.layout.address_active_cardview_item, 36);
        layoutIds.put(R.layout.announcement_item_layout, 37);
        layoutIds.put(R.layout.announcements_activity, 38);
        layoutIds.put(R.layout.block_order_contact_us_layout, 39);
        layoutIds.put(R.layout.block_order_details_items_product_layout, 40);
        layoutIds.put(R.layout.block_order_details_order_statuses_layout, 41);
        layoutIds.put(R.layout.block_order_others_layout, 42);
        layoutIds.put(R.layout.bottom_sheet_all_user_addresses, 43);
        layoutIds.put(R.layout.brands_header, 44);
        layoutIds.put(R.layout.cancel_order_fragment, 45);
        layoutIds.put(R.layout.cart_entry_total_layout, 46);
        layoutIds.put(R.layout.cart_item_details_layout, 47);
        layoutIds.put(R.layout.cart_total_layout, 48);
        layoutIds.put(R.layout.categories_header, 49);
        // Index 50 is the last index of group one, since (50 - 1) / 50 = 0.
        layoutIds.put(R.layout.chat_item_msg_text_right, 50);
        // Index 51 starts group two: (51 - 1) / 50 = 1, so its case has to sit in
        // createBindingsGroupTwo and not in group one.
        layoutIds.put(R.layout.connection_layout, 51);
        layoutIds.put(R.layout.country_option_fragment, 52);
        layoutIds.put(R.layout.coupon_item_layout, 53);
        layoutIds.put(R.layout.current_product_repace_checkout, 54);
        layoutIds.put(R.layout.dialog_fragment_report_product_store, 55);
        layoutIds.put(R.layout.dots_progress_layout, 56);
        layoutIds.put(R.layout.edit_address_bottom_sheet_content_view, 57);
        layoutIds.put(R.layout.extra_fees_item, 58);
        layoutIds.put(R.layout.favourite_listitem_product_view, 59);
        layoutIds.put(R.layout.fragment_about_app, 60);
        layoutIds.put(R.layout.fragment_add_custom_product, 61);
        layoutIds.put(R.layout.fragment_bottom_sheet_referal, 62);
        layoutIds.put(R.layout.fragment_bottom_sheet_replacments, 63);
        layoutIds.put(R.layout.fragment_brands, 64);
        layoutIds.put(R.layout.fragment_categories, 65);
        layoutIds.put(R.layout.fragment_category_products, 66);
        layoutIds.put(R.layout.fragment_choose_action_dialog, 67);
        layoutIds.put(R.layout.fragment_filter_business_sector_dialog, 68);
        layoutIds.put(R.layout.fragment_force_replacemnt_checkout_list_dialog, 69);
        // fragment_home gets 70, and (70 - 1) / 50 = 1 routes it to createBindingsGroupTwo. Its
        // tag differs from activity_home's, so neither case accepts the other's root.
        layoutIds.put(R.layout.fragment_home, 70);
        layoutIds.put(R.layout.fragment_language, 71);
        layoutIds.put(R.layout.fragment_location_disclosure, 72);
        layoutIds.put(R.layout.fragment_order_details, 73);
        layoutIds.put(R.layout.fragment_product_list, 74);
        layoutIds.put(R.layout.fragment_profile_user_setting, 75);
        layoutIds.put(R.layout.fragment_rate_bottom_sheet_dialog, 76);
        layoutIds.put(R.layout.fragment_recommended_products, 77);
        layoutIds.put(R.layout.fragment_search, 78);
        layoutIds.put(R.layout.fragment_store, 79);
        layoutIds.put(R.layout.fragment_store_list_dialog, 80);
        layoutIds.put(R.layout.gps_accuracy_and_pin_layout, 81);
        layoutIds.put(R.layout.header_history_item, 82);
        layoutIds.put(R.layout.help_center_chat_item, 83);
        layoutIds.put(R.layout.help_center_question_item, 84);
        layoutIds.put(R.layout.highlighted_business_sector_item, 85);
        layoutIds.put(R.layout.highlighted_business_sector_single_item, 86);
        layoutIds.put(R.layout.home_header, 87);
        layoutIds.put(R.layout.ic_checkout_multiple_item_header_layout, 88);
        layoutIds.put(R.layout.include_cart_status_retry, 89);
        layoutIds.put(R.layout.item_active_order, 90);
        layoutIds.put(R.layout.item_active_order_new, 91);
        layoutIds.put(R.layout.item_banner_view, 92);
        layoutIds.put(R.layout.item_bundle_layout, 93);
        layoutIds.put(R.layout.item_business_sector, 94);
        layoutIds.put(R.layout.item_cancel_option, 95);
        layoutIds.put(R.layout.item_card_notification_group, 96);
        layoutIds.put(R.layout.item_check_exchange, 97);
        layoutIds.put(R.layout.item_checkout_payment_adapter, 98);
        layoutIds.put(R.layout.item_country_option, 99);
        // Index 100 is the last of group two, since (100 - 1) / 50 = 1.
        layoutIds.put(R.layout.item_custom_product, 100);
        // Index 101 starts group three, since (101 - 1) / 50 = 2.
        layoutIds.put(R.layout.item_date, 101);
        layoutIds.put(R.layout.item_history_search_layout, 102);
        layoutIds.put(R.layout.item_home_banner, 103);
        layoutIds.put(R.layout.item_home_banners_section, 104);
        layoutIds.put(R.layout.item_home_business_sector, 105);
        layoutIds.put(R.layout.item_home_dark_store, 106);
        layoutIds.put(R.layout.item_home_highlighted_stores_list, 107);
        layoutIds.put(R.layout.item_home_multiple_banners, 108);
        layoutIds.put(R.layout.item_home_sector_stores_list, 109);
        layoutIds.put(R.layout.item_home_sectors_list, 110);
        layoutIds.put(R.layout.item_home_store, 111);
        layoutIds.put(R.layout.item_home_stores_list, 112);
        layoutIds.put(R.layout.item_keyword_search_layout, 113);
        layoutIds.put(R.layout.item_notification_recycle, 114);
        layoutIds.put(R.layout.item_offer_products_section, 115);
        layoutIds.put(R.layout.item_reason_rate_layout, 116);
        layoutIds.put(R.layout.item_report_product, 117);
        layoutIds.put(R.layout.item_section_header, 118);
        layoutIds.put(R.layout.item_sort_type, 119);
        layoutIds.put(R.layout.item_store_banner, 120);
        layoutIds.put(R.layout.item_store_banners, 121);
        layoutIds.put(R.layout.item_store_brand, 122);
        layoutIds.put(R.layout.item_store_brands, 123);
        layoutIds.put(R.layout.item_store_categories, 124);
        layoutIds.put(R.layout.item_store_category, 125);
        layoutIds.put(R.layout.item_store_category_card, 126);
        layoutIds.put(R.layout.item_store_first_time_slot, 127);
        // item_store_product (128) and item_store_products (129) differ by one letter in name but
        // are separate resources. Each needs its own index and case.
        layoutIds.put(R.layout.item_store_product, 128);
        layoutIds.put(R.layout.item_store_products, 129);
        layoutIds.put(R.layout.item_subcategory, 130);
        layoutIds.put(R.layout.item_time_slots_times, 131);
        layoutIds.put(R.layout.layout_no_internet_retry, 132);
        layoutIds.put(R.layout.layout_order_status_box, 133);
        layoutIds.put(R.layout.location_disclosure_view, 134);
        layoutIds.put(R.layout.map_detasils_fragment_layout, 135);
        layoutIds.put(R.layout.map_edit_address_layout, 136);
        layoutIds.put(R.layout.map_toolbar_search, 137);
        layoutIds.put(R.layout.master_brand_item, 138);
        layoutIds.put(R.layout.menu_item_store_lite_layout, 139);
        layoutIds.put(R.layout.multiple_checkout_button_layout, 140);
        layoutIds.put(R.layout.order_rate_activity, 141);
        layoutIds.put(R.layout.previous_order_product_layout_activity, 142);
        layoutIds.put(R.layout.prices_product_item_layout, 143);
        layoutIds.put(R.layout.prices_promotion_item_layout, 144);
        layoutIds.put(R.layout.product_bundle_layout, 145);
        layoutIds.put(R.layout.product_item_main_layout, 146);
        layoutIds.put(R.layout.product_list_header, 147);
        layoutIds.put(R.layout.product_list_item, 148);
        layoutIds.put(R.layout.promotion_item_layout, 149);
        // Index 150 closes group three, since (150 - 1) / 50 = 2.
        layoutIds.put(R.layout.quantity_layout, 150);
        // Index 151 opens group four, since (151 - 1) / 50 = 3.
        layoutIds.put(R.layout.question_layout_item, 151);
        layoutIds.put(R.layout.rate_item_faces_layout, 152);
        layoutIds.put(R.layout.recommended_product_item_layout, 153);
        layoutIds.put(R.layout.referal_coupon_pack, 154);
        layoutIds.put(R.layout.repacement_item_checkout_layout, 155);
        layoutIds.put(R.layout.replacement_checkout_product_item_layout, 156);
        layoutIds.put(R.layout.replacement_current_product_item_layout, 157);
        layoutIds.put(R.layout.replacement_product_quantity, 158);
        layoutIds.put(R.layout.replacements_details_section_layout, 159);
        layoutIds.put(R.layout.replacment_item, 160);
        layoutIds.put(R.layout.search_header, 161);
        layoutIds.put(R.layout.select_address_type_layout, 162);
        layoutIds.put(R.layout.size_tag_item_cat, 163);
        layoutIds.put(R.layout.size_tag_item_product, 164);
        // The default copy and the layout-ar copy of this layout share one R.layout id, so one
        // entry and one index, 165, cover both. createBindingsGroupFour tells the two apart by
        // tag.
        layoutIds.put(R.layout.sliding_favourite_delete__swipe, 165);
        layoutIds.put(R.layout.sort_types_fragment, 166);
        // splashscreen is stored as 167, and (167 - 1) / 50 = 3 sends it to
        // createBindingsGroupFour.
        layoutIds.put(R.layout.splashscreen, 167);
        layoutIds.put(R.layout.store_banner_view, 168);
        layoutIds.put(R.layout.store_content, 169);
        layoutIds.put(R.layout.store_header, 170);
        layoutIds.put(R.layout.store_icon_view, 171);
        layoutIds.put(R.layout.store_listitem_view, 172);
        layoutIds.put(R.layout.store_new_header, 173);
        layoutIds.put(R.layout.stores_location_viewstub, 174);
        layoutIds.put(R.layout.stores_main_viewstub, 175);
        layoutIds.put(R.layout.stores_vote_viewstub, 176);
        layoutIds.put(R.layout.sub_cat_tab_item, 177);
        layoutIds.put(R.layout.suggestion_item_in_details, 178);
        layoutIds.put(R.layout.support_email_and_customer_question, 179);
        layoutIds.put(R.layout.timer_product_item_layout, 180);
        layoutIds.put(R.layout.user_lists_fragment, 181);
        // 182 is the highest index, and (182 - 1) / 50 = 3 keeps it in group four. An index of 201
        // or more would give 4, which no case in getDataBinder's switch handles, so such a layout
        // would get null instead of a binding.
        layoutIds.put(R.layout.weigtable_layout_meured_layout, 182);
    }

    /**
     * Builds a new list on every call, and capacity 4 matches the four adds. The first entry is
     * the mapper from the data binding library's baseAdapters package; the other three come from
     * other packages. This class keeps no reference to the list or the mappers, so each call
     * returns fresh instances.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new nana.client.config.DataBinderMapperImpl());
        result.add(new nana.client.firebase.DataBinderMapperImpl());
        result.add(new sa.pellario.core.DataBinderMapperImpl());
        // The returned ArrayList is created per call, so a caller that changes it does not affect
        // what later calls return.
        return result;
    }

    /**
     * Resolves the layout id to a local index, checks that the root view carries a tag, and
     * delegates to the group method that owns the index. For an id missing from the table the
     * index is 0 and control falls through to the final null without touching the view. A view
     * with no tag therefore only fails for layouts this mapper handles.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get does a binary search over the sorted keys, so the lookup costs about
        // log2(182), roughly eight comparisons, with no boxing of the int key.
        int localizedLayoutId = layoutIds.get(layoutId);
        // Every stored value is 1 or more, so this test only screens out the 0 that get returns
        // for a missing key.
        if(localizedLayoutId > 0) {
            // The tag is read once and passed down, so the group method compares this same object
            // against its expected strings and puts it in any error message.
            final Object tag = view.getTag();
            // A null tag fails here with a plain RuntimeException before any group is chosen. A
            // non-null tag with the wrong text fails later, inside the group method, with
            // IllegalArgumentException.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // the bindings are split into groups of 50 layouts each
            switch((localizedLayoutId - 1) / 50) {
                // Indexes 1 to 50 give 0 here; for example index 1, actionbar_layout_close, gives
                // (1 - 1) / 50 = 0.
                case 0: {
                    return createBindingsGroupOne(component, view, localizedLayoutId, tag);
                }
                // Indexes 51 to 100 give 1; for example index 51, connection_layout, gives (51 -
                // 1) / 50 = 1.
                case 1: {
                    return createBindingsGroupTwo(component, view, localizedLayoutId, tag);
                }
                // Indexes 101 to 150 give 2; for example index 101, item_date, gives (101 - 1) /
                // 50 = 2.
                case 2: {
                    return createBindingsGroupThree(component, view, localizedLayoutId, tag);
                }
                // Indexes 151 to 182 give 3; for example splashscreen at 167 gives (167 - 1) / 50
                // = 3.
                case 3: {
                    return createBindingsGroupFour(component, view, localizedLayoutId, tag);
                }
            }
        }
        // Reached when the id is not in the table, or when the group number is 4 or more, which
        // none of the current indexes produce. The caller gets null rather than an exception in
        // both cases.
        return null;
    }

    /**
     * Array form for a layout inflated with several root views. A null or empty array returns null
     * before the table is consulted. For a layout in the table, the first root's tag must be
     * non-null or a RuntimeException is thrown. In every other case, including layouts missing
     * from the table, the method returns null, because it builds no binding.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Returning before the lookup means a null or empty array never throws, even for a layout
        // the table holds.
        if(views == null || views.length == 0) {
            return null;
        }
        // The same table lookup as the single-view form, so the same index 0 stands for a layout
        // this mapper does not handle.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only views[0] is examined; the tags of the other roots are not read.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Whether or not the layout is in the table, this is where the method ends once the tag
        // check passes.
        return null;
    }

    /**
     * Turns a root tag such as "layout/splashscreen_0" back into its R.layout id. A tag of a layout
     * this mapper does not hold gives 0.
     */
    @Override
    public int getLayoutId(String tag) {
        // Three string checks run before any reflection: they turn away a null tag, a tag with no
        // '/', and a tag that does not end in "_0". For example "layout/splashscreen_1" fails the
        // last check and gives 0 at once.
        if (tag == null || tag.indexOf('/') < 0 || !tag.endsWith("_0")) {
            return 0;
        }
        // The try covers both the field lookup and the field read, so a missing name or an
        // unreadable field ends in the same 0.
        try {
            // Drops everything up to the first '/' and the trailing "_0", then reads the R.layout
            // field with that name. Example: in "layout/splashscreen_0" the '/' is at 6, so
            // substring(7, length - 2) is "splashscreen".
            // "layout-ar/sliding_favourite_delete__swipe_0" likewise gives
            // "sliding_favourite_delete__swipe", the same id as the default tag, because only the
            // text after the slash is used.
            int layoutId = R.layout.class.getField(tag.substring(tag.indexOf('/') + 1, tag.length() - 2)).getInt(null);
            // The reflected id comes back only if the table holds it. A name that does exist as an
            // R.layout field but has no entry here still gives 0, because get returns 0 for it.
            return layoutIds.get(layoutId) > 0 ? layoutId : 0;
        } catch (ReflectiveOperationException e) {
            // getField throws NoSuchFieldException for a name R.layout lacks, and getInt can throw
            // IllegalAccessException. Both are ReflectiveOperationException subclasses, so either
            // ends here with 0 instead of propagating.
            return 0;
        }
    }

    /** Names the BR field that holds the given id, or null for an id BR does not hold. */
    @Override
    public String convertBrIdToString(int localId) {
        // Walks BR's public fields on every call, so the cost grows with the number of BR ids,
        // with nothing cached. The first field whose int value equals localId decides the result,
        // in whatever order getFields returns; that order is not specified.
        for (java.lang.reflect.Field field : BR.class.getFields()) {
            try {
                // Comparison is on the int value, so when two fields held the same value, which
                // name comes back depends on the field order noted above.
                if (field.getInt(null) == localId) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                // An IllegalAccessException on any field stops the scan and returns null, even if
                // a later field would have matched.
                return null;
            }
        }
        // Reached when no field value equals localId, so an id that BR does not hold gives null
        // rather than an exception.
        return null;
    }

    /**
     * Builds bindings for indexes 1 to 50. Each case accepts exactly one tag, "layout/" plus the
     * layout name plus "_0". The literal is the receiver of equals, so the Object tag needs no
     * cast and a non-String tag simply fails to match. A match returns a new binding built from
     * the same component and root view; any other tag throws IllegalArgumentException naming the
     * layout and echoing the tag received.
     */
    private final ViewDataBinding createBindingsGroupOne(DataBindingComponent component, View view, int localizedLayoutId, Object tag) {
        switch(localizedLayoutId) {
            // Case labels must equal the values stored in layoutIds. Here index 1 is
            // actionbar_layout_close, and the tag test is what exposes a label that no longer
            // lines up with its layout.
            case 1: {
                if("layout/actionbar_layout_close_0".equals(tag)) {
                    return new ActionbarLayoutCloseBinding(component, view);
                }
                // The message carries both the expected layout name and the received tag, so a
                // root that belongs to another layout shows both names in the exception.
                throw new IllegalArgumentException("The tag for actionbar_layout_close is invalid. Received: " + tag);
            }
            case 2: {
                if("layout/actionbar_product_details_0".equals(tag)) {
                    return new ActionbarProductDetailsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for actionbar_product_details is invalid. Received: " + tag);
            }
            case 3: {
                if("layout/activity_activation_two_0".equals(tag)) {
                    return new r8.ActivityActivationTwoBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_activation_two is invalid. Received: " + tag);
            }
            case 4: {
                if("layout/activity_address_maps_0".equals(tag)) {
                    return new ActivityAddressMapsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_address_maps is invalid. Received: " + tag);
            }
            case 5: {
                if("layout/activity_alert_replacements_ends_0".equals(tag)) {
                    return new ActivityAlertReplacementsEndsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_alert_replacements_ends is invalid. Received: " + tag);
            }
            case 6: {
                if("layout/activity_all_user_addresses_0".equals(tag)) {
                    return new ActivityAllUserAddressesBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_all_user_addresses is invalid. Received: " + tag);
            }
            case 7: {
                if("layout/activity_braze_news_0".equals(tag)) {
                    return new ActivityBrazeNewsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_braze_news is invalid. Received: " + tag);
            }
            case 8: {
                if("layout/activity_chat_0".equals(tag)) {
                    return new ActivityChatBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_chat is invalid. Received: " + tag);
            }
            case 9: {
                if("layout/activity_chat_support_0".equals(tag)) {
                    return new ActivityChatSupportBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_chat_support is invalid. Received: " + tag);
            }
            case 10: {
                if("layout/activity_choose_store_main_scrolling_0".equals(tag)) {
                    return new ActivityChooseStoreMainScrollingBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_choose_store_main_scrolling is invalid. Received: " + tag);
            }
            case 11: {
                if("layout/activity_credit_cards_0".equals(tag)) {
                    return new ActivityCreditCardsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_credit_cards is invalid. Received: " + tag);
            }
            case 12: {
                if("layout/activity_favourite_products_0".equals(tag)) {
                    return new ActivityFavouriteProductsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_favourite_products is invalid. Received: " + tag);
            }
            case 13: {
                if("layout/activity_group_question_0".equals(tag)) {
                    return new ActivityGroupQuestionBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_group_question is invalid. Received: " + tag);
            }
            case 14: {
                if("layout/activity_help_center_0".equals(tag)) {
                    return new ActivityHelpCenterBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_help_center is invalid. Received: " + tag);
            }
            case 15: {
                if("layout/activity_home_0".equals(tag)) {
                    // The binding for activity_home is built only for the exact tag
                    // "layout/activity_home_0"; a root tagged "layout/fragment_home_0" arriving
                    // here would throw on the next statement.
                    return new ActivityHomeBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
            }
            case 16: {
                if("layout/activity_invite_friends_0".equals(tag)) {
                    return new ActivityInviteFriendsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_invite_friends is invalid. Received: " + tag);
            }
            case 17: {
                if("layout/activity_loaylity_mark_layout_0".equals(tag)) {
                    return new ActivityLoaylityMarkLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_loaylity_mark_layout is invalid. Received: " + tag);
            }
            case 18: {
                if("layout/activity_main_categories_master_screen_layout_0".equals(tag)) {
                    return new ActivityMainCategoriesMasterScreenLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_main_categories_master_screen_layout is invalid. Received: " + tag);
            }
            case 19: {
                if("layout/activity_notification_settings_0".equals(tag)) {
                    return new ActivityNotificationSettingsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_notification_settings is invalid. Received: " + tag);
            }
            case 20: {
                if("layout/activity_order_checkout_activity_0".equals(tag)) {
                    return new ActivityOrderCheckoutActivityBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_order_checkout_activity is invalid. Received: " + tag);
            }
            case 21: {
                if("layout/activity_order_replacemen_0".equals(tag)) {
                    return new ActivityOrderReplacemenBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_order_replacemen is invalid. Received: " + tag);
            }
            case 22: {
                if("layout/activity_pricing_policy_layout_0".equals(tag)) {
                    return new ActivityPricingPolicyLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_pricing_policy_layout is invalid. Received: " + tag);
            }
            case 23: {
                if("layout/activity_product_item_details_0".equals(tag)) {
                    return new ActivityProductItemDetailsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_product_item_details is invalid. Received: " + tag);
            }
            case 24: {
                if("layout/activity_products_filter_0".equals(tag)) {
                    return new ActivityProductsFilterBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_products_filter is invalid. Received: " + tag);
            }
            case 25: {
                if("layout/activity_replacement_checkout_0".equals(tag)) {
                    return new ActivityReplacementCheckoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_replacement_checkout is invalid. Received: " + tag);
            }
            case 26: {
                if("layout/activity_scrollable_tabs_0".equals(tag)) {
                    return new ActivityScrollableTabsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_scrollable_tabs is invalid. Received: " + tag);
            }
            case 27: {
                if("layout/activity_search_store_0".equals(tag)) {
                    return new ActivitySearchStoreBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_search_store is invalid. Received: " + tag);
            }
            case 28: {
                if("layout/activity_single_question_0".equals(tag)) {
                    // The class built for activity_single_question is
                    // ActivitySingleQuestionBinding2. The class name plays no part in the check;
                    // only the tag string does.
                    return new ActivitySingleQuestionBinding2(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_single_question is invalid. Received: " + tag);
            }
            case 29: {
                if("layout/activity_store_0".equals(tag)) {
                    // activity_store and activity_store_lite, case 30, need separate tags. equals
                    // is exact, so "layout/activity_store_lite_0" does not satisfy this case.
                    return new ActivityStoreBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_store is invalid. Received: " + tag);
            }
            case 30: {
                if("layout/activity_store_lite_0".equals(tag)) {
                    return new ActivityStoreLiteBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_store_lite is invalid. Received: " + tag);
            }
            case 31: {
                if("layout/activity_success_order_0".equals(tag)) {
                    return new ActivitySuccessOrderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_success_order is invalid. Received: " + tag);
            }
            case 32: {
                if("layout/activity_time_slots_0".equals(tag)) {
                    return new ActivityTimeSlotsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_time_slots is invalid. Received: " + tag);
            }
            case 33: {
                if("layout/activity_user_profile_0".equals(tag)) {
                    return new ActivityUserProfileBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_user_profile is invalid. Received: " + tag);
            }
            case 34: {
                if("layout/activity_view_all_products_order_0".equals(tag)) {
                    return new ActivityViewAllProductsOrderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for activity_view_all_products_order is invalid. Received: " + tag);
            }
            case 35: {
                if("layout/add_product_item_layout_0".equals(tag)) {
                    return new AddProductItemLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for add_product_item_layout is invalid. Received: " + tag);
            }
            case 36: {
                if("layout/address_active_cardview_item_0".equals(tag)) {
                    return new AddressActiveCardviewItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for address_active_cardview_item is invalid. Received: " + tag);
            }
            case 37: {
                if("layout/announcement_item_layout_0".equals(tag)) {
                    return new AnnouncementItemLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for announcement_item_layout is invalid. Received: " + tag);
            }
            case 38: {
                if("layout/announcements_activity_0".equals(tag)) {
                    return new AnnouncementsActivityBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for announcements_activity is invalid. Received: " + tag);
            }
            case 39: {
                if("layout/block_order_contact_us_layout_0".equals(tag)) {
                    return new BlockOrderContactUsLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for block_order_contact_us_layout is invalid. Received: " + tag);
            }
            case 40: {
                if("layout/block_order_details_items_product_layout_0".equals(tag)) {
                    return new BlockOrderDetailsItemsProductLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for block_order_details_items_product_layout is invalid. Received: " + tag);
            }
            case 41: {
                if("layout/block_order_details_order_statuses_layout_0".equals(tag)) {
                    return new BlockOrderDetailsOrderStatusesLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for block_order_details_order_statuses_layout is invalid. Received: " + tag);
            }
            case 42: {
                if("layout/block_order_others_layout_0".equals(tag)) {
                    return new BlockOrderOthersLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for block_order_others_layout is invalid. Received: " + tag);
            }
            case 43: {
                if("layout/bottom_sheet_all_user_addresses_0".equals(tag)) {
                    return new BottomSheetAllUserAddressesBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for bottom_sheet_all_user_addresses is invalid. Received: " + tag);
            }
            case 44: {
                if("layout/brands_header_0".equals(tag)) {
                    return new BrandsHeaderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for brands_header is invalid. Received: " + tag);
            }
            case 45: {
                if("layout/cancel_order_fragment_0".equals(tag)) {
                    return new CancelOrderFragmentBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for cancel_order_fragment is invalid. Received: " + tag);
            }
            case 46: {
                if("layout/cart_entry_total_layout_0".equals(tag)) {
                    return new CartEntryTotalLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for cart_entry_total_layout is invalid. Received: " + tag);
            }
            case 47: {
                if("layout/cart_item_details_layout_0".equals(tag)) {
                    return new CartItemDetailsLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for cart_item_details_layout is invalid. Received: " + tag);
            }
            case 48: {
                if("layout/cart_total_layout_0".equals(tag)) {
                    return new CartTotalLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for cart_total_layout is invalid. Received: " + tag);
            }
            case 49: {
                if("layout/categories_header_0".equals(tag)) {
                    return new CategoriesHeaderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for categories_header is invalid. Received: " + tag);
            }
            // Index 50 is the last case of this group. Index 51 is routed to group two by
            // getDataBinder, so a case 51 placed here would never be reached.
            case 50: {
                if("layout/chat_item_msg_text_right_0".equals(tag)) {
                    return new ChatItemMsgTextRightBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for chat_item_msg_text_right is invalid. Received: " + tag);
            }
            // getDataBinder only sends indexes 1 to 50 here, so it does not reach this default;
            // the default keeps the method returning a value for any other int.
            default: {
                return null;
            }
        }
    }

    /**
     * Same tag-then-construct pattern for indexes 51 to 100, which getDataBinder sends here when
     * (index - 1) / 50 equals 1. Every case accepts a single tag, and a mismatch throws
     * IllegalArgumentException carrying the received tag.
     */
    private final ViewDataBinding createBindingsGroupTwo(DataBindingComponent component, View view, int localizedLayoutId, Object tag) {
        switch(localizedLayoutId) {
            // Index 51 is the first case here, since (51 - 1) / 50 = 1, while 50 gives 0 and stays
            // in group one.
            case 51: {
                if("layout/connection_layout_0".equals(tag)) {
                    return new ConnectionLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for connection_layout is invalid. Received: " + tag);
            }
            case 52: {
                if("layout/country_option_fragment_0".equals(tag)) {
                    return new CountryOptionFragmentBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for country_option_fragment is invalid. Received: " + tag);
            }
            case 53: {
                if("layout/coupon_item_layout_0".equals(tag)) {
                    return new CouponItemLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for coupon_item_layout is invalid. Received: " + tag);
            }
            case 54: {
                if("layout/current_product_repace_checkout_0".equals(tag)) {
                    return new CurrentProductRepaceCheckoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for current_product_repace_checkout is invalid. Received: " + tag);
            }
            case 55: {
                if("layout/dialog_fragment_report_product_store_0".equals(tag)) {
                    return new DialogFragmentReportProductStoreBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for dialog_fragment_report_product_store is invalid. Received: " + tag);
            }
            case 56: {
                if("layout/dots_progress_layout_0".equals(tag)) {
                    return new DotsProgressLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for dots_progress_layout is invalid. Received: " + tag);
            }
            case 57: {
                if("layout/edit_address_bottom_sheet_content_view_0".equals(tag)) {
                    return new EditAddressBottomSheetContentViewBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for edit_address_bottom_sheet_content_view is invalid. Received: " + tag);
            }
            case 58: {
                if("layout/extra_fees_item_0".equals(tag)) {
                    return new ExtraFeesItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for extra_fees_item is invalid. Received: " + tag);
            }
            case 59: {
                if("layout/favourite_listitem_product_view_0".equals(tag)) {
                    return new FavouriteListitemProductViewBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for favourite_listitem_product_view is invalid. Received: " + tag);
            }
            case 60: {
                if("layout/fragment_about_app_0".equals(tag)) {
                    return new FragmentAboutAppBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_about_app is invalid. Received: " + tag);
            }
            case 61: {
                if("layout/fragment_add_custom_product_0".equals(tag)) {
                    return new FragmentAddCustomProductBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_add_custom_product is invalid. Received: " + tag);
            }
            case 62: {
                if("layout/fragment_bottom_sheet_referal_0".equals(tag)) {
                    return new FragmentBottomSheetReferalBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_bottom_sheet_referal is invalid. Received: " + tag);
            }
            case 63: {
                if("layout/fragment_bottom_sheet_replacments_0".equals(tag)) {
                    return new FragmentBottomSheetReplacmentsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_bottom_sheet_replacments is invalid. Received: " + tag);
            }
            case 64: {
                if("layout/fragment_brands_0".equals(tag)) {
                    return new FragmentBrandsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_brands is invalid. Received: " + tag);
            }
            case 65: {
                if("layout/fragment_categories_0".equals(tag)) {
                    return new FragmentCategoriesBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_categories is invalid. Received: " + tag);
            }
            case 66: {
                if("layout/fragment_category_products_0".equals(tag)) {
                    return new FragmentCategoryProductsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_category_products is invalid. Received: " + tag);
            }
            case 67: {
                if("layout/fragment_choose_action_dialog_0".equals(tag)) {
                    return new FragmentChooseActionDialogBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_choose_action_dialog is invalid. Received: " + tag);
            }
            case 68: {
                if("layout/fragment_filter_business_sector_dialog_0".equals(tag)) {
                    return new FragmentFilterBusinessSectorDialogBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_filter_business_sector_dialog is invalid. Received: " + tag);
            }
            case 69: {
                if("layout/fragment_force_replacemnt_checkout_list_dialog_0".equals(tag)) {
                    return new FragmentForceReplacemntCheckoutListDialogBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_force_replacemnt_checkout_list_dialog is invalid. Received: " + tag);
            }
            case 70: {
                if("layout/fragment_home_0".equals(tag)) {
                    // Trace: fragment_home maps to 70, (70 - 1) / 50 = 1, and this case accepts
                    // only "layout/fragment_home_0".
                    return new FragmentHomeBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
            }
            case 71: {
                if("layout/fragment_language_0".equals(tag)) {
                    return new FragmentLanguageBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_language is invalid. Received: " + tag);
            }
            case 72: {
                if("layout/fragment_location_disclosure_0".equals(tag)) {
                    return new FragmentLocationDisclosureBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_location_disclosure is invalid. Received: " + tag);
            }
            case 73: {
                if("layout/fragment_order_details_0".equals(tag)) {
                    return new FragmentOrderDetailsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_order_details is invalid. Received: " + tag);
            }
            case 74: {
                if("layout/fragment_product_list_0".equals(tag)) {
                    return new FragmentProductListBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_product_list is invalid. Received: " + tag);
            }
            case 75: {
                if("layout/fragment_profile_user_setting_0".equals(tag)) {
                    return new FragmentProfileUserSettingBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_profile_user_setting is invalid. Received: " + tag);
            }
            case 76: {
                if("layout/fragment_rate_bottom_sheet_dialog_0".equals(tag)) {
                    return new FragmentRateBottomSheetDialogBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_rate_bottom_sheet_dialog is invalid. Received: " + tag);
            }
            case 77: {
                if("layout/fragment_recommended_products_0".equals(tag)) {
                    return new FragmentRecommendedProductsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_recommended_products is invalid. Received: " + tag);
            }
            case 78: {
                if("layout/fragment_search_0".equals(tag)) {
                    return new FragmentSearchBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_search is invalid. Received: " + tag);
            }
            case 79: {
                if("layout/fragment_store_0".equals(tag)) {
                    return new FragmentStoreBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_store is invalid. Received: " + tag);
            }
            case 80: {
                if("layout/fragment_store_list_dialog_0".equals(tag)) {
                    return new FragmentStoreListDialogBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_store_list_dialog is invalid. Received: " + tag);
            }
            case 81: {
                if("layout/gps_accuracy_and_pin_layout_0".equals(tag)) {
                    return new GpsAccuracyAndPinLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for gps_accuracy_and_pin_layout is invalid. Received: " + tag);
            }
            case 82: {
                if("layout/header_history_item_0".equals(tag)) {
                    return new HeaderHistoryItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for header_history_item is invalid. Received: " + tag);
            }
            case 83: {
                if("layout/help_center_chat_item_0".equals(tag)) {
                    return new HelpCenterChatItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for help_center_chat_item is invalid. Received: " + tag);
            }
            case 84: {
                if("layout/help_center_question_item_0".equals(tag)) {
                    return new HelpCenterQuestionItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for help_center_question_item is invalid. Received: " + tag);
            }
            case 85: {
                if("layout/highlighted_business_sector_item_0".equals(tag)) {
                    return new HighlightedBusinessSectorItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for highlighted_business_sector_item is invalid. Received: " + tag);
            }
            case 86: {
                if("layout/highlighted_business_sector_single_item_0".equals(tag)) {
                    return new HighlightedBusinessSectorSingleItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for highlighted_business_sector_single_item is invalid. Received: " + tag);
            }
            case 87: {
                if("layout/home_header_0".equals(tag)) {
                    return new HomeHeaderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for home_header is invalid. Received: " + tag);
            }
            case 88: {
                if("layout/ic_checkout_multiple_item_header_layout_0".equals(tag)) {
                    return new IcCheckoutMultipleItemHeaderLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for ic_checkout_multiple_item_header_layout is invalid. Received: " + tag);
            }
            case 89: {
                if("layout/include_cart_status_retry_0".equals(tag)) {
                    return new IncludeCartStatusRetryBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for include_cart_status_retry is invalid. Received: " + tag);
            }
            case 90: {
                if("layout/item_active_order_0".equals(tag)) {
                    // item_active_order (90) and item_active_order_new (91) are separate layouts.
                    // This exact match does not accept the "_new" tag, which belongs to case 91.
                    return new ItemActiveOrderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_active_order is invalid. Received: " + tag);
            }
            case 91: {
                if("layout/item_active_order_new_0".equals(tag)) {
                    return new ItemActiveOrderNewBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_active_order_new is invalid. Received: " + tag);
            }
            case 92: {
                if("layout/item_banner_view_0".equals(tag)) {
                    return new ItemBannerViewBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_banner_view is invalid. Received: " + tag);
            }
            case 93: {
                if("layout/item_bundle_layout_0".equals(tag)) {
                    return new ItemBundleLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_bundle_layout is invalid. Received: " + tag);
            }
            case 94: {
                if("layout/item_business_sector_0".equals(tag)) {
                    return new ItemBusinessSectorBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_business_sector is invalid. Received: " + tag);
            }
            case 95: {
                if("layout/item_cancel_option_0".equals(tag)) {
                    return new ItemCancelOptionBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_cancel_option is invalid. Received: " + tag);
            }
            case 96: {
                if("layout/item_card_notification_group_0".equals(tag)) {
                    return new ItemCardNotificationGroupBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_card_notification_group is invalid. Received: " + tag);
            }
            case 97: {
                if("layout/item_check_exchange_0".equals(tag)) {
                    return new ItemCheckExchangeBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_check_exchange is invalid. Received: " + tag);
            }
            case 98: {
                if("layout/item_checkout_payment_adapter_0".equals(tag)) {
                    return new ItemCheckoutPaymentAdapterBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_checkout_payment_adapter is invalid. Received: " + tag);
            }
            case 99: {
                if("layout/item_country_option_0".equals(tag)) {
                    return new ItemCountryOptionBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_country_option is invalid. Received: " + tag);
            }
            // Index 100 is the last case of this group, since (100 - 1) / 50 = 1, while 101 gives
            // 2 and is handled by group three.
            case 100: {
                if("layout/item_custom_product_0".equals(tag)) {
                    return new ItemCustomProductBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_custom_product is invalid. Received: " + tag);
            }
            // getDataBinder sends only 51 to 100 here, so this default returns null just for ints
            // outside that range.
            default: {
                return null;
            }
        }
    }

    /**
     * Handles indexes 101 to 150, which getDataBinder sends here when (index - 1) / 50 equals 2.
     * The cases follow the same pattern of one accepted tag, construct on match and throw on
     * mismatch.
     */
    private final ViewDataBinding createBindingsGroupThree(DataBindingComponent component, View view, int localizedLayoutId, Object tag) {
        switch(localizedLayoutId) {
            // First case of group three, since (101 - 1) / 50 = 2.
            case 101: {
                if("layout/item_date_0".equals(tag)) {
                    return new ItemDateBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_date is invalid. Received: " + tag);
            }
            case 102: {
                if("layout/item_history_search_layout_0".equals(tag)) {
                    return new ItemHistorySearchLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_history_search_layout is invalid. Received: " + tag);
            }
            case 103: {
                if("layout/item_home_banner_0".equals(tag)) {
                    return new ItemHomeBannerBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_home_banner is invalid. Received: " + tag);
            }
            case 104: {
                if("layout/item_home_banners_section_0".equals(tag)) {
                    return new ItemHomeBannersSectionBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_home_banners_section is invalid. Received: " + tag);
            }
            case 105: {
                if("layout/item_home_business_sector_0".equals(tag)) {
                    return new ItemHomeBusinessSectorBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_home_business_sector is invalid. Received: " + tag);
            }
            case 106: {
                if("layout/item_home_dark_store_0".equals(tag)) {
                    return new ItemHomeDarkStoreBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_home_dark_store is invalid. Received: " + tag);
            }
            case 107: {
                if("layout/item_home_highlighted_stores_list_0".equals(tag)) {
                    return new ItemHomeHighlightedStoresListBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_home_highlighted_stores_list is invalid. Received: " + tag);
            }
            case 108: {
                if("layout/item_home_multiple_banners_0".equals(tag)) {
                    return new ItemHomeMultipleBannersBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_home_multiple_banners is invalid. Received: " + tag);
            }
            case 109: {
                if("layout/item_home_sector_stores_list_0".equals(tag)) {
                    return new ItemHomeSectorStoresListBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_home_sector_stores_list is invalid. Received: " + tag);
            }
            case 110: {
                if("layout/item_home_sectors_list_0".equals(tag)) {
                    return new ItemHomeSectorsListBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_home_sectors_list is invalid. Received: " + tag);
            }
            case 111: {
                if("layout/item_home_store_0".equals(tag)) {
                    return new ItemHomeStoreBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_home_store is invalid. Received: " + tag);
            }
            case 112: {
                if("layout/item_home_stores_list_0".equals(tag)) {
                    return new ItemHomeStoresListBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_home_stores_list is invalid. Received: " + tag);
            }
            case 113: {
                if("layout/item_keyword_search_layout_0".equals(tag)) {
                    return new ItemKeywordSearchLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_keyword_search_layout is invalid. Received: " + tag);
            }
            case 114: {
                if("layout/item_notification_recycle_0".equals(tag)) {
                    return new ItemNotificationRecycleBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_notification_recycle is invalid. Received: " + tag);
            }
            case 115: {
                if("layout/item_offer_products_section_0".equals(tag)) {
                    return new ItemOfferProductsSectionBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_offer_products_section is invalid. Received: " + tag);
            }
            case 116: {
                if("layout/item_reason_rate_layout_0".equals(tag)) {
                    return new ItemReasonRateLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_reason_rate_layout is invalid. Received: " + tag);
            }
            case 117: {
                if("layout/item_report_product_0".equals(tag)) {
                    return new ItemReportProductBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_report_product is invalid. Received: " + tag);
            }
            // item_section_header builds ItemSectionHeaderBinding2; only the tag string has to
            // match the layout.
            case 118: {
                if("layout/item_section_header_0".equals(tag)) {
                    return new ItemSectionHeaderBinding2(component, view);
                }
                throw new IllegalArgumentException("The tag for item_section_header is invalid. Received: " + tag);
            }
            case 119: {
                if("layout/item_sort_type_0".equals(tag)) {
                    return new ItemSortTypeBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_sort_type is invalid. Received: " + tag);
            }
            case 120: {
                if("layout/item_store_banner_0".equals(tag)) {
                    return new ItemStoreBannerBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_store_banner is invalid. Received: " + tag);
            }
            // The plural layouts item_store_banners, item_store_brands, item_store_categories and
            // item_store_products build classes ending in 2, while their singular neighbours do
            // not. In each pair the tag, not the class name, decides which case matches.
            case 121: {
                if("layout/item_store_banners_0".equals(tag)) {
                    return new ItemStoreBannersBinding2(component, view);
                }
                throw new IllegalArgumentException("The tag for item_store_banners is invalid. Received: " + tag);
            }
            case 122: {
                if("layout/item_store_brand_0".equals(tag)) {
                    return new ItemStoreBrandBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_store_brand is invalid. Received: " + tag);
            }
            case 123: {
                if("layout/item_store_brands_0".equals(tag)) {
                    return new ItemStoreBrandsBinding2(component, view);
                }
                throw new IllegalArgumentException("The tag for item_store_brands is invalid. Received: " + tag);
            }
            case 124: {
                if("layout/item_store_categories_0".equals(tag)) {
                    return new ItemStoreCategoriesBinding2(component, view);
                }
                throw new IllegalArgumentException("The tag for item_store_categories is invalid. Received: " + tag);
            }
            case 125: {
                if("layout/item_store_category_0".equals(tag)) {
                    return new ItemStoreCategoryBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_store_category is invalid. Received: " + tag);
            }
            case 126: {
                if("layout/item_store_category_card_0".equals(tag)) {
                    return new ItemStoreCategoryCardBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_store_category_card is invalid. Received: " + tag);
            }
            case 127: {
                if("layout/item_store_first_time_slot_0".equals(tag)) {
                    return new ItemStoreFirstTimeSlotBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_store_first_time_slot is invalid. Received: " + tag);
            }
            case 128: {
                if("layout/item_store_product_0".equals(tag)) {
                    // Neighbouring tags differ only by a trailing s, so
                    // "layout/item_store_products_0" does not satisfy this case and is handled by
                    // case 129.
                    return new ItemStoreProductBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_store_product is invalid. Received: " + tag);
            }
            case 129: {
                if("layout/item_store_products_0".equals(tag)) {
                    return new ItemStoreProductsBinding2(component, view);
                }
                throw new IllegalArgumentException("The tag for item_store_products is invalid. Received: " + tag);
            }
            case 130: {
                if("layout/item_subcategory_0".equals(tag)) {
                    return new ItemSubcategoryBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_subcategory is invalid. Received: " + tag);
            }
            case 131: {
                if("layout/item_time_slots_times_0".equals(tag)) {
                    return new ItemTimeSlotsTimesBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for item_time_slots_times is invalid. Received: " + tag);
            }
            case 132: {
                if("layout/layout_no_internet_retry_0".equals(tag)) {
                    return new LayoutNoInternetRetryBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for layout_no_internet_retry is invalid. Received: " + tag);
            }
            case 133: {
                if("layout/layout_order_status_box_0".equals(tag)) {
                    return new LayoutOrderStatusBoxBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for layout_order_status_box is invalid. Received: " + tag);
            }
            case 134: {
                if("layout/location_disclosure_view_0".equals(tag)) {
                    return new LocationDisclosureViewBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for location_disclosure_view is invalid. Received: " + tag);
            }
            case 135: {
                if("layout/map_detasils_fragment_layout_0".equals(tag)) {
                    return new MapDetasilsFragmentLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for map_detasils_fragment_layout is invalid. Received: " + tag);
            }
            case 136: {
                if("layout/map_edit_address_layout_0".equals(tag)) {
                    return new MapEditAddressLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for map_edit_address_layout is invalid. Received: " + tag);
            }
            case 137: {
                if("layout/map_toolbar_search_0".equals(tag)) {
                    return new MapToolbarSearchBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for map_toolbar_search is invalid. Received: " + tag);
            }
            case 138: {
                if("layout/master_brand_item_0".equals(tag)) {
                    return new MasterBrandItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for master_brand_item is invalid. Received: " + tag);
            }
            case 139: {
                if("layout/menu_item_store_lite_layout_0".equals(tag)) {
                    return new MenuItemStoreLiteLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for menu_item_store_lite_layout is invalid. Received: " + tag);
            }
            case 140: {
                if("layout/multiple_checkout_button_layout_0".equals(tag)) {
                    return new MultipleCheckoutButtonLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for multiple_checkout_button_layout is invalid. Received: " + tag);
            }
            case 141: {
                if("layout/order_rate_activity_0".equals(tag)) {
                    return new OrderRateActivityBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for order_rate_activity is invalid. Received: " + tag);
            }
            case 142: {
                if("layout/previous_order_product_layout_activity_0".equals(tag)) {
                    return new PreviousOrderProductLayoutActivityBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for previous_order_product_layout_activity is invalid. Received: " + tag);
            }
            case 143: {
                if("layout/prices_product_item_layout_0".equals(tag)) {
                    return new PricesProductItemLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for prices_product_item_layout is invalid. Received: " + tag);
            }
            case 144: {
                if("layout/prices_promotion_item_layout_0".equals(tag)) {
                    return new PricesPromotionItemLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for prices_promotion_item_layout is invalid. Received: " + tag);
            }
            case 145: {
                if("layout/product_bundle_layout_0".equals(tag)) {
                    return new ProductBundleLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for product_bundle_layout is invalid. Received: " + tag);
            }
            case 146: {
                if("layout/product_item_main_layout_0".equals(tag)) {
                    return new ProductItemMainLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for product_item_main_layout is invalid. Received: " + tag);
            }
            case 147: {
                if("layout/product_list_header_0".equals(tag)) {
                    return new ProductListHeaderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for product_list_header is invalid. Received: " + tag);
            }
            case 148: {
                if("layout/product_list_item_0".equals(tag)) {
                    return new ProductListItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for product_list_item is invalid. Received: " + tag);
            }
            case 149: {
                if("layout/promotion_item_layout_0".equals(tag)) {
                    return new PromotionItemLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for promotion_item_layout is invalid. Received: " + tag);
            }
            // Index 150 is the last case of this group, since (150 - 1) / 50 = 2, while 151 gives
            // 3.
            case 150: {
                if("layout/quantity_layout_0".equals(tag)) {
                    return new QuantityLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for quantity_layout is invalid. Received: " + tag);
            }
            // This default returns null only for ints outside 101 to 150, which getDataBinder does
            // not send here.
            default: {
                return null;
            }
        }
    }

    /**
     * Handles indexes 151 to 182, which getDataBinder sends here when (index - 1) / 50 equals 3.
     * The range that maps to 3 runs up to 200, but only 182 has a case. Most cases accept one tag;
     * index 165 accepts two.
     */
    private final ViewDataBinding createBindingsGroupFour(DataBindingComponent component, View view, int localizedLayoutId, Object tag) {
        switch(localizedLayoutId) {
            // First case of group four, since (151 - 1) / 50 = 3.
            case 151: {
                if("layout/question_layout_item_0".equals(tag)) {
                    return new QuestionLayoutItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for question_layout_item is invalid. Received: " + tag);
            }
            case 152: {
                if("layout/rate_item_faces_layout_0".equals(tag)) {
                    return new RateItemFacesLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for rate_item_faces_layout is invalid. Received: " + tag);
            }
            case 153: {
                if("layout/recommended_product_item_layout_0".equals(tag)) {
                    return new RecommendedProductItemLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for recommended_product_item_layout is invalid. Received: " + tag);
            }
            case 154: {
                if("layout/referal_coupon_pack_0".equals(tag)) {
                    return new ReferalCouponPackBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for referal_coupon_pack is invalid. Received: " + tag);
            }
            case 155: {
                if("layout/repacement_item_checkout_layout_0".equals(tag)) {
                    return new RepacementItemCheckoutLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for repacement_item_checkout_layout is invalid. Received: " + tag);
            }
            case 156: {
                if("layout/replacement_checkout_product_item_layout_0".equals(tag)) {
                    return new ReplacementCheckoutProductItemLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for replacement_checkout_product_item_layout is invalid. Received: " + tag);
            }
            case 157: {
                if("layout/replacement_current_product_item_layout_0".equals(tag)) {
                    return new ReplacementCurrentProductItemLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for replacement_current_product_item_layout is invalid. Received: " + tag);
            }
            case 158: {
                if("layout/replacement_product_quantity_0".equals(tag)) {
                    return new ReplacementProductQuantityBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for replacement_product_quantity is invalid. Received: " + tag);
            }
            case 159: {
                if("layout/replacements_details_section_layout_0".equals(tag)) {
                    return new ReplacementsDetailsSectionLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for replacements_details_section_layout is invalid. Received: " + tag);
            }
            case 160: {
                if("layout/replacment_item_0".equals(tag)) {
                    return new ReplacmentItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for replacment_item is invalid. Received: " + tag);
            }
            case 161: {
                if("layout/search_header_0".equals(tag)) {
                    return new SearchHeaderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for search_header is invalid. Received: " + tag);
            }
            case 162: {
                if("layout/select_address_type_layout_0".equals(tag)) {
                    return new SelectAddressTypeLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for select_address_type_layout is invalid. Received: " + tag);
            }
            case 163: {
                if("layout/size_tag_item_cat_0".equals(tag)) {
                    // size_tag_item_cat (163) and size_tag_item_product (164) are separate layouts
                    // with separate tags and binding classes.
                    return new SizeTagItemCatBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for size_tag_item_cat is invalid. Received: " + tag);
            }
            case 164: {
                if("layout/size_tag_item_product_0".equals(tag)) {
                    return new SizeTagItemProductBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for size_tag_item_product is invalid. Received: " + tag);
            }
            // The only index with two accepted tags. The layout-ar copy and the default copy of
            // this layout share one R.layout id and so one index. Each tag builds its own binding
            // class, and any third tag throws.
            case 165: {
                // The layout-ar form is tested first. Its tag has "layout-ar" before the slash,
                // and it builds SlidingFavouriteDeleteSwipeArBinding.
                if("layout-ar/sliding_favourite_delete__swipe_0".equals(tag)) {
                    return new SlidingFavouriteDeleteSwipeArBinding(component, view);
                }
                // The default-folder form builds SlidingFavouriteDeleteSwipeBinding. Because both
                // strings are exact, the test order does not change which class a given tag gets.
                if("layout/sliding_favourite_delete__swipe_0".equals(tag)) {
                    return new SlidingFavouriteDeleteSwipeBinding(component, view);
                }
                // Reached only when neither form matches. The message names the layout but not
                // which of the two accepted tags was expected.
                throw new IllegalArgumentException("The tag for sliding_favourite_delete__swipe is invalid. Received: " + tag);
            }
            case 166: {
                if("layout/sort_types_fragment_0".equals(tag)) {
                    return new SortTypesFragmentBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for sort_types_fragment is invalid. Received: " + tag);
            }
            case 167: {
                if("layout/splashscreen_0".equals(tag)) {
                    // Trace: splashscreen is index 167, (167 - 1) / 50 = 3, and only
                    // "layout/splashscreen_0" builds SplashscreenBinding here.
                    return new SplashscreenBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for splashscreen is invalid. Received: " + tag);
            }
            case 168: {
                if("layout/store_banner_view_0".equals(tag)) {
                    return new StoreBannerViewBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for store_banner_view is invalid. Received: " + tag);
            }
            case 169: {
                if("layout/store_content_0".equals(tag)) {
                    return new StoreContentBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for store_content is invalid. Received: " + tag);
            }
            case 170: {
                if("layout/store_header_0".equals(tag)) {
                    return new StoreHeaderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for store_header is invalid. Received: " + tag);
            }
            case 171: {
                if("layout/store_icon_view_0".equals(tag)) {
                    return new StoreIconViewBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for store_icon_view is invalid. Received: " + tag);
            }
            case 172: {
                if("layout/store_listitem_view_0".equals(tag)) {
                    return new StoreListitemViewBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for store_listitem_view is invalid. Received: " + tag);
            }
            case 173: {
                if("layout/store_new_header_0".equals(tag)) {
                    return new StoreNewHeaderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for store_new_header is invalid. Received: " + tag);
            }
            case 174: {
                if("layout/stores_location_viewstub_0".equals(tag)) {
                    return new StoresLocationViewstubBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for stores_location_viewstub is invalid. Received: " + tag);
            }
            case 175: {
                if("layout/stores_main_viewstub_0".equals(tag)) {
                    return new StoresMainViewstubBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for stores_main_viewstub is invalid. Received: " + tag);
            }
            case 176: {
                if("layout/stores_vote_viewstub_0".equals(tag)) {
                    return new StoresVoteViewstubBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for stores_vote_viewstub is invalid. Received: " + tag);
            }
            case 177: {
                if("layout/sub_cat_tab_item_0".equals(tag)) {
                    return new SubCatTabItemBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for sub_cat_tab_item is invalid. Received: " + tag);
            }
            case 178: {
                if("layout/suggestion_item_in_details_0".equals(tag)) {
                    return new SuggestionItemInDetailsBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for suggestion_item_in_details is invalid. Received: " + tag);
            }
            case 179: {
                if("layout/support_email_and_customer_question_0".equals(tag)) {
                    return new SupportEmailAndCustomerQuestionBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for support_email_and_customer_question is invalid. Received: " + tag);
            }
            case 180: {
                if("layout/timer_product_item_layout_0".equals(tag)) {
                    return new TimerProductItemLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for timer_product_item_layout is invalid. Received: " + tag);
            }
            case 181: {
                if("layout/user_lists_fragment_0".equals(tag)) {
                    return new UserListsFragmentBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for user_lists_fragment is invalid. Received: " + tag);
            }
            // Index 182 is the last value in the table and the highest case label in any group.
            case 182: {
                if("layout/weigtable_layout_meured_layout_0".equals(tag)) {
                    return new WeigtableLayoutMeuredLayoutBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for weigtable_layout_meured_layout is invalid. Received: " + tag);
            }
            // Indexes 183 to 200 would also arrive here, since (183 - 1) / 50 = 3, and would get
            // null from this default.
            default: {
                return null;
            }
        }
    }
}
