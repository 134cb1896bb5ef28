/*
 * A gallery tile that paints a corner badge when built and, in setup, picks a banner image and
 * badge visibility from a background task's download progress and from whether the catalog is
 * found in the local database. The constructor draws a tinted polygon into a 70x70 bitmap and uses
 * it as the badge background. setup acts only on Provisional containers. It keeps the parent in a
 * soft reference and reuses one BackgroundStateUpdateTask per view, created on the first call.
 */
package com.velrotor.reader.amedia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velrotor.reader.amedia.R;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.fragments.helper.ImageContainerParent;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.network.BackgroundStateUpdateTask;
import com.velrotor.reader.view.GalleryViewItem;

import java.lang.ref.SoftReference;

public class AmediaGalleryViewItem extends GalleryViewItem {

    private BackgroundStateUpdateTask downloadProgressUpdateTask;
    /**
     * Starts as an empty soft reference so it is never null; setup replaces it, and the garbage
     * collector may still clear the parent.
     */
    private SoftReference<ImageContainerParent> parentSoftReference = new SoftReference<ImageContainerParent>(null);
    private ImageView bannerImage;

    /**
     * Found once in the constructor; setBadgeVisible checks it for null before use.
     */
    private final View newBadge;

    public AmediaGalleryViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        bannerImage = (ImageView) super.getRootView().findViewById(R.id.banner_image);

        newBadge = super.getRootView().findViewById(R.id.new_badge);

        Bitmap bm = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bm);
        int color = context.getResources().getColor(R.color.action_bar_start);

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int newColor;

        // A gray has hue 0 in HSV, so forcing saturation to 0.2 would tint it red; a fixed mid
        // gray of 127 is used instead.
        if (r==g && g==b) {
            int gray = 127;
            newColor = Color.rgb(gray, gray, gray);
        } else {
            float[] hsv = new float[3];
            Color.RGBToHSV(r, g, b, hsv);
            // Keeps hue and value but lowers saturation, so a strong blue (hue 240, saturation 1)
            // becomes a pale blue of the same brightness.
            hsv[1] = 0.2f;
            newColor = Color.HSVToColor(hsv);
        }
        // These four points trace a band along the top-right corner of the 70x70 bitmap; the rest
        // of the bitmap stays transparent.
        drawPoly(cv, newColor, new Point[] {new Point(0, 0), new Point(35, 0), new Point(70, 35), new Point(70, 70)});

        Drawable badgeBackground = new BitmapDrawable(getResources(), bm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newBadge.setBackground(badgeBackground);
        } else {
            newBadge.setBackgroundDrawable(badgeBackground);
        }
    }

    private void drawPoly(Canvas cv, int color, Point[] points) {

        // With fewer than two points there is no edge to fill, so nothing is drawn.
        if (points.length >= 2) {
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            Path polyPath = new Path();
            polyPath.moveTo(points[0].x, points[0].y);
            for(int i = 0, l = points.length; i < l; i++){
                polyPath.lineTo(points[i].x, points[i].y);
            }
            // Returns to the first point so the filled shape is closed.
            polyPath.lineTo(points[0].x, points[0].y);

            // Draw the path
            cv.drawPath(polyPath, paint);
        }
    }

    @Override
    public void setup(Context context, ImageContainer imageContainer, ImageContainerParent imageContainerParent) {
        if (imageContainer instanceof Provisional) {
            parentSoftReference = new SoftReference<ImageContainerParent>(imageContainerParent);
            Provisional provisional = (Provisional) imageContainer;
            BackgroundStateUpdateTask.Progress downloadProgress = createDownloadProgressTask(context, provisional);
            DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
            CatalogID catalog = databaseHelper.getCatalog(provisional.getCustomer(), provisional.getCatalog());

            // For oldVersion the update image is shown with the badge. For uninitialised with no
            // catalog row, the download image is shown with the badge. Every other case hides the
            // badge and leaves the banner as it was.
            switch(downloadProgress) {
                case oldVersion:
                    bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.update_issue));
                    setBadgeVisible(true);
                    break;
                case uninitialised:
                    if (catalog == null) {
                        bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.download_issue));
                        setBadgeVisible(true);
                    } else {
                        setBadgeVisible(false);
                    }
                    break;
                default:
                    setBadgeVisible(false);
                    break;
            }
        }
    }

    private void setBadgeVisible(boolean visible) {
        if (newBadge != null) {
            newBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
            newBadge.invalidate();
        }
    }

    private BackgroundStateUpdateTask.Progress createDownloadProgressTask(Context context, Provisional provisional) {
        // The first call creates and caches the task, so later calls read that same task's
        // progress even when given a different provisional.
        BackgroundStateUpdateTask task = downloadProgressUpdateTask;
        if(task == null) {
            task = new BackgroundStateUpdateTask(context, provisional, null, null, null);
            downloadProgressUpdateTask = task;
        }
        return task.getProgress();
    }
}
