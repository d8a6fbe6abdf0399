/*
 * Calling scanGarbage has no effect, and the class keeps no state.
 */
package com.master.sweeper.model

class JunkScanningModel {
    fun scanGarbage() {
    }
}
