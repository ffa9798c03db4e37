/*
 * Subclasses the androidx FileProvider without adding or overriding anything.
 */
package com.tordarel.pyp.common;

import androidx.core.content.FileProvider;

public class FVFileProvider extends FileProvider {

}
