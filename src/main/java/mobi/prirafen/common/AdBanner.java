package mobi.prirafen.common;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import mobi.prirafen.ussd.R;

public class AdBanner {
	private AdView adView = null;

	public AdBanner() {
	}

	private static void destroyBanners(LinearLayout adsLayout) {
		for (int i = 0; i < adsLayout.getChildCount(); i++) {
			if (adsLayout.getChildAt(i) instanceof AdView) ((AdView) adsLayout.getChildAt(i)).destroy();
		}
	}

	/**
	 * Destroys the banners that adsLayout holds, shows a new one there and starts loading it. The
	 * fragment's view must already exist.
	 */
	private AdView createAdView(Fragment fragment) {
		adView = new AdView(fragment.getContext());

		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);

		// Setup the LinearLayout to hold the AdView.
		LinearLayout adsLayout = fragment.getView().findViewById(R.id.adsLayout);
		destroyBanners(adsLayout);
		adsLayout.removeAllViews();
		adsLayout.addView(adView);
		adsLayout.setVisibility(View.VISIBLE);

		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		builder.addTestDevice("7DF02C6F61A0D7D11D4ECAFAA29F242C");
		builder.addTestDevice("9E9619F488071A0089BEF677DA0AA2E4");
		builder.addTestDevice("A8EDEF44742263B5293E340E95B4B08B");
		builder.addTestDevice("6AD6ADAFE51703C91FBD5F0DAD3DD867");

		AdRequest adRequest = builder.build();
		adView.loadAd(adRequest);
		return adView;
	}

	/**
	 * Banner is shown only with a network connection on API 9 or higher.
	 */
	public AdView showBanner(Fragment fragment) {
		// No ads on pre-gingerbread devices.
		if (!AppUtils.isPreGingerbread() && AppUtils.isNetworkAvailable(fragment.getContext(), false)) {
			return createAdView(fragment);
		}
		// Otherwise the ad slot's banners are destroyed and the slot is emptied and collapsed.
		LinearLayout adsLayout = fragment.getView().findViewById(R.id.adsLayout);
		destroyBanners(adsLayout);
		adsLayout.removeAllViews();
		adsLayout.setVisibility(View.GONE);
		// May be null, or a banner created by an earlier call on this instance.
		return adView;
	}
}
