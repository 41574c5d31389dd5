package y8

/** What a deep link opens; action is the value of the link's "action" parameter. */
enum class DeepLinkType(val action: String) {
    Brand("brand"),
    Store("store"),
    Retailer("retailer"),
    Market("market"),
    Stores("stores"),
    StoreList("store_list"),
    Category("category"),
    SubCategory("sub_category"),
    Product("product"),
    Search("search"),
    AddCustomProduct("add_custom_product"),
    Address("address"),
    Cart("cart"),
    TimeSlot("time_slot"),
    Orders("orders"),
    Cards("cards"),
    Terms("terms"),
    Contact("contact"),
    Rate("rate"),
    PricingPolicy("pricing_policy"),
    WebView("webview"),
    Referral("referral"),
    Invite("invite"),
    BusinessSector("business_sector")
}
