/*
 * Kotlin extension helpers shared by the media screens: toolbar back navigation, typed casts of
 * the hosting activity, view visibility and fade animations, dp/px conversion, system bar control,
 * Glide image loading and clickable text spans. The paging helper builds a Pager from
 * PagingSourceFactory and feeds each PagingData into an adapter for as long as the fragment's
 * lifecycleScope lives. Several helpers have @JvmName top-level twins that take the receiver as a
 * plain argument, so Java code can call them by a distinct name.
 */
package app.media

import android.app.Activity
import android.app.Dialog
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingDataAdapter
import androidx.paging.cachedIn
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.utg.prostotv.mobile.R
import app.notification.dialog.ContactSupportDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import ua.lormelor.common.models.vod.Video
import ua.lormelor.lormelor.activities.BaseActivity
import ua.lormelor.lormelor.activities.BaseVideoActivity
import ua.lormelor.lormelor.activities.MainActivity

fun Fragment.setToolbarBackButton(toolbar: Toolbar) {
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
    // The click calls requireActivity() lazily, so a tap after the fragment is detached throws
    // IllegalStateException.
    toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
}

/**
 * Same behaviour as setToolbarBackButton, but for the platform android.widget.Toolbar rather than
 * the AppCompat one.
 */
fun Fragment.setFrameworkToolbarBackButton(toolbar: android.widget.Toolbar) {
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
    toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
}

/**
 * Null filters are passed through unchanged to CollectionPagingSource. A prefetchDistance of 1
 * requests the next page only when the list is within one item of the loaded end.
 */
fun Fragment.setupCollectionPagingSource(
    collectionId: Int,
    adapter: PagingDataAdapter<Video, RecyclerView.ViewHolder>,
    query: String? = null,
    sortOrder: String? = null,
    genre: String? = null,
    year: String? = null,
    country: String? = null,
    language: String? = null,
    fromYear: Int? = null,
    toYear: Int? = null,
) {
    lifecycleScope.launch {
        withContext(Dispatchers.Main) {
            // The factory itself is the pagingSourceFactory, so Pager calls its invoke() for a new
            // source on every refresh or invalidation.
            val flow = PagingSourceFactory(
                collectionId,
                query,
                sortOrder,
                genre,
                year,
                country,
                language,
                fromYear,
                toYear
            ).run {
                Pager(
                    PagingConfig(
                        pageSize = vod.provider.VodProvider.PAGE_SIZE,
                        prefetchDistance = 1
                    ),
                    pagingSourceFactory = this
                ).flow.cachedIn(lifecycleScope)
            }

            // collect does not return while the flow is active, so this coroutine keeps running
            // until lifecycleScope is cancelled.
            flow.collect {
                adapter.submitData(it)
            }
        }
    }
}

fun Fragment.requireMainActivity(): MainActivity {
    // This is an unchecked cast that throws ClassCastException under any other host.
    // getMainActivityOrNull gives null instead, both when detached and when the host type differs.
    return requireActivity() as MainActivity
}

fun Fragment.getMainActivityOrNull(): MainActivity? {
    return activity as? MainActivity
}

fun Fragment.requireBaseActivity(): BaseActivity {
    return requireActivity() as BaseActivity
}

/**
 * The video screens' base: VideoActivity, DetailActivity and the others that show video details.
 */
fun Fragment.requireVideoActivity(): BaseVideoActivity {
    return requireActivity() as BaseVideoActivity
}

/**
 * Property form of requireMainActivity, with the same exceptions.
 */
val Fragment.mainActivity: MainActivity
    get() = requireMainActivity()

fun Fragment.showMessageDialog(message: String, flag: Int, module: String, uri: String?) {
    val dialog = ContactSupportDialog()
    // A null uri is passed on as an empty string.
    dialog.setMessageData(message, flag, uri ?: "", module)
    dialog.show(requireActivity().supportFragmentManager, null)
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/**
 * The getter is renamed because its default JVM name, isVisible(), would clash with the function
 * of the same name above.
 */
val View.isVisible: Boolean
    @JvmName("isViewVisible") get() = isVisible()

fun View.show() {
    visibility = View.VISIBLE
}

@JvmName("showView")
fun show(v: View) = v.show()

/**
 * INVISIBLE keeps the view's layout space; hide() uses GONE, which removes it.
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

@JvmName("hideView")
fun hide(v: View) = v.hide()

/**
 * Uses the system display density and truncates toward zero. For example, 100 px at density 2.75
 * gives 36.36, which becomes 36 dp.
 */
fun Int.pxToDp(): Int = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * For example, 56 dp at density 2.75 gives 154 px.
 */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

@JvmName("intDpToPx")
fun Int.dpToPx(): Int = dpToPx(this)

val Int.dpToPx: Int
    get() = dpToPx(this)

fun playErrorShake(targetView: View) {
    targetView.startAnimation(AnimationUtils.loadAnimation(targetView.context, R.anim.error_shake))
}

fun View.fadeIn(duration: Long = 250) {
    // An already VISIBLE view gets no animation. An INVISIBLE or GONE view is made visible first
    // and then animated from alpha 0 to 1.
    if (isVisible()) return
    visibility = View.VISIBLE
    val anim = AlphaAnimation(0f, 1f)
    anim.duration = duration
    startAnimation(anim)
}

@JvmName("fadeInView")
fun fadeIn(v: View, duration: Long = 250) = v.fadeIn(duration)

fun View.fadeOut(duration: Long = 250, callback: (() -> Unit)? = null) {
    val v = this
    // When the view is not VISIBLE the function returns early, and the callback is never invoked.
    if (!v.isVisible()) return
    val anim = AlphaAnimation(1f, 0f)
    anim.duration = duration
    anim.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
            // The callback runs only when the animation ends, not when fadeOut is called.
            callback?.invoke()
        }

        override fun onAnimationRepeat(animation: Animation) {}
    })
    v.startAnimation(anim)
    // Visibility becomes GONE straight away, so isVisible() is already false during the fade, and
    // a fadeIn called meanwhile is not skipped by its early return.
    v.visibility = View.GONE
}

@JvmName("fadeOutView")
fun fadeOut(v: View, duration: Long = 250, callback: (() -> Unit)? = null) = v.fadeOut(duration, callback)

fun Fragment.getActionBarHeight(): Int {
    val tv = TypedValue()
    // Resolves the theme's actionBarSize to pixels. If the attribute does not resolve, it falls
    // back to 56 dp converted with the system density.
    return if (requireActivity().theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
    } else {
        dpToPx(56)
    }
}

fun Activity.hideSystemUi() {
    val activity = this
    Logger.log("hideSystemUi")
    // On API 30 and above, the insets controller hides the bars, and a swipe brings them back only
    // temporarily. The function returns early with no change when the decor view has no
    // controller. Older versions use the legacy immersive flags, which lay content out as if the
    // bars were absent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        activity.window.decorView.let {
            ViewCompat.getWindowInsetsController(it) ?: return
        }.apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    } else {
        activity.window.decorView.let {
            it.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
                    )
        }
    }
}

fun Dialog.hideActivitySystemUi() {
    val activity = this
    // A dialog with no window leaves the function before anything is logged or changed.
    activity.window ?: return
    Logger.log("hideSystemUi")
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        activity.window!!.decorView.let {
            ViewCompat.getWindowInsetsController(it) ?: return
        }.apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    } else {
        activity.window?.decorView?.let {
            it.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
                    )
        }
    }
}

fun Activity.showSystemUi() {
    val activity = this
    // On API 30 and above only the bars are shown, and the swipe behaviour set by hideSystemUi
    // stays in place. Older versions replace all flags with LAYOUT_STABLE, which clears the hide
    // flags, and let content draw behind the bars.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        activity.window.decorView.let {
            ViewCompat.getWindowInsetsController(it) ?: return
        }.apply {
            show(WindowInsetsCompat.Type.systemBars())
        }
    } else {
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }
}

/**
 * Returns true in every state except DESTROYED, including INITIALIZED.
 */
fun Fragment.isFragmentAlive() = lifecycle.currentState != Lifecycle.State.DESTROYED

fun ImageView.loadCircleImage(url: String) {
    Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // The circle is centred, with a radius of half the width, and is painted into a new
            // transparent bitmap of the same size. For example, a 200x300 image gives a radius of
            // 100 at (100,150), with the bands above and below left transparent.
            val dst =
                Bitmap.createBitmap(resource.width, resource.height, Bitmap.Config.ARGB_8888)
            val bitmapShader = BitmapShader(resource, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            val paint = Paint().apply {
                shader = bitmapShader
                isAntiAlias = true
            }
            val canvas = Canvas(dst)
            canvas.drawCircle(
                resource.width / 2f, resource.height / 2f, resource.width / 2f,
                paint
            )
            setImageBitmap(dst)
        }

        // The empty body leaves the last circular bitmap on the ImageView when Glide clears the
        // request.
        override fun onLoadCleared(placeholder: Drawable?) {

        }
    })
}

@JvmName("loadCircleImageInto")
fun loadCircleImage(imageView: ImageView, url: String) = imageView.loadCircleImage(url)

fun ImageView.loadImage(url: String, placeholder: Int = 0) {
    // The default placeholder of 0 means no placeholder resource. Loaded images cross-fade in over
    // 250 ms.
    Glide.with(context)
        .load(url)
        .placeholder(placeholder)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .transition(DrawableTransitionOptions.withCrossFade(250))
        .into(this)
}

/**
 * Colours the first occurrence of the clickRes text inside the textRes text, without an underline,
 * and makes it tappable. LinkMovementMethod is what routes taps to the ClickableSpan.
 */
fun TextView.setLinkText(textRes: Int, clickRes: Int, color: Int = ResourcesCompat.getColor(resources, R.color.colorAccent, null), onSpanClick: () -> Unit) {
    val clickableSpan = object : ClickableSpan() {
        override fun onClick(view: View) {
            onSpanClick()
        }
        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = false
        }
    }
    val stringValue = context.getString(textRes)
    val stringClickValue = context.getString(clickRes)
    // The clickable text must appear in the full text, because a missing match gives -1, and
    // setSpan rejects a negative start.
    val startClickValue = stringValue.indexOf(stringClickValue)

    val spannable = SpannableString(stringValue)
    spannable.setSpan(
        clickableSpan,
        startClickValue,
        startClickValue + stringClickValue.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    movementMethod = LinkMovementMethod.getInstance()
    text = spannable
}
