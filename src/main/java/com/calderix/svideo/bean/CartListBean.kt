/*
 * Serializable cart-line holder where goods_num defaults to 0, checked to false, and the text
 * fields to null.
 */
package com.calderix.svideo.bean

import java.io.Serializable

class CartListBean(var goods_id : String? =null ,var goods_name :String? =null,var price: String?=null, var goods_cover_img :String? =null,var goods_num : Int=0, var checked :Boolean=false) : Serializable
