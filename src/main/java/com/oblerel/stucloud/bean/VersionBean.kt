package com.oblerel.stucloud.bean

import java.io.Serializable

/**
 * One released app version: its versionCode, download URL and the message shown to the user.
 */
class VersionBean : Serializable {
    var app_version : Int = 0
    var app_url : String? = null
    var app_message : String? = null
}
