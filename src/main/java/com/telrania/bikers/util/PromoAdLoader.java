/*
 * Requests configuration 552 through ConfigLoader and turns the JSON reply into Item objects for
 * the listener. The reply must hold an iconUrl prefix, an appUrl prefix and a moreApps array; each
 * entry's icon and appId are appended to those prefixes. The listener hears nothing when the
 * request fails or any field is missing.
 */
package com.telrania.bikers.util;

import com.telrania.bikers.data.network.ConfigLoader;
import com.telrania.bikers.listener.PromoAdListener;
import com.telrania.bikers.model.Item;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the more-apps list (refCode 552) and hands it to setMoreApps. Errors show nothing.
 */
public class PromoAdLoader {

    public PromoAdLoader(final PromoAdListener listener) {
        // The loader object is not kept; results come only through this callback.
        new ConfigLoader(552, new ConfigLoader.ConfigListener() {
            @Override
            public void onFailed(String response) {
            }

            @Override
            public void onLoaded(JSONObject response, int refCode) {
                ArrayList<Item> items = new ArrayList<>();
                try {
                    String iconUrl = response.getString("iconUrl");
                    String appUrl = response.getString("appUrl");
                    JSONArray array = response.getJSONArray("moreApps");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject app = array.getJSONObject(i);
                        Item item = new Item();
                        item.setName(app.getString("name"));
                        item.setIcon(iconUrl + app.getString("icon"));
                        // Example: appUrl "store/" and appId "abc" give the link "store/abc".
                        item.setLink(appUrl + app.getString("appId"));
                        items.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // One malformed entry discards every item parsed before it, and setMoreApps is
                    // not called at all.
                    return;
                }
                // An empty moreApps array still reaches the listener, as an empty list.
                listener.setMoreApps(items);
            }
        });
    }
}
