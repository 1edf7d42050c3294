/*
 * Callback reporting which effect position in a list was tapped.
 */
package com.telrania.bikers.listener;

public interface EffectClickListener {
    void selectFilter(int position);
}
