/*
 * Holds an ad space price plus a nullable list of num/price entries.
 */
package com.calderix.svideo.bean

class ExposureBean {
    var ad_space_price: String? = null
    var exposure: List<Bean>? = null

    class Bean {
        var num: String? = null
        var price: String? = null
    }
}
