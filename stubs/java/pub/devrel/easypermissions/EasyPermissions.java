package pub.devrel.easypermissions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for easypermissions (1.x, support library): permission checks and requests over
 * ContextCompat/ActivityCompat, and result dispatch to PermissionCallbacks receivers.
 */
public class EasyPermissions {

	public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks the system for the permissions; when any of them calls for an explanation first, the
	 * rationale is shown in a dialog and the request follows its OK button (cancel reports them
	 * denied to the activity, if it is a PermissionCallbacks).
	 */
	public static void requestPermissions(final Activity activity, String rationale, final int requestCode,
			final String... perms) {
		// Permissions already held are still sent to the system here; the library skips the
		// request and reports them granted at once.
		boolean showRationale = false;
		for (String perm : perms) {
			showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
		}
		request(activity, activity, showRationale, rationale, requestCode, perms);
	}

	/** The same for a fragment: the result comes back to the fragment's onRequestPermissionsResult. */
	public static void requestPermissions(final Fragment fragment, String rationale, final int requestCode,
			final String... perms) {
		boolean showRationale = false;
		for (String perm : perms) {
			showRationale |= fragment.shouldShowRequestPermissionRationale(perm);
		}
		request(fragment.getActivity(), fragment, showRationale, rationale, requestCode, perms);
	}

	private static void request(Activity activity, final Object requester, boolean showRationale, String rationale,
			final int requestCode, final String... perms) {
		if (!showRationale) {
			ask(requester, requestCode, perms);
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(rationale)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ask(requester, requestCode, perms);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (requester instanceof PermissionCallbacks) {
							List<String> denied = new ArrayList<String>();
							for (String perm : perms) {
								denied.add(perm);
							}
							((PermissionCallbacks) requester).onPermissionsDenied(requestCode, denied);
						}
					}
				})
				.show();
	}

	private static void ask(Object requester, int requestCode, String... perms) {
		if (requester instanceof Fragment) {
			((Fragment) requester).requestPermissions(perms, requestCode);
		} else {
			ActivityCompat.requestPermissions((Activity) requester, perms, requestCode);
		}
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
			Object... receivers) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissions[i]);
			} else {
				denied.add(permissions[i]);
			}
		}
		for (Object receiver : receivers) {
			if (receiver instanceof PermissionCallbacks) {
				if (!granted.isEmpty()) {
					((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
				}
				if (!denied.isEmpty()) {
					((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
				}
			}
			if (!granted.isEmpty() && denied.isEmpty()) {
				runAnnotatedMethods(receiver, requestCode);
			}
		}
	}

	/** True when any of the permissions was denied with "don't ask again". */
	public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
		for (String perm : perms) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
				return true;
			}
		}
		return false;
	}

	public static boolean somePermissionPermanentlyDenied(Fragment fragment, List<String> perms) {
		for (String perm : perms) {
			if (!fragment.shouldShowRequestPermissionRationale(perm)) {
				return true;
			}
		}
		return false;
	}

	private static void runAnnotatedMethods(Object receiver, int requestCode) {
		for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
				// An annotated method that takes parameters is skipped here, where the library
				// throws a RuntimeException.
				if (ann != null && ann.value() == requestCode && method.getParameterTypes().length == 0) {
					try {
						method.setAccessible(true);
						method.invoke(receiver);
					} catch (Exception e) {
						throw new RuntimeException("Could not run " + method, e);
					}
				}
			}
		}
	}
}
