/*
 * Moves a splash ad view from its original place into a small floating window near a screen corner
 * by animating it, then parks it in a container the caller supplies. setSplashInfo must run first:
 * it records the splash's screen position and size and the decor view size. The first startZoomOut
 * overload uses those values to put the view back at the same screen spot inside the animation
 * container. The second overload scales and moves the view to the corner, and when the animation
 * ends it wraps the view in a new FrameLayout, adds that to the zoom-out container and hands it to
 * VSplashUtil. All state lives in one lazily created shared instance.
 */
package com.jh.adapters;

import android.animation.Animator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.jh.utils.VSplashUtil;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.qq.e.ads.splash.SplashAD;

public class GDTSplashZoomOutManager {

	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	private static final String TAG = "SplashZoomOutManager";
	private SplashAD splashAD;
	private View splashView;
	private int[] originSplashPos = new int[2];

	private int originSplashWidth;
	private int originSplashHeight;
	private int decorViewWidth;
	private int decorViewHeight;
	private int zoomOutWidth;
	private int zoomOutHeight;
	private int zoomOutMargin;
	private int zoomOutAbove;
	/**
	 * Only LEFT is tested, so any other value puts the window on the right side.
	 */
	private int zoomOutPos; // 0 左 1右
	private int zoomOutAnimationTime;
	private ViewGroup zoomViewContainer;
	private int timeNumberClose;

	private GDTSplashZoomOutManager() {
		Context context = UserApp.curApp();
		// The window width is 30% of the shorter screen side, and the height is that width times
		// 16 / 9 in integer arithmetic: a 1080 × 2340 screen gives 324 wide and 576 high.
		zoomOutWidth = Math.round(Math.min(CommonUtil.getScreenHeight(context), CommonUtil.getScreenWidth(context)) * 0.3f);
		zoomOutHeight = Math.round(zoomOutWidth * 16 / 9);
		zoomOutMargin = CommonUtil.dip2px(context, 6);
		// The window keeps a 6 dp gap from the side edge, and its bottom sits 100 dp above the
		// container's bottom edge.
		zoomOutAbove = CommonUtil.dip2px(context, 100);
		zoomOutPos = RIGHT;
		zoomOutAnimationTime = 1000;
	}

	public static GDTSplashZoomOutManager getInstance() {
		return Holder.instance;
	}

	/**
	 * Takes a snapshot of positions and sizes at call time, so later moves of the splash are not
	 * seen. A null ad or splash view keeps the previous values. decorView must not be null.
	 */
	public void setSplashInfo(SplashAD splashAD, View splashView, View decorView) {
		if (splashAD == null || splashView == null) {
			return;
		}
		this.splashAD = splashAD;
		this.splashView = splashView;

		splashView.getLocationOnScreen(originSplashPos);
		originSplashWidth = splashView.getWidth();
		originSplashHeight = splashView.getHeight();
		decorViewWidth = decorView.getWidth();
		decorViewHeight = decorView.getHeight();

	}

	/**
	 * After the second startZoomOut overload calls this, getSplashAD returns null and the first
	 * overload returns null until setSplashInfo runs again.
	 */
	public void clearStaticData() {
		splashAD = null;
		splashView = null;
	}

	public SplashAD getSplashAD() {
		return splashAD;
	}

	// ========================== ZoomOut ============================

	// interface 定义
	public interface AnimationCallBack {
		/**
		 * 动画开始
		 */
		void animationStart(int animationTime);
		/**
		 * 动画结束
		 */
		void animationEnd();
	}

	/**
	 * 小窗动画
	 * 
	 * @param animationContainer
	 *            动画容器
	 * @param zoomOutContainer
	 *            小窗容器
	 * @param callBack
	 *            动画回调
	 * @return 小窗的容器，失败时为 null
	 */
	public ViewGroup startZoomOut(ViewGroup animationContainer, final ViewGroup zoomOutContainer, final AnimationCallBack callBack) {
		Log.d(TAG, "zoomOut startZoomOut activity");
		// Only one small window is kept. The window from an earlier call is detached before any
		// checks, so even a call that then returns null removes it.
		if (zoomViewContainer != null) {
			ViewGroup parent = (ViewGroup) zoomViewContainer.getParent();
			if (parent != null) {
				parent.removeView(zoomViewContainer);
				Log.d(TAG, "zoomOut 移除上一个存在的小窗");
			}
		}
		if (animationContainer == null || zoomOutContainer == null) {
			Log.d(TAG, "zoomOut animationContainer or zoomOutContainer is null");
			return null;
		}
		if (splashAD == null || splashView == null) {
			Log.d(TAG, "zoomOut splashAD or splashView is null");
			return null;
		}

		int[] animationScreenPos = new int[2];
		animationContainer.getLocationOnScreen(animationScreenPos);

		// These offsets put the splash at its recorded screen spot inside the container. A splash
		// at screen (0, 0) and a container at (0, 72) give distX 0 and distY -72.
		int distX = originSplashPos[0] - animationScreenPos[0];
		int distY = originSplashPos[1] - animationScreenPos[1];

		// A view can have only one parent, so it is detached before each addView here and below.
		removeFromParent(splashView);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(originSplashWidth, originSplashHeight);
		animationContainer.addView(splashView, params);
		splashView.setX(distX);
		splashView.setY(distY);

		return startZoomOut(splashView, animationContainer, zoomOutContainer, callBack);
	}

	public ViewGroup startZoomOut(final View splash, final ViewGroup animationContainer, final ViewGroup zoomOutContainer,
			final AnimationCallBack callBack) {
		// Drops the stored ad and view, so each setSplashInfo call supports at most one zoom-out
		// through the first overload.
		clearStaticData();
		if (splash == null || zoomOutContainer == null) {
			return null;
		}

		Context context = zoomOutContainer.getContext();
		final int[] splashScreenPos = new int[2];
		splash.getLocationOnScreen(splashScreenPos);
		int splashWidth = splash.getWidth();
		int splashHeight = splash.getHeight();
		// Falls back to the decor size recorded by setSplashInfo when the container reports zero
		// size, as it does before layout.
		final int animationContainerWidth = animationContainer.getWidth() == 0 ? decorViewWidth : animationContainer.getWidth();
		final int animationContainerHeight = animationContainer.getHeight() == 0 ? decorViewHeight : animationContainer.getHeight();
		// X and y are scaled separately so the current splash size maps exactly onto the window
		// size.
		float scaleX = zoomOutWidth / (float) splashWidth;
		float scaleY = zoomOutHeight / (float) splashHeight;
		// This is the target top-left corner in animation container coordinates. With a 1080 ×
		// 2340 container, an 18 px margin, 300 px above the bottom and a 324 × 576 window, the
		// right-side target is (738, 1464).
		final float animationDistX = zoomOutPos == LEFT ? zoomOutMargin : animationContainerWidth - zoomOutMargin - zoomOutWidth;
		final float animationDistY = animationContainerHeight - zoomOutAbove - zoomOutHeight;

		Log.d(TAG, "zoomOut animationContainerWidth:" + animationContainerWidth + " animationContainerHeight:" + animationContainerHeight);
		Log.d(TAG, "zoomOut splashScreenX:" + splashScreenPos[0] + " splashScreenY:" + splashScreenPos[1]);
		Log.d(TAG, "zoomOut splashWidth:" + splashWidth + " splashHeight:" + splashHeight);
		Log.d(TAG, "zoomOut width:" + zoomOutWidth + " height:" + zoomOutHeight);
		Log.d(TAG, "zoomOut animationDistX:" + animationDistX + " animationDistY:" + animationDistY);

		removeFromParent(splash);
		FrameLayout.LayoutParams tempParams = new FrameLayout.LayoutParams(splashWidth, splashHeight);
		animationContainer.addView(splash, tempParams);

		// The wrapper is created and returned at once, but it only gets the splash and its place
		// in zoomOutContainer when the animation ends.
		this.zoomViewContainer = new FrameLayout(context);
		// With the pivot at the top-left, scaling shrinks the view toward the corner that x and y
		// move, so that corner lands exactly on the target.
		splash.setPivotX(0);
		splash.setPivotY(0);
		splash.animate().scaleX(scaleX).scaleY(scaleY).x(animationDistX).y(animationDistY).setInterpolator(new OvershootInterpolator(0.0f))
				.setDuration(zoomOutAnimationTime).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						Log.d(TAG, "zoomOut onAnimationStart");
						if (callBack != null) {
							callBack.animationStart(zoomOutAnimationTime);
						}
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						Log.d(TAG, "zoomOut onAnimationEnd");
						// Scale and position are only animation transforms, so they are reset
						// here. The view then fills the wrapper at normal size.
						removeFromParent(splash);
						splash.setScaleX(1);
						splash.setScaleY(1);
						splash.setX(0);
						splash.setY(0);

						int[] zoomOutContainerPos = new int[2]; // 因为小窗是在zoomOutContainer里面的，后续动画需要偏移小窗和容器屏幕上的坐标偏移
						zoomOutContainer.getLocationOnScreen(zoomOutContainerPos);

						// Converts the target from animationContainer coordinates to
						// zoomOutContainer coordinates through both containers' screen positions.
						int[] animationContainerPos = new int[2];
						animationContainer.getLocationOnScreen(animationContainerPos);
						float distX = animationDistX - zoomOutContainerPos[0] + animationContainerPos[0];
						float distY = animationDistY - zoomOutContainerPos[1] + animationContainerPos[1];
						Log.d(TAG, "zoomOut distX:" + distX + " distY:" + distY);
						Log.d(TAG, "zoomOut containerScreenX:" + zoomOutContainerPos[0] + " containerScreenY:" + zoomOutContainerPos[1]);

						// 同一份内容无法添加到两个容器
						zoomViewContainer.addView(splash, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(zoomOutWidth, zoomOutHeight);
						zoomOutContainer.addView(zoomViewContainer, params);
						// For example, a target of (738, 1464), an animation container at screen
						// (0, 0) and a zoom-out container at (0, 72) give a translation of (738,
						// 1392).
						zoomViewContainer.setTranslationX(distX);
						zoomViewContainer.setTranslationY(distY);

						if (callBack != null) {
							callBack.animationEnd();
						}
						// 保存窗口
						VSplashUtil.getInstance().setVSpalshWindow(zoomViewContainer);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});

		return zoomViewContainer;
	}

	public ViewGroup getZoomViewContainer() {
		return zoomViewContainer;
	}

	/**
	 * The close-time value is only stored and returned here.
	 */
	public int getTimeNumberClose() {
		return timeNumberClose;
	}

	public void setTimeNumberClose(int timeNumberClose) {
		this.timeNumberClose = timeNumberClose;
	}

	/**
	 * Does nothing for a null view, a view with no parent, or a parent that is not a ViewGroup.
	 */
	public void removeFromParent(View view) {
		if (view == null)
			return;
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) parent;
			viewGroup.removeView(view);
		}
	}

	private static final class Holder {
		/**
		 * The holder class loads on the first getInstance call, so the constructor, and its read
		 * of the current app's screen size, runs once at that point.
		 */
		private static GDTSplashZoomOutManager instance = new GDTSplashZoomOutManager();
	}

}
