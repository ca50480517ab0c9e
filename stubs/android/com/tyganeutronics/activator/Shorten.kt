// Stand-in for the shorten() extension of com.tyganeutronics.activator (not served): a number in short
// form, e.g. 950 -> "950", 1 200 -> "1.2K", 3 400 000 -> "3.4M" (one decimal, cut, not rounded).
package com.tyganeutronics.activator

import java.math.BigDecimal
import java.math.RoundingMode

private val UNITS = listOf("T" to BigDecimal("1e12"), "B" to BigDecimal("1e9"), "M" to BigDecimal("1e6"), "K" to BigDecimal("1e3"))

fun BigDecimal.shorten(): String {
    for ((suffix, size) in UNITS) {
        if (abs() >= size) {
            return divide(size, 1, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + suffix
        }
    }
    return stripTrailingZeros().toPlainString()
}
