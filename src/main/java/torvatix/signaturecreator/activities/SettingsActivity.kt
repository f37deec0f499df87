/*
 * Builds the settings screen where the user chooses the signature background and the pen color,
 * and saves each choice through PreferenceHelper. The background can be one color, a two-color
 * gradient, a gallery image or a live background picked in another activity. onCreate adds the
 * toolbar and the preference XML, and setupListener looks up the preferences and wires their
 * clicks. After a 200 ms delay, setupViews binds the radio groups and the stored colors are
 * replayed onto the swatches. Radio listeners store integer codes, add or remove preferences, and
 * schedule the next level of setup after further delays, giving the order: background type, then
 * color or image sub-type, then image preview. The shared colorType field routes both dialog picks
 * and startup replays through onColorSelected, and doOperation and run show and hide a progress
 * bar during these changes.
 */
package torvatix.signaturecreator.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceScreen
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.RadioGroup

import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import torvatix.signaturecreator.R
import torvatix.signaturecreator.customviews.CustomProgressbar
import torvatix.signaturecreator.utils.PreferenceHelper
import torvatix.signaturecreator.utils.SignatureBackgroundUtils
import torvatix.signaturecreator.utils.getImageUri

/**
 * Implements ColorPickerDialogListener so color dialogs report back to onColorSelected, and
 * Runnable so the activity itself is the hide task that doOperation posts.
 */
class SettingsActivity : AppCompatPreferenceActivity(), ColorPickerDialogListener, Runnable {
    /**
     * Root screen whose children are swapped between the color and image categories; assigned at
     * the end of setupListener.
     */
    var settingsPreferenceScreen: PreferenceScreen? = null

    /**
     * On the screen only while the stored background type is 0 (color).
     */
    var preferenceCategoryBackgroundColor: PreferenceCategory? = null
    /**
     * On the screen only while the stored background type is 1 (image).
     */
    var preferenceCategoryBackgroundImage: PreferenceCategory? = null

    /**
     * These references are set in setupListener and used mainly as a route to preferenceManager
     * when resolving row views.
     */
    private var preferenceBackgroundType: Preference? = null
    private var preferenceBackgroundTypeImage: Preference? = null
    private var preferenceBackgroundTypeColor: Preference? = null

    private var preferenceBackgroundColor1: Preference? = null
    private var preferenceBackgroundColor2: Preference? = null

    /**
     * Gradient preview row; it is removed from the color category in single-color mode and added
     * back in multi-color mode.
     */
    private var preferenceColorBackgroundSample: Preference? = null

    /**
     * Null until setBackgroundColorSamples binds them; updateGradientColorBackgroundSamples does
     * nothing while any of the three is null.
     */
    private var linearGradientImageView: AppCompatImageView? = null
    private var sweepGradientImageView: AppCompatImageView? = null
    private var radialGradientImageView: AppCompatImageView? = null

    private var preferencePenColor: Preference? = null

    private var preferenceBgImageGallery: Preference? = null
    /**
     * Matched in onActivityResult to tell a gallery result from a live background result.
     */
    private val REQUEST_CODE_GALLERY = 101

    private var preferenceBgImageLive: Preference? = null
    private val REQUEST_CODE_LIVE_BACKGROUND = 201

    /**
     * Selects which color the next onColorSelected call applies to: 1 is the first background
     * color, 2 the second and 3 the pen. At 0, before any selection, onColorSelected matches no
     * branch.
     */
    private var colorType = 0
    /**
     * True only while onCreate replays the stored colors, so colors 1 and 2 skip the gradient
     * preview redraw during that replay.
     */
    private var colorSelectionMode = false

    /**
     * One shared handler, so removeCallbacks in doOperation can cancel a hide posted by an earlier
     * call.
     */
    private var operationHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The toolbar is inserted into the decor before the preference rows are added.
        setupActionBar()
        addPreferencesFromResource(R.xml.settiings_preference)

        // Must run before the delayed block, because setupViews and onColorSelected read the
        // preference fields it assigns.
        setupListener()

        // The 200 ms delay gives the list time to inflate its rows, so findViewById can find the
        // custom row views used below.
        Handler().postDelayed({
            colorSelectionMode = true
            setupViews()

            // Each stored color is replayed through onColorSelected with dialogId 0 to tint its
            // swatch, which also writes the value back. If SP_BG_COLOR_1 was never set, the
            // resource default is both shown and saved.
            var bgColor1 = PreferenceHelper.getSPInt(this, PreferenceHelper.SP_BG_COLOR_1, resources.getColor(R.color.default_bg_color_1))
            colorType = 1
            onColorSelected(0, bgColor1)

            var bgColor2 = PreferenceHelper.getSPInt(this, PreferenceHelper.SP_BG_COLOR_2, resources.getColor(R.color.default_bg_color_2))
            colorType = 2
            onColorSelected(0, bgColor2)

            var penColor = PreferenceHelper.getSPInt(this, PreferenceHelper.SP_PEN_TEXT_COLOR, Color.BLACK)
            colorType = 3
            onColorSelected(0, penColor)

            // Cleared so later dialog picks redraw the gradient previews.
            colorSelectionMode = false
        }, mainViewLoadMills)
    }

    /**
     * 200 ms wait used for the first view setup, the delayed radio check and the image preview
     * loads.
     */
    private val mainViewLoadMills: Long = 200
    /**
     * The background type is set up first and schedules its own delayed cascade; the gradient
     * previews are bound right away.
     */
    private fun setupViews() {
        setBackgroundType()
        setBackgroundColorSamples()
    }

    /**
     * The stored type defaults to 0 (color). A code other than 0 or 1 leaves the radio group
     * unchecked, and neither category is swapped.
     */
    private fun setBackgroundType() {
        val backgroundType = PreferenceHelper.getSPInt(this, PreferenceHelper.SP_BACKGROUND_TYPE, 0)

        // The preference's custom layout is looked up through the preference itself to get the live view
        var rgBgType = findViewById<RadioGroup>(R.id.rgBgType)
        // getView needs the parent along with the existing row view.
        var rgBgTypeParent = rgBgType.parent as ViewGroup
        var radioGroupBg: RadioGroup = preferenceBackgroundType?.preferenceManager?.findPreference(PreferenceHelper.SP_BACKGROUND_TYPE)!!
                .getView(rgBgType, rgBgTypeParent) as RadioGroup

        // Each branch stores its code and keeps exactly one of the two categories on the screen.
        // It then waits 500 ms before setting up the sub-type group, so the rows of the newly
        // added category exist when findViewById looks for them.
        radioGroupBg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbBgTypeColor -> {
                    PreferenceHelper.setSPInt(this, PreferenceHelper.SP_BACKGROUND_TYPE, 0)

                    // The incoming category is added before the outgoing one is removed.
                    settingsPreferenceScreen?.addPreference(preferenceCategoryBackgroundColor)
                    settingsPreferenceScreen?.removePreference(preferenceCategoryBackgroundImage)

                    doOperation()
                    Handler().postDelayed({ setBackgroundColorType() }, bgChildViewLoadMills)
                }

                R.id.rbBgTypeImage -> {
                    PreferenceHelper.setSPInt(this, PreferenceHelper.SP_BACKGROUND_TYPE, 1)

                    settingsPreferenceScreen?.addPreference(preferenceCategoryBackgroundImage)
                    settingsPreferenceScreen?.removePreference(preferenceCategoryBackgroundColor)

                    doOperation()
                    Handler().postDelayed({ setBackgroundImageType() }, bgChildViewLoadMills)
                }
            }
        }

        // Checking after a delay lets the listener above run on the bound group, and that listener
        // builds the matching category.
        Handler().postDelayed({
            when (backgroundType) {
                0 -> {
                    doOperation()
                    radioGroupBg.check(R.id.rbBgTypeColor)
                }

                1 -> {
                    doOperation()
                    radioGroupBg.check(R.id.rbBgTypeImage)
                }
            }
        }, mainViewLoadMills)
    }

    /**
     * Binds the three gradient previews, draws them, and keeps the gradient radio group in step
     * with the codes 0 linear, 1 sweep and 2 radial.
     */
    private fun setBackgroundColorSamples() {
        val imageViewLinearGradient = findViewById<AppCompatImageView>(R.id.imageViewLinearGradient)
        val imageViewSweepGradient = findViewById<AppCompatImageView>(R.id.imageViewSweepGradient)
        val imageViewRadialGradient = findViewById<AppCompatImageView>(R.id.imageViewRadialGradient)

        val imageViewLinearGradientParent = imageViewLinearGradient.parent as ViewGroup
        val imageViewSweepGradientParent = imageViewSweepGradient.parent as ViewGroup
        val imageViewRadialGradientParent = imageViewRadialGradient.parent as ViewGroup

        // All three previews resolve through the same gradient preference, each passing its own
        // found view as the view to reuse.
        this.linearGradientImageView = preferenceColorBackgroundSample?.preferenceManager
                ?.findPreference(PreferenceHelper.SP_BACKGROUND_COLOR_GRADIENT_TYPE)!!
                .getView(imageViewLinearGradient, imageViewLinearGradientParent) as AppCompatImageView

        this.sweepGradientImageView = preferenceColorBackgroundSample?.preferenceManager
                ?.findPreference(PreferenceHelper.SP_BACKGROUND_COLOR_GRADIENT_TYPE)!!
                .getView(imageViewSweepGradient, imageViewSweepGradientParent) as AppCompatImageView

        this.radialGradientImageView = preferenceColorBackgroundSample?.preferenceManager
                ?.findPreference(PreferenceHelper.SP_BACKGROUND_COLOR_GRADIENT_TYPE)!!
                .getView(imageViewRadialGradient, imageViewRadialGradientParent) as AppCompatImageView

        // The previews are drawn once here; the color replay that follows in onCreate skips
        // redraws because colorSelectionMode is true then.
        updateGradientColorBackgroundSamples()

        var rgGradient = findViewById<RadioGroup>(R.id.rgGradientType)
        var rgGradientParent = rgGradient.parent as ViewGroup
        var rgGradientType: RadioGroup = preferenceColorBackgroundSample?.preferenceManager
                ?.findPreference(PreferenceHelper.SP_BACKGROUND_COLOR_GRADIENT_TYPE)!!
                .getView(rgGradient, rgGradientParent) as RadioGroup

        // The listener only stores the code; the previews stay as they are.
        rgGradientType.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbGradientLinear -> {
                    PreferenceHelper.setSPInt(this, PreferenceHelper.SP_BACKGROUND_COLOR_GRADIENT_TYPE, 0)
                }

                R.id.rbGradientSweep -> {
                    PreferenceHelper.setSPInt(this, PreferenceHelper.SP_BACKGROUND_COLOR_GRADIENT_TYPE, 1)
                }

                R.id.rbGradientRadial -> {
                    PreferenceHelper.setSPInt(this, PreferenceHelper.SP_BACKGROUND_COLOR_GRADIENT_TYPE, 2)
                }
            }
        }

        // The default is 0, so with nothing stored the linear button is checked; any other unknown
        // code leaves the group unchanged.
        val gradientType = PreferenceHelper.getSPInt(this, PreferenceHelper.SP_BACKGROUND_COLOR_GRADIENT_TYPE, 0)
        when (gradientType) {
            0 -> {
                rgGradientType.check(R.id.rbGradientLinear)
            }

            1 -> {
                rgGradientType.check(R.id.rbGradientSweep)
            }

            2 -> {
                rgGradientType.check(R.id.rbGradientRadial)
            }
        }

        // Tapping a preview checks its radio button, and the listener above then stores that
        // preview's code, for example 1 for sweep.
        this.linearGradientImageView?.setOnClickListener {
            rgGradientType.check(R.id.rbGradientLinear)
        }

        this.sweepGradientImageView?.setOnClickListener {
            rgGradientType.check(R.id.rbGradientSweep)
        }

        this.radialGradientImageView?.setOnClickListener {
            rgGradientType.check(R.id.rbGradientRadial)
        }
    }

    /**
     * Wait after a category is added before its sub-type radio group is looked up.
     */
    internal val bgChildViewLoadMills: Long = 500
    /**
     * The stored color sub-type defaults to 1 (multi-color). Code 0 hides the second color and the
     * gradient preview, and code 1 restores them.
     */
    internal fun setBackgroundColorType() {
        val backgroundColorType = PreferenceHelper.getSPInt(this, PreferenceHelper.SP_BACKGROUND_TYPE_COLOR, 1)

        var rgBgColorType = findViewById<RadioGroup>(R.id.rgBgTypeColor)
        var rgBgColorTypeParent = rgBgColorType.parent as ViewGroup
        var radioGroupBgColorType = preferenceBackgroundTypeColor?.preferenceManager?.findPreference(PreferenceHelper.SP_BACKGROUND_TYPE_COLOR)!!
                .getView(rgBgColorType, rgBgColorTypeParent) as RadioGroup
        radioGroupBgColorType.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbBgSingleColor -> {
                    doOperation()
                    PreferenceHelper.setSPInt(this, PreferenceHelper.SP_BACKGROUND_TYPE_COLOR, 0)

                    // In single-color mode only the first color remains in the color category.
                    preferenceCategoryBackgroundColor?.removePreference(preferenceBackgroundColor2)
                    preferenceCategoryBackgroundColor?.removePreference(preferenceColorBackgroundSample)
                }

                R.id.rbBgMultiColor -> {
                    doOperation()
                    PreferenceHelper.setSPInt(this, PreferenceHelper.SP_BACKGROUND_TYPE_COLOR, 1)

                    // In multi-color mode the second color and the gradient preview are added
                    // back.
                    preferenceCategoryBackgroundColor?.addPreference(preferenceBackgroundColor2)
                    preferenceCategoryBackgroundColor?.addPreference(preferenceColorBackgroundSample)
                }
            }
        }

        // The stored code is applied by checking its button, which triggers the listener above.
        when (backgroundColorType) {
            0 -> {
                doOperation()
                radioGroupBgColorType.check(R.id.rbBgSingleColor)
            }

            1 -> {
                doOperation()
                radioGroupBgColorType.check(R.id.rbBgMultiColor)
            }
        }
    }

    /**
     * The stored image sub-type defaults to 0 (gallery). Each branch keeps exactly one of the
     * gallery and live preferences in the image category, then loads that preference's preview.
     */
    internal fun setBackgroundImageType() {
        val backgroundImageType = PreferenceHelper.getSPInt(this, PreferenceHelper.SP_BACKGROUND_TYPE_IMAGE, 0)

        var rgBgImageType = findViewById<RadioGroup>(R.id.rgBgTypeImage)
        var rgBgImageTypeParent = rgBgImageType.parent as ViewGroup
        var radioGroupBgType = preferenceBackgroundTypeImage?.preferenceManager?.findPreference(PreferenceHelper.SP_BACKGROUND_TYPE_IMAGE)!!
                .getView(rgBgImageType, rgBgImageTypeParent) as RadioGroup
        radioGroupBgType.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbBgImageGallery -> {
                    doOperation()
                    PreferenceHelper.setSPInt(this, PreferenceHelper.SP_BACKGROUND_TYPE_IMAGE, 0)

                    preferenceCategoryBackgroundImage?.removePreference(preferenceBgImageLive)
                    preferenceCategoryBackgroundImage?.addPreference(preferenceBgImageGallery)

                    // checkedId tells the delayed loader which preview to fill.
                    loadPreferenceBgImageOnCircleImageView(checkedId)
                }

                R.id.rbBgImageServer -> {
                    doOperation()
                    PreferenceHelper.setSPInt(this, PreferenceHelper.SP_BACKGROUND_TYPE_IMAGE, 1)

                    preferenceCategoryBackgroundImage?.removePreference(preferenceBgImageGallery)
                    preferenceCategoryBackgroundImage?.addPreference(preferenceBgImageLive)

                    loadPreferenceBgImageOnCircleImageView(checkedId)
                }
            }
        }

        when (backgroundImageType) {
            0 -> {
                doOperation()
                radioGroupBgType.check(R.id.rbBgImageGallery)
            }

            1 -> {
                doOperation()
                radioGroupBgType.check(R.id.rbBgImageServer)
            }
        }
    }

    /**
     * Waits 200 ms for the swapped-in row to exist, then fills its circle preview from the stored
     * path. An empty stored path leaves the preview as it is. Gallery paths are loaded directly,
     * while live paths go through loadImageFromFireStore.
     */
    private fun loadPreferenceBgImageOnCircleImageView(checkedId: Int) {
        Handler().postDelayed({
            when (checkedId) {
                R.id.rbBgImageGallery -> {
                    val imagePathLocal = PreferenceHelper.getSPString(this, PreferenceHelper.SP_BG_IMAGE_PATH_GALLERY, "")
                    if (imagePathLocal.isNotEmpty()) {
                        var colorViewGallery = findViewById<CircleImageView>(R.id.colorViewGallery)
                        var colorViewGalleryParent = colorViewGallery.parent as ViewGroup
                        var colorView = preferenceBgImageGallery?.preferenceManager?.findPreference(PreferenceHelper.SP_BG_IMAGE_GALLERY)!!
                                .getView(colorViewGallery, colorViewGalleryParent) as CircleImageView
                        Picasso.with(this).load(Uri.parse(imagePathLocal)).into(colorView)
                    }
                }

                R.id.rbBgImageServer -> {
                    val imagePathLive = PreferenceHelper.getSPString(this, PreferenceHelper.SP_BG_IMAGE_PATH_LIVE, "")
                    if (imagePathLive.isNotEmpty()) {
                        var colorViewLive = findViewById<CircleImageView>(R.id.colorViewLive)
                        var colorViewLiveParent = colorViewLive.parent as ViewGroup
                        var colorView = preferenceBgImageLive?.preferenceManager?.findPreference(PreferenceHelper.SP_BG_IMAGE_LIVE)!!
                                .getView(colorViewLive, colorViewLiveParent) as CircleImageView

                        // The live path goes through the cache-first loader.
                        loadImageFromFireStore(colorView, imagePathLive)
                    }
                }
            }
        }, mainViewLoadMills)
    }

    // Tries the offline cache first, then the network, and finally falls back to a placeholder image
    private fun loadImageFromFireStore(imageView: CircleImageView, imagePathLive: String) {
        // NetworkPolicy.OFFLINE limits Picasso to its caches, so onError here means the image was
        // not cached.
        Picasso.with(this).load(Uri.parse(imagePathLive)).networkPolicy(NetworkPolicy.OFFLINE)
                .into(imageView, object : Callback {
                    override fun onSuccess() {}

                    override fun onError() {
                        // The retry has no network policy, so Picasso may fetch the image over the
                        // network; it passes the path as a String rather than a Uri.
                        Picasso.with(this@SettingsActivity).load(imagePathLive)
                                .into(imageView, object : Callback {
                                    override fun onSuccess() {}

                                    override fun onError() {
                                        // Runs only when both the cached and the network load
                                        // fail.
                                        imageView.setImageResource(R.drawable.ic_image)
                                    }
                                })
                    }
                })
    }

    /**
     * Looks up each preference by key and wires its click handler. The !! calls throw if a key is
     * missing from the XML, and each handler returns true to mark the click handled.
     */
    private fun setupListener() {
        val preferenceAppInfo = preferenceManager.findPreference(PreferenceHelper.SP_APP_INFO)
        preferenceAppInfo!!.setOnPreferenceClickListener {
            startActivity(Intent(this, QuickInfoActivity::class.java))
            true
        }

        val preferenceShare = preferenceManager.findPreference(PreferenceHelper.SP_SHARE)
        preferenceShare!!.setOnPreferenceClickListener {
            shareApp()
            true
        }

        // Stored only as an entry point to preferenceManager for getView lookups.
        preferenceBackgroundType = preferenceManager.findPreference(PreferenceHelper.SP_BACKGROUND_TYPE)

        preferenceBackgroundTypeImage = preferenceManager.findPreference(PreferenceHelper.SP_BACKGROUND_TYPE_IMAGE)
        preferenceBackgroundTypeColor = preferenceManager.findPreference(PreferenceHelper.SP_BACKGROUND_TYPE_COLOR)

        preferenceBackgroundColor1 = preferenceManager.findPreference(PreferenceHelper.SP_BG_COLOR_1)
        // The numbers passed to selectColor are the colorType codes that onColorSelected handles:
        // 1, 2 and 3.
        preferenceBackgroundColor1!!.setOnPreferenceClickListener {
            selectColor(1)
            true
        }

        preferenceBackgroundColor2 = preferenceManager.findPreference(PreferenceHelper.SP_BG_COLOR_2)
        preferenceBackgroundColor2!!.setOnPreferenceClickListener {
            selectColor(2)
            true
        }

        preferenceColorBackgroundSample = preferenceManager.findPreference(PreferenceHelper.SP_BACKGROUND_COLOR_GRADIENT_TYPE)

        preferencePenColor = preferenceManager.findPreference(PreferenceHelper.SP_PEN_TEXT_COLOR)
        preferencePenColor!!.setOnPreferenceClickListener {
            selectColor(3)
            true
        }

        preferenceBgImageGallery = preferenceManager.findPreference(PreferenceHelper.SP_BG_IMAGE_GALLERY)
        preferenceBgImageGallery!!.setOnPreferenceClickListener {
            pickImageFromGallery()
            true
        }

        preferenceBgImageLive = preferenceManager.findPreference(PreferenceHelper.SP_BG_IMAGE_LIVE)
        preferenceBgImageLive!!.setOnPreferenceClickListener {
            // onActivityResult reads the chosen path from SP_BG_IMAGE_PATH_LIVE, not from the
            // returned Intent.
            startActivityForResult(Intent(this, LiveBackgroundSelectionActivity::class.java), REQUEST_CODE_LIVE_BACKGROUND)
            true
        }

        // These keys are string literals and must match the keys in the preference XML.
        settingsPreferenceScreen = findPreference("settingsPreferenceScreen") as PreferenceScreen

        preferenceCategoryBackgroundColor = findPreference("PREFERENCE_CATEGORY_BACKGROUND_COLOR") as PreferenceCategory?
        preferenceCategoryBackgroundImage = findPreference("PREFERENCE_CATEGORY_BACKGROUND_IMAGE") as PreferenceCategory?
    }

    /**
     * ACTION_OPEN_DOCUMENT returns a document URI that can take a persistable permission, which
     * onActivityResult requests. The chooser is shown with no title.
     */
    private fun pickImageFromGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_OPEN_DOCUMENT
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_GALLERY)
    }

    /**
     * Handles only RESULT_OK for the two request codes. Any exception is printed and swallowed; if
     * it happens before setSPString, the stored gallery path stays unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK) {
            try {
                if (data != null && data.data != null) {
                    val mImageUri = data.data

                    // Persisting the grant keeps the URI readable after this activity ends. If the
                    // call throws, the catch skips both saving and the preview.
                    contentResolver.takePersistableUriPermission(mImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                    // The path is saved as a string and is also the value that Picasso loads
                    // below.
                    val imagePath = getImageUri(this, mImageUri.toString())

                    var colorViewGallery = findViewById<CircleImageView>(R.id.colorViewGallery)
                    var colorViewParent = colorViewGallery.parent as ViewGroup
                    var colorView = preferenceBgImageGallery?.preferenceManager?.findPreference(PreferenceHelper.SP_BG_IMAGE_GALLERY)!!
                            .getView(colorViewGallery, colorViewParent) as CircleImageView
                    // The path is saved before loading, so loadPreferenceBgImageOnCircleImageView
                    // can restore the preview later.
                    PreferenceHelper.setSPString(this, PreferenceHelper.SP_BG_IMAGE_PATH_GALLERY, imagePath.toString())
                    Picasso.with(this).load(imagePath).into(colorView)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == REQUEST_CODE_LIVE_BACKGROUND && resultCode == Activity.RESULT_OK) {
            try {
                if (data != null) {
                    val imagePathLive = PreferenceHelper.getSPString(this, PreferenceHelper.SP_BG_IMAGE_PATH_LIVE, "")
                    if (imagePathLive.isNotEmpty()) {

                        var colorViewLive = findViewById<CircleImageView>(R.id.colorViewLive)
                        var colorViewLiveParent = colorViewLive.parent as ViewGroup
                        var colorView = preferenceBgImageLive?.preferenceManager?.findPreference(PreferenceHelper.SP_BG_IMAGE_LIVE)!!
                                .getView(colorViewLive, colorViewLiveParent) as CircleImageView

                        Picasso.with(this).load(Uri.parse(imagePathLive)).into(colorView)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The toolbar is inflated with attachToRoot false, then added at index 0 of action_bar_root so
     * it comes before the existing content. It is then made the support action bar with an up
     * arrow.
     */
    private fun setupActionBar() {
        val rootView = findViewById<ViewGroup>(R.id.action_bar_root)
        layoutInflater.inflate(R.layout.toolbar_view, rootView, false).also { rootView.addView(it, 0) }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The up arrow finishes the activity; every item, including that one, still passes on to
     * super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds a plain-text share with a subject and a message that ends with a store listing URL
     * built from packageName. Any failure to start the chooser is printed.
     */
    private fun shareApp() {
        try {
            val i = Intent(Intent.ACTION_SEND)
            i.type = "text/plain"
            i.putExtra(Intent.EXTRA_SUBJECT, "Nice Signature Creator Android Application")
            var shareText = "Hey dear I found very nice Signature Creator application on Play store and this would be most helpful to you also. You can download from here\n\n"
            shareText = shareText + "http://play.google.com/store/apps/details?id=" + packageName
            i.putExtra(Intent.EXTRA_TEXT, shareText)
            startActivity(Intent.createChooser(i, null))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * colorType is recorded before the dialog opens, so the later onColorSelected callback knows
     * which color was picked. Each dialog starts at the stored color, which defaults to white for
     * the background colors and black for the pen.
     */
    private fun selectColor(i: Int) {
        colorType = i

        when (colorType) {
            1 -> {
                val color1 = PreferenceHelper.getSPInt(this, PreferenceHelper.SP_BG_COLOR_1, Color.WHITE)
                ColorPickerDialog.newBuilder().setColor(color1).show(this)
            }

            2 -> {
                val color2 = PreferenceHelper.getSPInt(this, PreferenceHelper.SP_BG_COLOR_2, Color.WHITE)
                ColorPickerDialog.newBuilder().setColor(color2).show(this)
            }

            3 -> {
                val colorPen = PreferenceHelper.getSPInt(this, PreferenceHelper.SP_PEN_TEXT_COLOR, Color.BLACK)
                ColorPickerDialog.newBuilder().setColor(colorPen).show(this)
            }
        }
    }

    /**
     * Dismissing changes nothing, and colorType keeps its last value.
     */
    override fun onDialogDismissed(dialogId: Int) {}

    /**
     * dialogId is ignored, and colorType picks the target. Each branch saves the color, tints its
     * swatch with setColorFilter, and for background colors redraws the gradient previews outside
     * the startup replay. For example, with colorType 2 and opaque blue, SP_BG_COLOR_2 becomes
     * blue, the second swatch turns blue and the previews are redrawn. Exceptions, such as a row
     * view not found, are printed.
     */
    override fun onColorSelected(dialogId: Int, color: Int) {
        try {
            when (colorType) {
                1 -> {
                    PreferenceHelper.setSPInt(this, PreferenceHelper.SP_BG_COLOR_1, color)

                    var colorViewOne = findViewById<CircleImageView>(R.id.colorViewOne)
                    var colorViewParent = colorViewOne.parent as ViewGroup
                    var colorView = preferenceBackgroundColor1?.preferenceManager?.findPreference(PreferenceHelper.SP_BG_COLOR_1)!!
                            .getView(colorViewOne, colorViewParent) as CircleImageView
                    colorView.setColorFilter(color)

                    if (!colorSelectionMode) {
                        updateGradientColorBackgroundSamples()
                    }
                }

                2 -> {
                    PreferenceHelper.setSPInt(this, PreferenceHelper.SP_BG_COLOR_2, color)

                    var colorViewTwo = findViewById<CircleImageView>(R.id.colorViewTwo)
                    var colorViewParent = colorViewTwo.parent as ViewGroup
                    var colorView = preferenceBackgroundColor2?.preferenceManager?.findPreference(PreferenceHelper.SP_BG_COLOR_2)!!
                            .getView(colorViewTwo, colorViewParent) as CircleImageView
                    colorView.setColorFilter(color)

                    if (!colorSelectionMode) {
                        updateGradientColorBackgroundSamples()
                    }
                }

                // The pen color does not feed the gradient previews, so this branch skips the
                // redraw.
                3 -> {
                    PreferenceHelper.setSPInt(this, PreferenceHelper.SP_PEN_TEXT_COLOR, color)

                    var colorViewPen = findViewById<CircleImageView>(R.id.colorViewPen)
                    var colorViewParent = colorViewPen.parent as ViewGroup
                    var colorView = preferencePenColor?.preferenceManager?.findPreference(PreferenceHelper.SP_PEN_TEXT_COLOR)!!
                            .getView(colorViewPen, colorViewParent) as CircleImageView
                    colorView.setColorFilter(color)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Redraws only when all three previews are bound; before setBackgroundColorSamples runs, this
     * does nothing.
     */
    private fun updateGradientColorBackgroundSamples() {
        if (linearGradientImageView != null && sweepGradientImageView != null && radialGradientImageView != null) {
            SignatureBackgroundUtils().loadSettingsColorBackgroundSample(this, linearGradientImageView!!, sweepGradientImageView!!, radialGradientImageView!!)
        }
    }

    // Shows the progress bar and hides it again after a short delay, restarting the timer on each call
    internal fun doOperation() {
        // Cancelling first makes the bar stay up until 1500 ms after the last call; three calls
        // 400 ms apart hide it 2300 ms after the first.
        operationHandler.removeCallbacks(this)
        CustomProgressbar.showProgressBar(this, false)
        operationHandler.postDelayed(this, 1500)
    }

    /**
     * Posted by doOperation, this hides the bar once no call has come for 1500 ms.
     */
    override fun run() {
        CustomProgressbar.hideProgressBar()
    }
}
