/*
 * Wraps a String total count with a nullable list of nested VideoBean entries; no code here ties
 * the two together.
 */
package com.calderix.svideo.bean

class MyVideoBean {
    var total_num: String? = null
    var list: List<VideoBean>? = null

    class VideoBean {
        var id: String? = null
        var cover_img: String? = null
        var url: String? = null
        var praise_num: String? = null
    }
}
