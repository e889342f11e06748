package com.norronix.navyphotosuit.model;

import java.util.List;

/**
 * The stickers answer: one entry per category.
 */
public class StickerExample {
    private List<Suit> data;

    public List<Suit> getData() {
        return data;
    }
}
