/*
 * Shared constants: integer codes for user types and the string keys under which user, student,
 * teacher and dictionary data sit in preferences.
 */
package com.oblerel.stucloud.utils

class Const {
    companion object {
        //请求权限ID
        var PERMISSION_REQUEST = 0
        val USER_TYPE_PARENT = 0
        val USER_TYPE_TEACHER = 1
        val USER_TYPE_AGENT = 2;
        val AGENT_ID = "agent_id"
        val USER_ID = "user_id"
        val USER_NAME = "user_name"
        val USER_TYPE = "user_type"
        val STU_REAL_NAME = "stu_realname"
        val STU_SEX = "stu_sex"
        val STU_GRADE_ID = "stu_gradeid"
        val STU_GRADE_NAME = "stu_gradename"
        val PARENT_PHONE = "parent_phone"
        val TEACHER_TYPE = "teacher_type"
        val DIC_CLASSTYPE = "classtype"
        val DIC_YEAR = "year"
        val DIC_SUBJECT = "subject"
        val BASE_YEAR = "base_year"
        val BASE_SUBJECT = "base_subject"
    }
}
