/*
 * Runs the splash exit and page-slide animations for BridgeActivity, with delays read from the
 * configuration. playSplashExit waits DELAY_SPLASHSCREEN, then scales and fades the splash.
 * slideToPage locks navigation and shows the back buffer, then runs a SlideTransition after
 * DELAY_WEBVIEW_TRANSITION. When the slide finishes it hides and blanks webView2, unlocks
 * navigation and restores the z-order.
 */
package com.cyvevex.webviewframework.views;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.cyvevex.webviewframework.views.transitions.SlideTransition;

public class DelegateAnimation {
	public interface WebViewTransition {
		void perform(BridgeActivity activity, boolean forward, Runnable onFinished);
	}
	
	private final BridgeActivity activity;
	private final Handler handler;
	
	public DelegateAnimation(BridgeActivity activity) {
		this.activity = activity;
		this.handler = new Handler(Looper.getMainLooper());
	}
	
	public void playSplashExit() {
		final View view = activity.splashView;
		
		// Scales from 1 to 3 about the view's centre.
		ScaleAnimation anim1 = new ScaleAnimation(1, 3, 1, 3, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim1.setInterpolator(new AccelerateInterpolator(1));
		anim1.setDuration(300);
		
		AlphaAnimation anim2 = new AlphaAnimation(1, 0);
		anim1.setInterpolator(new AccelerateInterpolator(1));
		anim1.setDuration(300);
		
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(anim1);
		animSet.addAnimation(anim2);
		animSet.setDuration(300);
		animSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE instead of just transparent, so the splash no longer takes part in layout
				// over the pages.
				view.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationStart(Animation animation) { }
		});
		final AnimationSet animSet2 = animSet;
		
		// In milliseconds, e.g. 1500 in MainActivity.
		int delay = activity.config.getInt("DELAY_SPLASHSCREEN");
		view.postDelayed(new Runnable() { 
			@Override
			public void run() {
				view.startAnimation(animSet2);
			}
		}, delay);
	}
	
	public void slideToPage(DelegateNavigation.NavigationDirection direction) {
		boolean forward = direction == DelegateNavigation.NavigationDirection.FORWARD;
		
		int delay = activity.config.getInt("DELAY_WEBVIEW_TRANSITION");
		
		// The lock is held until the transition's finish callback calls unlock.
		activity.nav.lock();
		activity.webView2.setVisibility(View.VISIBLE);

		final boolean forward2 = forward;
		// The handler is tied to the main looper, so the view changes below run on the UI thread.
		handler.postDelayed(new Runnable() { 
			@Override
			public void run() {
				activity.webView1.setVisibility(View.VISIBLE);

				new SlideTransition().perform(activity, forward2, new Runnable() {
					@Override
					public void run() {
						activity.webView2.setVisibility(View.INVISIBLE);
						activity.nav.loadIdlePage(activity.webView2);
						activity.nav.unlock();
						
						// Puts webView1 back above webView2, as set up in onCreate.
						activity.webView2.bringToFront();
						activity.webView1.bringToFront();
					}
				});
			}
		}, delay);
	}
}
