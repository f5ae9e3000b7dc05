/*
 * A product as the server sends it; the count and the price are strings, not numbers.
 */
package com.calderix.svideo.bean

class GoodsBean {
    var name: String? = null
    var cover_img: String? = null
    var num: String? = null
    var price: String? = null
    /**
     * A comma-separated list of image URLs.
     */
    var describe_img: String? = null
}
