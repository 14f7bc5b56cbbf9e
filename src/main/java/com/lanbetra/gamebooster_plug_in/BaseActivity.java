/*
 * Sets up a shared title bar for subclasses: it shows the activity title and sends clicks on the
 * bar or its action area to hooks that subclasses can override. Every view lookup is skipped when
 * the layout lacks that view.
 */
package com.lanbetra.gamebooster_plug_in;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseActivity extends Activity {
	private View.OnClickListener onTitlebarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A click on the action area calls the action hook, and a click on the bar closes the
			// activity only when the back hook returns true.
			if (v.getId() == R.id.titlebar_action_ll) {
				onTitlebarActionClick(v);
			} else if (v.getId() == R.id.titlebar_ll) {
				if (onTitlebarBackClick(v)) {
					finish();
				}
			}
		}
	};

	/**
	 * Subclasses return false to keep the activity open after a back click.
	 */
	public boolean onTitlebarBackClick(View view) {
		return true;
	}

	public void onTitlebarActionClick(View view) {
	}

	public void setActionVisibility(int visibility) {
		LinearLayout titlebar_action_ll = (LinearLayout) findViewById(R.id.titlebar_action_ll);
		if (titlebar_action_ll != null) {
			titlebar_action_ll.setVisibility(visibility);
		}
	}

	public void setTitlebarBackVisibility(int visibility) {
		ImageView base_titlebar_back_iv = (ImageView) findViewById(R.id.titlebar_back_iv);
		if (base_titlebar_back_iv != null) {
			base_titlebar_back_iv.setVisibility(visibility);
		}
	}

	/**
	 * Runs after onCreate, so the content view set there already holds the title bar views looked
	 * up here.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		updateTitle(getTitle());

		LinearLayout titlebar_ll = (LinearLayout) findViewById(R.id.titlebar_ll);
		if (titlebar_ll != null) {
			titlebar_ll.setOnClickListener(onTitlebarClickListener);
		}

		LinearLayout action_ll = (LinearLayout) findViewById(R.id.titlebar_action_ll);
		if (action_ll != null) {
			action_ll.setOnClickListener(onTitlebarClickListener);
		}
	}

	protected void updateTitle(CharSequence title) {
		updateTitle(title.toString());
	}

	protected void updateTitle(String title) {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		if (title_tv != null) {
			title_tv.setText(title);
		}
	}
}
