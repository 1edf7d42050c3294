/*
 * Turns the categories array into BackgroundCategory objects and calls the listener before the
 * constructor returns; an empty array gives onLoaded with an empty list.
 */
package com.telrania.bikers.data.parser;

import com.telrania.bikers.model.BackgroundCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the background catalogue {"categories": [{"id", "name"}...]} and reports it at once.
 */
public class CategoryParser {

    public interface CategoryListener {
        void onFailed(String response);

        void onLoaded(List<BackgroundCategory> categories);
    }

    public CategoryParser(JSONObject json, CategoryListener listener) {
        List<BackgroundCategory> categories = new ArrayList<>();
        try {
            // A missing categories key or a value that is not an array throws here, before any
            // entry is read.
            JSONArray array = json.getJSONArray("categories");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                BackgroundCategory category = new BackgroundCategory();
                // getString also turns a numeric id into its text.
                category.setId(object.getString("id"));
                category.setName(object.getString("name"));
                categories.add(category);
            }
        } catch (JSONException e) {
            // One bad entry fails the whole catalogue: the partly filled list is dropped and only
            // onFailed runs.
            listener.onFailed(e.getMessage());
            return;
        }
        listener.onLoaded(categories);
    }
}
