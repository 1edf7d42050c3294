/*
 * Parses in the constructor and calls the listener before the constructor returns, so nothing is
 * asynchronous here.
 */
package com.telrania.bikers.data.parser;

import com.telrania.bikers.model.Background;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one category's {"imageUrl", "backgrounds": [{"image", "type"}...]} and reports it at once.
 */
public class BackgroundParser {

    public interface BackgroundListener {
        void onLoaded(List<Background> backgrounds);

        void onFailed(String response);
    }

    public BackgroundParser(JSONObject json, BackgroundListener listener) {
        List<Background> backgrounds = new ArrayList<>();
        try {
            String imageUrl = json.getString("imageUrl");
            JSONArray array = json.getJSONArray("backgrounds");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Background background = new Background();
                // The image value is relative and is appended as plain text, so imageUrl must end
                // with its own separator, e.g. a base ending in "/bg/" plus "a.jpg" gives
                // ".../bg/a.jpg".
                background.setImage(imageUrl + object.getString("image"));
                background.setType(object.getString("type"));
                backgrounds.add(background);
            }
        } catch (JSONException e) {
            // Any missing key or wrong type aborts the whole list: the partly filled list is
            // dropped and only onFailed runs.
            listener.onFailed(e.getMessage());
            return;
        }
        listener.onLoaded(backgrounds);
    }
}
