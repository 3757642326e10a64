package com.brivitra.patientengagement.core.component;

import androidx.annotation.Keep;

/**
 * Base of every component contract that ComponentAPIProvider hands out.
 */
@Keep
public interface IComponentAPI {
}
