package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	/**
	 * Shows the application's label as a short toast.
	 */
	public static void toast(Context context)
	{
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		Toast.makeText(context, label, Toast.LENGTH_SHORT).show();
	}
}
