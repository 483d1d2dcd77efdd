// Stand-in for the ActionsContentView side-menu library, for running under Robolectric.
// A FrameLayout that inflates its content layout and, above it, its actions (menu) layout; the
// actions part is shown or hidden (VISIBLE/GONE). No swiping, no animation.
package shared.ui.actionscontentview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calbevex.easycontroller.R;

public class ActionsContentView extends FrameLayout {

	private View actionsLayout;
	/** Kept as given; the stand-in does not swipe. */
	private int swipingType;

	public ActionsContentView(Context context) {
		this(context, null);
	}

	public ActionsContentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActionsContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionsContentView, defStyle, 0);
		int actionsId = a.getResourceId(R.styleable.ActionsContentView_actions_layout, 0);
		int contentId = a.getResourceId(R.styleable.ActionsContentView_content_layout, 0);
		swipingType = a.getInt(R.styleable.ActionsContentView_swiping_type, 0);
		a.recycle();

		LayoutInflater inflater = LayoutInflater.from(context);
		// The content goes first, so the actions part lies above it when shown.
		if (contentId != 0) {
			addView(inflater.inflate(contentId, this, false));
		}
		if (actionsId != 0) {
			actionsLayout = inflater.inflate(actionsId, this, false);
			addView(actionsLayout);
			actionsLayout.setVisibility(View.GONE);
		}
	}

	public void setSwipingType(int type) {
		swipingType = type;
	}

	public boolean isActionsShown() {
		return actionsLayout != null && actionsLayout.getVisibility() == View.VISIBLE;
	}

	public void showActions() {
		if (actionsLayout != null) {
			actionsLayout.setVisibility(View.VISIBLE);
			// This reorders the children so the menu is drawn over the content, whereas the real
			// library slides the content aside to reveal the menu lying behind it.
			actionsLayout.bringToFront();
		}
	}

	public void showContent() {
		if (actionsLayout != null) {
			actionsLayout.setVisibility(View.GONE);
		}
	}

	public void toggleActions() {
		if (isActionsShown()) {
			showContent();
		} else {
			showActions();
		}
	}
}
