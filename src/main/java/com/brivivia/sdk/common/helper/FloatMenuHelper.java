/*
 * Shows a draggable button in its own application window over an activity. The button rests half
 * off the left edge and slides fully into view while pressed. The constructor builds the window
 * parameters, inflates and measures the layout, parks it half hidden and posts a three-second fade
 * task. show2 adds the layout to the window, and the listener's and fade task's updateViewLayout
 * calls act on that added view. A press counter shared by the touch listener and FadeOutTask makes
 * any press void every fade task posted before it; a tap opens a FloatMenuDialog, and a drag moves
 * the button up or down.
 */
package com.brivivia.sdk.common.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.brivivia.sdk.ui.dialog.FloatMenuDialog;

public class FloatMenuHelper {

    // 所在的Activity
    public Activity activity;
    // 定时隐藏
    public Handler handler;
    // 累计因子，用于控制延时任务是否执行
    public int hideCounter;
    // 是否已加入窗口
    public boolean added;
    // 按钮布局参数
    public WindowManager.LayoutParams layoutParams;
    // 窗口管理对象
    public WindowManager windowManager;
    // 菜单
    public LinearLayout menuLayout;
    // 菜单按钮
    public ImageButton menuButton;
    // 滑动距离误差
    public int touchSlop;
    /**
     * Handed out by getInstance and replaced there once the activity it holds has been destroyed.
     */
    public static FloatMenuHelper instance;

    /**
     * The order matters: setupMenuButton inflates and measures the layout that startHideTimer
     * positions by its measured size, and initLayoutParams must first create the params and window
     * manager that both of them use.
     */
    public FloatMenuHelper(Activity activity) {
        this.activity = activity;
        initLayoutParams();
        setupMenuButton();
        startHideTimer();
    }

    public final void setupMenuButton() {
        // Inflated with no parent, so the layout gets its window parameters only when show2 adds
        // it; resource ids are looked up by name through findResourceId.
        menuLayout = (LinearLayout) LayoutInflater.from(activity).inflate(
                findResourceId("ppx_layout_float_view", "layout", activity), null);
        menuButton = menuLayout.findViewById(findResourceId("ppx_float_view_menu",
                "id", activity));
        // 计算布局大小
        menuLayout.measure(View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        // The listener keeps its press position and moved flag between events of one gesture; each
        // ACTION_DOWN resets them.
        menuButton.setOnTouchListener(new View.OnTouchListener() {
            // 按下时，x轴坐标
            public int downRawX = 0;
            // 按下时，y轴坐标
            public int downRawY = 0;
            // 是否已移动
            public boolean moved = false;

            /**
             * 进入移动后，moved设为true
             * 离开时，若moved = false，则弹出菜单对话框
             */
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent event) {

                // Only a move beyond the slop reports the event as consumed; every other event
                // returns false and goes on to the button's own handling.
                boolean bHandled = false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Bumping the counter makes every FadeOutTask posted earlier skip its
                        // work. Example: the counter is 0 with task(0) pending; a press makes it
                        // 1, task(0) then does nothing, and the release posts task(1).
                        hideCounter++;
                        moved = false;
                        downRawX = (int) event.getRawX();
                        downRawY = (int) event.getRawY();
                        // Setting x to 0 brings the button fully on screen from its half-hidden
                        // -width/2 position.
                        layoutParams.x = 0;
                        windowManager.updateViewLayout(menuLayout, layoutParams);
                        menuButton.setBackgroundResource(findResourceId("ppx_float_view",
                                "drawable", activity));
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                        // 未移动时弹出菜单
                        if (!moved) {
                            new FloatMenuDialog(activity)
                                    .show();
                        } else {
                            moved = false;
                        }
                        // The new task captures the counter value from this gesture, so a later
                        // press cancels it the same way.
                        handler.postDelayed(new FadeOutTask(hideCounter), 3000);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A press the system cancels fades like a lifted one, with no menu.
                        handler.postDelayed(new FadeOutTask(hideCounter), 3000);
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // 移动时，需做距离识别
                        if (Math.abs(event.getRawX() - downRawX) > touchSlop
                                || Math.abs(event.getRawY() - downRawY) > touchSlop) {
                            moved = true;
                            // Centres the button on the finger, then raises it a further 75 pixels
                            // and clamps y at 0. Example: rawY 500 and a height of 100 give 500 -
                            // 50 - 75 = 375, while rawY 100 gives -25, which becomes 0.
                            int iNewY = (int) event.getRawY() - menuButton.getMeasuredHeight() / 2;
                            iNewY = iNewY - 75;
                            // 设置按钮新坐标并刷新视图
                            layoutParams.x = 0;
                            layoutParams.y = iNewY >= 0 ? iNewY : 0;
                            windowManager.updateViewLayout(menuLayout, layoutParams);
                        } else {
                            // A finger that comes back within the slop of its start clears moved,
                            // so releasing there counts as a tap and opens the dialog.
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

    // 初始化窗口的参数
    public final void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the activity, and not touch modal, so touches
        // outside the button reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // The drag threshold is 10 dp in pixels; at density 3.0 that is 30 pixels on either axis.
        touchSlop = (int) (10 * dm.density);
    }

    public void show2() {
        // The added flag keeps the layout from being added twice, which WindowManager would
        // reject.
        if (!added) {
            added = true;
            windowManager.addView(menuLayout, layoutParams);
        }
    }

    /**
     * The activity passed in is kept until it is destroyed. Until then later calls return the same
     * instance and ignore their argument.
     */
    public static synchronized FloatMenuHelper getInstance(Activity activity) {
        if (instance == null || instance.activity.isDestroyed()) {
            instance = new FloatMenuHelper(activity);
        }
        return instance;
    }

    public final void startHideTimer() {
        handler = new Handler(Looper.getMainLooper());
        // Starts half hidden, with y centred on the screen height and raised 200 pixels. Example:
        // a 1920-pixel screen and a 120-pixel layout give (1920 - 120) / 2 - 200 = 700.
        layoutParams.x = -menuLayout.getMeasuredWidth() / 2;
        layoutParams.y = (getScreenSize(activity)[1] - menuLayout.getMeasuredHeight()) / 2 - 200;
        // The handler is bound to the main looper, so the fade runs on the UI thread; hideCounter
        // is still 0 here, so any press before it fires cancels it.
        handler.postDelayed(new FadeOutTask(hideCounter), 3000);
    }

    public class FadeOutTask implements Runnable {
        public int expectedCount;

        public FadeOutTask(int expectedCount) {
            this.expectedCount = expectedCount;
        }

        public void run() {
            // Any press since this task was posted cancels it, and so does a button that is not in
            // the window. Otherwise the button goes back to half hidden with the ppx_float_view_50
            // drawable.
            if (expectedCount == hideCounter && menuLayout.isAttachedToWindow()) {
                layoutParams.x = -menuLayout.getMeasuredWidth() / 2;
                windowManager.updateViewLayout(menuLayout, layoutParams);
                menuButton.setBackgroundResource(findResourceId("ppx_float_view_50", "drawable",
                        activity));
            }
        }
    }

    //获取屏幕宽高
    public final int[] getScreenSize(Context context) {
        int[] screenSize = new int[2];
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        // 宽
        screenSize[0] = metrics.widthPixels;
        // 高
        screenSize[1] = metrics.heightPixels;
        return screenSize;
    }

    public static int findResourceId(String name, String type, Context context) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app's
        // package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

}
