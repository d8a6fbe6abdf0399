/*
 * Declares a settable percent plus setters, one taking a duration in milliseconds.
 */
package com.master.sweeper.view

interface ISmoothTarget {
    var percent: Float
    fun setSmoothPercent(percent: Float)
    fun setSmoothPercent(percent: Float, durationMillis: Long)
}
