package com.base.channel

/**
 * Statistics class handed to the ad SDK by class name; the SDK creates it itself.
 */
class ThirdPartyStatistics
