package com.brivitra.patientengagement.core.general

import androidx.appcompat.app.AppCompatActivity

/**
 * Base for the library's own activities.
 */
open class CoreActivity : AppCompatActivity()
