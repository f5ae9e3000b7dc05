/*
 * An order with its address and goods lines. The goods class nested here is separate from the
 * top-level GoodsBean and has its own field names.
 */
package com.calderix.svideo.bean

import java.io.Serializable

/**
 * Serializable, so every field type added here must also be serializable.
 */
class OrderBean : Serializable {
    var orderid: String? = null
    var time: String? = null
    var money: String? = null
    /**
     * "0" 待付款, "1" 待发货, "2" 待收货, "3" 已完成, "4" 已取消.
     */
    var status: String? = null
    var courier_number: String? = null
    var address: AddressBean? = null
    var goods: List<GoodsBean>? = null

    /**
     * Serializable too, because the goods list is written out with the order.
     */
    class GoodsBean : Serializable {
        var goods_id: String? = null
        var name: String? = null
        var cover_img: String? = null
        var goods_num: String? = null
        var goods_price: String? = null
    }
}
