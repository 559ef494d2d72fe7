/*
 * Shows saved images in a RecyclerView, one row per path in imagePaths, with each row's size in
 * kilobytes. Tapping a thumbnail stores its file URI in AppConfig.shareImageUri and then opens
 * Popular_ShareActivity, which reads that field. Share and delete taps are passed to the
 * CreationActionListener with the row position. A delete tap may show an interstitial first. In
 * that case the listener runs only after the ad is dismissed.
 */
package brinetia.neonphotoeffect.textart.solidmask;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CreationAdapter extends RecyclerView.Adapter
{
	Context          context;
	SparseBooleanArray checkedItems;
	ArrayList<String> checkedPaths = new ArrayList<>();
	/**
	 * Created and loaded once per adapter, then reloaded after each dismissal so that later
	 * deletes can show another ad.
	 */
	private InterstitialAd interstitialAd;

	ArrayList<String> imagePaths;
	CreationActionListener  listener;


	public CreationAdapter(Context context, CreationActionListener listener, ArrayList<String> imagePath)
    {
		this.context    = context;
		this.listener   = listener;
		this.imagePaths = imagePath;
		checkedItems    = new SparseBooleanArray(checkedPaths.size());


		interstitialAd = new InterstitialAd(context, AppConfig.interstitialAdPlacementId);
		interstitialAd.loadAd();

	}

	public class CreationViewHolder extends RecyclerView.ViewHolder
    {
		ImageView creationImage;
		ImageView deleteButton;
		ImageView shareButton;
		TextView sizeText;
		String label;

		public CreationViewHolder(View view)
        {
			super(view);
			creationImage = (ImageView) view.findViewById(R.id.iv_creationimage);
			shareButton   = (ImageView) view.findViewById(R.id.imgShare);
			deleteButton  = (ImageView) view.findViewById(R.id.imgDelete);
			sizeText      = (TextView) view.findViewById(R.id.img_size);
		}
	}

	@Override
	public int getItemCount()
    {
		return imagePaths.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
		// viewType is ignored and every holder is a CreationViewHolder, so the cast in
		// onBindViewHolder always holds.
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
		bindCreation((CreationViewHolder) holder, position);
	}

	/**
	 * Each listener captures the position it was bound with. After the owner removes a path, it
	 * must notify the adapter so that rows are rebound; otherwise later taps report stale
	 * positions.
	 */
	public void bindCreation(CreationViewHolder holder, final int position)
    {
		holder.creationImage.setImageURI(Uri.parse(imagePaths.get(position)));
		holder.creationImage.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view)
            {
				Log.println(Log.ASSERT, "vdsfsfxvf", imagePaths.get(position));
				// The URI has to be stored before startActivity, because the share screen reads it
				// from this static field rather than from the intent.
				AppConfig.shareImageUri = Uri.fromFile(new File(imagePaths.get(position)));
				context.startActivity(new Intent(context, Popular_ShareActivity.class));
			}
		});

		holder.shareButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view)
            {
				// The adapter does not handle sharing itself; it only reports the position to its
				// owner.
				listener.onShareClick(position);
			}
		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// When isAdLoaded() returns true, the delete is deferred to onInterstitialDismissed
				// after show(). Otherwise it runs immediately.
				if (interstitialAd.isAdLoaded()) {
					// A new listener replaces the old one on every tap, so on dismissal only the
					// most recently tapped position is deleted.
					interstitialAd.setAdListener(new InterstitialAdListener() {
						@Override
						public void onAdLoaded(Ad ad) {

						}

						@Override
						public void onError(Ad ad, com.facebook.ads.AdError error) {

						}

						@Override
						public void onInterstitialDisplayed(Ad ad) {

						}

						@Override
						public void onAdClicked(Ad ad) {

						}

						@Override
						public void onLoggingImpression(Ad ad) {

						}

						@Override
						public void onInterstitialDismissed(Ad ad) {
							// Reloading before the delete callback lets the same InterstitialAd
							// object be shown again on a later tap.
							interstitialAd.loadAd();
							listener.onDeleteClick(position);
						}
					});
					interstitialAd.show();
				} else {
					listener.onDeleteClick(position);
				}
			}
		});

		File directory = new File(Environment.getExternalStorageDirectory() + "/" + AppConfig.folderName);
		File file;
		String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageName = timestamp +".png";
		file = new File(directory, imageName);
		file.renameTo(file);
		holder.label = AppConfig.folderName + " " + imageName;

		// Integer division truncates to whole kilobytes, so 1500 bytes shows as 1 KB and 1023
		// bytes as 0 KB. A missing file has length 0 and shows 0 KB.
		long fileSize = new File(imagePaths.get(position)).length() / 1024;

		holder.sizeText.setText(fileSize + " KB");
	}

	public CreationViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
		// attachToRoot is false because RecyclerView attaches the row view itself.
		return new CreationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_mycreation_items, parent, false));
	}

	/**
	 * Implemented by the adapter's owner, which does the actual share and delete for a row
	 * position.
	 */
	public interface CreationActionListener
    {
        void onShareClick(int position);
        void onDeleteClick(int position);
	}
}
