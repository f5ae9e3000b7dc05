/*
 * A message as the server sends it; Serializable, so it can be put into a Bundle.
 */
package com.calderix.svideo.bean

import java.io.Serializable

class MessageBean : Serializable {
    var id: String? = null
    var title: String? = null
    var content: String? = null
    var img: String? = null
    var time: String? = null
    /**
     * "0" means unread.
     */
    var is_read: String? = null
}
