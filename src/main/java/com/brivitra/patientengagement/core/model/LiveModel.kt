/*
 * A model whose data a screen shows while the organisation's server keeps it up to date.
 */
package com.brivitra.patientengagement.core.model

open class LiveModel
