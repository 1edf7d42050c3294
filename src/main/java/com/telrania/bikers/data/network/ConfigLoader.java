/*
 * Runs a two-step fetch: a Parse query on AppXML for the row whose refCode matches, then a Volley
 * GET of the URL of that row's jsonFile. Each outcome ends in one listener call: onFailed with a
 * message for a query error, a row without a file, or a network or JSON error, or onLoaded with
 * the parsed object and the refCode passed in, so one listener can tell several loaders apart.
 */
package com.telrania.bikers.data.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.telrania.bikers.MachoApplication;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Fetches the JSON document of one refCode: the AppXML row of that refCode names a jsonFile,
 * whose URL is then loaded with Volley. The work starts in the constructor.
 */
public class ConfigLoader {

    public interface ConfigListener {
        void onFailed(String response);

        void onLoaded(JSONObject response, int refCode);
    }

    public ConfigLoader(final int refCode, final ConfigListener listener) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
        // Only these two columns are fetched; jsonChangeTag is not read in this class.
        query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
        query.whereEqualTo("refCode", refCode);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // No row for the refCode also arrives here as a ParseException.
                if (e != null) {
                    listener.onFailed(e.getMessage());
                    return;
                }
                ParseFile jsonFile = object.getParseFile("jsonFile");
                if (jsonFile == null) {
                    listener.onFailed("no jsonFile for refCode " + refCode);
                    return;
                }
                // A null request body makes this a plain GET; the reply must be a JSON object,
                // otherwise Volley reports a parse error to the error listener.
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, jsonFile.getUrl(), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                listener.onLoaded(response, refCode);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed(error.toString());
                    }
                });
                // Goes through the application's shared queue, so MachoApplication.onCreate must
                // already have run.
                MachoApplication.getInstance().addToRequestQueue(request);
            }
        });
    }
}
