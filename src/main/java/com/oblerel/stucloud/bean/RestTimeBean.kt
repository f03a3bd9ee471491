/*
 * Serializable per-student rule record holding a rule code and name, have_num and over_num counts,
 * and create_time text.
 */
package com.oblerel.stucloud.bean

import java.io.Serializable

class RestTimeBean : Serializable{
    var id : Int? = 0
    var stu_id : Int? = 0
    var rule_code : String? = null
    var rule_code_name : String? = null
    var have_num : Int? = 0
    var over_num : Int? = 0
    var create_time : String? = null
}
