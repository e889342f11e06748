package com.norronix.navyphotosuit.model;

/**
 * One image of a category: the full image and its thumbnail.
 */
public class CategoryList {
    private String imageUrl;
    private String thumbUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
