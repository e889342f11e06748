package com.norronix.navyphotosuit.model;

import java.util.List;

/**
 * The suit catalogue: one entry per category.
 */
public class Example {
    private List<Suit> suit;

    public List<Suit> getSuit() {
        return suit;
    }
}
