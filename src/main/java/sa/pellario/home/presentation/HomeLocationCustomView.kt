/*
 * Shows a full-area message for home location and connectivity states, made of an image, a title,
 * a description and up to two buttons. Callers drive the view through setState. It records the
 * state, resets the visibility of each child, picks strings and a drawable based on the state's
 * type, and wires both buttons. A tap on either button passes the recorded state to the matching
 * public listener property, so the caller decides what each action means for each state.
 */
package sa.pellario.home.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.norlaria.nanamarket.R
import com.google.android.material.button.MaterialButton

import sa.pellario.home.presentation.HomeLocationState.ConnectionLostState
import sa.pellario.home.presentation.HomeLocationState.DetectingLocationState
import sa.pellario.home.presentation.HomeLocationState.GenericErrorState
import sa.pellario.home.presentation.HomeLocationState.LocationDisclosureState
import sa.pellario.home.presentation.HomeLocationState.LocationErrorState
import sa.pellario.home.presentation.HomeLocationState.LocationNotFoundState
import sa.pellario.home.presentation.HomeLocationState.NoConnectionState
import sa.pellario.home.presentation.HomeLocationState.OutOfServiceState
import sa.pellario.home.presentation.HomeLocationState.ServerErrorState

class HomeLocationCustomView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Provides the two-argument (Context, AttributeSet) constructor that XML inflation calls; the
     * default parameters of the primary constructor do not generate that JVM signature on their
     * own.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Picks the image used for each state. Because it is true, OutOfServiceState shows vote_icon,
     * and LocationNotFoundState keeps the top image showing cant_find_location.
     */
    private val useLegacyLayout: Boolean = true
    /**
     * Set at the start of setState, before the button listeners are attached, so it is already
     * non-null whenever those listeners fire.
     */
    private var state: HomeLocationState? = null

    /**
     * Receives the current state when actionBtn1 is tapped; while it is null, taps do nothing.
     */
    var positiveActionClickListener: ((HomeLocationState) -> Unit)? = null
    /**
     * Receives the current state when actionBtn2 is tapped; while it is null, taps do nothing.
     */
    var negativeActionClickListener: ((HomeLocationState) -> Unit)? = null

    /**
     * Inflates with attachToRoot true, so the child ids that setState looks up exist as soon as
     * the view is constructed.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.home_old_custom_view_layout, this, true)
    }

    /**
     * Each call first restores the default visibility, with the negative button, top logo, title,
     * description and action visible and the bottom logo gone. This keeps a previous state from
     * leaking through: after DetectingLocationState hides the title, a later OutOfServiceState
     * shows it again.
     */
    fun setState(view: HomeLocationState) {
        this.state = view
        val negativeButton: MaterialButton = findViewById(R.id.actionBtn2)
        negativeButton.visibility = View.VISIBLE

        val bottomImage: ImageView = findViewById(R.id.ivBottomLogo)
        bottomImage.visibility = View.GONE

        val topImage: ImageView = findViewById(R.id.ivLogo)
        topImage.visibility = View.VISIBLE

        val titleText: TextView = findViewById(R.id.tvTitle)
        titleText.visibility = View.VISIBLE

        val descriptionText: TextView = findViewById(R.id.tvDescription)
        descriptionText.visibility = View.VISIBLE

        val actionButton: MaterialButton = findViewById(R.id.actionBtn1)
        actionButton.visibility = View.VISIBLE

        // These defaults apply to any state the when does not match: empty texts and the
        // no-connection image.
        var title = ""
        var description = ""
        var action = ""
        var logoRes = R.drawable.no_connection_img

        when (view) {
            is OutOfServiceState -> {
                title = context.getString(R.string.wait_for_us)
                description = context.getString(R.string.cant_deliver_address)
                action = context.getString(R.string.vote_activity_vote_to_support_service)
                logoRes = if (!useLegacyLayout) R.drawable.not_support_img else R.drawable.vote_icon
                // After the user has voted, only the action button is hidden; the negative button
                // stays visible.
                if (view.isVoted) {
                    actionButton.visibility = View.GONE
                }
            }
            is LocationNotFoundState -> {
                title = context.getString(R.string.cant_find_location_tv1)
                description = context.getString(R.string.cant_find_location_tv2)
                action = context.getString(R.string.enable_gps_action)
                if (!useLegacyLayout) {
                    topImage.visibility = View.GONE
                    bottomImage.visibility = View.VISIBLE
                    logoRes = R.drawable.no_connection_img
                } else {
                    topImage.visibility = View.VISIBLE
                    logoRes = R.drawable.cant_find_location
                }
            }
            is LocationErrorState -> {
                title = context.getString(R.string.cant_find_location_tv1)
                description = context.getString(R.string.cant_find_location_tv2)
                action = context.getString(R.string.try_again)
                logoRes = if (!useLegacyLayout) R.drawable.enable_permission_img else R.drawable.cant_find_location
            }

            // Unlike the other branches, this one matches by equality rather than by type check.
            LocationDisclosureState -> {
                title = context.getString(R.string.location_disclosure_title)
                description = context.getString(R.string.location_disclosure_description)
                action = context.getString(R.string.continue_now)
                logoRes = R.drawable.ic_location_disclosure
            }
            is NoConnectionState, is ConnectionLostState -> {
                title = context.getString(R.string.connection_title)
                description = context.getString(R.string.connection_body)
                action = context.getString(R.string.connection_action)
                logoRes = if (!useLegacyLayout) R.drawable.no_connection_img else R.drawable.ic__core_ic_nonetwork
                negativeButton.visibility = View.INVISIBLE
            }
            is ServerErrorState, is GenericErrorState -> {
                title = context.getString(R.string.error_connect_nana)
                description = context.getString(R.string.error_happen_try_again)
                action = context.getString(R.string.connection_action)
                logoRes = if (!useLegacyLayout) R.drawable.no_connection_img else R.drawable.ic__core_ic_nonetwork
                negativeButton.visibility = View.INVISIBLE
            }
            is DetectingLocationState -> {
                topImage.visibility = View.GONE
                bottomImage.visibility = View.GONE
                titleText.visibility = View.GONE
                actionButton.visibility = View.GONE
                negativeButton.visibility = View.GONE
                description = context.getString(R.string.detecting_your_current_location)
            }
            else -> {}
        }

        // These assignments run after the when, so every state, including unmatched ones,
        // overwrites all texts and the image left by the previous call.
        titleText.text = title
        descriptionText.text = description
        topImage.setImageResource(logoRes)
        actionButton.text = action
        // The listeners are reattached on every call, and each one replaces the last; the stored
        // state is read only at click time.
        actionButton.setOnClickListener { onPositiveClick(it) }
        negativeButton.setOnClickListener { onNegativeClick(it) }

        // Shown on every setState call, whatever state is given, even if the caller hid the view
        // earlier.
        this.visibility = View.VISIBLE  // Make the view visible
    }

    /**
     * Passes the stored state to the listener, not the clicked button.
     */
    private fun onPositiveClick(view: View) {
        positiveActionClickListener?.invoke(state!!)
    }

    /**
     * Passes the stored state to the listener, not the clicked button.
     */
    private fun onNegativeClick(view: View) {
        negativeActionClickListener?.invoke(state!!)
    }
}
