/*
 * Serializable login response: a code defaulting to -1, meg text, a list of RestTimeBean rules and
 * the student info.
 */
package com.oblerel.stucloud.bean

import java.io.Serializable

class LoginResult : Serializable {
    var code : Int? = -1
    var meg : String? = null
    var sturule : ArrayList<RestTimeBean>? = null
    var stuinfo : StudentBean? = null
}
