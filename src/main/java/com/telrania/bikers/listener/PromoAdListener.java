/*
 * Callback that hands over the more-apps items once they are loaded.
 */
package com.telrania.bikers.listener;

import com.telrania.bikers.model.Item;

import java.util.ArrayList;

public interface PromoAdListener {
    void setMoreApps(ArrayList<Item> items);
}
