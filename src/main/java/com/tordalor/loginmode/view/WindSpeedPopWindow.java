/*
 * A popup that shows wind speed choices above a wind button. The button's Integer tag (1 to 4) is
 * the current speed, and that speed's row and one divider are hidden. Tapping a row forwards the
 * row view to the supplied listener, then closes the popup. Every close goes through the
 * overridden dismiss, which waits 200 ms. subDismiss then uses click_type to decide what happens:
 * a plain close, a close after a selection, or a close that first notifies the listener. click_num
 * acts as a counter, so only the most recent posted click acts.
 */
package com.tordalor.loginmode.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.common.fragment.HomeFragment;
import com.dalrerel.suporairclear.controller.ACMsgHelper;
import com.dalrerel.suporairclear.model.CommendInfo;

public class WindSpeedPopWindow extends PopupWindow implements View.OnClickListener {
	private Activity context;
	private View conentView;
	private RelativeLayout btn_wind;
	private LinearLayout[] lls;
	private TextView[] lines;
	private ImageView[] winds;
	private int click_num = 0,locx;
	private ACMsgHelper msgHelper=new ACMsgHelper();
	private Animation rotateAnimation;
	private int speed=1;
	public int click_type=0;
	private View.OnClickListener listener;
	public WindSpeedPopWindow(Activity context,View v,View.OnClickListener listener) {
		try {
			this.context = context;
			this.listener=listener;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			conentView = inflater.inflate(R.layout.windspeed_popup_dialog, null);
			lls=new LinearLayout[]{
					(LinearLayout) conentView.findViewById(R.id.ll_wind1_),
					(LinearLayout) conentView.findViewById(R.id.ll_wind2_),
					(LinearLayout) conentView.findViewById(R.id.ll_wind3_),
					(LinearLayout) conentView.findViewById(R.id.ll_wind4_)};
			lines=new TextView[]{
					(TextView) conentView.findViewById(R.id.tv_line1),
					(TextView) conentView.findViewById(R.id.tv_line2),
					(TextView) conentView.findViewById(R.id.tv_line3)};
			winds=new ImageView[]{
					(ImageView) conentView.findViewById(R.id.iv_wind1),
					(ImageView) conentView.findViewById(R.id.iv_wind2),
					(ImageView) conentView.findViewById(R.id.iv_wind3),
					(ImageView) conentView.findViewById(R.id.iv_wind4)};
			// For example, speed 2 hides row 1 and divider 1. Speed 4 has no divider at index 3,
			// so the last divider (index 2) is hidden instead.
			speed=(Integer) v.getTag();
			lls[speed-1].setVisibility(View.GONE);
			if(speed-1<lines.length){
				lines[speed-1].setVisibility(View.GONE);
			}else{
				lines[lines.length-1].setVisibility(View.GONE);
			}
			btn_wind=(RelativeLayout) v;
			for (int i = 0; i < lls.length; i++) {
				lls[i].setOnClickListener(this);
			}

			int w=context.getWindowManager().getDefaultDisplay().getWidth();
			locx=w/12-2;
			
			// 设置弹出窗体的View
			this.setContentView(conentView);
			// 设置弹出窗体的宽
			this.setWidth((int) (v.getMeasuredWidth()*0.9));
			// 设置弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体不获取焦点，点击外部可关闭
			this.setFocusable(false);
			// The popup does not take focus, but a touch outside it closes it, and that close also
			// goes through the delayed dismiss.
			this.setOutsideTouchable(true);
			// 刷新状态
			this.update();
			// 实例化一个透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimationPreview);
			// One Animation instance drives all four fan icons, so they rotate together.
			rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
			for (int i = 0; i < winds.length; i++) {
				winds[i].startAnimation(rotateAnimation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**显示popupWindow*/  
	public void showPopupWindow(View parent) {
		try {
			// Works as a toggle: calling it while the popup is shown closes it instead.
			if (!this.isShowing()) {
				int[] location = new int[2];  
				parent.getLocationOnScreen(location); 
				// 在parent上方显示popupwindow
				this.showAtLocation(parent, Gravity.NO_GRAVITY,
						location[0]+(int)(parent.getMeasuredWidth()*0.05), 
						location[1]-(int)(parent.getMeasuredHeight()*2.5));
			} else {
				this.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**延迟200毫秒后隐藏popupWindow*/  
	@Override
	@SuppressLint("NewApi")
	public void dismiss() {
		// The real close is deferred through a Handler on the calling thread's looper, and
		// subDismiss performs it later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				subDismiss();
			}
		}, 200);
	};
	
	private void subDismiss() {
		Handler handler = new Handler();
		// Type 0 is a close without a selection, which calls setWind, so the listener must be a
		// HomeFragment. Type 1 follows a row tap and is reset to 0 so the next close defaults back
		// to type 0.
		if(click_type==0){
			((HomeFragment)listener).setWind();
			super.dismiss();
		}else if(click_type==1){
			click_type=0;
			super.dismiss();
		}else{
			// Any other type forwards the current speed's row to the listener, then calls dismiss
			// again with type 1, which takes the plain-close branch.
			click_num++;
			final int local_num = click_num;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (local_num == click_num) {
						click_type=1;
						for (int i = 0; i < winds.length; i++) {
							winds[i].startAnimation(rotateAnimation);
						}
						listener.onClick(lls[speed-1]);
						dismiss();
					}
				}
			}, 0);
		}
	}
	
	@Override
	public void onClick(final View v) {
		// Marks a selection so the later dismiss skips setWind. If two taps post before either
		// runs (counts 1 and 2), the first sees 1 != 2 and does nothing.
		click_type=1;
		click_num++;
		final int local_num = click_num;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (local_num == click_num) {
					listener.onClick(v);
					dismiss();
				}
			}
		}, 0);
	}
	
	/**
	 * Sends the command through ACMsgHelper with an empty second argument, showing a toast on
	 * success and logging the error code and message on failure.
	 */
	protected void controlDevice(CommendInfo commend,final int old_val) {
		msgHelper.controlDevice(commend, "",
				new VoidCallback() {
					@Override
					public void success() {
						Toast.makeText(context, "设备控制成功", 1000).show();
					}
					@Override
					public void error(ACException e) {
						Log.e("controlDevice","error:"+e.getErrorCode()+"-->"+e.getMessage());
					}
				});
	}
}
