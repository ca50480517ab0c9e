/*
 * Open base class exposing a read-only success flag.
 */
package com.dalvatix.khabriya.models

open class BaseModel {
    var success = false
        /**
         * Only BaseModel itself can change it, and it starts false.
         */
        private set
}
