/*
 * Pairs a category name with its image entries; it has only getters, so nothing in this class sets
 * them.
 */
package com.norronix.navyphotosuit.model;

import java.util.List;

/**
 * One named category and its images.
 */
public class Suit {
    private String categoryName;
    private List<CategoryList> categoryList;

    public String getCategoryName() {
        return categoryName;
    }

    public List<CategoryList> getCategoryList() {
        return categoryList;
    }
}
