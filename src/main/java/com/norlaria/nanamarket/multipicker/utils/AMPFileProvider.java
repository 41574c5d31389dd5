/*
 * Inherits all behaviour from FileProvider and adds none.
 */
package com.norlaria.nanamarket.multipicker.utils;

import androidx.core.content.FileProvider;

public class AMPFileProvider extends FileProvider {
}
