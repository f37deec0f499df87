/*
 * Builds and runs step-by-step intro overlays on an activity with the FancyShowCase library. There
 * are four tours: a manual one, an auto one, one for an external fonts folder and one for
 * signature options. Each public method builds one FancyShowCaseView per step and stores it in a
 * field, then puts those fields into a FancyShowCaseQueue in a fixed order and shows it. Each step
 * inflates a layout the caller supplies and wires a button in it; clicking that button hides the
 * step, so the queue moves on to the next one. The caller's OnIntroOverlayDismissed is called only
 * from the button of a tour's last step, right after that step hides.
 */
package torvatix.signaturecreator.utils

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.method.ScrollingMovementMethod
import android.view.View
import torvatix.signaturecreator.R
import kotlin.Pair
import kotlin.Triple
import me.toptas.fancyshowcase.FancyShowCaseQueue
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.FocusShape
import me.toptas.fancyshowcase.OnViewInflateListener

/**
 * Its only state is the built steps. The public methods write the fields, and two kinds of code
 * read them: the click handlers when a button is pressed, and the private queue builders when a
 * tour starts. The fields therefore always hold the steps of whichever tour was started most
 * recently on this instance.
 */
class AppIntroOverlayHelper {

    /**
     * These are the manual tour's steps, in the order manualShowcaseQueue adds them: general,
     * settings, save, clear. Each stays null until manualShowCaseQueue assigns it.
     */
    private var manualGeneralShowCaseView: FancyShowCaseView? = null
    private var manualSettingsShowCaseView: FancyShowCaseView? = null
    private var manualSaveShowCaseView: FancyShowCaseView? = null
    private var manualClearShowCaseView: FancyShowCaseView? = null

    /**
     * These are the auto tour's seven steps. The two external-font fields are also written by
     * autoExternalFontsFolderShowCaseQueue, so the two tours share them.
     */
    private var autoTextShowCase: FancyShowCaseView? = null
    private var autoSettingsShowCaseView: FancyShowCaseView? = null
    private var autoSaveShowCaseView: FancyShowCaseView? = null
    /**
     * This field and the next are the whole of the external fonts tour and steps four and five of
     * the auto tour.
     */
    private var autoExternalFontFolderShowCaseView: FancyShowCaseView? = null
    private var autoExternalFontFolderHelpShowCaseView: FancyShowCaseView? = null
    private var autoAllSignaturesCaseView: FancyShowCaseView? = null
    private var autoGeneralShowCaseView: FancyShowCaseView? = null

    /**
     * These are the signature option tour's steps: export, share, delete. Only delete reports to
     * the listener.
     */
    private var signatureOptionExportToPdf: FancyShowCaseView? = null
    private var signatureOptionShare: FancyShowCaseView? = null
    private var signatureOptionDelete: FancyShowCaseView? = null

    /**
     * generalOverlayPair holds the layout to inflate and the id of the button inside it. Each
     * Triple holds the view to highlight, the layout to inflate and the button id inside that
     * layout. The settings, save and clear layouts must also contain txtAppIntroTitle,
     * txtAppIntroMessage and introOverlayNext, because their inflate callbacks look those up and
     * write to them without checking for null.
     */
    fun manualShowCaseQueue(
            context: AppCompatActivity,
            generalOverlayPair: Pair<Int, Int>,
            settingsOverlayTriple: Triple<View, Int, Int>,
            saveOverlayTriple: Triple<View, Int, Int>,
            clearOverlayTriple: Triple<View, Int, Int>,
            listener: OnIntroOverlayDismissed
    ) {
        // There is no focusOn here, so this step covers the screen without highlighting a target.
        // Its layout supplies all of its content; the callback only wires the button.
        manualGeneralShowCaseView = FancyShowCaseView.Builder(context)
                .customView(generalOverlayPair.first, object : OnViewInflateListener {
                    // The view passed in is the root of the inflated custom layout, so every
                    // findViewById below searches that layout and not the activity.
                    override fun onViewInflated(view: View) {
                        // If the layout has no view with this id, findViewById gives null and
                        // setting the click listener throws.
                        view.findViewById<AppCompatImageView>(generalOverlayPair.second)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // The field is read at click time, when the assignment
                                        // above has long finished, so it holds this built view.
                                        // Hiding the step is what lets the queue show the settings
                                        // step next.
                                        manualGeneralShowCaseView?.hide()
                                    }
                                })
                    }
                })
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()

        // This step highlights settingsOverlayTriple.first inside a rounded rectangle of radius
        // 50. With closeOnTouch(false), a touch outside the button does not end the step; only the
        // button does.
        manualSettingsShowCaseView = FancyShowCaseView.Builder(context)
                .focusOn(settingsOverlayTriple.first)
                .customView(settingsOverlayTriple.second, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        // third is the button id inside the inflated layout. The tapped button
                        // therefore belongs to the overlay, not to the highlighted activity view.
                        view.findViewById<AppCompatImageView>(settingsOverlayTriple.third)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        manualSettingsShowCaseView?.hide()
                                    }
                                })
                        // Scrolling is set up before the text is filled in; the movement method
                        // stays on the TextView when its text is replaced afterwards.
                        updateMessageTextViewProperties(view)
                        // The title and message are resolved as string resources through the
                        // activity passed in. The same layout ids are reused by every step that
                        // sets text.
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroTitle)
                                .text = context.getString(R.string.settings)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroMessage)
                                .text = context.getString(R.string.app_intro_setting)
                        // The next icon marks a step that is followed by another. In this tour
                        // only the clear step switches to the done icon.
                        view.findViewById<AppCompatImageView>(R.id.introOverlayNext)
                                .setImageResource(R.drawable.ic_intro_next)
                    }
                })
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(50)
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()

        // This has the same setup as the settings step, with the save strings. It is the third of
        // four steps, so its button only hides it and the queue continues.
        manualSaveShowCaseView = FancyShowCaseView.Builder(context)
                .focusOn(saveOverlayTriple.first)
                .customView(saveOverlayTriple.second, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        view.findViewById<AppCompatImageView>(saveOverlayTriple.third)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        manualSaveShowCaseView?.hide()
                                    }
                                })
                        updateMessageTextViewProperties(view)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroTitle)
                                .text = context.getString(R.string.save)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroMessage)
                                .text = context.getString(R.string.app_intro_save)
                        view.findViewById<AppCompatImageView>(R.id.introOverlayNext)
                                .setImageResource(R.drawable.ic_intro_next)
                    }
                })
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(50)
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()

        // This is the last step of the manual tour. Its button is the only one in this tour that
        // reaches the caller.
        manualClearShowCaseView =
            FancyShowCaseView.Builder(context)
                .focusOn(clearOverlayTriple.first)
                .customView(clearOverlayTriple.second, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        view.findViewById<AppCompatImageView>(clearOverlayTriple.third)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // The step hides first, then notifies, so onDismiss runs
                                        // after the final step has been told to hide. The earlier
                                        // steps never call the listener, so the caller hears once
                                        // per tour, when this button is tapped.
                                        manualClearShowCaseView?.hide()
                                        listener.onDismiss()
                                    }
                                })

                        // This is the same text setup as the other steps; only the strings and the
                        // icon below differ.
                        updateMessageTextViewProperties(view)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroTitle)
                                .text = context.getString(R.string.clear)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroMessage)
                                .text = context.getString(R.string.app_intro_clear)
                        // The done icon marks this button as the end of the tour, unlike the next
                        // icon on the three steps before it.
                        view.findViewById<AppCompatImageView>(R.id.introOverlayNext)
                                .setImageResource(R.drawable.ic_intro_done)
                    }
                })
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(50)
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()

        // All four fields are assigned above before this runs, because manualShowcaseQueue reads
        // them while building the queue. The tour starts with the general overlay.
        manualShowcaseQueue().show()
    }

    /**
     * This is a seven-step tour. The six Triples use the same view, layout and button-id layout as
     * in manualShowCaseQueue. generalOverlayPair is the layout and button id of the closing
     * full-screen step, which is the only step that calls the listener.
     */
    fun autoShowCaseQueue(
            context: AppCompatActivity,
            textOverlayTriple: Triple<View, Int, Int>,
            settingsOverlayTriple: Triple<View, Int, Int>,
            saveOverlayTriple: Triple<View, Int, Int>,
            externalFontOverlayTriple: Triple<View, Int, Int>,
            externalFontHelpOverlayTriple: Triple<View, Int, Int>,
            allSignaturesOverlayTriple: Triple<View, Int, Int>,
            generalOverlayPair: Pair<Int, Int>,
            listener: OnIntroOverlayDismissed
    ) {
        // The first step highlights textOverlayTriple.first and fills the title and message from
        // the signature text strings.
        autoTextShowCase = FancyShowCaseView.Builder(context)
                .focusOn(textOverlayTriple.first)
                .customView(textOverlayTriple.second, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        // The button hides this step, and the queue then shows the settings step.
                        // No listener call is made here, since six steps follow.
                        view.findViewById<AppCompatImageView>(textOverlayTriple.third)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        autoTextShowCase?.hide()
                                    }
                                })
                        updateMessageTextViewProperties(view)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroTitle)
                                .text = context.getString(R.string.app_intro_signature_text)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroMessage)
                                .text = context.getString(R.string.app_intro_signature_text_detail)
                        view.findViewById<AppCompatImageView>(R.id.introOverlayNext)
                                .setImageResource(R.drawable.ic_intro_next)
                    }
                })
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(50)
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()

        // This uses the same strings, icon and shape as the manual settings step, but in a
        // separate field, so starting this tour does not disturb the manual tour's steps.
        autoSettingsShowCaseView = FancyShowCaseView.Builder(context)
                .focusOn(settingsOverlayTriple.first)
                .customView(settingsOverlayTriple.second, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        view.findViewById<AppCompatImageView>(settingsOverlayTriple.third)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        autoSettingsShowCaseView?.hide()
                                    }
                                })
                        updateMessageTextViewProperties(view)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroTitle)
                                .text = context.getString(R.string.settings)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroMessage)
                                .text = context.getString(R.string.app_intro_setting)
                        view.findViewById<AppCompatImageView>(R.id.introOverlayNext)
                                .setImageResource(R.drawable.ic_intro_next)
                    }
                })
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(50)
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()

        // This is the save step, the third of seven. It is otherwise the same as the manual save
        // step.
        autoSaveShowCaseView =
            FancyShowCaseView.Builder(context)
                .focusOn(saveOverlayTriple.first)
                .customView(saveOverlayTriple.second, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        view.findViewById<AppCompatImageView>(saveOverlayTriple.third)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        autoSaveShowCaseView?.hide()
                                    }
                                })
                        updateMessageTextViewProperties(view)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroTitle)
                                .text = context.getString(R.string.save)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroMessage)
                                .text = context.getString(R.string.app_intro_save)
                        view.findViewById<AppCompatImageView>(R.id.introOverlayNext)
                                .setImageResource(R.drawable.ic_intro_next)
                    }
                })
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(50)
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()

        // This writes the same field that autoExternalFontsFolderShowCaseQueue writes; whichever
        // method ran last decides what the field holds. Because the click handler reads the field
        // at click time, it hides whatever the field holds at that moment.
        autoExternalFontFolderShowCaseView =
            FancyShowCaseView.Builder(context)
                .focusOn(externalFontOverlayTriple.first)
                .customView(externalFontOverlayTriple.second, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        view.findViewById<AppCompatImageView>(externalFontOverlayTriple.third)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // For example, clicking here while the auto tour runs
                                        // hides step four, and the queue goes on to the help step.
                                        autoExternalFontFolderShowCaseView?.hide()
                                    }
                                })
                        updateMessageTextViewProperties(view)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroTitle)
                                .text = context.getString(R.string.add_external_font_title)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroMessage)
                                .text = context.getString(R.string.add_external_font_message)
                        view.findViewById<AppCompatImageView>(R.id.introOverlayNext)
                                .setImageResource(R.drawable.ic_intro_next)
                    }
                })
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(50)
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()

        // Unlike the other highlighted steps, this one sets no title, message or icon and does not
        // call updateMessageTextViewProperties. Everything it shows comes from its own layout.
        autoExternalFontFolderHelpShowCaseView =
            FancyShowCaseView.Builder(context)
                .focusOn(externalFontHelpOverlayTriple.first)
                .customView(externalFontHelpOverlayTriple.second, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        view.findViewById<AppCompatImageView>(externalFontHelpOverlayTriple.third)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // In this tour the help step is fifth of seven, so it only
                                        // hides. The external fonts tour builds its own copy that
                                        // also notifies.
                                        autoExternalFontFolderHelpShowCaseView?.hide()
                                    }
                                })
                    }
                })
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(50)
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()

        // This highlights allSignaturesOverlayTriple.first with the signatures strings. It is the
        // sixth step, just before the closing overlay.
        autoAllSignaturesCaseView =
            FancyShowCaseView.Builder(context)
                .focusOn(allSignaturesOverlayTriple.first)
                .customView(allSignaturesOverlayTriple.second, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        view.findViewById<AppCompatImageView>(allSignaturesOverlayTriple.third)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        autoAllSignaturesCaseView?.hide()
                                    }
                                })
                        updateMessageTextViewProperties(view)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroTitle)
                                .text = context.getString(R.string.signatures)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroMessage)
                                .text = context.getString(R.string.app_intro_signatures_detail)
                        view.findViewById<AppCompatImageView>(R.id.introOverlayNext)
                                .setImageResource(R.drawable.ic_intro_next)
                    }
                })
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(50)
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()

        // The closing step has no focus target, like the manual general step, and keeps its
        // layout's own content. Its icon is left as the layout sets it.
        autoGeneralShowCaseView =
            FancyShowCaseView.Builder(context)
                .customView(generalOverlayPair.first, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        view.findViewById<AppCompatImageView>(generalOverlayPair.second)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // Hiding before notifying matches the other final steps.
                                        // Here the caller hears onDismiss only after all six
                                        // earlier steps have been clicked through.
                                        autoGeneralShowCaseView?.hide()
                                        listener.onDismiss()
                                    }
                                })
                    }
                })
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()
        // All seven fields are assigned by this point; the queue is built from them now and starts
        // with the text step.
        autoShowcaseQueue().show()
    }

    /**
     * This shows only the two external font steps. It reuses the auto tour's fields and builder
     * settings, but here the help step is last and reports onDismiss.
     */
    fun autoExternalFontsFolderShowCaseQueue(
            context: AppCompatActivity,
            externalFontOverlayTriple: Triple<View, Int, Int>,
            externalFontHelpOverlayTriple: Triple<View, Int, Int>,
            listener: OnIntroOverlayDismissed
    ) {
        // This replaces whatever autoShowCaseQueue stored in this field. Its content matches the
        // auto tour's external font step.
        autoExternalFontFolderShowCaseView =
            FancyShowCaseView.Builder(context)
                .focusOn(externalFontOverlayTriple.first)
                .customView(externalFontOverlayTriple.second, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        view.findViewById<AppCompatImageView>(externalFontOverlayTriple.third)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        autoExternalFontFolderShowCaseView?.hide()
                                    }
                                })
                        updateMessageTextViewProperties(view)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroTitle)
                                .text = context.getString(R.string.add_external_font_title)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroMessage)
                                .text = context.getString(R.string.add_external_font_message)
                        view.findViewById<AppCompatImageView>(R.id.introOverlayNext)
                                .setImageResource(R.drawable.ic_intro_next)
                    }
                })
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(50)
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()

        // This is the help step again, with no text or icon set here. Unlike the auto tour's copy,
        // its button also ends the tour.
        autoExternalFontFolderHelpShowCaseView =
            FancyShowCaseView.Builder(context)
                .focusOn(externalFontHelpOverlayTriple.first)
                .customView(externalFontHelpOverlayTriple.second, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        view.findViewById<AppCompatImageView>(externalFontHelpOverlayTriple.third)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        autoExternalFontFolderHelpShowCaseView?.hide()
                                        // This is the only listener call in this tour, after the
                                        // help step hides.
                                        listener.onDismiss()
                                    }
                                })
                    }
                })
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(50)
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()

        // The queue holds the two fields just assigned, so the external font step appears first,
        // then the help step.
        externalFontsFolderShowcaseQueue().show()
    }

    /**
     * This is a three-step tour over the actions for a signature. Each Triple is the view to
     * highlight, the layout and the button id, as in the other tours.
     */
    fun signatureOptionsShowCaseQueue(
            context: AppCompatActivity,
            exportOverlayTriple: Triple<View, Int, Int>,
            shareOverlayTriple: Triple<View, Int, Int>,
            deleteOverlayTriple: Triple<View, Int, Int>,
            listener: OnIntroOverlayDismissed
    ) {

        // The export step highlights exportOverlayTriple.first with the export strings. Its button
        // only hides it, so the share step follows.
        signatureOptionExportToPdf =
            FancyShowCaseView.Builder(context)
                .focusOn(exportOverlayTriple.first)
                .customView(exportOverlayTriple.second, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        view.findViewById<AppCompatImageView>(exportOverlayTriple.third)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        signatureOptionExportToPdf?.hide()
                                    }
                                })
                        updateMessageTextViewProperties(view)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroTitle)
                                .text = context.getString(R.string.app_intro_title_signature_option_export_to_png_pdf)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroMessage)
                                .text = context.getString(R.string.app_intro_message_signature_option_export_to_png_pdf)
                        view.findViewById<AppCompatImageView>(R.id.introOverlayNext)
                                .setImageResource(R.drawable.ic_intro_next)
                    }
                })
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(50)
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()

        // This is the share step, second of three. It is set up like the export step, with the
        // share strings.
        signatureOptionShare = FancyShowCaseView.Builder(context)
                .focusOn(shareOverlayTriple.first)
                .customView(shareOverlayTriple.second, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        view.findViewById<AppCompatImageView>(shareOverlayTriple.third)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        signatureOptionShare?.hide()
                                    }
                                })
                        updateMessageTextViewProperties(view)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroTitle)
                                .text = context.getString(R.string.app_intro_title_signature_option_share)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroMessage)
                                .text = context.getString(R.string.app_intro_message_signature_option_share)
                        view.findViewById<AppCompatImageView>(R.id.introOverlayNext)
                                .setImageResource(R.drawable.ic_intro_next)
                    }
                })
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(50)
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()

        // The delete step is the last of this tour. It is the only one that uses the done icon and
        // calls the listener.
        signatureOptionDelete = FancyShowCaseView.Builder(context)
                .focusOn(deleteOverlayTriple.first)
                .customView(deleteOverlayTriple.second, object : OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        view.findViewById<AppCompatImageView>(deleteOverlayTriple.third)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        signatureOptionDelete?.hide()
                                        // onDismiss runs right after the delete step hides. The
                                        // export and share buttons never reach the caller.
                                        listener.onDismiss()
                                    }
                                })
                        updateMessageTextViewProperties(view)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroTitle)
                                .text = context.getString(R.string.app_intro_title_signature_option_delete)
                        view.findViewById<AppCompatTextView>(R.id.txtAppIntroMessage)
                                .text = context.getString(R.string.app_intro_message_signature_option_delete)
                        view.findViewById<AppCompatImageView>(R.id.introOverlayNext)
                                .setImageResource(R.drawable.ic_intro_done)
                    }
                })
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(50)
                .closeOnTouch(false)
                .disableFocusAnimation()
                .build()

        // The three fields were assigned just above; the queue shows export, then share, then
        // delete.
        signatureOptionsShowcaseQueue().show()
    }

    /**
     * This builds a new queue from the fields' current values each time it is called. The add
     * order is the order the steps appear, so moving a line changes the tour order.
     */
    private fun manualShowcaseQueue(): FancyShowCaseQueue {
        return FancyShowCaseQueue()
                .add(manualGeneralShowCaseView)
                .add(manualSettingsShowCaseView)
                .add(manualSaveShowCaseView)
                .add(manualClearShowCaseView)
    }

    /**
     * There are seven entries in tour order. The two external font entries are the same fields
     * that externalFontsFolderShowcaseQueue adds, so whichever method assigned them last supplies
     * these views.
     */
    private fun autoShowcaseQueue(): FancyShowCaseQueue {
        return FancyShowCaseQueue()
                .add(autoTextShowCase)
                .add(autoSettingsShowCaseView)
                .add(autoSaveShowCaseView)
                .add(autoExternalFontFolderShowCaseView)
                .add(autoExternalFontFolderHelpShowCaseView)
                .add(autoAllSignaturesCaseView)
                .add(autoGeneralShowCaseView)
    }

    /**
     * This holds only the two external font steps, read at call time. The help step is last, and
     * in this tour that step calls the listener.
     */
    private fun externalFontsFolderShowcaseQueue(): FancyShowCaseQueue {
        return FancyShowCaseQueue()
                .add(autoExternalFontFolderShowCaseView)
                .add(autoExternalFontFolderHelpShowCaseView)
    }

    /**
     * The entries are export, share and delete, in that order; the last one is the step whose
     * button notifies the caller.
     */
    private fun signatureOptionsShowcaseQueue(): FancyShowCaseQueue {
        return FancyShowCaseQueue()
                .add(signatureOptionExportToPdf)
                .add(signatureOptionShare)
                .add(signatureOptionDelete)
    }

    // Lets long intro messages scroll inside the overlay
    private fun updateMessageTextViewProperties(view: View) {
        // The lookup is made inside the inflated overlay layout. A layout without this id gives
        // null here, and the next line then throws.
        val txtAppIntroMessage = view.findViewById<AppCompatTextView>(R.id.txtAppIntroMessage)
        // Every step that fills in a message calls this before setting the text, so the scrolling
        // is in place when the text arrives.
        txtAppIntroMessage.movementMethod = ScrollingMovementMethod()
    }

    /**
     * The caller implements this to learn that a tour has ended. Each public method calls it only
     * from the button of its last step, once per tap on that button.
     */
    interface OnIntroOverlayDismissed {
        /**
         * It is called after the last step's hide(), so at that point no later step of that tour
         * remains in the queue.
         */
        fun onDismiss()
    }
}
