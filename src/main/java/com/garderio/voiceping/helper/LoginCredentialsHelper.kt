/*
 * Stores login credentials and server addresses as strings in UserDataHelper's shared preferences,
 * under fixed keys. Dashboard, router and failover router each have a base entry and a custom
 * entry. Reading the base property returns the custom value whenever it is non-empty, and
 * otherwise returns the stored base value or a string-resource default. Setters write straight
 * through with apply.
 */
package com.garderio.voiceping.helper

import com.garderio.voiceping.R
import com.garderio.voiceping.VoiceOverApplication

class LoginCredentialsHelper {

    companion object {

        val usernameKey: String = "userName"
        val passwordKey: String = "userPwd"

        val dashboardKey: String = "dashboard_key"
        val customDashboardKey: String = "custom_dashboard_key"

        val routerKey: String = "router_key"
        val customRouterKey: String = "custom_router_key"

        val failoverRouterKey: String = "failover_router_key"
        val customFailoverRouterKey: String = "custom_failover_router_key"

        val customS3Key: String = "custom_s3_key"

        /**
         * Captured from UserDataHelper when the companion object is first initialized. Every
         * property goes through this reference, so reassigning it redirects them all.
         */
        var prefs = UserDataHelper.sharedPreferences

        /**
         * Username used to login
         */
        var username: String
            get() = prefs.getString(usernameKey, "")
            set(value) = prefs.edit().putString(usernameKey, value).apply()


        /**
         * Password used to login
         */
        var password: String
            get() = prefs.getString(passwordKey, "")
            set(value) = prefs.edit().putString(passwordKey, value).apply()


        /**
         *  Dashboard address; the custom dashboard takes precedence when set
         */
        var dashboard: String
            get() {
                // For example, a customDashboard of "x" returns "x". With it empty, the result is
                // the stored dashboard or, if none was ever stored, the dashboard_default_url
                // resource.
                return if (isUsingCustomDashboard())
                    prefs.getString(customDashboardKey, "")
                else
                    prefs.getString(dashboardKey, VoiceOverApplication.getStringResource(R.string.dashboard_default_url))
            }
            set(value) = prefs.edit().putString(dashboardKey, value).apply()


        /**
         * Stores custom dashboard
         */
        var customDashboard: String
            get() = prefs.getString(customDashboardKey, "")
            set(value) {
                prefs.edit().putString(customDashboardKey, value).apply()
            }


        /**
         * Router address; the custom router takes precedence when set
         */
        var router: String
            get() {
                // Same precedence as dashboard: a non-empty custom router wins, otherwise the
                // stored router or the main_router resource.
                return if (isUsingCustomRouter()) {
                    prefs.getString(customRouterKey, "")
                } else
                    prefs.getString(routerKey, VoiceOverApplication.getStringResource(R.string.main_router))
            }
            set(value) {
                prefs.edit().putString(routerKey, value).apply()
            }


        /**
         * Stores custom router
         */
        var customRouter: String
            get() = prefs.getString(customRouterKey, "")
            set(value) {
                prefs.edit().putString(customRouterKey, value).apply()
            }


        /**
         * Failover router; the custom failover router takes precedence when set
         */
        var failoverRouter: String
            get() {
                // A non-empty custom failover router wins, otherwise the stored value or the
                // secondary_router resource.
                return if (isUsingCustomFailoverRouter()) {
                    prefs.getString(customFailoverRouterKey, "")
                } else
                    prefs.getString(failoverRouterKey, VoiceOverApplication.getStringResource(R.string.secondary_router))
            }
            set(value) = prefs.edit().putString(failoverRouterKey, value).apply()


        /**
         * Stores custom failover router
         */
        var customFailoverRouter: String
            get() = prefs.getString(customFailoverRouterKey, "")
            set(value) {
                prefs.edit().putString(customFailoverRouterKey, value).apply()
            }


        /**
         * Stored and read directly, with no base entry or precedence check, unlike the three
         * addresses above.
         */
        var customS3: String
            get() = prefs.getString(customS3Key, "")
            set(value) = prefs.edit().putString(customS3Key, value).apply()


        /**
         * Custom mode is on exactly when the stored custom value is non-empty, so setting it to an
         * empty string switches reads back to the base entry.
         */
        fun isUsingCustomDashboard(): Boolean {
            return customDashboard.length > 0
        }

        fun isUsingCustomRouter(): Boolean {
            return customRouter.length > 0
        }

        fun isUsingCustomFailoverRouter(): Boolean {
            return customFailoverRouter.length > 0
        }
    }
}
