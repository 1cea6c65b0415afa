/*
 * Wraps a single public message string.
 */
package ua.lormelor.common.models;

public class PromoCodeResponse {
    public String message;

    public PromoCodeResponse(String message) {
        this.message = message;
    }
}
