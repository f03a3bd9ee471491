/*
 * Result holder wrapping dictionary entries; code defaults to -1, and the class is not
 * Serializable.
 */
package com.oblerel.stucloud.bean

class DictionaryResult {
    var code : Int? = -1
    var dicts: ArrayList<DictionaryBean>? = null
    var meg : String? = null
}
