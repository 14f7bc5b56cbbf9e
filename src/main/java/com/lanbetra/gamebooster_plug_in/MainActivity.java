/*
 * Shows the game packages saved in GameBoosterDatabase as a grid of icons and names, followed by a
 * "+" tile that opens InstallAppActivity. Every onResume reloads the package names from the
 * database. An AsyncTask then resolves each package's icon and label off the UI thread and sends
 * them to handler, which makes all adapter changes on the main thread. Tapping a game plays a
 * spinning overlay, then switches to that app and runs KillPorcess in the background, reporting
 * the freed amount in a toast. A long press toggles delete marks through the _isShowDelete flag,
 * which the activity, BoosterAdapter and GameBooserItem all share.
 */
package com.lanbetra.gamebooster_plug_in;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbetra.gamebooster_plug_in.ad.AdHelper;
import com.lanbetra.gamebooster_plug_in.ad.PreferenceHelper;
import com.lanbetra.gamebooster_plug_in.database.GameBoosterDatabase;
import com.lanbetra.gamebooster_plug_in.process.KillPorcess;
import com.lanbetra.gamebooster_plug_in.util.OpenActivity;
import com.lanbetra.gamebooster_plug_in.util.ShortCut;
import com.lanbetra.gamebooster_plug_in.util.ZoomDrawable;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class MainActivity
		extends BaseActivity
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Message codes read by handler: 0 adds an item, 1 refreshes the empty hint and grid, 2
	 * appends the "+" tile, 3 removes the item at arg1, and 4 stores a game icon for the shortcut.
	 */
	private static final int HANDLE_ADD = 0;

	private static final int HANDLE_MOVE = 3;

	private static final int HANDLE_ADDICON = 4;

	private GridView gridView;
	
	private LinearLayout shortcut_ll;

	private Context _context;

	/**
	 * True while delete marks are shown. It is written here and by BoosterAdapter.setIsShowDelete,
	 * and read when items are bound and tapped.
	 */
	private boolean _isShowDelete;

	/**
	 * Package names loaded by initBoosterDatalist, in database cursor order. retrievePackage reads
	 * this list on the task's background thread.
	 */
	private List<String> _booster_list;

	BoosterAdapter _adapter;
	private RelativeLayout mAnimRootView;
	private ImageView mAnimView;
	private ImageView mAppView;
	private PackageManager pm;

	/**
	 * Clears ZoomDrawable.bitmaps, then passes at most the first four drawlist icons through
	 * ZoomDrawable.zoomDrawable and returns the last result, or null when drawlist is empty.
	 * ShortCutDialog ignores the returned value.
	 */
	public Drawable CreatDraw() {
		Drawable da= null;
		int k = 0;
		ZoomDrawable.bitmaps.clear();
		for (int i = 0; i < drawlist.size(); i++) {
			// Converts 18dp to pixels, truncating. At density 1.5 this gives 27, and at 2.0 it
			// gives 36.
			int size =(int) (18 * getResources().getDisplayMetrics().density);
			// With six icons, k walks 0 to 3 and the loop breaks after the fourth. With two icons,
			// the else branch handles indexes 0 and 1 only.
			if (drawlist.size() >= 4) {
				 da = ZoomDrawable.zoomDrawable(
						drawlist.get(k),size,size);
				k += 1;
				if (k >= 4)
					break;
			} else
				 da = ZoomDrawable.zoomDrawable(
						drawlist.get(i),size,size);
		}
		return da;

	}

	/**
	 * Written by quickBoost's background step and read in its onPostExecute on the main thread.
	 */
	private long numOfRelease;
	/**
	 * Runs KillPorcess.killPro off the UI thread and shows the returned count, formatted as a file
	 * size, after the voidance_space text. A failure while showing the toast is only logged.
	 */
	private void quickBoost() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				numOfRelease = new KillPorcess(_context).killPro();
				return null;
			}
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					Toast.makeText(_context, getString(R.string.voidance_space)+" "+Formatter.formatFileSize(_context, numOfRelease), Toast.LENGTH_LONG).show(); 
				} catch (Throwable e) {
					Log.d("", "onPostExecute(): "+e.getMessage());
				}
			}
		}.execute();
	}
	private static final int HANDLE_ADDMORE = 2;

	private static final int HANDLE_SORT = 1;
	/**
	 * Static, so it outlives a single activity instance. HANDLE_ADDICON messages fill it in grid
	 * order, and each retrievePackage run clears it first. It holds game icons only, never the "+"
	 * tile's drawable.
	 */
	static List<Drawable> drawlist = new ArrayList<Drawable>();
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops any message that arrives before init has created the adapter.
			if (_adapter == null)
				return;

			switch (msg.what) {
			case HANDLE_ADDICON:
				drawlist.add((Drawable) msg.obj);
				break;
			case HANDLE_ADD:
				_adapter.add((GameBooserItem) msg.obj);
				_adapter.notifyDataSetChanged();
				break;
			case HANDLE_SORT:
				// Shows the empty hint when the database had no packages. The "+" tile is still
				// added in that case.
				if (_booster_list.size() == 0) {
					findViewById(R.id.emptytv).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.emptytv).setVisibility(View.GONE);
				}
				_adapter.notifyDataSetChanged();
				break;
			// The "+" tile must stay the last item: GameBooserItem.getView treats the last
			// position as "add more", while onItemClick knows it by its empty package.
			case HANDLE_ADDMORE:
				Drawable addmore = _context.getResources().getDrawable(
						R.drawable.add_gamebooster);
				_adapter.add(new GameBooserItem(addmore, "", getString(R.string.addmore)));// 增加一项+,最放在最后面

				_adapter.notifyDataSetChanged();
				break;
			case HANDLE_MOVE:
				// arg1 is the grid position of the tapped delete mark. toggleBooster has already
				// deleted that package's database row.
				_adapter.remove(msg.arg1);
				_adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	private AsyncTask<Void, Void, Void> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must be set before init, because init builds the adapter and GameBooserItem inflates
		// views with _context.
		_context = this;
		init();
		checkPro();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads the list every time the activity comes back, for example from
		// InstallAppActivity, and rebuilds the grid with delete marks off.
		initBoosterDatalist();
		_isShowDelete = false;
		update();
	}
	@Override
	public void onTitlebarActionClick(View titlebar_actionbutton) {
		super.onTitlebarActionClick(titlebar_actionbutton);
		ShortCutDialog();
	}

	public void checkPro()
	{
		if(!PreferenceHelper.isPro(this))
			sendBroadcast(new Intent("com.pro.provider"));
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// The pro check runs when the 1200 ms delay ends, not when the runnable is posted. Only
		// non-pro users get AdHelper.pull.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(!PreferenceHelper.isPro(MainActivity.this))
				AdHelper.getInstance(MainActivity.this).pull();
			}
		}, 1200);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AdHelper.getInstance(this).destory();
	}
	public void init() {
		updateTitle(getString(R.string.app_name));
		setActionVisibility(View.VISIBLE);
		gridView = (GridView) findViewById(R.id.gridview_gv);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);

		_adapter = new BoosterAdapter(_context);
		gridView.setAdapter(_adapter);
		mAnimRootView = (RelativeLayout) findViewById(R.id.rl_anim);
		mAnimView = (ImageView) findViewById(R.id.iv_anim);
		mAppView = (ImageView) findViewById(R.id.iv_app);
		// A tap on the outer frame clears the delete marks.
		FrameLayout fl = (FrameLayout) findViewById(R.id.outhandl_fl);
		fl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_isShowDelete) {
					_adapter.setIsShowDelete(false);
				}
			}
		});

	}

	/**
	 * Replaces _booster_list with a new list that holds every KEY_PKGNAME value in cursor order. A
	 * null cursor leaves the list empty.
	 */
	private void initBoosterDatalist() {
		GameBoosterDatabase db = new GameBoosterDatabase(this);
		db.open();
		Cursor cursor = db.getAll();
		 _booster_list = new ArrayList<String>();
		_booster_list.clear();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String pkgName = cursor.getString(cursor
						.getColumnIndex(GameBoosterDatabase.KEY_PKGNAME));
				_booster_list.add(pkgName);
			}
			cursor.close();
		}
		db.close();
	}

	/**
	 * Shows a cancelable spinner while retrievePackage runs, and cancelling the dialog cancels the
	 * task. Both normal completion and cancellation send HANDLE_SORT, so the grid and the empty
	 * hint are refreshed either way. Only normal completion dismisses the dialog here; a cancel
	 * already closes it.
	 */
	private void update() {
		task = new AsyncTask<Void, Void, Void>() {
			private MaterialDialog dialog;

			@Override
			protected Void doInBackground(Void... params) {
				if (!isCancelled()) {
					retrievePackage();
				}

				return null;
			}

			@Override
			protected void onPreExecute() {
				dialog = new MaterialDialog.Builder(_context)
						.content(getString(R.string.loading))
						.progressIndeterminateStyle(false).progress(true, 0)
						.cancelable(true)
						.cancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (task != null)
									task.cancel(true);
							}
						}).build();
				dialog.show();
				if (isCancelled()) {
					return;
				}

			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					if (!isCancelled()) {
						Message msg = handler.obtainMessage(HANDLE_SORT);
						handler.sendMessage(msg);
						dialog.dismiss();
					}
				} catch (Throwable ignore) {

				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				try {
					Message msg = handler.obtainMessage(HANDLE_SORT);
					handler.sendMessage(msg);
				} catch (Exception ignore) {

				}

			}
		};
		task.execute();
	}

	/**
	 * Shows the overlay with appDrawable and turns mAnimView through 3600 degrees, which is ten
	 * full turns, over 2600 ms. When the animation ends, the overlay is hidden and delayRunnable
	 * runs.
	 */
	private void startAnim(Drawable appDrawable, Runnable delayRunnable) {
		mAnimRootView.setVisibility(View.VISIBLE);
		ObjectAnimator animator = ObjectAnimator.ofFloat(mAnimView, "rotation",
				0, 3600);
		animator.setDuration(2600);
		animator.start();
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

				hideAnim();
				if (delayRunnable != null) {
					delayRunnable.run();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		mAppView.setImageDrawable(appDrawable);
	}

	private void hideAnim() {
		mAnimRootView.setVisibility(View.GONE);
		mAnimView.clearAnimation();
	}

	/**
	 * Runs on the AsyncTask's background thread, so the clearing and each item are posted to handler
	 * rather than done here. The icon message goes before its item, and HANDLE_ADDMORE is sent after
	 * the loop so the "+" tile is always last. A game no longer installed shows under its package.
	 */
	private void retrievePackage() {
		pm = getPackageManager();
		handler.post(new Runnable() {
			@Override
			public void run() {
				_adapter.clear();
				drawlist.clear();
			}
		});
		if (_booster_list.size() != 0) {
			for (int i = 0; i < _booster_list.size(); i++) {
				Drawable iconDrawable = null;
				String appName =null;
				// Checked before each package lookup. A cancel returns before HANDLE_ADDMORE is
				// sent, so the "+" tile is missing until onCancelled's HANDLE_SORT and the next
				// update.
				if (task.isCancelled()) {
					return;
				}

				try {
					ApplicationInfo ai = pm.getApplicationInfo(
					_booster_list.get(i), PackageManager.GET_ACTIVITIES);
					iconDrawable = ai.loadIcon(pm);
					appName = ai.loadLabel(pm).toString();
				} catch (PackageManager.NameNotFoundException e) {
					// An uninstalled package gets this app's launcher icon.
					if (iconDrawable == null)
						iconDrawable = getResources().getDrawable(
								R.drawable.ic_launcher);
					appName = _booster_list.get(i);
				}
				Message msg1 = handler.obtainMessage(HANDLE_ADDICON);
				msg1.obj = iconDrawable;
				handler.sendMessage(msg1);
				GameBooserItem gameBooserItem = new GameBooserItem(iconDrawable,
						_booster_list.get(i), appName);
				Message msg = handler.obtainMessage(HANDLE_ADD);
				msg.obj = gameBooserItem;
				handler.sendMessage(msg);
			}
		}

		Message msg = handler.obtainMessage(HANDLE_ADDMORE);
		msg.arg1 = HANDLE_ADDMORE;
		handler.sendMessage(msg);
	}

	/**
	 * Removes only the database row of the item at position. The grid item is removed by the
	 * HANDLE_MOVE message that getView's listener sends right after this call.
	 */
	private void toggleBooster(int position) {
		if (_adapter != null) {
			GameBooserItem tmp = _adapter.get(position);
			String pkgName = tmp.getPkgName();
			deleteRecord(pkgName);
		}
	}

	/**
	 * 删除记录
	 */
	private void deleteRecord(String pkgName) {
		GameBoosterDatabase db = new GameBoosterDatabase(this);
		db.open();
		db.delete(pkgName);
		db.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		if (!_isShowDelete) {
			// The "+" tile, which has no package, opens the picker with request code 100. Taps
			// do nothing while delete marks are shown.
			if (_adapter.get(position)._pkgName.isEmpty()) {
				startActivityForResult(new Intent(_context,
						InstallAppActivity.class), 100);
			} else {
				final GameBooserItem item = _adapter.get(position);
				// Switching apps and boosting wait until the animation ends. The item is captured
				// as final so the runnable uses this tap's item.
				startAnim(item._appIcon, new Runnable() {

					@Override
					public void run() {
						OpenActivity.switchApp(_context,
								item._pkgName);
						quickBoost();
					}
				});

			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (_isShowDelete) {
			_isShowDelete = false;
		} else {
			_isShowDelete = true;
		}
		// setIsShowDelete stores the flag again and refreshes the grid so the marks appear or
		// vanish. Returning true consumes the long press.
		_adapter.setIsShowDelete(_isShowDelete);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK clears the delete marks. The grid itself is rebuilt in
		// onResume.
		if (resultCode != RESULT_OK) {
			_adapter.setIsShowDelete(false);
		}
	}

	@Override
	public void finish() {
		// Every finish reports RESULT_OK to a caller that started this activity for a result.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first clears the delete marks, and only a second press finishes the activity. The
		// key is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (_isShowDelete) {
				_adapter.setIsShowDelete(false);
			} else {
				finish();
			}
			return true;
		}
		return false;
	}

	/**
	 * Holds GameBooserItem objects in grid order and lets each item build its own view. getItem
	 * returns the position rather than the item, so callers use get.
	 */
	private final class BoosterAdapter extends BaseAdapter {

		private List<GameBooserItem> list = new ArrayList<GameBooserItem>();

		public BoosterAdapter(Context context) {
		}

		public GameBooserItem get(int position) {
			return list.get(position);
		}

		public void add(GameBooserItem item) {
			list.add(item);
		}

		public void setIsShowDelete(boolean isShowDelete) {
			_isShowDelete = isShowDelete;
			notifyDataSetChanged();
		}

		public void remove(GameBooserItem item) {
			list.remove(item);
		}

		/**
		 * Removes by index. The other overload removes by object equality.
		 */
		public void remove(int id) {
			list.remove(id);
		}

		public void clear() {
			list.clear();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return list.get(position).getView(_context, convertView, position);
		}
	}

	/**
	 * One grid entry. An empty package name marks the "+" tile.
	 */
	public class GameBooserItem {
		private Drawable _appIcon;

		private String _pkgName;
		private String _appName;

		public GameBooserItem(Drawable iconDrawable,String pkgName, String appName) {
			_appIcon = iconDrawable;
			_pkgName = pkgName;
			_appName = appName;
		}

		public String getAppName() {
			return _appName;
		}

		public String getPkgName() {
			return _pkgName;
		}

		/**
		 * Reuses convertView through the ViewHolder stored in its tag, and inflates a new view and
		 * holder only when none is passed in.
		 */
		public View getView(Context context, View view, final int position) {
			ViewHolder viewHolder = null;

			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.gridview_item, null);
				viewHolder = new ViewHolder(
						(ImageView) view.findViewById(R.id.ItemImageView),
						(TextView) view.findViewById(R.id.ItemTextView),
						(ImageView) view.findViewById(R.id.delete_markView));
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// Example: with three games plus the tile, the count is 4. Positions 0 to 2 follow
			// _isShowDelete, and position 3 never shows a mark.
			if (position != _adapter.getCount() - 1) {
				viewHolder.deleteView.setVisibility(_isShowDelete ? View.VISIBLE
						: View.GONE);
			} else {
				viewHolder.deleteView.setVisibility(View.GONE);
			}

			if (_isShowDelete) {
				// The listener captures this call's position, so it is set again on every bind to
				// match a recycled view. After a removal, the notify from HANDLE_MOVE rebinds the
				// later items with their new positions.
				viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleBooster(position);
						Message msg = handler.obtainMessage(HANDLE_MOVE);
						msg.arg1 = position;
						handler.sendMessage(msg);
					}

				});
			}
			viewHolder.icon.setImageDrawable(_appIcon);
			viewHolder.appName.setText(_appName);
			return view;
		}
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView appName;
		public ImageView deleteView;

		public ViewHolder(ImageView icon, TextView appName, ImageView deleteView) {
			this.icon = icon;
			this.appName = appName;
			this.deleteView = deleteView;
		}
	}
	/**
	 * On confirmation, rebuilds ZoomDrawable's bitmaps from drawlist, then deletes and reinstalls
	 * the app-name shortcut to DeskWidgetActivity. Exceptions and OutOfMemoryError are caught
	 * silently, so a failure shows nothing to the user.
	 */
	public void ShortCutDialog() {

		MaterialDialog dialog = new MaterialDialog.Builder(MainActivity.this)
				.title(R.string.creat_shortcut_title)
				.content(R.string.creat_shortcut_summay)
				// 内容
				.positiveText(R.string.creat_shortcut_yes)
				// 确定
				.negativeText(R.string.creat_shortcut_later).callback(new MaterialDialog.ButtonCallback() { // 取消
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						
						try
						{
						CreatDraw();
						Intent i = new Intent(getApplicationContext(),
								DeskWidgetActivity.class).setAction("android.intent.action.MAIN");
					
						// drawlist is empty when no games are saved, because it holds only game
						// icons. In that case the shortcut uses the shortcut_default resource
						// instead of ZoomDrawable.CreatOnlyBitmap1.
						if (!drawlist.isEmpty()) {
						ShortCut.deleteShortcut(MainActivity.this, _context.getString(R.string.app_name), i);
						ShortCut.installShortcut(MainActivity.this,
								_context.getString(R.string.app_name), i,
								ZoomDrawable.CreatOnlyBitmap1(_context));
						}
						else {
							ShortCut.deleteShortcut(MainActivity.this, _context.getString(R.string.app_name), i);
							ShortCut.installShortcut(_context, _context.getString(R.string.app_name), i,
									BitmapFactory.decodeResource(getResources(),R.drawable.shortcut_default));
						}
						}catch(Exception|OutOfMemoryError e)
						{}
					}

				}).build();

		dialog.show();

	}

}
