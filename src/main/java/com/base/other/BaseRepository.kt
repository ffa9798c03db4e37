package com.base.other

/**
 * Base of the app's repositories.
 */
open class BaseRepository
