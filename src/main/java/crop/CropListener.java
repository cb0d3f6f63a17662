package crop;

import android.graphics.Bitmap;
import android.view.View;

import com.fentato.photoeditfilter.DrawCrop.DrawCropView;
import com.fentato.photoeditfilter.DrawCropActivity;

/** Shows a finished cut-out in the crop screen's output layer and keeps it for Done. */
public class CropListener implements DrawCropView.OnCropListener {
    private final DrawCropActivity activity;

    public CropListener(DrawCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCrop(Bitmap croppedBitmap) {
        // Stored before the cut-out is shown, so Done takes the latest one. Each new loop replaces
        // the previous cut-out.
        activity.pendingBitmap = croppedBitmap;
        activity.outputImageView.setImageBitmap(croppedBitmap);
        activity.outputLayout.setVisibility(View.VISIBLE);
    }
}
