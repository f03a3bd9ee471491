/*
 * Serializable dictionary entry with nullable fields: id defaults to 0 and every text field to
 * null.
 */
package com.oblerel.stucloud.bean

import java.io.Serializable

class DictionaryBean : Serializable{
    var id : Int? = 0
    var code_num : String? = null
    var code_name : String? = null
    var parent_id : String? = null
    var type : String? = null
    var view_flag : String? = null
}
