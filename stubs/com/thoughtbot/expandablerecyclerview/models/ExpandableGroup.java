package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/*
 * Replacement for thoughtbot expandablerecyclerview's group model (see README, stubs/): a titled
 * group of child items.
 */
public class ExpandableGroup<T> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }
}
