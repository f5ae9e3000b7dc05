/*
 * Holds one delivery address as the server returns it. Every field is a nullable string, including
 * the province, city and district IDs kept beside their names.
 */
package com.calderix.svideo.bean

import java.io.Serializable

/**
 * Serializable, so it can travel in a Bundle and inside OrderBean.
 */
class AddressBean : Serializable {
    var id: String? = null
    var consignee: String? = null
    var phone: String? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var address: String? = null
    var province_id: String? = null
    var city_id: String? = null
    var district_id: String? = null
    /**
     * "1" marks the default address, "0" any other.
     */
    var is_default: String? = null
}
