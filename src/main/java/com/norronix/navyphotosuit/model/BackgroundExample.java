package com.norronix.navyphotosuit.model;

import java.util.List;

/**
 * The backgrounds answer: one entry per category.
 */
public class BackgroundExample {
    private List<Suit> data;

    public List<Suit> getData() {
        return data;
    }
}
