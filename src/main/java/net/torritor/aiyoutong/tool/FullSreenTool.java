/*
 * Builds small loading dialogs that show one animated image. createLoadingDialog spins a static
 * image with a rotate animation. The two frame variants start the image's background as an
 * AnimationDrawable through startFrameAnimation. Each builder sets the content view twice; the
 * second call passes window params with 40% alpha and no background dim, and these params also set
 * the window size.
 */
package net.torritor.aiyoutong.tool;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import net.torritor.aiyoutong.R;

public class FullSreenTool{
	
	public static Dialog createLoadingDialog(Context context) {
		ImageButton mImageView = new ImageButton(context);
		mImageView.setBackgroundResource(R.mipmap.loading); // 加载出自定义的IMAGEVIEW
		// Fixed 35×35 pixel size for the spinner image.
		mImageView.setLayoutParams(new FrameLayout.LayoutParams(35,35));
		// Logged before any layout pass, so width and height read 0 here.
		Log.d("imageview","mImageView.getWidth() = "+mImageView.getWidth()+" mImageView.getHeight() = "+mImageView.getHeight());
		// 启动旋转动画效果
		startRotateAnimation(mImageView);

		// new出对话框对象，并且将其属性设为全透明的（即可通过背景透过现实当前的页面）
		Dialog dialog = new Dialog(context, R.style.model_dialog);
		dialog.setContentView(mImageView);

		// 直接在dialog上面设置属性
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(35, 35);
		lp.alpha = 0.4f;// 透明度
		lp.dimAmount = 0.0f;// 背景灰度
		// The second setContentView replaces the first with explicit params: alpha 0.4 makes the
		// spinner partly transparent, and dimAmount 0 leaves the page behind it undimmed.
		dialog.setContentView(mImageView, lp);
		Log.d("imageview","mImageView.getWidth() = "+mImageView.getWidth()+" mImageView.getHeight() = "+mImageView.getHeight());
		return dialog;
	}
	
	/**
	 * 开始旋转动画效果
	 * @param v
	 */
	public static void startRotateAnimation(View v) {
		// Rotates from 0 to 360 degrees around the view's centre, because both pivots are 0.5 of
		// the view's own size.
		RotateAnimation mRotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);// 创建旋转动画对象参数1为开始的角度，参数2为旋转到的角度，后面的分别为x坐标的模式、x坐标、y坐标的模式、y坐标
		// With a linear interpolator, each full turn takes 1000 ms at constant speed and restarts
		// forever.
		mRotateAnimation.setDuration(1000);// 设置时间
		mRotateAnimation.setInterpolator(new LinearInterpolator());// 设置插入器
		mRotateAnimation.setRepeatCount(Animation.INFINITE);// 设置旋转次数
		mRotateAnimation.setRepeatMode(RotateAnimation.RESTART);// 设置旋转模式
		v.startAnimation(mRotateAnimation);// 开始动画效果
	}
	
	/**
	 * 帧动画的加载对话框
	 * @param context
	 * @return
	 */
	public static Dialog createFrameLoadingDialog(Context context) {
		ImageButton mImageView = new ImageButton(context);
		// The background must be a frame animation drawable, because startFrameAnimation casts it
		// to AnimationDrawable.
		mImageView.setBackgroundResource(R.drawable.frame2); // 加载出自定义的IMAGEVIEW
		mImageView.setLayoutParams(new FrameLayout.LayoutParams(35,35));
		Log.d("imageview","mImageView.getWidth() = "+mImageView.getWidth()+" mImageView.getHeight() = "+mImageView.getHeight());
		// 启动动画
		startFrameAnimation(mImageView);

		// new出对话框对象，并且将其属性设为全透明的（即可通过背景透过现实当前的页面）
		Dialog dialog = new Dialog(context, R.style.model_dialog_frame);
		dialog.setContentView(mImageView);

		// 直接在dialog上面设置属性
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(35, 35);
		lp.alpha = 0.4f;// 透明度
		lp.dimAmount = 0.0f;// 背景灰度
		dialog.setContentView(mImageView, lp);
		Log.d("imageview","mImageView.getWidth() = "+mImageView.getWidth()+" mImageView.getHeight() = "+mImageView.getHeight());
		return dialog;
	}
	
	/**
	 * 等车的加载动画
	 * @param context
	 * @return
	 */
	public static Dialog createFrameTrainLoadingDialog(Context context) {
		// A plain ImageView of 60×60 pixels carries the frame_train animation.
		ImageView mImageView = new ImageView(context);
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(60,60));
		mImageView.setBackgroundResource(R.drawable.frame_train); // 加载出自定义的IMAGEVIEW
		Log.d("imageview","mImageView.getWidth() = "+mImageView.getWidth()+" mImageView.getHeight() = "+mImageView.getHeight());
		// 启动动画
		startFrameAnimation(mImageView);

		// new出对话框对象，并且将其属性设为全透明的（即可通过背景透过现实当前的页面）
		Dialog dialog = new Dialog(context, R.style.model_dialog_frame);
		dialog.setContentView(mImageView);

		// 直接在dialog上面设置属性
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The window is 120×120 pixels, twice the 60×60 image in each direction.
		lp.height=120;
		lp.width=120;
		lp.alpha = 0.4f;// 透明度
		lp.dimAmount = 0.0f;// 背景灰度
		dialog.setContentView(mImageView, lp);
		Log.d("imageview","mImageView.getWidth() = "+mImageView.getWidth()+" mImageView.getHeight() = "+mImageView.getHeight());
		return dialog;
	}
	
	/**
	 * 启动动画
	 * @param view
	 */
	public static void startFrameAnimation(View view){
		// Works only on views whose background is an AnimationDrawable; any other background makes
		// the cast throw a ClassCastException.
		AnimationDrawable anim = (AnimationDrawable) view.getBackground();
		anim.start();
	}
}
