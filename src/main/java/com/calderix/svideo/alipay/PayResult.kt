/*
 * Reads only resultStatus from the raw map; a null map or a missing key leaves it null.
 */
package com.calderix.svideo.alipay

/**
 * The answer of the Alipay SDK's payV2: resultStatus "9000" paid, "6001" cancelled.
 */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
}
