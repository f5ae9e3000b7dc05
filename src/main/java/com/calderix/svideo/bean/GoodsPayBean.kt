/*
 * Goods id and quantity, both nullable Strings defaulting to null.
 */
package com.calderix.svideo.bean

class GoodsPayBean(var goods_id : String? =null ,var goods_num :String? =null)
