/*
 * Callback a banner tap uses to open an app's store page by package name.
 */
package com.telrania.bikers.listener;

public interface BannerClickListener {
    void openPlayStore(String packageName);
}
