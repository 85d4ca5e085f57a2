package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * Stand-in for easypermissions' AppSettingsDialog: a dialog that sends the user to this app's
 * system settings screen, started for result with {@link #DEFAULT_SETTINGS_REQ_CODE}.
 */
public class AppSettingsDialog {

	public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

	private final Activity activity;
	private final Fragment fragment;

	private AppSettingsDialog(Activity activity, Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	public void show() {
		Context context = fragment != null ? fragment.getActivity() : activity;
		// Cancel only closes this dialog, with no onActivityResult; in the library the dialog
		// lives in a holder activity, so cancelling still returns DEFAULT_SETTINGS_REQ_CODE to the
		// caller.
		new AlertDialog.Builder(context)
				.setTitle("需要权限")
				.setMessage("没有所需的权限，此功能可能无法正常使用。请打开应用设置，修改应用权限。")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Context ctx = fragment != null ? fragment.getActivity() : activity;
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", ctx.getPackageName(), null));
						if (fragment != null) {
							fragment.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
						} else {
							activity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	public static class Builder {
		private final Activity activity;
		private final Fragment fragment;

		public Builder(Activity activity) {
			this.activity = activity;
			this.fragment = null;
		}

		public Builder(Fragment fragment) {
			this.activity = null;
			this.fragment = fragment;
		}

		public AppSettingsDialog build() {
			return new AppSettingsDialog(activity, fragment);
		}
	}
}
