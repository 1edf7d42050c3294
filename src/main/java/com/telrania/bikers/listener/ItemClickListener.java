/*
 * Callback asking its host to open the URL of a tapped item.
 */
package com.telrania.bikers.listener;

public interface ItemClickListener {
    void openUrl(String url);
}
