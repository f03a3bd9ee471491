@file:JvmName("ContextExt")

package com.oblerel.stucloud.extentions

import android.content.Context
import android.widget.Toast
import com.oblerel.stucloud.net.RetrofitClient
import com.oblerel.stucloud.utils.Const
import com.oblerel.stucloud.utils.RxUtil
import com.oblerel.stucloud.utils.SharedPrefUtils

fun Context.showToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

@JvmName("showToastIn")
fun showToast(context: Context, msg: String) = context.showToast(msg)

/**
 * Fetches the class type, year and subject dictionaries and keeps each list with SharedPrefUtils
 * under its type, which is also its Const key.
 */
fun getDictionary(context: Context) {
    val service = RetrofitClient().createApiClient()
    for (type in arrayOf(Const.DIC_CLASSTYPE, Const.DIC_YEAR, Const.DIC_SUBJECT)) {
        service.dictionary(type).compose(RxUtil.rxScheduleHelper()).subscribe({ result ->
            val dicts = result.dicts
            if (result.code == 0 && dicts != null) SharedPrefUtils.saveObj2Sp(context, type, dicts)
        }, { e -> e.printStackTrace() })
    }
}

/**
 * Fetches the base info and keeps its years and subjects under Const.BASE_YEAR and
 * Const.BASE_SUBJECT.
 */
fun baseInfo(context: Context) {
    RetrofitClient().createApiClient().baseinfo().compose(RxUtil.rxScheduleHelper()).subscribe({ result ->
        val years = result.years
        val subjects = result.subjects
        if (result.code == 0) {
            if (years != null) SharedPrefUtils.saveObj2Sp(context, Const.BASE_YEAR, years)
            if (subjects != null) SharedPrefUtils.saveObj2Sp(context, Const.BASE_SUBJECT, subjects)
        }
    }, { e -> e.printStackTrace() })
}
