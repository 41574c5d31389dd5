/*
 * Gives the library's rounded image view a name in this package.
 */
package com.syvonix.lib.applet.externallib.makeramen.roundedimageview

typealias RoundedImageView = com.makeramen.roundedimageview.RoundedImageView
