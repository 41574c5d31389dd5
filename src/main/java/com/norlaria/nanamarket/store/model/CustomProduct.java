/*
 * Holds a store's custom product (name, image URL, numeric id, string product id, store id and an
 * upload flag) and compares products by value. The shorter constructors all feed the five-argument
 * one, which fills any missing value with an empty string or, for the id, with null. The upload
 * flag is never set by a constructor and is left out of equals and hashCode.
 */
package com.norlaria.nanamarket.store.model;

import java.util.Objects;

public class CustomProduct{

    private String mName;
    private String mImageUrl;
    private Long mId;
    private String mCustomProductId;
    private String mStoreId;
    private boolean mUploadImage;

    /**
     * Leaves every field null and the upload flag false.
     */
    public CustomProduct() {

    }

    /**
     * Same as (name, "", null, "", storeId), so new CustomProduct("Milk", "s1") equals new
     * CustomProduct("Milk", "", null, "s1"): both end with image "", id null and custom id "".
     */
    public CustomProduct(String name, String storeId) {
        this(name, "",  null, "", storeId);
    }

    public CustomProduct(String name, String imageUrl, String storeId) {
        this(name, imageUrl,  null, "", storeId);
    }

    public CustomProduct(String name, String imageUrl, Long id, String storeId) {
        this(name, imageUrl,  id, "", storeId);
    }



    public CustomProduct(String name, String imageUrl, Long id, String customProductId, String storeId) {
        mId = id;
        mCustomProductId = customProductId;
        mName = name;
        mImageUrl = imageUrl;
        mStoreId = storeId;

    }

    public String getCustomProductId() {
        return mCustomProductId;
    }

    public Long getId() {
        return mId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getName() {
        return mName;
    }

    public String getStoreId() {
        return mStoreId;
    }

    public boolean isUploadImage() {
        return mUploadImage;
    }

    public void setCustomProductId(String customProductId) {
        mCustomProductId = customProductId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setStoreId(String storeId) {
        mStoreId = storeId;
    }

    public void setUploadImage(boolean uploadImage) {
        this.mUploadImage = uploadImage;
    }

    @Override
    public boolean equals(Object object) {
        if(!(object instanceof CustomProduct))
            return false;
        CustomProduct customProduct = (CustomProduct) object;

        // Objects.equals treats two nulls as equal, so products made by the no-argument
        // constructor compare equal until a field differs.
        if( !Objects.equals(customProduct.getId(), getId())) return false;
        if( !Objects.equals(customProduct.getName(), getName())) return false;
        if( !Objects.equals(customProduct.getImageUrl(), getImageUrl())) return false;
        if( !Objects.equals(customProduct.getCustomProductId(), getCustomProductId())) return false;
        if( !Objects.equals(customProduct.getStoreId(), getStoreId())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal products always get equal
        // hash codes.
        return Objects.hash(getId(), getName(), getImageUrl(), getCustomProductId(), getStoreId());
    }

    @Override
    public String toString() {
        return "\nName = " + mName + "\n ImageUrl = " + getImageUrl();
    }
}
