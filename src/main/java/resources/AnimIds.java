package resources;

import com.norlaria.nanamarket.R;

/** The mini-app screen's transition when no animation was asked for. */
public final class AnimIds {
    public static final int defaultAnimation = R.anim.no_animation;

    private AnimIds() {
    }
}
