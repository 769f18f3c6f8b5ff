// Stand-in for the NativePHP Mobile host's bridge (not served here): the answer a function returns.
package com.nativephp.mobile.bridge

object BridgeResponse {
    fun success(data: Map<String, Any>): Map<String, Any> = mapOf("status" to "success", "data" to data)
}
