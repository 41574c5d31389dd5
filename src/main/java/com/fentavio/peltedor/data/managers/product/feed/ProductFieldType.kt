package com.fentavio.peltedor.data.managers.product.feed

/** What a product placeholder of a story stands for. */
enum class ProductFieldType {
    Title,
    Image,
    CTA,
    Description,
    Price,
    SalesPrice,
    Discount,
    CTAText,
    Products,
    ProductID,
    ProductGroupID
}
