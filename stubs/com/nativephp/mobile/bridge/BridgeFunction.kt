// Stand-in for the NativePHP Mobile host's bridge (not served here): what a plug-in function implements.
package com.nativephp.mobile.bridge

interface BridgeFunction {
    fun execute(parameters: Map<String, Any>): Map<String, Any>
}
