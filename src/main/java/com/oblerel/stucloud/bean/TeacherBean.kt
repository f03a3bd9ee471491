/*
 * Plain teacher record with nullable fields; subject_id is text while id is an Int.
 */
package com.oblerel.stucloud.bean

class TeacherBean {
    var id : Int? = 0
    var teacher_name : String? = null
    var teacher_url : String? = null
    var login_name : String? = null
    var subject_id : String? = null
}
