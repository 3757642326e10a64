/*
 * Adds nothing to the androidx FileProvider beyond having its own class name.
 */
package com.evmetia.medinav3.utils;

import androidx.core.content.FileProvider;

public class CxtSdkFileProvider extends FileProvider {

}
