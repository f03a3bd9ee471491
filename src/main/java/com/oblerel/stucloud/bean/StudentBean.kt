package com.oblerel.stucloud.bean

import java.io.Serializable

/**
 * One student; user_id is the id of the campus (agent) the student belongs to. Sex 2 is female.
 */
class StudentBean : Serializable {
    var id : Int? = 0
    var user_id : String? = null
    var stu_name : String? = null
    var stu_real_name : String? = null
    var sex : Int? = 0
    var grade_id : String? = null
    var grade_name : String? = null
    var phone : String? = null
}
