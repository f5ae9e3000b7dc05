/*
 * Holds a nickname, coin, balance and describe text alongside ten fixed task slots, each a
 * nullable nested Task.
 */
package com.calderix.svideo.bean

class TaskBean {
    var nickname: String? = null
    var coin: String? = null
    var balance: String? = null
    var describe: String? = null
    /**
     * Slots are separate fields rather than a list, so a further task needs a new field.
     */
    var task_1: Task? = null
    var task_2: Task? = null
    var task_3: Task? = null
    var task_4: Task? = null
    var task_5: Task? = null
    var task_6: Task? = null
    var task_7: Task? = null
    var task_8: Task? = null
    var task_9: Task? = null
    var task_10: Task? = null

    /**
     * Flags and counters here are Int defaulting to 0, while ids, texts, coin and links are
     * nullable Strings.
     */
    class Task {
        var app_id: String? = null
        var type: String? = null
        var title: String? = null
        var describe: String? = null
        var is_complete = 0
        var sign_in_day = 0
        var download_url: String? = null
        var p_invite_code: String? = null
        var coin: String? = null
        var extra: String? = null
        var is_receive = 0
        var num = 0
        var total_num = 0
        var is_receive_task = 0
        var sta = 0
    }
}
