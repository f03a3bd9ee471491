/*
 * Serializable result holder with a code, meg text, and nullable subject and year lists.
 */
package com.oblerel.stucloud.bean

import java.io.Serializable

class BaseInfoResult : Serializable {
    var code: Int? = 0
    var meg: String? = null
    var subjects : ArrayList<SubjectBean>? = null
    var years : ArrayList<YearBean>? = null
}
