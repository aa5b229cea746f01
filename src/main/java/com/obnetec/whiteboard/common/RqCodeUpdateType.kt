/*
 * Two constants, TYPE_CURRENT and TYPE_ALL, with no fields or methods.
 */
package com.obnetec.whiteboard.common

enum class RqCodeUpdateType {
    TYPE_CURRENT, TYPE_ALL
}
