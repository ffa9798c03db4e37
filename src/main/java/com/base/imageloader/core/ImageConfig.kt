/*
 * Instances come only from Builder, so both drawable ids are fixed once built. An id that was
 * never set stays 0, the value Android uses for no resource.
 */
package com.base.imageloader.core

/**
 * Image loader settings: the drawables shown while loading and when loading fails.
 */
class ImageConfig private constructor(val placeholder: Int, val errorPlaceholder: Int) {
    class Builder {
        private var placeholder = 0
        private var errorPlaceholder = 0

        fun setPlaceholder(resId: Int): Builder {
            placeholder = resId
            return this
        }

        fun setErrorPlaceholder(resId: Int): Builder {
            errorPlaceholder = resId
            return this
        }

        fun build(): ImageConfig = ImageConfig(placeholder, errorPlaceholder)
    }
}
