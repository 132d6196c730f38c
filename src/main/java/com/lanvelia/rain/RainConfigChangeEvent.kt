package com.lanvelia.rain

/**
 * Posted on EventBus when RainManager has loaded a new rain config.
 */
class RainConfigChangeEvent
