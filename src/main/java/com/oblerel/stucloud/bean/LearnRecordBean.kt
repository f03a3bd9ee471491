/*
 * Serializable learning record; LearnRecordAdapter joins its year, stage, grade, subject and
 * course names into each row title and shows create_time as the watch time.
 */
package com.oblerel.stucloud.bean

import java.io.Serializable

class LearnRecordBean : Serializable {
    var course_name : String? = null
    var create_time : String? = null
    var grade_name : String? = null
    var model_name : String? = null
    var stage_name : String? = null
    var subject_name : String? = null
    var type_name : String? = null
    var year_id : Int? = 0
    var teacher_name : String? = null
    var type_id : Int? = 0
    var year_name : String? = null
}
