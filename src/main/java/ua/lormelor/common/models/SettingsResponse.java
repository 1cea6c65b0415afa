/*
 * Settings payload whose JSON fields sit in a nested SettingsResponseWrapper. Every public getter
 * reads through data, so an instance whose data is null throws NullPointerException on any getter
 * call.
 */
package ua.lormelor.common.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

import ua.lormelor.common.models.prosto.Notifications;
import ua.lormelor.common.models.prosto.Support;

public class SettingsResponse {
    private SettingsResponseWrapper data;

    public SettingsResponse(SettingsResponseWrapper data) {
        this.data = data;
    }

    /**
     * Reads the wrapper field directly, while most other getters go through the wrapper's accessor
     * methods.
     */
    public Application getApplication() {
        return data.application;
    }

    public InternetServiceProvider getIsp() {
        return data.getIsp();
    }

    public ArrayList<String> getModules() {
        return data.getModules();
    }

    public Notifications getNotifications() {
        return data.getNotifications();
    }

    /**
     * Primitive flag, so it reads false when it was never set.
     */
    public boolean getPayments() {
        return data.payments;
    }

    public Support getSupport() {
        return data.getSupport();
    }

    public UserInterface getUi() {
        return data.getUi();
    }

    /**
     * Maps the JSON keys payments, isp, ui, support, application, notifications and modules. The
     * constructor does not take payments, so it is only filled by deserialization and otherwise
     * stays false.
     */
    class SettingsResponseWrapper {
        @SerializedName("payments")
        boolean payments;

        @SerializedName("isp")
        InternetServiceProvider isp;

        @SerializedName("ui")
        UserInterface ui;

        @SerializedName("support")
        Support support;

        @SerializedName("application")
        Application application;

        @SerializedName("notifications")
        Notifications notifications;

        @SerializedName("modules")
        ArrayList<String> modules;

        public SettingsResponseWrapper(InternetServiceProvider isp, UserInterface ui, Support support, Application application, Notifications notifications, ArrayList<String> modules) {
            this.isp = isp;
            this.ui = ui;
            this.support = support;
            this.application = application;
            this.notifications = notifications;
            this.modules = modules;
        }

        InternetServiceProvider getIsp() {
            return isp;
        }

        ArrayList<String> getModules() {
            return modules;
        }

        Notifications getNotifications() {
            return notifications;
        }

        Support getSupport() {
            return support;
        }

        UserInterface getUi() {
            return ui;
        }
    }
}
