package com.jalrafen.coffee_automatization.util;

import com.jalrafen.coffee_automatization.model.Category;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of categories loaded one by one (CategoryRequest), keyed by category id. It
 * lives as long as the process.
 */
public class MenuStoring {

    private static final MenuStoring INSTANCE = new MenuStoring();

    private Map<String, Category> categories = new HashMap<>();

    private MenuStoring() {
    }

    public static MenuStoring getInstance() {
        return INSTANCE;
    }

    /**
     * The cached category, or null when it was never stored.
     */
    public synchronized Category getCategory(String id) {
        return categories.get(id);
    }

    public synchronized void addCategory(String id, Category category) {
        categories.put(id, category);
    }

    /**
     * Forgets every cached category, e.g. after the menu was reloaded.
     */
    public synchronized void newCategoryMap() {
        categories = new HashMap<>();
    }
}
