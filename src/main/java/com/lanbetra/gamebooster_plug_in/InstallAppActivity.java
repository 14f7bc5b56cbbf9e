/*
 * Lists the launchable non-system apps that are not yet stored in the game-booster database,
 * sorted by label, so the user can pick games to add. onCreate reads the stored package names; a
 * background task then shows a cancellable loading dialog, queries launcher activities and posts
 * each qualifying app to the handler, which adds it to the list on the main thread. Tapping an
 * entry inserts it into the database, removes it from the list through the handler, shows a toast
 * and sets RESULT_OK for DeskWidgetActivity. Ads are pulled on start unless the pro preference is
 * set, and released on destroy.
 */
package com.lanbetra.gamebooster_plug_in;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.util.CustomToast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbetra.gamebooster_plug_in.ad.AdHelper;
import com.lanbetra.gamebooster_plug_in.ad.PreferenceHelper;
import com.lanbetra.gamebooster_plug_in.database.GameBoosterDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstallAppActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Message codes: HANDLE_ADD carries an AppInfoItem in obj, and HANDLE_MOVE carries the
	 * position to remove in arg1.
	 */
	private static final int HANDLE_ADD = 0;
	private static final int HANDLE_SORT = 1;
	private static final int HANDLE_MOVE = 2;
	BoosterAdapter _adapter;
    private Context _context;
    private PackageManager pm;
    private List<String> _booster_list;
    private AsyncTask<Void, Void, Void> task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appinfo);
		_context = this;
		// The order matters: init creates _booster_list, which initBoosterDatalist fills, and the
		// task started by update() reads that list to filter out apps that are already stored.
		init();
        initBoosterDatalist();
		update();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Ads are pulled only when the user is not pro; onDestroy releases the helper in both
		// cases.
		if(!PreferenceHelper.isPro(this)) {
			AdHelper.getInstance(this).pull();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdHelper.getInstance(this).destory();
	}

	/**
	 * The empty view is added to the ListView's parent and registered with setEmptyView, so it is
	 * shown whenever the adapter count is 0, for example while loading or when every app has
	 * already been added.
	 */
	public void init() {
    	updateTitle(getString(R.string.app_name));
    	setActionVisibility(View.GONE);
        _booster_list = new ArrayList<String>();
        ListView listview = (ListView) findViewById(R.id.appinfo_lv);
        listview.setOnItemClickListener(this);
        _adapter = new BoosterAdapter(_context);
        listview.setAdapter(_adapter);
        TextView emptyView = new TextView(this);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText("This appears when the list is empty");
        emptyView.setVisibility(View.GONE);
        ((ViewGroup)listview.getParent()).addView(emptyView);
        emptyView.setGravity(Gravity.CENTER);
        listview.setEmptyView(emptyView);
	}
	
    /**
     * Clears the list first and fills it from the cursor; a null cursor leaves it empty, and then
     * no app is filtered out.
     */
    private void initBoosterDatalist() {
        GameBoosterDatabase db = new GameBoosterDatabase(this);
        db.open();
        Cursor cursor = db.getAll();
        _booster_list.clear();
        if (cursor != null) {
            while(cursor.moveToNext()) {
                String pkgName = cursor.getString(cursor.getColumnIndex(GameBoosterDatabase.KEY_PKGNAME));
                _booster_list.add(pkgName);
            }
            cursor.close();
        }
        db.close();
    }
    
    private void update() {
        task = new AsyncTask<Void, Void, Void>()
        {
            // A dialog is created for each task. Cancelling it (for example with back) cancels the
            // task with interrupt, and the loop stops at its next check.
            private MaterialDialog dialog;

			@Override
            protected Void doInBackground(Void... params) 
			{
                if (!isCancelled()) 
                {
                    retrievePackage();
                }
                return null;
            }

            @Override
            protected void onPreExecute() 
            {
                dialog = new MaterialDialog.Builder(_context)
                .content(getString(R.string.loading))
                .progressIndeterminateStyle(false)
                .progress(true, 0)
                .cancelable(true)
                .cancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						
						if (task != null)
						{
							task.cancel(true);
						}
						
					}
                	
                })
                .build();
                dialog.show();
            	if (isCancelled())
            		;//do nothing
            }

            @Override
            protected void onPostExecute(Void result) 
            {
                try 
                {
                    // The dialog is dismissed here only on the path that was not cancelled; on a
                    // cancel the dialog closes through its own cancel.
                    if (!isCancelled()) 
                    {
                        Message msg = handler.obtainMessage(HANDLE_SORT);
                        handler.sendMessage(msg);
                        dialog.dismiss();
                    }
                } 
                catch (Throwable e) 
                {
                    ;//do nothing
                }
            }
            
            @Override
            protected void onCancelled()
            {
                super.onCancelled();
                try 
                {
                	// Refreshes on cancellation so the items added before the cancel are drawn.
                	Message msg = handler.obtainMessage(HANDLE_SORT);
                    handler.sendMessage(msg);
                }
                catch(Exception e)
                {
                	;//do nothing
                }
            }
        };
        task.execute();
    }
    
    private void retrievePackage()
    {
        PackageManager pm = getPackageManager();  

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);  
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);  

        // Queries every activity with the MAIN action and the LAUNCHER category, so an app with
        // several launcher activities yields several entries and is posted once for each.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, PackageManager.GET_GIDS);  
        
        // 排序  
        Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(pm));
        
        // After DisplayNameComparator sorting, items reach the list in label order.
        for (ResolveInfo reInfo : resolveInfos)
        {  
        	// The cancellation check runs before each entry; breaking out ends the load with no
        	// further posts.
        	if (task.isCancelled()) break;
        	
            // Apps flagged FLAG_SYSTEM, the preinstalled ones, are skipped.
            if ((reInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
                continue;
            
            String appName = reInfo.activityInfo.applicationInfo.loadLabel(pm).toString();  
            Drawable iconDrawable = reInfo.activityInfo.applicationInfo.loadIcon(pm);
            String packagename = reInfo.activityInfo.applicationInfo.packageName;

            // Packages already in the database are left out.
            if (!_booster_list.contains(packagename))
            {
                AppInfoItem appInfoItem = new AppInfoItem(iconDrawable, packagename, appName);
                Message msg = handler.obtainMessage(HANDLE_ADD);
                msg.obj = appInfoItem;
                handler.sendMessage(msg);
            }
        }
    }
        
    /**
     * Runs on the main thread, so every change to the adapter list happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (_adapter != null) {
                switch (msg.what) {
                    case HANDLE_ADD:
                        _adapter.add((AppInfoItem)msg.obj);
                        _adapter.notifyDataSetChanged();
                        break;
                    case HANDLE_SORT:
                        _adapter.notifyDataSetChanged();
                        break;
                    case HANDLE_MOVE:
                    	_adapter.remove(msg.arg1);
                    	_adapter.notifyDataSetChanged();
                    	break;
                    default:
                        break;
                }
            }
        }
    };

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The record is inserted synchronously while the adapter still holds the item at position,
		// and the removal is only posted. For example, tapping position 3 stores item 3, and then
		// the items below it move up by one.
		toggleBooster(position);
    	Message msg = handler.obtainMessage(HANDLE_MOVE);
        msg.arg1 = position;
        handler.sendMessage(msg);
        
        // The confirmation toast stays for 3000 ms.
        CustomToast.show(_context, R.string.game_add_message, 3000);
        // DeskWidgetActivity leaves delete mode on any other result.
        setResult(RESULT_OK);
	}

    /**
     * Reads both the label and the package name from the tapped item, because the database row
     * stores both.
     */
    private void toggleBooster(int index) {
        if (_adapter != null) {
            AppInfoItem current = _adapter.get(index);
            String appName = current.getAppName();
            String pkgName = current.getPkgName();
            // insert select mode game application.
            insertRecord(appName, pkgName);
        }
    }
    
    private void insertRecord(String appName, String pkgName) {
        GameBoosterDatabase db = new GameBoosterDatabase(this);
        db.open();
        db.insert(appName, pkgName);
        db.close();
        // Also added to the in-memory list, so a load that is still running skips this package and
        // does not post it again.
        _booster_list.add(pkgName);
    }
    
    
    /**
     * One entry in the app list; getView binds its icon and label into a recycled or newly
     * inflated row.
     */
    public class AppInfoItem {
        private boolean _isChecked;
        private Drawable _appIcon;
        private String _pkgName;
        private String _appName;
        
        public AppInfoItem(Drawable appIcon, String pkgName, String appName) {
            _appIcon = appIcon;
            _pkgName = pkgName;
            _appName = appName;
        }
        
        public String getAppName() {
            return _appName;
        }
        
        public String getPkgName() {
            return _pkgName;
        }
        
        public View getView(Context context, View convertView) {
            ViewHolder holder = null;
            // The ViewHolder is stored in the row's tag so that recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.appinfo_item, null);
                holder = new ViewHolder(
                        (ImageView) convertView.findViewById(R.id.appinfo_iv),
                        (TextView) convertView.findViewById(R.id.appinfo_tv));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.icon.setImageDrawable(_appIcon);
            holder.appName.setText(_appName);

            return convertView;
        }
    }

    private class ViewHolder {
        public ImageView icon;
        public TextView appName;
        
        public ViewHolder(ImageView icon, TextView appName) {
            this.icon = icon;
            this.appName = appName;
        }
    }

	private final class BoosterAdapter extends BaseAdapter {
		private List<AppInfoItem> list = new ArrayList<AppInfoItem>();

		public BoosterAdapter(Context context) {
		}

		public AppInfoItem get(int index) {
			return list.get(index);
		}

		public void add(AppInfoItem item) {
			list.add(item);
		}

		public void remove(AppInfoItem item) {
			list.remove(item);
		}

		public void remove(int position) {
			list.remove(position);
		}

		public void clear() {
			list.clear();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position rather than the item; the activity reads items through
			// get().
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each item binds its own row view.
			return list.get(position).getView(_context, convertView);
		}
	}
}
