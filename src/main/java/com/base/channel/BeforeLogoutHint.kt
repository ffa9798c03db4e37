package com.base.channel

/**
 * Logout hint class handed to the ad SDK by class name; the SDK creates it itself.
 */
class BeforeLogoutHint
