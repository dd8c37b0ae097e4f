/*
 * Manages a floating ball and a pop-out menu, each as its own application window over an activity,
 * for a logged-in user. The constructor sets up window parameters, inflates and measures both
 * views and registers a broadcast receiver that shows or hides the ball. attach adds the ball half
 * off the left edge and requests red-point data, and detach removes it. Tapping the ball toggles
 * the menu, and dragging moves it within the screen and snaps it to the nearer edge on release.
 * SnapToEdgeTask later tucks it half off that edge unless a newer press or an open menu
 * intervenes. updateFloatLayout records the ball's last y, which toggleMenu uses to centre the
 * menu on the ball.
 */
package com.brivivia.sdk.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.brivivia.framework.base.BaseBroadcastReceiver;
import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.sdk.common.core.ConfigManager;
import com.brivivia.sdk.common.core.MainHandler;
import com.brivivia.sdk.common.core.SDKActions;
import com.brivivia.sdk.common.core.SdkConfig;
import com.brivivia.sdk.common.entity.ChlConfInfo;
import com.brivivia.sdk.common.entity.RedPointInfo;
import com.brivivia.sdk.common.statistic.StatisticsReporter;
import com.brivivia.sdk.common.user.UserManager;
import com.brivivia.sdk.common.utils.AppResources;
import com.brivivia.sdk.common.utils.CurrencyUtils;
import com.brivivia.sdk.common.utils.DeviceUtils;
import com.brivivia.sdk.common.utils.ImageLoader;
import com.brivivia.sdk.common.utils.SdkPreferences;
import com.brivivia.sdk.presenter.RedPointPresenter;
import com.brivivia.sdk.ui.widget.RedPointImageView;

import java.util.Iterator;
import java.util.List;

/**
 * 悬浮球管理
 */
public class FloatViewManager implements RedPointPresenter.Callback {
    /**
     * Static, so isCurrentActivity can check it without an instance. Each constructor overwrites
     * it and detach clears it to null.
     */
    public static Activity activity;
    public RedPointImageView floatView; // 悬浮球
    public WindowManager.LayoutParams floatParams; //悬浮球窗口参数对象
    public View menuView; // 悬浮菜单
    public WindowManager.LayoutParams menuParams; //悬浮菜单窗口参数对象
    public WindowManager windowManager; // 窗口管理对象
    /**
     * Static, and read through isFloatVisible; only setFloatVisible changes it, and only while
     * attached.
     */
    public static boolean floatShown = false; // 悬浮球是否已显示

    public boolean menuShown = false; // 菜单是否已显示
    public ImageLoader imageLoader;
    /**
     * Guards addView and removeView of the ball, and makes updateFloatLayout do nothing while the
     * ball is not in the window.
     */
    public boolean attached; // 是否已添加到窗口
    /**
     * Written only by updateFloatLayout, so it stays 0 after attach until the first layout update.
     */
    public int lastY; // 悬浮球Y轴坐标
    public int[] screenSize;
    public int touchSlop; // 滑动距离误差
    public RedPointImageView menuRedPointFirst; // 菜单第一项红点
    public RedPointImageView menuRedPointSecond;// 菜单第二项红点
    public RedPointInfo redPointInfo; // 服务端返回的红点数据
    /**
     * Incremented on each press; a SnapToEdgeTask runs only if this still equals the value it
     * captured when posted.
     */
    public int snapSequence; // 避免重复吸附

    public FloatViewManager(Activity act) {
        activity = act;
        initLayoutParams(); // 初始化参数
        initViews(); // 初始化视图
        registerReceivers(); // 注册接收者
    }

    // 注册广播接收者
    public final void registerReceivers() {
        // The screen size is read once here, and every later clamp and edge choice uses it.
        screenSize = CurrencyUtils.getScreenSize(SdkConfig.getScreenOrientation() == 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(SDKActions.SHOW_FLOAT_VIEW);
        filter.addAction(SDKActions.HIDE_FLOAT_VIEW);
        filter.addAction(SDKActions.GET_REBATE);
        BroadcastUtil.registerMultiReceiver(new BaseBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                String action = intent.getAction();

                // setFloatVisible ignores both actions until attach has run.
                if (SDKActions.SHOW_FLOAT_VIEW.equals(action)) {
                    setFloatVisible(true);
                } else if (SDKActions.HIDE_FLOAT_VIEW.equals(action)) {
                    setFloatVisible(false);
                }
            }
        }, filter);
    }

    public final void initViews() {
        imageLoader = new ImageLoader();
        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        // 初始化悬浮球视图对象
        floatView = (RedPointImageView) layoutInflater.inflate(AppResources.LayoutRes.FLOAT_VIEW, null);
        floatView.setRedPointOffset(CurrencyUtils.dpToPx(20.0f));
        ChlConfInfo chlConfInfo = ConfigManager.getInstance().getChlConfInfo();
        // A non-empty icon URL from the channel config replaces the built-in icon; the same choice
        // is made again on each press and each snap.
        if (chlConfInfo != null && !TextUtils.isEmpty(chlConfInfo.getFloatIconUrl())) {
            String url = chlConfInfo.getFloatIconUrl();
            imageLoader.loadImage(floatView, AppResources.DrawableRes.FLOAT_ICON, AppResources.DrawableRes.FLOAT_ICON, url, 140, 140);
        } else {
            floatView.setImageResource(AppResources.DrawableRes.FLOAT_ICON);
        }

        // 初始化菜单视图对象
        menuView = layoutInflater.inflate(AppResources.LayoutRes.FLOAT_MENU, null);
        menuRedPointFirst = menuView.findViewById(AppResources.IdRes.MENU_ITEM_FIRST);
        menuRedPointSecond = menuView.findViewById(AppResources.IdRes.MENU_ITEM_SECOND);
        menuRedPointFirst.setRedPointOffset(CurrencyUtils.dpToPx(10.0f));
        menuRedPointSecond.setRedPointOffset(CurrencyUtils.dpToPx(10.0f));

        menuRedPointFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 第一项红点消失
                if (menuRedPointFirst.isRedPointShown()) {
                    menuRedPointFirst.setRedPointShown(false);
                }
                // redPointInfo stays null until onRedPointsLoaded has seen an entry of type 1.
                FloatMenuActions.openFirstItem(activity, redPointInfo);
                toggleMenu();

                StatisticsReporter.report(13);
            }
        });
        menuRedPointSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 第二项红点消失，并记录已读版本
                if (menuRedPointSecond.isRedPointShown()) {
                    menuRedPointSecond.setRedPointShown(false);
                    // Saving the version shown makes onRedPointsLoaded skip the point for that
                    // version from then on.
                    SdkPreferences.getInstance().saveSecondItemRedPointVersion(menuRedPointSecond.getRedPointVersion());
                }
                FloatMenuActions.openSecondItem(activity);
                toggleMenu();

                StatisticsReporter.report(14);
            }
        });

        // Both views are measured up front so their measured sizes are ready before either is laid
        // out in a window; attach, the touch listeners and the snap task position by them.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        floatView.measure(View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        // 设置菜单触摸事件监听器
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 根据触摸在含有红点的文字上还是浮动球上，进行相应的事件处理
                if (isMenuShown()) {
                    // x and y come from getX and getY, relative to the view, while menuRect below
                    // is in screen coordinates from getGlobalVisibleRect.
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // 菜单全局布局
                    Rect menuRect = new Rect();

                    menuView.getGlobalVisibleRect(menuRect);

                    // 悬浮球在菜单上所占的区域
                    Rect floatRect = new Rect();
                    // A ball-sized box at the menu's left edge, with its top and bottom set around
                    // half the menu's height. Example: a 300-pixel menu and a 100-pixel ball give
                    // rows 100 to 200.
                    floatRect.left = menuRect.left;
                    floatRect.right = floatRect.left + floatView.getWidth();
                    int menuCenterY = (menuRect.bottom - menuRect.top) / 2;
                    floatRect.top = menuCenterY - floatView.getHeight() / 2;
                    floatRect.bottom = menuCenterY + floatView.getHeight() / 2;

                    // 触摸在菜单外或悬浮球区域时，关闭菜单
                    if (!menuRect.contains(x, y) || floatRect.contains(x, y)) {
                        toggleMenu();
                        return true;
                    }
                }

                return false;
            }
        });

        // 对视图设置触摸监听事件
        floatView.setOnTouchListener(new View.OnTouchListener() {
            // 按下时，x轴坐标
            public int downRawX = 0;
            // 移动时，x轴坐标
            public int lastX = 0;
            // 按下时，y轴坐标
            public int downRawY = 0;
            // 是否已移动
            public boolean moved = false;

            /**
             * 进入移动后，moved设为true
             * 离开时，若moved = false，则切换菜单显示状态
             * 否则，将悬浮球吸附到屏幕边缘。
             */
            public boolean onTouch(View view, MotionEvent event) {

                boolean bHandled = false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Invalidates any snap task posted before this press, so the ball is not
                        // tucked away while it is being touched.
                        snapSequence++;
                        moved = false;
                        downRawX = (int) event.getRawX();
                        downRawY = (int) event.getRawY();
                        // Pulls the ball fully on screen at its nearer edge. Example: on a
                        // 1080-pixel screen with a 120-pixel ball, a ball tucked right at x 1020
                        // is past 540, so x becomes 960.
                        if (floatParams.x <= screenSize[0] / 2) {
                            floatParams.x = 0;
                        } else {
                            floatParams.x = screenSize[0] - floatView.getMeasuredWidth();
                        }
                        updateFloatLayout(floatView, floatParams);

                        ChlConfInfo chlConfInfo = ConfigManager.getInstance().getChlConfInfo();
                        if (chlConfInfo != null && !TextUtils.isEmpty(chlConfInfo.getFloatIconUrl())) {
                            String url = chlConfInfo.getFloatIconUrl();
                            imageLoader.loadImage(floatView, AppResources.DrawableRes.FLOAT_ICON, AppResources.DrawableRes.FLOAT_ICON, url, 140, 140);
                        } else {
                            floatView.setImageResource(AppResources.DrawableRes.FLOAT_ICON);
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        if (!moved) {
                            toggleMenu();
                        } else {
                            moved = false;
                            //在此设置位置
                            if (lastX <= screenSize[0] / 2) {
                                floatParams.x = 0;
                                updateFloatLayout(floatView, floatParams);
                            } else {
                                floatParams.x = screenSize[0] - floatView.getMeasuredWidth();
                                updateFloatLayout(floatView, floatParams);
                            }
                        }
                        // Posted after both taps and drags; if the menu is still open when it
                        // runs, the task does nothing and hideMenu posts a fresh one later.
                        MainHandler.postDelayed(new SnapToEdgeTask(snapSequence), 3000);
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL:
                        // A press the system cancels re-hides the ball too, with no menu.
                        MainHandler.postDelayed(new SnapToEdgeTask(snapSequence), 3000);
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        if (Math.abs(event.getRawX() - downRawX) > touchSlop ||
                                Math.abs(event.getRawY() - downRawY) > touchSlop) {
                            // Once past the slop the gesture counts as a drag, so an open menu is
                            // closed and the ball follows the finger.
                            moved = true;

                            // 移动时，隐藏浮动菜单
                            if (isMenuShown()) {
                                toggleMenu();
                            }

                            // Centres the ball on the finger, then clamps x to 0 through width
                            // minus ball width, and y to the status bar height through height
                            // minus ball height. Example: rawX 30 with a 120-pixel ball gives -30,
                            // which becomes 0.
                            int iNewX = (int) event.getRawX() - floatView.getMeasuredWidth() / 2;
                            int iNewY = (int) event.getRawY() - floatView.getMeasuredHeight() / 2;

                            // 超出限定的坐标范围，按范围最值实时作为坐标值
                            if (iNewX < 0) {
                                iNewX = 0;
                            }
                            if (iNewX > screenSize[0] - floatView.getMeasuredWidth()) {
                                iNewX = screenSize[0] - floatView.getMeasuredWidth();
                            }
                            int statusBarHeight = DeviceUtils.getStatusBarHeight(activity);
                            if (iNewY < statusBarHeight) {
                                iNewY = statusBarHeight;
                            }
                            if (iNewY > (screenSize[1] - floatView.getMeasuredHeight())) {
                                iNewY = screenSize[1] - floatView.getMeasuredHeight();
                            }
                            // 设置悬浮球新坐标并刷新视图
                            lastX = iNewX;
                            floatParams.x = iNewX;
                            floatParams.y = iNewY;
                            updateFloatLayout(floatView, floatParams);
                        } else {
                            // A finger that comes back within the slop of its start clears moved,
                            // so releasing there counts as a tap and toggles the menu.
                            moved = false;
                        }
                        bHandled = moved;
                    }
                    break;
                }
                return bHandled;
            }
        });
    }

    // 初始化窗口参数
    public final void initLayoutParams() {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        floatParams = new WindowManager.LayoutParams();
        floatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        floatParams.format = PixelFormat.RGBA_8888;
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        floatParams.gravity = Gravity.LEFT | Gravity.TOP;
        floatParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        menuParams = new WindowManager.LayoutParams();
        menuParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        menuParams.format = PixelFormat.RGBA_8888;
        // The menu gets the same flags as the ball: not focusable, so key input stays with the
        // activity, and not touch modal, so touches outside it reach the windows behind.
        menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        menuParams.gravity = Gravity.LEFT | Gravity.TOP;
        menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        menuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // The drag threshold is 10 dp in pixels; at density 3.0 that is 30 pixels on either axis.
        touchSlop = (int) (10 * dm.density);
    }

    public final boolean isMenuShown() {
        return menuShown;
    }

    public void attach() {
        // Runs only for a logged-in user and only once until detach; repeated calls do nothing.
        if (UserManager.isLoggedIn() && !attached) {
            attached = true;
            // The ball starts half off the left edge and vertically centred. These y values are
            // written directly, so lastY stays 0 here.
            floatParams.x = -floatView.getMeasuredWidth() / 2;
            floatParams.y = (screenSize[1] - floatView.getMeasuredHeight()) / 2;
            menuParams.x = 0;
            menuParams.y = (screenSize[1] - menuView.getMeasuredHeight()) / 2;
            windowManager.addView(floatView, floatParams);
            // attached is already true, so setFloatVisible shows the ball and records floatShown.
            setFloatVisible(true);
            new RedPointPresenter(this).requestRedPoints("1,2");
        }
    }

    public void detach() {
        if (attached) {
            attached = false;
            // hideMenu below posts a snap task, but once attached is false updateFloatLayout skips
            // the window update when that task runs.
            windowManager.removeView(floatView);
            if (isMenuShown()) {
                hideMenu();
            }
            // Clears the shared activity, so isCurrentActivity returns false for every activity
            // after this.
            activity = null;
        }
    }

    public final void showMenu() {
        if (!menuShown) {
            // The menuShown flag keeps the menu window from being added twice.
            windowManager.addView(menuView, menuParams);
            menuView.setVisibility(View.VISIBLE);
            menuShown = true;
        }
    }

    public final void hideMenu() {
        if (menuShown) {
            windowManager.removeView(menuView);
            menuView.setVisibility(View.GONE);
            menuShown = false;
            // 延时将悬浮球吸附到边缘
            MainHandler.postDelayed(new SnapToEdgeTask(snapSequence), 3000);
        }
    }

    public class SnapToEdgeTask implements Runnable {
        public int expectedSequence;

        public SnapToEdgeTask(int expectedSequence) {
            this.expectedSequence = expectedSequence;
        }

        public void run() {
            // Skips when the menu is open or a newer press has happened. Otherwise the ball is
            // tucked half off its nearer edge: on a 1080-pixel screen with a 120-pixel ball, x
            // becomes -60 on the left or 1020 on the right.
            if (!isMenuShown() && expectedSequence == snapSequence) {
                if (floatParams.x <= screenSize[0] / 2) {
                    floatParams.x = -floatView.getMeasuredWidth() / 2;
                } else {
                    floatParams.x = screenSize[0] - floatView.getMeasuredWidth() / 2;
                }

                updateFloatLayout(floatView, floatParams);
                ChlConfInfo chlConfInfo = ConfigManager.getInstance().getChlConfInfo();
                if (chlConfInfo != null && !TextUtils.isEmpty(chlConfInfo.getFloatIconUrl())) {
                    String url = chlConfInfo.getFloatIconUrl();
                    imageLoader.loadImage(floatView, AppResources.DrawableRes.FLOAT_ICON, AppResources.DrawableRes.FLOAT_ICON, url, 140, 140);
                } else {
                    floatView.setImageResource(AppResources.DrawableRes.FLOAT_ICON);
                }
            }
        }
    }

    /**
     * Opening or closing the menu always clears the red point on the ball.
     */
    public final void toggleMenu() {
        // 红点消失
        if (floatView.isRedPointShown()) {
            floatView.setRedPointShown(false);
        }
        if (isMenuShown()) {
            hideMenu();
        } else {
            showMenu();
            // The menu is measured again after it is added, and the bounds below use that height.
            menuView.measure(View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            // Limits the ball's y so a menu centred on it fits between the status bar and the
            // bottom. Example: screen 1920, menu 600, ball 120, status bar 60 give maxY 1920 - 300
            // - 60 = 1560 and minY 300 - 60 + 60 = 300.
            int maxY = screenSize[1] - menuView.getMeasuredHeight() / 2 - floatView.getMeasuredHeight() / 2;
            if (lastY > maxY) {
                floatParams.y = maxY;
                updateFloatLayout(floatView, floatParams);
            }
            int minY = menuView.getMeasuredHeight() / 2 - floatView.getMeasuredHeight() / 2 + DeviceUtils.getStatusBarHeight(activity);
            // Right after attach, lastY is 0, so this clamp moves the ball to minY and
            // updateFloatLayout sets lastY, which lets the menu be placed below.
            if (lastY < minY) {
                floatParams.y = minY;
                updateFloatLayout(floatView, floatParams);
            }
            if (lastY > 0) {
                // Lines the menu's centre up with the ball's centre: with the figures above and
                // lastY 800, the menu y is 800 - 300 + 60 = 560.
                menuParams.y = lastY - menuView.getMeasuredHeight() / 2 + floatView.getMeasuredHeight() / 2;
                windowManager.updateViewLayout(menuView, menuParams);
            }
            StatisticsReporter.report(11);
        }
    }

    public final void updateFloatLayout(View view, WindowManager.LayoutParams params) {
        // Changes nothing while detached, so lastY also keeps its old value then.
        if (attached) {
            windowManager.updateViewLayout(view, params);
            lastY = params.y;
        }
    }

    public void setFloatVisible(boolean isVisible) {
        if (attached) {
            if (isVisible) {
                floatView.setVisibility(View.VISIBLE);
            } else {
                // Hiding the ball also closes its menu, which posts a snap task.
                floatView.setVisibility(View.GONE);
                if (isMenuShown()) {
                    hideMenu();
                }
            }
            floatShown = isVisible;
        }
    }

    //判断悬浮球是否显示
    public static boolean isFloatVisible() {
        return floatShown;
    }

    @Override
    public void onRedPointsLoaded(List<RedPointInfo> list) {
        // A null or empty list changes nothing, and no call here clears a red point that is
        // already shown.
        if (list != null && list.size() > 0) {
            boolean isRedPoint = false;
            Iterator<RedPointInfo> redPointIterator = list.iterator();
            while (redPointIterator.hasNext()) {
                RedPointInfo redPointInfo = redPointIterator.next();
                int entryType = redPointInfo.getEntryType();
                int status = redPointInfo.getStatus();
                String redPointVersion = redPointInfo.getVersion();
                // 第一项红点
                if (entryType == 1) {
                    // The type 1 entry is kept for the first menu action whatever its status.
                    this.redPointInfo = redPointInfo;
                    // A point is shown only for status 1 and a version different from the saved
                    // one. Example: saved version "3" and received version "4" show the point, and
                    // a tap on the second item saves "4".
                    if (status == 1 && !SdkPreferences.getInstance().getFirstItemRedPointVersion().equals(redPointVersion)) {
                        menuRedPointFirst.setRedPointVersion(redPointVersion);
                        menuRedPointFirst.setRedPointShown(true);
                        isRedPoint = true;
                    }
                    // 第二项红点
                } else if (entryType == 2) {
                    if (status == 1 && !SdkPreferences.getInstance().getSecondItemRedPointVersion().equals(redPointVersion)) {
                        menuRedPointSecond.setRedPointVersion(redPointVersion);
                        menuRedPointSecond.setRedPointShown(true);
                        isRedPoint = true;
                    }
                }
            }
            // Any item showing a point also marks the ball.
            if (isRedPoint) {
                floatView.setRedPointShown(true);
            }
            // An open menu is laid out again so newly shown points appear at once.
            if (isMenuShown()) {
                windowManager.updateViewLayout(menuView, menuParams);
            }
        }
    }

    @Override
    public void onCloseFloatView() {
        // Removes the ball and any open menu, and clears the shared activity.
        detach();
    }


    public static boolean isCurrentActivity(Activity act) {
        // Compares by identity with the activity from the last constructor; after detach it is
        // null, so this returns false.
        return activity != null && activity == act;
    }
}
