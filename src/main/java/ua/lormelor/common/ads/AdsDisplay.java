/*
 * Single-method contract that shows an Ad and takes an AdsDisplayListener.
 */
package ua.lormelor.common.ads;

public interface AdsDisplay {
    void displayAd(Ad ad, AdsDisplayListener listener);
}
