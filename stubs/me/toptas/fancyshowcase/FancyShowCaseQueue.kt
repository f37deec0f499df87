// Part of the stand-in for the FancyShowCaseView library, which no registry here serves: shows its
// views one after another, the next when the one shown hides.
package me.toptas.fancyshowcase

class FancyShowCaseQueue {
    private val queue = ArrayList<FancyShowCaseView>()

    fun add(showCaseView: FancyShowCaseView?): FancyShowCaseQueue {
        showCaseView?.let { queue.add(it) }
        return this
    }

    fun show() {
        if (queue.isNotEmpty()) {
            val next = queue.removeAt(0)
            next.onHidden = { show() }
            next.show()
        }
    }
}
