/*
 * Callback with one method that receives the Ad whose display finished.
 */
package ua.lormelor.common.ads;

public interface AdsDisplayListener {
    void displayDone(Ad ad);
}
