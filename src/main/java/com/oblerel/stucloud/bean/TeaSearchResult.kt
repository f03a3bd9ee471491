/*
 * Serializable search result holding three nullable row lists; code and each row's sum are
 * Strings, not numbers, and the row types are inner classes, so each row instance belongs to an
 * enclosing TeaSearchResult.
 */
package com.oblerel.stucloud.bean

import java.io.Serializable

class TeaSearchResult : Serializable{
    var code : String? = null
    var kindinfo : ArrayList<TeaSeaBean>? = null
    var baseinfo : ArrayList<BaseBean>? = null
    var basestageinfo : ArrayList<BaseTypeBean>? = null

    inner class TeaSeaBean{
        var model_id : String? = null
        var model_name : String? = null
        var teacher_id : String? = null
        var teacher_name : String? = null
        var sum : String? = null
    }

    inner class BaseBean{
        var sum : String? = null
    }

    inner class BaseTypeBean{
        var stage_id : String? = null
        var stage_name : String? = null
        var sum : String? = null
    }
}
