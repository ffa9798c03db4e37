package org.cocos2dx.event

/**
 * Event the game posts on EventBus: what is the event number the game defines, data its payload
 * (a Double, a JSONObject or nothing, depending on the event).
 */
class CocosEvent(val what: Int, val data: Any? = null)
