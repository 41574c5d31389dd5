package com.syvonix.lib.applet.externallib.easyphotos.easyphotos.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * The photo library's camera screen (EXTRA_APP_ID). Only its type is here: `startEasyCameraActivity`
 * builds its intent, and nothing in the tree starts it yet.
 */
class EasyCameraActivity : AppCompatActivity()
