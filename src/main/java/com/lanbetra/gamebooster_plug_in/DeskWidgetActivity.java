/*
 * Shows the packages stored in the game-booster database as a grid of icon-and-label tiles,
 * followed by an "add more" tile. Each onResume clears the adapter, rereads the package names from
 * the database and starts a background task. That task resolves each package through
 * PackageManager and posts the resulting items to the handler, which adds them on the main thread.
 * Tapping an app plays a spin animation, then switches to that app and runs a process-kill task
 * whose result is shown in a toast, while tapping the add tile opens InstallAppActivity. A long
 * press toggles delete mode, in which each tile except the last shows a delete icon that removes
 * its row from the database and then its item from the grid.
 */
package com.lanbetra.gamebooster_plug_in;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.util.ViewUtil;

import com.lanbetra.gamebooster_plug_in.database.GameBoosterDatabase;
import com.lanbetra.gamebooster_plug_in.process.KillPorcess;
import com.lanbetra.gamebooster_plug_in.util.OpenActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class DeskWidgetActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Message codes for the handler. The load posts one HANDLE_ADD per package and then one
	 * HANDLE_MORE for the add tile. HANDLE_SORT only refreshes the grid, and HANDLE_MOVE carries
	 * the position to remove in arg1.
	 */
	private static final int HANDLE_ADD = 0;
	private static final int HANDLE_SORT = 1;
	private static final int HANDLE_MORE = 2;
	private static final int HANDLE_MOVE = 3;
	BoosterAdapter _adapter;
    private Context _context;
    private PackageManager pm;
    private List<String> _booster_list;
    private AsyncTask<Void, Void, Void> task;
    private GridView mGridView;
    /**
     * Set by calculateGridViewHeight, so the grid height is derived from the first tile only once
     * per activity instance.
     */
    private boolean mIsGridViewLayout = false;
    private RelativeLayout mAnimRootView;
	private ImageView mAnimView;
	private ImageView mAppView;
    /**
     * Receives the icon of each loaded package; retrievePackage clears it at the start of every
     * load.
     */
    List<Drawable> drawlist = new ArrayList<Drawable>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.horizontal_desk);
		_context = this;
		init();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 // mIsDeleteMode is written directly here, so no refresh is triggered; the clear that
		 // follows empties the grid before the reload. This runs on every return to the activity,
		 // so packages picked in InstallAppActivity appear here.
		 if (_adapter != null) {
			 _adapter.mIsDeleteMode = false;//not delete mode
			 _adapter.clear();
		 }
		 
		 initBoosterDatalist();
		 update();
	}
	
	 /**
	  * The first back press only leaves delete mode and a second one closes the activity. Every
	  * other key returns false without calling super.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean ret = false;

	        if(keyCode == KeyEvent.KEYCODE_BACK)
	        {
	        	if (_adapter != null && _adapter.isDeleteMode())
	        	{
	        		_adapter.setDeleteMode(false);// not delete mode
	        	}
	        	else 
	        	{
	        		finish();
				}
	            ret = true;
	        }

	        return ret;
	    }
	
		/**
		 * Must run before any handler message arrives, because the handler does nothing while
		 * _adapter is null.
		 */
		public void initGridView()
		{
			mGridView = (GridView) findViewById(R.id.hroizontal_gridview_gv);
			mGridView.setOnItemClickListener(this);
	        mGridView.setOnItemLongClickListener(this);
	        _adapter = new BoosterAdapter(_context);
	        mGridView.setAdapter(_adapter);
		}
		
	    public void init() 
	    {
	        initGridView();
	        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rl_root);
	        // A tap on the root layout outside the grid closes the activity.
	        rootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
	        
	        mAnimRootView = (RelativeLayout) findViewById(R.id.rl_anim);
			mAnimView = (ImageView) findViewById(R.id.iv_anim);
			mAppView = (ImageView) findViewById(R.id.iv_app);
			
			//Launch app
			LinearLayout booster_ll = (LinearLayout) findViewById(R.id.desk_booster_ll);
			booster_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Request code 100 is not checked in onActivityResult, which looks only at the
					// result code.
					Intent i = new Intent(_context, MainActivity.class);
					startActivityForResult(i, 100);
				}
			});
	    }
	    
        /**
         * Builds a new list of package names in cursor order; a null cursor leaves the list empty.
         * It runs on the main thread before update(), so the background task reads a list that is
         * already complete.
         */
        private void initBoosterDatalist() {
            GameBoosterDatabase db = new GameBoosterDatabase(this);
            db.open();
            Cursor cursor = db.getAll();
            _booster_list = new ArrayList<String>();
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
        
        private void update() 
        {
            // The task is kept in a field so that retrievePackage can poll task.isCancelled()
            // between packages and onDestroy can cancel it.
            task = new AsyncTask<Void, Void, Void>() 
            {
                @Override
                protected Void doInBackground(Void... params) {
                    if (!isCancelled()) 
                    {
                        retrievePackage();
                    }
                    return null;
                }

                @Override
                protected void onPreExecute() 
                {
                	if (isCancelled())
                		;//do nothing
                }

                @Override
                protected void onPostExecute(Void result) 
                {
                    try 
                    {
                        if (!isCancelled()) 
                        {
                            // Items have already been added one by one; this only asks the grid to
                            // redraw once the load is finished.
                            Message msg = handler.obtainMessage(HANDLE_SORT);
                            handler.sendMessage(msg);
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
                    // Also refreshes on cancellation, so items added before the cancel are still
                    // drawn.
                    Message msg = handler.obtainMessage(HANDLE_SORT);
                    handler.sendMessage(msg);
                }
            };
            task.execute();
        }
        
		//获取app图标
        private void retrievePackage() {
            // Runs on the AsyncTask's background thread; every change to the adapter goes through
            // the handler so that the adapter list is only touched on the main thread.
            pm = getPackageManager();

            // Cleared through the handler, after what an earlier load posted and before this one's
            // items.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    _adapter.clear();
                }
            });
            // Messages are handled in the order they are sent, so the clear posted above runs
            // before this load's HANDLE_ADD items and its final HANDLE_MORE. The add tile
            // therefore always ends up last.
            drawlist.clear();
            if (_booster_list.size() != 0)
            {
                for (int i = 0; i < _booster_list.size(); i++)
                {
                    Drawable icon = null;
                    String appName = null;
                	// Checked before each package, so a cancel from onDestroy stops the loop
                	// early. Returning here also skips posting the add tile.
                	if (task.isCancelled()) return;
                    try 
                    {
                        // A package that is no longer installed throws NameNotFoundException; the
                        // catch below falls back to the launcher icon and uses the package name as
                        // the label.
                        ApplicationInfo appInfo = pm.getApplicationInfo(_booster_list.get(i), PackageManager.GET_ACTIVITIES);
                        icon = appInfo.loadIcon(pm);
                        appName = appInfo.loadLabel(pm).toString();
                    } 
                    catch (PackageManager.NameNotFoundException e)
                    {
                        // A missing package shows the launcher icon under its package name.
                        if (icon == null)
                            icon = getResources().getDrawable(R.drawable.ic_launcher);
                        appName = _booster_list.get(i);
                    }
                    
                    drawlist.add(icon);
                    
                    // The item is created on the background thread and handed to the main thread
                    // through msg.obj.
                    GameBooserItem gameBooserItem = new GameBooserItem(icon, _booster_list.get(i), appName);
                    Message msg = handler.obtainMessage(HANDLE_ADD);
                    msg.obj = gameBooserItem;
                    handler.sendMessage(msg);
                }
            }

            // Start plus mode
            Message msg = handler.obtainMessage(HANDLE_MORE);
            msg.arg1 = HANDLE_MORE;
            handler.sendMessage(msg);
        }
            
        private Handler handler = new Handler() 
        {
            @Override
            public void handleMessage(Message msg) 
            {
                // Every adapter change is made here on the main thread.
                if (_adapter != null) {
                    switch (msg.what) 
                    {
                        case HANDLE_ADD:
                            _adapter.add((GameBooserItem) msg.obj);
                            _adapter.notifyDataSetChanged();
                            // On the first added tile the grid height is fixed to two rows; later
                            // adds skip this because the flag is already set.
                            if (!mIsGridViewLayout)
                            {
                            	calculateGridViewHeight(mGridView);
                            }
                            break;

                        case HANDLE_MORE:
                        	Drawable more = _context.getResources().getDrawable(R.drawable.add_gamebooster);
                            _adapter.add(new GameBooserItem(more, "", getString(R.string.addmore)));
                            _adapter.notifyDataSetChanged();
                            if (!mIsGridViewLayout)
                            {
                            	calculateGridViewHeight(mGridView);
                            }
                            break;

                        case HANDLE_SORT:
                            _adapter.notifyDataSetChanged();
                            break;
                            
                        case HANDLE_MOVE:
                        	_adapter.remove(msg.arg1);
                        	// When only the add tile remains (count 1), delete mode is switched
                        	// off, and setDeleteMode also refreshes the grid. For example, with
                        	// two games plus the add tile (count 3), deleting one game leaves a
                        	// count of 2 and the grid is only refreshed.
                        	if (_adapter.getCount() == 1)
                        	{
                        		_adapter.setDeleteMode(false);
                        	}else {
                        		_adapter.notifyDataSetChanged();
							}
                        	break;

                        default:
                            break;
                    }
                }
            }
        };  

     @Override
     public boolean onItemLongClick(AdapterView<?> parent, View view,
    		 int position, long id) 
     {
         // Any tile toggles delete mode, including the add tile.
         if(_adapter.isDeleteMode()) {
             _adapter.setDeleteMode(false);// not delete mode
         } else {
             _adapter.setDeleteMode(true);// delete mode
         }
         return true;
     }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) 
		{
			// In delete mode a tap on a tile does nothing; only the delete icons act.
			if(!_adapter.isDeleteMode()) //Launch Apps
			{
	            // The add tile is recognised by the empty package name it is given in the
	            // HANDLE_MORE case.
	            if (_adapter.get(position)._pkgName.isEmpty()) // 点击"加一个"
	            {
	                Intent i = new Intent(_context, InstallAppActivity.class);
	                startActivityForResult(i, 100);
	            }
	            else //点击app,加速这个app
	            {
	            	// The app is switched to and boosted only when the animation ends, about 2.6 s
	            	// later. The item tapped is kept for that moment.
	            	final GameBooserItem item = _adapter.get(position);
	            	startAnim(item._appIcon, new Runnable() {
	                    @Override
	                    public void run() 
	                    {
	            			OpenActivity.switchApp(_context, item._pkgName);
	                        quickBoost();
	            		}
	            	}
	                );
	            }
			}
		}

	    /**
	     * Turns the spinner through 3600 degrees, ten full turns, in 2600 ms while the tapped
	     * app's icon sits in the overlay. delayRunnable runs only from onAnimationEnd and not from
	     * onAnimationCancel. The listener is attached after start(), which still works because the
	     * end event comes much later.
	     */
	    private void startAnim(Drawable appDrawable, final Runnable delayRunnable) 
		{
			mAnimRootView.setVisibility(View.VISIBLE);
			ObjectAnimator animator = ObjectAnimator.ofFloat(mAnimView,
					"rotation", 0f, 3600f);
			animator.setDuration(2600);
			animator.start();
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					hideAnim();
					if (delayRunnable != null) {
						delayRunnable.run();
					}
				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}
			});
			mAppView.setImageDrawable(appDrawable);
		}

		/**
		 * Hides the overlay again; this is called at the end of the animation, before the app is
		 * switched to.
		 */
		private void hideAnim() {
			mAnimRootView.setVisibility(View.GONE);
			mAnimView.clearAnimation();
		}
		
		/**
		 * killPro runs on a background thread, and the number it returns is shown as a byte size
		 * through Formatter.formatFileSize (for example, 1048576 is shown as about 1 MB). Any
		 * Throwable thrown while showing the toast is caught and logged.
		 */
		private void quickBoost()
		{
	        new AsyncTask<Void, Void, Void>()
	        {
	            private long numOfRelease;
	            
	            @Override
	            protected void onPreExecute() 
	            {
	            }
	            
	            @Override
	            protected Void doInBackground(Void... params) 
	            {
	                numOfRelease = new KillPorcess(_context).killPro();
	                return null;
	            }
	            
	            @Override
	            protected void onPostExecute(Void result) 
	            {
	                try
	                {
	                    Toast.makeText(_context, getString(R.string.voidance_space) + " " + Formatter.formatFileSize(_context, numOfRelease), Toast.LENGTH_LONG).show();
	                }
	                catch (Throwable e) 
	                {
	                    Log.d("", "onPostExecute(): " + e.getMessage());
	                }
	            }
	        }.execute();
		}

	    /**
	     * Cancelling with interrupt marks the load task as cancelled; retrievePackage sees this
	     * before the next package and stops.
	     */
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        if (task != null) {
	            task.cancel(true);
	        }
	    }
	    
	    /**
	     * Only deletes the database row. The grid item is removed afterwards by the HANDLE_MOVE
	     * message, so index still points to the same item when this runs.
	     */
	    private void toggleBooster(int index) {
	        if (_adapter != null) {
	            GameBooserItem current = _adapter.get(index);
	            String pkgName = current.getPkgName();
	            //delete from game booster database.
	            deleteRecord(pkgName);
	        }
	    }
	    
	    private void deleteRecord(String pkgName) {
	        GameBoosterDatabase db = new GameBoosterDatabase(this);
	        db.open();
	        db.delete(pkgName);
	        db.close();
	    }
	    
	    /**
	     * Any result other than RESULT_OK, for example leaving InstallAppActivity with back before
	     * picking an app, turns off delete mode. InstallAppActivity sets RESULT_OK when an app is
	     * picked.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	//cancel delete mode
	    	if (resultCode != RESULT_OK)
	    	{
	    		_adapter.setDeleteMode(false);
	    	}
	    }
	    
		/**
		 * Calculate and initialize the hight of the gridView.
		 * 
		 * @param gridView
		 */
		private void calculateGridViewHeight(GridView gridView)
		{
			// getView(0) requires at least one item; this method is only called from the add cases
			// after an item has been added.
			ListAdapter listAdapter = gridView.getAdapter();
			if (listAdapter != null)
			{
				View listItem = listAdapter.getView(0, null, gridView);
				// measure(0, 0) passes an UNSPECIFIED spec in both directions, so the tile reports
				// its natural height.
				listItem.measure(0, 0);
				int totalHeight = listItem.getMeasuredHeight();
				
				ViewGroup.LayoutParams params = gridView.getLayoutParams();
				 if (totalHeight != 0) 
				 {
					 // The grid is sized to two tile rows; for example, a 70 px tile gives 140 px.
					 params.height = totalHeight * 2;
				 }
				// New layout params are applied only when the two-row height is below 160 dp
				// converted to pixels.
				if (params.height < ViewUtil.dip2px(this, 160.0F))
				{
					gridView.setLayoutParams(params);
				}
				mIsGridViewLayout = true;
			} 
		
		}
	        
		//game booster of struct list
	    public class GameBooserItem {
	        private Drawable _appIcon;
	        private String _pkgName;
	        private String _appName;
	        
	        public GameBooserItem(Drawable appIcon, String pkgName, String appName) {
	            _appIcon = appIcon;
	            _pkgName = pkgName;
	            _appName = appName;
	        }
	        
	        // get the appName
	        public String getAppName() {
	            return _appName;
	        }
	        
	        //get the pkgName(app)
	        public String getPkgName() {
	            return _pkgName;
	        }
	        
	        public View getView(Context context, View convertView, final int position, boolean isDeleteMode) {
	            ViewHolder holder = null;
	            if (convertView == null) {
	                convertView = LayoutInflater.from(context).inflate(R.layout.horziontal_desk_item, null);
	                holder = new ViewHolder(
	                        (ImageView) convertView.findViewById(R.id.horzional_item_iv),
	                        (ImageView) convertView.findViewById(R.id.iv_delete),
	                        (TextView) convertView.findViewById(R.id.horzional_item_tv));
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            
		        // The last position is treated as the add tile and never shows a delete icon. The
		        // listener captures the position at bind time, and each refresh after a removal
		        // binds it again with the current position.
		        if (position != _adapter.getCount() - 1) {
		            holder.iconDelete
		                    .setVisibility(isDeleteMode ? View.VISIBLE : View.GONE);
		            holder.iconDelete.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							//delete the record, then remove the item from the adapter.
			                toggleBooster(position);
			               
			                Message msg = handler.obtainMessage(HANDLE_MOVE);
			                msg.arg1 = position;
				            handler.sendMessage(msg);
						}
		            });
		        } else {
		            holder.iconDelete.setVisibility(View.GONE);
		        }
	            
	            holder.icon.setImageDrawable(_appIcon);
	            holder.appName.setText(_appName);
	            
	            return convertView;
	        }
	    }

	    /**
	     * Stored in the tile's tag so that a recycled view reuses its child views without calling
	     * findViewById again.
	     */
	    private class ViewHolder {
	        public ImageView icon;
	        public ImageView iconDelete;
	        public TextView appName;
	        
	        public ViewHolder(ImageView icon, ImageView iconDelete, TextView appName) {
	            this.icon = icon;
	            this.iconDelete = iconDelete;
	            this.appName = appName;
	        }
	    }

		private final class BoosterAdapter extends BaseAdapter {
			/**
			 * Public because onResume resets it directly, which skips the refresh that
			 * setDeleteMode triggers.
			 */
			public boolean mIsDeleteMode = false;
			private List<GameBooserItem> list = new ArrayList<GameBooserItem>();

			public BoosterAdapter(Context context) {
			}

			public GameBooserItem get(int index) {
				return list.get(index);
			}

			public void add(GameBooserItem item) {
				list.add(item);
			}

			public void remove(GameBooserItem item) {
				list.remove(item);
			}
			
			public void remove(int id) {
				list.remove(id);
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
				// Returns the boxed position rather than the item; the activity reads items
				// through get().
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Each item inflates or reuses its own view and receives the current delete mode,
				// so the delete icons follow the mode on every bind.
				return list.get(position).getView(_context, convertView,
						position, mIsDeleteMode);
			}

			// set Delete Mode
			public void setDeleteMode(boolean isDeleteMode) {
				// The refresh binds every visible tile again, so the delete icons appear or
				// disappear right away.
				mIsDeleteMode = isDeleteMode;
				notifyDataSetChanged();
			}

			// return Delete Mode state
			public boolean isDeleteMode() {
				return mIsDeleteMode;
			}
		}

}
