/*
 * Base fragment that mirrors BaseActivity for fragments. Once the host activity is created, it
 * looks up the optional progress views in its own view, registers a FragmentEventReceiver with the
 * local broadcast manager for the package's ".broadcast" action, and then calls initView and
 * initData. The receiver is built together with the fragment and removed in onDestroy. Subclasses
 * override onDataRefresh and onCustomEvent to react to events that BroadcastSender sends.
 */
package com.sina.mail.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sina.mail.R;
import com.sina.mail.utils.Logger;

/**
 * Fragment基类
 * 
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * Holds the last intent built by openActivity; each call replaces it.
	 */
	private Intent intent = null;
	private BroadcastReceiver receiver;
	/**
	 * Package-private so FragmentEventReceiver can reach them; they are filled from this
	 * fragment's view, not the activity's.
	 */
	ProgressBar progressBar;
	ImageView progressImage;

	public BaseFragment() {
		receiver = new FragmentEventReceiver(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looks up through getView(), so onCreateView must already have returned this fragment's
		// view.
		progressBar = (ProgressBar) findViewById(R.id.progressBarBase);
		progressImage = (ImageView) findViewById(R.id.progressImageBase);

		try {
			PackageInfo pkg = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			// Only the local app broadcast is registered; unlike BaseActivity, there is no
			// close-dialogs receiver. A view created again (the fragment back from the back stack)
			// runs this again on the same instance, so an earlier registration is dropped first.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
					receiver,
					new IntentFilter(pkg.packageName + ".broadcast"));
		} catch (Exception e) {
			Logger.error(getClass(), e.getMessage());
		}

		initView();
		initData();
	}

	protected final View findViewById(int id) {
		// Searches only this fragment's view; before onCreateView returns a view, getView() gives
		// null.
		return getView().findViewById(id);
	}

	protected abstract void initView();

	protected abstract void initData();

	protected void onDataRefresh() {
	}

	protected void onCustomEvent(int data) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (receiver != null) {
			try {
				// Only the local registration exists, so only it is removed; nulling the field
				// keeps a second onDestroy from trying again.
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
			} catch (Exception e) {
				Logger.error(getClass(), e.getMessage());
			} finally {
				receiver = null;
			}
		}
	}

	public final void openActivity(Class<?> pClass, Bundle pBundle) {
		Context context = getActivity();
		intent = new Intent(context, pClass);
		if (null != pBundle) {
			intent.putExtras(pBundle);
		}
		// Starts from the host activity's context with FLAG_ACTIVITY_NEW_TASK and optional extras,
		// like BaseActivity's helpers.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * finish
	 *
	 */
	public void actionFinish(View v) {
		// Finishes the whole host activity, not just this fragment.
		getActivity().finish();
	}
}
