/*
 * Serializable year entry pairing an Int id, default 0, with year_name.
 */
package com.oblerel.stucloud.bean

import java.io.Serializable

class YearBean : Serializable {
    var id : Int? = 0
    var year_name : String? = null
}
