/*
 * Exposes the running Application through the companion's instance property, which onCreate
 * assigns after the superclass call.
 */
package com.oblerel.stucloud

import android.app.Application
import com.oblerel.stucloud.extentions.DelegatesExt

class App : Application() {
    companion object {
        var instance: App by DelegatesExt.notNullSingleValue()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
