/*
 * Initialises Parse when the process starts and keeps a static handle to itself, so code without a
 * Context can reach the one shared Volley queue.
 */
package com.telrania.bikers;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.parse.Parse;

public class MachoApplication extends Application {

    private static MachoApplication instance;
    private RequestQueue requestQueue;

    public static MachoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate so getInstance() returns this object for later callers;
        // it returns null if read before onCreate runs.
        instance = this;
        // The Parse server and keys come from res/values/settings.xml.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    // One Volley queue for the whole app, made on first use.
    public <T> void addToRequestQueue(Request<T> req) {
        // The queue is built from the application context on the first request, not in onCreate.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(req);
    }
}
