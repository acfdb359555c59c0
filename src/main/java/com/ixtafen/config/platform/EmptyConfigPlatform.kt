/*
 * Serves as a platform that answers null for every lookup and flag and ignores updates. It still
 * inherits initialize, so it records the Application like any other platform.
 */
package com.ixtafen.config.platform

import app.config2.ChainedConfigValue
import app.config2.ConfigValue

/**
 * Placeholder platform that intentionally provides no additional configuration.
 */
class EmptyConfigPlatform : BaseConfigPlatform() {

    override val platformName: String
        get() = "empty"

    override val dataName: String
        get() = "empty_config_data"

    override fun onConfigUpdated(key: String, value: ConfigValue, isA: Boolean) {
        // Intentionally left blank.
    }

    override fun getConfigValue(key: String): ChainedConfigValue? = null

    override fun getAbTestFlag(key: String): Boolean? = null
}
