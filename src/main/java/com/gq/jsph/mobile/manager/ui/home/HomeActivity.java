/*
 * Runs the home screen: an auto-scrolling picture pager, a grid of feature menus with per-page
 * permission checks, a settings popup, and the upgrade flow. At start-up it reads the last picture
 * list cached as XML and shows those pictures if every bitmap is already cached; otherwise it
 * shows three built-in pages. It then asks the server for the current list, and downloads any
 * missing bitmaps. Each finished download or cache hit posts a message to the handler, which
 * rebuilds the pager once every picture is cached. The auto-scroll runnable re-posts itself every
 * 4000 ms from onStart until onStop, and shares the page index with the page-change listener.
 */
package com.gq.jsph.mobile.manager.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.gq.jsph.mobile.manager.BaseActivity;
import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.MainMenu;
import com.gq.jsph.mobile.manager.bean.contact.EmpDetailInfo;
import com.gq.jsph.mobile.manager.bean.contact.EmpOrgInfo;
import com.gq.jsph.mobile.manager.bean.picture.PictureInfo;
import com.gq.jsph.mobile.manager.bean.picture.PictureInfoList;
import com.gq.jsph.mobile.manager.component.UserHelper;
import com.gq.jsph.mobile.manager.component.net.HttpDataUiListener;
import com.gq.jsph.mobile.manager.component.net.action.GetHomePicuresInfoAction;
import com.gq.jsph.mobile.manager.component.xml.XMLParserHelper;
import com.gq.jsph.mobile.manager.component.xml.handler.PictureInfoListHandler;
import com.gq.jsph.mobile.manager.database.DBAdapter;
import com.gq.jsph.mobile.manager.database.DBHelper;
import com.gq.jsph.mobile.manager.download.loadtask.task.ITask;
import com.gq.jsph.mobile.manager.download.loadtask.task.ITaskStatusListener;
import com.gq.jsph.mobile.manager.service.UpdateService;
import com.gq.jsph.mobile.manager.ui.contact.ContactListActivity;
import com.gq.jsph.mobile.manager.ui.contact.OrgContactMainActivity;
import com.gq.jsph.mobile.manager.ui.document.NotifyDocumentListActivity;
import com.gq.jsph.mobile.manager.ui.drugs.ratio.DrugsRatioActivity;
import com.gq.jsph.mobile.manager.ui.financial.income.FinancialIncomeActivity;
import com.gq.jsph.mobile.manager.ui.hospitalwork.HospitalWorkActivity;
import com.gq.jsph.mobile.manager.ui.home.adapter.MenuGridAdapter;
import com.gq.jsph.mobile.manager.ui.home.adapter.TitleImagePagerAdapter;
import com.gq.jsph.mobile.manager.ui.hospitalwork.MenZhenWorkActivity;
import com.gq.jsph.mobile.manager.ui.hospitalwork.ZhuYuanWorkActivity;
import com.gq.jsph.mobile.manager.ui.user.UserChangePwdActivity;
import com.gq.jsph.mobile.manager.ui.user.UserLoginActivity;
import com.gq.jsph.mobile.manager.util.ImageLoader;
import com.gq.jsph.mobile.manager.util.XmlUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The base class calls initLayout, initView, initData and initProcess. initView must have created
 * mMenuGridAdapter before initHomeGridData fills it, or the grid has no adapter to receive the
 * list.
 */
public class HomeActivity extends BaseActivity {

	// 定位viewpager浮标
	private LinearLayout mViewPagerIndicator;

	// 定义viewpager
	private ViewPager mImageViewPager;

	// 定义Gridview
	private GridView mMenuGrid;

	// 设置菜单popupwindow
	private PopupWindow menuPop;

	// 设置按钮
	private ImageButton ib_settings;
	private ImageButton ib_user_center;
	
	// 底部布局
	private LinearLayout layout_bottom;

	private TitleImagePagerAdapter mTitleImagePagerAdapter;
	private MenuGridAdapter mMenuGridAdapter;
	private Intent mItemIntent;

	// 图片
	private PictureInfoList mInfoList;
	/**
	 * Picture list most recently returned by the server; it stays null until the first successful
	 * response, which keeps isLoadAllPic returning false.
	 */
	private PictureInfoList mNewInfoList;
	/**
	 * Name of the file in the app cache directory that holds the last server picture list, written
	 * by onSucceed and read back by initView.
	 */
	private static final String mInfoFileName = "homePicInfo.xml";
	private int mDeviceWidth;
	/**
	 * Index of the page the auto-scroll shows next; written by both the timer runnable and
	 * onPageSelected, so a manual swipe moves the auto-scroll starting point.
	 */
	private AtomicInteger position = new AtomicInteger(0);
	/**
	 * Created once and reused, so repeated taps on the update item show the same toast again
	 * rather than stacking new ones.
	 */
	private Toast mCheckToast;
	// 升级dialog实例
	private AlertDialog mUpdatedialog;

	// 菜单权限
	private static final String PERMISSION_WORK = "0";
	/**
	 * Permission codes compared against the strings from UserHelper.getUserPermissions: "0" gates
	 * the outpatient page, "1" the inpatient page and "2" the drugs ratio page.
	 */
	private static final String PERMISSION_INCOME = "1";
	private static final String PERMISSION_RATIO = "2";
	/**
	 * handler消息类型
	 */
	private static final int HANDLE_MSG_UPDATE_POSITION = 0;
	private static final int HANDLE_MSG_UPDATE_PICTURE = 1;

	/**
	 * Starts the home screen from any context; CLEAR_TOP finishes any activities stacked above an
	 * existing HomeActivity instead of adding a second copy.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		// 清除任务栈中位于其上的activity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void initView() {
		// 获得屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels, passed to ImageLoader as the target width each time a cached
		// bitmap is looked up.
		mDeviceWidth = dm.widthPixels;
		
		// 需要强制升级时弹出升级对话框，否则检查更新
		if(isForce()) {			
			// With a forced upgrade pending, the blocking dialog is shown and no silent update
			// check starts; menu clicks are also refused later by the same isForce test.
			showForceDialog();
		} else {
			checkUpdate();
		}
		
		ib_settings = (ImageButton) findViewById(R.id.ib_settings);
		ib_settings.setOnClickListener(mClickListener);
		
		ib_user_center = (ImageButton) findViewById(R.id.ib_user_center);
		
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		
		//用户名显示
		TextView tvRealName = (TextView) findViewById(R.id.tv_user_realname);
		tvRealName.setText(getResources()
				.getString(R.string.home_doc_name)
				+ UserHelper.getLoginInfo(this).getmName());
		
		ArrayList<View> viewList = new ArrayList<View>();
		
		//图片初始化
		boolean isLoadinit = true;
		// An empty or missing cache file has length 0, so this block is skipped and isLoadinit
		// stays true, which selects the built-in pages.
		File cachedir = getCacheDir();
		File infoFile = new File(cachedir, mInfoFileName);
		LayoutInflater lf = getLayoutInflater();
		if (infoFile.length() > 0) {
			try {
				FileInputStream in = new FileInputStream(infoFile);
				String xmlString = "";
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line = null;
				while ((line = reader.readLine()) != null) {
					xmlString += line;
				}
				reader.close();
				mInfoList = (PictureInfoList) XMLParserHelper.xmlParser(
						xmlString.getBytes(), new PictureInfoListHandler());

				// isLoadinit becomes false only when every cached entry has its bitmap in the
				// image cache. If any one is missing, its download starts and the built-in pages
				// are used for now. For example, with three entries and the second missing, the
				// two views already built are thrown away by the clear below.
				if (!mInfoList.getmInfos().isEmpty()) {
					boolean isnull = false;
					for (PictureInfo info : mInfoList.getmInfos()) {
						Bitmap tempBitmap = ImageLoader.getInstance().getImage(
								info.getmUrl(), mDeviceWidth);
						// 从缓存图片
						if (tempBitmap != null) {
							View tempView = lf.inflate(R.layout.viewpager_item2,
									null);

							tempView.setBackgroundDrawable(new BitmapDrawable(
									getResources(), tempBitmap));
							viewList.add(tempView);
						} else {
							// 从缓存取不到图片，则下载最新图片
							ImageLoader.getInstance().downloadImageByUrl(
									info.getmUrl(), mITaskStatusListener);
							isnull = true;
						}
					}
					isLoadinit = isnull;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (isLoadinit) {
			viewList.clear();
			// The old list is reset to empty, so the later server response compares against size 0
			// and always counts as changed.
			mInfoList = new PictureInfoList();
			// 初始化viewpager
			View view1 = lf.inflate(R.layout.viewpager_item2, null);
			view1.setBackgroundResource(R.drawable.home_ad1);
			TextView text1 = (TextView) view1.findViewById(R.id.title_text);
			text1.setText(R.string.moral_text);
			View view2 = lf.inflate(R.layout.viewpager_item2, null);
			view2.setBackgroundResource(R.drawable.title_picture_1);
			TextView text2 = (TextView) view2.findViewById(R.id.title_text);
			text2.setText(R.string.civilization_text);
			View view3 = lf.inflate(R.layout.viewpager_item2, null);
			view3.setBackgroundResource(R.drawable.title_picture_2);
			TextView text3 = (TextView) view3.findViewById(R.id.title_text);
			text3.setText(R.string.service_text);
			viewList.add(view1);
			viewList.add(view2);
			viewList.add(view3);
		}
		initPopUp();
		
		// 定位viewpager浮标
		mViewPagerIndicator = (LinearLayout) findViewById(R.id.scroll_indicator);
		// One indicator dot is created for each page; the first starts focused to match page 0.
		// The width of 20 is in pixels.
		for (int i = 0; i < viewList.size(); i++) {
			ImageView indicator = new ImageView(this);
			if (i == 0) {
				indicator.setImageResource(R.drawable.scroll_focus);
			} else {
				indicator.setImageResource(R.drawable.scroll_normal);
			}
			indicator.setLayoutParams(new ViewGroup.LayoutParams(20,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mViewPagerIndicator.addView(indicator);
		}
		// 设置可自动滚动的viewpager
		mImageViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTitleImagePagerAdapter = new TitleImagePagerAdapter(viewList);
		mImageViewPager.setAdapter(mTitleImagePagerAdapter);
		mImageViewPager.setOnPageChangeListener(mPageChangeListener);

		// 设置GridView
		mMenuGrid = (GridView) findViewById(R.id.main_menu_grid);
		mMenuGrid.setOnItemClickListener(mMenuItemClickListener);
		mMenuGridAdapter = new MenuGridAdapter(this);
		mMenuGrid.setAdapter(mMenuGridAdapter);
		// Fires the request for the current picture list; the answer arrives through mListener
		// into mCallback.onSucceed.
		checkPictures();
	}

	/**
	 * Advances the index and wraps it to 0 past the last page. For example, with 3 pages an index
	 * of 2 becomes 3, which is greater than 2, so it resets to 0.
	 */
	private void updatePosition() {
		position.incrementAndGet();
		if (position.get() > mTitleImagePagerAdapter.getCount() - 1) {
			position.set(0);
		}
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_home;
	}

	@Override
	protected void initData() {
		initHomeGridData();
	}

	/**
	 * Builds the eight menu entries in display order, each holding the Intent its grid cell
	 * starts; the permission gate in mMenuItemClickListener matches these Intents by target class
	 * name.
	 */
	private void initHomeGridData() {
		ArrayList<MainMenu> menuList = new ArrayList<MainMenu>();
		MainMenu workMenu = new MainMenu(getResources().getString(
				R.string.home_grid_menzhen), R.drawable.menu_work_selector,
				new Intent(this, MenZhenWorkActivity.class));
		MainMenu incomeMenu = new MainMenu(getResources().getString(
				R.string.home_grid_zhuyuan), R.drawable.menu_ratio_selector,
				new Intent(this, ZhuYuanWorkActivity.class));
		MainMenu notityDocMenu = new MainMenu(getResources().getString(
				R.string.home_grid_notify),
				R.drawable.menu_doc_notify_selector, new Intent(this,
						NotifyDocumentListActivity.class));
		MainMenu contactMenu = new MainMenu(getResources().getString(
				R.string.home_grid_contact), R.drawable.menu_contact_selector,
				new Intent(this, ContactListActivity.class));
		MainMenu orgContactMenu = new MainMenu(getResources().getString(
				R.string.home_grid_org_contact),
				R.drawable.menu_org_contact_selector, new Intent(this,
						OrgContactMainActivity.class));
		MainMenu drugsRatioMenu = new MainMenu(getResources().getString(
				R.string.home_grid_dragratio), R.drawable.menu_ratio_selector,
				new Intent(this, DrugsRatioActivity.class));
		MainMenu financialIncomeMenu = new MainMenu(getResources().getString(
				R.string.home_grid_income), R.drawable.menu_work_selector,
				new Intent(this, FinancialIncomeActivity.class));
		MainMenu hospitalWorkMenu = new MainMenu(getResources().getString(
				R.string.home_grid_work), R.drawable.menu_work_selector,
				new Intent(this, HospitalWorkActivity.class));
		// The order of these adds is the grid order, and it sets the position passed to
		// onItemClick.
		menuList.add(workMenu);
		menuList.add(incomeMenu);
		menuList.add(notityDocMenu);
		menuList.add(contactMenu);
		menuList.add(orgContactMenu);
		menuList.add(drugsRatioMenu);
		menuList.add(financialIncomeMenu);
		menuList.add(hospitalWorkMenu);

		mMenuGridAdapter.setList(menuList);
	}

	@Override
	protected void initProcess() {
	}

	private AdapterView.OnItemClickListener mMenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// While a forced upgrade is pending, every menu item is refused with a message instead
			// of starting a page.
			if (isForce()) {
				Toast.makeText(HomeActivity.this, R.string.old_version_unused,
						Toast.LENGTH_LONG).show();
			} else {
				MainMenu menu = mMenuGridAdapter.getItem(position);
				if (menu != null) {
					if (menu.getAction() != null) {
						String[] permission = UserHelper
								.getUserPermissions(HomeActivity.this);
						Intent intent = menu.getAction();
						// The target class name comes from the menu Intent's component, which is
						// set because every entry is built with an explicit activity class.
						String className = intent.getComponent().getClassName();
						// The outpatient, inpatient and drugs ratio pages each need their own permission code;
						// without it nothing starts, since hasPermission has already shown the
						// message.
						if (className.equals(MenZhenWorkActivity.class
								.getName())
								&& hasPermission(permission, PERMISSION_WORK)) {
							startActivity(intent);
						} else if (className.equals(ZhuYuanWorkActivity.class
								.getName())
								&& hasPermission(permission, PERMISSION_INCOME)) {
							startActivity(intent);
						} else if (className.equals(DrugsRatioActivity.class
								.getName())
								&& hasPermission(permission, PERMISSION_RATIO)) {
							startActivity(intent);
						} else if (className.equals(MenZhenWorkActivity.class
								.getName())
								|| className
										.equals(ZhuYuanWorkActivity.class
												.getName())
								|| className.equals(DrugsRatioActivity.class.getName())) {
						} else {
							startActivity(intent);
						}
					}
				}
			}
		}

	};

	/**
	 * Runs on the thread that created the activity. It moves the pager when the timer fires, and
	 * rebuilds the pager when a picture message arrives and all pictures are cached.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MSG_UPDATE_POSITION:
				mImageViewPager.setCurrentItem(msg.arg1);
				break;
			case HANDLE_MSG_UPDATE_PICTURE:
				// 图片全部加载后刷新viewpager
				if (isLoadAllPic()) {
					// Called only after isLoadAllPic confirms every new and old picture is cached,
					// so each page gets a bitmap when it is rebuilt.
					updateViewPagerPicture();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Each run advances the index, sends it to the handler, and posts itself again for 4000 ms
	 * later. It loops until removeCallbacks is called in onStop or updateViewPagerPicture.
	 */
	private Runnable mRefreshPic = new Runnable() {

		@Override
		public void run() {
			updatePosition();
			Message msg = mHandler.obtainMessage(HANDLE_MSG_UPDATE_POSITION);
			msg.arg1 = position.get();
			mHandler.sendMessage(msg);
			mHandler.postDelayed(mRefreshPic, 4000);
		}

	};

	/**
	 * Keeps the indicator dots and the shared index in step with the page shown, whether the page
	 * changed by swipe or by the timer.
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int page) {
			for (int i = 0; i < mViewPagerIndicator.getChildCount(); i++) {
				ImageView imageView = (ImageView) mViewPagerIndicator
						.getChildAt(i);
				imageView.setImageResource(R.drawable.scroll_normal);
			}
			ImageView currentImg = (ImageView) mViewPagerIndicator
					.getChildAt(page);
			currentImg.setImageResource(R.drawable.scroll_focus);
			// Saving the selected page here makes the next timer tick go on from the page the user
			// swiped to.
			position.set(page);
		}

		@Override
		public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private void checkPictures() {
		new GetHomePicuresInfoAction(mListener, null, this);
	}

	/**
	 * Handles the server picture list; a new list counts as changed when its size differs or any
	 * entry at the same index is not equal to the old one.
	 */
	HttpDataUiListener.Callback mCallback = new HttpDataUiListener.Callback() {

		@Override
		public void onSucceed(Object data) {
			if (data instanceof PictureInfoList) {
				boolean isNeedUpdate = true;
				mNewInfoList = (PictureInfoList) data;
				int newSize = mNewInfoList.getmInfos().size();
				int oldSize = mInfoList.getmInfos().size();
				// After this loop, isNeedUpdate is true only if some index differs. With equal
				// sizes of 0 the loop does not run and the list still counts as changed.
				if (newSize == oldSize) {
					for (int i = 0; i < mNewInfoList.getmInfos().size(); i++) {
						if (!(mNewInfoList.getmInfos().get(i)).equals(mInfoList
								.getmInfos().get(i))) {
							isNeedUpdate = true;
						} else {
							isNeedUpdate = false;
						}
						if (isNeedUpdate) {
							break;
						}
					}
				}

				// Starts downloads for every picture missing from the image cache; each finished
				// download posts the update message through mITaskStatusListener.
				if (isNeedUpdate) {
					boolean isNeedLoad = false;
					for (PictureInfo info : mNewInfoList.getmInfos()) {
						Bitmap bitmap = ImageLoader.getInstance().getImage(
								info.getmUrl(), mDeviceWidth);
						// 从缓存图片
						if (bitmap == null) {
							isNeedLoad = true;
							ImageLoader.getInstance().downloadImageByUrl(
									info.getmUrl(), mITaskStatusListener);
						}
					}

					// The new list is written to the cache file before its downloads finish, so
					// the next start reads it and falls back to built-in pages until all its
					// bitmaps are cached.
					XmlUtil.saveInfoToXml(mNewInfoList,
							new File(getCacheDir(), mInfoFileName)
									.getAbsolutePath());
					// When nothing had to be downloaded, no task callback will come, so the
					// refresh message is sent directly.
					if (!isNeedLoad) {
						mHandler.sendEmptyMessage(HANDLE_MSG_UPDATE_PICTURE);
					}
				}
			}
		}

		@Override
		public void onParseFailed() {

		}

		@Override
		public void onConnectFailed() {

		}

	};

	/**
	 * Returns true only if the server list has arrived and every picture in both the new and the
	 * old list has a cached bitmap; it stops at the first missing one.
	 */
	private boolean isLoadAllPic() {
		// 尚未获取到新的图片信息
		if (mNewInfoList == null) {
			return false;
		}
		boolean result = true;
		for (PictureInfo info : mNewInfoList.getmInfos()) {
			Bitmap bitmap = ImageLoader.getInstance().getImage(info.getmUrl(),
					mDeviceWidth);
			if (bitmap == null) {
				result = false;
				break;
			}
		}
		if (result) {
			for (PictureInfo info : mInfoList.getmInfos()) {
				Bitmap bitmap = ImageLoader.getInstance().getImage(
						info.getmUrl(), mDeviceWidth);
				if (bitmap == null) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Field initializers run in the order written, so mCallback must be declared above this line
	 * or the listener would be built with null.
	 */
	HttpDataUiListener mListener = new HttpDataUiListener(mCallback);

	/**
	 * Download tasks report status changes here; only a finished task triggers the refresh check,
	 * and that check decides whether everything is ready.
	 */
	ITaskStatusListener mITaskStatusListener = new ITaskStatusListener() {

		@Override
		public void onChangeStatus(ITask loadTask) {
			// 下载任务完成
			if (loadTask.getStatus() == ITask.STATUS_FINISHED) {
				mHandler.sendEmptyMessage(HANDLE_MSG_UPDATE_PICTURE);
			}
		}

	};

	/**
	 * Rebuilds the pager from the new list's cached bitmaps. It replaces the indicator dots,
	 * installs a fresh adapter, resets the index to 0, and restarts the timer.
	 */
	private void updateViewPagerPicture() {
		ArrayList<View> viewList = new ArrayList<View>();
		// Stops the running timer first, so the post at the end does not leave two auto-scroll
		// loops.
		mHandler.removeCallbacks(mRefreshPic);
		// 使用新图片刷新viewpager
		LayoutInflater lf = getLayoutInflater();
		for (int i = 0; i < mNewInfoList.getmInfos().size(); i++) {
			PictureInfo pictureInfo = mNewInfoList.getmInfos().get(i);
			View pageView = lf.inflate(R.layout.viewpager_item2, null);
			Bitmap bitmap = ImageLoader.getInstance().getImage(
					pictureInfo.getmUrl(), mDeviceWidth);
			pageView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			viewList.add(pageView);
		}
		mViewPagerIndicator.removeAllViews();
		for (int i = 0; i < viewList.size(); i++) {
			ImageView indicator = new ImageView(this);
			if (i == 0) {
				indicator.setImageResource(R.drawable.scroll_focus);
			} else {
				indicator.setImageResource(R.drawable.scroll_normal);
			}
			indicator.setLayoutParams(new ViewGroup.LayoutParams(20,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mViewPagerIndicator.addView(indicator);
		}
		mTitleImagePagerAdapter = new TitleImagePagerAdapter(viewList);
		mImageViewPager.setAdapter(mTitleImagePagerAdapter);
		mImageViewPager.setOnPageChangeListener(mPageChangeListener);
		position.set(0);
		mTitleImagePagerAdapter.notifyDataSetChanged();
		mHandler.postDelayed(mRefreshPic, 4000);
	}

	/**
	 * Returns true if the code matches any entry; a null array or no match shows the no-permission
	 * toast and returns false, so callers need not show their own message.
	 */
	private boolean hasPermission(String[] permissions, String permission) {
		if (permissions != null) {
			final int size = permissions.length;
			for (int i = 0; i < size; i++) {
				if (permissions[i].equals(permission)) {
					return true;
				}
			}
		}
		Toast.makeText(HomeActivity.this, R.string.no_permission,
				Toast.LENGTH_SHORT).show();
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideMenu();
		// 友盟统计
		MobclickAgent.onResume(this);

	}

	/**
	 * Toggles the settings popup. It is anchored at the bottom-right, raised 2 px above the bottom
	 * bar, which is why the bottom layout's height is read.
	 */
	private void showMenu() {
		if (!menuPop.isShowing()) {
			int[] location = new int[2];
			ib_settings.getLocationOnScreen(location);
			menuPop.showAtLocation(ib_settings, Gravity.BOTTOM | Gravity.RIGHT,
					2,layout_bottom.getHeight() + 2 );

		} else {
			menuPop.dismiss();
		}
	}

	/**
	 * Called on resume, on back and on unhandled touches, so the popup does not stay open over
	 * other actions.
	 */
	private void hideMenu() {
		if (menuPop.isShowing())
			menuPop.dismiss();
	}

	/**
	 * Shared click handler for the settings button, the popup entries, and the two buttons of the
	 * forced-upgrade dialog, told apart by view id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_settings:
				showMenu();
				break;
			// Declining the forced upgrade closes the home screen.
			case R.id.bt_update_cancel:
				dismissUpdateDialog();
				finish();
				break;
			// Accepting starts UpdateService in download-only mode and then closes the home
			// screen.
			case R.id.bt_update_do: {
				dismissUpdateDialog();
				Intent i = new Intent(getApplicationContext(),
						UpdateService.class);
				i.putExtra("isOnlyDownload", true);
				i.setAction(UpdateService.ACTION_START);
				startService(i);
				finish();
			}
				break;
			case R.id.popup_home_modify_pwd:
				hideMenu();
				Intent changePwdIntent = new Intent(HomeActivity.this,
						UserChangePwdActivity.class);
				// Request code 1001 is matched in onActivityResult: a successful password change
				// finishes the home screen.
				startActivityForResult(changePwdIntent, 1001);
				break;
			case R.id.tv_income_update: {
				hideMenu();
				if (mCheckToast == null) {
					mCheckToast = Toast.makeText(getApplicationContext(),
							R.string.new_version_checking, Toast.LENGTH_SHORT);
				}
				mCheckToast.show();
				// A manual check goes through UpdateService.actionStart, unlike the silent check
				// started in checkUpdate.
				UpdateService.actionStart(getApplicationContext());
			}
				break;
			case R.id.tv_income_1:
				hideMenu();
				showExitDialog(R.id.tv_income_1);
				break;
			case R.id.tv_income_2:
				hideMenu();
				showExitDialog(R.id.tv_income_2);
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Inflates the settings popup and wires its four entries to mClickListener. The transparent
	 * background drawable together with outside touchable lets touches outside the popup dismiss
	 * it.
	 */
	private void initPopUp() {
		View view = getLayoutInflater().inflate(R.layout.popup_menu_home, null);
		TextView changePassword = (TextView) view
				.findViewById(R.id.popup_home_modify_pwd);
		TextView hotel = (TextView) view.findViewById(R.id.tv_income_1);
		TextView bank = (TextView) view.findViewById(R.id.tv_income_2);
		TextView update = (TextView) view.findViewById(R.id.tv_income_update);
		menuPop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		menuPop.setOutsideTouchable(true);
		menuPop.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(android.R.color.transparent)));
		bank.setOnClickListener(mClickListener);
		hotel.setOnClickListener(mClickListener);
		update.setOnClickListener(mClickListener);
		changePassword.setOnClickListener(mClickListener);
		view.findViewById(R.id.tv_income_1).setOnClickListener(mClickListener);
	}

	/**
	 * Back first closes an open popup and consumes the key; only when it is closed does back reach
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && menuPop.isShowing()) {
			hideMenu();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Touches that no child view consumes reach the activity and close the popup.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideMenu();
		return super.onTouchEvent(event);
	}

	/**
	 * The same dialog serves logout and exit; res_id picks both the message and what OK does, and
	 * any other id leaves the message unset and OK only dismisses.
	 */
	public void showExitDialog(final int res_id) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getResources().getString(R.string.tip_title));
		switch (res_id) {
		case R.id.tv_income_1:
			alertDialog.setMessage(getResources().getString(
					R.string.ensure_logout));
			break;
		case R.id.tv_income_2:
			alertDialog.setMessage(getResources().getString(
					R.string.ensure_exit));
			break;
		default:
			break;
		}
		alertDialog.setButton(getResources()
				.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				switch (res_id) {
					case R.id.tv_income_1:
						// Logout clears the stored user through UserHelper, opens the login
						// screen, then finishes the home screen.
						UserHelper.exit(HomeActivity.this);
						UserLoginActivity.launch(HomeActivity.this);
						finish();
						break;
					case R.id.tv_income_2:
						finish();
						break;
					default:
						break;
				}
			}
		});
		alertDialog.setButton2(getResources().getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		if(!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}
	/**
	 * Parses a fixed JSON array into EmpOrgInfo objects through a TypeToken for the generic list
	 * type, then a fixed JSON object into EmpDetailInfo, and prints fields from each.
	 */
	private void testGson() {
		Gson gson = new GsonBuilder().create();
		String jsonString = "[{\"EmpOrgID\":\"1221\",\"EmpOrgName\":\"党办公室\"},{\"EmpOrgID\":\"1222\",\"EmpOrgName\":\"院办公室\"}]";
		List<EmpOrgInfo> result = gson.fromJson(jsonString,
				new TypeToken<List<EmpOrgInfo>>() {
				}.getType());
		for (EmpOrgInfo info : result) {
			System.out.println("===" + info.getmEmpOrgId() + " "
					+ info.getmEmpOrgName());
		}
		String jsString = "{\"EmpName\":\"张三\",\"EmpOrgName\":\"院办公室\",\"MobilePhone\":\"13312345678\",\"VirtualPhone\":\"1234\",\"MobilePhone2\":\"13312345678\",\"FamilyPhone\":\"88888888\",\"Remark\":\"\"}";
		EmpDetailInfo info = gson.fromJson(jsString, EmpDetailInfo.class);
		System.out.println(info.getmEmpOrgName() + " " + info.getmFamilyPhone());
	}

	/**
	 * Builds the forced-upgrade dialog from a custom layout whose buttons go to mClickListener.
	 * The version number and description come from the update table through getUpdateData.
	 */
	private void showForceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mUpdatedialog = builder.create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_update_force, null, false);
		Button exitBt = (Button) view.findViewById(R.id.bt_update_cancel);
		exitBt.setOnClickListener(mClickListener);
		Button submitBt = (Button) view.findViewById(R.id.bt_update_do);
		submitBt.setOnClickListener(mClickListener);
		TextView forceTv = (TextView) view.findViewById(R.id.tv_force_info);
		forceTv.setVisibility(View.VISIBLE);
		Map<String,String> map = getUpdateData();
		TextView numTv = (TextView) view.findViewById(R.id.tv_version_num);
		numTv.setText(map.get("version"));
		TextView introTv = (TextView) view.findViewById(R.id.tv_update_intro);
		introTv.setText(map.get("desc"));
		mUpdatedialog.setView(view, 0, 0, 0, 0);
		// The system-alert window type lets this dialog sit above ordinary application windows.
		mUpdatedialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mUpdatedialog.show();
	}

	/**
	 * Starts UpdateService with ACTION_START and the silent flag, used at start-up when no forced
	 * upgrade is pending.
	 */
	private void checkUpdate() {
		Intent i = new Intent(getApplicationContext(), UpdateService.class);
		i.putExtra("isSilent", true);
		i.setAction(UpdateService.ACTION_START);
		startService(i);
	}
	
	/**
	 * Reads the force field from the update table; it returns true only when the stored value
	 * equals "2". When no row is returned the value stays empty, so the result is false.
	 */
	boolean isForce() {
		String value = "";
		DBAdapter dba = new DBAdapter(this);
		dba.open();
		Cursor cursor = dba.fetchData(DBHelper.FIELD_FORCE);
		if(cursor.getCount()>=1) {
			value = cursor.getString(cursor.getColumnIndex(DBHelper.FIELD_FORCE));
		} 
		cursor.close();
		dba.close();
		
		 return value.equals("2");
	}
	
	private void dismissUpdateDialog() {
		if (mUpdatedialog != null && mUpdatedialog.isShowing()) {
			mUpdatedialog.dismiss();
		}
	}
	
	/**
	 * Collects the version and description columns from the cursor returned by fetchAllData into a
	 * map, read by showForceDialog under the keys "version" and "desc".
	 */
	Map<String,String> getUpdateData() {
		Map<String, String> map = new HashMap<>();
		DBAdapter dba = new DBAdapter(this);
		dba.open();
		Cursor cursor = dba.fetchAllData();
		map.put("version", cursor.getString(cursor.getColumnIndex(DBHelper.FIELD_VERSION)));
		map.put("desc", cursor.getString(cursor.getColumnIndex(DBHelper.FIELD_DESC)));
		cursor.close();
		dba.close();
		return map;
	}



	/**
	 * Starts the 4000 ms auto-scroll loop each time the screen becomes visible; onStop removes it
	 * so it does not run in the background.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mHandler.postDelayed(mRefreshPic, 4000);
	}

	@Override
	protected void onStop() {
		mHandler.removeCallbacks(mRefreshPic);
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * 友盟统计
		 */
		MobclickAgent.onPause(this);
	}

	/**
	 * Only request 1001 (password change) is handled here: a RESULT_OK finishes the home screen,
	 * and any other result leaves it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		default:
			break;
		}
	}

}
