// Part of the stand-in for the FancyShowCaseView library, which no registry here serves.
package me.toptas.fancyshowcase

import android.view.View

interface OnViewInflateListener {
    fun onViewInflated(view: View)
}
