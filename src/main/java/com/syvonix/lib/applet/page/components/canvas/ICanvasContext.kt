package com.syvonix.lib.applet.page.components.canvas

/** A canvas's drawing context, as a page's canvas calls reach it. */
interface ICanvasContext
