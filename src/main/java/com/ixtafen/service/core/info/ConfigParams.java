package com.ixtafen.service.core.info;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names of the online parameters read through IxtafenServiceConfig.getParam.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"ad_card_url"})
public @interface ConfigParams {
}
