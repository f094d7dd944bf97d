/*
 * Builds three modal dialogs on the custom alert_dialog style: a full-screen wait overlay with an
 * animated image, a half-width square download dialog with a progress ring and cancel button, and
 * a full-screen failure message. Each dialog keeps its constructor arguments in fields and only
 * looks up its views in onCreate, which Dialog runs on the first show. Any work on those views
 * therefore has to wait until the dialog has been shown. Callers get dialogs from the builder
 * methods of the shared instance, and user taps are reported back through OnTipClickListener.
 */
package com.obrivia.mobile.VideoEdit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrivia.mobile.R;

/*
*   对话弹窗
*	包含 :   等待提示图标弹窗    DownloadWaitDialog   WaitDialog
*           提示弹窗            FailureDialog
*
* */

public class UCenterDialog {

	private static UCenterDialog mSingleton = null;

	/**
	 * Creates the one shared instance on first use, checking again under the class lock. The
	 * dialog classes are inner, not static, classes, so they need an enclosing instance, and the
	 * builders are instance methods for that reason.
	 */
	public static UCenterDialog getInstance() {
		if (mSingleton == null) {
			synchronized (UCenterDialog.class) {
				if (mSingleton == null) {
					mSingleton = new UCenterDialog();
				}
			}
		}
		return mSingleton;
	}

	// 等待框
	public WaitDialog buildWait(Context context, int image, String content, OnTipClickListener listener) {
		// Only taps outside the window are stopped from closing the wait dialog; its cancelable
		// state keeps the Dialog default.
		WaitDialog dialog = new WaitDialog(context, image, content, listener);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	// 失败框
	public FailureDialog buildFailure(Context context, String content, OnTipClickListener listener) {
		// Unlike the other two builders, this one leaves the Dialog default for outside touches.
		return new FailureDialog(context, content, listener);
	}

	public DownloadWaitDialog buildDownloadWait(Context context, OnTipClickListener listener) {
		DownloadWaitDialog dialog = new DownloadWaitDialog(context, listener);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Full-screen wait overlay that shows optional text and an optional animated image. Tapping
	 * the tip area reports to the listener but leaves the dialog open.
	 */
	public class WaitDialog extends Dialog {
		private Context mContext;
		private LinearLayout mTipLayout;
		private ImageView mTipImage;
		private TextView mTipText;
		private int mImage;
		private String mContent;
		private OnTipClickListener mListener;

		public WaitDialog(Context context, int image, String content, OnTipClickListener listener) {
			super(context, R.style.alert_dialog);
			mContext = context;
			mImage = image;
			mContent = content;
			mListener = listener;
		}

		@Override
		public void dismiss() {
			// show starts and dismiss stops the image's drawable as an AnimationDrawable, so the
			// image resource passed in is expected to be an animation; any other drawable type
			// fails this cast.
			AnimationDrawable ad = (AnimationDrawable) mTipImage.getDrawable();
			ad.stop();
			super.dismiss();
		}

		@Override
		public void show() {
			// super.show() has to come first: on the first show it runs onCreate, which assigns
			// mTipImage, so reading the drawable before it would dereference an unset field.
			super.show();
			AnimationDrawable ad = (AnimationDrawable) mTipImage.getDrawable();
			ad.start();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.wait);
			Window dialogWindow = this.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			// The window is sized to the full display in pixels, e.g. 1080×2340 on a 1080×2340
			// screen, so the overlay covers everything behind it.
			int width = mContext.getResources().getDisplayMetrics().widthPixels;
			int height = mContext.getResources().getDisplayMetrics().heightPixels;
			p.width = width;
			p.height = height;
			p.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(p);
			mTipLayout = findViewById(R.id.bd_im_tip_layout);
			mTipImage = findViewById(R.id.bd_im_tip_image);
			mTipText = findViewById(R.id.bd_im_tip_text);
			// A null or empty content keeps whatever text the layout defines.
			if (!TextUtils.isEmpty(mContent))
				mTipText.setText(mContent);
			// A zero or negative resource id hides the image view instead of loading it.
			if (mImage > 0) {
				mTipImage.setVisibility(View.VISIBLE);
				mTipImage.setImageResource(mImage);
			} else {
				mTipImage.setVisibility(View.GONE);
			}
			mTipLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.onTipClick();
				}
			});
		}
	}

	/**
	 * Square download dialog with a progress ring and a cancel button that closes it and then
	 * notifies the listener.
	 */
	public class DownloadWaitDialog extends Dialog {

		private Button mCancel;
		private Context mContext;
		private RelativeLayout mTipLayout;

		private OnTipClickListener mListener;

		private RoundProgressBar mProgress;

		public DownloadWaitDialog(Context context, OnTipClickListener listener) {
			super(context, R.style.alert_dialog);
			mContext = context;
			mListener = listener;
		}

		@Override
		public void dismiss() {
			super.dismiss();
		}

		@Override
		public void show() {
			super.show();
		}

		/**
		 * mProgress is assigned in onCreate, so progress can be pushed only after the dialog has
		 * been shown; the value is passed straight to the progress bar.
		 */
		public void onProgress(int progress) {
			mProgress.setProgress(progress);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.downloadprogress);
			Window dialogWindow = this.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			int width = mContext.getResources().getDisplayMetrics().widthPixels;
			// Half the screen width on both sides makes it square, e.g. a 1080 px wide screen
			// gives a 540×540 window.
			p.width = width / 2;
			p.height = p.width;
			p.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(p);
			mTipLayout = findViewById(R.id.bd_im_tip_layout);
			mProgress = findViewById(R.id.roundProgressBar);
			mCancel = findViewById(R.id.cancel);
			mCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs, so the listener sees it
					// already closing.
					dismiss();
					if (mListener != null)
						mListener.onTipClick();
				}
			});
		}
	}

	/**
	 * Full-screen message dialog; tapping the bd_failure view is what dismisses it.
	 */
	public class FailureDialog extends Dialog {
		private Context mContext;
		private LinearLayout mTipLayout;
		private ImageView mTipImage;
		private TextView mTipText;
		private int mImage;
		private String mContent;
		private OnTipClickListener mListener;

		public FailureDialog(Context context, String content, OnTipClickListener listener) {
			super(context, R.style.alert_dialog);
			mContext = context;
			mContent = content;
			mListener = listener;
		}

		@Override
		public void dismiss() {
			super.dismiss();
		}

		@Override
		public void show() {
			super.show();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.failure);
			Window dialogWindow = this.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			int width = mContext.getResources().getDisplayMetrics().widthPixels;
			int height = mContext.getResources().getDisplayMetrics().heightPixels;
			p.width = width;
			p.height = height;
			p.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(p);
			mTipLayout = findViewById(R.id.bd_im_tip_layout);
			findViewById(R.id.bd_failure).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			mTipText = findViewById(R.id.bd_im_tip_text);
			// Null or empty content keeps the layout's default message.
			if (!TextUtils.isEmpty(mContent))
				mTipText.setText(mContent);
		}

	}

	/**
	 * Single tap callback: WaitDialog fires it when its tip area is tapped, and DownloadWaitDialog
	 * fires it after its cancel button dismisses the dialog.
	 */
	public interface OnTipClickListener {
		void onTipClick();
	}

}
