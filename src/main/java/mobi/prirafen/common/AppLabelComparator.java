/*
 * Orders resolved activities alphabetically by the label the package manager loads for each,
 * lowercasing both labels so the order ignores case.
 */
package mobi.prirafen.common;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

public class AppLabelComparator implements Comparator<ResolveInfo> {

	Context context;

	public AppLabelComparator(Context context) {
		this.context = context;
	}

	@Override
	public int compare(ResolveInfo lhs, ResolveInfo rhs) {
		// The labels are loaded again on every comparison.
		String leftLabel = lhs.loadLabel(context.getPackageManager()).toString().toLowerCase();
		String rightLabel = rhs.loadLabel(context.getPackageManager()).toString().toLowerCase();
		return leftLabel.compareTo(rightLabel);
	}

}
