/*
 * Base activity that runs a shared title bar (a back view, an ad slot and two action slots) and
 * applies the configured screen orientation when created. The setter methods look up title bar
 * views by id on first use and cache them in fields. onPostCreate then attaches one shared click
 * listener to the back view and to whichever action or ad layouts are already cached. That
 * listener routes each click to an overridable hook, so a subclass must call a slot's setter
 * before onPostCreate, for example in onCreate after setting the content view, for that slot's
 * clicks to arrive.
 */
package base.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.util.Orientation;

import toolbox.plugin.baseresources.R;

public class BaseActivity extends Activity {
	private LinearLayout mTitlebarActionLl1;
	public ImageView mTitlebarActionIv1;
	private ImageView mTitlebarAdIcon;
	public LinearLayout mTitlebarAdLayout;
	private LinearLayout mTitlebarActionLl2;
	public ImageView mTitlebarActionIv2;

	/**
	 * Routes each click by view id to the matching hook; clicks on any other id are ignored.
	 */
	private View.OnClickListener onTitlebarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.titlebar_action_ll_1) {
				onTitlebarAction1Click(v);
			} else if (v.getId() == R.id.titlebar_ad) {
				onTitlebarAdClick(v);
			} else if (v.getId() == R.id.titlebar_action_ll_2) {
				onTitlebarAction2Click(v);
			} else if (v.getId() == R.id.titlebar_back_ll) { //返回事件，返回true关闭界面
				// The activity closes only when the hook returns true, so a subclass can return
				// false to handle back itself and stay open.
				if (onTitlebarBackClick(v)) {
					BaseActivity.this.finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs right after the superclass call, so the requested orientation is in place before
		// the subclass continues its own setup.
		Orientation.checkOrientation(this);
	}

	public boolean onTitlebarBackClick(View v) {
		return true;
	}

	public void onTitlebarAdClick(View v) {
	}

	public void onTitlebarAction1Click(View v) {
	}

	public void onTitlebarAction2Click(View v) {
	}

	/**
	 * The layout is looked up once and cached for onPostCreate; if the current content has no view
	 * with this id, the lookup yields null and setVisibility throws.
	 */
	public void setAction1Visibility(int visibility) {
		if (mTitlebarActionLl1 == null) {
			mTitlebarActionLl1 = findViewById(R.id.titlebar_action_ll_1);
		}

		mTitlebarActionLl1.setVisibility(visibility);
	}

	public void setAdVisibility(int visibility) {
		if (mTitlebarAdLayout == null) {
			mTitlebarAdLayout = findViewById(R.id.titlebar_ad);
		}

		mTitlebarAdLayout.setVisibility(visibility);
	}

	public void setAction2Visibility(int visibility) {
		if (mTitlebarActionLl2 == null) {
			mTitlebarActionLl2 = findViewById(R.id.titlebar_action_ll_2);
		}
		mTitlebarActionLl2.setVisibility(visibility);
	}

	public void setAction1ImageResource(int resId) {
		// The container is cached here even though only the icon changes, so onPostCreate can find
		// it and attach the click listener.
		if (mTitlebarActionLl1 == null) {
			mTitlebarActionLl1 = findViewById(R.id.titlebar_action_ll_1);
		}
		if (mTitlebarActionIv1 == null) {
			mTitlebarActionIv1 = findViewById(R.id.titlebar_action_iv_1);
		}

		mTitlebarActionIv1.setImageResource(resId);
	}

	public void setAdImageResource(int resId) {
		// Caches the ad container for the same reason, letting an image set before onPostCreate
		// also make the slot clickable.
		if (mTitlebarAdLayout == null) {
			mTitlebarAdLayout = findViewById(R.id.titlebar_ad);
		}
		if (mTitlebarAdIcon == null) {
			mTitlebarAdIcon = findViewById(R.id.titlebar_ad_iv);
		}

		mTitlebarAdIcon.setImageResource(resId);
	}

	public void setAction2ImageResource(int resId) {
		if (mTitlebarActionLl2 == null) {
			mTitlebarActionLl2 = findViewById(R.id.titlebar_action_ll_2);
		}
		if (mTitlebarActionIv2 == null) {
			mTitlebarActionIv2 = findViewById(R.id.titlebar_action_iv_2);
		}
		mTitlebarActionIv2.setImageResource(resId);
	}

	public void setAction1ImageDrawable(Drawable drawable) {
		if (mTitlebarActionLl1 == null) {
			mTitlebarActionLl1 = findViewById(R.id.titlebar_action_ll_1);
		}
		if (mTitlebarActionIv1 == null) {
			mTitlebarActionIv1 = findViewById(R.id.titlebar_action_iv_1);
		}

		mTitlebarActionIv1.setImageDrawable(drawable);
	}

	public void setAdImageDrawable(Drawable drawable) {
		if (mTitlebarAdLayout == null) {
			mTitlebarAdLayout = findViewById(R.id.titlebar_ad);
		}
		if (mTitlebarAdIcon == null) {
			mTitlebarAdIcon = findViewById(R.id.titlebar_ad_iv);
		}

		mTitlebarAdIcon.setImageDrawable(drawable);
	}

	public void setAction2ImageDrawable(Drawable drawable) {
		if (mTitlebarActionLl2 == null) {
			mTitlebarActionLl2 = findViewById(R.id.titlebar_action_ll_2);
		}
		if (mTitlebarActionIv2 == null) {
			mTitlebarActionIv2 = findViewById(R.id.titlebar_action_iv_2);
		}
		mTitlebarActionIv2.setImageDrawable(drawable);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The back view is looked up fresh here, so it gets the listener whenever the layout has
		// it; the other three get it only if a setter cached them earlier.
		LinearLayout titlebar_ll = (LinearLayout) findViewById(R.id.titlebar_back_ll);

		if (titlebar_ll != null) {
			titlebar_ll.setOnClickListener(onTitlebarClickListener);
		}
		if (mTitlebarActionLl1 != null) {
			mTitlebarActionLl1.setOnClickListener(onTitlebarClickListener);
		}

		if (mTitlebarAdLayout != null) {
			mTitlebarAdLayout.setOnClickListener(onTitlebarClickListener);
		}

		if (mTitlebarActionLl2 != null) {
			mTitlebarActionLl2.setOnClickListener(onTitlebarClickListener);
		}
	}

	/**
	 * Does nothing when the layout has no title view.
	 */
	protected void updateTitle(String title) {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);

		if (title_tv != null) {
			title_tv.setText(title);
		}
	}

	//读取当前上下文
	public Context getContext()
	{
		// Returns the application-wide context rather than this activity instance.
		return getApplicationContext();
	}
}
