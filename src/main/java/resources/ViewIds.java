package resources;

import com.norlaria.nanamarket.R;

/** View ids the mini-app screen looks up. */
public final class ViewIds {
    public static final int content = android.R.id.content;
    public static final int closeContainer = R.id.closeContainer;

    private ViewIds() {
    }
}
